/*
 * Shows the package listing in a grid. loadSettings reads the session, private flag, screen type
 * and servers; onCreate calls it before super.onCreate and then picks the layout mode. A tablet
 * gets a hidden action bar, full screen, sensor landscape and the MainMenu; a phone is locked to
 * portrait. Two tasks then start on the thread pool, an XmlLoadTask with kind 1 and an
 * ActivityApiTask with kind 5 for the packages path, so they may run at the same time. onResume
 * reloads settings and may rebuild the menu.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.GridView;

import com.bgnung.android.R;

import app.tvui.ActivityApiTask;
import app.tvui.FocusHighlighter;
import app.tvui.MainMenu;
import app.tvui.XmlLoadTask;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityPackage extends AppCompatActivity {

    public static String session = "";
    public static String apiServer = "";

    public GridView gridView;
    public Integer index;
    /**
     * Chained assignment in declaration order: index starts null, this initializer sets index to 0
     * and position takes the same value, so both hold 0.
     */
    public Integer position = index = 0;
    public String screenType = "phone";
    /**
     * Boxed, but loadSettings assigns it from getBoolean before onResume reads it, so the unboxing
     * there sees a value.
     */
    public Boolean privateEnabled = false;

    @Override
    public final void onCreate(Bundle arg) {
        loadSettings();
        super.onCreate(arg);

        setContentView(R.layout.activity_package);

        if (screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            MainMenu mainMenu = new MainMenu(this);
            mainMenu.setupMenu();
            mainMenu.loadUserInfo();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        gridView = findViewById(R.id.gridView);

        gridView.setOnFocusChangeListener(new FocusHighlighter(this, 4));

        ArrayList<String> arrayList = new ArrayList<>();

        XmlLoadTask xmlLoadTask = new XmlLoadTask(this, arrayList, 1);
        xmlLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        ArrayList<String> packageList = new ArrayList<>();
        String path = apiServer+getResources().getString(R.string.api_path)+"user/packages/listing/";
        String url = path +
                "?user_loggedsession=" + session;

        // the query holds the session, so only the path is logged
        Log.e("xmlurl",path);

        // ActivityApiTask receives a list here rather than an array, with mode 5.
        new ActivityApiTask(this, url, packageList, 5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Settings are read again so changes made while this screen was in the background take
        // effect.
        loadSettings();
        if (screenType.equals("tablet") && !privateEnabled && HomeActivity.pendingSetup) {
            // The shared flag is cleared before the menu is rebuilt, so later resumes skip the
            // rebuild until the flag is set again.
            HomeActivity.pendingSetup = false;
            MainMenu mainMenu = new MainMenu(this);
            mainMenu.setupMenu();
        }
    }

    public final void loadSettings() {
        SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String langCode = sp.getString("languagesaved", "th");
        session = sp.getString("Session", "");
        privateEnabled = sp.getBoolean("private_enabled", false);
        screenType = sp.getString("screen", "phone");
        // Missing server values fall back to string resources here, not to a literal.
        apiServer = sp.getString("api_server",
                getResources().getString(R.string.api_url_default));
        String staticServer = sp.getString("static_server",
                getResources().getString(R.string.static_url_default));
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Preferences are read through the base context, so this super call must come first.
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(sp.getString("languagesaved", "th"));
        override.densityDpi = sp.getInt("screen_scale", 240);
        override.screenWidthDp = sp.getInt("screen_width", 1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

}
