/*
 * Runs a full-screen TV player that starts the channel named in the launching intent, then loads
 * categories and channel lists in the background while an overlay lets the user browse. onCreate
 * reads saved preferences and intent extras, binds views and listeners, calls playChannel and
 * starts a TvCategoryTask. playChannel updates the header and starts a ChannelLoadTask, or opens
 * PinActivity for marked channels. toggleControls shows the overlay and restarts hideTimer on
 * every call, and hideOverlay hides it. Back and overlay clicks first hide a visible overlay, and
 * only stop the player and finish once it is already invisible.
 */
package com.melvizo.tvapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bgnung.android.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import app.tvui.ChannelLoadTask;
import app.tvui.PlayerClickListener;
import app.tvui.PlayerTimeoutTimer;
import app.tvui.TouchListener;
import app.tvui.TvCategoryTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TvExoPlayerActivityNative extends AppCompatActivity {

    public String lastChannel;
    public ExoPlayer player;
    public PlayerView playerView;
    /**
     * Overwritten in onCreate from the saved language, whose default is also "th".
     */
    public static String language = "th";
    public static String session = "";
    /**
     * Set in onCreate once the player view and its touch listener are in place; it holds the most
     * recently created screen.
     */
    public static TvExoPlayerActivityNative instance = null;
    public ImageView channelThumb;
    public RelativeLayout overlay;
    public static String apiServer = "";
    public TextView dateText, channelNameText;
    public TextView programTitleText;
    public TextView nextTitleText;
    public TextView secondNextTitleText;

    public ConstraintLayout controlsLayout;
    public LinearLayout bottomLayout;

    /**
     * onKeyDown refuses to move focus down into the channel gallery while this is true.
     */
    public Boolean loadingChannels = false;
    public Boolean ready = false;
    /**
     * Decides which gallery toggleControls focuses when it opens the overlay; DPAD_DOWN from the
     * categories sets it and DPAD_UP from the channels clears it.
     */
    public Boolean channelListFocused = false;
    /**
     * True after toggleControls and false after hideOverlay; while true, onKeyDown restarts
     * hideTimer on ordinary key presses.
     */
    public Boolean overlayShown = false;
    public Boolean privateEnabled = false;

    public Gallery categoryGallery, channelGallery;

    public String streamUrl = "";
    public String cryptUrl = "";
    public String hasPackage = "0";
    public String channelName;
    public String channelIcon;

    public PlayerTimeoutTimer hideTimer;
    public ArrayList channelList = new ArrayList();
    public ArrayList categoryList = new ArrayList();
    /**
     * 9999 is both the field default and the default read back from preferences, so the value
     * stays the same whether or not a position was ever saved.
     */
    public Integer lastCategoryPosition = 9999;
    public ProgressBar loader;
    /**
     * Keeps this value until loadCategory stores a real category id.
     */
    public String currentCategory = "yyyy";
    public int channelPosition;
    public int selectToken = 0;

    public static native String getNativeKey();

    static {
        // Loaded when the class is initialised, so the library backing getNativeKey is present
        // before any call to it.
        System.loadLibrary("keys");
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());

        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String lang = prefs.getString("languagesaved", "th");
        Locale locale = new Locale(lang);

        override.densityDpi = prefs.getInt("screen_scale", 240);
        override.screenWidthDp = prefs.getInt("screen_width", 1280);
        override.locale = locale;

        applyOverrideConfiguration(override);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TvExoPlayerActivityNative activity = this;

        // Preferences are read before super.onCreate; only language, session, private mode and the
        // API server are stored in fields here.
        SharedPreferences deviceSettings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        this.language = deviceSettings.getString("languagesaved", "th");
        this.session = deviceSettings.getString("Session", "");
        this.privateEnabled = deviceSettings.getBoolean("private_enabled", false);
        Boolean classicHome = deviceSettings.getBoolean("classichome", false);
        Boolean externalPlayer = deviceSettings.getBoolean("extplayer", false);
        String scrType = deviceSettings.getString("screen", "phone");
        this.apiServer = deviceSettings.getString("api_server", getResources().getString(R.string.api_url_default));
        String static_server = deviceSettings.getString("static_server", getResources().getString(R.string.static_url_default));

        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // These layout flags let the content draw behind the system bars without hiding them;
        // hideOverlay adds the hide flags.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_tv_exo_player_native);
        loader = findViewById(R.id.loader);
        playerView = findViewById(R.id.player_view2);
        playerView.setOnTouchListener(new TouchListener(2, activity));
        instance = this;

        channelThumb = findViewById(R.id.chThumb);
        dateText = findViewById(R.id.txtDateStr);
        SeekBar volumeBar = findViewById(R.id.volBar);
        overlay = findViewById(R.id.tvOverlay);
        controlsLayout = findViewById(R.id.linearLayout2);
        bottomLayout = findViewById(R.id.linayout22);


        loader = findViewById(R.id.loader);
        categoryGallery = findViewById(R.id.galleryTvCats);
        channelGallery = findViewById(R.id.galleryTvChannels);
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        // Restores the category position that loadCategory saved last time.
        lastCategoryPosition = prefs.getInt("lastselcat", 9999);
        channelNameText = findViewById(R.id.chName);
        programTitleText = findViewById(R.id.titlenamechannel);
        nextTitleText = findViewById(R.id.nexttitlenamechannel);
        secondNextTitleText = findViewById(R.id.nexttitlenamechannel2);
        ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new PlayerClickListener(activity, 0));
        overlay.setOnClickListener(new PlayerClickListener(activity, 1));
        playerView.setOnClickListener(new PlayerClickListener(activity, 2));


        // getExtras() is dereferenced directly, so the launching intent must carry these three
        // extras.
        String lastChannel = getIntent().getExtras().getString("LASTCHANNEL");
        String channelName = getIntent().getExtras().getString("LASTCHANNELNAME");
        String channelIcon = getIntent().getExtras().getString("LASTCHANNELICON");
        activity.lastChannel = lastChannel;
        activity.channelName = channelName;
        activity.channelIcon = channelIcon;

        Log.e("sentdata", activity.lastChannel);

        loader.setVisibility(View.VISIBLE);

        // Playback starts before categories arrive. Both tasks use the thread pool so they can run
        // together instead of queuing on the serial executor.
        playChannel(activity.lastChannel, activity.channelName, activity.channelIcon);
        categoryList = new ArrayList();
        TvCategoryTask categoryTask = new TvCategoryTask(activity, 0);
        categoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);


        // Get Date to show
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy", Locale.US);
        // The pattern gives day and month without padding, so the fifth day of the third month
        // shows as 5/3/ followed by the year.
        Date currentTime = Calendar.getInstance().getTime();
        String currentTimeToDisplay = dateFormat.format(currentTime);
        dateText.setText(currentTimeToDisplay);
    }

    /**
     * Glide is given the application context, so the icon request is not bound to this activity's
     * lifecycle. The placeholder shows until the image arrives, and DiskCacheStrategy.ALL caches
     * both source and transformed images.
     */
    public void playChannel(String url, String name, String icon) {

        RequestBuilder<Drawable> imgRequest = Glide.with(this.getApplicationContext()).load(icon);
        imgRequest.transition(DrawableTransitionOptions.withCrossFade());
        imgRequest.placeholder(R.drawable.loadingchannel).diskCacheStrategy(DiskCacheStrategy.ALL).into(channelThumb);

        channelNameText.setText(name);
        // Stored before the branch below, so these fields change even when the PIN screen opens
        // instead of loading.
        this.lastChannel = url;
        this.channelName = name;
        loader.setVisibility(View.VISIBLE);

        // Mode 1 is used here with a stream address, while loadCategory passes 0 with a category
        // id.
        ChannelLoadTask task = new ChannelLoadTask(this, url, 1);

        // Channels marked "xxx-" need the PIN screen unless private mode is enabled
        if (url.contains("xxx-") ) {
            // When private mode is off the task is created but not executed here, and the loader
            // shown above stays visible.
            if (privateEnabled == false) {
                Intent intent = new Intent(TvExoPlayerActivityNative.this, PinActivity.class);
                intent.putExtra("from", "tv");
                startActivity(intent);
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            }
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
    }

    /**
     * The first Back only hides the overlay; a second Back with the overlay invisible stops
     * playback and closes the screen.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        TvExoPlayerActivityNative activity = this;
        if (activity.overlay.getVisibility() != View.INVISIBLE) {
            activity.hideTimer.cancel();
            activity.hideOverlay();
        } else if (activity.overlay.getVisibility() == View.INVISIBLE) {
            // The player field is assigned outside this code, so a null or failing player is
            // caught and the screen still finishes.
            try {
                activity.player.stop();
                activity.player.setPlayWhenReady(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            activity.finish();
            super.onBackPressed();
        }
    }

    /**
     * Same shutdown as the second Back branch but without the try; superOnBackPressed reaches the
     * base behaviour and skips the overlay check in the override.
     */
    public static void exitPlayer(TvExoPlayerActivityNative activity) {
        activity.player.stop();
        activity.player.setPlayWhenReady(false);
        activity.finish();
        activity.superOnBackPressed();
    }

    /**
     * The timer is not cancelled here, so callers cancel hideTimer first. Adding HIDE_NAVIGATION
     * and FULLSCREEN hides the system bars again.
     */
    public void hideOverlay() {
        TvExoPlayerActivityNative activity = this;
        activity.overlay.setVisibility(View.INVISIBLE);
        activity.overlayShown = false;
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    /**
     * Static form of the onBackPressed logic for click listeners; hideTimer must already exist
     * when the overlay is visible, which toggleControls ensures.
     */
    public static void onOverlayClick(final TvExoPlayerActivityNative activity) {
        if (activity.overlay.getVisibility() != View.INVISIBLE) {
            Log.d("Click", "tvOverlayVisible");
            activity.hideTimer.cancel();
            activity.hideOverlay();
        } else if (activity.overlay.getVisibility() == View.INVISIBLE) {
            Log.d("Click", "tvOverlayInvisible");
            activity.player.stop();
            activity.player.setPlayWhenReady(false);
            activity.finish();
            activity.superOnBackPressed();
        }
    }


    public String xmlResponse = "";

    /**
     * Enter or center opens the controls when the overlay is hidden or the bottom bar is showing,
     * and the key is then consumed. Up from the channel gallery and down from the category gallery
     * switch the focus flag and pass on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("KeyDown", "" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (this.overlay.getVisibility() == View.INVISIBLE || this.bottomLayout.getVisibility() != View.INVISIBLE) {
                toggleControls(false);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && this.channelGallery.hasFocus() && this.overlay.getVisibility() == View.VISIBLE) {
            this.channelListFocused = false;
            toggleControls(false);
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && this.categoryGallery.hasFocus() && this.overlay.getVisibility() == View.VISIBLE) {
            // Moving down is consumed and ignored when the channel gallery is empty or channels
            // are still loading, so focus never lands on an empty list.
            if (this.channelGallery.getAdapter().getCount() <= 0) {
                return true;
            }
            if (this.loadingChannels) {
                return true;
            }
            this.channelListFocused = true;
            toggleControls(false);
            return super.onKeyDown(keyCode, event);
        } else {
            if (this.overlayShown.booleanValue()) {
                this.hideTimer.cancel();

                // The timer is replaced with a new one, so each key press while the overlay is
                // shown restarts the countdown from the start; this one uses mode 1, whereas
                // toggleControls uses 0.
                hideTimer = new PlayerTimeoutTimer(this,15000, 1000, 1);
                hideTimer.start();
            }
            return super.onKeyDown(keyCode, event);

        }
        return true;
    }

    /**
     * true hides the controls and bottom bar, and false shows them. The overlay itself is always
     * left visible, and overlayShown ends up true.
     */
    public void toggleControls(Boolean gone) {
        TvExoPlayerActivityNative activity = this;
        if (gone == true) {
            activity.controlsLayout.setVisibility(View.INVISIBLE);
            activity.bottomLayout.setVisibility(View.INVISIBLE);
        } else {
            activity.controlsLayout.setVisibility(View.VISIBLE);
            activity.bottomLayout.setVisibility(View.VISIBLE);
        }
        if (activity.overlayShown == false) {
            activity.overlay.setVisibility(View.VISIBLE);
            if (activity.channelListFocused == true) {
                activity.channelGallery.requestFocus();
            } else {
                activity.categoryGallery.requestFocus();
            }
        } else {
            // The old timer is cancelled before a new one replaces it; otherwise it would still
            // fire and hide the overlay.
            activity.hideTimer.cancel();
        }
        // Both timer arguments come from HomeActivity.overlayDelay.
        activity.hideTimer = new PlayerTimeoutTimer(activity, HomeActivity.overlayDelay, HomeActivity.overlayDelay, 0);
        activity.hideTimer.start();
        activity.overlayShown = true;
        // Only the layout flags are set, so the system bars can reappear while the overlay is
        // open.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }
    /**
     * The position is saved with commit(), which writes synchronously, before the channel task
     * starts. channelList is swapped for an empty list so this field no longer holds the previous
     * category's entries.
     */
    public static void loadCategory(TvExoPlayerActivityNative activity, String id) {
        activity.lastCategoryPosition = activity.categoryGallery.getSelectedItemPosition();
        activity.currentCategory = id;
        SharedPreferences prefs = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lastselcat", activity.lastCategoryPosition);
        editor.commit();
        activity.loader.setVisibility(View.VISIBLE);

        activity.channelList = new ArrayList();
        ChannelLoadTask channelTask = new ChannelLoadTask(activity, id, 0);
        channelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);

    }

    public static void saveCacheTime(TvExoPlayerActivityNative activity, String category) {
        // Milliseconds are divided down to whole seconds, so 1700000000123 becomes 1700000000.
        Integer unixTime = (int)(System.currentTimeMillis() / 1000);
        SharedPreferences prefs = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // One key per category, so category "12" is stored under "tv_last_cache_12".
        editor.putInt("tv_last_cache_"+category, unixTime);
        editor.commit();
    }

    /**
     * Lets the static helpers call the base Back behaviour without going through the overlay check
     * in onBackPressed.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
