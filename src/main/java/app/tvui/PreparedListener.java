/*
 * Runs once a media source is prepared and starts playback in one of three ways chosen by kind: a
 * muted VideoView, a RerunPlayerActivity, or a RerunPlayerActivity2 that also wires up subtitles,
 * the seek bar, a progress ticker and the resume position.
 */
package app.tvui;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.melvizo.tvapp.RerunPlayerActivity;
import com.melvizo.tvapp.RerunPlayerActivity2;

//
// This class represents a prepared listener for a media player.
//
public final class PreparedListener implements MediaPlayer.OnPreparedListener {

    /**
     * 0 expects target to be a VideoView, 1 a RerunPlayerActivity, and any other value a
     * RerunPlayerActivity2.
     */
    public final int kind;

    public final KeyEvent.Callback target;

    public PreparedListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        int kind = this.kind;
        KeyEvent.Callback target = this.target;
        switch (kind)
        {
            case 0:
                VideoView videoView = (VideoView) target;
                // Setting both channels to 0.0 mutes the audio before playback starts.
                mediaPlayer.setVolume(0.0f, 0.0f);
                videoView.start();
                return;
            case 1:
                RerunPlayerActivity rerunPlayerActivity = (RerunPlayerActivity) target;
                int identifier = rerunPlayerActivity.getResources().getIdentifier("mediacontroller_progress", "id", "android");
                SeekBar seekBar = rerunPlayerActivity.mediaController.findViewById(identifier);
                // The loading indicator is hidden just before playback starts.
                rerunPlayerActivity.progressBar.setVisibility(View.GONE);
                rerunPlayerActivity.videoView.start();
                return;
            default:
                RerunPlayerActivity2 rerunPlayerActivity2 = (RerunPlayerActivity2) target;
                Log.e("fu", "addTimedTextSource preparing a");
                rerunPlayerActivity2.subtitleView.setPlayer(mediaPlayer);
                // The max is the duration in milliseconds, so SeekListener can pass the bar's
                // progress straight to seekTo.
                rerunPlayerActivity2.seekBar.setMax(rerunPlayerActivity2.videoView.getDuration());
                rerunPlayerActivity2.seeking = Boolean.TRUE;
                // The ticker thread gets the same duration; seeking is set to TRUE before the
                // thread starts.
                new Thread(new ProgressTicker(rerunPlayerActivity2.videoView.getDuration(), 1, rerunPlayerActivity2)).start();
                rerunPlayerActivity2.videoView.start();
                Integer num = rerunPlayerActivity2.resumePosition;
                // Resumes only from a saved position greater than 0; playback is started first and
                // then moved there.
                if (num.intValue() > 0)
                {
                    rerunPlayerActivity2.videoView.seekTo(rerunPlayerActivity2.resumePosition);
                }
                return;
        }
    }
}
