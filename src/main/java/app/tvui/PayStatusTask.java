/*
 * Sends a payment request in the background, pulls one value out of the XML reply and updates the
 * payment activity on the UI thread. doInBackground fetches the URL, parses the reply and writes
 * the value into results[0]; onPostExecute then reads that slot to choose between the success and
 * error displays. kind 0 reads <result> and finishes the activity on "ok"; any other kind reads
 * <status> and only changes loadingBar and trueMoneyErrorText.
 */
package app.tvui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;

import xmlapi.XmlApiClient;
import com.melvizo.tvapp.ActivityPay_phone;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PayStatusTask extends AsyncTask {

    /**
     * 0 selects the result-and-finish path; 1 and every other value select the status path.
     */
    public final int kind;
    public final ActivityPay_phone activity;
    public final String url;
    /**
     * Single-slot holder filled by doInBackground and read by onPostExecute; AsyncTask makes the
     * background write visible on the UI thread.
     */
    public final String[] results;

    public PayStatusTask(ActivityPay_phone activityPay_phone, String str, String[] strArr, int i2) {
        super();
        this.kind = i2;
        this.activity = activityPay_phone;
        this.url = str;
        this.results = strArr;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        int kd = this.kind;
        String[] results = this.results;
        String url = this.url;
        switch (kd) {
            case 0:
                // Reads <result> of each <udata> element.
                String xml = new XmlApiClient(2).fetch(url);
                // A DOMException while parsing leaves doc null, so no udata is read and results[0]
                // keeps whatever the caller put there.
                Document doc = null;
                try {
                    doc = XmlApiClient.parse(xml);
                } catch (DOMException e) {
                }
                if (doc != null) {
                    NodeList itemNodes = doc.getElementsByTagName("udata");
                    for (int i = 0; i < itemNodes.getLength(); i++) {
                        Element e = (Element) itemNodes.item(i);
                        String result = XmlApiClient.getValue(e, "result");
                        // Each udata overwrites the slot, so with several elements the last one
                        // wins, and with none the slot keeps its prior value.
                        results[0] = result;
                    }
                }
                break;
            case 1:
            default:
                // Reads <status> of each <udata> element.
                xml = new XmlApiClient(2).fetch(url);
                doc = null;
                try {
                    doc = XmlApiClient.parse(xml);
                } catch (DOMException e) {
                }
                if (doc != null) {
                    NodeList itemNodes = doc.getElementsByTagName("udata");
                    for (int i = 0; i < itemNodes.getLength(); i++) {
                        Element e = (Element) itemNodes.item(i);
                        String result = XmlApiClient.getValue(e, "status");
                        results[0] = result;
                    }
                }
                break;
        }
        return null;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        int kd = this.kind;
        ActivityPay_phone activity = this.activity;
        String[] results = this.results;
        switch (kd) {
            case 0:
                super.onPostExecute(obj);
                // The comparison calls equals on the constant, so a null slot counts as failure
                // instead of throwing.
                if ("ok".equals(results[0])) {
                    // 4 is INVISIBLE, which keeps the text's space in the layout; the 1 passed to
                    // the Toast is LENGTH_LONG, and the 0 below is VISIBLE.
                    activity.trueMoneyErrorText.setVisibility(4);
                    Toast.makeText(activity.getApplicationContext(), "Your Account has Been updated", 1).show();
                    activity.finish();
                } else {
                    activity.trueMoneyErrorText.setText(results[0]);
                    activity.trueMoneyErrorText.setVisibility(0);
                }
                break;
            case 1:
            default:
                super.onPostExecute(obj);
                if ("ok".equals(results[0])) {
                    // 8 is GONE; the loading indicator is hidden on both outcomes.
                    activity.loadingBar.setVisibility(8);
                    activity.trueMoneyErrorText.setText("              " + results[0] + " :  Your Account has Been updated");
                } else {
                    activity.loadingBar.setVisibility(8);
                    activity.trueMoneyErrorText.setTextColor(Color.parseColor("red"));
                    activity.trueMoneyErrorText.setText("              Sorry! : Your password cannot be used. ");
                }
                break;
        }
    }
}
