/*
 * Settings screen for playback, server, language and account actions. attachBaseContext applies
 * the saved locale, density and width. onCreate copies the session token and API server into
 * static fields, binds the buttons to SettingsClickListener codes and starts a SettingsLoadTask in
 * mode 0. onResume starts a mode-1 load and re-reads the VIP and external-player flags from
 * preferences, so values changed while the screen was away appear in its buttons. The set methods
 * send fire-and-forget GET requests through XmlApiClient. The toggle methods write their flag
 * straight back to the same preferences file.
 */
package com.melvizo.tvapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bgnung.android.R;

import app.tvui.ActivityApiTask;
import app.tvui.SettingsClickListener;
import app.tvui.SettingsLoadTask;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import xmlapi.XmlApiClient;

public class OtherSetting extends AppCompatActivity {
    /**
     * Overwritten by each onCreate from the saved language, defaulting to "th".
     */
    public static String language = "th";
    public static String sessionToken = "";
    public static String apiServer = "";
    /**
     * Mirror the "private_enabled" and "extplayer" preferences. The toggles and onResume keep each
     * button label in step with its flag.
     */
    public Boolean vipEnabled = false;
    public Boolean mxEnabled = false;
    public String screenType = "phone";

    public Button topUpButton, packagesButton, quality1080Button, quality720Button, quality480Button,
            quality360Button, serverAutoButton, serverAButton, serverBButton, helpButton, langEngButton, langThaiButton, logoutButton, vipButton, mxButton;
    public TextView nameView, phoneView, pointsView, packageView;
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
        // Read before super.onCreate, so screenType and the session values are set before any
        // layout or listener code runs.
        final SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        language = pref.getString("languagesaved", "th");
        sessionToken = pref.getString("Session", "");
        vipEnabled = pref.getBoolean("private_enabled", false);
        mxEnabled = pref.getBoolean("extplayer", false);
        screenType = pref.getString("screen", "phone");
        apiServer =  pref.getString("api_server", "nope");
        final String staticServer =  pref.getString("static_server", "nope");
        Log.d("extpref", mxEnabled.toString());
        Log.d("privatepref", vipEnabled.toString());
        super.onCreate(savedInstanceState);
        layoutParams.setMarginEnd(5);
        setContentView(R.layout.activity_othersetting);
        // Only tablets lose the action bar and go fullscreen; this screen enables no Up arrow on
        // other screens.
        if (screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Get elements
        topUpButton = findViewById(R.id.btnTopUp);
        packagesButton = findViewById(R.id.btnPackages);
        helpButton = findViewById(R.id.btnHelp);
        logoutButton = findViewById(R.id.btnLogout);
        nameView = findViewById(R.id.editTextName);
        phoneView = findViewById(R.id.editTextPhone);
        packageView = findViewById(R.id.packageInfo);
        pointsView = findViewById(R.id.pointsInfo);
        // These two buttons are looked up here but get no listener in this class.
        Button updateButton = findViewById(R.id.btnUpdate);
        Button speedtestButton = findViewById(R.id.btnSpeedtest);
        mxButton = findViewById(R.id.btnMX);
        vipButton = findViewById(R.id.btnVip);
        quality1080Button = findViewById(R.id.quality1080);
        quality720Button = findViewById(R.id.quality720);
        quality480Button = findViewById(R.id.quality480);
        quality360Button = findViewById(R.id.quality360);
        serverAutoButton = findViewById(R.id.serverAuto);
        serverAButton = findViewById(R.id.serverA);
        serverBButton = findViewById(R.id.serverB);
        langEngButton = findViewById(R.id.langEng);
        langThaiButton = findViewById(R.id.langTha);

        ArrayList<String> requestParameters = new ArrayList<String>();
        SettingsLoadTask loadSettings = new SettingsLoadTask(this,  requestParameters, 0);
        // Runs on the thread pool. onResume follows onCreate, so a fresh screen starts both this
        // mode-0 load and the mode-1 load.
        loadSettings.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // Click listeners
        topUpButton.setOnClickListener(new SettingsClickListener(this, 0));
        packagesButton.setOnClickListener(new SettingsClickListener(this, 4));
        helpButton.setOnClickListener(new SettingsClickListener(this, 5));
        logoutButton.setOnClickListener(new SettingsClickListener(this, 6));
        quality1080Button.setOnClickListener(new SettingsClickListener(this, 7));
        quality720Button.setOnClickListener(new SettingsClickListener(this, 8));
        quality480Button.setOnClickListener(new SettingsClickListener(this, 9));
        quality360Button.setOnClickListener(new SettingsClickListener(this, 10));
        serverAutoButton.setOnClickListener(new SettingsClickListener(this, 11));
        serverAButton.setOnClickListener(new SettingsClickListener(this, 12));
        serverBButton.setOnClickListener(new SettingsClickListener(this, 1));
        langThaiButton.setOnClickListener(new SettingsClickListener(this, 2));
        langEngButton.setOnClickListener(new SettingsClickListener(this, 3));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A new list is built on each resume, so no parameters carry over from an earlier load.
        ArrayList<String> requestParameters2 = new ArrayList<String>();
        SettingsLoadTask refreshSettings = new SettingsLoadTask(this,  requestParameters2, 1);
        // Uses execute(), so this load goes to AsyncTask's serial executor rather than the thread
        // pool.
        refreshSettings.execute();
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        // Re-read on every resume, so a value written elsewhere while this screen was paused
        // updates the label.
        vipEnabled = pref.getBoolean("private_enabled", false);
        if (vipEnabled) {
            vipButton.setText("VIP: ON");
        } else {
            vipButton.setText("VIP: OFF");
        }
        mxEnabled = pref.getBoolean("extplayer", false);
        Log.d("MX", String.valueOf(mxEnabled));
        if (mxEnabled) {
            mxButton.setText("MX Player: ON");
        } else {
            mxButton.setText("MX Player: OFF");
        }
    }

