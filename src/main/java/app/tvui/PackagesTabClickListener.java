/*
 * Switches the panels of the packages screen and sends payment requests. Modes 0 to 4 each show
 * one detail panel (agent, QR, TM, coupon, package) and hide the other four. Mode 5 returns to the
 * left column, mode 6 requests a QR code, mode 7 submits a coupon, and any other mode submits a TM
 * code. The three request modes build a URL from the activity's API server, the api_path string
 * resource and its session id, then run a task on the thread pool with the activity as its
 * argument.
 */
package app.tvui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.PackagesActivity;

import java.util.Objects;

public final class PackagesTabClickListener implements View.OnClickListener {
    /**
     * Fixed per listener, so one instance is built for each button, with the mode of the action
     * that button triggers.
     */
    public final int mode;
    public final PackagesActivity activity;

    public PackagesTabClickListener(PackagesActivity packagesActivity, int i) {
        this.mode = i;
        this.activity = packagesActivity;
    }

    @Override
    public final void onClick(View view) {
        PackagesActivity activity;
        switch (this.mode) {
            case 0:
                activity = this.activity;
                // On phones only one column is shown at a time, so opening a panel hides the left
                // column. On other screen types both stay as they are.
                if (Objects.equals(activity.screenType, "phone")) {
                    activity.columnLeft.setVisibility(View.GONE);
                    activity.content.setVisibility(View.VISIBLE);
                }
                // Each of modes 0 to 4 sets all five panels, so exactly one is left visible and a
                // panel opened earlier is hidden.
                activity.detailsAgent.setVisibility(View.VISIBLE);
                activity.detailsQR.setVisibility(View.GONE);
                activity.detailsTM.setVisibility(View.GONE);
                activity.detailsCoupon.setVisibility(View.GONE);
                activity.detailsPackage.setVisibility(View.GONE);
                return;
            case 1:
                activity = this.activity;
                if (Objects.equals(activity.screenType, "phone")) {
                    activity.columnLeft.setVisibility(View.GONE);
                    activity.content.setVisibility(View.VISIBLE);
                }
                activity.detailsAgent.setVisibility(View.GONE);
                activity.detailsQR.setVisibility(View.VISIBLE);
                activity.detailsTM.setVisibility(View.GONE);
                activity.detailsCoupon.setVisibility(View.GONE);
                activity.detailsPackage.setVisibility(View.GONE);
                return;
            case 2:
                activity = this.activity;
                if (Objects.equals(activity.screenType, "phone")) {
                    activity.columnLeft.setVisibility(View.GONE);
                    activity.content.setVisibility(View.VISIBLE);
                }
                activity.detailsAgent.setVisibility(View.GONE);
                activity.detailsQR.setVisibility(View.GONE);
                activity.detailsTM.setVisibility(View.VISIBLE);
                activity.detailsCoupon.setVisibility(View.GONE);
                activity.detailsPackage.setVisibility(View.GONE);
                return;
            case 3:
                activity = this.activity;
                if (Objects.equals(activity.screenType, "phone")) {
                    activity.columnLeft.setVisibility(View.GONE);
                    activity.content.setVisibility(View.VISIBLE);
                }
                activity.detailsAgent.setVisibility(View.GONE);
                activity.detailsQR.setVisibility(View.GONE);
                activity.detailsTM.setVisibility(View.GONE);
                activity.detailsCoupon.setVisibility(View.VISIBLE);
                activity.detailsPackage.setVisibility(View.GONE);
                return;
            case 4:
                activity = this.activity;
                if (Objects.equals(activity.screenType, "phone")) {
                    activity.columnLeft.setVisibility(View.GONE);
                    activity.content.setVisibility(View.VISIBLE);
                }
                activity.detailsAgent.setVisibility(View.GONE);
                activity.detailsQR.setVisibility(View.GONE);
                activity.detailsTM.setVisibility(View.GONE);
                activity.detailsCoupon.setVisibility(View.GONE);
                activity.detailsPackage.setVisibility(View.VISIBLE);
                return;
            // Mode 5 reverses the phone step of modes 0 to 4: the left column comes back and the
            // content area is hidden on any screen type. The detail panels keep their current
            // visibility.
            case 5:
                activity = this.activity;
                activity.columnLeft.setVisibility(View.VISIBLE);
                activity.content.setVisibility(View.GONE);
                return;
            case 6:
                activity = this.activity;
                // The banner and the old QR image are hidden and a loading view is shown before
                // the request starts.
                activity.QRbanner.setVisibility(View.GONE);
                activity.packageQR.setVisibility(View.GONE);
                activity.loadingQR.setVisibility(View.VISIBLE);
                String qrPath = (activity.apiServer + activity.getResources().getString(R.string.api_path)) + "user/payment/qr/";
                // With server S, path P and session 42, the request becomes S + P +
                // "user/payment/qr/?user_loggedsession=42&package_code=ALL".
                String qrUrl = qrPath + "?user_loggedsession=" + activity.sessionId;
                String packageParam = "&package_code=ALL";
                // Only the path is logged, not the full URL with the session id.
                Log.d("xmlurl", qrPath);
                new TopupTask(activity, qrUrl + packageParam, new String[1], new String[1], 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{activity});
                return;
            case 7:
                activity = this.activity;
                // Only an exact empty string is refused, so text made of spaces is still sent to
                // the server.
                String couponCode = String.valueOf(activity.numberCoupon.getText());
                if (!couponCode.equals("")) {
                    String couponPath = (activity.apiServer + activity.getResources().getString(R.string.api_path)) + "user/payment/coupon/submit/";
                    // The code is appended as typed. Session 42 and code ABC give
                    // "user/payment/coupon/submit/?user_loggedsession=42&code=ABC" after the
                    // server and path.
                    String url = ((couponPath + "?user_loggedsession=" + activity.sessionId) + "&code=") + couponCode;
                    Log.d("xmlurl", couponPath);
                    new PackageXmlTask(activity, url, new String[1], 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{activity});
                    return;
                }
                // Empty input only shows a short toast, and no request is made.
                Toast.makeText(activity.getApplicationContext(), "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                return;
            // Every mode above 7, and any negative one, reaches this TM branch.
            default:
                activity = this.activity;
                String tmCode = String.valueOf(activity.numberTM.getText());
                if (!tmCode.equals("")) {
                    String tmPath = (activity.apiServer + activity.getResources().getString(R.string.api_path)) + "user/payment/truemoney/submit/";
                    String url2 = ((tmPath + "?user_loggedsession=" + activity.sessionId) + "&code=") + tmCode;
                    Log.d("xmlurl", tmPath);
                    // Unlike the coupon branch, the typed code is also handed to the task
                    // separately from the URL.
                    new RequestTask(activity, url2, new String[1], tmCode, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{activity});
                    return;
                }
                Toast.makeText(activity.getApplicationContext(), "Please enter a TM code", Toast.LENGTH_SHORT).show();
        }
    }
}
