/*
 * Handles two buttons on the series detail screen. Mode 0 toggles the favourite state through
 * updateFavorite, and any other mode opens TrailerActivity with the series' YouTube id.
 */
package app.tvui;

import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.TrailerActivity;

public final class DetailClickListener implements View.OnClickListener {
    public final SerieDetails details;

    public DetailClickListener(SerieDetails details, int mode) {
        this.mode = mode;
        this.details = details;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Sends rem when the series is already a favourite and add otherwise. isFavorite
                // itself is not changed here.
                this.details.updateFavorite(this.details.isFavorite ? "rem" : "add");
                return;
            default:
                SerieDetails serieDetails = this.details;
                Intent intent = new Intent(this.details, TrailerActivity.class);
                intent.putExtra("movie_youtubeid", serieDetails.youtubeId);
                this.details.startActivity(intent);
                return;
        }
    }

    public final int mode;
}
