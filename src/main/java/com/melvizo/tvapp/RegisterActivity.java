/*
 * Shows a full-screen registration form. attachBaseContext applies the saved locale (default
 * "lo"), density and width. onCreate stores the API server in a static field and binds five inputs
 * and an error text. button2Click hides the error and sends the five field values, plus code 2, to
 * a background request on the thread pool.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.tvui.XmlRequestTask;

import com.bgnung.android.R;

import java.util.Locale;

public class RegisterActivity extends Activity {
    public static String apiServer = "";
    public EditText passwordInput;
    public EditText confirmInput;
    public EditText phoneInput;
    public EditText emailInput;
    public EditText usernameInput;
    public TextView txtErr;

    public void button2Click(View view) {
        // GONE removes the error text from the layout before each new attempt; values are read as
        // typed, so an empty field is sent as an empty string.
        txtErr.setVisibility(View.GONE);
        // The fields are passed in the order usernameInput to emailInput, with a one-slot result array
        // and code 2. Keep this order if fields change.
        new XmlRequestTask(this, usernameInput.getText().toString(), passwordInput.getText().toString(), confirmInput.getText().toString(), phoneInput.getText().toString(), emailInput.getText().toString(), new String[1], 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Same override as the other screens except that the language defaults to "lo" rather than
     * "th"; super.attachBaseContext runs first because getSharedPreferences needs the base
     * context.
     */
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration override = new Configuration(base.getResources().getConfiguration());
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);
        Button registerButton = findViewById(R.id.button2);
        // editText9 to editText13 map in order to username, password, confirmation, phone and
        // email.
        usernameInput = findViewById(R.id.editText9);
        passwordInput = findViewById(R.id.editText10);
        confirmInput = findViewById(R.id.editText11);
        phoneInput = findViewById(R.id.editText12);
        emailInput = findViewById(R.id.editText13);
        txtErr = findViewById(R.id.txtErr);
    }
}
