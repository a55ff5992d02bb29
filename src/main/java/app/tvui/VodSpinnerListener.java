package app.tvui;

import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.VodPlayer2;

/**
 * Any selection, for every action value, cancels player.timer and then calls startTimer. A timer
 * must already exist, or cancel throws NullPointerException.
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
                player.timer.cancel();
                player.startTimer();
                return;
            case 1:
                player.timer.cancel();
                player.startTimer();
                return;
            default:
                player.timer.cancel();
                player.startTimer();
                return;
        }
    }

    /**
     * Clearing the selection leaves the timer running.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
