/*
 * Closes the trailer screen on any MediaPlayer error, whatever its codes.
 */
package app.tvui;

import android.media.MediaPlayer;

import com.melvizo.tvapp.TrailerActivity;

public final class TrailerErrorListener implements MediaPlayer.OnErrorListener {
   public final TrailerActivity activity;

   public TrailerErrorListener(TrailerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onError(MediaPlayer player, int what, int extra) {
      this.activity.finish();
      // Returning true marks the error as handled, so the player does not also call its completion
      // listener.
      return true;
   }
}
