/*
 * Builds a server picker screen. onCreate copies the saved session and API server into static
 * fields. It then gives one empty list to an XmlLoadTask with the argument 14 and the same list to
 * an ItemClickListener with the argument 11. attachBaseContext runs earlier in the lifecycle and
 * swaps in the locale, density and screen width stored in the ihdfiveUserInfo preferences.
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
import java.util.HashMap;
import java.util.Locale;

public class SettingsTvServer extends Activity {
    public static String session = "";
    public static String apiServer = "";
    public ListView listView;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = settings.getString("languagesaved", "th");
        session = settings.getString("Session", "");
        apiServer = settings.getString("api_server", "nope");
        String staticServer = settings.getString("static_server", "nope");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_tv_server);
        listView = findViewById(R.id.listView);

        // the server list is filled by the load task
        ArrayList<HashMap<String, String>> servers = new ArrayList<HashMap<String, String>>();


            // The task and the listener hold the same list object, so anything the task adds is
            // also visible to the listener.
            new XmlLoadTask(SettingsTvServer.this, servers, 14).execute();

        listView.setOnItemClickListener(new ItemClickListener(this, servers, 11));
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        // Read after super.attachBaseContext, since preference access goes through the base
        // context that call installs.
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = settings.getString("languagesaved", "th");
        Locale uiLocale = new Locale(language);
        int screen_scale = settings.getInt("screen_scale", 240);
        int screen_width = settings.getInt("screen_width", 1280);


        // With the defaults, 240 dpi is 1.5 times the 160 dpi baseline, so 1280 dp spans 1920
        // pixels.
        overrideConfiguration.densityDpi = screen_scale;
        overrideConfiguration.screenWidthDp = screen_width;

        overrideConfiguration.locale = uiLocale;

        applyOverrideConfiguration(overrideConfiguration);
    }
}
