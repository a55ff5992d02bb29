/*
 * Shows the sports listing. loadPreferences copies stored settings into fields and runs before
 * super.onCreate and again at the start of every onResume, so onResume acts on fresh values.
 * onCreate picks a fullscreen landscape layout with a MainMenu for the tablet screen type, or
 * portrait otherwise. It then shows the loader and starts an XmlLoadTask with the argument 15 on
 * the thread pool. onResume hides or shows the menu button by the private mode setting and
 * rebuilds the menu when HomeActivity.pendingSetup is set.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.MainMenu;
import app.tvui.XmlLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SportActivity extends AppCompatActivity {


    static {
        // Runs once when the class is initialised, loading the native library that backs
        // getNativeKey; loading throws UnsatisfiedLinkError if the library is absent.
        System.loadLibrary("keys");
    }

public static String session = "";
public static String apiServer = "";
public static String defaultChannel = "hd-ch3";
/**
 * Both copy defaultChannel when the class is initialised, so later changes to defaultChannel do
 * not reach them.
 */
public static String channelCode = defaultChannel;
public static String channelIcon = defaultChannel;
public static String matchTitle = "";
public Boolean privateEnabled = false;
public GridView sportGrid;
public ProgressBar loader;

    public Boolean externalPlayer = false;
    public Button menuButton;

public String screenType = "phone";
public static native String getNativeKey();
public TextView noLiveText;
    /**
     * The server fallbacks come from string resources, so this needs the Activity's base context
     * attached, which holds from onCreate onward.
     */
    public final void loadPreferences() {
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = settings.getString("languagesaved", "th");
        session = settings.getString("Session", "");
        privateEnabled = settings.getBoolean("private_enabled",false);
        Boolean classichome = settings.getBoolean("classichome",false);
        externalPlayer = settings.getBoolean("extplayer",false);
        screenType = settings.getString("screen", "phone");
        apiServer = settings.getString("api_server", getResources().getString(R.string.api_url_default));
        String staticServer = settings.getString("static_server", getResources().getString(R.string.static_url_default));
    }
    
@Override
    public final void onCreate(Bundle savedInstanceState) {
    loadPreferences();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sport);


    menuButton = findViewById(R.id.btnMenuXxx);
    Button sportButton = findViewById(R.id.btnMenuSport);


    // menuButton is looked up before this branch because onResume touches it on tablets.
    if (screenType.equals("tablet")) {
        getSupportActionBar().hide();
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        MainMenu menu = new MainMenu(this);
        menu.setupMenu();
        menu.loadUserInfo();
    } else {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }




    sportGrid = findViewById(R.id.sportList);
    loader = findViewById(R.id.loader);
    noLiveText = findViewById(R.id.no_live);
    loader.setVisibility(View.VISIBLE);

    ArrayList<HashMap<String, String>> sportList = new ArrayList<HashMap<String, String>>();


    // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of queuing
    // on the default serial executor; the Activity is passed as the task argument.
    new XmlLoadTask(SportActivity.this, sportList, 15).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

}

@Override
public final void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);

    Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());

    SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
    String language = settings.getString("languagesaved", "th");
    Locale uiLocale = new Locale(language);
    int screen_scale = settings.getInt("screen_scale", 240);
    int screen_width = settings.getInt("screen_width", 1280);


    overrideConfiguration.densityDpi = screen_scale;
    overrideConfiguration.screenWidthDp = screen_width;

    overrideConfiguration.locale = uiLocale;

    applyOverrideConfiguration(overrideConfiguration);
}

// return to home on back pressed
@Override
public final void onBackPressed() {
    // Replaces the default back behaviour: HomeActivity is started and this Activity is not
    // finished here.
    Intent startIntent = new Intent(SportActivity.this, HomeActivity.class);
    startActivity(startIntent);

}

@Override
public final void onResume() {
    super.onResume();
    loadPreferences();
    // on tablets, hide the private menu button unless private mode is enabled
    if (screenType.equals("tablet")) {
        // This also runs right after onCreate, since onResume follows it. With private mode off,
        // the flag is cleared before the menu is rebuilt, so the rebuild happens once per setting
        // of the flag.
        if (privateEnabled == false) {
            menuButton.setVisibility(View.GONE);
            if (HomeActivity.pendingSetup == true) {
                HomeActivity.pendingSetup = false;
                MainMenu menu = new MainMenu(this);
                menu.setupMenu();
            }

        } else {
            menuButton.setVisibility(View.VISIBLE);
        }
    }
}
}
