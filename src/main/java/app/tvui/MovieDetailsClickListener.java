/*
 * Handles the movie details screen's play button (action 0) and its favorite button (any other
 * action). Play either starts a MovieLinkTask when extPlayer is set, or opens VodPlayer2 with the
 * movie code and the resume position that MovieDataTask stored. Favorite starts a
 * MovieFavoriteTask asking to remove or add the movie, based on the isFavourite flag that
 * MovieDataTask set.
 */
package app.tvui;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.VodPlayer2;

// Click handler for the play and favorite buttons of the movie details screen
public final class MovieDetailsClickListener implements View.OnClickListener {
    /**
     * 0 is play; every other value is the favorite toggle.
     */
    public final int action;
    public final MovieDetails details;

    public MovieDetailsClickListener(MovieDetails details, int action) {
        this.action = action;
        this.details = details;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        MovieDetails details = this.details;
        switch (action) {
            case 0: {
                if (details.extPlayer) {
                    String movieNameEn = details.movieNameEn;
                    // Three fresh one-element holders for the task to fill in, along with the
                    // English movie name.
                    new MovieLinkTask(details, new String[]{""}, new String[]{""}, new String[]{""}, movieNameEn, 1).execute();
                } else {
                    Intent intent = new Intent(details.getApplicationContext(), VodPlayer2.class);
                    // This TYPE is replaced further down, so the player receives "vip" or "vod",
                    // never "movie".
                    intent.putExtra("TYPE", "movie");
                    intent.putExtra("CODE", details.movieCode);
                    // A single movie has no server, season or episode choice, so each is sent as
                    // "0".
                    intent.putExtra("SERVER", "0");
                    intent.putExtra("SEASON", "0");
                    intent.putExtra("EPISODE", "0");
                    // "0" means play from the start, and any other value means resume;
                    // MovieDataTask presets and fills it.
                    intent.putExtra("LASTPOS_ID", details.lastPosId);
                    // The launching intent must carry a movie_youtubeid extra, because the next
                    // line calls equals on it.
                    Log.e("youtubeid", details.getIntent().getExtras().getString("movie_youtubeid"));
                    // "xxx" marks the movie as "vip"; any other id gives "vod".
                    intent.putExtra("TYPE", details.getIntent().getExtras().getString("movie_youtubeid").equals("xxx") ? "vip" : "vod");
                    details.startActivity(intent);
                }
                return;
            }
            default: {
                String action2;
                // isFavourite mirrors the isfav answer from MovieDataTask, so a favorite movie is
                // removed and any other is added.
                if (details.isFavourite.booleanValue()) {
                    action2 = "rem";
                } else {
                    action2 = "add";
                }
                // The details screen is also passed as the execute argument, and the task runs on
                // the thread pool executor so it does not wait behind other AsyncTasks.
                new MovieFavoriteTask(details, action2, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, details);
            }
        }
    }
}
