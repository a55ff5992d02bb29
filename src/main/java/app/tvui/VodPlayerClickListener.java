package app.tvui;

import android.view.View;

import com.melvizo.tvapp.VodPlayer2;

/**
 * Click handler for the VOD player. The kind picks the action: 0 saves and exits, 1 toggles the
 * item list, 2 toggles the menu, 3 cycles the aspect ratio, and any other kind closes an open list
 * or exits.
 */
public final class VodPlayerClickListener implements View.OnClickListener {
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
                VodPlayer2 a = player;
                // The position is read before releasePlayer(), while the player can still report
                // it. timer is cancelled first so it stops running once the player is
                // released.
                String position = String.valueOf(a.exoPlayer.getCurrentPosition());
                if (a.timer != null) a.timer.cancel();
                a.reportPosition(position);
                a.releasePlayer();
                a.finish();
                break;
            }

            case 1: {
                VodPlayer2 a = player;
                // Toggles the item list. Opening it hides the other two lists so only one shows,
                // restores selectedIndex and stops the hide timer. restartHideTimer then runs in
                // both cases.
                if (a.audioList.getVisibility() == View.VISIBLE) {
                    a.audioList.setVisibility(View.GONE);
                } else {
                    a.subsList.setVisibility(View.GONE);
                    a.qualityList.setVisibility(View.GONE);
                    a.audioList.setVisibility(View.VISIBLE);
                    a.audioList.setSelection(a.selectedIndex);
                    a.audioList.requestFocus();
                    if (a.hideTimer != null) a.hideTimer.cancel();
                }
                a.restartHideTimer();
                break;
            }

            case 2: {
                VodPlayer2 a = player;
                // Unlike kind 1, the hide timer restarts only when the menu closes. While the menu
                // is open the timer stays cancelled.
                if (a.qualityList.getVisibility() == View.VISIBLE) {
                    a.qualityList.setVisibility(View.GONE);
                    a.restartHideTimer();
                } else {
                    a.audioList.setVisibility(View.GONE);
                    a.subsList.setVisibility(View.GONE);
                    a.qualityList.setVisibility(View.VISIBLE);
                    a.qualityList.setSelection(0);
                    a.qualityList.requestFocus();
                    if (a.hideTimer != null) a.hideTimer.cancel();
                }
                break;
            }

            case 3: {
                VodPlayer2 a = player;
                if (a.hideTimer != null)
                    a.hideTimer.cancel();
                a.restartHideTimer();
                String osdTextStr = "";
                // Cycles Original, Stretch, Full, then back to Original. The label is not changed
                // until after all three checks, so at most one branch matches. Any other label
                // text leaves osdTextStr empty and blanks the label.
                if (a.aspectText.getText().toString().equals("Aspect Ratio: Original")) {
                    a.playerView.setResizeMode(3);
                    osdTextStr = "Aspect Ratio: Stretch";
                }
                if (a.aspectText.getText().toString().equals("Aspect Ratio: Stretch")) {
                    a.playerView.setResizeMode(4);
                    osdTextStr = "Aspect Ratio: Full";
                }
                if (a.aspectText.getText().toString().equals("Aspect Ratio: Full")) {
                    a.playerView.setResizeMode(0);
                    osdTextStr = "Aspect Ratio: Original";
                }
                a.aspectText.setText(osdTextStr);
                a.playerView.invalidate();
                break;
            }

            default: {
                VodPlayer2 a = player;
                // With controls showing, a press closes the first open list (menu, then option,
                // then item), moves focus to that list's button and restarts the hide timer. If no
                // list is open it hides the controls. With controls hidden it saves the position
                // and exits, as kind 0 does.
                if (a.controlsLayout.getVisibility() == View.VISIBLE) {
                    if (a.qualityList.getVisibility() == View.VISIBLE) {
                        a.qualityList.setVisibility(View.GONE);
                        a.qualityButton.requestFocus();
                        if (a.hideTimer != null) a.hideTimer.cancel();
                    } else if (a.subsList.getVisibility() == View.VISIBLE) {
                        a.subsList.setVisibility(View.GONE);
                        a.subsMenu.requestFocus();
                        if (a.hideTimer != null) a.hideTimer.cancel();
                    } else if (a.audioList.getVisibility() == View.VISIBLE) {
                        a.audioList.setVisibility(View.GONE);
                        a.audioButton.requestFocus();
                        if (a.hideTimer != null) a.hideTimer.cancel();
                    } else {
                        a.hideOverlay();
                        break;
                    }
                    a.restartHideTimer();
                    break;
                } else {
                    String position = String.valueOf(a.exoPlayer.getCurrentPosition());
                    if (a.timer != null) a.timer.cancel();
                    a.reportPosition(position);
                    a.releasePlayer();
                    a.finish();
                    break;
                }
            }
        }
    }

}
