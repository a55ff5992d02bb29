/*
 * Alert screen showing the text after the first '|' of the "msg" extra, with a
 * DialogCountdownTimer started at 10000L and 1000L with code 0. The cancel button receives focus
 * first, cancels the timer and closes the screen; back is ignored, so the button or the timer's
 * own code is the way out. Language, density and width come from the shared preferences.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.DialogCountdownTimer;
import app.tvui.FocusHighlighter;

import java.util.Locale;

public class LoggedAlert extends Activity {

    public TextView countdownText;
    public TextView messageText;
    public Button cancelButton;
    /**
     * Kept in a field so btnCancelClick can stop the same timer that onCreate started.
     */
    public DialogCountdownTimer countdownTimer;

    public static String apiServer="";
    public static String session="";

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String langStr = settings.getString("languagesaved", "th");
        Locale customLocale = new Locale(langStr);

        int dpi = settings.getInt("screen_scale", 240);
        int dpWidth = settings.getInt("screen_width", 1280);
        overrideConfiguration.densityDpi = dpi;
        overrideConfiguration.screenWidthDp = dpWidth;

        overrideConfiguration.locale = customLocale;
        applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        settings.getString("languagesaved", "th");
        session = settings.getString("Session","");
        apiServer = settings.getString("api_server", "nope");
        settings.getString("static_server", "nope");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logged_alert);

        countdownText = findViewById(R.id.mTextField);
        messageText = findViewById(R.id.textView61);
        cancelButton = findViewById(R.id.btncancel);

        Intent intent = getIntent();
        String message = intent.getStringExtra("msg");

        // split takes a regular expression, where a bare | means alternation, so it is escaped.
        // Example: "A|Logged in elsewhere|X" yields index 1 "Logged in elsewhere". The extra must
        // be present and contain a '|', or these lines throw.
        String[] separated = message.split( "\\|" );

        messageText.setText(separated[1]);


        cancelButton.setOnFocusChangeListener(new FocusHighlighter(this, 6));
        // Giving the cancel button focus at once lets a remote's select key press it without
        // navigating first.
        cancelButton.requestFocus();

        countdownTimer = new DialogCountdownTimer(this, 10000L, 1000L, 0);
        countdownTimer.start();
    }

    public void btnCancelClick(View view)
    {
        Boolean appUpToDate = HomeActivity.appUpToDate;

        // The timer is cancelled before finish so its callbacks cannot fire after the screen has
        // closed.
        countdownTimer.cancel();
        finish();

    }

    @Override
    public final void onBackPressed() {

    }
}
