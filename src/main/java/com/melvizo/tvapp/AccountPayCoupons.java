/*
 * Runs the coupon form: onCreate loads the session and API server into static fields, binds the
 * code field, error text and submit button, and gives the button a FocusHighlighter with kind 2.
 * When the intent's "mode" extra is "c", button2Click sends the encoded coupon code to the coupon
 * submit path through an ActivityApiTask with kind 2. attachBaseContext applies the saved locale,
 * density and screen width before creation.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class AccountPayCoupons extends Activity {

    public EditText codeEdit;
    public Button submitButton;
    public TextView errorText;
    public static String session = "";
    public static String apiServer = "";

    @Override
    public final void onCreate(Bundle arg) {
        SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String langCode = sp.getString("languagesaved", "th");
        session = sp.getString("Session", "");
        apiServer = sp.getString("api_server", "nope");
        String staticServer = sp.getString("static_server", "nope");
        super.onCreate(arg);
        setContentView(R.layout.activity_account_pay_coupons);

        errorText = findViewById(R.id.txtErr);
        submitButton = findViewById(R.id.button2);
        codeEdit = findViewById(R.id.editText5);

        submitButton.setOnFocusChangeListener(new FocusHighlighter(this, 2));

        Intent intent = getIntent();
        // getStringExtra gives null when the launching intent has no "mode" extra, and calling
        // equals on it then throws, so callers must set it.
        String mode = intent.getStringExtra("mode");
        if (mode.equals("c")) {
            // Coupon mode needs no extra setup; the form is ready as laid out.
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The base context must be attached before getSharedPreferences can be used; the override
        // then sets density 240 and width 1280 dp unless other values were saved.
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
        Intent intent = getIntent();
        String mode = intent.getStringExtra("mode");
        // Any mode other than "c" leaves the click without effect.
        if (mode.equals("c")) {
            String path = apiServer + getResources().getString(R.string.api_path) + "user/payment/coupon/submit/";
            String url = path +
                    "?user_loggedsession=" + session +
                    "&code=" + Uri.encode(codeEdit.getText().toString());

            // the query holds the session and coupon code, so only the path is logged
            Log.e("xmlurl", path);

            // Each request gets a new one-slot array, along with kind 2 and this activity.
            String[] json = new String[1];
            new ActivityApiTask(AccountPayCoupons.this, url, json, 2)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AccountPayCoupons.this);
        }
    }
}
