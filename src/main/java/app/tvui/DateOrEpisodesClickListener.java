/*
 * Click listener shared by two screens, with the branch chosen by index: 0 opens a date picker
 * over the bank payment screen, and any other value starts the episode screen for a series. The
 * constructor only stores activity, data and index, and every cast happens inside onClick, so a
 * wrong pairing shows up only when the view is tapped. The episode branch copies the series name,
 * code and background from the details screen, and the season list from data, into the intent.
 */
package app.tvui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.AccountPayBank;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SerieEpisodes;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * index decides how activity and data are cast. 0 needs AccountPayBank with an OnDateSetListener.
 * Any other index needs SerieDetails with an ArrayList of seasons. A mismatch throws
 * ClassCastException on click.
 */
public final class DateOrEpisodesClickListener implements View.OnClickListener {
   /**
    * Read once per click to choose the branch; 0 is the only value that reaches the date picker.
    */
   public final int index;
   public final Activity activity;
   public final Object data;

   public DateOrEpisodesClickListener(Activity activity, Object data, int index) {
      this.index = index;
      this.activity = activity;
      this.data = data;
   }

   @Override
   public final void onClick(View view) {
      int index = this.index;
      Object data = this.data;
      Activity activity = this.activity;
      switch(index) {
      case 0:
         // Both casts run before the dialog is built, so a type mismatch fails before anything is
         // shown.
         AccountPayBank bank = (AccountPayBank)activity;
         DatePickerDialog.OnDateSetListener listener = (DatePickerDialog.OnDateSetListener)data;
         // The picker opens at the date in bank.calendar (YEAR, zero-based MONTH, DAY_OF_MONTH),
         // and BankDateSetListener writes the chosen date back into it.
         Calendar calendar = bank.calendar;
         (new DatePickerDialog(bank, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))).show();
         break;
      default:
         SerieDetails details = (SerieDetails)activity;
         ArrayList seasons = (ArrayList)data;
         // An explicit intent for SerieEpisodes; getBaseContext supplies the package, while the
         // start itself goes through details.
         Intent intent = new Intent(details.getBaseContext(), SerieEpisodes.class);
         // Extra keys are plain strings, so a misspelled key still compiles and the reader finds
         // nothing under the expected name.
         intent.putExtra("SERIE_NAME", details.serieName);
         intent.putExtra("SERIE_CODE", details.serieCode);
         // Sent as a Serializable extra, so every season element must be serializable for the
         // intent to be delivered.
         intent.putExtra("SEASON", seasons);
         intent.putExtra("BG_URL", details.background);
         details.startActivity(intent);
      }

   }
}
