/*
 * Plays one rerun full screen in a stock VideoView. onCreate reads the session and server
 * settings, records the rerun id from the LASTCHANNEL extra as HomeActivity.lastChannelId, and
 * starts an ActivityApiTask that is handed this activity. For ids containing "xxx-", that task
 * runs only when private_enabled is set; otherwise PinActivity opens instead. attachBaseContext
 * applies the saved locale, density and width, as the other screens do.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bgnung.android.R;

import app.tvui.ActivityApiTask;

import java.util.Locale;

public class RerunPlayerActivity extends Activity {
    public static String session = "";
    public static String apiServer = "";
    public VideoView videoView;
    public ProgressBar progressBar;
    public MediaController mediaController;
    public String streamUrl;
    public Boolean privateEnabled = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Preferences are read before super.onCreate; a missing server entry becomes "nope".
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = userInfo.getString("languagesaved", "th");
        session = userInfo.getString("Session", "");
        privateEnabled = userInfo.getBoolean("private_enabled", false);
        apiServer = userInfo.getString("api_server", "nope");
        String staticServer = userInfo.getString("static_server", "nope");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_rerun_player);
        videoView = findViewById(R.id.videoView);
        progressBar = findViewById(R.id.loader);
        // Passing false leaves the controller's fast-forward and rewind buttons out.
        mediaController = new MediaController(this, false);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        Intent intent = getIntent();
        // A missing LASTCHANNEL extra gives null, and the contains check below then throws
        // NullPointerException.
        String rerunId = getIntent().getStringExtra("LASTCHANNEL");
        videoView.stopPlayback();
        HomeActivity.lastChannelId = rerunId;
        progressBar.setVisibility(View.VISIBLE);
        ActivityApiTask playTask = new ActivityApiTask(RerunPlayerActivity.this, "auto", rerunId, 18);
        // Without private_enabled the task never runs: PinActivity opens with "from" set to "tv",
        // and the progress bar stays visible behind it.
        if (rerunId.contains("xxx-")) {
            if (!privateEnabled) {
                Intent pinIntent = new Intent(RerunPlayerActivity.this, PinActivity.class);
                pinIntent.putExtra("from", "tv");
                startActivity(pinIntent);
            } else {
                playTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RerunPlayerActivity.this);
            }
        } else {
            playTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RerunPlayerActivity.this);
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String languagesaved = userInfo.getString("languagesaved", "th");
        Locale uiLocale = new Locale(languagesaved);
        Integer densityDpi = userInfo.getInt("screen_scale", 240);
        Integer screenWidth = userInfo.getInt("screen_width", 1280);
        overrideConfiguration.densityDpi = densityDpi;
        overrideConfiguration.screenWidthDp = screenWidth;         // Screen Width
        overrideConfiguration.locale = uiLocale;
        applyOverrideConfiguration(overrideConfiguration);
    }

}
