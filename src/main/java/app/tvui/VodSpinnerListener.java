/*
 * Restarts the hide timer of the given VodPlayer2 whenever the spinner's selection changes, so
 * picking an item resets that player's countdown.
 */
package app.tvui;

import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.VodPlayer2;

/**
 * Any selection, for every action value, cancels player.hideTimer and then calls restartHideTimer.
 * A hideTimer must already exist, or cancel throws NullPointerException.
 */
public final class VodSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int action;
    public final VodPlayer2 player;

    public VodSpinnerListener(VodPlayer2 player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        switch (this.action) {
            case 0:
                player.hideTimer.cancel();
                player.restartHideTimer();
                return;
            case 1:
                player.hideTimer.cancel();
                player.restartHideTimer();
                return;
            default:
                player.hideTimer.cancel();
                player.restartHideTimer();
                return;
        }
    }

    /**
     * Clearing the selection leaves the timer untouched, so it keeps counting.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
