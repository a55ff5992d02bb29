/*
 * Shows a fixed two-item subtitle language choice. onCreate stores the saved session and API
 * server in static fields and builds Thai and English entries in code. It binds them through a
 * PanelAdapter and passes the same list to an ItemClickListener with the argument 13. It inflates
 * the same layout resource as the audio settings screen. attachBaseContext swaps in the saved
 * locale, density and screen width.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bgnung.android.R;

import app.tvui.ItemClickListener;
import app.tvui.PanelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SettingsVodSubs extends Activity {
    /**
     * Static, so the value is shared by every instance; each onCreate overwrites it.
     */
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
        setContentView(R.layout.activity_settings_vod_audio);
        listView = findViewById(R.id.listView);

        // fixed list of subtitle languages
        ArrayList<HashMap<String, String>> subtitleLanguages = new ArrayList<HashMap<String, String>>();
          ListAdapter adapter;

          // Entries keep the value and public_name keys with identical text, Thai first and
          // English second. The adapter and the listener share this list, so both see that order.
          HashMap<String, String> thaiSubs = new HashMap<String, String>();
          thaiSubs.put("value", "Thai");
          thaiSubs.put("public_name", "Thai");
          subtitleLanguages.add(thaiSubs);

        HashMap<String, String> englishSubs = new HashMap<String, String>();
        englishSubs.put("value", "English");
        englishSubs.put("public_name", "English");
        subtitleLanguages.add(englishSubs);

          // The application context passed here lacks the locale and density overrides applied to
          // this Activity.
          adapter = new PanelAdapter(2, getApplicationContext(), subtitleLanguages);

        listView.setAdapter(adapter);

    listView.setOnItemClickListener(new ItemClickListener(this, subtitleLanguages, 13));
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        // Read only after super.attachBaseContext, since preference access goes through the base
        // context that call installs.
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
}
