/*
 * A TV speed test screen. onCreate reads the session and API server into static fields and binds
 * the result views. The start button hands control to ApiTask kind 10 on the pool executor, and
 * runTest starts a download test that reports to a SpeedResultHolder built with this activity.
 * isIdle is the only state shared with back handling: runTest clears it, and nothing shown sets it
 * true again. formatBitrate is a static formatter that does not touch the activity's state.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import speedtest.SpeedResultHolder;

import com.bgnung.android.R;

import speedtest.SpeedTestRequest;

import app.tvui.ApiTask;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import speedtest.SpeedTestTask;
import speedtest.SpeedReport;

/**
 * Speed test screen. The back key is refused while a test is running.
 */
public class SpeedTestActivity extends Activity {
    public static String session = "";
    public static String apiServer = "";
    public ProgressBar status1Bar;
    public ProgressBar status2Bar;
    public TextView server1Text;
    public TextView server2Text;
    public TextView speedAText;
    public TextView speedBText;
    public Button startTestButton;
    /**
     * runTest sets this to false. onBackPressed will not leave until it is true again.
     */
    public Boolean isIdle = true;
    public Double speedA;
    public Double speedB;
    public final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    public int downloadIndex = 0;
    public int uploadIndex = 0;
    public final ArrayList results = new ArrayList();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        final SharedPreferences data = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        data.getString("languagesaved", "th");
        session = data.getString("Session", "");

        // The fallback server comes from R.string.api_url_default, unlike the settings screens,
        // which use "nope".
        apiServer = data.getString("api_server", getResources().getString(R.string.api_url_default));
        data.getString("static_server", getResources().getString(R.string.static_url_default));
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_peed_test);
        status1Bar = this.findViewById(R.id.lnStatus1);
        server1Text = this.findViewById(R.id.txtServer1);
        status2Bar = this.findViewById(R.id.lnStatus2);

        server2Text = this.findViewById(R.id.txtServer2);
        speedAText = this.findViewById(R.id.txttime);
        speedBText = this.findViewById(R.id.txttime2);
        startTestButton = this.findViewById(R.id.btnStartTest);
        ProgressBar dlProgress = this.findViewById(R.id.dl_progress);
        startTestButton.requestFocus();
    }

    /**
     * Starts only the download test (mode 0) against serverUrl, without waiting for the result.
     */
    public final void runTest(String serverUrl) {
        long start = System.currentTimeMillis();
        isIdle = false;
        // The request is fully filled in before SpeedTestTask starts, because execute hands it to
        // another thread at once.
        SpeedTestRequest dlTest = new SpeedTestRequest(this);

        dlTest.listener = new SpeedResultHolder(this);
        dlTest.url = serverUrl;
        dlTest.mode = 0;

        dlTest.report = new SpeedReport();
        // run download speed test
        new SpeedTestTask(dlTest, 0).execute();
    }

    /**
     * Divides by 1024 at each step and picks the first level above 1. For example, 3145728 gives
     * mbps = 3 and "3.00 Mbps". The bounds are strict, so exactly 1024 gives kbps = 1 and returns
     * "1024.00" without a unit. The two highest levels and values under 1 Kbps carry no unit text.
     */
    public static String formatBitrate(double bitrate) {
        double v = 1024;
        double kbps = bitrate / v;
        double mbps = kbps / v;
        double gbps = mbps / v;
        double tbps = gbps / v;
        String result;
        // DecimalFormat uses the default locale's symbols, so the decimal separator may be a
        // comma.
        NumberFormat nf = new DecimalFormat("0.00");
        // For example, 2500000000 gives gbps of about 2.33, so the method returns "2.33" with no
        // unit.
        if (tbps > 1) {
            result = nf.format(tbps) + " ";
        } else if (gbps > 1) {
            return nf.format(gbps);
        } else if (mbps > 1) {
            result = nf.format(mbps) + " Mbps";
        } else if (kbps > 1) {
            result = nf.format(kbps) + " Kbps";
        } else {
            // Zero and negative input also land here: 0 gives "0.00".
            return nf.format(bitrate);
        }
        return result;
    }


    public void btnStartTestClick(View view) {
        // ApiTask gets this activity both in its constructor and as its execute argument.
        ApiTask checkTask = new ApiTask(10,this);
        // Runs on the pool executor so it does not queue behind other AsyncTasks.
        checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);
    }

    @Override
    public final void onBackPressed() {
        // The toast only informs; back does nothing until the test sets isIdle again.
        if(!isIdle){
            Toast.makeText(getApplicationContext(), "Please Wait while the speedtest is completed...", Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }


}
