/*
 * Runs the PIN change form: onCreate loads the session and API server, then binds the old, new and
 * confirmation PIN fields, the error text and the submit button, which gets an
 * AccountPinFocusListener. button2Click compares the new and confirmation PINs. It either sends
 * the update through an ActivityApiTask with kind 4 or shows the mismatch message.
 * attachBaseContext first applies the saved locale, density and width.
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
import app.tvui.AccountPinFocusListener;

import java.util.Locale;

public class AccountPinActivity extends Activity {

    public static String session = "";
    public static String apiServer = "";
    public EditText oldPinEdit;
    public EditText newPinEdit;
    public EditText confirmPinEdit;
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
        setContentView(R.layout.activity_account_pin);

        oldPinEdit = findViewById(R.id.txtPass1);
        newPinEdit = findViewById(R.id.txtPass2);
        confirmPinEdit = findViewById(R.id.txtPass3);

        errorText = findViewById(R.id.txtErr);
        submitButton = findViewById(R.id.button2);

        submitButton.setOnFocusChangeListener(new AccountPinFocusListener(this));
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The base context is attached first so getSharedPreferences has something to read from;
        // with no saved locale the screen uses "th".
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(sp.getString("languagesaved", "th"));
        override.densityDpi = sp.getInt("screen_scale", 240);
        override.screenWidthDp = sp.getInt("screen_width", 1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

    public void button2Click(View v) {
        // Clears the previous error before the new check.
        errorText.setVisibility(View.INVISIBLE);
        // Compared as exact strings, so "1234" and "1234 " do not match.
        if (newPinEdit.getText().toString().equals(confirmPinEdit.getText().toString())) {

            // Built on api_xml_path, not on the api_path used by the other forms here.
            String path = apiServer + getResources().getString(R.string.api_xml_path)+"new/user/vipcode/update/";
            String url = path +
                    "?user_loggedsession=" + session +
                    "&oldcode=" + Uri.encode(oldPinEdit.getText().toString()) +
                    "&newcode=" + Uri.encode(newPinEdit.getText().toString());

            // the query holds the session and PIN codes, so only the path is logged
            Log.e("xmlurl", path);

            // Each click gets its own single-slot array and kind 4.
            String[] json = new String[1];
            new ActivityApiTask(AccountPinActivity.this, url, json, 4)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AccountPinActivity.this);
        }
        else {
            // Reuses the same pass_not_match message as the password form.
            errorText.setText(R.string.pass_not_match);
            errorText.setVisibility(View.VISIBLE);
        }
    }
}
