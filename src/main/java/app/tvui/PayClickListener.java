/*
 * Handles taps on the payment screen. Kinds 0 to 2 open the cardPayDetail, trueMoneyDetail or
 * qrPayDetail panel and hide all three method buttons, so only one method is shown at a time; kind
 * 2 also starts the QR request. Kinds 3 and above read the code the user typed, build a request
 * URL from the activity's static apiServer and session values, and hand it to a background task
 * that reports back to the same activity.
 */
package app.tvui;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.ActivityPay_phone;

//
// This class represents a listener for pay clicks.
//
public final class PayClickListener implements View.OnClickListener {

    /**
     * 0 opens the card panel, 1 the trueMoney panel, 2 the QR panel plus its request, 3 submits a
     * coupon, and any other value checks a trueMoney code.
     */
    public final int kind;

    public final ActivityPay_phone payActivity;

    public PayClickListener(ActivityPay_phone payActivity, int kind) {
        this.kind = kind;
        this.payActivity = payActivity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        ActivityPay_phone payActivity = this.payActivity;
        switch (kind)
        {
            case 0:
                payActivity.cardPayDetail.setVisibility(View.VISIBLE);
                payActivity.trueMoneyButton.setVisibility(View.GONE);
                payActivity.cardPayButton.setVisibility(View.GONE);
                payActivity.qrPayButton.setVisibility(View.GONE);
                return;
            case 1:
                payActivity.trueMoneyDetail.setVisibility(View.VISIBLE);
                payActivity.cardPayButton.setVisibility(View.GONE);
                payActivity.trueMoneyButton.setVisibility(View.GONE);
                payActivity.qrPayButton.setVisibility(View.GONE);
                return;
            case 2:
                payActivity.qrPayDetail.setVisibility(View.VISIBLE);
                payActivity.cardPayButton.setVisibility(View.GONE);
                payActivity.trueMoneyButton.setVisibility(View.GONE);
                payActivity.qrPayButton.setVisibility(View.GONE);
                // The URL is apiServer, then the api_path string resource, then the qr endpoint,
                // with the login session and the activity's packageCode as query values.
                String qrUrl = ActivityPay_phone.apiServer + payActivity.getResources().getString(R.string.api_path) + "user/payment/qr/?user_loggedsession=" + ActivityPay_phone.session + "&package_code=" + payActivity.packageCode;
                Log.e("xmlurl", qrUrl);
                // The thread-pool executor lets this task run alongside other AsyncTasks instead
                // of queuing behind them on the serial default executor; the two one-slot arrays
                // serve as result holders for the task.
                new PaymentCheckTask(payActivity, qrUrl, new String[1], new String[1], 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payActivity);
                return;
            case 3:
                Editable editableText = payActivity.cardEditText.getText();
                String cardCode = editableText.toString();
                // Only an exactly empty field is refused. Whitespace-only text passes, and the
                // code goes into the query URL-encoded.
                if (!cardCode.equals(""))
                {
                    String couponUrl = ActivityPay_phone.apiServer + payActivity.getResources().getString(R.string.api_path) + "user/payment/coupon/submit/?user_loggedsession=" + ActivityPay_phone.session + "&code=" + Uri.encode(cardCode);
                    Log.e("xmlurl", couponUrl);
                    String[] result = new String[1];
                    // PayStatusTask kind 0 reads the <result> element of the reply and closes this
                    // activity on "ok"; otherwise it shows the reply text in trueMoneyErrorText.
                    new PayStatusTask(payActivity, couponUrl, result, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payActivity);
                    return;
                } else {
                    // Shown when the field is empty; no request is sent.
                    Toast.makeText(payActivity.getApplicationContext(), "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                Editable editableText2 = payActivity.trueMoneyEditText.getText();
                String tmCode = editableText2.toString();
                if (!tmCode.equals(""))
                {
                    String statusPath = payActivity.getResources().getString(R.string.api_path) + "user/payment/truemoney/check_status/";
                    String statusUrl = ActivityPay_phone.apiServer + statusPath + "?user_loggedsession=" + ActivityPay_phone.session + "&code=" + Uri.encode(tmCode);
                    Log.e("xmlurl", statusUrl);
                    // The raw, unencoded code is also passed to MovieLinkTask alongside the URL.
                    new MovieLinkTask(payActivity, statusUrl, new String[1], new String[1], tmCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payActivity);
                    return;
                } else {
                    Toast.makeText(payActivity.getApplicationContext(), "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
