/*
 * Lets the user pick a TV resolution from a list. onCreate loads preferences into static session
 * and API server fields, then starts an XML load and sets a click listener on the same list
 * object, so clicks see whatever the load adds to it.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ListView;

import com.bgnung.android.R;

import app.tvui.ItemClickListener;
import app.tvui.XmlLoadTask;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsTvRes extends Activity {
    public static String session = "";
    public static String apiServer = "";
    public ListView resList;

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
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        userInfo.getString("languagesaved", "th");
        // Set before super.onCreate and shared by every instance of this class.
        session = userInfo.getString("Session", "");
        apiServer = userInfo.getString("api_server", "nope");
        userInfo.getString("static_server", "nope");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_tv_res);
        this.resList = findViewById(R.id.listView);
        // One list instance is shared by the load task and the click listener.
        ArrayList resolutions = new ArrayList();
        new XmlLoadTask(this, resolutions, 13).execute(new String[0]);
        this.resList.setOnItemClickListener(new ItemClickListener(this, resolutions, 10));
    }
}
