/*
 * Moves playback of a RerunPlayerActivity2 to the point where the user releases the seek bar.
 */
package app.tvui;

import android.app.Activity;
import android.widget.SeekBar;

import com.melvizo.tvapp.RerunPlayerActivity2;

//
// This class represents a Jump To listener for seek bar change.
//
public final class SeekListener implements SeekBar.OnSeekBarChangeListener {

    public final Activity activity;

    public SeekListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i2, boolean z2) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Only the release seeks. The progress is in milliseconds because PreparedListener sets
        // the bar's max to the video's duration.
        int position = seekBar.getProgress();
        ((RerunPlayerActivity2) this.activity).videoView.seekTo(position);
    }
}