    /* Methods */

    public final void setPreferredLanguage(String lang) {
        // The values go into the query string exactly as given, so they must already be URL-safe.
        // The request's result is not used; it runs off the UI thread, which may not do network.
        XmlApiClient xapi = new XmlApiClient(2);
        // For lang "en" and token T, this builds the API server and api_path followed by
        // settings/preflang/set/?user_loggedsession=T&lang=en.
        String url = apiServer + getResources().getString(R.string.api_path) + "settings/preflang/set/?user_loggedsession=" +
                sessionToken + "&lang=" + lang;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> xapi.fetch(url));
    }

    public final void setResolution(String res) {
        XmlApiClient xapi = new XmlApiClient(2);
        // Same pattern as setPreferredLanguage: `res` is inserted into res_v3 unencoded, and the
        // response is not read.
        String url = apiServer + getResources().getString(R.string.api_path) + "settings/?set=1&res_v3=" +
                res + "&user_loggedsession=" + sessionToken;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> xapi.fetch(url));
    }

    public final void setServer(String server) {
        XmlApiClient xapi = new XmlApiClient(2);
        // `server` is inserted into server_v3 unencoded; the request runs on the thread pool, and
        // its result is not read.
        String url = apiServer + getResources().getString(R.string.api_path) + "settings/?set=1&server_v3=" +
                server + "&user_loggedsession=" + sessionToken;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> xapi.fetch(url));
    }

    /**
     * Once HomeActivity.appUpToDate is set, only a toast is shown. Otherwise the APK download
     * starts behind a modal, non-cancelable progress dialog.
     */
    public void btnUpdateClick(View view)  {
        // appUpToDate is a static field on HomeActivity, so this check depends on what that screen
        // last stored there.
        if (HomeActivity.appUpToDate) {
            Toast.makeText(getApplicationContext(), "Already Updated to the last version", Toast.LENGTH_LONG).show();
        } else {
            Integer versionCode = MainActivity.appVersionCode;
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage(getResources().getString(R.string.downloadupdate));
            progressDialog.setCancelable(false);
            progressDialog.setMax(55);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.redprogressbar));
            progressDialog.show();
            if (Objects.equals(screenType, "phone")) {
                // Done after show(), so the width is applied to the dialog's window as it is
                // displayed; phones get a full-width dialog.
                progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Mode 14 downloads from the API server plus apk_path and is given the dialog to
            // report progress through.
            ActivityApiTask downloadTask = new ActivityApiTask(this,  apiServer + getResources().getString(R.string.apk_path), progressDialog, 14);
            downloadTask.execute();
        }
    }

    public void btnMXClick(View view) {
        // Flips the flag, updates the label, then commits. commit() writes synchronously, so the
        // new value is stored before this method returns.
        if (!mxEnabled) {
            mxEnabled = true;
            mxButton.setText("MX Player: ON");
        } else {
            mxEnabled = false;
            mxButton.setText("MX Player: OFF");
        }
        SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("extplayer", mxEnabled);
        editor.commit();
    }

    public void btnPinClick(View view) {
        // Turning VIP on goes through PinActivity with "from" set to "tv", and this method does
        // not change the flag or label. Turning it off is immediate, and onResume later shows
        // whatever PinActivity stored.
        if (!vipEnabled) {
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("from", "tv");
            startActivity(intent);
        } else {
            vipEnabled = false;
            vipButton.setText("VIP: OFF");
            SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("private_enabled", vipEnabled);
            editor.commit();
        }
    }

    public void btnSpeedtestClick(View view) {
        // Started with the application context; no extras are passed.
        Intent intent = new Intent(getApplicationContext(), SpeedTestActivity.class);
        startActivity(intent);
    }
}
