/*
 * Reacts to a media playback error with a toast; the mode decides which player activity the held
 * activity is cast to and whether the screen closes.
 */
package app.tvui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.melvizo.tvapp.RerunPlayerActivity;
import com.melvizo.tvapp.RerunPlayerActivity2;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final int mode;
    public final Activity activity;

    public PlaybackErrorListener(Activity activity, int mode) {

        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
switch(mode) {
    case 0:
    RerunPlayerActivity rerunPlayer = (RerunPlayerActivity)activity;
    Toast.makeText(rerunPlayer.getApplicationContext(), "Can't load stream", Toast.LENGTH_LONG).show();
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call its
        // completion listener.
        return false;
    default:
    RerunPlayerActivity2 rerunPlayer2 = (RerunPlayerActivity2)activity;
        Toast.makeText(rerunPlayer2.getApplicationContext(), "Can't play this video", Toast.LENGTH_LONG).show();
        rerunPlayer2.finish();
        // Returning true marks the error as handled after this player screen is closed.
        return true;
}

    }
}
