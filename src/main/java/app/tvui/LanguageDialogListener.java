/*
 * Applies the language chosen in a radio group when a dialog button is pressed. The checked
 * button's tag becomes a language code, its label is shown on the MainActivity, and the code is
 * stored in private preferences. The locale is then applied, the dialog is closed and the activity
 * is restarted so its views are rebuilt in that language.
 */
package app.tvui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bgnung.android.R;
import com.melvizo.tvapp.MainActivity;

public final class LanguageDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final RadioGroup radioGroup;
    public final View rootView;

    public LanguageDialogListener(MainActivity activity, RadioGroup radioGroup, View rootView) {
        this.activity = activity;
        this.radioGroup = radioGroup;
        this.rootView = rootView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        int checkedId = radioGroup.getCheckedRadioButtonId();
        // -1 means no button is checked, and the click then changes nothing.
        if (checkedId != -1) {
            RadioButton radioButton = rootView.findViewById(checkedId);
            // Every radio button needs a tag, or toString on a null tag throws
            // NullPointerException.
            String tag = radioButton.getTag().toString();
            // any other tag falls back to "lo"
            String language = "lo";
            if (tag.equals("th")) {
                activity.langLabel.setText(activity.getString(R.string.lang_th));
                language = "th";
            }
            if (tag.equals("lo")) {
                activity.langLabel.setText(activity.getString(R.string.lang_la));
                language = "lo";
            }
            if (tag.equals("en")) {
                activity.langLabel.setText(activity.getString(R.string.lang_en));
                language = "en";
            }
            activity.currentLang = language;
            SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
            editor.putString("languagesaved", language);
            // commit writes synchronously, so the saved code is stored before the activity
            // restarts below.
            editor.commit();
            UiHelpers.applyLocale(activity.getBaseContext(), language);
            alertDialog.dismiss();
            activity.finish();
            // Passing 0 for both animations makes the finish and the restart happen with no
            // visible transition.
            activity.overridePendingTransition(0, 0);
            activity.startActivity(activity.getIntent());
            activity.overridePendingTransition(0, 0);
        }
    }
}
