/*
 * Runs a full-screen HLS video player for on-demand titles, controlled by remote keys, touch and
 * on-screen buttons. attachBaseContext applies locale, screen width and density from shared
 * preferences before any view exists. onCreate binds the views, attaches helper listeners that
 * take numeric mode codes, shows the overlay and calls initializePlayer. The static startPlayback
 * builds the ExoPlayer on a given activity, starts a repeating 60-second task and registers an
 * event listener. The overlay's visibility, the overlayShown flag and the 10-second hideTimer
 * countdown change together, and the back and key handlers branch on whether the overlay is
 * visible.
 */
package com.melvizo.tvapp;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.util.Util;

import com.bgnung.android.R;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;

import app.tvui.ActivityApiTask;
import app.tvui.FocusHighlighter;
import app.tvui.TouchListener;
import app.tvui.MultiTimerTask;
import app.tvui.VodPlayerClickListener;
import app.tvui.DialogCountdownTimer;
import app.tvui.VodPlayerController;
import app.tvui.VodSpinnerListener;
import app.tvui.VodPlayerEventListener;
import app.tvui.VodEpisodeCheckTask;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import android.support.v7.app.AppCompatActivity;

import java.util.Locale;
import java.util.Timer;

import com.google.android.exoplayer2.DefaultLoadControl;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class VodPlayer2 extends AppCompatActivity {

    static {
        // Runs once, when the class is initialized, so the native method below is bound before any
        // instance exists.
        System.loadLibrary("keys");
    }

    /**
     * Resolved from the native library loaded in the static block above.
     */
    public static native String getNativeKey();

    public String hasPackage = "";
    public String title = "";
    public String subTitle = "";
    public String lastPos = "";
    public String cryptUrl = "";
    public String resolutions = "";
    public String selectedResolution = "";
    public String audioCodes = "";
    public String audioFullList = "";
    public String selectedAudio = "";
    public String subsAvailable = "";
    public String selectedSubs = "";
    public String soundCode = "pref";
    public String resolution = "auto";
    public String subsCode = "pref";
    public String episode = "auto";
    /**
     * episode stays "auto" unless onCreate copies the EPISODE extra for TYPE "serie"; next and
     * previous pass it to Integer.valueOf, so they need a numeric string here.
     */
    public String episodeId = "auto";

    public PlayerView playerView;
    public ExoPlayer exoPlayer;
    public int selectedIndex = 0;
    public boolean errorShown = false;
    public ListView audioList;
    public ListView subsList;
    public ListView qualityList;
    public Button aspectText;
    public Button qualityButton;
    public Button audioButton;
    public TextView subsMenu;
    public TextView titleText;
    public TextView subTitleText;
    public ProgressBar bufferLoader;
    public LinearLayout controlsLayout;
    public RelativeLayout overlay;

    /**
     * Periodic task timer. startPlayback creates it, and it is canceled on destroy, on back, and
     * before moving to another episode.
     */
    public Timer timer;
    /**
     * Resume point in milliseconds. startPlayback seeks to it only when it is above zero.
     */
    public Integer playPosition = 0;
    /**
     * Set by showOverlay and showOverlayBriefly and cleared by hideOverlay. Those methods cancel
     * hideTimer only when this is true, which keeps the first showOverlay call (made while
     * hideTimer is still null) from dereferencing it.
     */
    public Boolean overlayShown = false;
    public DefaultTimeBar timeBar;
    /**
     * Replaced by a new instance on each restartHideTimer call, so callers cancel the old one
     * first or it keeps counting.
     */
    public DialogCountdownTimer hideTimer;
    /**
     * Static, so every instance shares the session and server; each onCreate overwrites them from
     * preferences.
     */
    public static String session = "";
    public static String apiServer = "";

    public ImageButton prevButton;
    public ImageButton rewButton;
    public ImageButton playButton;
    public ImageButton pauseButton;
    public ImageButton ffButton;
    public ImageButton nextButton;

    @Override
    public final void attachBaseContext(Context base) {
        // The base context has to be attached before getSharedPreferences below can be called on
        // this activity.
        super.attachBaseContext(base);

        // Works on a copy so the base context's own configuration object is left untouched.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        SharedPreferences data = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        // Retrieve language preference
        String languageSaved = data.getString("languagesaved", "lo");  // Default to Lao if not preference
        // The saved value is used as a bare language code, for example "lo" gives a Locale with
        // language "lo" and no country.
        Locale locale = new Locale(languageSaved);

        // Retrieve other display settings from preferences
        int screenScale = data.getInt("screen_scale", 240);  // Default to 240 DPI
        int screenWidth = data.getInt("screen_width", 1280);  // Default to 1280 width

        // Set locale and screen configuration
        configuration.screenWidthDp = screenWidth;  // Utiliser la largeur retrouvée
        configuration.locale = locale;
        configuration.densityDpi = screenScale;  // Appliquer l'échelle de densité

        // Apply the new configuration
        applyOverrideConfiguration(configuration);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        final SharedPreferences data = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        data.getString("languagesaved", "th");

        {
            VodPlayer2.session = data.getString("Session", "");
        }
        final Boolean privateBrowsing = data.getBoolean("private_enabled", false);
        final Boolean classicHome = data.getBoolean("classichome", false);
        final Boolean external_player = data.getBoolean("extplayer", false);
        // Falls back to the string resource when no server has been saved.
        VodPlayer2.apiServer = data.getString("api_server", getResources().getString(R.string.api_url_default));
        data.getString("static_server", getResources().getString(R.string.static_url_default));
        super.onCreate(savedInstanceState);
        MelviZo application = (MelviZo) this.getApplication();
        // Window features have to be requested before setContentView, which comes a few lines
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The LAYOUT flags let content extend under the system bars without hiding them.
        // hideOverlay adds FULLSCREEN and HIDE_NAVIGATION to actually hide the bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


        // Has to precede the findViewById calls below, which look views up in this layout.
        setContentView(R.layout.activity_vod_player2);

        // Turns off every StrictMode thread check on the UI thread, so disk or network calls made
        // there are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // exo_progress, exo_rew, exo_play, exo_pause and exo_ffwd are ExoPlayer's controller view
        // ids, so these fields point into the PlayerView's control layout.
        timeBar = findViewById(R.id.exo_progress);
        playerView = findViewById(R.id.videoView);
        audioList = findViewById(R.id.listAudio);
        subsList = findViewById(R.id.listSubs);
        qualityList = findViewById(R.id.listQuality);
        qualityButton = findViewById(R.id.menuQuality);
        audioButton = findViewById(R.id.menuAudio);
        subsMenu = findViewById(R.id.menuSubs);
        aspectText = findViewById(R.id.menuAspect);
        titleText = findViewById(R.id.videoTitle);
        subTitleText = findViewById(R.id.videoSubTitle);
        bufferLoader = findViewById(R.id.bufferLoader);
        controlsLayout = findViewById(R.id.alayout);
        overlay = findViewById(R.id.overlay);
        ImageButton backButton = findViewById(R.id.btnBack);

        prevButton = findViewById(R.id.btnPrevious);
        rewButton = findViewById(R.id.exo_rew);
        playButton = findViewById(R.id.exo_play);
        pauseButton = findViewById(R.id.exo_pause);
        ffButton = findViewById(R.id.exo_ffwd);
        nextButton = findViewById(R.id.btnNext);

        // The second argument picks the action inside VodPlayerClickListener: 0 back, 1 audio, 2
        // quality, 3 aspect, 4 overlay.
        backButton.setOnClickListener(new VodPlayerClickListener(this, 0));
        audioButton.setOnClickListener(new VodPlayerClickListener(this, 1));
        qualityButton.setOnClickListener(new VodPlayerClickListener(this, 2));
        aspectText.setOnClickListener(new VodPlayerClickListener(this, 3));

        overlay.setOnClickListener(new VodPlayerClickListener(this, 4));

        // The TYPE extra must be present, because equals is called on it directly here and in
        // several methods below.
        if(getIntent().getStringExtra("TYPE").equals("tvr")) {
            controlsLayout.setVisibility(View.GONE);
        } else {
            controlsLayout.setVisibility(View.VISIBLE);
        }

        // Any non-null ISRERUN value hides the controls. Because this check runs after the TYPE
        // check, it overrides a VISIBLE set there.
        if(getIntent().getStringExtra("ISRERUN") != null) {
            controlsLayout.setVisibility(View.GONE);
        }


        timeBar.setOnFocusChangeListener(new FocusHighlighter(this, 7));
        // The mode codes 0, 1 and 2 tell the shared VodSpinnerListener which list fired.
        qualityList.setOnItemSelectedListener(new VodSpinnerListener(this, 0));
        audioList.setOnItemSelectedListener(new VodSpinnerListener(this, 1));
        subsList.setOnItemSelectedListener(new VodSpinnerListener(this, 2));

        // The loader is visible from the start, before any player exists.
        bufferLoader.setVisibility(View.VISIBLE);

        playerView.setOnTouchListener(new TouchListener(3, this));

        // Only the exact value "serie" shows these buttons, while playNextEpisode and btnPrevClick
        // also accept "series".
        if(getIntent().getStringExtra("TYPE").equals("serie")) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        if(getIntent().getStringExtra("TYPE").equals("serie")) {
            // Both values are null if the extras are absent.
            this.episode = getIntent().getStringExtra("EPISODE");
            this.episodeId = getIntent().getStringExtra("EPISODE_ID");
        }

        // showOverlay uses only playerView and the buttons, so it works while exoPlayer is still
        // null. initializePlayer comes afterwards.
        showOverlay();
        initializePlayer();
    }

    /**
     * timeCode is the player position in milliseconds as a string, for example 125000 ms becomes
     * "125000". The report is sent with the CODE extra and mode 26 through ActivityApiTask.
     */
    public final void reportPosition(String timeCode) {
        String code = getIntent().getStringExtra("CODE");
        ActivityApiTask reportTask = new ActivityApiTask(this,code,timeCode,26);
        reportTask.execute();
    }

    public final void restartHideTimer() {
        // Counts down 10000 ms in 1000 ms ticks (ten ticks) with mode 4. The old countdown is not
        // canceled here.
        hideTimer = new DialogCountdownTimer(this, 10000,1000, 4);
        hideTimer.start();
    }

    public final void hideOverlay() {
        // Requires hideTimer to be set, meaning restartHideTimer has run at least once, as it does
        // in the showOverlay call from onCreate.
        hideTimer.cancel();
        // Any open selection list is closed along with the overlay, so reopening the overlay
        // starts with all three lists hidden.
        if (qualityList.getVisibility() == View.VISIBLE) {
            qualityList.setVisibility(View.GONE);
        }
        if (subsList.getVisibility() == View.VISIBLE) {
            subsList.setVisibility(View.GONE);
        }
        if (audioList.getVisibility() == View.VISIBLE) {
            audioList.setVisibility(View.GONE);
        }
        overlay.setVisibility(View.GONE);
        this.overlayShown = false;
        // Unlike showOverlay, this hides the status and navigation bars as well.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public final void playNextEpisode() {
        // Stop the periodic timer
        if (this.timer != null) {
            this.timer.cancel();
        }


        if(getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")){
            // Increment episode by 1
            String episodeNumber = String.valueOf(Integer.valueOf(episode) + 1);



            // An empty two-slot array. It is passed to VodEpisodeCheckTask with direction 1, while
            // btnPrevClick passes 0.
            String[] vod_url = new String[2];

            VodEpisodeCheckTask task = new VodEpisodeCheckTask(this, episodeNumber, vod_url, 1);  // 'this' refers to the current activity
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);  // This will run the task in parallel with other tasks
        }

    }

    public final void initializePlayer() {
        // Starts VodPlayerController with mode 1. exoPlayer stays null until startPlayback assigns
        // it, which is why the back, seek and destroy paths check for null.
        new VodPlayerController(this, 1).execute();
    }

    public final void releasePlayer() {
        if (this.exoPlayer != null) {
            this.exoPlayer.release();
            // Clearing the field makes a second call do nothing, so back followed by onDestroy
            // releases the player once.
            this.exoPlayer = null;
        }
    }

    public static void startPlayback(VodPlayer2 parentPlayer, String mediaUrl) {

        // Allocator that trims its memory on reset and uses ExoPlayer's default segment size.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // Keeps at least 60 s and at most 120 s buffered. Playback starts once 10 s are buffered,
        // or 20 s after a rebuffer.
        DefaultLoadControl bufferConfig = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(60000, 120000, 10000, 20000).build();
        parentPlayer.exoPlayer = new ExoPlayer.Builder(parentPlayer).setTrackSelector(new DefaultTrackSelector(parentPlayer)).setLoadControl(bufferConfig).build();


        parentPlayer.playerView.setPlayer(parentPlayer.exoPlayer);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(parentPlayer, Util.getUserAgent(parentPlayer, "ExampleTv"));
        Uri contentUri = Uri.parse(mediaUrl);
        // With chunkless preparation off, HLS preparation loads media segments to learn the track
        // formats instead of relying on the playlist alone.
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(false).createMediaSource(MediaItem.fromUri(contentUri));
        parentPlayer.exoPlayer.prepare(mediaSource);

        // Playback begins as soon as enough data is buffered, with no separate play call.
        parentPlayer.exoPlayer.setPlayWhenReady(true);

        // Seeks within the current window after prepare. playPosition is in milliseconds.
        if (parentPlayer.playPosition > 0) {
            parentPlayer.exoPlayer.seekTo(parentPlayer.exoPlayer.getCurrentWindowIndex(), parentPlayer.playPosition.intValue());
        }
        // Cancels any earlier timer before creating a new one, so only one periodic task is left
        // running.
        if (parentPlayer.timer != null) {
            parentPlayer.timer.cancel();
        }
        parentPlayer.timer = new Timer();
        try {
            // The first run is immediate (delay 0), then every 60000 ms. If scheduling throws, a
            // toast is shown and the screen closes.
            parentPlayer.timer.schedule(new MultiTimerTask(4, parentPlayer),0,60000);
        } catch (Exception e) {
            Toast.makeText(parentPlayer.getApplicationContext(), "General Playback Error, try again later", Toast.LENGTH_SHORT).show();
            parentPlayer.finish();
        }

        parentPlayer.playerView.setUseController(true);
        parentPlayer.showOverlay();
        // D-pad steps on the time bar move 10 s, while the seek buttons and hidden-overlay
        // left/right move 30 s.
        parentPlayer.timeBar.setKeyTimeIncrement(10000);
        // The event listener is added after prepare and the first seek.
        parentPlayer.exoPlayer.addListener(new VodPlayerEventListener(parentPlayer));
    }

    public final void showOverlay() {
        playerView.showController();

        // The controller auto-hides after 15 s, separate from the 10 s hideTimer that governs the
        // overlay.
        playerView.setControllerShowTimeoutMs(15000);
        if (this.overlayShown) {
            this.hideTimer.cancel();
        }
        overlay.setVisibility(View.VISIBLE);

        ImageButton btnToFocus;

        // ExoPlayer shows only one of play or pause depending on playback state, so focus lands on
        // whichever button is on screen.
        if (pauseButton.getVisibility() == View.VISIBLE) {
            btnToFocus = pauseButton;
        } else {
            btnToFocus = playButton;
        }

        btnToFocus.requestFocus();

        restartHideTimer();
        this.overlayShown = true;
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Same as showOverlay but leaves the controller and focus alone, so a clicked button keeps
     * focus.
     */
    public final void showOverlayBriefly() {
        if (this.overlayShown) {
            this.hideTimer.cancel();
        }
        overlay.setVisibility(View.VISIBLE);
        this.restartHideTimer();
        this.overlayShown = true;
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void btnNextClick(View view) {

        showOverlayBriefly();
        // Shows the overlay before the episode change, so the controls stay on screen while the
        // check task runs.
        playNextEpisode();

    }

    public void btnPrevClick(View view) {

        showOverlayBriefly();

        // Stop the periodic timer, unless there is no previous episode whose playback would
        // start it again
        if (this.timer != null && !"1".equals(episode)) {
            this.timer.cancel();
        }


        if(getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")){
            // No previous episode before the first one
            if(!episode.equals("1")){
                // Decrement episode by 1
                String episodeNumber = String.valueOf(Integer.valueOf(episode) - 1);

                String[] vod_url = new String[2];

                // Direction 0, where playNextEpisode uses 1.
                VodEpisodeCheckTask task = new VodEpisodeCheckTask(this, episodeNumber, vod_url, 0);  // 'this' refers to the current activity
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);  // This will run the task in parallel with other tasks
            }

        }
    }

    /**
     * Seeks nothing before the link fetch has made the player, as btnFfClick.
     */
    public void btnFrClick(View view) {

        showOverlayBriefly();
        if (this.exoPlayer == null) {
            return;
        }
        // Moves 30000 ms back from the current position in the current window.
        this.exoPlayer.seekTo(this.exoPlayer.getCurrentWindowIndex(), this.exoPlayer.getCurrentPosition() - 30000);
    }

    public void btnFfClick(View view) {
        showOverlayBriefly();
        if (this.exoPlayer == null) {
            return;
        }
        // Moves 30000 ms forward from the current position in the current window.
        this.exoPlayer.seekTo(this.exoPlayer.getCurrentWindowIndex(), this.exoPlayer.getCurrentPosition() + 30000);
    }


    @Override
    public final void onDestroy() {
        // The position timer ends with the screen: its task reads the player released here.
        if (this.timer != null) {
            this.timer.cancel();
        }
        // Runs after the timer is canceled, so a pending tick does not run against a released
        // player.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Before the link fetch has made a player there is no position to save: back just leaves.
        if (this.overlay.getVisibility() != View.VISIBLE && this.exoPlayer == null) {
            this.finish();
            return;
        }
        // With the overlay hidden, back saves the position and leaves. With it shown, back closes
        // the first open list in the order quality, subtitles, audio, returns focus to that list's
        // menu control and restarts the countdown, or hides the overlay if no list is open.
        if (this.overlay.getVisibility() != View.VISIBLE) {
            long current = this.exoPlayer.getCurrentPosition();
            String timeCode = String.valueOf(current);
            // The timer is canceled before the report so no periodic run follows it.
            if (this.timer != null) {
                this.timer.cancel();
            }
            reportPosition(timeCode);
            // Released here and again in onDestroy; the null check in releasePlayer turns the
            // second call into a no-op.
            releasePlayer();
            this.finish();
        } else if (qualityList.getVisibility() == View.VISIBLE) {
            qualityList.setVisibility(View.GONE);
            qualityButton.requestFocus();
            if (this.hideTimer != null) {
                this.hideTimer.cancel();
            }
            this.restartHideTimer();
        } else if (subsList.getVisibility() == View.VISIBLE) {
            subsList.setVisibility(View.GONE);
            subsMenu.requestFocus();
            if (this.hideTimer != null) {
                this.hideTimer.cancel();
            }
            this.restartHideTimer();
        } else if (audioList.getVisibility() == View.VISIBLE) {
            audioList.setVisibility(View.GONE);
            audioButton.requestFocus();
            if (this.hideTimer != null) {
                this.hideTimer.cancel();
            }
            this.restartHideTimer();
        }
        else {
            hideOverlay();
        }
    }

    public void txtSubClick(View view) {
        // Opening the subtitle list closes the other two lists, selects the first row, focuses it
        // and cancels the countdown, so the overlay stays up while choosing. Closing it restarts
        // the countdown.
        if (subsList.getVisibility() == View.VISIBLE) {
            subsList.setVisibility(View.GONE);
            restartHideTimer();
        } else {
            audioList.setVisibility(View.GONE);
            qualityList.setVisibility(View.GONE);
            subsList.setVisibility(View.VISIBLE);
            subsList.setSelection(0);
            subsList.requestFocus();
            if (this.hideTimer != null) {
                this.hideTimer.cancel();
            }
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release restarts the 10 s countdown, so the overlay hides 10 s after the last
        // key.
        if (this.hideTimer != null){
            this.hideTimer.cancel();
        }
        restartHideTimer();

        // When up is pressed on any of the eight overlay controls, a controller timeout of 0 keeps
        // the PlayerView controller on screen until something hides it.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (prevButton.hasFocus()) {
                if(overlay.getVisibility()==View.VISIBLE){

                }
                hideTimer.cancel();
                restartHideTimer();
                playerView.setControllerShowTimeoutMs(0);


            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (rewButton.hasFocus()) {
                if(overlay.getVisibility()==View.VISIBLE){

                }
                hideTimer.cancel();
                restartHideTimer();
                playerView.setControllerShowTimeoutMs(0);
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (playButton.hasFocus()) {
                if(overlay.getVisibility()==View.VISIBLE){

                }
                hideTimer.cancel();
                restartHideTimer();
                playerView.setControllerShowTimeoutMs(0);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (pauseButton.hasFocus()) {
                if(overlay.getVisibility()==View.VISIBLE){

                }
                hideTimer.cancel();
                restartHideTimer();
                playerView.setControllerShowTimeoutMs(0);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (ffButton.hasFocus()) {
                if(overlay.getVisibility()==View.VISIBLE){

                }
                hideTimer.cancel();
                restartHideTimer();
                playerView.setControllerShowTimeoutMs(0);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (nextButton.hasFocus()) {
                if(overlay.getVisibility()==View.VISIBLE){

                }
                hideTimer.cancel();
                restartHideTimer();
                playerView.setControllerShowTimeoutMs(0);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (aspectText.hasFocus()) {
                if(overlay.getVisibility()==View.VISIBLE){

                }
                hideTimer.cancel();
                restartHideTimer();
                playerView.setControllerShowTimeoutMs(0);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (qualityButton.hasFocus()) {
                if(overlay.getVisibility()==View.VISIBLE){

                }
                hideTimer.cancel();
                restartHideTimer();
                playerView.setControllerShowTimeoutMs(0);
            }
        }
        // The back key follows the same branches as onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.overlay.getVisibility() != View.VISIBLE && this.exoPlayer == null) {
            this.finish();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.overlay.getVisibility() != View.VISIBLE) {
                long current = this.exoPlayer.getCurrentPosition();
                String timeCode = String.valueOf(current);
                if (this.timer != null) {
                    this.timer.cancel();
                }
                reportPosition(timeCode);
                this.releasePlayer();
                this.finish();
            } else if (qualityList.getVisibility() == View.VISIBLE) {
                qualityList.setVisibility(View.GONE);
                qualityButton.requestFocus();
                if (this.hideTimer != null) {
                    this.hideTimer.cancel();
                }
                this.restartHideTimer();
            } else if (subsList.getVisibility() == View.VISIBLE) {
                subsList.setVisibility(View.GONE);
                subsMenu.requestFocus();
                if (this.hideTimer != null) {
                    this.hideTimer.cancel();
                }
                this.restartHideTimer();
            } else if (audioList.getVisibility() == View.VISIBLE) {
                audioList.setVisibility(View.GONE);
                audioButton.requestFocus();
                if (this.hideTimer != null) {
                    this.hideTimer.cancel();
                }
                this.restartHideTimer();
            }
            else {
                this.hideOverlay();
            }
        }
        // Left seeks back 30 s only while the overlay is hidden and a player exists. With the
        // overlay shown, the key just keeps the controls up while focus moves.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (this.hideTimer != null) {
                this.hideTimer.cancel();
            }
            this.restartHideTimer();
            this.playerView.setControllerShowTimeoutMs(0);
            if (this.overlay.getVisibility() != View.VISIBLE && this.exoPlayer != null) {
                this.exoPlayer.seekTo(this.exoPlayer.getCurrentWindowIndex(), this.exoPlayer.getCurrentPosition() - 30000);
            }
        }

        // Down only keeps the controller and overlay up.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (this.hideTimer != null) {
                this.hideTimer.cancel();
            }
            this.restartHideTimer();
            this.playerView.setControllerShowTimeoutMs(0);

        }
        // Mirrors left, seeking forward 30 s.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (this.hideTimer != null) {
                this.hideTimer.cancel();
            }
            this.restartHideTimer();
            this.playerView.setControllerShowTimeoutMs(0);
            if (this.overlay.getVisibility() != View.VISIBLE && this.exoPlayer != null) {
                this.exoPlayer.seekTo(this.exoPlayer.getCurrentWindowIndex(), this.exoPlayer.getCurrentPosition() + 30000);
            }
        }
        // Keys other than center and enter put back the 15 s controller timeout if the overlay is
        // up, then go to the base onKeyDown handling.
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
            if (this.overlayShown) {
                this.playerView.setControllerShowTimeoutMs(15000);
            }

            return super.onKeyDown(keyCode, event);
        } else {
            // Logs visibility constants as numbers: 0 visible, 4 invisible, 8 gone.
            Log.d("overlay_vis", String.valueOf(this.overlay.getVisibility()));
            Log.d("controller_vis", String.valueOf(this.playerView.getVisibility()));
            Log.d("controller_status", String.valueOf(this.playerView.isControllerVisible()));

            if (this.overlay.getVisibility() != View.VISIBLE) {
                // showOverlay cancels no countdown while the overlay is hidden, so the one started
                // above ends here.
                this.hideTimer.cancel();
                this.showOverlay();

                // Keeps the controller up until the overlay is dismissed, instead of letting it
                // hide after 15 s.
                this.playerView.setControllerShowTimeoutMs(0);
            }

            // Only the countdown started here runs on.
            this.hideTimer.cancel();
            this.restartHideTimer();

            // Marks center and enter as handled here.
            return true;
        }


    }

}
