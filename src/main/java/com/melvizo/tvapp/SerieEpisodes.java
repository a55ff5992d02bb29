/*
 * Shows one series' episodes and starts playback of the episode the user picks. onCreate copies
 * user preferences into static and instance fields, then uses the "screen" value twice: "tablet"
 * goes full screen while any other value keeps an action bar in portrait, and "phone" takes a
 * single season number from the intent while any other value takes a list of season maps. onResume
 * then either wires that season list into the side menu or starts an XML load for the phone grid.
 * playEpisode picks one of three routes: a PlayTask when the external player preference is on, the
 * rerun player when pickedEpisode carries a start time, and VodPlayer2 otherwise. All preferences
 * come from the "ihdfiveUserInfo" file, which attachBaseContext also reads to override locale,
 * density and width.
 */
package com.melvizo.tvapp;

import app.tvui.DelayedViewRunnable;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.ActionClickListener;
import app.tvui.CategoryLoadTask;
import app.tvui.CategorySpinnerListener;
import app.tvui.EpisodeItemClickListener;
import app.tvui.MultiListAdapter;
import app.tvui.PlayTask;
import app.tvui.XmlLoadTask;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SerieEpisodes extends AppCompatActivity {
    /**
     * Static, so every SerieEpisodes instance shares it, and each onCreate overwrites it from the
     * "Session" preference, defaulting to an empty string.
     */
    public static String session = "";
    /**
     * Both server strings default to "nope" when the preference is missing; staticServer is the
     * prefix of the phone thumbnail URL built in onCreate.
     */
    public static String apiServer = "";
    public static String staticServer = "";
    /**
     * Mirrors the "extplayer" preference as read in onCreate; when true, playEpisode hands the
     * episode to PlayTask and skips the rerun and VOD routes.
     */
    public Boolean extPlayer = false;
    /**
     * Only "phone" and "tablet" are compared against; any other value gets the phone chrome
     * (action bar, portrait lock) but the season-list behaviour of larger screens.
     */
    public String screen = "phone";
    public TextView titleView;
    public TextView subtitleView;
    public ProgressBar progressBar;
    public Button backButton;
    public String serieName = "";
    public ImageView thumbView;
    public ImageView backgroundView;
    public GridView episodeGrid;
    public ListView episodeMenu;
    /**
     * On non-phone screens onCreate replaces this with the "SEASON" intent extra, a list of
     * HashMaps whose first entry must exist and hold "season_number"; on phones it stays empty.
     */
    public ArrayList seasons = new ArrayList();
    /**
     * Set only on phones, from the "SEASON" extra; elsewhere it stays 0, so the thumbnail URL
     * built in onCreate ends in "/S0/thumb.jpg" but is not loaded.
     */
    public Integer seasonNumber = 0;
    public Integer serieCode = 0;
    public String bgUrl = "";
    public Integer scrollPos = 0;
    /**
     * The episode row the user picked last. A rerun's row names its broadcast (start_time and
     * channel); other episodes leave them empty.
     */
    public HashMap pickedEpisode = new HashMap();

    static {
        // Loads the native library when the class is initialized, before getNativeKey can be
        // called; if the library is absent, loading this class fails with UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    /**
     * Implemented in the library loaded above; there is no Java body.
     */
    public static native String getNativeKey();

    /**
     * Hides the grid and shows the spinner before starting a CategoryLoadTask for the chosen
     * position, handing it a new empty list so no earlier results are mixed in. Static, so a
     * listener holding the activity can call it.
     */
    public static void loadEpisodes(SerieEpisodes activity, int position) {
        activity.episodeGrid.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
        ArrayList episodeList = new ArrayList();
        new CategoryLoadTask(activity, position, episodeList, 3).execute();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Non-phone screens rebuild the season menu from this.seasons on every resume, replacing
        // the adapter and listeners set by an earlier resume, and return before the phone load
        // below.
        if (!screen.equals("phone")) {
            MultiListAdapter seasonAdapter = new MultiListAdapter(8, getApplicationContext(), this.seasons);
            this.episodeMenu.setAdapter(seasonAdapter);
            this.episodeMenu.setOnItemClickListener(new EpisodeItemClickListener(this));
            this.episodeMenu.setOnItemSelectedListener(new CategorySpinnerListener(8, this));
            // post queues the runnable on the menu's UI thread, so it runs after this method
            // returns, when the adapter above is already in place.
            this.episodeMenu.post(new DelayedViewRunnable(18, this));
            return;
        }
        // Phones reload the episodes on every resume, each time into a new list.
        ArrayList episodeList = new ArrayList();
        new XmlLoadTask(this, episodeList, 11).execute(new String[0]);
    }

    @Override
    public final void attachBaseContext(Context base) {
        // super must run first: getSharedPreferences below goes through the base context, which
        // exists only after this call.
        super.attachBaseContext(base);
        // Copies the base configuration so only the three fields set below change; with nothing
        // saved the screen runs with locale "th", densityDpi 240 and screenWidthDp 1280.
        Configuration newConfig = new Configuration(base.getResources().getConfiguration());
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(prefs.getString("languagesaved", "th"));
        newConfig.densityDpi = prefs.getInt("screen_scale", 240);
        newConfig.screenWidthDp = prefs.getInt("screen_width", 1280);
        newConfig.locale = locale;
        // Has to happen here, before any resources are fetched; Android rejects an override
        // configuration applied after that.
        applyOverrideConfiguration(newConfig);
    }

    /**
     * Only episodeId and name reach the external player; code, season, episode and lastPosId are
     * used only by the in-app routes.
     */
    public final void playEpisode(String code, String name, String season, String episode, String episodeId, String lastPosId) {
        if (this.extPlayer.booleanValue()) {
            // Each array holds one empty string, passed to PlayTask as the URL, subtitle and logo.
            String[] urls = {""};
            String[] subs = {""};
            String[] logos = {""};
            new PlayTask(this, episodeId, urls, subs, logos, name, 4).execute(new Integer[0]);
            return;
        }
        // A rerun episode plays its broadcast in the rerun player, which reads the channel, the
        // start time and the title, and steps through the season like VodPlayer2.
        if (!"".equals(this.pickedEpisode.getOrDefault("start_time", ""))) {
            Intent rerun = new Intent(getApplicationContext(), RerunPlayerActivity2.class);
            rerun.putExtra("TYPE", "serie");
            rerun.putExtra("CODE", code);
            rerun.putExtra("SEASON", season);
            rerun.putExtra("EPISODE", episode);
            // The cast expects the row to store channel as a String; a missing key passes null.
            rerun.putExtra("LASTCHANNEL", (String) this.pickedEpisode.get("channel"));
            rerun.putExtra("start_time", (String) this.pickedEpisode.get("start_time"));
            rerun.putExtra("title_name_tha", name);
            startActivity(rerun);
            return;
        }
        // Reached when the picked row has no start_time or an empty one. SERVER is forwarded from
        // the intent that opened this screen, so it is null if that intent lacked it.
        Intent intent = new Intent(getApplicationContext(), VodPlayer2.class);
        intent.putExtra("TYPE", "serie");
        intent.putExtra("CODE", code);
        intent.putExtra("SERVER", getIntent().getStringExtra("SERVER"));
        intent.putExtra("SEASON", season);
        intent.putExtra("EPISODE", episode);
        intent.putExtra("EPISODE_ID", episodeId);
        intent.putExtra("LASTPOS_ID", lastPosId);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // All preference reads happen before super.onCreate; screen must be known before the
        // action bar branch and the layout branch below.
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        userInfo.getString("languagesaved", "th");
        session = userInfo.getString("Session", "");
        this.extPlayer = Boolean.valueOf(userInfo.getBoolean("extplayer", false));
        this.screen = userInfo.getString("screen", "phone");
        apiServer = userInfo.getString("api_server", "nope");
        staticServer = userInfo.getString("static_server", "nope");
        super.onCreate(savedInstanceState);
        if (this.screen.equals("tablet")) {
            // Tablets hide the action bar and go full screen without locking orientation.
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ActionBar actionBar = getSupportActionBar();
            // Throws NullPointerException if the theme supplies no action bar, before the home
            // button and portrait lock are applied.
            Objects.requireNonNull(actionBar);
            actionBar.setHomeButtonEnabled(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_series_episodes);
        this.thumbView = findViewById(R.id.imgThumb);
        this.backgroundView = findViewById(R.id.imgBg);
        this.episodeGrid = findViewById(R.id.epList);
        this.titleView = findViewById(R.id.txtSerieTitle);
        this.subtitleView = findViewById(R.id.txtSerieSubTitle);
        this.progressBar = findViewById(R.id.loader);
        this.backButton = findViewById(R.id.btnBack);
        this.episodeMenu = findViewById(R.id.epMenu);
        this.serieName = getIntent().getStringExtra("SERIE_NAME");
        // Integer.parseInt throws NumberFormatException if SERIE_CODE is missing or not a decimal
        // number, which aborts onCreate.
        this.serieCode = Integer.valueOf(Integer.parseInt(getIntent().getStringExtra("SERIE_CODE")));
        if (!this.screen.equals("phone")) {
            this.seasons = (ArrayList) getIntent().getSerializableExtra("SEASON");
            // Shows the first season's number: a first map with season_number "3" gives "Season
            // 3"; an empty list throws IndexOutOfBoundsException.
            this.subtitleView.setText("Season " + (String) ((HashMap) this.seasons.get(0)).get("season_number"));
        } else {
            // Phones receive SEASON as a numeric string, so "2" gives "Season 2"; a missing or
            // non-numeric value throws NumberFormatException.
            this.seasonNumber = Integer.valueOf(Integer.parseInt(getIntent().getStringExtra("SEASON")));
            this.subtitleView.setText("Season " + this.seasonNumber);
        }
        this.bgUrl = getIntent().getStringExtra("BG_URL");
        this.titleView.setText(this.serieName);
        this.backButton.setOnClickListener(new ActionClickListener(3, this));
        // For serieCode 123 and seasonNumber 2 this is staticServer + image_path +
        // "series/thumbs/123/S2/thumb.jpg".
        String thumbUrl = staticServer + getResources().getString(R.string.image_path) + "series/thumbs/" + this.serieCode + "/S" + this.seasonNumber + "/thumb.jpg";

        // ALL keeps both the downloaded data and the decoded result on disk for both loads below;
        // the thumbnail request also passes Integer.MIN_VALUE for both sizes, Glide's marker for
        // original size, so it is not scaled to the view.
        DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL;

        // Phones show the season thumbnail, other screens the series background.
        Glide.with(getApplicationContext())
                .load(this.screen.equals("phone") ? thumbUrl : this.bgUrl)
                .placeholder(R.drawable.placeholder)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .diskCacheStrategy(cacheStrategy)
                .into(this.thumbView);

        // The background always loads bgUrl, cut with 50-pixel rounded corners, whatever the
        // screen type.
        Glide.with(getApplicationContext())
                .load(this.bgUrl)
                .placeholder(R.drawable.background)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(50)))
                .diskCacheStrategy(cacheStrategy)
                .into(this.backgroundView);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's home/up item is handled, by finishing; phones enable that button
        // in onCreate.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    public final void saveScrollPos(Integer pos) {
        // commit writes synchronously on the calling thread; the value goes under "eps_scroll_pos"
        // and does not touch the scrollPos field.
        SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putInt("eps_scroll_pos", pos.intValue());
        editor.commit();
    }
}
