/*
 * Handles clicks on the settings screen, with one listener per button told apart by index.
 * Depending on the index it opens the payment, packages or help screen, or asks for logout
 * confirmation. The remaining indexes save a server, language or resolution choice on the
 * OtherSetting screen, then give the chosen button the selected background and the rest of its
 * group the plain one. Any index outside 0 to 11 falls to the default branch, which selects server
 * "2".
 */
package app.tvui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bgnung.android.R;
import com.melvizo.tvapp.ActivityPay;
import com.melvizo.tvapp.HelpActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.PackagesActivity;

import java.util.Objects;

public final class SettingsClickListener implements View.OnClickListener {
   public final int index;
   public final OtherSetting setting;

   public SettingsClickListener(OtherSetting setting, int index) {
      this.index = index;
      this.setting = setting;
   }

   @Override
   public final void onClick(View view) {
      OtherSetting setting;
      int index = this.index;
      setting = this.setting;
      // Servers: 11 saves "1" on the auto button, the default saves "2" on the A button and 1
      // saves "3" on the B button. Language: 2 saves Thai and 3 saves Soundtrack, which is shown
      // on the English button. Resolutions: 7 to 10 save 1080, 720, 480 and 360.
      switch(index) {
      case 0:
         setting.startActivity(new Intent(setting, ActivityPay.class));
         break;
      case 1:
         setting.setServer("3");
         setting.serverAutoButton.setBackgroundResource(R.drawable.buttons);
         setting.serverAButton.setBackgroundResource(R.drawable.buttons);
         setting.serverBButton.setBackgroundResource(R.drawable.buttons_selected);
         break;
      case 2:
         setting.setPreferredLanguage("Thai");
         setting.langThaiButton.setBackgroundResource(R.drawable.buttons_selected);
         setting.langEngButton.setBackgroundResource(R.drawable.buttons);
         break;
      case 3:
         setting.setPreferredLanguage("Soundtrack");
         setting.langThaiButton.setBackgroundResource(R.drawable.buttons);
         setting.langEngButton.setBackgroundResource(R.drawable.buttons_selected);
         break;
      case 4:
         setting.startActivity(new Intent(setting, PackagesActivity.class));
         break;
      case 5:
         setting.startActivity(new Intent(setting, HelpActivity.class));
         break;
      case 6:
         AlertDialog.Builder builder = new AlertDialog.Builder(setting);
         builder.setTitle("Log Out?");
         builder.setMessage("Do you really want to logout the app?");
         builder.setNegativeButton(setting.getResources().getString(R.string.generic_no), null);
         // Only the positive button acts, through DialogClickListener kind 4. The negative button
         // has a null listener, so it just closes the dialog.
         builder.setPositiveButton(setting.getResources().getString(R.string.generic_ok), new DialogClickListener(4, setting));
         AlertDialog dialog = builder.create();
         dialog.show();
         // Objects.equals treats a null screenType as not phone, so the dialog then keeps its
         // default width.
         if(Objects.equals(setting.screenType, "phone")) {
            // On phones the dialog spans the full width.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         }

         // getButton only returns the buttons after show(), so this must stay below
         // dialog.show().
         View negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
         View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
         // Focus starts on the negative button, so an immediate select on a remote picks No.
         negativeButton.requestFocus();
         // Both dialog buttons are given the same LayoutParams object taken from the screen.
         LinearLayout.LayoutParams params = setting.layoutParams;
         negativeButton.setLayoutParams(params);
         positiveButton.setLayoutParams(params);
         negativeButton.setBackgroundResource(R.drawable.buttons);
         positiveButton.setBackgroundResource(R.drawable.buttons);
         break;
      case 7:
         // The saved value has no "p" suffix, whereas SettingsLoadTask matches the server's
         // "1080p" style when it marks buttons on load.
         setting.setResolution("1080");
         setting.quality1080Button.setBackgroundResource(R.drawable.buttons_selected);
         setting.quality720Button.setBackgroundResource(R.drawable.buttons);
         setting.quality480Button.setBackgroundResource(R.drawable.buttons);
         setting.quality360Button.setBackgroundResource(R.drawable.buttons);
         break;
      case 8:
         setting.setResolution("720");
         setting.quality1080Button.setBackgroundResource(R.drawable.buttons);
         setting.quality720Button.setBackgroundResource(R.drawable.buttons_selected);
         setting.quality480Button.setBackgroundResource(R.drawable.buttons);
         setting.quality360Button.setBackgroundResource(R.drawable.buttons);
         break;
      case 9:
         setting.setResolution("480");
         setting.quality1080Button.setBackgroundResource(R.drawable.buttons);
         setting.quality720Button.setBackgroundResource(R.drawable.buttons);
         setting.quality480Button.setBackgroundResource(R.drawable.buttons_selected);
         setting.quality360Button.setBackgroundResource(R.drawable.buttons);
         break;
      case 10:
         setting.setResolution("360");
         setting.quality1080Button.setBackgroundResource(R.drawable.buttons);
         setting.quality720Button.setBackgroundResource(R.drawable.buttons);
         setting.quality480Button.setBackgroundResource(R.drawable.buttons);
         setting.quality360Button.setBackgroundResource(R.drawable.buttons_selected);
         break;
      case 11:
         setting.setServer("1");
         setting.serverAutoButton.setBackgroundResource(R.drawable.buttons_selected);
         setting.serverAButton.setBackgroundResource(R.drawable.buttons);
         setting.serverBButton.setBackgroundResource(R.drawable.buttons);
         break;
      default:
         setting.setServer("2");
         setting.serverAutoButton.setBackgroundResource(R.drawable.buttons);
         setting.serverAButton.setBackgroundResource(R.drawable.buttons_selected);
         setting.serverBButton.setBackgroundResource(R.drawable.buttons);
      }

   }
}
