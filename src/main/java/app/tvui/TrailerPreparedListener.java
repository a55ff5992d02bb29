package app.tvui;

import android.media.MediaPlayer;

import com.melvizo.tvapp.TrailerActivity;

public final class TrailerPreparedListener implements MediaPlayer.OnPreparedListener {
   public final TrailerActivity activity;

   public TrailerPreparedListener(TrailerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onPrepared(MediaPlayer player) {
      TrailerActivity activity = this.activity;
      // 8 is View.GONE: the spinner is hidden once the player is prepared, then playback starts.
      activity.progressBar.setVisibility(8);
      activity.videoView.start();
   }
}
