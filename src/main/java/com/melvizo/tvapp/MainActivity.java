/*
 * Login and start screen of the app. attachBaseContext rebuilds the configuration from shared
 * preferences before any resource is used. onCreate then resets the saved cache stamps, checks the
 * storage permissions, starts two background tasks, sets orientation by screen type and fills the
 * form from saved credentials. A login click runs loginRequest, which records screen metrics into
 * fields and hands the encoded credentials to PlayTask. The back key and the language label each
 * open a confirm dialog whose two buttons are styled alike with the shared buttonLayoutParams.
 */
package com.melvizo.tvapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bgnung.android.R;

import app.tvui.DialogClickListener;
import app.tvui.PlayTask;
import app.tvui.ActivityApiTask;
import app.tvui.RequestTask;
import app.tvui.HistoryDialogClickListener;
import app.tvui.LanguageDialogListener;
import app.tvui.LoginActionListener;
import app.tvui.UiHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

public class MainActivity extends AppCompatActivity {
    public static final Integer appVersionCode = 33;
    /**
     * Static, so other code can read it without an instance; onCreate sets it from the
     * "api_server" preference or the default URL resource, and btnUpdateClick builds the update
     * URL from it.
     */
    public static String apiServer = "";
    /**
     * onCreate checks each of these in order and requests only the ones not yet granted.
     */
    public static final String[] requiredPermissions = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
    public EditText usernameInput;
    public EditText passwordInput;
    public Button loginButton;
    public TextView langLabel;
    public ImageView bgOverlay;
    public ImageView bgOverlay2;
    public ImageView posterImage;
    public ImageView posterImage2;
    public ViewSwitcher posterSwitcher;
    public ViewSwitcher posterSwitcher2;
    public String currentLang;
    public TextView buildNoView;
    public LinearLayout buttonLayout;
    public ProgressBar progressBar;
    public Timer timer;
    public String sessionToken = "";
    public String avatar = "";
    /**
     * The next six strings stay empty until loginRequest fills them from the display metrics just
     * before it starts PlayTask.
     */
    public String screenPixelSize = "";
    public String screenDpSize = "";
    public String densityDpiText = "";
    public String screenInches = "";
    public String densityText = "";
    public String screenSizeBucket = "";
    public Boolean autoLogin = false;
    /**
     * Taken from the "screen" preference; "tablet" gives fullscreen sensor landscape, and "phone"
     * widens dialogs to the full screen width.
     */
    public String screenType = "phone";
    /**
     * Seconds value read from "login_last_cache"; onCreate compares it with nowSeconds to set
     * cacheExpired.
     */
    public Integer loginLastCache = 0;
    public Boolean cacheExpired = false;
    public final Integer cacheTtlMinutes = 60; //int timeout
    /**
     * Fixed when the activity object is built, so the cache check in onCreate uses construction
     * time rather than the moment of the check.
     */
    public final Integer nowSeconds = (int)(System.currentTimeMillis() / 1000);
    /**
     * One params object shared by the buttons of both dialogs; onCreate gives it an end margin of
     * 5 before any dialog can be shown.
     */
    public final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Copies the incoming configuration so the override changes only density, width and
        // locale.
        Configuration base = newBase.getResources().getConfiguration();
        Configuration configuration = new Configuration(base);

        // Preferences are read after super.attachBaseContext because a ContextWrapper has no base
        // context to read from before it. Defaults are language "lo", 240 dpi and 1280 dp width.
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String languageSaved = prefs.getString("languagesaved", "lo");
        Locale loc = new Locale(languageSaved);
        Integer screenScale = prefs.getInt("screen_scale", 240);
        Integer intScreenWidth = prefs.getInt("screen_width", 1280);
        configuration.densityDpi = screenScale;
        configuration.screenWidthDp = intScreenWidth;
        configuration.locale = loc;

