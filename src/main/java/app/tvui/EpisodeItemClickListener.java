/*
 * When a season row is clicked, it saves the position, shows the season number in the subtitle and
 * loads that season's episodes. These are the same steps CategorySpinnerListener takes in mode 8.
 */
package app.tvui;

import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.SerieEpisodes;

import java.util.HashMap;
import java.util.Objects;

public final class EpisodeItemClickListener implements AdapterView.OnItemClickListener {
    public final SerieEpisodes episodes;

    public EpisodeItemClickListener(SerieEpisodes episodes) {
        this.episodes = episodes;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
        this.episodes.saveScrollPos(position);
        String seasonNumber = (String) ((HashMap) this.episodes.seasons.get(position)).get("season_number");
        // A missing season_number throws NullPointerException, and a non-numeric one throws
        // NumberFormatException; neither is caught here.
        Objects.requireNonNull(seasonNumber);
        int season = Integer.parseInt(seasonNumber);
        this.episodes.subtitleView.setText("Season " + season);
        SerieEpisodes.loadEpisodes(this.episodes, season);
    }
}
