/*
 * Asks the API whether an episode of the series in the activity's intent (extras `CODE` and
 * `SEASON`) is valid, then moves the player. In the background the last `ep_valid` element's
 * `ep_result` goes into `result[0]`, and its `start_time` goes into the intent. On the UI thread,
 * "yes" moves `episodeNumber` one step and reloads through `XmlLoadTask` kind 7, and "no" closes
 * the player. Any other answer is taken as the next episode to check, so tasks chain until one of
 * those or no answer arrives. Kind 0 steps backwards; every other kind steps forwards.
 */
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

public final class EpisodeCheckTask extends AsyncTask {

    /**
     * 0 steps back, any other value steps forward; forward chains continue as kind 1.
     */
    public final int kind;
    public final RerunPlayerActivity2 activity;
    /**
     * Sent as the `episode` query value, and copied to `episodeNumber` when the answer names a
     * different episode.
     */
    public final String episode;
    /**
     * One-element array shared from background to UI thread; the caller passes a fresh `new
     * String[1]`, and it stays null unless a reply fills it.
     */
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
                RerunPlayerActivity2 a = activity;
                XmlApiClient apiClient = new XmlApiClient(2);
                String code = a.getIntent().getStringExtra("CODE");
                // With `CODE` "ab", `SEASON` "1" and episode "5", the request ends
                // `series/get/episodes/check/?serie_code=ab&season=1&episode=5`.
                String xmlUrl = RerunPlayerActivity2.apiServer + a.getResources().getString(R.string.api_path)
                        + "series/get/episodes/check/?serie_code=" + code + "&season="
                        + a.getIntent().getStringExtra("SEASON") + "&episode=" + episode;
                Log.e("xmlurl", xmlUrl);
                String xml = apiClient.fetch(xmlUrl);
                Document document = null;
                try {
                    // Only `DOMException` is caught; the document then stays null and `result[0]`
                    // stays null.
                    document = XmlApiClient.parse(xml);
                } catch (DOMException ignored) {
                }
                if (document != null) {
                    NodeList nodes = document.getElementsByTagName("ep_valid");
                    // If several `ep_valid` elements arrive, the last one sets both the answer and
                    // `start_time`.
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element node = (Element) nodes.item(i);
                        result[0] = XmlApiClient.getValue(node, "ep_result");
                        // The reload plays the broadcast of the episode checked here.
                        activity.getIntent().putExtra("start_time", XmlApiClient.getValue(node, "start_time"));
                    }
                }
                return null;
            }

            // Same request as kind 0, also logging the raw reply.
            default: {
                RerunPlayerActivity2 a = activity;
                XmlApiClient apiClient = new XmlApiClient(2);
                String code = a.getIntent().getStringExtra("CODE");
                String xmlUrl = RerunPlayerActivity2.apiServer + a.getResources().getString(R.string.api_path)
                        + "series/get/episodes/check/?serie_code=" + code + "&season="
                        + a.getIntent().getStringExtra("SEASON") + "&episode=" + episode;
                Log.e("xmlurl", xmlUrl);
                String xml = apiClient.fetch(xmlUrl);
                Log.e("xml", xml);
                Document document = null;
                try {
                    document = XmlApiClient.parse(xml);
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
    public void onPostExecute(Object taskResult) {
        switch (kind) {

            case 0: {
                super.onPostExecute(taskResult);
                RerunPlayerActivity2 a = activity;
                String[] resultArray = result;
                // No ep_valid element (or a reply that did not parse): nothing changes.
                if (resultArray[0] == null) break;
                if (resultArray[0].equals("yes")) {
                    a.resumePosition = 1;
                    Integer num = Integer.valueOf(a.episodeNumber);
                    // Steps down from the stored episodeNumber, not from episode: "5" becomes "4".
                    // Integer.valueOf throws NumberFormatException on non-numeric text. resumePosition
                    // is reset to 1 before XmlLoadTask kind 7 reloads.
                    a.episodeNumber = String.valueOf(num - 1);
                    String[] loadResult = new String[1];
                    new XmlLoadTask(a, loadResult, 7).execute();
                } else {
                    // Any answer other than "yes" or "no" names the episode to check next: with
                    // "5" checked and "3" returned, `episodeNumber` becomes "5", and a new kind-0
                    // task with a fresh array checks "3".
                    if (resultArray[0].equals("no")) {
                        a.finish();
                    } else {
                        a.episodeNumber = episode;
                        String nextEpisode = resultArray[0];
                        String[] nextResult = new String[1];
                        new EpisodeCheckTask(a, nextEpisode, nextResult, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, a);
                    }
                }
                break;
            }

            // Mirror of kind 0 that steps up instead: `episodeNumber` "5" becomes "6" before the
            // reload, and chained checks run as kind 1.
            default: {
                super.onPostExecute(taskResult);
                RerunPlayerActivity2 a = activity;
                String epNum = episode;
                String[] resArr = result;
                if (resArr[0] == null) break;
                Log.e("pinresult", resArr[0]);
                if (resArr[0].equals("yes")) {
                    a.resumePosition = 1;
                    Integer num = Integer.valueOf(a.episodeNumber);
                    a.episodeNumber = String.valueOf(num + 1);
                    String[] loadResult = new String[1];
                    new XmlLoadTask(a, loadResult, 7).execute();
                } else {
                    if (resArr[0].equals("no")) {
                        a.finish();
                    } else {
                        a.episodeNumber = epNum;
                        String nextEpisode = resArr[0];
                        String[] nextResult = new String[1];
                        new EpisodeCheckTask(a, nextEpisode, nextResult, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, a);
                    }
                }
                break;
            }
        }
    }
}
