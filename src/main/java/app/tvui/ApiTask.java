/*
 * Runs one server request for a screen in the background, then updates that screen on the main
 * thread. The value of kind picks the request. Most kinds send a logout with the session and
 * ignore the answer. Kind 3 clears the session. Kind 1 loads bank names, kind 2 loads a reseller
 * contact, and kind 10 and the default load speed-test servers. doInBackground fetches and parses
 * the answer and writes it into fields of the target screen. onPostExecute then reads those same
 * fields to fill a spinner, set text or start a test. The target must be the screen class that
 * matches kind, or the cast fails.
 */
package app.tvui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.AccountActivity;
import com.melvizo.tvapp.AccountPayBank;
import com.melvizo.tvapp.HelpActivity;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.LoggedAlert;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.OtherSetting_Phone;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.Tv_Home;
import com.melvizo.tvapp.SpeedTestActivity;
import com.melvizo.tvapp.SpeedTest_Phone;

import speedtest.SpeedReport;
import speedtest.SpeedTestRequest;
import speedtest.SpeedTestTask;
import xmlapi.XmlApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ApiTask extends AsyncTask {
    // Screen the request belongs to; kind selects which request is run for it.
    public final Object target;
    public final int kind;

    /**
     * Only stores the two values; doInBackground never reads the params passed to execute.
     */
    public ApiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // One shared counter serves the parse loops. Each run takes exactly one case, so starting
        // it at 0 here is enough.
        int index = 0;
        switch (kind) {
            case 8:
                // Kind 8 takes its resources from the static HomeActivity.instance rather than
                // from target, and neither method reads target for this kind, so target may be
                // anything. The log line below leaves out the session query.
                new XmlApiClient(2).fetch(MainMenu.apiServer + HomeActivity.instance.getResources().getString(R.string.api_path) + "user/logout/?user_loggedsession=" + MainMenu.session);
                Log.e("callLogout", MainMenu.apiServer + HomeActivity.instance.getResources().getString(R.string.api_path) + "user/logout/");
                return null;
            case 0:
                AccountActivity accountActivity = (AccountActivity) target;
                // The server's answer is discarded; only sending the request matters for the
                // logout kinds.
                new XmlApiClient(2).fetch(AccountActivity.apiServer + accountActivity.getResources().getString(R.string.api_path) + "user/logout/?user_loggedsession=" + AccountActivity.session);
                Log.e("callLogout", AccountActivity.apiServer + accountActivity.getResources().getString(R.string.api_path) + "user/logout/");
                return null;
            case 1:
                AccountPayBank accountPayBank = (AccountPayBank) target;
                XmlApiClient xmlApiClient = new XmlApiClient(2);
                StringBuilder sb = new StringBuilder();
                sb.append(AccountPayBank.apiServer);
                sb.append(accountPayBank.getResources().getString(R.string.api_path));
                sb.append("user/payment/bank/lists");
                // The bank list request carries no session parameter.
                String bankXml = xmlApiClient.fetch(sb.toString());
                Log.e("bankxml", bankXml);
                Document document = null;
                try {
                    // A DOMException from parsing is swallowed and leaves document null. No bank
                    // is then added, and onPostExecute reports the empty list.
                    document = XmlApiClient.parse(bankXml);
                } catch (DOMException unused) {
                }
                if (document != null) {
                    NodeList bankNodes = document.getElementsByTagName("bank");
                    Log.e("banksize", "x" + bankNodes.getLength());
                    // Each bank element's text is appended in document order. The list is static
                    // and is never cleared here, so a second run adds its names after those
                    // already there.
                    while (index < bankNodes.getLength()) {
                        Element element = (Element) bankNodes.item(index);
                        String bankName = XmlApiClient.getText(element);
                        ArrayList bankNames = AccountPayBank.bankNames;
                        Log.e("bankitem", bankName);
                        bankNames.add(bankName);
                        index++;
                    }
                }
                return null;
            case 2:
                HelpActivity helpActivity = (HelpActivity) target;
                XmlApiClient helpClient = new XmlApiClient(2);
                String url = HelpActivity.apiServer + helpActivity.getResources().getString(R.string.api_path) + "user/reseller_info/?user_loggedsession=" + HelpActivity.session;
                String helpXml = helpClient.fetch(url);
                Log.e("XML", helpXml);
                Document helpDocument = null;
                try {
                    helpDocument = XmlApiClient.parse(helpXml);
                } catch (DOMException unused2) {
                }
                if (helpDocument != null) {
                    NodeList agentNodes = helpDocument.getElementsByTagName("agent");
                    while (index < agentNodes.getLength()) {
                        // Each agent overwrites message, so only the last agent's contact
                        // survives. For example, with agents A then B, message ends as B's
                        // contact. With no agent, message keeps its earlier value.
                        helpActivity.message = XmlApiClient.getValue((Element) agentNodes.item(index), "contact");
                        index++;
                    }
                }
                return null;
            case 3:
                // Kind 3 clears the session on the server and ignores the answer; onPostExecute
                // does nothing more for it.
                new XmlApiClient(2).fetch(LoggedAlert.apiServer + ((LoggedAlert) target).getResources().getString(R.string.api_path) + "/user/clearsession/?user_loggedsession=" + LoggedAlert.session);
                return null;
            case 4:
                MainActivity mainActivity = (MainActivity) target;
                // Unlike the other logout kinds, kind 4 reads the session from an instance field,
                // not a static one.
                new XmlApiClient(2).fetch(MainActivity.apiServer + mainActivity.getResources().getString(R.string.api_path) + "user/logout/?user_loggedsession=" + mainActivity.sessionToken);
                Log.e("callLogout", MainActivity.apiServer + mainActivity.getResources().getString(R.string.api_path) + "user/logout/");
                return null;
            case 5:
                OtherSetting otherSetting = (OtherSetting) target;
                new XmlApiClient(2).fetch(OtherSetting.apiServer + otherSetting.getResources().getString(R.string.api_path) + "user/logout/?user_loggedsession=" + OtherSetting.sessionToken);
                Log.e("callLogout", OtherSetting.apiServer + otherSetting.getResources().getString(R.string.api_path) + "user/logout/");
                return null;
            case 6:
                OtherSetting_Phone otherSetting_Phone = (OtherSetting_Phone) target;
                new XmlApiClient(2).fetch(OtherSetting_Phone.apiServer + otherSetting_Phone.getResources().getString(R.string.api_path) + "user/logout/?user_loggedsession=" + OtherSetting_Phone.sessionToken);
                Log.e("callLogout", OtherSetting_Phone.apiServer + otherSetting_Phone.getResources().getString(R.string.api_path) + "user/logout/");
                return null;
            case 7:
                SerieDetails serieDetails = (SerieDetails) target;
                new XmlApiClient(2).fetch(SerieDetails.apiServer + serieDetails.getResources().getString(R.string.api_path) + "user/logout/?user_loggedsession=" + SerieDetails.session);
                Log.e("callLogout", SerieDetails.apiServer + serieDetails.getResources().getString(R.string.api_path) + "user/logout/");
                return null;
            case 9:
                Tv_Home tv_Home = (Tv_Home) target;
                new XmlApiClient(2).fetch(Tv_Home.apiServer + tv_Home.getResources().getString(R.string.api_path) + "user/logout/?user_loggedsession=" + Tv_Home.session);
                Log.e("callLogout", Tv_Home.apiServer + tv_Home.getResources().getString(R.string.api_path) + "user/logout/");
                return null;
            case 10:
                // The server list URL uses a fixed path on apiServer and not the api_path resource
                // used by the other requests.
                String serverXml = new XmlApiClient(2).fetch(SpeedTestActivity.apiServer + "/api-m/settings/speedtest.php?user_loggedsession=" + SpeedTestActivity.session);
                Document serverDocument = null;
                try {
                    serverDocument = XmlApiClient.parse(serverXml);
                } catch (DOMException unused3) {
                }
                if (serverDocument != null) {
                    NodeList serverNodes = serverDocument.getElementsByTagName("server");
                    while (index < serverNodes.getLength()) {
                        // Each server element becomes one map with the keys public_name, server_id
                        // and url. onPostExecute reads url from the first map.
                        HashMap server = new HashMap();
                        Element serverElement = (Element) serverNodes.item(index);
                        server.put("public_name", XmlApiClient.getValue(serverElement, "server_name"));
                        server.put("server_id", XmlApiClient.getValue(serverElement, "server_id"));
                        server.put("url", XmlApiClient.getValue(serverElement, "server_url"));
                        ((SpeedTestActivity) target).results.add(server);
                        index++;
                    }
                }
                return null;
            default:
                // Every kind not listed above lands here, so any such value treats target as
                // SpeedTest_Phone.
                String phoneServerXml = new XmlApiClient(2).fetch(SpeedTest_Phone.apiServer + "/api-m/settings/speedtest.php?user_loggedsession=" + SpeedTest_Phone.session);
                Document phoneDocument = null;
                try {
                    phoneDocument = XmlApiClient.parse(phoneServerXml);
                } catch (DOMException unused4) {
                }
                if (phoneDocument != null) {
                    NodeList phoneServerNodes = phoneDocument.getElementsByTagName("server");
                    while (index < phoneServerNodes.getLength()) {
                        HashMap phoneServer = new HashMap();
                        Element phoneServerElement = (Element) phoneServerNodes.item(index);
                        phoneServer.put("public_name", XmlApiClient.getValue(phoneServerElement, "server_name"));
                        phoneServer.put("server_id", XmlApiClient.getValue(phoneServerElement, "server_id"));
                        phoneServer.put("url", XmlApiClient.getValue(phoneServerElement, "server_url"));
                        ((SpeedTest_Phone) target).servers.add(phoneServer);
                        index++;
                    }
                }
                return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (kind) {
            case 8:
                super.onPostExecute(result);
                return;
            case 0:
                super.onPostExecute(result);
                return;
            case 1:
                AccountPayBank accountPayBank = (AccountPayBank) target;
                super.onPostExecute(result);
                // The adapter is built over the static list itself, and both the closed spinner
                // and its dropdown use the same item layout.
                ArrayAdapter arrayAdapter = new ArrayAdapter(accountPayBank.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, AccountPayBank.bankNames);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                accountPayBank.bankSpinner.setAdapter(arrayAdapter);
                // no bank came (a failed request or an unreadable answer)
                if (AccountPayBank.bankNames.isEmpty()) {
                    Toast.makeText(accountPayBank.getApplicationContext(), R.string.label_error, Toast.LENGTH_LONG).show();
                }
                return;
            case 2:
                HelpActivity helpActivity = (HelpActivity) target;
                super.onPostExecute(result);
                // Shows the contact parsed in the background; if no agent came, the previous
                // message stays on screen.
                helpActivity.resellerContactText.setText(helpActivity.message);
                return;
            case 3:
                super.onPostExecute(result);
                return;
            case 4:
                super.onPostExecute(result);
                return;
            case 5:
                super.onPostExecute(result);
                return;
            case 6:
                super.onPostExecute(result);
                return;
            case 7:
                super.onPostExecute(result);
                return;
            case 9:
                super.onPostExecute(result);
                return;
            case 10:
                SpeedTestActivity speedTestActivity = (SpeedTestActivity) target;
                super.onPostExecute(result);
                // no server came (a failed request or an unreadable answer): there is nothing to test
                if (speedTestActivity.results.isEmpty()) {
                    Toast.makeText(speedTestActivity.getApplicationContext(), R.string.label_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // The status bars are shown only once at least one server has arrived.
                speedTestActivity.status1Bar.setVisibility(View.VISIBLE);
                speedTestActivity.status2Bar.setVisibility(View.VISIBLE);
                ArrayList servers = speedTestActivity.results;
                for (int index = 0; index < servers.size(); index++) {
                    speedTestActivity.downloadIndex++;
                }
                // The test starts on the first server's url; the other entries are not used here.
                speedTestActivity.runTest((String) ((HashMap) servers.get(0)).get("url"));
                return;
            default:
                SpeedTest_Phone speedTestPhone = (SpeedTest_Phone) target;
                super.onPostExecute(result);
                // no server came (a failed request or an unreadable answer): the test ends before it starts
                if (speedTestPhone.servers.isEmpty()) {
                    speedTestPhone.testFinished = true;
                    Toast.makeText(speedTestPhone.getApplicationContext(), R.string.label_error, Toast.LENGTH_LONG).show();
                    return;
                }
                speedTestPhone.statusView.setVisibility(View.VISIBLE);
                speedTestPhone.progressView.setVisibility(View.VISIBLE);
                ArrayList phoneServers = speedTestPhone.servers;
                // As in kind 10, only the first server's url is tested.
                String url = (String) ((HashMap) phoneServers.get(0)).get("url");
                Boolean testRunning = Boolean.FALSE;
                // isIdle is set to FALSE before the test task is created and started.
                speedTestPhone.isIdle = testRunning;
                Log.e("TesstRun", testRunning.toString());
                // The request is wired to this screen through a SpeedTestListener and given a
                // fresh SpeedReport for results, then run as its own SpeedTestTask.
                SpeedTestRequest request = new SpeedTestRequest(speedTestPhone);
                request.listener = new SpeedTestListener(speedTestPhone, 0);
                request.url = url;
                request.mode = 0;
                request.report = new SpeedReport();
                new SpeedTestTask(request, 0).execute(new Void[0]);
                return;
        }
    }
}
