/*
 * Shows one movie's details screen, built from the values passed in the launching intent.
 * attachBaseContext applies the saved locale, density and width before any resource is read.
 * onCreate then copies the session token and API server from preferences into static fields,
 * publishes this activity through `instance`, and fills the views. It also starts two
 * MovieDataTask runs (modes 0 and 1) and wires the play and favourite buttons to
 * MovieDetailsClickListener modes 0 and 1. Those helpers receive the activity itself, so its
 * public fields are shared state. On any screen type other than "phone", a WebView autoplays the
 * trailer, and its timers follow onResume, onPause and onDestroy.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.MovieDataTask;
import app.tvui.MovieDetailsClickListener;
import app.tvui.MovieFavoriteTask;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;
import java.util.Objects;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.target.Target;

public class MovieDetails extends AppCompatActivity {
    /**
     * Assigned in onCreate once the layout is set; nothing in this class resets it, so it refers
     * to the most recently created screen.
     */
    public static MovieDetails instance;
    /**
     * Overwritten from preferences on every onCreate; onResume treats a value shorter than 3
     * characters as no session.
     */
    public static String sessionToken = "";
    public static String apiServer = "";

    /**
     * Filled from intent extras in onCreate, with "na" when a key is missing, and kept public so
     * the listeners and tasks handed this activity can read them.
     */
    public String movieCode;  // Movie details
    public String movieNameEn;
    public String youtubeId;
    public String audioName;
    public String subtitles;
    public String lastPosId;
    public Boolean isFavourite;
    /**
     * Read from the preference that the settings screen's toggle writes, so it reflects the choice
     * made there at the time this screen was created.
     */
    public Boolean extPlayer = false;
    /**
     * Only "tablet" hides the action bar, but every value other than "phone" gets the trailer
     * WebView and its lifecycle handling.
     */
    public String screenType = "phone";

    public ImageView posterView;
    public ImageView backgroundView;
    public TextView titleView;
    public TextView directorView;
    public TextView castView;
    public TextView descriptionView;
    public TextView audioView;
    public TextView subtitlesView;
    public TextView yearView;
    public TextView countryView;
    public TextView runtimeView;
    public Button playButton;
    public Button favButton;
    public WebView trailerWebView;

    /**
     * The static block below loads the native library that backs this method, so it is present
     * before any call to it.
     */
    public static native String getNativeKey();
    static {
        System.loadLibrary("keys");
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        Configuration overrideConfiguration = new Configuration(context.getResources().getConfiguration());
        // Called after super.attachBaseContext, because preferences cannot be read until the base
        // context is attached.
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String languageToLoad = pref.getString("languagesaved", "th");
        Locale locale = new Locale(languageToLoad);
        int screenDensity = pref.getInt("screen_scale", 240);
        int screenWidth = pref.getInt("screen_width", 1280);
        overrideConfiguration.densityDpi= screenDensity;
        overrideConfiguration.screenWidthDp = screenWidth;
        overrideConfiguration.locale = locale;

        // Must happen before the first resource access; calling it later in the lifecycle throws.
        applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = pref.getString("languagesaved", "th");
        sessionToken = pref.getString("Session", "");
        extPlayer = pref.getBoolean("extplayer", false);
        screenType = pref.getString("screen", "phone");
        apiServer =  pref.getString("api_server", "nope");
        String staticServer =  pref.getString("static_server", "nope");

        super.onCreate(savedInstanceState);
        // Tablets go fullscreen with no action bar. Every other screen type keeps the bar, shows
        // the Up arrow and is locked to portrait.
        if (screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ActionBar actionBar = getSupportActionBar();
            // requireNonNull makes a theme without an action bar fail here with a
            // NullPointerException instead of skipping the Up button silently.
            Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_movie_details);
        // Published only after setContentView, so code reading `instance` sees an activity whose
        // content view is already set.
        instance = this;

        // Get View elements
        posterView = findViewById(R.id.imgThumb);
        backgroundView = findViewById(R.id.imgBg);
        titleView = findViewById(R.id.txtMovieTitle);
        directorView = findViewById(R.id.txtDirector);
        castView = findViewById(R.id.txtCast);
        descriptionView = findViewById(R.id.txtDesc);
        audioView =  findViewById(R.id.txtAudio);
        subtitlesView = findViewById(R.id.txtSubs);
        yearView = findViewById(R.id.txtYear);
        countryView = findViewById(R.id.txtCountry);
        runtimeView =  findViewById(R.id.txtRuntime);
        playButton = findViewById(R.id.btnPlay);
        favButton = findViewById(R.id.btnFav);
        trailerWebView = findViewById(R.id.mvWebviewTRL);
        // Any value other than "phone", including "tablet", takes the trailer path.
        if (!screenType.equals("phone")){
            trailerWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        // Add Event listeners
        playButton.setOnClickListener(
                new MovieDetailsClickListener(this, 0));
        favButton.setOnClickListener(
                new MovieDetailsClickListener(this, 1));
        // Gives initial focus to Play, so remote or D-pad navigation starts there.
        playButton.requestFocus();
        // Get intent arguments
        movieCode = getIntent().getExtras().getString("movie_code", "na");
        movieNameEn= getIntent().getExtras().getString("movie_name_en", "na");
        youtubeId= getIntent().getExtras().getString("movie_youtubeid", "na");
        String movieDirector = getIntent().getExtras().getString("movie_director", "na");
        String movieActors = getIntent().getExtras().getString("movie_actors", "na");
        String movieYear = getIntent().getExtras().getString("movie_year", "na");
        String movieStudio = getIntent().getExtras().getString("movie_studio", "na");
        String movieCountry = getIntent().getExtras().getString("movie_country", "na");
        String movieRuntime = getIntent().getExtras().getString("movie_runtime", "na");
        String moviePoster = getIntent().getExtras().getString("movie_poster", "na");
        String movieBackground = getIntent().getExtras().getString("movie_background", "na");
        String movieRating = getIntent().getExtras().getString("movie_rating", "na");
        String movieImdbRating = getIntent().getExtras().getString("movie_imdbrating", "na");
        String quality = getIntent().getExtras().getString("available_res", "na");
        String movieDescription = getIntent().getExtras().getString("movie_description", "na");

        audioName = getIntent().getExtras().getString("movie_audio", "na");
        String audioId = getIntent().getExtras().getString("movie_audio_id", "na");
        subtitles = getIntent().getExtras().getString("movie_subtitles", "na");

        if (!screenType.equals("phone")){
            // Compared case-insensitively, so the "na" default hides the trailer. For example, an
            // id "abc" loads the embed page for "abc" with autoplay=1.
            if (!youtubeId.equalsIgnoreCase("NA")) {
                WebSettings webSettings = trailerWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                // Lets the embedded player start without a tap, which the autoplay query parameter
                // relies on.
                webSettings.setMediaPlaybackRequiresUserGesture(false);
                webSettings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.137 Safari/537.36");
                trailerWebView.loadUrl("https://www.youtube.com/embed/" + youtubeId + "?autoplay=1");
            } else {
                trailerWebView.setVisibility(View.GONE);
            }
        }
        // Load thumbnail
        Glide.with(getApplicationContext())
                .load(moviePoster)
                .placeholder(R.drawable.placeholder)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(posterView);

        // Load background
        if (!movieBackground.equalsIgnoreCase("NA")) {
            // The background is loaded only when a URL was passed. It is cropped with 50-pixel
            // rounded corners and cached on disk in both original and transformed forms.
            Glide.with(getApplicationContext())
                    .load(movieBackground)
                    .placeholder(R.drawable.background)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(50)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(backgroundView);
        }
        //Set values
        titleView.setText(movieNameEn);
        directorView.setText(movieDirector);
        castView.setText(movieActors);
        descriptionView.setText(movieDescription);
        yearView.setText(movieYear);
        countryView.setText(movieCountry);
        // The text is shown as passed, with a suffix added: "120" becomes "120 mins", and a
        // missing value becomes "na mins".
        runtimeView.setText(movieRuntime + " mins");
        audioView.setText(audioName);
        subtitlesView.setText(subtitles);

        // Each task gets its own one-slot array as a holder for the value it produces.
        String[] serverResp = new String[1];
        String[] urlMovieLog;

        MovieDataTask loadMetaTask = new MovieDataTask(this, serverResp, 0);
        // Both tasks use the thread pool, so they run at the same time rather than queuing on
        // AsyncTask's serial executor; either may finish first.
        loadMetaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        // A separate array, so the second task cannot overwrite the first task's slot.
        urlMovieLog = new String[1];

        MovieDataTask addMovieLog = new MovieDataTask(this, urlMovieLog,1);
        addMovieLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!screenType.equals("phone")){
            Log.d("movie", "onResume");
            // WebView timers are process-wide, so pausing and resuming them here affects every
            // WebView in the app, not just the trailer.
            trailerWebView.resumeTimers();
        }
        // An empty or very short token opens ErrorActivity on each resume. This activity is not
        // finished and stays underneath it.
        if (MovieDetails.sessionToken.length() < 3){
            Intent intent = new Intent(this, ErrorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (!screenType.equals("phone")){
            Log.d("movie", "onPause");
            trailerWebView.pauseTimers();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!screenType.equals("phone")){
            Log.d("movie", "onPause");
            trailerWebView.pauseTimers();
            // pauseTimers runs before destroy() because the WebView must not be used after
            // destroy().
            trailerWebView.destroy();
        }
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow is enabled only on non-tablet screens, so this case arises only there.
            case android.R.id.home:
                // This ID represents the Home or Up button.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every result, whatever the requestCode or resultCode, starts favourite task mode 0, unless
     * it carries no intent (Back or a cancelled player), and so no position to report. Position
     * defaults to 0 and is passed as a decimal string, e.g. 7 -> "7".
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        final String positionText;
        int position;
        if (data == null) {
            return;
        }
        position=data.getIntExtra("position", 0);
        positionText = String.valueOf(position);
        MovieFavoriteTask reportPosition = new MovieFavoriteTask(this, positionText, 0);
        // Uses execute(), so this report runs on AsyncTask's serial executor, unlike the
        // thread-pool tasks started in onCreate.
        reportPosition.execute();
    }
}
