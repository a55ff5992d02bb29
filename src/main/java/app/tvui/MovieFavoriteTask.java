/*
 * Sends one of two reports about a movie to the server from a background thread. It takes the API
 * server, session token, movie code and intent extras from the MovieDetails screen. Mode 0 posts
 * the playback position to one listener endpoint, picked by the is_xxx extra, and for series it
 * also posts the season and episode position. Other modes send a favourite change, after which
 * onPostExecute toggles the screen's isFavourite flag and button text and resets a cached
 * favourite counter in preferences.
 */
package app.tvui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.bgnung.android.R;
import com.melvizo.tvapp.MovieDetails;

import xmlapi.XmlApiClient;

public final class MovieFavoriteTask extends AsyncTask {
   public final int mode;
   public final MovieDetails details;
   public final String value;

   public MovieFavoriteTask(MovieDetails details, String value, int mode) {
      this.mode = mode;
      this.details = details;
      this.value = value;
   }

   @Override
   public final Object doInBackground(Object[] params) {
      switch(this.mode) {
      case 0:
         // Mode 0 reports the playback position; value holds the last position.
         XmlApiClient client = new XmlApiClient(2);
         String vodUrl = MovieDetails.apiServer + this.details.getResources().getString(R.string.api_path) + "vod/listener/?movie_code=" + this.details.movieCode + "&movie_lastposition=" + this.value + "&user_loggedsession=" + MovieDetails.sessionToken;
         String listenerUrl;
         // getExtras() is dereferenced without a check, so the intent must carry extras. Exactly
         // one of the vod and xxx listener URLs is fetched, and is_xxx defaults to false.
         if(this.details.getIntent().getExtras().getBoolean("is_xxx", false)) {
            listenerUrl = MovieDetails.apiServer + this.details.getResources().getString(R.string.api_path) + "xxx/listener/?movie_code=" + this.details.movieCode + "&movie_lastposition=" + this.value + "&user_loggedsession=" + MovieDetails.sessionToken;
         } else {
            listenerUrl = vodUrl;
         }

         // The listener's reply is only logged, and nothing in it changes the task's behaviour.
         Log.e("XML", client.fetch(listenerUrl));
         // For a series this is a second call, made in addition to the movie listener call.
         // Missing season or episode extras are sent as "na".
         if(this.details.getIntent().getExtras().getBoolean("is_serie", false)) {
            String serieUrl = MovieDetails.apiServer + this.details.getResources().getString(R.string.api_path) + "series/listener/?serie_code=" + this.details.movieCode + "&serie_season=" + this.details.getIntent().getExtras().getString("serie_season", "na") + "&serie_episode=" + this.details.getIntent().getExtras().getString("serie_episode", "na") + "&episode_lastposition=" + this.value + "&user_loggedsession=" + MovieDetails.sessionToken;
            String serieResponse = new XmlApiClient(2).fetch(serieUrl);
            Log.e("urllistenerserie", serieUrl.replace("&user_loggedsession=" + MovieDetails.sessionToken, ""));
            Log.e("xmlurllistenerserie", serieResponse);
         }
         break;
      default:
         // Other modes set the favourite state; value holds the mode sent to the server.
         (new XmlApiClient(2)).fetch(MovieDetails.apiServer + this.details.getResources().getString(R.string.api_path) + "user/fav/set/vod/?movie_code=" + this.details.movieCode + "&mode=" + this.value + "&user_loggedsession=" + MovieDetails.sessionToken);
      }

      return null;
   }

   @Override
   public final void onPostExecute(Object result) {
      switch(this.mode) {
      case 0:
         super.onPostExecute(result);
         break;
      default:
         super.onPostExecute(result);
         MovieDetails details = this.details;
         // The flag flips whatever the server answered, because the fetch result is never read.
         // isFavourite must be non-null, since it is unboxed.
         if(details.isFavourite.booleanValue()) {
            details.isFavourite = Boolean.valueOf(false);
            details.favButton.setText(details.getResources().getString(R.string.addfav));
         } else {
            details.isFavourite = Boolean.valueOf(true);
            details.favButton.setText(details.getResources().getString(R.string.remfav));
         }

         // vod_last_cache_fav is set to 0 in the ihdfiveUserInfo preferences. commit() writes
         // synchronously, here on the UI thread.
         SharedPreferences.Editor editor = details.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
         editor.putInt("vod_last_cache_fav", 0);
         editor.commit();
      }
   }
}
