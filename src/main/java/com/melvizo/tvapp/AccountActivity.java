/*
 * Sets up a full-screen account form: onCreate reads the session and API server from the
 * "ihdfiveUserInfo" preferences into static fields and binds the name, phone, email and password
 * views. It then starts an XmlLoadTask on the thread pool and makes an ActionClickListener with
 * kind 0 the submit button's click listener. Before creation, attachBaseContext rebuilds the
 * configuration from saved locale, density and width, and onStart stretches the window to full
 * width each time the activity becomes visible.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.ActionClickListener;
import app.tvui.XmlLoadTask;

import java.util.ArrayList;
import java.util.Locale;

public class AccountActivity extends Activity {

    public static String session = "";
    public String userName = "";
    public String userPhone = "";
    public String userEmail = "";

    public TextView nameText;
    public TextView phoneText;
    public EditText oldPassEdit;
    public EditText newPassEdit;
    public EditText emailEdit;
    public EditText confirmPassEdit;
    public Button submitButton;
    public TextView errorText;
    public String lastResponse;

    public static String apiServer = "";
    /**
     * Static reference to the latest AccountActivity; onCreate sets it before the load task below
     * is started.
     */
    public static AccountActivity instance;

    @Override
    public final void onCreate(Bundle arg) {
        SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        String langSaved = preferences.getString("languagesaved", "th");
        session = preferences.getString("Session", "");

        apiServer = preferences.getString("api_server", "nope");
        preferences.getString("static_server", "nope");

        super.onCreate(arg);
        // requestWindowFeature has to run before setContentView below, because Android rejects it
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_account);

        nameText = findViewById(R.id.editTextName);
        phoneText = findViewById(R.id.editTextPhone);

        emailEdit = findViewById(R.id.editTextEmail);

        oldPassEdit = findViewById(R.id.editOldPass);

        newPassEdit = findViewById(R.id.editNewPass);
        confirmPassEdit = findViewById(R.id.editConPass);

        submitButton = findViewById(R.id.btnSubmit);

        errorText = findViewById(R.id.txterr);

        instance = this;

        ArrayList<String> arrayList = new ArrayList<String>();

        // The list starts empty and goes to the task with kind 0; this activity is passed both to
        // the constructor and as the execute argument.
        XmlLoadTask xmlLoadTask = new XmlLoadTask(this, arrayList, 0);
        xmlLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        submitButton.setOnClickListener(new ActionClickListener(0, this));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Copies the current attributes so only the size changes: the window spans the screen's
        // width and is only as tall as its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // super.attachBaseContext must run first, because getSharedPreferences goes through the
        // base context that this call sets.
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(preferences.getString("languagesaved", "th"));
        // With nothing saved, densityDpi 240 makes 1 dp equal 1.5 px (240 / 160), the width is
        // reported as 1280 dp and the locale is "th".
        override.densityDpi = preferences.getInt("screen_scale", 240);
        override.screenWidthDp = preferences.getInt("screen_width", 1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

}
