/*
 * Formats a time chosen in a picker as HH:mm and writes it into the time field of the bank screen,
 * reached through the owning TimePickerClickListener.
 */
package app.tvui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
   public final TimePickerClickListener owner;

   public TimeSetListener(TimePickerClickListener owner) {
      this.owner = owner;
   }

   @Override
   public final void onTimeSet(TimePicker picker, int hour, int minute) {
      TimePickerClickListener owner = this.owner;
      Calendar calendar = owner.calendar;
      // The picker is moved back to owner.calendar's time, while the chosen time still comes
      // from hour and minute.
      picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
      picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
      StringBuilder builder = new StringBuilder();
      String hourText;
      // The hour arrives as 0 to 23, and values below 10 get a leading zero, so hour 7 and minute
      // 5 give "07:05".
      if(hour >= 10) {
         hourText = String.valueOf(hour);
      } else {
         hourText = "0" + String.valueOf(hour);
      }

      builder.append(hourText).append(":");
      String minuteText;
      if(minute >= 10) {
         minuteText = String.valueOf(minute);
      } else {
         minuteText = "0" + String.valueOf(minute);
      }

      // Only the text field receives the new time, and owner.calendar is left unchanged.
      owner.bank.timeEdit.setText(builder.append(minuteText).toString());
   }
}
