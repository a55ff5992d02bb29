/*
 * Fetches url and stores the result text in results[0]: mode 0 reads it from udata elements, any
 * other mode from buypack elements. If nothing was found, onPostExecute fills in the error label.
 * Mode 0 then either accepts the coupon and closes the screen or shows the text in red. The other
 * mode shows a toast and reloads the package list with XmlLoadTask.
 */
package app.tvui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.PackagesActivity;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlapi.XmlApiClient;

public final class PackageXmlTask extends AsyncTask {

    public final int mode;
    public final PackagesActivity activity;
    public final String url;
    /**
     * A one-slot array owned by the caller; only index 0 is ever read or written.
     */
    public final String[] results;

    public PackageXmlTask(PackagesActivity a, String url, String[] results, int mode) {

        this.mode = mode;
        this.activity = a;
        this.url = url;
        this.results = results;
    }


    @Override
    public final Object doInBackground(Object[] objects) {
        switch(this.mode) {
            case 0:
            String responseXML = new XmlApiClient(2).fetch(this.url);
            Document xmlDoc = null;
            try {
                xmlDoc = XmlApiClient.parse(responseXML);
            } catch (DOMException e) {

            }
            if (xmlDoc != null) {
                NodeList movies = xmlDoc.getElementsByTagName("udata");
                // Each matching element overwrites the slot, so the last one wins; with no match
                // the slot stays null.
                for (int i = 0; i < movies.getLength(); i++) {
                    Element elem = (Element) movies.item(i);
                    this.results[0] = XmlApiClient.getValue(elem, "result");

                }
            }
            return null;
            default:
            responseXML = new XmlApiClient(2).fetch(this.url);
            xmlDoc = null;
            try {
                xmlDoc = XmlApiClient.parse(responseXML);
            } catch (DOMException e) {

            }
            if (xmlDoc != null) {
                NodeList movies = xmlDoc.getElementsByTagName("buypack");
                for (int i = 0; i < movies.getLength(); i++) {
                    Element elem = (Element) movies.item(i);
                    this.results[0] = XmlApiClient.getValue(elem, "result");

                }
            }
            return null;
        }
    }


    @Override
    public final void onPostExecute(Object o) {
        
        // A failed request or an unreadable answer brings no result: the error text says so.
        if (this.results[0] == null) {
            this.results[0] = this.activity.getString(R.string.label_error);
        }
        switch(this.mode) {
            case 0:
            super.onPostExecute(o);
            
            // Only the exact text "ok" counts as success; any other text, including the error
            // label, is shown in red.
            if ("ok".equals(this.results[0])) {
                this.activity.resultCoupon.setVisibility(View.INVISIBLE);
                Toast.makeText(this.activity.getApplicationContext(), "Your Account has Been updated", Toast.LENGTH_LONG).show();
                this.activity.finish();
            } else {
                this.activity.resultCoupon.setTextColor(Color.parseColor("red"));
                this.activity.resultCoupon.setText(this.results[0]);
                this.activity.resultCoupon.setVisibility(View.VISIBLE);
            }
            return;
            default:
            super.onPostExecute(o);
            Toast toast;
            // On "done" the local accUpdated text is shown; otherwise the toast shows the server's
            // text or the error label.
            if ("done".equals(this.results[0])) {
                String msg = this.activity.getResources().getString(R.string.accUpdated);
                toast = Toast.makeText(this.activity.getApplicationContext(), msg, Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(this.activity.getApplicationContext(), results[0], Toast.LENGTH_LONG);
            }
            toast.show();
            PackagesActivity a = this.activity;
            int xml_file = PackagesActivity.defaultState;
            a.getClass();
            // A fresh, empty list for XmlLoadTask to fill.
            ArrayList packagesList = new ArrayList();
            // The package list is reloaded whatever the purchase outcome.
            new XmlLoadTask(a, packagesList, 6).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, a);
            return;
        }
    }

}
