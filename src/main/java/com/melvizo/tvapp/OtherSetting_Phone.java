/*
 * Phone version of the settings menu: a list of text entries, each of which hands its click to
 * SettingsMenuClickListener with its own code. attachBaseContext applies the saved locale, density
 * and width before resources load. onCreate copies the session token and API server from
 * preferences into this class's own static fields, which are separate from those in OtherSetting.
 * Each of the seven entries gets its own code from 0 to 6, in the order the entries are bound.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.SettingsMenuClickListener;

import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

public class OtherSetting_Phone extends AppCompatActivity {
    /**
     * Overwritten by each onCreate from preferences; "nope" is the API server default when none is
     * saved.
     */
    public static String sessionToken = "";
    public static String apiServer = "";
    public TextView topUpView,editPinView, packagesView, accountView, logoutView, helpView, settingView;
    /**
     * A single params object owned by this activity; onCreate adds a 5-pixel end margin to it.
     */
    public final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        Configuration overrideConfiguration = new Configuration(context.getResources().getConfiguration());
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String languageToLoad = pref.getString("languagesaved", "th");
        Locale locale = new Locale(languageToLoad);
        int screenDensity = pref.getInt("screen_scale", 240);
        int screenWidth = pref.getInt("screen_width", 1280);
        overrideConfiguration.densityDpi= screenDensity;
        overrideConfiguration.screenWidthDp = screenWidth;
        overrideConfiguration.locale = locale;

        applyOverrideConfiguration(overrideConfiguration);
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        final SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = pref.getString("languagesaved", "th");
        sessionToken = pref.getString("Session", "");
        apiServer =  pref.getString("api_server", "nope");
        String staticServer =  pref.getString("static_server", "nope");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_othersetting_phone);
        // Get elements
        accountView = findViewById(R.id.btnAccount);
        settingView = findViewById(R.id.btnSetting);
        editPinView = findViewById(R.id.btnEditPin);
        topUpView = findViewById(R.id.btnTopUp);
        packagesView = findViewById(R.id.btnPackages);
        helpView = findViewById(R.id.btnHelp);
        logoutView = findViewById(R.id.btnLogout);
        layoutParams.setMarginEnd(5);

        // Click listeners

        accountView.setOnClickListener(new SettingsMenuClickListener(this,0));
        settingView.setOnClickListener(new SettingsMenuClickListener(this,1));
        editPinView.setOnClickListener(new SettingsMenuClickListener(this,2));
        topUpView.setOnClickListener(new SettingsMenuClickListener(this,3));
        packagesView.setOnClickListener(new SettingsMenuClickListener(this,4));
        helpView.setOnClickListener(new SettingsMenuClickListener(this,5));
        logoutView.setOnClickListener(new SettingsMenuClickListener(this,6));
    }
}
