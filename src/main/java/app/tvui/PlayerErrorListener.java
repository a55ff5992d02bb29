/*
 * Reports every `MediaPlayer` error as handled, so no completion callback follows.
 */
package app.tvui;

import android.media.MediaPlayer;

public class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        return true;
    }

}
