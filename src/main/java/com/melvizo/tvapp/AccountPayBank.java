/*
 * Drives the bank-transfer payment form. onCreate reads the session and API server, clears the
 * shared bank list and starts ApiTask kind 1 to refill it. It also pre-fills the date and time
 * fields with the current moment and attaches click listeners to those fields. buttonClick acts
 * only when the launching intent's "mode" extra is "b", sending amount, date, time and the
 * selected bank through an ActivityApiTask with kind 1. attachBaseContext applies the saved
 * locale, density and width first.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.ApiTask;
import app.tvui.ActivityApiTask;
import app.tvui.BankDateSetListener;
import app.tvui.DateOrEpisodesClickListener;
import app.tvui.FocusHighlighter;
import app.tvui.TimePickerClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AccountPayBank extends Activity {
    public static String session = "";
    public static String apiServer = "";
    public EditText dateEdit;
    public EditText timeEdit;
    public EditText amountEdit;
    public Button submitButton;
    public TextView errorText;
    public Spinner bankSpinner;
    /**
     * Static and final: one list is shared by all instances and kept across activity recreation,
     * so onCreate clears it before ApiTask kind 1 fills it again.
     */
    public static final ArrayList<String> bankNames = new ArrayList<String>();
    /**
     * Holds the moment this activity object was created, one calendar per instance.
     */
    public final Calendar calendar = Calendar.getInstance();

    @Override
    public final void onCreate(Bundle arg) {
        SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String langCode = sp.getString("languagesaved", "th");
        session = sp.getString("Session", "");
        apiServer = sp.getString("api_server", "nope");
        String staticServer = sp.getString("static_server", "nope");
        super.onCreate(arg);
        setContentView(R.layout.activity_account_pay_bank);

        ImageView image = findViewById(R.id.img1);
        errorText = findViewById(R.id.txtErr);

        dateEdit = findViewById(R.id.editText1);
        timeEdit = findViewById(R.id.editText2);
        amountEdit = findViewById(R.id.editText3);

        submitButton = findViewById(R.id.button2);
        bankSpinner = findViewById(R.id.bankSpinner);
        bankNames.clear();
        // execute() runs on AsyncTask's serial executor, unlike the thread-pool tasks in these
        // activities, so this task waits behind any other serially executed task.
        new ApiTask(1, AccountPayBank.this).execute();

        submitButton.setOnFocusChangeListener(new FocusHighlighter(this, 1));

        Date currentTime = Calendar.getInstance().getTime();
        // 24-hour clock fixed to Locale.US, so 9:07 in the evening is written "21:07" whatever the
        // device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        timeEdit.setText(df.format(currentTime));

        Date currentDate = Calendar.getInstance().getTime();
        // Two-digit day, month and year separated by slashes, also fixed to Locale.US.
        SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yy", Locale.US);
        dateEdit.setText(df2.format(currentDate));

        BankDateSetListener date = new BankDateSetListener(AccountPayBank.this);

        // Date clicks go to DateOrEpisodesClickListener with kind 0, which is handed the
        // BankDateSetListener; the time field has its own TimePickerClickListener.
        dateEdit.setOnClickListener(new DateOrEpisodesClickListener(AccountPayBank.this, date, 0));
        timeEdit.setOnClickListener(new TimePickerClickListener(AccountPayBank.this));

    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Base context first, since the preference reads below depend on it; this early hook also
        // applies the override before any resources are used.
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(sp.getString("languagesaved", "th"));
        override.densityDpi = sp.getInt("screen_scale", 240);
        override.screenWidthDp = sp.getInt("screen_width", 1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

    public void buttonClick(View v) {
        Intent intent = getIntent();
        // The intent must carry a "mode" extra, because equals is called on it directly; any value
        // other than "b" makes the click do nothing.
        String mode = intent.getStringExtra("mode");
        if (mode.equals("b")) {
            String path = apiServer + getResources().getString(R.string.api_path) + "user/payment/bank/submit/";
            // Amount, date, time and bank are each passed through Uri.encode, so the slashes of
            // "dd/MM/yy" and the colon of "HH:mm" are escaped. The spinner needs a selected item,
            // because toString is called on it directly.
            String url = path +
                    "?user_loggedsession=" + session +
                    "&amount=" + Uri.encode(amountEdit.getText().toString()) +
                    "&date=" + Uri.encode(dateEdit.getText().toString()) +
                    "&time=" + Uri.encode(timeEdit.getText().toString()) +
                    "&bank=" + Uri.encode(bankSpinner.getSelectedItem().toString());

            // the query holds the session, so only the path is logged
            Log.e("xmlurl", path);

            // A fresh single-slot array per click, passed with kind 1.
            String[] json = new String[1];
            new ActivityApiTask(AccountPayBank.this, url, json, 1)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AccountPayBank.this);
        }
    }
}
