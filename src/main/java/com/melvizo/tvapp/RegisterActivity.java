package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.tvui.XmlRequestTask;

import com.bgnung.android.R;

import java.util.Locale;

/**
 * Registration form. Its five text fields are sent together in one request.
 */
public class RegisterActivity extends Activity {
    public static String apiServer = "";
    public EditText editText10;
    public EditText editText11;
    public EditText editText12;
    public EditText editText13;
    public EditText editText9;
    public TextView txtErr;

    public void button2Click(View view) {
        txtErr.setVisibility(View.GONE);
        // The fields are passed in the order editText9 to editText13, with a one-slot result array
        // and code 2. Keep this order if fields change.
        new XmlRequestTask(this, editText9.getText().toString(), editText10.getText().toString(), editText11.getText().toString(), editText12.getText().toString(), editText13.getText().toString(), new String[1], 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration override = new Configuration(base.getResources().getConfiguration());
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        // This screen defaults to locale "lo" when none is saved, unlike the "th" default on other
        // screens.
        String langCode = settings.getString("languagesaved", "lo");
        Locale locale = new Locale(langCode);
        override.densityDpi = settings.getInt("screen_scale", 240);
        override.screenWidthDp = settings.getInt("screen_width", 1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Loading preferences
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        apiServer = settings.getString("api_server", "nope");
        String staticServer = settings.getString("static_server", "nope");
        // Super
        super.onCreate(savedInstanceState);
        // Waking up the GUI
        requestWindowFeature(1);
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN.
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_register);
        Button rgbtn = findViewById(R.id.button2);
        editText9 = findViewById(R.id.editText9);
        editText10 = findViewById(R.id.editText10);
        editText11 = findViewById(R.id.editText11);
        editText12 = findViewById(R.id.editText12);
        editText13 = findViewById(R.id.editText13);
        txtErr = findViewById(R.id.txtErr);
    }
}
