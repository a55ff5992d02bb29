/*
 * Sends one of two requests to the XML API off the main thread and shows the answer on the home
 * screen. In mode 0 it asks for a movie's resume position, then labels the hero play button as
 * play or resume. In any other mode it sends a channel favorite request and shows a toast saying
 * whether the channel was added or removed. doInBackground passes the parsed answer to
 * onPostExecute through result[0], so the caller must supply an array with at least one element.
 */
package app.tvui;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.HomeActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlapi.XmlApiClient;

// Loads the resume position of a movie or toggles a channel favorite
public final class HomeDataTask extends AsyncTask {
    /**
     * 0 selects the resume position request; every other value selects the channel favorite
     * request.
     */
    public final int mode;
    public final HomeActivity activity;
    public final String code;
    /**
     * Shared output slot filled on the worker thread and read on the main thread; only index 0 is
     * used.
     */
    public final String[] result;

    public HomeDataTask(HomeActivity activity, String code, String[] result, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.code = code;
        this.result = result;
    }

    @Override
    public final Object doInBackground(Object[] it) {
        int mode = this.mode;
        String[] result = this.result;
        String code = this.code;
        HomeActivity activity = this.activity;
        String xml;
        Document response;
        switch (mode) {
            case 0:
                XmlApiClient lastPosClient = new XmlApiClient(2);
                // The API server and session token come from static fields on HomeActivity, and
                // the movie or channel code is appended as given.
                String lastPosUrl = HomeActivity.apiServer + activity.getResources().getString(R.string.api_path) + "vod/get/lastpos/?movie_code=" + code + "&user_loggedsession=" + HomeActivity.sessionToken;
                xml = lastPosClient.fetch(lastPosUrl);
                response = null;
                // Preset so that a missing answer, a parse failure or no result element all read
                // as position "0", which keeps the plain play label.
                result[0] = "0";
                // The session part of the address is left out of the log
                Log.e("XMLURL", lastPosUrl.substring(0, lastPosUrl.indexOf("&user_loggedsession=")));
                Log.e("XML", xml);
                // A DOMException is swallowed, which leaves response null and result[0] at its
                // preset value.
                try {
                    response = XmlApiClient.parse(xml);
                } catch (DOMException e) {
                }
                if (response != null) {
                    NodeList nl = response.getElementsByTagName("result");
                    // If several result elements come back, the lastpos of the last one wins.
                    for (int i = 0; i < nl.getLength(); i++) {
                        result[0] = XmlApiClient.getValue((Element) nl.item(i), "lastpos");
                    }
                }
                return null;
            default:
                XmlApiClient favClient = new XmlApiClient(2);
                String favUrl = HomeActivity.apiServer + activity.getResources().getString(R.string.api_path) + "tv/fav/?channel_code=" + code + "&user_loggedsession=" + HomeActivity.sessionToken;
                // Unlike mode 0, result[0] is not preset here, so without a favaction element it
                // keeps the value the caller put in the array.
                xml = favClient.fetch(favUrl);
                Log.e("XMLURL", favUrl.substring(0, favUrl.indexOf("&user_loggedsession=")));
                response = null;
                try {
                    response = XmlApiClient.parse(xml);
                } catch (DOMException e) {
                }
                if (response != null) {
                    NodeList nl = response.getElementsByTagName("favaction");
                    // As in mode 0, the last favaction element decides the value.
                    for (int i = 0; i < nl.getLength(); i++) {
                        result[0] = XmlApiClient.getValue((Element) nl.item(i), "favresult");
                    }
                }
                return null;
        }
    }

    @Override
    public final void onPostExecute(Object value) {
        int mode = this.mode;
        String[] result = this.result;
        HomeActivity act;
        switch (mode) {
            case 0:
                super.onPostExecute(value);
                act = this.activity;
                // The position is kept on the activity as heroLastPosId, whether or not it is "0".
                act.heroLastPosId = result[0];
                // Any value but exactly "0", for example "1234", gives the resume label.
                if (!result[0].equals("0")) {
                    act.heroPlay.setText(act.getString(R.string.play_resume_button));
                } else {
                    act.heroPlay.setText(act.getString(R.string.play_button));
                }
                return;
            default:
                super.onPostExecute(value);
                // The toast uses the static HomeActivity.instance, not the activity this task was
                // built with.
                act = HomeActivity.instance;
                // Only an exact "add" gives the added message; any other value, such as "rem" or
                // an empty string, gives the removed one.
                String message = result[0].equals("add") ? "Channel Added to Favorites" : "Channel Removed to Favorites";
                Toast.makeText(act, message, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
