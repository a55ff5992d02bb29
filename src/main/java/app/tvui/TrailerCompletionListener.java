/*
 * Closes the trailer screen as soon as the MediaPlayer reports that the video has played to its
 * end, with no replay.
 */
package app.tvui;

import android.media.MediaPlayer;

import com.melvizo.tvapp.TrailerActivity;

public final class TrailerCompletionListener implements MediaPlayer.OnCompletionListener {
   public final TrailerActivity activity;

   public TrailerCompletionListener(TrailerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCompletion(MediaPlayer player) {
      this.activity.finish();
   }
}
