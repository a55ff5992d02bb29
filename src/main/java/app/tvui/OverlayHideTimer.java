/*
 * Five-second countdown that calls RerunPlayerActivity2.hideOverlays on the given activity when it
 * expires.
 */
package app.tvui;

import android.os.CountDownTimer;

import com.melvizo.tvapp.RerunPlayerActivity2;

/**
 * One-shot 5 s timer. The interval equals the duration, so onTick has nothing to do. Every mode
 * ends the same way by hiding the overlays.
 */
public final class OverlayHideTimer extends CountDownTimer {
    public final int mode;
    public final RerunPlayerActivity2 activity;

    public OverlayHideTimer(RerunPlayerActivity2 act, int mode){
        // Both values are milliseconds. Nothing runs until start is called, and calling cancel
        // before the five seconds pass prevents the hide.
        super(5000, 5000);
        this.mode=mode;
        activity=act;
    }

    @Override
    public final void onFinish() {
        switch(mode) {
            case 0:
                RerunPlayerActivity2.hideOverlays(activity);
                break;
            case 1:
                RerunPlayerActivity2.hideOverlays(activity);
                break;
            case 2:
                RerunPlayerActivity2.hideOverlays(activity);
                break;
            default:
                RerunPlayerActivity2.hideOverlays(activity);
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
