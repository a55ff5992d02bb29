/*
 * Shows a 24-hour TimePickerDialog on the AccountPayBank screen and hands the chosen time to a
 * TimeSetListener built around this listener.
 */
package app.tvui;

import android.app.TimePickerDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.melvizo.tvapp.AccountPayBank;

import java.util.Calendar;

public final class TimePickerClickListener implements OnClickListener {
    public final Calendar calendar;
    public final AccountPayBank bank;
    public final int hour;
    public final int minute;

    public TimePickerClickListener(AccountPayBank bank) {
        this.bank = bank;
        calendar = Calendar.getInstance();
        // Hour and minute are read once here, so every click opens the picker at the creation
        // time, not the current time.
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    @Override
    public void onClick(View v) {
        new TimePickerDialog(bank, new TimeSetListener(this), hour, minute, true).show();
    }
}
