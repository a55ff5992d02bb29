/*
 * A quality settings screen. attachBaseContext overrides locale, screen width and density from
 * saved preferences before resources load. onCreate stores the session and API server in static
 * fields. It then starts XmlLoadTask kind 18 to fill a list and attaches ItemClickListener kind 16
 * to the same list.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ListView;

import com.bgnung.android.R;

import app.tvui.XmlLoadTask;
import app.tvui.ItemClickListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Quality settings screen. It shares its list instance between loader and click listener like
 * SettingsVodActivity.
 */
public class SettingsVodQuality extends Activity {
    /**
     * Static, so every instance shares these values and each onCreate replaces them.
     */
    public static String session = "";
    public static String apiServer = "";
    public ListView qualityList;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Same display override as VodPlayer2, but with "th" as the fallback language.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        // Needs the base context attached by super.attachBaseContext above, or the preferences
        // cannot be read.
        SharedPreferences data = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        // Retrieve preferences for display and language
        final String languageSaved = data.getString("languagesaved", "th");
        Locale locale = new Locale(languageSaved);

        // The defaults give 1.5 pixels per dp, since 240 / 160 = 1.5.
        int screenScale = data.getInt("screen_scale", 240);  // Default to 240 DPI
        int screenWidth = data.getInt("screen_width", 1280); // Default to 1280 width

        // Set new locale and display configuration
        configuration.locale = locale;
        configuration.screenWidthDp = screenWidth;
        configuration.densityDpi = screenScale;

        // Apply the override configuration
        applyOverrideConfiguration(configuration);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        final SharedPreferences data = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        data.getString("languagesaved", "th");
        session = data.getString("Session", "");

        // Falls back to "nope" when unset, whereas VodPlayer2 uses R.string.api_url_default.
        apiServer = data.getString("api_server", "nope");
        data.getString("static_server", "nope");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ettings_vod_quality);
        qualityList = this.findViewById(R.id.listView);
        ArrayList list = new ArrayList<>();
        // Loaded asynchronously, so items appear after onCreate returns.
        new XmlLoadTask(this,list,18).execute();
        qualityList.setOnItemClickListener(new ItemClickListener(this, list, 16));
    }
}
