/*
 * Handles a dialog button press by acting on the code the dialog was built with: buying a package,
 * starting an update download, or saving a chosen server. Modes 0 and 2 build a buy-package URL
 * from the session and code, then run it on the thread pool with a fresh one-slot result array.
 * Mode 1 passes code to downloadUpdate. Mode 3 and any other mode send a settings request that
 * sets server_v3 to code, then show a toast and close the screen.
 */
package app.tvui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.ActivityPackage;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.PackagesActivity;
import com.melvizo.tvapp.SpeedTestActivity;
import com.melvizo.tvapp.SpeedTest_Phone;

import android.support.v7.app.AppCompatActivity;
import xmlapi.XmlApiClient;

/**
 * The mode picks the action. The type of owner depends on the mode: modes 0–2 expect an ActivityApiTask,
 * mode 3 a SpeedTestActivity, and any other mode a SpeedTest_Phone.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;
    /**
     * Its meaning depends on the mode: a package code, the argument to downloadUpdate, or the
     * server value.
     */
    public final String code;

    public DialogClickHandler(int mode, Object owner, String code) {
        this.mode = mode;
        this.owner = owner;
        this.code = code;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so the same action runs whichever dialog button was
        // pressed.
        switch(this.mode) {
            case 0:
                // Throws ClassCastException if the owner's activity is not an ActivityPackage.
                AppCompatActivity packageActivity = (ActivityPackage)((ActivityApiTask)(this.owner)).activity;
                String xmlurl = ActivityPackage.apiServer + packageActivity.getResources().getString(R.string.api_xml_path) + "new/buy/package/?user_loggedsession=" + ActivityPackage.session + "&package_code=" + this.code;
                Log.e("xmlurl", xmlurl.replace("user_loggedsession=" + ActivityPackage.session, "user_loggedsession=***"));
                // Holds the single result slot that ActivityApiTask fills.
                String[] results = new String[1];
                (new ActivityApiTask(packageActivity, xmlurl, results, 6)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageActivity);
                return;
            case 1:
                ((MainActivity)((ActivityApiTask)(this.owner)).activity).downloadUpdate(this.code);
                return;
            case 2:
                PackagesActivity packagesActivity = (PackagesActivity)((ActivityApiTask)(this.owner)).activity;
                xmlurl = packagesActivity.apiServer + packagesActivity.getResources().getString(R.string.api_xml_path) + "new/buy/package/?user_loggedsession=" + packagesActivity.sessionId + "&package_code=" + this.code;
                Log.e("xmlurl", xmlurl.replace("user_loggedsession=" + packagesActivity.sessionId, "user_loggedsession=***"));
                results = new String[1];
                (new PackageXmlTask(packagesActivity, xmlurl, results, 1)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packagesActivity);
                return;
            case 3:
                SpeedTestActivity speedTest = (SpeedTestActivity)(this.owner);
                String url = SpeedTestActivity.apiServer + speedTest.getResources().getString(R.string.api_path) + "settings/index.php?&user_loggedsession=" + SpeedTestActivity.session;
                (new XmlApiClient(2)).fetch(url + "&set=1&server_v3=" + this.code);
                Toast.makeText(speedTest.getApplicationContext(), "Change server is completed...", Toast.LENGTH_LONG).show();
                speedTest.finish();

                return;

            default:
                SpeedTest_Phone phone = (SpeedTest_Phone)(this.owner);
                String phoneUrl = SpeedTest_Phone.apiServer + phone.getResources().getString(R.string.api_path) + "settings/index.php?&user_loggedsession=" + SpeedTest_Phone.session;
                (new XmlApiClient(2)).fetch(phoneUrl + "&set=1&server_v3=" + this.code);
                Toast.makeText(phone.getApplicationContext(), "Change server is completed...", Toast.LENGTH_LONG).show();
                phone.finish();
        }
    }
}
