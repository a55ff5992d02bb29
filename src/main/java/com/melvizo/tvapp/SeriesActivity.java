/*
 * Lists series by category. onCreate reads preferences, sets up either a full-screen landscape
 * tablet page with the main menu or a portrait phone page, decides whether the cached categories
 * are stale, queues the category load, and clears the remembered category and scroll state of the
 * movie, reruns and xxx sections. onResume re-reads preferences, shows or hides the private menu
 * button on tablets, restores the last selected category and reloads it only when it is "fav".
 * Both loads run on AsyncTask.SERIAL_EXECUTOR, so the background work of a load queued in onCreate
 * finishes before a favourites load queued in onResume starts.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.ActivityApiTask;
import app.tvui.CategoryLoadTask;
import app.tvui.MainMenu;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class SeriesActivity extends AppCompatActivity {
    /**
     * These statics are overwritten by loadPreferences on every create and resume.
     */
    public static String language = "th";
    public static String session = "";
    public static String apiServer = "";
    /**
     * Set to the newest instance in onCreate and never cleared in this class, so the most recently
     * created activity wins.
     */
    public static SeriesActivity instance;
    public int selectToken;
    public Gallery categoryGallery;
    public String screen = "phone";
    public GridView seriesGrid;
    public ProgressBar progressBar;
    public Button menuButton;
    public Boolean privateEnabled = false;
    /**
     * Epoch seconds of the last category cache, read from "vodcats_last_cache"; 0 when never
     * saved.
     */
    public Integer lastCacheTime = 0;
    /**
     * Lifetime in minutes; onCreate compares the cache age against cacheMinutes * 60 = 7200
     * seconds.
     */
    public final Integer cacheMinutes = 120;
    /**
     * Only ever set to true in this class, by onCreate when the cache is older than the lifetime.
     */
    public Boolean needsRefresh = false;
    public Integer lastCatPos = 0;
    public Integer scrollPos = 0;
    public String lastCat = "new";
    public ImageView pageBackground;

    /**
     * Stores the current time in whole seconds under "series_last_cache_" plus the category, e.g.
     * "series_last_cache_new"; the int cast is exact only while epoch seconds fit in 31 bits.
     */
    public static void saveCacheTime(SeriesActivity activity, String category) {
        int now = (int) (System.currentTimeMillis() / 1000L);
        SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putInt("series_last_cache_" + category, now);
        editor.commit();
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration newConfig = new Configuration(base.getResources().getConfiguration());
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(prefs.getString("languagesaved", "th"));
        newConfig.densityDpi = prefs.getInt("screen_scale", 240);
        newConfig.screenWidthDp = prefs.getInt("screen_width", 1280);
        newConfig.locale = locale;
        applyOverrideConfiguration(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Preferences load before super.onCreate and setContentView because screen decides the
        // branch below.
        loadPreferences();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        this.categoryGallery = findViewById(R.id.listCatSeries);
        this.seriesGrid = findViewById(R.id.SeriesList);
        this.progressBar = findViewById(R.id.loader);
        TextView noData = findViewById(R.id.noData);
        this.progressBar.setVisibility(View.GONE);
        this.menuButton = findViewById(R.id.btnMenuXxx);
        Button seriesButton = findViewById(R.id.btnMenuSeries);
        this.pageBackground = findViewById(R.id.page_background);

        if (this.screen.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Tablets lock to landscape and build the main menu with user info; phones lock to
            // portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            MainMenu menu = new MainMenu(this);
            menu.setupMenu();
            menu.loadUserInfo();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        instance = this;
        this.progressBar.setVisibility(View.VISIBLE);
        int now = (int) (System.currentTimeMillis() / 1000L);
        // With lastCacheTime 0 (never cached), now - 0 exceeds 7200, so a refresh is flagged; a
        // cache 3600 seconds old is not stale.
        if (now - this.lastCacheTime.intValue() > this.cacheMinutes.intValue() * 60) {
            this.needsRefresh = true;
        }
        ArrayList categories = new ArrayList();
        // now is handed to the task and this activity is the execute argument; the serial executor
        // runs it one at a time with every other task on that executor.
        new CategoryLoadTask(this, now, categories, 4).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);

        // Opening the series page resets the other sections' remembered position, category and
        // scroll; the series keys are left alone so onResume can restore them.
        SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putInt("movie_last_cat_pos", 0);
        editor.putInt("reruns_last_cat_pos", 0);
        editor.putInt("xxx_last_cat_pos", 0);
        editor.putString("movie_last_cat", "xxxxx");
        editor.putString("reruns_last_cat", "xxxxx");
        editor.putString("xxx_last_cat", "xxxxx");
        editor.putInt("movie_scroll_pos", 0);
        editor.putInt("reruns_scroll_pos", 0);
        editor.putInt("xxx_scroll_pos", 0);
        editor.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-read so changes made while away, such as the private toggle in settings, take effect
        // here.
        loadPreferences();
        if (this.screen.equals("tablet")) {
            if (!this.privateEnabled.booleanValue()) {
                this.menuButton.setVisibility(View.GONE);
                // pendingSetup is a one-shot flag: it is cleared before the rebuild, so each
                // request rebuilds the menu once.
                if (HomeActivity.pendingSetup.booleanValue()) {
                    HomeActivity.pendingSetup = false;
                    new MainMenu(this).setupMenu();
                }
            } else {
                this.menuButton.setVisibility(View.VISIBLE);
            }
        }
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        this.lastCatPos = Integer.valueOf(prefs.getInt("series_last_cat_pos", 0));
        this.lastCat = prefs.getString("series_last_cat", "new");
        // Restores the gallery to the saved position, 0 if none; only "fav" is reloaded here,
        // through loadCategory.
        this.categoryGallery.setSelection(this.lastCatPos.intValue());
        if (Objects.equals(this.lastCat, "fav")) {
            loadCategory("fav");
        }
    }

    public final void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        language = prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        this.privateEnabled = Boolean.valueOf(prefs.getBoolean("private_enabled", false));
        Boolean.valueOf(prefs.getBoolean("classichome", false));
        Boolean.valueOf(prefs.getBoolean("extplayer", false));
        this.screen = prefs.getString("screen", "phone");
        apiServer = prefs.getString("api_server", getResources().getString(R.string.api_url_default));
        prefs.getString("static_server", getResources().getString(R.string.static_url_default));
        this.lastCacheTime = Integer.valueOf(prefs.getInt("vodcats_last_cache", 0));
    }

    public final void loadCategory(String id) {
        // Hides the grid and shows the spinner, then queues the API task with a new list for this
        // category on the serial executor.
        this.seriesGrid.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        ArrayList seriesList = new ArrayList();
        new ActivityApiTask(this, id, seriesList, 21).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);
    }

    @Override
    public final void onBackPressed() {
        // super is not called, so back opens HomeActivity and this activity is not finished.
        startActivity(new Intent(this, HomeActivity.class));
    }
}
