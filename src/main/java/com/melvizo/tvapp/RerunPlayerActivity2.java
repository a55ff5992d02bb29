/*
 * Full-screen player with its own overlay of transport buttons, a seek bar, and audio, subtitle
 * and quality lists. onCreate wires listener classes that are handed this activity and act back on
 * its public fields, shows the controls, and starts an XmlLoadTask. The overlay is governed by the
 * OverlayHideTimer held in hideTimer together with controlsVisible: showControls and
 * resetHideTimer replace the timer, onKeyDown restarts it, and hideOverlays cancels it and closes
 * everything. Next and previous save the watch position through ActivityApiTask before an
 * EpisodeCheckTask is asked for the neighbouring episode of a series.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.ActivityApiTask;
import app.tvui.EpisodeCheckTask;
import app.tvui.FocusAlphaListener;
import app.tvui.RerunKeyListener;
import app.tvui.SeekListener;
import app.tvui.SpinnerSelectionListener;
import app.tvui.TouchListener;
import app.tvui.OverlayHideTimer;
import app.tvui.XmlLoadTask;

import java.util.Locale;

public class RerunPlayerActivity2 extends Activity {
    public static String session = "";
    public static String apiServer = "";

    public VideoViewCustom videoView;
    public ImageButton playButton;
    public SubtitleView subtitleView;
    public ListView audioList;
    public ListView subtitleList;
    public ListView qualityList;
    public ImageButton previousButton;
    public ImageButton nextButton;
    public SeekBar seekBar;
    /**
     * Shown by showControls and resetHideTimer, hidden by hideOverlays.
     */
    public RelativeLayout overlayLayout;
    public Boolean seeking;
    public TextView progressText;
    public TextView qualityMenuText;
    public TextView subsMenuText;
    public TextView episodeTitleText;
    /**
     * Starts as "auto" and is replaced in onCreate by the EPISODE extra.
     */
    public String episodeNumber = "auto";
    public TextView audioMenuText;
    public TextView aspectRatioText;
    /**
     * Flipped by btnPlayClick, which uses it to choose between pausing and resuming.
     */
    public Boolean paused = false;
    public ImageButton fastForwardButton;
    public ImageButton rewindButton;
    /**
     * Replaced on every show and key press. It is null until showControls first runs, which is why
     * cancel is only called while controlsVisible is true.
     */
    public CountDownTimer hideTimer;
    public Boolean controlsVisible = false;
    public Integer resumePosition = 0;
    public String playResponse = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; missing server entries become "nope".
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = userInfo.getString("languagesaved", "th");
        session = userInfo.getString("Session", "");
        apiServer = userInfo.getString("api_server", "nope");
        String staticServer = userInfo.getString("static_server", "nope");
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the status and navigation bars; with IMMERSIVE_STICKY they reappear only briefly
        // after an edge swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        setContentView(R.layout.activity_rerun_player2);
        // Replaces this thread's StrictMode policy with one that permits every operation, so disk
        // or network access on the main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        videoView = findViewById(R.id.videoView);
        subtitleView = findViewById(R.id.subs_box);
        audioList = findViewById(R.id.listView2);
        subtitleList = findViewById(R.id.listView3);
        qualityList = findViewById(R.id.listView4);
        seekBar = findViewById(R.id.seekBar);
        progressText = findViewById(R.id.textView11);
        qualityMenuText = findViewById(R.id.textView5);
        audioMenuText = findViewById(R.id.textView7);
        subsMenuText = findViewById(R.id.textView10);
        episodeTitleText = findViewById(R.id.textView4);
        aspectRatioText = findViewById(R.id.textView9);
        LinearLayout controlsLayout = findViewById(R.id.alayout);
        overlayLayout = findViewById(R.id.overlay);
        RelativeLayout audioBox = findViewById(R.id.b1);
        RelativeLayout subsBox = findViewById(R.id.b2);
        RelativeLayout qualityBox = findViewById(R.id.b3);
        RelativeLayout aspectBox = findViewById(R.id.b4);
        fastForwardButton = findViewById(R.id.imageButton1);
        rewindButton = findViewById(R.id.imageButton2);
        playButton = findViewById(R.id.imageButton3);
        previousButton = findViewById(R.id.imageButton4);
        nextButton = findViewById(R.id.imageButton5);
        // The second argument tells the shared listener class which list it serves: 0 is quality,
        // 1 is audio and 2 is subtitles.
        qualityList.setOnItemSelectedListener(new SpinnerSelectionListener(RerunPlayerActivity2.this, 0));
        audioList.setOnItemSelectedListener(new SpinnerSelectionListener(RerunPlayerActivity2.this, 1));
        subtitleList.setOnItemSelectedListener(new SpinnerSelectionListener(RerunPlayerActivity2.this, 2));
        // Each button gets its own index, 0 to 4, in the order fast forward, rewind, play,
        // previous, next.
        fastForwardButton.setOnFocusChangeListener(new FocusAlphaListener(0));
        rewindButton.setOnFocusChangeListener(new FocusAlphaListener(1));
        playButton.setOnFocusChangeListener(new FocusAlphaListener(2));
        previousButton.setOnFocusChangeListener(new FocusAlphaListener(3));
        nextButton.setOnFocusChangeListener(new FocusAlphaListener(4));
        // The seek bar takes both a change listener and a key listener, and each is handed this
        // activity.
        seekBar.setOnSeekBarChangeListener(new SeekListener(RerunPlayerActivity2.this));
        seekBar.setOnKeyListener(new RerunKeyListener(RerunPlayerActivity2.this));
        videoView.setOnTouchListener(new TouchListener(1, RerunPlayerActivity2.this));
        // The picked episode's number, which next and previous step from.
        episodeNumber = getIntent().getStringExtra("EPISODE");
        // Shows the overlay and starts the first hide timer before loading begins, so hideTimer is
        // non-null from here on.
        showControls();
        new XmlLoadTask(RerunPlayerActivity2.this, new String[1], 7).execute();
    }

    /**
     * Cancels the running timer only when controlsVisible says one exists. It then shows the
     * overlay, moves focus to the play button and starts a fresh timer in mode 1.
     */
    public final void showControls() {
        if (controlsVisible) {
            hideTimer.cancel();
        }
        overlayLayout.setVisibility(View.VISIBLE);
        playButton.requestFocus();
        hideTimer = new OverlayHideTimer(RerunPlayerActivity2.this, 1);
        hideTimer.start();
        controlsVisible = true;
    }

    /**
     * Works like showControls but starts the timer in mode 2 and does not move focus, so focus
     * stays on the button that was pressed.
     */
    public final void resetHideTimer() {
        if (controlsVisible) {
            hideTimer.cancel();
        }
        overlayLayout.setVisibility(View.VISIBLE);
        hideTimer = new OverlayHideTimer(RerunPlayerActivity2.this, 2);
        hideTimer.start();
        controlsVisible = true;
    }

    /**
     * Static and given the activity, so other classes can close the overlay. It cancels the timer
     * without checking controlsVisible, so showControls must have run once; it then closes any
     * open list and the overlay.
     */
    public static void hideOverlays(RerunPlayerActivity2 self) {
        self.hideTimer.cancel();
        if (self.qualityList.getVisibility() == View.VISIBLE) {
            self.qualityList.setVisibility(View.GONE);
        }
        if (self.subtitleList.getVisibility() == View.VISIBLE) {
            self.subtitleList.setVisibility(View.GONE);
        }
        if (self.audioList.getVisibility() == View.VISIBLE) {
            self.audioList.setVisibility(View.GONE);
        }
        self.overlayLayout.setVisibility(View.GONE);
        self.controlsVisible = false;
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

    /**
     * Jumps 30000 ms (30 s) ahead of the current position; nothing here bounds the target by the
     * video's duration.
     */
    public void btnFfClick(View v) {
        resetHideTimer();
        videoView.seekTo(videoView.getCurrentPosition() + 30000);
    }

    /**
     * Jumps 30 s back; at 10000 ms it asks for -20000, because nothing here clamps the target at
     * zero.
     */
    public void btnFrClick(View v) {
        resetHideTimer();
        videoView.seekTo(videoView.getCurrentPosition() - 30000);
    }

    /**
     * The icon shows what the next press does: the play icon while paused, the pause icon while
     * playing.
     */
    public void btnPlayClick(View v) {
        resetHideTimer();
        if (!paused) {
            paused = true;
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
            videoView.pause();
        } else {
            paused = false;
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
            videoView.start();
        }
    }

    /**
     * The text size changes in steps of 2, with no lower or upper limit.
     */
    public void btnSubSizeMinusClick(View v) {
        subtitleView.setTextSize(subtitleView.getTextSize()-2);
    }

    public void btnSubSizePlusClick(View v) {
        subtitleView.setTextSize(subtitleView.getTextSize()+2);
    }

    /**
     * The position is saved before the type check, so it is saved for every content type. Only
     * "serie" or "series" then move on to the next episode, and a missing TYPE extra throws
     * NullPointerException.
     */
    public void btnNextClick(View v) {
        resetHideTimer();
        saveWatchPosition(String.valueOf(videoView.getCurrentPosition()));
        if (getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {
            // episodeNumber, set from the EPISODE extra, must be numeric here, for example "4"
            // becomes "5".
            String nextEpisode = String.valueOf(Integer.valueOf(episodeNumber)+1);
            // The last argument gives EpisodeCheckTask the direction: 1 here for next, 0 in
            // btnPrevClick for previous.
            EpisodeCheckTask checkTask = new EpisodeCheckTask(RerunPlayerActivity2.this, nextEpisode, new String[1], 1);
            checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RerunPlayerActivity2.this);
        }
    }

    public void btnPrevClick(View v) {
        resetHideTimer();
        saveWatchPosition(String.valueOf(videoView.getCurrentPosition()));
        if (getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {
            // Episode "1" has no predecessor, so nothing is requested; otherwise, for example, "3"
            // gives "2".
            if (!episodeNumber.equals("1")) {
                String previousEpisode = String.valueOf(Integer.valueOf(episodeNumber) - 1);
                EpisodeCheckTask checkTask = new EpisodeCheckTask(RerunPlayerActivity2.this, previousEpisode, new String[1], 0);
                checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RerunPlayerActivity2.this);
            }
        }
    }

    /**
     * Opening this list closes the audio and quality lists, so at most one list is open at a time;
     * the first row is selected and the list takes focus. A second click closes it.
     */
    public void txtSubClick(View v) {
        if (subtitleList.getVisibility() == View.VISIBLE) {
            subtitleList.setVisibility(View.GONE);
        } else {
            audioList.setVisibility(View.GONE);
            qualityList.setVisibility(View.GONE);
            subtitleList.setVisibility(View.VISIBLE);
            subtitleList.setSelection(0);
            subtitleList.requestFocus();
        }
    }

    /**
     * The same toggle as txtSubClick, for the audio list.
     */
    public void txtAudioClick(View v) {
        if (audioList.getVisibility() == View.VISIBLE) {
            audioList.setVisibility(View.GONE);
        } else {
            subtitleList.setVisibility(View.GONE);
            qualityList.setVisibility(View.GONE);
            audioList.setVisibility(View.VISIBLE);
            audioList.setSelection(0);
            audioList.requestFocus();
        }
    }

    /**
     * The same toggle, for the quality list.
     */
    public void txtQualityClick(View v) {
        if (qualityList.getVisibility() == View.VISIBLE) {
            qualityList.setVisibility(View.GONE);
        } else {
            audioList.setVisibility(View.GONE);
            subtitleList.setVisibility(View.GONE);
            qualityList.setVisibility(View.VISIBLE);
            qualityList.setSelection(0);
            qualityList.requestFocus();
        }
    }

    /**
     * Cycles the label from AUTO to 16:9, then 4:3, then FIT, then back to AUTO, and sizes the
     * video from the display size.
     */
    public void txtAspectRatioClick(View v) {
        String aspectRatio = "";
        RelativeLayout videoWrapper = findViewById(R.id.videoWrapper);
        // Every check reads the label's unchanged text, because the new text is only set after all
        // four checks, so exactly one check matches even without else. Any other text leaves
        // aspectRatio empty; no switch case then matches, and the video gets the full display
        // size.
        if (aspectRatioText.getText().toString().equals("Aspect Ratio: AUTO")) {
            aspectRatio = "Aspect Ratio: 16:9";
        }
        if (aspectRatioText.getText().toString().equals("Aspect Ratio: 16:9")) {
            aspectRatio = "Aspect Ratio: 4:3";
        }
        if (aspectRatioText.getText().toString().equals("Aspect Ratio: 4:3")) {
            aspectRatio = "Aspect Ratio: FIT";
        }
        if (aspectRatioText.getText().toString().equals("Aspect Ratio: FIT")) {
            aspectRatio = "Aspect Ratio: AUTO";
        }
        aspectRatioText.setText(aspectRatio);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // On a 1920 by 1080 display: 16:9 gives 1920 by 864, 4:3 gives 1536 by 1080, FIT gives
        // 1728 by 972, and AUTO keeps 1920 by 1080. FIT falls through into the AUTO case, whose
        // break adds nothing.
        switch (aspectRatio) {
            case "Aspect Ratio: 16:9":
                height = (int) (height * 0.8);
                break;
            case "Aspect Ratio: 4:3":
                width = (int) (width * 0.8);
                break;
            case "Aspect Ratio: FIT":
                width = (int) (width * 0.9);
                height = (int) (height * 0.9);
            case "Aspect Ratio: AUTO":
                break;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // The video is centred both ways.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        videoView.setLayoutParams(layoutParams);
        videoView.invalidate();
    }

    @Override
    public final void onBackPressed() {
        // The timer is cancelled first so its countdown delivers no more callbacks once the
        // activity is finishing.
        hideTimer.cancel();
        finish();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Centre or Enter with the overlay hidden only brings the controls back, and the key is
        // consumed.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && overlayLayout.getVisibility() != View.VISIBLE) {
            showControls();
            return true;
        }
        // Any other key while the controls are showing restarts the hide countdown in mode 0, then
        // the key still gets the default handling.
        if (controlsVisible) {
            hideTimer.cancel();
            hideTimer = new OverlayHideTimer(RerunPlayerActivity2.this, 0);
            hideTimer.start();
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void saveWatchPosition(String currentPosition) {
        // The CODE extra names what is saved, and ActivityApiTask mode 19 receives it together
        // with the position string. execute() queues the task on AsyncTask's serial executor.
        String episode = getIntent().getStringExtra("CODE");
        ActivityApiTask saveTask = new ActivityApiTask(RerunPlayerActivity2.this, episode, currentPosition, 19);
        saveTask.execute();
    }

    /**
     * Splits seconds into hours, minutes and seconds, so 3725 gives "1:02:05". Hours are taken
     * modulo 24, so 90061 s (25 h, 1 min, 1 s) prints "1:01:01".
     */
    public static String formatTime(long timeInSeconds) {
        long hours = timeInSeconds / 3600;
        timeInSeconds -= hours * 3600;
        long minutes = timeInSeconds / 60 % 60;
        long seconds = timeInSeconds % 60;
        return String.format("%d:%02d:%02d", hours % 24, minutes, seconds);
    }

}
