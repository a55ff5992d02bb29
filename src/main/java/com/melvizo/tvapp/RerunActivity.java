/*
 * Shows the reruns screen: a category gallery over a grid, with an extra menu on tablets. The
 * "ihdfiveUserInfo" preferences drive everything. attachBaseContext applies the saved locale,
 * density and width before any layout is built. loadPreferences fills the shared fields in
 * onCreate and again in onResume. onCreate starts a CategoryLoadTask that is handed this activity,
 * and it clears the saved movie, series and xxx browsing positions, while onResume restores the
 * reruns category so the gallery reopens where it was left. Language, session and API server are
 * static, so other classes can read the values last loaded here.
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

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

public class RerunActivity extends AppCompatActivity {
    /**
     * Static so code outside this activity can read them; loadPreferences overwrites all three
     * from the preferences each time it runs.
     */
    public static String language = "th";
    public static String session = "";
    public static String apiServer = "";
    public Button menuButton;
    public ImageView pageBackground;
    public Gallery categoryGallery;
    public GridView rerunGrid;
    public ProgressBar progressBar;
    public Boolean privateEnabled = false;
    public String screenType = "phone";
    /**
     * Epoch seconds of the last category cache, read from "vodcats_last_cache"; 0 when nothing was
     * ever stored.
     */
    public Integer vodcatsLastCache = 0;
    public Boolean refreshDue = false;
    /**
     * Age limit for the category cache: 120 minutes, compared as 7200 seconds in onCreate.
     */
    public final Integer cacheMinutes = 120;
    /**
     * Restored in onResume from "reruns_last_cat_pos" and "reruns_last_cat".
     */
    public Integer rerunCatPos = 0;
    public int selectToken;
    public Integer scrollPos = 0;
    public String rerunCat = "rerun_latest";

    /**
     * Stamps the series entry with the current epoch seconds under "series_last_cache_" +
     * seriesId; commit writes synchronously, so the value is stored on return. Math.toIntExact
     * throws ArithmeticException once the second count passes Integer.MAX_VALUE.
     */
    public static void saveSeriesCacheTime(RerunActivity activity, String seriesId) {
        int currentTime = Math.toIntExact(System.currentTimeMillis() / 1000);
        SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putInt("series_last_cache_" + seriesId, currentTime);
        editor.commit();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so screenType and the cache time are already set when the
        // layout and orientation are chosen below.
        loadPreferences();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rerun);
        categoryGallery = findViewById(R.id.listCatRerun);
        rerunGrid = findViewById(R.id.RerunList);
        progressBar = findViewById(R.id.loader);
        TextView txtNoData = findViewById(R.id.noData);
        progressBar.setVisibility(View.GONE);
        menuButton = findViewById(R.id.btnMenuXxx);
        Button menuRerunButton = findViewById(R.id.btnMenuRerun);
        pageBackground = findViewById(R.id.page_background);
        // Tablets get a full-screen landscape view with the shared MainMenu set up and user info
        // loaded; every other screen type is locked to portrait.
        if (screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            MainMenu menu = new MainMenu(RerunActivity.this);
            menu.setupMenu();
            menu.loadUserInfo();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        progressBar.setVisibility(View.VISIBLE);
        Integer currentTime = Math.toIntExact(System.currentTimeMillis() / 1000);
        // Marks a refresh when the cache is older than 7200 seconds; a stamp of 0 (never cached)
        // always qualifies, as does one made 3 hours (10800 s) ago. refreshDue is never set back
        // to false here.
        if (currentTime - vodcatsLastCache > cacheMinutes * 60) {
            refreshDue = true;
        }
        ArrayList categoryList = new ArrayList<String[]>();
        // The task gets an empty list to fill and runs on the serial executor, so it queues behind
        // any other serially executed AsyncTask.
        new CategoryLoadTask(RerunActivity.this, currentTime, categoryList, 2).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, RerunActivity.this);
        // Resets the saved category position, category and scroll position of the movie, series
        // and xxx screens; the reruns keys are left alone so onResume can restore them.
        SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putInt("movie_last_cat_pos", 0);
        editor.putInt("series_last_cat_pos", 0);
        editor.putInt("xxx_last_cat_pos", 0);
        editor.putString("movie_last_cat", "xxxxx");
        editor.putString("series_last_cat", "xxxxx");
        editor.putString("xxx_last_cat", "xxxxx");
        editor.putInt("movie_scroll_pos", 0);
        editor.putInt("series_scroll_pos", 0);
        editor.putInt("xxx_scroll_pos", 0);
        editor.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Preferences are read again because another screen may have changed them while this one
        // was paused.
        loadPreferences();
        if (screenType.equals("tablet")) {
            // The menu button shows only when private_enabled is set. HomeActivity.pendingSetup is
            // a one-shot flag: it is cleared before the menu is rebuilt, so the rebuild happens
            // once.
            if (!privateEnabled) {
                menuButton.setVisibility(View.GONE);
                if (HomeActivity.pendingSetup) {
                    HomeActivity.pendingSetup = false;

                    MainMenu menu = new MainMenu(RerunActivity.this);
                    menu.setupMenu();
                }
            } else {
                menuButton.setVisibility(View.VISIBLE);
            }
        }
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        // Falls back to position 0 and "rerun_latest" when nothing was saved; the gallery
        // selection then follows the restored position.
        rerunCatPos = userInfo.getInt("reruns_last_cat_pos", 0);
        rerunCat = userInfo.getString("reruns_last_cat", "rerun_latest");
        categoryGallery.setSelection(rerunCatPos);
    }

    public final void loadPreferences() {
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        language = userInfo.getString("languagesaved", "th");
        session = userInfo.getString("Session", "");
        privateEnabled = userInfo.getBoolean("private_enabled", false);
        Boolean classic = userInfo.getBoolean("classichome", false);
        Boolean extPlayer = userInfo.getBoolean("extplayer", false);
        screenType = userInfo.getString("screen", "phone");
        // When no server is stored, the API server falls back to the api_url_default string
        // resource.
        apiServer = userInfo.getString("api_server", getResources().getString(R.string.api_url_default));
        String staticServer = userInfo.getString("static_server", getResources().getString(R.string.static_url_default));
        vodcatsLastCache = userInfo.getInt("vodcats_last_cache", 0);
    }

    @Override
    public final void onBackPressed() {
        // Opens HomeActivity instead of the default back handling, so the back key does not finish
        // this activity.
        Intent homeIntent = new Intent(RerunActivity.this, HomeActivity.class);
        startActivity(homeIntent);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // super.attachBaseContext must come first, because getSharedPreferences goes through the
        // base context it installs.
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String languagesaved = userInfo.getString("languagesaved", "th");
        Locale uiLocale = new Locale(languagesaved);
        Integer densityDpi = userInfo.getInt("screen_scale", 240);
        Integer screenWidth = userInfo.getInt("screen_width", 1280);
        // The stored density (default 240 dpi), width in dp (default 1280) and language (default
        // "th") replace the device values for every resource this activity loads.
        overrideConfiguration.densityDpi = densityDpi;
        overrideConfiguration.screenWidthDp = screenWidth;         // Screen Width
        overrideConfiguration.locale = uiLocale;
        applyOverrideConfiguration(overrideConfiguration);
    }

}
