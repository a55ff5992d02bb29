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
     * 0 reads whether the movie is a favorite; any other value reads its resume position.
     */
    public final int mode;
    public final MovieDetails details;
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
        String mov_1, chos_1;
        Document response;
        switch (mode) {
            case 0:
                XmlApiClient xmlclient1 = new XmlApiClient(2);
                String mov_2 = MovieDetails.apiServer + details.getResources().getString(R.string.api_path) + "user/fav/get/vod/?movie_code=" + details.movieCode + "&user_loggedsession=" + MovieDetails.sessionToken;
                mov_1 = xmlclient1.fetch(mov_2);
                response = null;
                // "0" is the fallback when the call, the parse or the movie element fails; it
                // reads as not a favorite.
                result[0] = "0";
                // The session part of the address is left out of the log
                Log.e("XMLURL", mov_2.substring(0, mov_2.indexOf("&user_loggedsession=")));
                Log.e("XML", mov_1);
                try {
                    response = XmlApiClient.parse(mov_1);
                } catch (DOMException e) {
                }
                if (response != null) {
                    NodeList nl = response.getElementsByTagName("movie");
                    // With several movie elements, the last one wins.
                    for (int i = 0; i < nl.getLength(); i++) {
                        result[0] = XmlApiClient.getValue((Element) nl.item(i), "isfav");
                    }
                }
                return null;
            default:
                XmlApiClient xmlclient2 = new XmlApiClient(2);
                String chos_2 = MovieDetails.apiServer + details.getResources().getString(R.string.api_path) + "vod/get/lastpos/?movie_code=" + details.movieCode + "&user_loggedsession=" + MovieDetails.sessionToken;
                chos_1 = xmlclient2.fetch(chos_2);
                // "0" is the fallback and means no resume position.
                result[0] = "0";
                Log.e("XMLURL", chos_2.substring(0, chos_2.indexOf("&user_loggedsession=")));
                Log.e("XML", chos_1);
                response = null;
                try {
                    response = XmlApiClient.parse(chos_1);
                } catch (DOMException e) {
                }
                if (response != null) {
                    NodeList nl = response.getElementsByTagName("result");
                    for (int i = 0; i < nl.getLength(); i++) {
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
                // Only "0" means not a favorite; any other text, such as an empty value, marks it
                // as a favorite.
                if (result[0].equals("0")) {
                    // MovieDetailsClickListener reads this flag to choose between "add" and "rem".
                    details.pinEnabled = Boolean.FALSE;
                    details.favButton.setText(details.getResources().getString(R.string.addfav));
                } else {
                    details.pinEnabled = Boolean.TRUE;
                    details.favButton.setText(details.getResources().getString(R.string.remfav));
                }
                return;
            default:
                super.onPostExecute(value);
                // Sent to the player as LASTPOS_ID when playback starts directly.
                details.unusedText = result[0];
                if (!details.unusedText.equals("0")) {
                    details.playButton.setText(details.getString(R.string.play_resume_button));
                } else {
                    details.playButton.setText(details.getString(R.string.play_button));
                }
        }
    }
}
