/*
 * Talks to the payment API at `url` for `ActivityPay_phone` in two roles picked by `kind`. The QR
 * request reads `qr_image` and `txn_id` from `udata`, shows the image and starts a 5-second
 * `Timer` that polls through `MultiTimerTask`. A status poll reads `result` and `status` from
 * `data`, shows the result text and ends the polling on a final status; on success it confirms and
 * closes the screen. Values pass from `doInBackground` to `onPostExecute` through the caller's
 * one-element arrays.
 */
package app.tvui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bgnung.android.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvizo.tvapp.ActivityPay_phone;

import java.util.Timer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlapi.XmlApiClient;

public final class PaymentCheckTask extends AsyncTask {

    /**
     * Kind for the QR request; any other kind is a status poll.
     */
    public final static int TYPE_QR = 0;

    public final int kind;
    public final ActivityPay_phone activity;
    public final String url;
    /**
     * Slot 0 holds the QR image URL for a QR request, or the result message for a poll.
     */
    public final String[] resultValues;
    /**
     * Slot 0 holds `txn_id` for a QR request, or the payment status for a poll.
     */
    public final String[] statusValues;

    public PaymentCheckTask(ActivityPay_phone activity, String url, String[] resultValues, String[] statusValues, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
        this.resultValues = resultValues;
        this.statusValues = statusValues;
    }

    @Override
    public Object doInBackground(Object[] params) {
        switch (kind) {

            case TYPE_QR: {
                String xml = new XmlApiClient(2).fetch(url);
                Document doc = null;
                try {
                    doc = XmlApiClient.parse(xml);
                } catch (DOMException ignored) {
                }
                if (doc != null) {
                    NodeList nodes = doc.getElementsByTagName("udata");
                    // The last `udata` element wins; with none, both slots keep whatever the
                    // caller put in them.
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element node = (Element) nodes.item(i);
                        resultValues[0] = XmlApiClient.getValue(node, "qr_image");
                        statusValues[0] = XmlApiClient.getValue(node, "txn_id");
                    }
                }
                return null;
            }

            default: {
                String xml = new XmlApiClient(2).fetch(url);
                Document doc = null;
                try {
                    doc = XmlApiClient.parse(xml);
                } catch (DOMException ignored) {
                }
                if (doc != null) {
                    NodeList nodes = doc.getElementsByTagName("data");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element node = (Element) nodes.item(i);
                        resultValues[0] = XmlApiClient.getValue(node, "result");
                        statusValues[0] = XmlApiClient.getValue(node, "status");
                    }
                }
                return null;
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        switch (kind) {

            case TYPE_QR: {
                super.onPostExecute(result);
                ActivityPay_phone a = activity;
                String[] strVals = resultValues;
                Context ctx = a.getApplicationContext();
                // `DiskCacheStrategy.NONE` keeps Glide from writing the image to its disk cache,
                // so each load fetches it from the URL again.
                Glide.with(ctx).load(strVals[0]).diskCacheStrategy(DiskCacheStrategy.NONE).into(a.qrImage);
                // Polls every 5000 ms, starting at once. Each tick runs MultiTimerTask kind 0 with
                // this task, so the poller can read the txn_id stored above. The timer is kept on
                // the activity, which cancels it when it closes; a new QR request replaces it.
                if (a.pollTimer != null) {
                    a.pollTimer.cancel();
                }
                Timer mainTimer = new Timer();
                a.pollTimer = mainTimer;
                try {
                    mainTimer.schedule(new MultiTimerTask(0, this), 0, 5000);
                } catch (Exception e) {
                    Toast.makeText(a.getApplicationContext(), "Cannot get Payment information", Toast.LENGTH_SHORT).show();
                    a.finish();
                }
                break;
            }

            default: {
                super.onPostExecute(result);
                ActivityPay_phone a = activity;
                String[] strVals = resultValues;
                String[] code = statusValues;
                // A failed poll (no answer, or one without a data element) brings no status: the last
                // answer stays shown and polling continues.
                if (code[0] == null) {
                    break;
                }
                // Any non-null status, final or not, shows the result text.
                a.qrErrorText.setVisibility(View.VISIBLE);
                a.qrErrorText.setText(strVals[0]);
                // Polling stops on "success" or "danger". Any other status only updates the
                // result text, and polling continues.
                if (code[0].equals("success") || code[0].equals("danger")) {
                    // `Timer.cancel()` lets a poll already running finish but starts no further
                    // ones.
                    a.pollTimer.cancel();
                }
                if (code[0].equals("success")) {
                    String flatOfferText = "<font color='#ffffff'><b>Payment Success!</b><br><br>Your package has been activated</font>";
                    String message = Html.fromHtml(flatOfferText).toString();
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(a);
                    alertBuilder.setMessage(message);
                    String flat_string_yes = "<font color='#ffffff'>" + a.getResources().getString(R.string.generic_ok) + "</font>";
                    // A null listener means OK only dismisses the dialog.
                    alertBuilder.setNegativeButton(Html.fromHtml(flat_string_yes), null);
                    AlertDialog sAd = alertBuilder.create();
                    sAd.show();
                    Button s = sAd.getButton(DialogInterface.BUTTON_NEGATIVE);
                    s.setBackgroundColor(Color.parseColor("#333333"));
                    s.setFocusable(true);
                    // `FocusColorListener` kind 3 recolours the OK button as focus moves on the TV
                    // remote.
                    s.setOnFocusChangeListener(new FocusColorListener(s, 3));
                    a.finish();
                }
                break;
            }
        }
    }
}
