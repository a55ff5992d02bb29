/*
 * Receives progress for a two-server speed test on SpeedTest_Phone. At step 0 it follows the first
 * server. When that server's report reaches 100, it shows the first server's name and speed and
 * starts a SpeedTestTask against the second server, with a new listener at step 1. That listener
 * shows the second result, marks the test finished and starts a DialogCountdownTimer. Done
 * counters on the phone make each step act only once, even if 100 is reported several times.
 */
package app.tvui;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melvizo.tvapp.SpeedTest_Phone;
import speedtest.ProgressCallback;
import speedtest.SpeedReport;
import speedtest.SpeedTestRequest;
import speedtest.SpeedTestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class SpeedTestListener implements ProgressCallback {
    public final SpeedTest_Phone phone;
    public final int step;

    public SpeedTestListener(SpeedTest_Phone phone, int step) {
        this.step = step;
        this.phone = phone;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onProgress(SpeedReport downloadResult) {
        switch (this.step) {
            case 0:
                float progress = downloadResult.progress;
                double speed = downloadResult.speed.doubleValue();
                Log.e("SHOW_SPEED", "" + SpeedTest_Phone.formatSpeed(speed));
                // Only the final report, with progress exactly 100.0, advances the test; the
                // others are only logged.
                if (progress == 100.0f) {
                    if (this.phone.firstDoneCount == 0) {
                        this.phone.firstProgressView.setVisibility(View.GONE);
                        this.phone.firstSpeed = speed;
                        TextView nameView = this.phone.firstNameView;
                        ArrayList servers = this.phone.servers;
                        // firstDoneCount is 0 inside this block, so this reads the first server's
                        // public name.
                        nameView.setText((CharSequence) ((HashMap) servers.get(this.phone.firstDoneCount)).get("public_name"));
                        this.phone.firstSpeedView.setText(SpeedTest_Phone.formatSpeed(speed));
                        // servers must hold at least two entries, or get(1) throws
                        // IndexOutOfBoundsException.
                        String secondUrl = (String) ((HashMap) servers.get(1)).get("url");
                        // testFinished stays false while the second server is measured.
                        Boolean finished = this.phone.testFinished = Boolean.FALSE;
                        Log.e("TesstRun2", finished.toString());
                        SpeedTestRequest request = new SpeedTestRequest(this.phone);
                        // The second request gets its own listener at step 1, so its reports take
                        // the default branch.
                        request.listener = new SpeedTestListener(this.phone, 1);
                        Objects.requireNonNull(secondUrl, "url");
                        request.url = secondUrl;
                        request.mode = 0;
                        request.report = new SpeedReport();
                        new SpeedTestTask(request, 0).execute(new Void[0]);
                    }
                    // Incremented on every final report, so a repeated 100 after the first one
                    // skips the block above.
                    this.phone.firstDoneCount++;
                    return;
                }
                return;
            default:
                float secondProgress = downloadResult.progress;
                double secondSpeed = downloadResult.speed.doubleValue();
                Log.e("SHOW_SPEED", "" + SpeedTest_Phone.formatSpeed(secondSpeed));
                // The counter is checked in the same condition and incremented inside, so later
                // final reports for the second server do nothing.
                if (secondProgress == 100.0f && this.phone.secondDoneCount == 0) {
                    this.phone.secondProgressView.setVisibility(View.GONE);
                    this.phone.secondSpeed = secondSpeed;
                    this.phone.secondNameView.setText((CharSequence) ((HashMap) this.phone.servers.get(1)).get("public_name"));
                    this.phone.secondSpeedView.setText(SpeedTest_Phone.formatSpeed(secondSpeed));
                    this.phone.secondDoneCount++;
                    // testFinished becomes true only here, after both speeds are stored.
                    this.phone.testFinished = true;
                    new DialogCountdownTimer(this, 1000L, 500L, 6).start();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onFinish() {
    }
}
