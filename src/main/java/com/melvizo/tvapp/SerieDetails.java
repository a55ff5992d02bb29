/*
 * Shows the detail page of one series. Its descriptive fields arrive as intent extras and fill the
 * text views, and the poster and an optional background are fetched with Glide. XmlLoadTask is
 * started with kind 9 right after the text is set, with kind 8 and an empty episode list at the
 * end of onCreate, and with kind 10 for favorite changes, while other classes can reach the screen
 * through the static instance field. The serie_seasons extra becomes a list of season maps that
 * feeds the more-episodes button on non-phone screens or the seasons grid on phones. Non-phone
 * screens play the trailer in a WebView tied to the activity lifecycle, while phones get a trailer
 * button.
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
import android.os.Environment;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bgnung.android.R;

import app.tvui.CategorySpinnerListener;
import app.tvui.DetailClickListener;
import app.tvui.DateOrEpisodesClickListener;
import app.tvui.ImageCache;
import app.tvui.ItemClickListener;
import app.tvui.MultiListAdapter;
import app.tvui.SerieFocusListener;
import app.tvui.XmlLoadTask;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SerieDetails extends AppCompatActivity {

    public String screenType = "phone";
    public static String session = "";

    public static String apiServer = "";

    public Integer seasonsHeaderTop = 0;

    public Button favButton;
    public Button playButton;
    public Button moreEpisodesButton;
    public Button trailerButton;
    public NestedScrollView bodyScroll;
    public ExpandableHeightGridView seasonsGrid;
    public ExpandableHeightGridView episodesGrid;

    /**
     * Assigned in onCreate, so it refers to whichever instance of this screen was created last.
     */
    public static SerieDetails instance = null;
    public ImageView thumbImage;
    public ImageView backgroundImage;
    public TextView titleText;
    public TextView directorText;
    public TextView castText;
    public TextView yearText;
    public TextView countryText;
    public TextView descriptionText;
    public TextView audioText;
    public TextView subtitlesText;
    public ImageView closeImage;

    public String background;
    public String audio;
    public String subtitles;
    public String serieName;
    public String serieCode;
    public String poster;
    public String seasons;


    public String youtubeId;
    public WebView trailerWebView;

    public String resumePosition;
    public String resumeEpisodeId;
    public String resumeEpisode;
    public String resumeSeason;
    public String resumeSerieCode;

    /**
     * Starts false, so btnFavClick sends "add" unless something else sets it to true.
     */
    public Boolean externalPlayer = false;
    public Boolean isFavorite = false;

    /**
     * The action string goes to XmlLoadTask with kind 10 on the parallel thread pool, so quick
     * repeated clicks can start overlapping requests.
     */
    public final void updateFavorite(String action)
    {
        //Initialize and execute Api Call
        XmlLoadTask load = new XmlLoadTask(this, action, 10);
        load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    static {
        // Loads the native "keys" library when the class is first initialized. If it cannot be
        // found, an UnsatisfiedLinkError is thrown and the activity cannot be created.
        // getNativeKey is implemented in that library.
        System.loadLibrary("keys");
    }

    static public native String getNativeKey();

    /**
     * Works the same way as on the search screen. Locale, densityDpi (default 240) and
     * screenWidthDp (default 1280) come from preferences and replace the copied configuration
     * before resources are used.
     */
    @Override
    public final void attachBaseContext(Context bContext) {
        super.attachBaseContext(bContext);
        Configuration custom = new Configuration(bContext.getResources().getConfiguration());
        android.content.SharedPreferences userPreferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        // Load language preference
        String lang = userPreferences.getString("languagesaved", "th");

        Locale loc = new Locale(lang);

        custom.densityDpi = userPreferences.getInt("screen_scale", 240);
        custom.screenWidthDp = userPreferences.getInt("screen_width",1280);

        custom.locale = loc;
        applyOverrideConfiguration(custom);
    }

    @Override
    public final void onCreate(final Bundle paramBundle)
    {
        // Settings are read before super.onCreate so that screenType can choose the window setup.
        // A missing api_server becomes "nope" here, not a resource default, and session is the
        // static value checked in onResume.
        final android.content.SharedPreferences userPreferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        // Load language preference
        String lang = userPreferences.getString("languagesaved", "th");
        this.session = userPreferences.getString("Session", "");
        this.externalPlayer = userPreferences.getBoolean("extplayer", false);
        this.screenType = userPreferences.getString("screen", "phone");

        this.apiServer = userPreferences.getString("api_server","nope");
        String staticServer = userPreferences.getString("static_server","nope");

        super.onCreate(paramBundle);

        // Only "tablet" gets the fullscreen window without an action bar. Any other value,
        // including one that is neither "phone" nor "tablet", gets the up arrow and the portrait
        // lock. requireNonNull throws NullPointerException if the theme provides no action bar.
        if(screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            ActionBar actionBar = this.getSupportActionBar();
            Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The layout is inflated after the window setup and before any findViewById, which finds
        // nothing until a content view is set.
        setContentView(R.layout.activity_serie_details);

        // Set the static variable to keep track of the serie details activity instance
        this.instance = this;

        final LinearLayout gridLayout = findViewById(R.id.gridLayout);
        final LinearLayout epLayout = findViewById(R.id.EpLayout);

        // Create reference for close button
        this.closeImage = findViewById(R.id.close);
        this.playButton = findViewById(R.id.btnPlay);

        this.thumbImage = findViewById(R.id.imgThumb);
        this.backgroundImage = findViewById(R.id.imgBg);
        this.titleText = findViewById(R.id.txtMovieTitle);
        this.directorText = findViewById(R.id.txtDirector);
        this.castText = findViewById(R.id.txtCast);
        this.yearText = findViewById(R.id.txtYear);
        this.countryText = findViewById(R.id.txtCountry);
        this.descriptionText = findViewById(R.id.txtDesc);
        this.audioText = findViewById(R.id.txtAudio);
        this.subtitlesText = findViewById(R.id.txtSubs);
        final TextView fullCastText = findViewById(R.id.textView7);

        this.favButton = findViewById(R.id.btnFav);
        this.moreEpisodesButton = findViewById(R.id.btnMoreEp);
        this.trailerWebView = findViewById(R.id.seWebviewTRL);
        this.trailerButton = findViewById(R.id.btnTrailer);

        // Some changes if the screen is not a phone
        if(!(screenType.equals("phone"))) {
            // Non-phone screens only make the trailer WebView transparent. Phones also take the
            // scroll view, both grids and the focus listeners numbered 0 to 2, so seasonsGrid is
            // set only on phones, which matches its only use below.
            this.trailerWebView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            this.bodyScroll = findViewById(R.id.bodyScroll);

            final ConstraintLayout seasonsHeader = findViewById(R.id.seasonsHeader);

            this.seasonsHeaderTop = seasonsHeader.getTop();

            screenType.equals("tablet");

            // Find the season grid layout
            this.seasonsGrid = findViewById(R.id.gridView);
            this.episodesGrid = findViewById(R.id.EpView);


            this.seasonsGrid.setOnFocusChangeListener(new SerieFocusListener(this,0));
            this.episodesGrid.setOnFocusChangeListener(new SerieFocusListener(this,1));
            this.closeImage.setOnFocusChangeListener(new SerieFocusListener(this,2));

        }

        this.favButton.setOnClickListener(new DetailClickListener(this, 0));
        // The play button takes the initial focus, so D-pad navigation starts there.
        this.playButton.requestFocus();

        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        // Missing keys fall back to "na", and the season count to "0".
        this.serieCode = getIntent().getExtras().getString("serie_code", "na");
        this.serieName = getIntent().getExtras().getString("serie_name", "na");
        this.youtubeId = getIntent().getExtras().getString("serie_youtubeid", "na");

        String director = getIntent().getExtras().getString("serie_director", "na");
        String actors = getIntent().getExtras().getString("serie_actors", "na");
        String year = getIntent().getExtras().getString("serie_year", "na");
        String studio = getIntent().getExtras().getString("serie_studio", "na");
        String rating = getIntent().getExtras().getString("serie_rating", "na");

        this.poster = getIntent().getExtras().getString("serie_poster", "na");

        this.background = getIntent().getExtras().getString("serie_background", "na");
        String imdbRating = getIntent().getExtras().getString("serie_imdbrating", "na");

        String country = getIntent().getExtras().getString("serie_country", "na");
        this.audio = getIntent().getExtras().getString("serie_audio", "na");
        this.subtitles = getIntent().getExtras().getString("serie_subtitles", "na");
        String description = getIntent().getExtras().getString("serie_description", "na");

        final String av_res = getIntent().getExtras().getString("available_res", "na");

        this.seasons = getIntent().getExtras().getString("serie_seasons", "0");

        final String serie_tags = getIntent().getExtras().getString("serie_tags", "na");

        // Initialize image cache
        final ImageCache imageCache = new ImageCache();

        Map <ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        final Handler handler = new Handler();

        // Create cache directory
        final File cacheDir;
        // Cache files go to a LazyList folder on external storage when it is mounted, and to the
        // app's internal cache directory otherwise.
        if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(),"LazyList");
        } else {
            cacheDir = this.getCacheDir();
        }

        if(!cacheDir.exists()) cacheDir.mkdirs();

        // Create a new thread pool for images
        ExecutorService executorService = Executors.newFixedThreadPool(5);

        // Passing Integer.MIN_VALUE for both sides asks Glide for the image at its original size,
        // and DiskCacheStrategy.ALL keeps both the source and the transformed result on disk. The
        // application context ties the request to the app rather than to this activity's
        // lifecycle.
        Glide.with(getApplicationContext())
                .load(this.poster)
                .placeholder(R.drawable.placeholder)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(this.thumbImage);

        Log.e("background", this.background);
        // The background is skipped when it is "na" in any letter case or empty. Otherwise it is
        // drawn with rounded corners of radius 50 pixels.
        if((this.background.equalsIgnoreCase("na")) || (this.background.equals(""))) {
            // Do Nothing
        } else {
            Glide.with(getApplicationContext())
                    .load(this.background)
                    .placeholder(R.drawable.background)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(50)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(this.backgroundImage);
        }



        // Set text into the layout

        this.titleText.setText(this.serieName);
        this.directorText.setText(director);
        this.castText.setText(actors);
        this.descriptionText.setText(description);
        this.yearText.setText(year);
        this.countryText.setText(country);
        this.audioText.setText(this.audio);
        this.subtitlesText.setText(this.subtitles);

        // Kind 9 receives a one-slot array whose only entry is null, and runs on the parallel pool
        // with this activity.
        String[] params = new String[1];
        new XmlLoadTask(this, params, 9).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // If the device is not a phone then instantiate the trailer video
        if(!(screenType.equals("phone"))) {
            // This check ignores case, so both the "na" default and "NA" hide the web view, as
            // they hide the trailer button on phones.
            if(!(this.youtubeId.equalsIgnoreCase("NA"))) {

                // Set the webview settings
                WebSettings webSettings = trailerWebView.getSettings();
                // JavaScript and DOM storage are enabled for the embedded player, and playback may
                // start without a user gesture so the autoplay flag can take effect. The user
                // agent is a fixed desktop browser string.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setMediaPlaybackRequiresUserGesture(false);
                webSettings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.137 Safari/537.36");

                // The id is appended to the embed address without escaping and followed by an
                // autoplay query.
                this.trailerWebView.loadUrl("https://www.youtube.com/embed/"+this.youtubeId+"?autoplay=1");
            } else {
                // Hide the webview
                this.trailerWebView.setVisibility(View.GONE);
            }
        } else {
            // If youtube link was not received then hide the trailer button
            if(this.youtubeId.equalsIgnoreCase("NA")) {
                // Phones never load the WebView. A real id only wires the trailer button to
                // DetailClickListener with index 1.
                this.trailerButton.setVisibility(View.GONE);
            } else {
                // Associate the click handler
                this.trailerButton.setOnClickListener(new DetailClickListener(this, 1));
            }
        }


        // Create the array list
        ArrayList<Map<String,String>> seasons = new ArrayList<Map<String, String>>();
        // In case server only sends the amount of seasons and not posters
        int seasonCount = 0;

        // serie_seasons has two formats. The detailed form is "@"-separated entries of
        // "number;title;poster"; for example, "1;A;a.jpg@2;B;b.jpg" gives 2 seasons. Each entry
        // needs at least three fields, or part[2] throws ArrayIndexOutOfBoundsException. Any value
        // without ";" must be an integer count, as the "0" default is. Otherwise parseInt throws
        // NumberFormatException.
        if(this.seasons.contains(";")) {
            String seasonsFullEntry = this.seasons;
            Log.e("season_full", seasonsFullEntry);
            String[] singleSeasons = seasonsFullEntry.split("@");

            // Each "@" piece becomes one season. A trailing "@" adds nothing because split drops
            // trailing empty strings, but an empty middle piece, as in "1;A;a@@2;B;b", splits to
            // one field and fails on part[1].
            seasonCount = singleSeasons.length;
            for (int i = 0; i < seasonCount; i++) {
                String single = String.valueOf(singleSeasons[i]);
                Log.e("season_info",single) ;

                String[] part = single.split(";");

                // Single season map
                Map<String, String> season = new HashMap<String, String>();

                // Maps built from this form hold only number, title and poster. The count form
                // below also stores serie_code.
                season.put("season_number", part[0]);
                season.put("season_title", part[1]);
                season.put("season_poster", part[2]);

                seasons.add(season);
            }
        } else {
            // A count of "3" yields maps numbered 1 to 3 and titled "Season 1" to "Season 3", each
            // reusing the series poster. "0" or a negative count yields an empty list.
            seasonCount = Integer.parseInt(this.seasons);

            for (int i = 1; i <= seasonCount; i++) {
                Map<String, String> season = new HashMap<String, String>();

                season.put("serie_code", this.serieCode);
                season.put("season_poster", this.poster);
                season.put("season_number", String.valueOf(i));
                season.put("season_title", "Season "+String.valueOf(i));

                seasons.add(season);
            }
        }

        Log.e("season_count",String.valueOf(seasonCount));

        // Non-phone screens pass the season list to the more-episodes button. Phones show it in
        // the seasons grid through a MultiListAdapter built with 8, and use kind 7 for both item
        // clicks and selection.
        if(!(screenType.equals("phone"))) {
            moreEpisodesButton.setOnClickListener(new DateOrEpisodesClickListener(this,seasons,1));
        } else {
            MultiListAdapter seasonsAdapter = new MultiListAdapter(8, this.getApplicationContext(), seasons);

            this.seasonsGrid.setAdapter(seasonsAdapter);
            this.seasonsGrid.setOnItemClickListener(new ItemClickListener(this, seasons, 7));
            this.seasonsGrid.setOnItemSelectedListener(new CategorySpinnerListener(7, this));
            this.seasonsGrid.setExpanded(true);
        }

        ArrayList<Map<String, String>> episodes = new ArrayList<Map<String, String>>();

        // execute() uses AsyncTask's serial executor, so unlike the kind 9 task this one waits
        // behind any other AsyncTask queued serially in the process.
        XmlLoadTask episodesTask = new XmlLoadTask(this, episodes, 8);
        episodesTask.execute();
    }




    public void btnFavClick(View v) //
    {
        // Sends "rem" when the series is marked as a favorite, and "add" otherwise.
        String action = "add";
        if(this.isFavorite) action = "rem";
        this.updateFavorite(action);
    }

    public void btnTrailerClick(View v)
    {
        // TrailerActivity receives the id under the movie_youtubeid key.
        Intent intent = new Intent(this, TrailerActivity.class);
        intent.putExtra("movie_youtubeid",this.youtubeId);
        this.startActivity(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow, enabled on every screen type except tablet, finishes this screen.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public final void onResume()
    {
        super.onResume();

        // WebView timers are process-wide, so resuming them here resumes them for every WebView in
        // the app.
        if(!(this.screenType.equals("phone"))) {
            Log.d("movie", "onResume");
            trailerWebView.resumeTimers();
        }

        // A session shorter than three characters, including the empty default, opens
        // ErrorActivity with FLAG_ACTIVITY_NEW_TASK, and this activity is not finished. Within
        // this class, session is written only in onCreate.
        if(this.session.length() < 3) {
            Intent intent = new Intent(this, ErrorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }
    }

    @Override public final void onDestroy()
    {
        super.onDestroy();

        // Only non-phone screens loaded the WebView, so only they pause its timers and destroy it,
        // after super.onDestroy has run.
        if(!(this.screenType.equals("phone"))) {
            Log.d("movie", "onPause");
            trailerWebView.pauseTimers();
            trailerWebView.destroy();
        }

    }


    @Override
    public final void onPause()
    {
        super.onPause();

        // This pairs with resumeTimers in onResume. Because pauseTimers acts process-wide, every
        // WebView stays paused until a screen resumes them.
        if(!(this.screenType.equals("phone"))) {
            Log.d("movie", "onPause");
            trailerWebView.pauseTimers();
        }

    }
}
