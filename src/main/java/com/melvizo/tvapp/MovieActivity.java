/*
 * Movie browsing screen. It applies the same preference-driven configuration override as the login
 * screen, but with "th" as the default language. onCreate reads preferences, builds the tablet or
 * phone layout and queues the category load when the VOD category cache is older than two hours.
 * It also clears the other sections' saved category state. onResume restores the last category
 * position, and loadCategory queues item loads on the same serial executor.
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

import app.tvui.CategoryLoadTask;
import app.tvui.MainMenu;
import app.tvui.ActivityApiTask;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class MovieActivity extends AppCompatActivity {
    public Gallery catGallery;
    public GridView movieGrid;
    public ProgressBar loader;
    public ImageView pageBackground;
    public Button menuXxxButton;
    /**
     * Static fields overwritten by loadPreferences on each create and resume.
     */
    public static String session = "";
    public static String languageSaved = "th";
    public static String apiServer = "";
    public MovieActivity self = null;
    public Boolean privateEnabled = false;
    public int selectionToken;
    public String screenType = "phone";
    public Integer vodCatsLastCache = 0;
    public Boolean cacheExpired = false;
    /**
     * TTL of 120 minutes, compared as 7200 seconds against vodCatsLastCache.
     */
    public final Integer cacheTtlMinutes = 120; //int timeout
    /**
     * Restored in onResume from "movie_last_cat_pos" and "movie_last_cat"; onCreate leaves these
     * keys alone, so the saved movie position survives.
     */
    public Integer lastCatPos = 0;
    public Integer lastScrollPos = 0;
    public String lastCat = "new";

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration base = newBase.getResources().getConfiguration();
        Configuration configuration = new Configuration(base);

        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String languageSaved = prefs.getString("languagesaved", "th");
        Locale loc = new Locale(languageSaved);
        Integer intScreenScale = prefs.getInt("screen_scale", 240);
        Integer intScreenWidth = prefs.getInt("screen_width", 1280);
        configuration.densityDpi = intScreenScale;
        configuration.screenWidthDp = intScreenWidth;
        configuration.locale = loc;

        applyOverrideConfiguration(configuration);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so screenType and the cache stamp are known before the layout
        // is chosen; the base context is already attached, so preferences can be read.
        loadPreferences();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        loader = findViewById(R.id.loader);
        TextView noData = findViewById(R.id.noData);
        loader.setVisibility(View.GONE);
        catGallery = findViewById(R.id.listCatMov);
        movieGrid = findViewById(R.id.movieList);
        menuXxxButton = findViewById(R.id.btnMenuXxx);
        final Button menuVodButton = findViewById(R.id.btnMenuVod);
        pageBackground = findViewById(R.id.page_background);

        if (screenType.equals("tablet")) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // Only tablets build MainMenu and load the user info into it.
            MainMenu mainMenu = new MainMenu(this);
            mainMenu.setupMenu();
            mainMenu.loadUserInfo();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        self = this;
        // toIntExact throws instead of wrapping if the seconds value ever exceeds the int range.
        final Integer nowSeconds = Math.toIntExact(System.currentTimeMillis() / 1000);
        // MainActivity zeroes "vodcats_last_cache" at every launch, so the first visit after
        // launch always finds the difference above 7200 and marks the cache expired.
        if (nowSeconds - vodCatsLastCache > cacheTtlMinutes * 60) {
            cacheExpired = true;
        }
        loader.setVisibility(View.VISIBLE);
        ArrayList loadVars = new ArrayList<>();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so a loadCategory task
        // queued later waits until this category load has finished.
        new CategoryLoadTask(this, nowSeconds, loadVars, 0).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);

        // reset the saved category state of the other sections
        final SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("series_last_cat_pos", 0);
        editor.putInt("reruns_last_cat_pos", 0);
        editor.putInt("xxx_last_cat_pos", 0);
        // "xxxxx" and position 0 reset the series, reruns and xxx sections, so each starts fresh
        // when next opened.
        editor.putString("series_last_cat", "xxxxx");
        editor.putString("reruns_last_cat", "xxxxx");
        editor.putString("xxx_last_cat", "xxxxx");
        editor.putInt("series_scroll_pos", 0);
        editor.putInt("reruns_scroll_pos", 0);
        editor.putInt("xxx_scroll_pos", 0);
        editor.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();
        loadPreferences();
        if (screenType.equals("tablet")) {
            // The xxx menu button shows only while "private_enabled" is true, and MainActivity
            // clears that flag at every launch. HomeActivity.pendingSetup is cleared before the
            // menu is rebuilt, so only one resumed screen rebuilds it per request.
            if (!privateEnabled) {
                menuXxxButton.setVisibility(View.GONE);
                if (HomeActivity.pendingSetup) {
                    HomeActivity.pendingSetup = false;
                    MainMenu mainMenu = new MainMenu(this);
                    mainMenu.setupMenu();
                }
            } else {
                menuXxxButton.setVisibility(View.VISIBLE);
            }
        }
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        lastCatPos = userInfo.getInt("movie_last_cat_pos", 0);
        lastCat = userInfo.getString("movie_last_cat", "new");
        // Reselects the saved gallery position. Only the "fav" category is reloaded here; any
        // other category keeps what is already shown.
        catGallery.setSelection(lastCatPos);
        if (Objects.equals(lastCat, "fav")) {
            loadCategory(lastCat);
        }
    }

    public final void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        MovieActivity.languageSaved = prefs.getString("languagesaved", "th");
        MovieActivity.session = prefs.getString("Session", "");
        privateEnabled = prefs.getBoolean("private_enabled", false);
        prefs.getBoolean("classichome", false);
        prefs.getBoolean("extplayer", false);
        screenType = prefs.getString("screen", "phone");
        MovieActivity.apiServer = prefs.getString("api_server", getResources().getString(R.string.api_url_default));
        prefs.getString("static_server", getResources().getString(R.string.static_url_default));
        vodCatsLastCache = prefs.getInt("vodcats_last_cache", 0);
    }

    /**
     * Hides the grid and shows the loader before queueing ActivityApiTask with code 13 behind any
     * earlier task on the serial executor.
     */
    public final void loadCategory(String catSlug) {
        movieGrid.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        ArrayList movArray = new ArrayList<>();
        new ActivityApiTask(this, catSlug, movArray, 13).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);
    }

    /**
     * Writes the current seconds under a per-category key, for example "vod_last_cache_new" for
     * the slug "new"; commit writes synchronously.
     */
    public static void saveVodCacheTime(MovieActivity activity, String catSlug) {
        final Integer nowSeconds = Math.toIntExact(System.currentTimeMillis() / 1000);
        final SharedPreferences settings = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("vod_last_cache_" + catSlug, nowSeconds);
        editor.commit();
    }

    /**
     * Back opens HomeActivity without calling finish, so this activity stays on the back stack.
     */
    @Override
    public final void onBackPressed() {
        startActivity(new Intent(MovieActivity.this, HomeActivity.class));
    }

}