        // Must happen here, before the activity first touches its resources, or the override is
        // not applied.
        applyOverrideConfiguration(configuration);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        final Boolean firstRun = userInfo.getBoolean("firstrun", true);
        final SharedPreferences.Editor editor = userInfo.edit();
        // Only the first launch sets "extplayer" to false; later launches keep the user's choice.
        if (firstRun) {
            editor.putBoolean("firstrun", false);
            editor.putBoolean("extplayer", false);
        }
        // Every launch clears private mode and zeroes each section's cache stamp. A zero stamp
        // makes the check "now minus stamp greater than TTL" true, so the first visit to a section
        // after launch treats its cache as expired.
        editor.putBoolean("private_enabled", false);
        editor.putInt("vodcats_last_cache", 0);
        editor.putInt("seriescats_last_cache", 0);
        editor.putInt("xxxcats_last_cache", 0);
        editor.putInt("tvcats_last_cache", 0);
        editor.putInt("vod_last_cache", 0);
        editor.putInt("series_last_cache", 0);
        editor.putInt("xxx_last_cache", 0);
        editor.putInt("tv_last_cache", 0);
        // commit writes synchronously, so the reads just below already see the reset values.
        editor.commit();
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        prefs.getBoolean("classichome", false);
        screenType = prefs.getString("screen", "phone");
        MainActivity.apiServer = prefs.getString("api_server", getResources().getString(R.string.api_url_default));
        prefs.getString("static_server", getResources().getString(R.string.static_url_default));
        loginLastCache = prefs.getInt("login_last_cache", 0);

