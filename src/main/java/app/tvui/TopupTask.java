/*
 * Runs one network step of a package payment flow for PackagesActivity and reports back on the UI
 * thread through two one-element String arrays shared with the caller. Mode 0 fetches a QR image
 * URL and a transaction id, shows the image with Glide and schedules a repeating MultiTimerTask on
 * retryTimer. The other modes each fetch a result and a status and show a success dialog when the
 * status is "success". Each of those modes cancels its own timer once the status is "success" or
 * "danger". When several matching XML elements arrive, the last one wins, since each match
 * overwrites slot 0 of both arrays.
 */
package app.tvui;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.bgnung.android.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvizo.tvapp.PackagesActivity;

import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlapi.XmlApiClient;

public final class TopupTask extends AsyncTask {
    // 0: fetch the QR code, 1: poll the QR payment status, otherwise: poll the TrueMoney topup status
    public final int taskType;
    public final PackagesActivity activity;
    /**
     * The full request URL, built by the caller; this class sends it as given.
     */
    public final String url;
    /**
     * Slot 0 of resultHolder carries qr_image in mode 0 and result otherwise; slot 0 of
     * statusHolder carries txn_id in mode 0 and status otherwise. The caller keeps both arrays, so
     * a failed fetch or parse leaves the values from the previous run in place.
     */
    public final String[] resultHolder;
    public final String[] statusHolder;

    public TopupTask(final PackagesActivity activity, final String url, final String[] resultHolder, final String[] statusHolder, final int taskType) {
        this.taskType = taskType;
        this.activity = activity;
        this.url = url;
        this.resultHolder = resultHolder;
        this.statusHolder = statusHolder;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        switch (taskType) {
            case 0: {
                final String xml = new XmlApiClient(2).fetch(this.url);
                Document document = null;
                try {
                    document = XmlApiClient.parse(xml);
                }
                catch (final DOMException ex) {
                }
                if (document != null) {
                    // Mode 0 reads udata elements, while the other two modes read data elements.
                    final NodeList elementsByTagName = document.getElementsByTagName("udata");
                    for (int i = 0; i < elementsByTagName.getLength(); ++i) {
                        final Element e = (Element) elementsByTagName.item(i);
                        resultHolder[0] = XmlApiClient.getValue(e, "qr_image");
                        statusHolder[0] = XmlApiClient.getValue(e, "txn_id");
                    }
                }
                return null;
            }
            // Case 1 and the default parse the reply the same way; they differ only in
            // onPostExecute.
            case 1: {
                final String xml = new XmlApiClient(2).fetch(this.url);
                Document document = null;
                try {
                    document = XmlApiClient.parse(xml);
                }
                catch (final DOMException ex) {
                }
                if (document != null) {
                    final NodeList elementsByTagName = document.getElementsByTagName("data");
                    for (int i = 0; i < elementsByTagName.getLength(); ++i) {
                        final Element e = (Element) elementsByTagName.item(i);
                        resultHolder[0] = XmlApiClient.getValue(e, "result");
                        statusHolder[0] = XmlApiClient.getValue(e, "status");
                    }
                }
                return null;
            }
            default: {
                final String xml = new XmlApiClient(2).fetch(this.url);
                Document document = null;
                try {
                    document = XmlApiClient.parse(xml);
                }
                catch (final DOMException ex) {
                }
                if (document != null) {
                    final NodeList elementsByTagName = document.getElementsByTagName("data");
                    for (int i = 0; i < elementsByTagName.getLength(); ++i) {
                        final Element e = (Element) elementsByTagName.item(i);
                        resultHolder[0] = XmlApiClient.getValue(e, "result");
                        statusHolder[0] = XmlApiClient.getValue(e, "status");
                    }
                }
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(final Object o) {
        final PackagesActivity b = this.activity;
        switch (taskType) {
            case 0:
                super.onPostExecute(o);
                // A null or empty image URL counts as failure: only the loading indicator is
                // hidden, and containerQR is not touched.
                if (resultHolder[0] == null || "".equals(resultHolder[0])) {
                    // 8 is View.GONE, and the toast length 0 below is Toast.LENGTH_SHORT.
                    b.loadingQR.setVisibility(8);
                    Toast.makeText(b.getApplicationContext(), "Cannot get Payment information, please try again later", 0).show();
                }
                else {
                    // 0 is View.VISIBLE.
                    b.containerQR.setVisibility(0);
                    // DiskCacheStrategy.NONE keeps the QR image out of Glide's disk cache.
                    Glide.with(b.getApplicationContext()).load(resultHolder[0]).diskCacheStrategy(DiskCacheStrategy.NONE).into(b.imageQR);
                    // The first poll runs with no delay. Timer.schedule throws if retryTimer was
                    // already cancelled, and in that case this branch shows a toast and closes the
                    // activity.
                    try {
                        // poll the payment status every 5 seconds
                        b.retryTimer.schedule(new MultiTimerTask(2, this), 0L, 5000L);
                    }
                    catch (final Exception ex) {
                        Toast.makeText(b.getApplicationContext(), "Cannot get Payment information", 0).show();
                        b.finish();
                    }
                }
                return;
            case 1:
                super.onPostExecute(o);
                // Expects statusHolder[0] to be set, which happens only when a reply contained a
                // data element.
                if (statusHolder[0].equals("success")) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(b);
                    alertDialog.setTitle("QR Payment");
                    alertDialog.setMessage("Your order has been processed successfully");
                    alertDialog.setNegativeButton(b.getResources().getString(R.string.generic_ok), null);
                    final AlertDialog dialog = alertDialog.create();
                    dialog.show();
                    if (Objects.equals(b.screenType, "phone")) {
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving the dialog full
                        // width on phones.
                        dialog.getWindow().setLayout(-1, -2);
                    }
                    // -2 is BUTTON_NEGATIVE, the dialog's only button, labelled OK.
                    final View button = dialog.getButton(-2);
                    button.requestFocus();
                    button.setLayoutParams(b.itemLayoutParams);
                    button.setBackgroundResource(R.drawable.buttons);
                }
                // Any other status keeps the timer running, so its next tick polls again.
                if (this.statusHolder[0].equals("success") || this.statusHolder[0].equals("danger")) {
                    b.retryTimer.cancel();
                }
                return;
            default:
                super.onPostExecute(o);
                if (statusHolder[0].equals("success")) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(b);
                    alertDialog.setTitle("TrueMoney Topup");
                    alertDialog.setMessage("Your order has been processed successfully");
                    alertDialog.setNegativeButton(b.getResources().getString(R.string.generic_ok), null);
                    final AlertDialog dialog = alertDialog.create();
                    dialog.show();
                    if (Objects.equals(b.screenType, "phone")) {
                        dialog.getWindow().setLayout(-1, -2);
                    }
                    final View button = dialog.getButton(-2);
                    button.requestFocus();
                    button.setLayoutParams(b.itemLayoutParams);
                    button.setBackgroundResource(R.drawable.buttons);
                }
                else {
                    // For every status other than "success", including ones that keep the polling
                    // going, the server's result text is shown.
                    b.resultTM.setVisibility(View.VISIBLE);
                    b.resultTM.setText(this.resultHolder[0]);
                }
                // Same stop rule as the QR branch, but this cancels pollTimer instead of
                // retryTimer.
                if (this.statusHolder[0].equals("success") || this.statusHolder[0].equals("danger")) {
                    b.pollTimer.cancel();
                }
                return;
        }
    }
}
