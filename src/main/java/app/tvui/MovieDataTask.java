/*
 * Fetches one fact about the movie shown on a MovieDetails screen off the main thread and updates
 * that screen's buttons. Mode 0 asks whether the movie is a favorite, then sets isFavourite and
 * the favorite button label. Any other mode asks for the resume position, then stores lastPosId
 * and labels the play button. doInBackground hands the parsed value to onPostExecute through
 * result[0], preset to "0". So a failed fetch or parse counts as not a favorite and as starting
 * from the beginning.
 */
package app.tvui;

import android.os.AsyncTask;
import android.util.Log;

import com.bgnung.android.R;
import com.melvizo.tvapp.MovieDetails;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlapi.XmlApiClient;

// Fetches the favorite state or the resume position of a movie
public final class MovieDataTask extends AsyncTask {
    /**
     * 0 selects the favorite query; every other value selects the resume position query.
     */
    public final int mode;
    public final MovieDetails details;
    /**
     * Caller-supplied slot; only index 0 is read and written.
     */
    public final String[] result;

    public MovieDataTask(MovieDetails details, String[] result, int mode) {
        this.mode = mode;
        this.details = details;
        this.result = result;
    }

    @Override
    public final Object doInBackground(Object[] it) {
        int mode = this.mode;
        String[] result = this.result;
        MovieDetails details = this.details;
        String favXml, lastPosXml;
        Document response;
        switch (mode) {
            case 0:
                XmlApiClient favClient = new XmlApiClient(2);
                // The server and session come from static fields on MovieDetails, and the movie
                // code from this screen's instance.
                String favUrl = MovieDetails.apiServer + details.getResources().getString(R.string.api_path) + "user/fav/get/vod/?movie_code=" + details.movieCode + "&user_loggedsession=" + MovieDetails.sessionToken;
                favXml = favClient.fetch(favUrl);
                response = null;
                // Default answer, kept whenever no movie element is found or parsing fails.
                result[0] = "0";
                // The session part of the address is left out of the log
                Log.e("XMLURL", favUrl.substring(0, favUrl.indexOf("&user_loggedsession=")));
                Log.e("XML", favXml);
                // A DOMException is swallowed, which leaves response null and result[0] at "0".
                try {
                    response = XmlApiClient.parse(favXml);
                } catch (DOMException e) {
                }
                if (response != null) {
                    NodeList nl = response.getElementsByTagName("movie");
                    // With several movie elements, the isfav of the last one wins.
                    for (int i = 0; i < nl.getLength(); i++) {
                        result[0] = XmlApiClient.getValue((Element) nl.item(i), "isfav");
                    }
                }
                return null;
            default:
                XmlApiClient lastPosClient = new XmlApiClient(2);
                String lastPosUrl = MovieDetails.apiServer + details.getResources().getString(R.string.api_path) + "vod/get/lastpos/?movie_code=" + details.movieCode + "&user_loggedsession=" + MovieDetails.sessionToken;
                lastPosXml = lastPosClient.fetch(lastPosUrl);
                result[0] = "0";
                Log.e("XMLURL", lastPosUrl.substring(0, lastPosUrl.indexOf("&user_loggedsession=")));
                Log.e("XML", lastPosXml);
                response = null;
                try {
                    response = XmlApiClient.parse(lastPosXml);
                } catch (DOMException e) {
                }
                if (response != null) {
                    NodeList nl = response.getElementsByTagName("result");
                    for (int i = 0; i < nl.getLength(); i++) {
                        // As above, the last result element's lastpos wins.
                        result[0] = XmlApiClient.getValue((Element) nl.item(i), "lastpos");
                    }
                }
                return null;
        }
    }

    @Override
    public final void onPostExecute(Object value) {
        int mode = this.mode;
        MovieDetails details = this.details;
        String[] result = this.result;
        switch (mode) {
            case 0:
                super.onPostExecute(value);
                // Only an exact "0" means not a favorite; "1" or any other text counts as a
                // favorite.
                if (result[0].equals("0")) {
                    details.isFavourite = Boolean.FALSE;
                    details.favButton.setText(details.getResources().getString(R.string.addfav));
                } else {
                    // MovieDetailsClickListener reads this flag to choose between removing and
                    // adding.
                    details.isFavourite = Boolean.TRUE;
                    details.favButton.setText(details.getResources().getString(R.string.remfav));
                }
                return;
            default:
                super.onPostExecute(value);
                // MovieDetailsClickListener passes this value to the player as LASTPOS_ID.
                details.lastPosId = result[0];
                // For example, "0" shows the plain play label and "5400" shows the resume label.
                if (!details.lastPosId.equals("0")) {
                    details.playButton.setText(details.getString(R.string.play_resume_button));
                } else {
                    details.playButton.setText(details.getString(R.string.play_button));
                }
        }
    }
}
