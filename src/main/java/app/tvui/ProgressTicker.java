/*
 * Loop that, once a second, reads the video view's position and writes it into the seek bar and a
 * "position / duration" label through the UI thread.
 */
package app.tvui;

import com.melvizo.tvapp.RerunPlayerActivity2;

/**
 * Runs on its own thread and updates the rerun player's seek bar and time text about once a second.
 * It stops when the activity clears seeking (XmlLoadTask does so before loading the next stream) or
 * when the activity is finishing.
 */
public final class ProgressTicker implements Runnable {
    /** Length of the video in milliseconds. */
    public final int duration;
    public final int kind;
    public final RerunPlayerActivity2 activity;

    public ProgressTicker(int duration, int kind, RerunPlayerActivity2 activity) {
        this.duration = duration;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final RerunPlayerActivity2 a = this.activity;
        // The condition is checked before each post, so the loop may run up to one more second
        // after seeking is cleared. A null seeking value also stops it.
        while (Boolean.TRUE.equals(a.seeking) && !a.isFinishing()) {
            // Views and the VideoView are touched only on the UI thread.
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int position = a.videoView.getCurrentPosition();
                    a.seekBar.setProgress(position);
                    // formatTime gets whole seconds; for example, 65432 ms becomes 65, and the
                    // same division is applied to duration.
                    a.progressText.setText(RerunPlayerActivity2.formatTime(position / 1000) + " / "
                            + RerunPlayerActivity2.formatTime(duration / 1000));
                }
            });
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once instead of waiting for the next check.
                return;
            }
        }
    }
}
