/*
 * Shows a fixed two-item audio track choice. onCreate stores the saved session and API server in
 * static fields and builds the entries in code. It binds them to a PanelAdapter and passes the
 * same list to an ItemClickListener with the argument 12. attachBaseContext applies the saved
 * locale, density and screen width before any layout is inflated.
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

public class SettingsVodAudio extends Activity {
    /**
     * Static and shared across instances; each onCreate replaces it with the stored preference.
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

        // fixed list of audio tracks
        ArrayList<HashMap<String, String>> audios = new ArrayList<HashMap<String, String>>();
          ListAdapter adapter;

          // Each entry carries a value key and a public_name key holding the same text; the list
          // order is Thai then Soundtrack.
          HashMap<String, String> thaiAudio = new HashMap<String, String>();
          thaiAudio.put("value", "Thai");
          thaiAudio.put("public_name", "Thai");
          audios.add(thaiAudio);

        HashMap<String, String> soundtrackAudio = new HashMap<String, String>();
        soundtrackAudio.put("value", "Soundtrack");
        soundtrackAudio.put("public_name", "Soundtrack");
        audios.add(soundtrackAudio);

          // The adapter gets the application context, which does not carry the overrides applied
          // to this Activity in attachBaseContext.
          adapter = new PanelAdapter(2, getApplicationContext(), audios);

        listView.setAdapter(adapter);

    // The listener receives the same list object as the adapter, so both see the same entries in
    // the same order.
    listView.setOnItemClickListener(new ItemClickListener(this, audios, 12));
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

        // Called from attachBaseContext because the override must be in place before the resources
        // are first used.
        applyOverrideConfiguration(overrideConfiguration);
    }
}
