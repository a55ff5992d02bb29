package app.tvui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.melvizo.tvapp.AccountPayBank;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class BankDateSetListener implements DatePickerDialog.OnDateSetListener {
   public final AccountPayBank bank;

   public BankDateSetListener(AccountPayBank bank) {
      this.bank = bank;
   }

   @Override
   public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
      AccountPayBank bank = this.bank;
      Calendar calendar = bank.calendar;
      // Fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR. MONTH is zero-based, as the picker
      // delivers it.
      calendar.set(5, dayOfMonth);
      calendar.set(2, month);
      calendar.set(1, year);
      // Two-digit year in US locale: year 2024, month 2, day 7 gives "07/03/24".
      String formatted = (new SimpleDateFormat("dd/MM/yy", Locale.US)).format(calendar.getTime());
      bank.dateEdit.setText(formatted);
   }
}
