/*
 * Handles key-up events on the rerun player. It restarts the overlay auto-hide timer while the
 * controls are shown, seeks 30 seconds with left and right, moves focus to the play button with
 * down, and unwinds back presses one layer at a time.
 */
package app.tvui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.melvizo.tvapp.RerunPlayerActivity2;

/**
 * Key handler for RerunPlayerActivity2. Only the key-up runs these steps, as in VodPlayer2's
 * onKeyUp; the key-down is consumed without acting.
 */
public final class RerunKeyListener implements View.OnKeyListener {

    public final Activity activity;

    public RerunKeyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returning true for the key-down as well marks every key event as consumed, so the view
        // never handles these keys itself.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }
        RerunPlayerActivity2 player = (RerunPlayerActivity2) this.activity;
        if (player.controlsVisible)
        {
            // Cancelling first keeps the old countdown from firing, so each key-up while the
            // controls are shown restarts the hide delay.
            player.hideTimer.cancel();
            player.hideTimer = new OverlayHideTimer(player, 3);
            player.hideTimer.start();
        }
        // The offset is in milliseconds: at 90000 ms, left seeks to 60000 and right to 120000.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            // Left arrow.
            player.videoView.seekTo(player.videoView.getCurrentPosition() - 30000);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        {
            // Right arrow.
            player.videoView.seekTo(player.videoView.getCurrentPosition() + 30000);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            // Down arrow.
            player.playButton.requestFocus();
        }
        // Back works in layers. With the overlay hidden, it saves the position and closes the
        // player. Otherwise it closes the first open list among quality, subtitle and audio and
        // returns focus to that list's menu entry; with none open, it hides the whole overlay.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back.
            if (player.overlayLayout.getVisibility() != View.VISIBLE)
            {
                // The current position is saved as a string of milliseconds before finish().
                player.saveWatchPosition(String.valueOf(player.videoView.getCurrentPosition()));
                player.finish();
            }
            else
            {
                if (player.qualityList.getVisibility() == View.VISIBLE) {
                    player.qualityList.setVisibility(View.GONE);
                    player.qualityMenuText.requestFocus();
                } else {
                    if (player.subtitleList.getVisibility() == View.VISIBLE) {
                        player.subtitleList.setVisibility(View.GONE);
                        player.subsMenuText.requestFocus();
                    } else {
                        if (player.audioList.getVisibility() == View.VISIBLE) {
                            player.audioList.setVisibility(View.GONE);
                            player.audioMenuText.requestFocus();
                        } else {
                            player.hideTimer.cancel();
                            if (player.qualityList.getVisibility() == View.VISIBLE) {
                                player.qualityList.setVisibility(View.GONE);
                            }
                            if (player.subtitleList.getVisibility() == View.VISIBLE) {
                                player.subtitleList.setVisibility(View.GONE);
                            }
                            if (player.audioList.getVisibility() == View.VISIBLE) {
                                player.audioList.setVisibility(View.GONE);
                            }
                            player.overlayLayout.setVisibility(View.GONE);
                            // Clearing controlsVisible stops later key-ups from restarting the
                            // hide timer.
                            player.controlsVisible = Boolean.FALSE;
                            return true;
                        }
                    }
                }
            }
        }
        return true;
    }
}
