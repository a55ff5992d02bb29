/*
 * Password-recovery form with two text fields, an error label and a submit button. On submit,
 * button2Click hides the previous error, then hands the two field values, a one-slot message array
 * and this activity to a RequestTask running on the thread pool. Language, density and screen
 * width are taken from the shared "ihdfiveUserInfo" preferences in attachBaseContext.
 */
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

import com.bgnung.android.R;

import app.tvui.FocusHighlighter;
import app.tvui.RequestTask;

import java.util.Locale;

public class ForgetPassActivity extends Activity {
    public EditText usernameEditText, passwordEditText;
    public TextView errorText;

    public Button submitButton;

    /**
     * Static, so it is shared by all instances and reset from preferences on every onCreate;
     * "nope" stands when no server was saved.
     */
    public static String apiServer = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        apiServer = settings.getString("api_server", "nope");
        settings.getString("static_server", "nope");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);

        usernameEditText = findViewById(R.id.editText6);
        passwordEditText = findViewById(R.id.editText7);
        submitButton = findViewById(R.id.button2);

        errorText = findViewById(R.id.txtErr);
        submitButton.setOnFocusChangeListener(new FocusHighlighter(this, 5));
    }

    public void button2Click(View v){
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // The old error is hidden before each new request, so a message from an earlier attempt
        // does not stay visible while the next one runs.
        errorText.setVisibility(View.GONE);
        // A one-element array is a holder any code sharing the reference can write into; its slot
        // starts null.
        String[] errMsg = new String[1];
        RequestTask requestTask = new RequestTask(this, username, password, errMsg);
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        // Unlike the other screens, which default to "th", this screen falls back to "lo" when no
        // language is saved.
        String langStr = settings.getString("languagesaved", "lo");
        Locale customLocale = new Locale(langStr);

        int dpi = settings.getInt("screen_scale", 240);
        int dpWidth = settings.getInt("screen_width",1280);
        overrideConfiguration.densityDpi = dpi;
        overrideConfiguration.screenWidthDp = dpWidth;

        overrideConfiguration.locale = customLocale;
        applyOverrideConfiguration(overrideConfiguration);
    }


}
