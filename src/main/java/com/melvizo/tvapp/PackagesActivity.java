/*
 * Builds a packages screen. onCreate reads the saved session, screen type and API server, inflates
 * the layout and binds its tabs, detail panels and inputs to public fields. It then starts two
 * background tasks on the thread pool: one gets code 6, the other gets the package listing URL and
 * code 15. It also loads two images through Glide and gives each button and the QR image a
 * listener built from this activity plus an index from 0 to 8. attachBaseContext applies the saved
 * locale, density and width before any resource is read, and onStop cancels both timers.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.ActivityApiTask;
import app.tvui.PackagesTabClickListener;
import app.tvui.XmlLoadTask;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * All view fields stay null until onCreate finds them; the tasks and listeners that receive this
 * activity are created only after those lookups.
 */
public class PackagesActivity extends AppCompatActivity {
    public static final int defaultState = 0;
    public String sessionId = "", screenType = "phone", apiServer = "";
    public String selectedPackage = "";
    /**
     * Both timers are final and cancelled in onStop; a cancelled java.util.Timer rejects further
     * schedule calls with IllegalStateException, so this instance cannot use them again once it
     * has stopped.
     */
    public final Timer pollTimer = new Timer(), retryTimer = new Timer();
    /**
     * One shared params object, wrap_content in both directions; onCreate gives it a 5 pixel end
     * margin before any task is started.
     */
    public final LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    public Integer selectedPosition = 0;
    public ConstraintLayout columnLeft, content, detailsAgent, detailsQR, detailsTM, detailsCoupon, detailsPackage;
    public CardView containerQR;
    public Button btnAgent, btnQR, btnTM, btnCoupon, btnPackages, btnBack, submitCoupon, submitTM;
    public TextView pointsPackage, contactAgent, resultCoupon, resultTM;
    public EditText numberCoupon, numberTM;
    public GridView listPackage;
    public ImageView poster, QRbanner, packageQR, imageQR;
    public ProgressBar loadingQR;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Loading preferences
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String langCode = settings.getString("languagesaved", "th");
        sessionId = settings.getString("Session", "");
        screenType = settings.getString("screen", "phone");
        // A missing server setting falls back to the literal "nope", which then becomes the prefix
        // of the listing URL built below.
        apiServer = settings.getString("api_server", "nope");
        String staticServer = settings.getString("static_server", "nope");
        // Super
        super.onCreate(savedInstanceState);
        // Set the content layout
        setContentView(R.layout.activity_packages);
        // Only the stored value "tablet" hides the action bar and makes the window full screen;
        // any other value, including the default "phone", keeps the normal window.
        if (screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Find controls
        columnLeft = findViewById(R.id.columnLeft);
        content = findViewById(R.id.content);
        btnAgent = findViewById(R.id.btnAgent);
        btnQR = findViewById(R.id.btnQR);
        btnTM = findViewById(R.id.btnTM);
        btnCoupon = findViewById(R.id.btnCoupon);
        btnPackages = findViewById(R.id.btnPackages);
        btnBack = findViewById(R.id.btnBack);
        detailsAgent = findViewById(R.id.detailsAgent);
        detailsQR = findViewById(R.id.detailsQR);
        detailsTM = findViewById(R.id.detailsTM);
        detailsCoupon = findViewById(R.id.detailsCoupon);
        detailsPackage = findViewById(R.id.detailsPackage);
        listPackage = findViewById(R.id.packageList);
        pointsPackage = findViewById(R.id.pointsPackage);
        numberCoupon = findViewById(R.id.numberCoupon);
        resultCoupon = findViewById(R.id.resultCoupon);
        submitCoupon = findViewById(R.id.submitCoupon);
        numberTM = findViewById(R.id.numberTM);
        resultTM = findViewById(R.id.resultTM);
        submitTM = findViewById(R.id.submitTM);
        contactAgent = findViewById(R.id.contactAgent);
        packageQR = findViewById(R.id.packageQR);
        QRbanner = findViewById(R.id.bannerQR);
        loadingQR = findViewById(R.id.loadingQR);
        containerQR = findViewById(R.id.containerQR);
        imageQR = findViewById(R.id.imageQR);
        poster = findViewById(R.id.packagePosterImage);
        // Set list layout
        itemLayoutParams.setMarginEnd(5);
        // Focus the agent button first.
        btnAgent.requestFocus();

        ArrayList apiResult = new ArrayList<>();
        // The first task gets this activity, an empty list and code 6; it runs on the thread pool,
        // so it can run alongside the listing request below instead of queueing behind it.
        new XmlLoadTask(this, apiResult, 6).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        String listingUrl = apiServer + getResources().getString(R.string.api_path) + "user/packages/listing/?user_loggedsession=";
        // The session is appended last; for example server "S", path "P" and session "abc" give
        // "SPuser/packages/listing/?user_loggedsession=abc".
        String xmlUrl = listingUrl + sessionId;
        // The session token is kept out of the log
        Log.d("xmlurl", listingUrl);
        ArrayList xmlData = new ArrayList<>();
        // Code 15 goes with the full URL and an empty list, also on the thread pool.
        new ActivityApiTask(this, xmlUrl, xmlData, 15).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // Load package images
        RequestBuilder<Drawable> request = Glide.with(this.getApplicationContext()).load("https://media.example/images/packages/" + "packages_la.png").placeholder(new ColorDrawable(0xff000000));
        // Glide is bound to the application context, so these loads follow the app's lifecycle
        // rather than this activity's. DiskCacheStrategy.ALL keeps both the source and the resized
        // image on disk, and the poster shows opaque black until the image arrives.
        request.fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(poster);
        // The QR image uses a drawable placeholder instead of a color and gets no fitCenter
        // transform.
        Glide.with(this.getApplicationContext()).load("https://static.example/images/packages/v3/ALL_T.png").placeholder(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(packageQR);
        // Click listeners
        btnAgent.setOnClickListener(new PackagesTabClickListener(this, 0));
        // The nine listeners differ only in the index passed with this activity: 0 to 5 for the
        // tab and back buttons, 6 for the QR image, and 7 and 8 for the coupon and TM submit
        // buttons.
        btnQR.setOnClickListener(new PackagesTabClickListener(this, 1));
        btnTM.setOnClickListener(new PackagesTabClickListener(this, 2));
        btnCoupon.setOnClickListener(new PackagesTabClickListener(this, 3));
        btnPackages.setOnClickListener(new PackagesTabClickListener(this, 4));
        btnBack.setOnClickListener(new PackagesTabClickListener(this, 5));
        packageQR.setOnClickListener(new PackagesTabClickListener(this, 6));
        submitCoupon.setOnClickListener(new PackagesTabClickListener(this, 7));
        submitTM.setOnClickListener(new PackagesTabClickListener(this, 8));
    }

    /**
     * Runs before onCreate. super.attachBaseContext must come first because getSharedPreferences
     * is delegated to the base context, and the override must be applied before resources are
     * first used. With nothing saved, the result is locale "th", 240 dpi and a 1280 dp width.
     */
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration override = new Configuration(base.getResources().getConfiguration());
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String langCode = settings.getString("languagesaved", "th");
        Locale locale = new Locale(langCode);
        override.densityDpi = settings.getInt("screen_scale", 240);
        override.screenWidthDp = settings.getInt("screen_width", 1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

    @Override
    public final void onStop() {
        // The timers are cancelled before super.onStop, which drops any tasks still scheduled on
        // them whenever the screen stops.
        retryTimer.cancel();
        pollTimer.cancel();
        super.onStop();
    }
}
