/*
 * Restarts the rerun player's overlay auto-hide whenever a spinner item is chosen, using timer
 * kind 1, 2 or 3 for listener kind 0, 1 or other. Each choice cancels the pending hide and starts
 * a fresh 5-second timer, so overlays stay up while the user keeps changing selections.
 * `hideTimer` must already be non-null before the first selection.
 */
package app.tvui;

import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.RerunPlayerActivity2;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final RerunPlayerActivity2 activity;

    public SpinnerSelectionListener(RerunPlayerActivity2 activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (kind) {

            case 0: {
                RerunPlayerActivity2 player = activity;
                player.hideTimer.cancel();
                // Passes this listener as target so the timer reaches the activity through its
                // field; its finish then hides the overlays.
                player.hideTimer = new DialogCountdownTimer(this, 5000, 5000, 1);
                player.hideTimer.start();
                break;
            }

            case 1: {
                RerunPlayerActivity2 player = activity;
                player.hideTimer.cancel();
                player.hideTimer = new DialogCountdownTimer(this, 5000, 5000, 2);
                player.hideTimer.start();
                break;
            }

            default: {
                RerunPlayerActivity2 player = activity;
                player.hideTimer.cancel();
                player.hideTimer = new DialogCountdownTimer(this, 5000, 5000, 3);
                player.hideTimer.start();
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
