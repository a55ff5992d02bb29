/*
 * Runs the change-password form: onCreate loads the session and API server from preferences into
 * static fields and binds the three password fields, the error text and the submit button, which
 * gets a FocusHighlighter with kind 0. button2Click checks that the new password and its
 * confirmation match. If they do, it builds the change-password request and runs an
 * ActivityApiTask on the thread pool; on a mismatch it shows an error instead. attachBaseContext
 * applies the saved locale, density and width before any of it.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.ActivityApiTask;
import app.tvui.FocusHighlighter;

import java.util.Locale;

public class AccountPassActivity extends Activity {

    public static String session = "";
    public static String apiServer = "";
    public EditText oldPassEdit;
    public EditText newPassEdit;
    public EditText confirmPassEdit;
    public Button submitButton;
    public TextView errorText;

    @Override
    public final void onCreate(Bundle arg) {
        SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String langCode = sp.getString("languagesaved", "th");
        session = sp.getString("Session", "");
        apiServer = sp.getString("api_server", "nope");
        String staticServer = sp.getString("static_server", "nope");
        super.onCreate(arg);
        setContentView(R.layout.activity_account_pass);

        oldPassEdit = findViewById(R.id.txtPass1);
        newPassEdit = findViewById(R.id.txtPass2);
        confirmPassEdit = findViewById(R.id.txtPass3);

        errorText = findViewById(R.id.txtErr);
        submitButton = findViewById(R.id.button2);

        submitButton.setOnFocusChangeListener(new FocusHighlighter(this, 0));
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Runs before onCreate; getSharedPreferences only works once super.attachBaseContext has
        // set the base context, and applyOverrideConfiguration must come before resources are
        // first used.
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(sp.getString("languagesaved", "th"));
        override.densityDpi = sp.getInt("screen_scale", 240);
        override.screenWidthDp = sp.getInt("screen_width", 1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

    /**
     * Has the public void method(View) shape that a layout's android:onClick handler needs.
     */
    public void button2Click(View v) {
        // Hides any message from an earlier attempt, so only the outcome of this click is shown.
        errorText.setVisibility(View.INVISIBLE);
        // Exact string match: "abc" against "abc " fails on the trailing space, while two empty
        // fields count as matching and still send a request.
        if (newPassEdit.getText().toString().equals(confirmPassEdit.getText().toString())) {

            String path = apiServer + getResources().getString(R.string.api_path) + "new/user/changepass/";
            // Uri.encode escapes characters such as & and = in the passwords and the session so
            // they cannot split the query; ActivityApiTask posts the query as a form body, out of the URL.
            String url = path +
                        "?user_loggedsession=" + Uri.encode(session) +
                        "&oldpassword=" + Uri.encode(oldPassEdit.getText().toString()) +
                        "&newpassword=" + Uri.encode(newPassEdit.getText().toString());

            // the query holds the session and passwords, so only the path is logged
            Log.e("xmlurl", path);

            // Each click makes a new single-slot array and gives it to the task with kind 0.
            String[] json = new String[1];
            new ActivityApiTask(AccountPassActivity.this, url, json, 0)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AccountPassActivity.this);
        }
        else {
            errorText.setText(R.string.pass_not_match);
            errorText.setVisibility(View.VISIBLE);
        }
    }
}
