/*
 * Chains two download tests and shows their results. It acts only on each test's final report and
 * writes the rate and server name into SpeedTestActivity's fields and views. The step-0 holder
 * then launches the step-1 test against the second server entry.
 */
package speedtest;

import android.view.View;

import app.tvui.DialogCountdownTimer;
import com.melvizo.tvapp.SpeedTestActivity;

import java.util.HashMap;

/**
 * The ProgressCallback of SpeedTestActivity (the TV counterpart of app.tvui.SpeedTestListener).
 * The first test fills the first row and starts the second server; the second fills the second
 * row, lets the screen go back, and offers the faster server (DialogCountdownTimer kind 5).
 */
public final class SpeedResultHolder implements ProgressCallback {
    public final Object activity;
    /**
     * 0 for the first server and 1 for the second; only the private constructor sets 1.
     */
    private final int step;

    public SpeedResultHolder(Object activity) {
        this(activity, 0);
    }

    private SpeedResultHolder(Object activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(SpeedReport report) {
        // Interim reports are ignored, so each holder acts once per test.
        if (report.progress != 100f) {
            return;
        }
        // activity must be a SpeedTestActivity or this cast throws ClassCastException. results
        // must hold HashMaps at 0 and 1 with public_name, and url at 1.
        SpeedTestActivity a = (SpeedTestActivity) activity;
        double speed = report.speed.doubleValue();
        if (step == 0) {
            a.status1Bar.setVisibility(View.GONE);
            a.speedA = speed;
            a.server1Text.setText((CharSequence) ((HashMap) a.results.get(0)).get("public_name"));
            a.speedAText.setText(SpeedTestActivity.formatBitrate(speed));
            SpeedTestRequest request = new SpeedTestRequest(a);
            request.listener = new SpeedResultHolder(a, 1);
            request.url = (String) ((HashMap) a.results.get(1)).get("url");
            request.mode = 0;
            request.report = new SpeedReport();
            // Started on the main thread from inside the first test's final report.
            new SpeedTestTask(request, 0).execute();
        } else {
            a.status2Bar.setVisibility(View.GONE);
            a.speedB = speed;
            a.server2Text.setText((CharSequence) ((HashMap) a.results.get(1)).get("public_name"));
            a.speedBText.setText(SpeedTestActivity.formatBitrate(speed));
            a.isIdle = true;
            new DialogCountdownTimer(this, 1000L, 500L, 5).start();
        }
    }

    @Override
    public void onFinish() {
    }
}
