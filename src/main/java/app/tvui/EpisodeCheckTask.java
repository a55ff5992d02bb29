package app.tvui;

import android.os.AsyncTask;
import android.util.Log;

import com.bgnung.android.R;
import com.melvizo.tvapp.RerunPlayerActivity2;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlapi.XmlApiClient;

/**
 * Asks the server whether an episode is valid for the intent's CODE and SEASON. Kind 0 and the
 * other kinds differ only in which way episodeNumber moves on "yes" (down or up) and in extra
 * logging.
 */
public final class EpisodeCheckTask extends AsyncTask {

    public final int kind;
    public final RerunPlayerActivity2 activity;
    public final String episode;
    public final String[] result;

    public EpisodeCheckTask(RerunPlayerActivity2 activity, String episode, String[] result, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.episode = episode;
        this.result = result;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        switch (kind) {

            case 0: {
                RerunPlayerActivity2 a0 = activity;
                XmlApiClient apiClient0 = new XmlApiClient(2);
                String codeValue0 = a0.getIntent().getStringExtra("CODE");
                String xmlUrl0 = RerunPlayerActivity2.apiServer + a0.getResources().getString(R.string.api_path)
                        + "series/get/episodes/check/?serie_code=" + codeValue0 + "&season="
                        + a0.getIntent().getStringExtra("SEASON") + "&episode=" + episode;
                // The full request URL, including the series code, is logged at error level.
                Log.e("xmlurl", xmlUrl0);
                String xmlString0 = apiClient0.fetchXml(xmlUrl0);
                Document document = null;
                try {
                    document = XmlApiClient.parseDocument(xmlString0);
                } catch (DOMException ignored) {
                }
                if (document != null) {
                    NodeList nodes = document.getElementsByTagName("ep_valid");
                    // If several ep_valid elements come back, the last one wins. A parse failure
                    // leaves result[0] null.
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element node = (Element) nodes.item(i);
                        result[0] = XmlApiClient.getValue(node, "ep_result");
                        // The reload plays the broadcast of the episode checked here.
                        activity.getIntent().putExtra("start_time", XmlApiClient.getValue(node, "start_time"));
                    }
                }
                return null;
            }

            default: {
                RerunPlayerActivity2 a1 = activity;
                XmlApiClient apiClient1 = new XmlApiClient(2);
                String codeValue1 = a1.getIntent().getStringExtra("CODE");
                String xmlUrl1 = RerunPlayerActivity2.apiServer + a1.getResources().getString(R.string.api_path)
                        + "series/get/episodes/check/?serie_code=" + codeValue1 + "&season="
                        + a1.getIntent().getStringExtra("SEASON") + "&episode=" + episode;
                Log.e("xmlurl", xmlUrl1);
                String xmlString1 = apiClient1.fetchXml(xmlUrl1);
                Log.e("xml", xmlString1);
                Document document = null;
                try {
                    document = XmlApiClient.parseDocument(xmlString1);
                } catch (DOMException ignored) {
                }
                if (document != null) {
                    NodeList nodes = document.getElementsByTagName("ep_valid");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element node = (Element) nodes.item(i);
                        result[0] = XmlApiClient.getValue(node, "ep_result");
                        // The reload plays the broadcast of the episode checked here.
                        activity.getIntent().putExtra("start_time", XmlApiClient.getValue(node, "start_time"));
                    }
                }
                break;
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result0) {
        switch (kind) {

            case 0: {
                super.onPostExecute(result0);
                RerunPlayerActivity2 a0 = activity;
                String[] resultArray = result;
                // No ep_valid element (or a reply that did not parse): nothing changes.
                if (resultArray[0] == null) break;
                // "yes" reloads, "no" closes the activity, and any other reply is taken as the
                // next episode to check. That check is chained as a new task of the same kind.
                if (resultArray[0].equals("yes")) {
                    a0.resumePosition = 1;
                    Integer num = Integer.valueOf(a0.episodeNumber);
                    // Steps down from the stored episodeNumber, not from episode: "5" becomes "4".
                    // Integer.valueOf throws NumberFormatException on non-numeric text. resumePosition
                    // is reset to 1 before XmlLoadTask kind 7 reloads.
                    a0.episodeNumber = String.valueOf(num - 1);
                    String[] loadResult = new String[1];
                    new XmlLoadTask(a0, loadResult, 7).execute();
                } else {
                    if (resultArray[0].equals("no")) {
                        a0.finish();
                    } else {
                        // Records the episode just checked before trying the one the server
                        // suggested.
                        a0.episodeNumber = episode;
                        String nextEpisode = resultArray[0];
                        String[] nextResult = new String[1];
                        new EpisodeCheckTask(a0, nextEpisode, nextResult, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, a0);
                    }
                }
                break;
            }

            default: {
                super.onPostExecute(result0);
                RerunPlayerActivity2 a1 = activity;
                String epNum = episode;
                String[] resArr = result;
                if (resArr[0] == null) break;
                Log.e("pinresult", resArr[0]);
                if (resArr[0].equals("yes")) {
                    a1.resumePosition = 1;
                    Integer num = Integer.valueOf(a1.episodeNumber);
                    // Steps up from the stored episodeNumber: "5" becomes "6".
                    a1.episodeNumber = String.valueOf(num + 1);
                    String[] loadResult = new String[1];
                    new XmlLoadTask(a1, loadResult, 7).execute();
                } else {
                    if (resArr[0].equals("no")) {
                        a1.finish();
                    } else {
                        a1.episodeNumber = epNum;
                        String nextEpisode = resArr[0];
                        String[] nextResult = new String[1];
                        new EpisodeCheckTask(a1, nextEpisode, nextResult, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, a1);
                    }
                }
                break;
            }
        }
    }
}
