/*
 * Puts the date picked in a dialog into the calendar of an AccountPayBank screen and shows that
 * date in the screen's date field as day/month/two-digit year.
 */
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
      // MONTH is zero-based, as the picker delivers it.
      calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
      calendar.set(Calendar.MONTH, month);
      calendar.set(Calendar.YEAR, year);
      // MM adds one to the zero-based month, so month 0 shows as 01. The calendar's time of day is
      // kept, since only the date fields are set.
      String formatted = (new SimpleDateFormat("dd/MM/yy", Locale.US)).format(calendar.getTime());
      bank.dateEdit.setText(formatted);
   }
}
