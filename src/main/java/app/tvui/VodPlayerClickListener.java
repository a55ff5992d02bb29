/*
 * One listener class serves several VOD player controls, and the kind given to the constructor
 * fixes its action for every click. Each branch works directly on VodPlayer2's public fields: the
 * three lists, the controls layout, the aspect label, playerView and the two timers. Opening one
 * list hides the other two, and the closing paths restart hideTimer through restartHideTimer.
 * Every exit path follows one order: read the position, cancel timer, report the position, release
 * the player, then finish.
 */
package app.tvui;

import android.view.View;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.melvizo.tvapp.VodPlayer2;

/**
 * Click handler for the VOD player. The kind picks the action: 0 saves and exits, 1 toggles the
 * item list, 2 toggles the menu, 3 cycles the aspect ratio, and any other kind closes an open list
 * or exits.
 */
public final class VodPlayerClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so a given listener instance always performs the same action.
     */
    public final int kind;
    public final VodPlayer2 player;

    public VodPlayerClickListener(VodPlayer2 player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {

            case 0: {
                VodPlayer2 vodPlayer = player;
                // The position is read before releasePlayer(), while the player can still report
                // it. timer is cancelled first so it stops running once the player is
                // released.
                String position = String.valueOf(vodPlayer.exoPlayer.getCurrentPosition());
                if (vodPlayer.timer != null) vodPlayer.timer.cancel();
                // The position is ExoPlayer's current playback time in milliseconds, passed as
                // decimal text, for example "93500".
                vodPlayer.reportPosition(position);
                vodPlayer.releasePlayer();
                vodPlayer.finish();
                break;
            }

            case 1: {
                VodPlayer2 vodPlayer = player;
                // Toggles the item list. Opening it hides the other two lists so only one shows,
                // restores selectedIndex and stops the hide timer. restartHideTimer then runs in
                // both cases.
                if (vodPlayer.audioList.getVisibility() == View.VISIBLE) {
                    vodPlayer.audioList.setVisibility(View.GONE);
                } else {
                    vodPlayer.subsList.setVisibility(View.GONE);
                    vodPlayer.qualityList.setVisibility(View.GONE);
                    vodPlayer.audioList.setVisibility(View.VISIBLE);
                    // The item list reopens at the player's selectedIndex. The menu list in kind 2
                    // always starts at row 0.
                    vodPlayer.audioList.setSelection(vodPlayer.selectedIndex);
                    vodPlayer.audioList.requestFocus();
                    if (vodPlayer.hideTimer != null) vodPlayer.hideTimer.cancel();
                }
                vodPlayer.restartHideTimer();
                break;
            }

            case 2: {
                VodPlayer2 vodPlayer = player;
                // Unlike kind 1, the hide timer restarts only when the menu closes. While the menu
                // is open the timer stays cancelled.
                if (vodPlayer.qualityList.getVisibility() == View.VISIBLE) {
                    vodPlayer.qualityList.setVisibility(View.GONE);
                    vodPlayer.restartHideTimer();
                } else {
                    vodPlayer.audioList.setVisibility(View.GONE);
                    vodPlayer.subsList.setVisibility(View.GONE);
                    vodPlayer.qualityList.setVisibility(View.VISIBLE);
                    vodPlayer.qualityList.setSelection(0);
                    vodPlayer.qualityList.requestFocus();
                    if (vodPlayer.hideTimer != null) vodPlayer.hideTimer.cancel();
                }
                break;
            }

            case 3: {
                VodPlayer2 vodPlayer = player;
                // Every aspect press cancels hideTimer and restarts it before the label is read.
                if (vodPlayer.hideTimer != null)
                    vodPlayer.hideTimer.cancel();
                vodPlayer.restartHideTimer();
                String osdTextStr = "";
                // Cycles Original, Stretch, Full, then back to Original. The label is not changed
                // until after all three checks, so at most one branch matches. Any other label
                // text leaves osdTextStr empty and blanks the label.
                if (vodPlayer.aspectText.getText().toString().equals("Aspect Ratio: Original")) {
                    vodPlayer.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    osdTextStr = "Aspect Ratio: Stretch";
                }
                if (vodPlayer.aspectText.getText().toString().equals("Aspect Ratio: Stretch")) {
                    vodPlayer.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    osdTextStr = "Aspect Ratio: Full";
                }
                if (vodPlayer.aspectText.getText().toString().equals("Aspect Ratio: Full")) {
                    vodPlayer.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    osdTextStr = "Aspect Ratio: Original";
                }
                // For example, from "Aspect Ratio: Stretch" only the second check matches, so the
                // mode becomes RESIZE_MODE_ZOOM and the label becomes "Aspect Ratio: Full".
                vodPlayer.aspectText.setText(osdTextStr);
                // Requests a redraw after the resize mode changes.
                vodPlayer.playerView.invalidate();
                break;
            }

            default: {
                VodPlayer2 vodPlayer = player;
                // With controls showing, a press closes the first open list (menu, then option,
                // then item), moves focus to that list's button and restarts the hide timer. If no
                // list is open it hides the controls. With controls hidden it saves the position
                // and exits, as kind 0 does.
                if (vodPlayer.controlsLayout.getVisibility() == View.VISIBLE) {
                    if (vodPlayer.qualityList.getVisibility() == View.VISIBLE) {
                        vodPlayer.qualityList.setVisibility(View.GONE);
                        vodPlayer.qualityButton.requestFocus();
                        if (vodPlayer.hideTimer != null) vodPlayer.hideTimer.cancel();
                    } else if (vodPlayer.subsList.getVisibility() == View.VISIBLE) {
                        vodPlayer.subsList.setVisibility(View.GONE);
                        vodPlayer.subsMenu.requestFocus();
                        if (vodPlayer.hideTimer != null) vodPlayer.hideTimer.cancel();
                    } else if (vodPlayer.audioList.getVisibility() == View.VISIBLE) {
                        vodPlayer.audioList.setVisibility(View.GONE);
                        vodPlayer.audioButton.requestFocus();
                        if (vodPlayer.hideTimer != null) vodPlayer.hideTimer.cancel();
                    } else {
                        vodPlayer.hideOverlay();
                        // Breaking here skips restartHideTimer, so hiding the controls leaves
                        // hideTimer as it was.
                        break;
                    }
                    // Reached only after one of the three lists was closed.
                    vodPlayer.restartHideTimer();
                    break;
                } else {
                    // Same exit order as kind 0, so the position is read before the player is
                    // released.
                    String position = String.valueOf(vodPlayer.exoPlayer.getCurrentPosition());
                    if (vodPlayer.timer != null) vodPlayer.timer.cancel();
                    vodPlayer.reportPosition(position);
                    vodPlayer.releasePlayer();
                    vodPlayer.finish();
                    break;
                }
            }
        }
    }

}