        // Builds the list of missing permissions. With none missing, the handler is called
        // directly with an all-granted array, so the same code path runs either way and nothing
        // finishes the activity.
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (permission == null) {
                throw new IllegalArgumentException("permission is null");
            }
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            String[] requiredPermissionsArray = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
            ActivityCompat.requestPermissions(this, requiredPermissionsArray, 1);
        } else {
            int[] grantResults = new int[requiredPermissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(1, requiredPermissions, grantResults);
        }

        final String noUpdate[] = new String[1];
        final String appUpdate[] = new String[1];
        // ActivityApiTask is started at each call site with different arguments and a different
        // trailing number: 11 here, 12 in downloadUpdate and 13 in MovieActivity.loadCategory.
        new ActivityApiTask(this, noUpdate, appUpdate, 11).execute();

        ArrayList<Object> resultObj = new ArrayList<>();
        // Fixed 20-slot arrays handed to RequestTask together with the empty result list.
        String[] movGenresArray = new String[20];
        String[] tvGenresArray = new String[20];
        new RequestTask(this, resultObj, movGenresArray, tvGenresArray, 2).execute();
        timer = new Timer();

        // The TTL is 60 minutes, or 3600 seconds. A stamp of 0 always gives a difference larger
        // than that; a stamp 1800 seconds old leaves cacheExpired false.
        if (nowSeconds - loginLastCache > cacheTtlMinutes * 60) {
            cacheExpired = true;
        }
        buttonLayoutParams.setMarginEnd(5);

        // allow blocking calls on the main thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // requireNonNull throws at once if the theme supplies no action bar, instead of failing
        // later at hide().
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.hide();
        if (screenType.equals("tablet")) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // "lo" is used only when no "languagesaved" entry exists ("NOPE" marks that case), which
        // matches the default in attachBaseContext; it is then saved so later launches read it.
        Locale locale = new Locale("lo", "LA");
        String lang = locale.getLanguage();
        Log.d("Locale lang", lang);
        final SharedPreferences langPrefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        currentLang = langPrefs.getString("languagesaved", "NOPE");
        Log.d("Saved lang", currentLang);
        if (currentLang.equals("NOPE")) {
            final SharedPreferences.Editor langEditor = langPrefs.edit();
            currentLang = lang;
            Log.d("Update lang pref", lang);
            langEditor.putString("languagesaved", currentLang);
            langEditor.commit();
        }
        UiHelpers.applyLocale(getBaseContext(), currentLang); // update UI lang
        Log.d("MainLang", currentLang);

        setContentView(R.layout.activity_main);
        // UI element handles
        usernameInput = findViewById(R.id.editText2);
        passwordInput = findViewById(R.id.editText3);
        loginButton = findViewById(R.id.button11);
        TextView btnRegister = findViewById(R.id.btnReg);
        TextView btnForgetPass = findViewById(R.id.btnForgetPass);
        langLabel = findViewById(R.id.icoLang);
        buildNoView = findViewById(R.id.buildno);
        bgOverlay = findViewById(R.id.bg_overlay);
        bgOverlay2 = findViewById(R.id.bg_overlay2);
        posterImage = findViewById(R.id.poster);
        posterImage2 = findViewById(R.id.poster2);
        posterSwitcher = findViewById(R.id.switcher);
        posterSwitcher2 = findViewById(R.id.switcher2);
        buttonLayout = findViewById(R.id.buttonLayout);
        progressBar = findViewById(R.id.progressBar);

        // Fixed label text; appVersionCode is not used to build it.
        buildNoView.setText("Novaview Android App v1.33");

        // Only en, th and lo set the label; any other saved code leaves the layout's own text.
        if (currentLang.equals("en")) {
            langLabel.setText(getString(R.string.lang_en));
        }
        if (currentLang.equals("th")) {
            langLabel.setText(getString(R.string.lang_th));
        }
        if (currentLang.equals("lo")) {
            langLabel.setText(getString(R.string.lang_la));
        }
        // Lets the keyboard's action on the password field trigger login through
        // LoginActionListener.
        passwordInput.setOnEditorActionListener(new LoginActionListener(this));
        loginButton.requestFocus();

        // get saved username & password
        SharedPreferences userCreds = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        // Empty defaults leave both fields blank when nothing is saved; autoLogin is true only for
        // the exact value "yes".
        final String savedUser = userCreds.getString("Username", "");
        final String savedPass = userCreds.getString("Password", "");
        usernameInput.setText(savedUser);
        passwordInput.setText(savedPass);
        String autoLoginStatus = userCreds.getString("autologin", "nope");
        autoLogin = autoLoginStatus.equals("yes");
        if (usernameInput.getText().toString().length() > 1) {
            loginButton.requestFocus();
        }
        // Removes any earlier update file on each launch; delete just returns false when the file
        // is absent.
        String path = Environment.getExternalStorageDirectory()+"/download/app.apk";
        File oldApk = new File(path);
        oldApk.delete();
    }

    /**
     * Swaps the buttons for the progress bar, then collects credentials and screen data and starts
     * PlayTask. The username goes in a one-element array and the session token in a local
     * one-element array, not the sessionToken field.
     */
    public final void loginRequest() {
        String[] sessionToken = {""};
        String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        buttonLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // The one-argument URLEncoder.encode uses the platform default charset.
        String[] user = {URLEncoder.encode(usernameInput.getText().toString())};
        String pass = passwordInput.getText().toString();
        pass = URLEncoder.encode(pass);
        String userAgent = System.getProperty("http.agent");
        userAgent = URLEncoder.encode(userAgent);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float screenDensityX = dm.xdpi;
        float screenDensityY = dm.ydpi;
        // A reported dpi above 2000 is replaced with 120 on each axis before the inch sizes are
        // computed.
        if (screenDensityX > 2000) {
            screenDensityX = 120;
        }
        if (screenDensityY > 2000) {
            screenDensityY = 120;
        }

        // The reported density is truncated to int, so 2.75 becomes 2 and 0.75 becomes 0. The
        // dp sizes use the whole factor, so 1080 px gives about 393 dp rather than 540.
        int density       = (int) getResources().getDisplayMetrics().density;
        int densityDpi    = dm.densityDpi;
        int widthPx       = dm.widthPixels;
        int heightPx      = dm.heightPixels;
        int widthDp       = (int) (widthPx / getResources().getDisplayMetrics().density);
        int heightDp      = (int) (heightPx / getResources().getDisplayMetrics().density);
        // Physical size is the pixel count divided by dpi on each axis, then the diagonal.
        // Example: 1080x1920 px at 420 dpi gives 2.57 by 4.57 inches, about 5.24 inches
        // diagonally.
        double dwInInches = widthPx/screenDensityX;
        double dhInInches = heightPx/screenDensityY;
        final double sizeInches = Math.sqrt(Math.pow(dwInInches,2) + Math.pow(dhInInches,2));
        densityText = String.valueOf(density);
        densityDpiText = String.valueOf(densityDpi);
        screenPixelSize = dm.widthPixels + "x" + dm.heightPixels;
        screenDpSize = widthDp + "x" + heightDp;
        screenInches = String.valueOf(sizeInches);
        // The mask keeps only the size bits of screenLayout; any value outside the four known
        // buckets is recorded as "undefined".
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSizeBucket = "large"; break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSizeBucket = "normal"; break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSizeBucket = "small"; break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSizeBucket = "xlarge"; break;
            default:
                screenSizeBucket = "undefined";
        }

        new PlayTask(this, user, pass, androidId, userAgent, sessionToken).execute();
    }

    public void btnAuthTryAgainClick(View v) {
    }

    public void btnManualAuthClick(View v) {
    }

    public void btnLoginClick(View v) { // onclick script/facilitator for login btn
        loginRequest();
    }

    public void btnRegClick(View v) { // onclick script/facilitator for reg btn
        startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
    }

    public void btnForgetPassClick(View v) { // onclick script/facilitator for forgotpass btn
        startActivity(new Intent(getApplicationContext(), ForgetPassActivity.class));
    }

    /**
     * The URL is apiServer followed by the apk_path resource, so it depends on onCreate having set
     * apiServer first.
     */
    public void btnUpdateClick(View v) {
        // location of the file to be downloaded
        String url = apiServer + getResources().getString(R.string.apk_path);
        downloadUpdate(url);
    }

    /**
     * Shows a horizontal progress dialog with a maximum of 11 that cannot be cancelled, then
     * passes it with the URL to ActivityApiTask. On phones the dialog is widened after show().
     */
    public final void downloadUpdate(String urlAddress) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.downloadupdate));
        progressDialog.setCancelable(false);
        progressDialog.setMax(11);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Make the progress bar red
        progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.redprogressbar));
        progressDialog.show();

        if (Objects.equals(screenType, "phone")) {
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        new ActivityApiTask(this, urlAddress, progressDialog, 12).execute();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request code 1. It scans from the last permission to the first, so when
        // both are denied the toast names the write permission. Empty arrays, as from an
        // interrupted request, skip the loop and leave the activity open.
        if (requestCode == 1) {
            for (int i = permissions.length - 1; i >= 0; --i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"Required permission '" + permissions[i] + "' not granted, exiting", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIcon(R.drawable.top_logo);
        builder.setTitle(getResources().getString(R.string.app_close_title));
        builder.setMessage(getResources().getString(R.string.app_close_text));
        builder.setNegativeButton(getResources().getString(R.string.generic_no), null);
        builder.setPositiveButton(getResources().getString(R.string.generic_ok), new DialogClickListener(2, MainActivity.this));
        AlertDialog alert = builder.create();
        alert.show();

        if (Objects.equals(screenType, "phone")) {
            alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Focus starts on the "no" button.
        final Button noButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        final Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        noButton.requestFocus();
        noButton.setLayoutParams(buttonLayoutParams);
        okButton.setLayoutParams(buttonLayoutParams);
        noButton.setBackgroundResource(R.drawable.buttons);
        okButton.setBackgroundResource(R.drawable.buttons);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Opens a radio dialog with the current language pre-checked. A language other than en, th or
     * lo leaves no option checked. "ok" passes the group and view to LanguageDialogListener, and
     * "no" goes to HistoryDialogClickListener with code 1.
     */
    public void toggleLang(View v) {
        // We declare choices for the program Language
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle (getString(R.string.select_lang));
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        final View dialogView = inflater.inflate(R.layout.dialog_language_selector, null);
        final RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group);

        switch (currentLang) {
            case ("en"):
                radioGroup.check(R.id.radio_en);
                break;
            case ("th"):
                radioGroup.check(R.id.radio_th);
                break;
            case ("lo"):
                radioGroup.check(R.id.radio_lo);
                break;
        }

        builder.setView(dialogView);
        builder.setPositiveButton(getResources().getString(R.string.generic_ok), new LanguageDialogListener(MainActivity.this, radioGroup, dialogView));
        builder.setNegativeButton(getResources().getString(R.string.generic_no), new HistoryDialogClickListener(1));


        AlertDialog alert = builder.create();

        alert.show();
        if(Objects.equals(screenType, "phone")){
            alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // As in onBackPressed, focus starts on the "no" button.
        final Button noButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        final Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        noButton.requestFocus();
        noButton.setLayoutParams(buttonLayoutParams);
        okButton.setLayoutParams(buttonLayoutParams);
        noButton.setBackgroundResource(R.drawable.buttons);
        okButton.setBackgroundResource(R.drawable.buttons);
    }

}
