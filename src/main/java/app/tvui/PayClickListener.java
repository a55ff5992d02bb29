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
     * Kind 0 shows the card panel and 1 the TrueMoney panel. Kind 2 shows the QR panel and
     * requests the QR. Kind 3 submits the card or coupon code, and any other value checks a
     * TrueMoney code.
     */
    public final int kind;

    public final ActivityPay_phone payActivity;

    public PayClickListener(ActivityPay_phone activityPay_phone, int i2) {
        this.kind = i2;
        this.payActivity = activityPay_phone;
    }

    // from interface android.view.View$OnClickListener
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        ActivityPay_phone payActivity = this.payActivity;
        switch (kind)
        {
            case 0:
                // Each panel case shows one detail panel and hides all three choice buttons.
                // Nothing in this class shows the buttons again.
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
                // The URL is api server + api_path + endpoint + query. Session and package code
                // are appended as they are, with no URL encoding.
                String str = ActivityPay_phone.apiServer + payActivity.getResources().getString(R.string.api_path) + "user/payment/qr/?user_loggedsession=" + ActivityPay_phone.session + "&package_code=" + payActivity.packageCode;
                Log.e("xmlurl", str);
                // The thread-pool executor lets this run in parallel instead of queuing behind
                // other AsyncTasks on the default serial executor.
                new PaymentCheckTask(payActivity, str, new String[1], new String[1], 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payActivity);
                return;
            case 3:
                Editable editableText = payActivity.cardEditText.getText();
                String obj = editableText.toString();
                // Only an exactly empty field is refused. Whitespace-only text passes, and the
                // code goes into the query URL-encoded.
                if (!obj.equals(""))
                {
                    String str2 = ActivityPay_phone.apiServer + payActivity.getResources().getString(R.string.api_path) + "user/payment/coupon/submit/?user_loggedsession=" + ActivityPay_phone.session + "&code=" + Uri.encode(obj);
                    Log.e("xmlurl", str2);
                    String[] strArr = new String[1];
                    // Kind 0 reads the reply's <result>. On "ok" it closes this activity, and
                    // otherwise it shows the reply in trueMoneyErrorText.
                    new PayStatusTask(payActivity, str2, strArr, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payActivity);
                    return;
                } else {
                    Toast.makeText(payActivity.getApplicationContext(), "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                Editable editableText2 = payActivity.trueMoneyEditText.getText();
                String obj2 = editableText2.toString();
                if (!obj2.equals(""))
                {
                    String str3 = payActivity.getResources().getString(R.string.api_path) + "user/payment/truemoney/check_status/";
                    String str4 = ActivityPay_phone.apiServer + str3 + "?user_loggedsession=" + ActivityPay_phone.session + "&code=" + Uri.encode(obj2);
                    Log.e("xmlurl", str4);
                    // The raw code is also handed to the task on top of the URL that already
                    // carries it.
                    new MovieLinkTask(payActivity, str4, new String[1], new String[1], obj2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payActivity);
                    return;
                } else {
                    Toast.makeText(payActivity.getApplicationContext(), "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
