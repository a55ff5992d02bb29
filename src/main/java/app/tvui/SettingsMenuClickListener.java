/*
 * Opens a settings screen or a logout prompt, depending on the menu index fixed at construction.
 * Indices 0 to 5 each start one activity from the settings activity. Every other value, negative
 * ones included, builds an AlertDialog whose OK button runs ReturnToMainListener. After the dialog
 * is shown, it is widened to full width, and both buttons take the activity's shared layout params
 * and the buttons drawable.
 */
package app.tvui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bgnung.android.R;
import com.melvizo.tvapp.AccountActivity;
import com.melvizo.tvapp.AccountPinActivity;
import com.melvizo.tvapp.ActivityPackage;
import com.melvizo.tvapp.ActivityPay_phone;
import com.melvizo.tvapp.HelpActivity;
import com.melvizo.tvapp.OtherSetting_Phone;
import com.melvizo.tvapp.SettingsActivity;

public final class SettingsMenuClickListener implements OnClickListener {

    public final int menuIndex;
    public final OtherSetting_Phone settingsActivity;

    public SettingsMenuClickListener(OtherSetting_Phone settingsActivity, int nIndex) {
        menuIndex = nIndex;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        switch (menuIndex) {
        case 0:
            // Each case starts a new Intent on top of the settings activity without finishing it,
            // so Back returns here.
            settingsActivity.startActivity(new Intent(settingsActivity, AccountActivity.class));
            break;
        case 1:
            settingsActivity.startActivity(new Intent(settingsActivity, SettingsActivity.class));
            break;
        case 2:
            settingsActivity.startActivity(new Intent(settingsActivity, AccountPinActivity.class));
            break;
        case 3:
            settingsActivity.startActivity(new Intent(settingsActivity, ActivityPay_phone.class));
            break;
        case 4:
            settingsActivity.startActivity(new Intent(settingsActivity, ActivityPackage.class));
            break;
        case 5:
            settingsActivity.startActivity(new Intent(settingsActivity, HelpActivity.class));
            break;
        default:
            // Ask for confirmation before logging out
            String message = Html.fromHtml("<font color='#ffffff'><b>LogOut</b><br><br>Do you really want to logout the app?</font>")
                    .toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
            builder.setMessage(message);
            // The button labels are passed as styled Spanned text instead, so the white font color
            // does apply to them.
            builder.setNegativeButton(Html.fromHtml("<font color='#ffffff'>"
                    + settingsActivity.getResources().getString(R.string.generic_no) + "</font>"), null);
            // Only the positive button runs ReturnToMainListener. The negative button has a null
            // listener, so it just dismisses the dialog.
            builder.setPositiveButton(Html.fromHtml("<font color='#ffffff'>"
                    + settingsActivity.getResources().getString(R.string.generic_ok) + "</font>"), new ReturnToMainListener(settingsActivity));
            AlertDialog dialog = builder.create();
            dialog.show();
            // This must come after show(), or the dialog's own window sizing replaces it.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // getButton returns null before the dialog is shown.
            View negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Focus starts on No, so pressing select right after the dialog opens dismisses it
            // instead of logging out.
            negativeButton.requestFocus();
            // One params object from the activity is set on both buttons, so any change to it
            // affects both.
            LinearLayout.LayoutParams params = settingsActivity.layoutParams;
            negativeButton.setLayoutParams(params);
            positiveButton.setLayoutParams(params);
            negativeButton.setBackgroundResource(R.drawable.buttons);
            positiveButton.setBackgroundResource(R.drawable.buttons);
            break;
        }
    }
}
