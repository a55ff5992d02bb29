package app.tvui;

import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.SerieEpisodes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fired when a user clicks an episode in the episode grid. Builds the
 * formatted episode title and passes it with the episode metadata to
 * SerieEpisodes.playEpisode.
 */
public final class EpisodeClickListener implements AdapterView.OnItemClickListener {
	public final CategoryLoadTask task;
	public final int season;
	public final ArrayList episodes;

	public EpisodeClickListener(CategoryLoadTask task, int season, ArrayList episodes) {
		this.task = task;
		this.season = season;
		this.episodes = episodes;
	}

	/**
	 * position is the clicked grid position and indexes episodes directly, so this list must be
	 * the one behind the grid adapter.
	 */
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		SerieEpisodes serieEpisodes = (SerieEpisodes) this.task.host;
		String serieName = serieEpisodes.serieName;
		int season = this.season;
		ArrayList episodes = this.episodes;
		// For example, serieName "Drama", season 2, ep_number "5" and ep_title "Pilot" give "Drama
		// Season 2 Ep. 5: Pilot".
		String formattedTitle = serieName + " Season "
				+ season + " Ep. "
				+ (String) ((HashMap) episodes.get(position)).get("ep_number") + ": "
				+ (String) ((HashMap) episodes.get(position)).get("ep_title");
		// season is passed as text, and serie_code is taken from the row rather than from the
		// host.
		serieEpisodes.pickedEpisode = (HashMap) episodes.get(position);
		serieEpisodes.playEpisode((String) ((HashMap) episodes.get(position)).get("serie_code"), formattedTitle, String.valueOf(season),
				(String) ((HashMap) episodes.get(position)).get("ep_number"),
				(String) ((HashMap) episodes.get(position)).get("ep_id"),
				(String) ((HashMap) episodes.get(position)).get("episode_lastposition"));
	}
}
