package app.tvui;

import android.media.MediaPlayer;
import android.view.View;

import com.melvizo.tvapp.TrailerActivity;

public final class TrailerPreparedListener implements MediaPlayer.OnPreparedListener {
   public final TrailerActivity activity;

   public TrailerPreparedListener(TrailerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onPrepared(MediaPlayer player) {
      TrailerActivity activity = this.activity;
      // The spinner is hidden once the player is prepared, then playback starts.
      activity.progressBar.setVisibility(View.GONE);
      activity.videoView.start();
   }
}
