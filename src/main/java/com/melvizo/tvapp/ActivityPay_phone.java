/*
 * Full-screen payment screen with three payment options. Each option button and each of the two
 * submit buttons gets a PayClickListener that holds this activity and an index. The activity keeps
 * its views in public fields so other code that holds the activity can reach them. Back either
 * restores the three-option view or closes the screen. Language, density and width come from the
 * shared "ihdfiveUserInfo" preferences in attachBaseContext, before onCreate runs.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.PayClickListener;
import app.tvui.XmlLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

public class ActivityPay_phone extends Activity {
    /**
     * Static, so every instance shares these and other classes can read them without a reference;
     * each onCreate overwrites them from preferences, and the "nope" default stands when no server
     * was saved.
     */
    public static String session="";
    public static String apiServer="";

    // Form Controls
    public ProgressBar loadingBar;
    public TextView trueMoneyErrorText, cardErrorText, qrErrorText;
    public ImageButton cardPayButton, trueMoneyButton, qrPayButton;
    public LinearLayout cardPayDetail, trueMoneyDetail, qrPayDetail;
    public Button cardButton, trueMoneySubmitButton;
    public EditText cardEditText, trueMoneyEditText;
    public ImageView qrImage;

    public String packageCode = "";
    /**
     * Polls the QR payment status (set by PaymentCheckTask); cancelled when polling ends or the
     * screen closes.
     */
    public Timer pollTimer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // get preferences
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        settings.getString("languagesaved", "th");
        session = settings.getString("Session","");
        settings.getString("screen", "phone");
        apiServer = settings.getString("api_server", "nope");
        settings.getString("static_server", "nope");

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws, so the
        // title removal must stay ahead of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // hide the statusbar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.payphone);

        // prepare button controls
        cardPayButton = findViewById(R.id.lnPayC);
        trueMoneyButton = findViewById(R.id.lnPayTm);
        qrPayButton = findViewById(R.id.lnPayQR);

        // prepare pay detail layouts
        cardPayDetail = findViewById(R.id.detailPayC);
        trueMoneyDetail = findViewById(R.id.detailPayTm);
        qrPayDetail = findViewById(R.id.detailPayQR);

        // prepare button controls
        cardButton = findViewById(R.id.buttonC);
        cardEditText = findViewById(R.id.editTextPayC);
        cardErrorText = findViewById(R.id.txtErrC);

        trueMoneyEditText = findViewById(R.id.editTextTm);
        trueMoneySubmitButton= findViewById(R.id.buttonTm);

        trueMoneyErrorText = findViewById(R.id.txtErrTm);
        loadingBar = findViewById(R.id.loader);

        // prepare QR pay layout
        qrErrorText = findViewById(R.id.txtErrQr);
        ImageView imgTm = findViewById(R.id.img_tm);
        ImageView imgC = findViewById(R.id.img_coupon);
        qrImage = findViewById(R.id.img_qr);

        loadingBar = findViewById(R.id.loader);

        // This list starts empty and is handed to the loader along with mode 2 and this activity;
        // after that, onCreate does not read it again.
        final ArrayList<HashMap<String, String>> productList = new ArrayList<HashMap<String, String>>();

        XmlLoadTask xmlLoad = new XmlLoadTask(this, productList,2);
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        xmlLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, so packageCode can be null here
        // even though the field starts as "".
        packageCode = intent.getStringExtra("PACKAGE_CODE");
        intent.getIntExtra("PACKAGE_PRICE", 0);

        // set onclick
        cardPayButton.setOnClickListener(new PayClickListener(this, 0));
        trueMoneyButton.setOnClickListener(new PayClickListener(this, 1));
        qrPayButton.setOnClickListener(new PayClickListener(this, 2));
        cardButton.setOnClickListener(new PayClickListener(this, 3));
        trueMoneySubmitButton.setOnClickListener(new PayClickListener(this, 4));

    };

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String langStr = settings.getString("languagesaved", "th");
        Locale customLocale = new Locale(langStr);

       int dpi = settings.getInt("screen_scale",240);
       int dpWidth = settings.getInt("screen_width",1280);

        overrideConfiguration.densityDpi = dpi;
        overrideConfiguration.screenWidthDp = dpWidth;

        overrideConfiguration.locale = customLocale;
        applyOverrideConfiguration(overrideConfiguration);
    }


    @Override
    public final void onDestroy() {
        // pollTimer is only set once polling begins, so it may still be null; cancelling it stops
        // any scheduled status checks from running after the activity is gone.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Any hidden option button means the screen is not in its initial three-option state. In
        // that case back restores the buttons and closes all three detail panes rather than
        // leaving the screen; only from the initial state does it finish.
        if (cardPayButton.getVisibility() == View.GONE
                || trueMoneyButton.getVisibility() == View.GONE
                || qrPayButton.getVisibility() == View.GONE )
        {
            // reset the view
            cardPayButton.setVisibility(View.VISIBLE);
            trueMoneyButton.setVisibility(View.VISIBLE);
            qrPayButton.setVisibility(View.VISIBLE);
            trueMoneyDetail.setVisibility(View.GONE);
            cardPayDetail.setVisibility(View.GONE);
            qrPayDetail.setVisibility(View.GONE);
        }else{
            finish();
        }
    }
}
