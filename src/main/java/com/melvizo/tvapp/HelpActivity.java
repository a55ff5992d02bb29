/*
 * Full-screen help screen. onCreate copies the session and API server from the "ihdfiveUserInfo"
 * preferences into static fields, shows the activity_help layout, then starts an ApiTask with
 * function id 2 on the thread pool, passing this activity. resellerContactText and message are
 * public, so code holding the activity can reach them.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.ApiTask;

import java.util.Locale;

public class HelpActivity extends Activity {
    public String message;
    public TextView resellerContactText;

    /**
     * Static, so every instance shares these values and each onCreate overwrites them; the session
     * defaults to "" and the server to "nope".
     */
    public static String session="";
    public static String apiServer="";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        settings.getString("languagesaved", "th");
        session = settings.getString("Session","");
        apiServer = settings.getString("api_server", "nope");
        settings.getString("static_server", "nope");
        super.onCreate(savedInstanceState);

        // This call must precede setContentView; the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // hide the statusbar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_help);
        resellerContactText = findViewById(R.id.resellercontact);

        final int function_id = 2;

        // The activity is passed both to the constructor and as the execute argument; the thread
        // pool lets the task run alongside other AsyncTasks.
        new ApiTask(function_id, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        // With nothing saved, the screen is forced to Thai at 240 dpi and 1280 dp width,
        // overriding what the device reports.
        String langStr = settings.getString("languagesaved", "th");
        Locale customLocale = new Locale(langStr);

        int dpi = settings.getInt("screen_scale",240);
        int dpWidth = settings.getInt("screen_width",1280);

        overrideConfiguration.densityDpi = dpi;
        overrideConfiguration.screenWidthDp = dpWidth;

        overrideConfiguration.locale = customLocale;
        applyOverrideConfiguration(overrideConfiguration);
    }
}
