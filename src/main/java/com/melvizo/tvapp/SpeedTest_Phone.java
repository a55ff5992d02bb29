/*
 * Holds the state of a two-server download comparison. btnStartTestClick resets the server list,
 * the per-server counters and the flags, shows both progress views and hands off to ApiTask kind
 * 11 on the pool executor. Views, counters, speeds and flags are public so that later tasks and
 * listeners can update them. isIdle and testFinished together decide whether a new start or a back
 * press is accepted.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bgnung.android.R;

import app.tvui.ApiTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Phone speed test. The start button loads the server list (ApiTask default kind), which tests the
 * first server; SpeedTestListener then tests the second one and offers the faster server.
 */
public class SpeedTest_Phone extends Activity {
    public static String session = "";
    public static String apiServer = "";
    public final ArrayList<HashMap> servers = new ArrayList<>();
    /**
     * The two server rows, shown when the test starts.
     */
    public View statusView;
    public View progressView;
    public View firstProgressView;
    public View secondProgressView;
    public TextView firstNameView;
    public TextView secondNameView;
    public TextView firstSpeedView;
    public TextView secondSpeedView;
    /**
     * Set to false when a test starts; back and a new start are refused until testFinished is true.
     */
    public Boolean isIdle = true;
    public Boolean testFinished = false;
    public int firstDoneCount = 0;
    public int secondDoneCount = 0;
    public double firstSpeed;
    public double secondSpeed;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences data = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        session = data.getString("Session", "");
        apiServer = data.getString("api_server", getResources().getString(R.string.api_url_default));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peed_test_phone);
        statusView = findViewById(R.id.lnStatus1);
        progressView = findViewById(R.id.lnStatus2);
        firstProgressView = findViewById(R.id.dl_progress);
        secondProgressView = findViewById(R.id.dl_progress2);
        firstNameView = findViewById(R.id.txtServer1);
        secondNameView = findViewById(R.id.txtServer2);
        firstSpeedView = findViewById(R.id.txttime);
        secondSpeedView = findViewById(R.id.txttime2);
        findViewById(R.id.btnStartTest).requestFocus();
    }

    /**
     * Same format as SpeedTestActivity.formatBitrate.
     */
    public static String formatSpeed(double bitrate) {
        // Delegates, so both speed test screens produce identical text.
        return SpeedTestActivity.formatBitrate(bitrate);
    }

    public void btnStartTestClick(View view) {
        // Passes when isIdle or testFinished is true. A fresh screen (true, false) and a finished
        // run (false, true) both start again, while a run in progress (false, false) returns here.
        if (!isIdle && !testFinished) {
            return;
        }
        isIdle = false;
        testFinished = false;
        // Cleared so a repeat run does not keep the previous run's servers. The per-server
        // counters restart at zero for the same reason.
        servers.clear();
        firstDoneCount = 0;
        secondDoneCount = 0;
        firstProgressView.setVisibility(View.VISIBLE);
        secondProgressView.setVisibility(View.VISIBLE);
        new ApiTask(11, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    @Override
    public final void onBackPressed() {
        // The same two-flag test as the start button, so back is refused exactly while a run is in
        // progress.
        if (!isIdle && !testFinished) {
            Toast.makeText(getApplicationContext(), "Please Wait while the speedtest is completed...", Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }
}
