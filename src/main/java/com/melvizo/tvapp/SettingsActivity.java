/*
 * Settings screen that writes each user choice to the "ihdfiveUserInfo" preferences as soon as it
 * changes and opens separate screens for VOD and TV options. onCreate inflates the layout and
 * binds the buttons the handlers later relabel; the click methods are public and take a View, the
 * form used for handlers named in a layout. onResume re-reads preferences, starts an XML load and
 * resets the VIP and external player labels, which also picks up changes made on the PIN screen.
 * The overlay delay lives in HomeActivity.overlayDelay in milliseconds and is shown in whole
 * seconds, while the command text lives in a static field here rather than in preferences.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bgnung.android.R;

import app.tvui.ActivityApiTask;
import app.tvui.XmlLoadTask;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends Activity {
    public static String language = "th";
    /**
     * Static, so an edited command lasts while the process runs; saveCmdClick replaces it and
     * onCreate shows it in the text field.
     */
    public static String ffmpegCommand = " -c:v libx264 -preset ultrafast -c:a aac -strict -2 -vf drawtext=fontsize=45:fontfile=/system/fonts/DroidSans.ttf:fontcolor=white:text=IHD";
    public static String session = "";
    public static String apiServer = "";
    /**
     * Mirrors the "extplayer" preference; both the switch and the button handlers write it back
     * under that key.
     */
    public Boolean extPlayerEnabled = false;
    public TextView delayLabel;
    public Button mxButton;

    public Button vodAudioButton;
    public Button vodSubButton;
    public Button vodResButton;
    public Button vodServerButton;
    public Button tvResButton;
    public Button tvServerButton;
    public Button vipButton;
    public EditText commandInput;
    public Boolean classicHome = false;
    /**
     * Mirrors "private_enabled"; onResume reloads it, and btnPinClick can only clear it.
     */
    public Boolean vipEnabled = false;

    public void btnVodAudioClick(View view) {
        startActivity(new Intent(this, SettingsVodAudio.class));
    }

    public void btnVodSubClick(View view) {
        startActivity(new Intent(this, SettingsVodSubs.class));
    }

    public void btnVodResClick(View view) {
        startActivity(new Intent(this, SettingsVodQuality.class));
    }

    public void btnVodServerClick(View view) {
        startActivity(new Intent(this, SettingsVodActivity.class));
    }

    public void btnTvResClick(View view) {
        startActivity(new Intent(this, SettingsTvRes.class));
    }

    public void btnTvServerClick(View view) {
        startActivity(new Intent(this, SettingsTvServer.class));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // apiServer falls back to "nope" when unset; it is also the base of the update download
        // URL.
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        language = prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        this.vipEnabled = Boolean.valueOf(prefs.getBoolean("private_enabled", false));
        this.extPlayerEnabled = Boolean.valueOf(prefs.getBoolean("extplayer", false));
        apiServer = prefs.getString("api_server", "nope");
        prefs.getString("static_server", "nope");
        ArrayList settings = new ArrayList();
        new XmlLoadTask(this, settings, 12).execute(new String[0]);
        // The labels below come from fresh preference reads, so returning from PinActivity or
        // another screen shows the stored state.
        this.vipEnabled = Boolean.valueOf(getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).getBoolean("private_enabled", false));
        if (this.vipEnabled.booleanValue()) {
            this.vipButton.setText("VIP ON");
        } else {
            this.vipButton.setText("VIP OFF");
        }
        this.extPlayerEnabled = Boolean.valueOf(getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).getBoolean("extplayer", false));
        Log.d("MX", this.extPlayerEnabled.toString());
        if (this.extPlayerEnabled.booleanValue()) {
            this.mxButton.setText("MX Player: ON");
        } else {
            this.mxButton.setText("MX Player: OFF");
        }
    }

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

    /**
     * Lowers the delay by one second only while it is above 1000 ms: 3000 becomes 2000 and shows
     * "2", 1500 becomes 500 and shows "0", and 1000 stays unchanged.
     */
    public void btnDelayMinusClick(View view) {
        if (HomeActivity.overlayDelay > 1000) {
            int delay = HomeActivity.overlayDelay - 1000;
            HomeActivity.overlayDelay = delay;
            this.delayLabel.setText(String.valueOf(delay / 1000));
        }
    }

    public void btnDelayPlusClick(View view) {
        // No upper bound; the label uses integer division, so 2500 + 1000 = 3500 shows "3".
        int delay = HomeActivity.overlayDelay + 1000;
        HomeActivity.overlayDelay = delay;
        this.delayLabel.setText(String.valueOf(delay / 1000));
    }

    public void btnSpeedtestClick(View view) {
        startActivity(new Intent(getApplicationContext(), SpeedTest_Phone.class));
    }

    public void switchExtPlayerClick(View view) {
        // Takes the new state from the switch itself and commits it at once.
        this.extPlayerEnabled = ((Switch) view).isChecked();
        SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putBoolean("extplayer", this.extPlayerEnabled.booleanValue());
        editor.commit();
    }

    public void btnMXClick(View view) {
        // Flips the flag, relabels the button and commits the same "extplayer" key the switch
        // writes, so whichever was used last wins.
        if (!this.extPlayerEnabled.booleanValue()) {
            this.extPlayerEnabled = true;
            this.mxButton.setText("MX Player: ON");
        } else {
            this.extPlayerEnabled = false;
            this.mxButton.setText("MX Player: OFF");
        }
        SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putBoolean("extplayer", this.extPlayerEnabled.booleanValue());
        editor.commit();
    }

    public void btnUpdateClick(View view) {
        // HomeActivity.appUpToDate alone decides whether a download starts.
        if (HomeActivity.appUpToDate) {
            Toast.makeText(getApplicationContext(), "Already Updated to the last version", Toast.LENGTH_LONG).show();
        } else {
            Integer versionCode = MainActivity.appVersionCode;
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage(getResources().getString(R.string.downloadupdate));
            // Not cancelable, so the user cannot dismiss the dialog while the task runs; the
            // dialog is handed to the task together with the download URL.
            progressDialog.setCancelable(false);
            // Horizontal bar with a maximum of 55 and a custom drawable, stretched to full width
            // once shown.
            progressDialog.setMax(55);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.redprogressbar));
            progressDialog.show();
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The URL is apiServer followed by the apk_path string, so an unset server gives
            // "nope" plus that path.
            new ActivityApiTask(this, apiServer + getResources().getString(R.string.apk_path), progressDialog, 22).execute(new String[0]);
        }
    }

    public void btnPinClick(View view) {
        // Enabling VIP goes through PinActivity with from="tv"; disabling happens here directly
        // and is committed.
        if (!this.vipEnabled.booleanValue()) {
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("from", "tv");
            startActivity(intent);
            return;
        }
        this.vipEnabled = false;
        this.vipButton.setText("VIP OFF");
        SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putBoolean("private_enabled", this.vipEnabled.booleanValue());
        editor.commit();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must precede setContentView; Android throws if a feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);
        Switch rtmpToggle = findViewById(R.id.switchRtmp);
        Switch pauseToggle = findViewById(R.id.switchLivePause);
        Switch mxToggle = findViewById(R.id.switchMx);
        Switch classicToggle = findViewById(R.id.switchPlayerClassic);
        Switch extPlayerToggle = findViewById(R.id.switchExtPlayer);
        RadioGroup mxRadioGroup = findViewById(R.id.toggleMX);
        RadioGroup homeRadioGroup = findViewById(R.id.toggleHome);
        this.delayLabel = findViewById(R.id.textView50);
        this.commandInput = findViewById(R.id.txtFfmpeg);
        // The field is filled from the static, so edits saved on an earlier visit reappear.
        this.commandInput.setText(ffmpegCommand);
        Button updateButton = findViewById(R.id.btnUpdate);
        this.tvResButton = findViewById(R.id.btnTvRes);
        this.tvServerButton = findViewById(R.id.btnTvServer);
        this.vodResButton = findViewById(R.id.btnVodRes);
        this.vodServerButton = findViewById(R.id.btnVodServer);
        Button speedTestButton = findViewById(R.id.btnSpeedtest);
        Button pinButton = findViewById(R.id.button3);
        Button buttonDelete = findViewById(R.id.button9);
        this.vipButton = findViewById(R.id.btnVip);
        this.mxButton = findViewById(R.id.btnMX);
        this.vodAudioButton = findViewById(R.id.btnVodAudio);
        this.vodSubButton = findViewById(R.id.btnVodSub);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Copies the current window attributes and changes only the size: full width, height
        // wrapped to the content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public void switchHomeClick(View view) {
        // Only a checked radio button changes classicHome; an unknown id keeps the current value,
        // which starts false because this class never reads "classichome", and that value is still
        // committed.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.off:
                if (checked) {
                    this.classicHome = false;
                }
                break;
            case R.id.on:
                if (checked) {
                    this.classicHome = true;
                }
                break;
            default:
                break;
        }
        SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putBoolean("classichome", this.classicHome.booleanValue());
        editor.commit();
        Log.d("home", this.classicHome.toString());
    }

    public void saveCmdClick(View view) {
        // Keeps the text in the static field only, not in preferences, then closes the screen.
        ffmpegCommand = this.commandInput.getText().toString();
        finish();
    }
}
