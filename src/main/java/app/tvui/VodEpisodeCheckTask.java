/*
 * Checks on a background thread whether an episode exists, then moves VodPlayer2 to another
 * episode, closes it, or chains another check. doInBackground builds the query from the player's
 * intent extras, fetches it with XmlApiClient and writes the parsed reply into the caller's
 * results array. onPostExecute, on the UI thread, reads that array and changes the player's
 * episode, episodeId, playPosition and timer before rebuilding playback. Both modes send the same
 * request; they differ only in the direction of the step and in the mode given to a chained task.
 */
package app.tvui;

import android.os.AsyncTask;
import android.util.Log;

import com.bgnung.android.R;
import com.melvizo.tvapp.VodPlayer2;
import xmlapi.XmlApiClient;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the server whether an episode exists and acts on the reply. Mode 0 steps to the previous
 * episode, and any other mode steps to the next. results needs two slots: results[0] holds the
 * reply and results[1] the episode id.
 */
public final class VodEpisodeCheckTask extends AsyncTask<Object, Void, Object> {
    public final VodPlayer2 player;
    public final String episode;
    /**
     * Written only in doInBackground and read only in onPostExecute. AsyncTask runs the second
     * after the first has returned, so the reads see the background writes.
     */
    public final String[] results;
    public final int mode;

    public VodEpisodeCheckTask(VodPlayer2 player, String episode, String[] results, int mode) {
        this.mode = mode;
        this.player = player;
        this.episode = episode;
        this.results = results;
    }

    @Override
    public final Object doInBackground(Object... objects) {
        // Both branches send the identical request. The mode only matters once the reply is
        // handled in onPostExecute.
        switch (mode) {
            case 0:
                XmlApiClient xmlApiClient = new XmlApiClient(2);
                String codeIntent = player.getIntent().getStringExtra("CODE");
                // The query carries the CODE and SEASON intent extras and this task's episode,
                // joined into the URL as they are.
                String xmls = VodPlayer2.apiServer + player.getResources().getString(R.string.api_path) + "series/get/episodes/check/?serie_code=" + codeIntent + "&season=" + player.getIntent().getStringExtra("SEASON") + "&episode=" + episode;
                Log.e("xmlurl", xmls);
                // The network fetch happens here on the background thread, never on the UI thread.
                String xml = xmlApiClient.fetch(xmls);
                Document doc = null;
                // A DOMException leaves doc null, so results keeps the values the caller passed
                // in.
                try {
                    doc = XmlApiClient.parse(xml);
                } catch (DOMException ignored) {
                }
                if (!(doc == null)) {
                    NodeList ep_valid = doc.getElementsByTagName("ep_valid");
                    // Each ep_valid element overwrites results, so only the last element's values
                    // remain.
                    for (int i = 0; i < ep_valid.getLength(); i++) {
                        Element e = (Element) ep_valid.item(i) ;
                        results[0] = XmlApiClient.getValue(e, "ep_result");
                        results[1] = XmlApiClient.getValue(e, "ep_id");
                    }
                }
                // The return value is not used; onPostExecute works only from results.
                return null;

            default:
                XmlApiClient xmlApiClient2 = new XmlApiClient(2);
                String codeIntent2 = player.getIntent().getStringExtra("CODE");
                String xmls2 = VodPlayer2.apiServer + player.getResources().getString(R.string.api_path) + "series/get/episodes/check/?serie_code=" + codeIntent2 + "&season=" + player.getIntent().getStringExtra("SEASON") + "&episode=" + episode;
                Log.e("xmlurl", xmls2);
                String xml2 = xmlApiClient2.fetch(xmls2);
                // Unlike mode 0, this mode also logs the raw reply.
                Log.e("xml", xml2);
                Document doc2 = null;
                try {
                    doc2 = XmlApiClient.parse(xml2);
                } catch (DOMException ignored) {
                }
                if (!(doc2 == null)) {
                    NodeList ep_valid2 = doc2.getElementsByTagName("ep_valid");
                    for (int i2 = 0; i2 < ep_valid2.getLength(); i2++) {
                        Element e2 = (Element) ep_valid2.item(i2) ;
                        results[0] = XmlApiClient.getValue(e2, "ep_result");
                        results[1] = XmlApiClient.getValue(e2, "ep_id");
                    }
                }
                return null;
        }
    }

    @Override
    public final void onPostExecute(Object o) {
        switch (mode) {
            case 0:
                super.onPostExecute(o);
                // If no ep_valid element was read, results[0] is still the caller's value. A fresh
                // String[2] holds null there, and then nothing changes.
                if (results[0] == null) return;
                if (results[0].equals("yes")) {
                    // On "yes", the episode number is stepped and playback rebuilds from position
                    // 1, not the old episode's position. player.episode must parse as an int: "3"
                    // becomes "2" in this mode.
                    player.episodeId = results[1];
                    if (player.timer != null) {
                        player.timer.cancel();
                    }
                    // episode, episodeId and playPosition are all set before releasePlayer and
                    // initializePlayer are called, so those calls see the new values.
                    player.playPosition = 1;
                    player.episode = String.valueOf(Integer.parseInt(player.episode) - 1);
                    player.releasePlayer();
                    player.initializePlayer();
                    return;
                } else if (results[0].equals("no")) {
                    // A "no" reply ends the player activity instead of changing episodes.
                    player.finish();
                    return;
                } else {
                    // Any other reply is treated as another episode number. player.episode takes
                    // this task's episode, and a new task in the same mode checks the reply.
                    player.episode = episode;
                    player.episodeId = results[1];
                    // The chained task gets a fresh two-slot array, so the old reply cannot leak
                    // into the new check. It runs on the pool executor, and the player it is
                    // handed as an argument is ignored by doInBackground.
                    new VodEpisodeCheckTask(player, results[0], new String[2], 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, player);
                    return;
                }

            default:
                super.onPostExecute(o);
                // This mode logs the reply before acting on it; a null reply returns without
                // logging.
                if (results[0] == null) return;
                Log.e("pinresult", results[0]);
                if (results[0].equals("yes")) {
                    player.episodeId = results[1];
                    if (player.timer != null) {
                        player.timer.cancel();
                    }
                    player.playPosition = 1;
                    // In this mode the number moves forward: "4" becomes "5". A non-numeric
                    // episode throws NumberFormatException.
                    player.episode = String.valueOf((Integer.parseInt(player.episode) + 1));
                    player.releasePlayer();
                    player.initializePlayer();
                    return;
                } else if (results[0].equals("no")) {
                    player.finish();
                    return;
                } else {
                    player.episode = episode;
                    player.episodeId = results[1];
                    // The chained task keeps mode 1, so a run of forwarded replies keeps stepping
                    // forward.
                    new VodEpisodeCheckTask(player, results[0], new String[2], 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, player);
                    return;
                }
        }
    }
}
