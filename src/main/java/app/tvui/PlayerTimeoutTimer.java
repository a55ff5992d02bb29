/*
 * Counts down from the given time and hides the player's overlay when it runs out; like any
 * CountDownTimer it does nothing until start() is called.
 */
package app.tvui;

import android.os.CountDownTimer;

import com.melvizo.tvapp.TvExoPlayerActivityNative;

/**
 * A one-shot countdown. Both modes call hideOverlay when it ends.
 */
public final class PlayerTimeoutTimer extends CountDownTimer {

    public final int mode;
    public final TvExoPlayerActivityNative player;

    public PlayerTimeoutTimer(TvExoPlayerActivityNative player, long timeInFuture, long interval, int mode) {
        super(timeInFuture, interval);

        this.mode = mode;
        this.player = player;
    }

    @Override
    public final void onFinish() {
        // The mode does not change the outcome.
        switch(this.mode) {
            case 0:
                this.player.hideOverlay();
                return;
            default:
                this.player.hideOverlay();
                return;
        }
    }

    /**
     * Ticks do nothing, so the interval has no visible effect.
     */
    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
