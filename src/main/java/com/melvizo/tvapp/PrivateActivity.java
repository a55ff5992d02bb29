/*
 * Hosts a category gallery and movie grid backed by one shared preference store. loadPreferences
 * copies settings into static and instance fields. onCreate picks the tablet or phone setup, flags
 * a refresh when the cached category time is over 120 minutes old, starts a category load on the
 * serial executor, and resets the saved category and scroll positions. onResume reloads settings
 * and restores the gallery selection from saved keys. Static helpers read and write per-key cache
 * times in seconds, and playInMxPlayer hands a URL to an external player app or opens its store
 * page.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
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
import android.widget.Toast;

import com.bgnung.android.R;

import app.tvui.CategoryLoadTask;
import app.tvui.MainMenu;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

public class PrivateActivity extends AppCompatActivity {
    public static String sessionId = "";

    /**
     * Static fields outlive any one instance; loadPreferences rewrites language, sessionId and
     * apiServer on every onCreate and onResume.
     */
    public static String language = "th", apiServer = "", channelCode = "", channelName = "", channelIcon = "";

    static {
        // Runs once when the class is first initialised; if the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown at that point and the activity cannot be created.
        System.loadLibrary("keys");
    }

    /**
     * Given in minutes; onCreate multiplies it by 60 to compare against seconds.
     */
    public final Integer cacheMinutes = 120;
    public PrivateActivity activity = null;
    public int loadStatus;
    public ProgressBar loader;
    public Gallery categoryGallery;
    public GridView movieGrid;
    public String movieCat = "", seriesCat = "", rerunsCat = "", lastCatName = "";
    public ImageView backgroundImage;
    /**
     * These initial values are replaced in loadPreferences, where privateEnabled falls back to
     * false if unset.
     */
    public Boolean privateEnabled = true, externalPlayer = false, needsRefresh = false;
    public int retryCount = 0, scrollPos = 0;
    public String screenType = "phone";
    public Integer lastCacheTime = 0, lastCatPos = 0, savedPos = 0;
    public String lastCat = "new";

    public static native String getNativeKey();

    /**
     * The key is sharedKey + "_last_cache_" + type, so "movie" and "list" read
     * "movie_last_cache_list"; 0 comes back when nothing was stored.
     */
    public static int getLastCacheTime(PrivateActivity activity, String sharedKey, String type) {
        SharedPreferences sharedPref = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        return sharedPref.getInt(sharedKey + "_last_cache_" + type, 0);
    }

    /**
     * Stores the current epoch time in whole seconds, cast to int, under the same key
     * getLastCacheTime reads. commit writes synchronously on the calling thread, and its result is
     * not checked.
     */
    public static void setLastCacheTime(PrivateActivity activity, String sharedKey, String type) {
        SharedPreferences sharedPref = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor sp = sharedPref.edit();
        sp.putInt(sharedKey + "_last_cache_" + type, (int) (System.currentTimeMillis() / 1000L));
        sp.commit();
    }

    @Override
    public final void attachBaseContext(Context base) {
        // Same override as the packages screen: the base context is attached first so preferences
        // can be read, then the saved locale, 240 dpi and 1280 dp defaults are applied before any
        // resource use.
        super.attachBaseContext(base);
        Configuration override = new Configuration(base.getResources().getConfiguration());
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String langCode = settings.getString("languagesaved", "th");
        Locale locale = new Locale(langCode);
        override.densityDpi = settings.getInt("screen_scale", 240);
        override.screenWidthDp = settings.getInt("screen_width", 1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Preferences are loaded before super.onCreate so that screenType and lastCacheTime are
        // set when the layout and refresh checks below use them.
        loadPreferences();
        // Super
        super.onCreate(savedInstanceState);
        // Set the content layout
        setContentView(R.layout.activity_private);
        loader = findViewById(R.id.loader);
        TextView textNoData = findViewById(R.id.noData);
        loader.setVisibility(View.GONE);
        categoryGallery = findViewById(R.id.listCatMov);
        movieGrid = findViewById(R.id.movieList);
        Button menuBtn = findViewById(R.id.btnMenuXxx);
        backgroundImage = findViewById(R.id.page_background);
        // Tablets get full screen, sensor landscape and a MainMenu whose setupMenu runs before
        // loadUserInfo; every other screen type is locked to portrait.
        if (screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            MainMenu menu = new MainMenu(this);
            menu.setupMenu();
            menu.loadUserInfo();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Check if the manual refresh is needed
        activity = this;
        int now = (int) (System.currentTimeMillis() / 1000L);
        // The age check works in seconds. With lastCacheTime 1000 and now 8300, the difference
        // 7300 exceeds 120*60 = 7200, so needsRefresh becomes true; an unset time of 0 always
        // exceeds it.
        if (now - lastCacheTime > cacheMinutes.intValue() * 60) {
            needsRefresh = true;
        }
        loader.setVisibility(View.VISIBLE);
        ArrayList apiResult = new ArrayList<>();
        // SERIAL_EXECUTOR runs AsyncTasks one at a time across the process, so this load waits
        // behind any other serially executed task; it receives the same now used for the age
        // check.
        new CategoryLoadTask(this, now, apiResult, 1).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);
        // Reset preferences
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        // On each creation the movie, series and reruns positions are reset to 0 and their last
        // category to "xxxxx". commit is synchronous, so these values are stored before onCreate
        // returns.
        SharedPreferences.Editor sp = sharedPref.edit();
        sp.putInt("movie_last_cat_pos", 0);
        sp.putInt("series_last_cat_pos", 0);
        sp.putInt("reruns_last_cat_pos", 0);
        sp.putString("movie_last_cat", "xxxxx");
        sp.putString("series_last_cat", "xxxxx");
        sp.putString("reruns_last_cat", "xxxxx");
        sp.putInt("movie_scroll_pos", 0);
        sp.putInt("series_scroll_pos", 0);
        sp.putInt("reruns_scroll_pos", 0);
        sp.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();
        loadPreferences();
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        // Reads the "xxx_" keys, not the movie, series or reruns keys reset in onCreate, with
        // position 0 and category "new" when absent. categoryGallery must already be set, which
        // onCreate does before the first onResume.
        lastCatPos = settings.getInt("xxx_last_cat_pos", 0);
        lastCat = settings.getString("xxx_last_cat", "new");
        categoryGallery.setSelection(lastCatPos);
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished; HomeActivity is
        // started on top of it.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    public final void loadPreferences() {
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        language = settings.getString("languagesaved", "th");
        sessionId = settings.getString("Session", "");
        privateEnabled = settings.getBoolean("private_enabled", false);
        boolean classicHome = settings.getBoolean("classichome", false);
        externalPlayer = settings.getBoolean("extplayer", false);
        screenType = settings.getString("screen", "phone");
        // The server settings fall back to resource defaults here, unlike the "nope" fallback used
        // by the other activities.
        apiServer = settings.getString("api_server", getResources().getString(R.string.api_url_default));
        String staticSrv = settings.getString("static_server", getResources().getString(R.string.static_url_default));
        // This value is the cache time that onCreate compares against now.
        lastCacheTime = settings.getInt("vodcats_last_cache", 0);
    }

    /**
     * Checks the first package id, then the fallback id. With neither installed, it shows a toast,
     * opens the store page for the fallback and returns without playing.
     */
    public final void playInMxPlayer(int position, String urlString, String title) {
        PackageManager packageManager = getPackageManager();
        boolean proExists = false;
        try {
            packageManager.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            proExists = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (!proExists) {
            boolean freeExists = false;
            try {
                getPackageManager().getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                freeExists = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (!freeExists) {
                Toast.makeText(getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                startActivity(intent);
                return;
            }
        }
        Intent playerIntent = new Intent("android.intent.action.VIEW");
        Uri video = Uri.parse(urlString);
        playerIntent.setDataAndType(video, "*/mkv");
        boolean isPro = false;
        // The first id is checked again to choose an explicit activity; the fallback's activity
        // class sits under its own package name, while the first id's class does not.
        try {
            getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            isPro = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (!isPro) {
            playerIntent.setPackage("com.mxtech.videoplayer.ad");
            playerIntent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        } else {
            playerIntent.setPackage("com.mxtech.videoplayer.pro");
            playerIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }
        // The extras carry the title, start position and a request for a result, and the player is
        // started with request code 0.
        playerIntent.putExtra("secure_uri", true);
        playerIntent.putExtra("title", title);
        playerIntent.putExtra("position", position);
        playerIntent.putExtra("return_result", true);
        startActivityForResult(playerIntent, 0);
    }
}
