/*
 * Runs the home screen. Language and display overrides come from saved preferences, and the screen
 * type picks either a full-screen landscape tablet layout with its own menu or a portrait phone
 * layout with a navigation drawer. All data loading is handed to background tasks that receive
 * this activity: ActivityApiTask, CategoryLoader, HomeDataTask, LogoutTask and PlayTask. The
 * static fields hold session, server and playback settings that other screens can read.
 * loadSettings refreshes them and runs in both onCreate and onResume. Each resume cancels the
 * keep-alive timer held in the static refreshTimer and starts a new one-minute timer, so only one
 * runs across home screen instances.
 */
package com.melvizo.tvapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bgnung.android.R;

import app.tvui.HomeFocusListener;
import app.tvui.HomeClickListener;
import app.tvui.DialogClickListener;
import app.tvui.VodPlayClickListener;
import app.tvui.PlayTask;
import app.tvui.HomeDataTask;
import app.tvui.MainMenu;
import app.tvui.ActivityApiTask;
import app.tvui.FlipperImageListener;
import app.tvui.LogoutTask;
import app.tvui.CategoryLoader;
import app.tvui.MultiTimerTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

/**
 * Serves as the drawer's item listener in the phone layout, where setupNavigation registers it.
 * The tablet layout uses MainMenu instead.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public final ArrayList listItems = new ArrayList();
    /**
     * Each switcher pairs two image views. updateHero loads the next image into the member chosen
     * by the switcher's displayed child: switcher for the page backgrounds, switcher2 for the
     * phone posters.
     */
    public ViewSwitcher switcher, switcher2;
    public ImageView poster, poster2, pageBackground, pageBackground2, accountIcon, heroBackgroundImage;
    public TextView heroTitle;
    public TextView heroDescription;
    public TextView textItems;
    /**
     * updateHero sets trailerId from its videoUrl argument, and the value "NA" there hides the
     * trailer button.
     */
    public String heroContentCode, trailerId;
    public HListView gridItems;
    public HListView recentGrid;
    public TextView recentHeader;
    public NestedScrollView catScroll;
    public LinearLayout noContentLayout;
    public DrawerLayout drawerLayout;
    public Boolean heroIsFavourite;
    public final StringBuilder textBuffer = new StringBuilder();
    public LinearLayout catContainer;
    public ConstraintLayout heroBox;
    public Button heroPlay, heroFav, heroTrailer;


    /**
     * Loaded from preferences by loadSettings. onResume uses it to show or hide the private entry:
     * the menu button on tablets, the drawer item on phones.
     */
    public Boolean privateEnabled = Boolean.FALSE;
    /**
     * Static so that a new home screen can cancel the timer an earlier instance started. onCreate
     * and onResume cancel it before onResume replaces it; cancelling does not set it to null.
     */
    public static Timer refreshTimer;
    /** The keep-alive timer this screen started last; refreshTimer may be a newer home screen's. */
    private Timer ownRefreshTimer;
    public Boolean externalPlayer = Boolean.FALSE;
    public String heroLastPosId = "0";

    public int subCategoryPos;


    public ActionBarDrawerToggle drawerToggle;

    public NavigationView navView;
    public Integer gridColumns = 5;
    /**
     * Set once in onCreate as the category container's top position minus 100 pixels.
     */
    public Integer catScrollOffset = 0;
    public FrameLayout loader;

    public Button menuButton;

    /**
     * One wrap-content parameter object, with a 5-pixel end margin added in onCreate.
     * onBackPressed applies it to both buttons of the exit dialog.
     */
    public final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    static {
        // Runs once when the class is first initialised. If the "keys" library cannot be found,
        // the class fails to initialise with an UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    /**
     * Has no Java body; the implementation comes from the native library loaded in the static
     * block above.
     */
    public static native String getNativeKey();

    /**
     * Horizontal category rows. In onCreate each row gets a HomeFocusListener with its own index.
     */
    public HListView catListR, catListPopV, catListUpd, catListPopS, catListNS, catListSR, catListTGS, catListOGS, catListTv, catListTvR;
    public TextView catTextR, catTextPopV, catTextUpd, catTextPopS, catTextNS, catTextSR, catTextTGS, catTextOGS, catTextTv;

    public final Boolean alwaysFlag = true;
    /**
     * Set to TRUE at the end of every onResume, so it is FALSE only before the first resume of
     * this instance.
     */
    public Boolean sessionStarted = Boolean.FALSE;

    public Boolean classicHome = Boolean.FALSE;

    public static final String defaultLanguage = "th";
    public static String userName;
    public static String userIp;
    /**
     * Read from preferences in onCreate. onResume treats a value shorter than 3 characters as
     * having no session and opens the error screen.
     */
    public static String sessionToken = "";
    public static String vodServer;
    public static String placeholderUrl = "";
    public static String tvServer;
    public static String apiServer = "";
    public static String tvRes;
    /**
     * Delay in milliseconds, read from preferences with a default of 5000.
     */
    public static int overlayDelay = 5000;
    public static Boolean appUpToDate = Boolean.FALSE;

    public String removeContentCode = "";

    public String removeContentType = "";

    /**
     * loadSettings sets this, defaulting to "phone". "tablet" selects the full-screen layout and
     * menu, and every other value takes the drawer path. updateHero loads switcher posters only
     * for "phone"; any other value, including "tablet", loads the hero background image instead.
     */
    public static String screenType = "";


    /**
     * These defaults apply until loadSettings runs. loadSettings replaces the id and the icon from
     * preferences but never the name.
     */
    public static String lastChannelId = "hd-ch3";
    public static String lastChannelIcon = "hd-ch3";
    public static String lastChannelName = "Channel 3";

    public static String vodRes;
    public static String vodSubs;
    public static String vodAudio;
    public static String packageSummary;
    /**
     * Set at the end of onCreate, so it refers to the most recently created home screen.
     */
    public static HomeActivity instance = null;
    /**
     * When TRUE, the next onResume rebuilds the tablet menu or the phone drawer once and resets
     * the flag to false. Both happen only while private content is disabled.
     */
    public static Boolean pendingSetup = Boolean.FALSE;


    /**
     * Builds the key as requestType + "_last_cache_" + id; for example, "movie" and "12" give
     * "movie_last_cache_12". It returns 0 when saveLastCache has never stored that pair, and
     * otherwise the whole seconds stored there.
     */
    public static int getLastCache(HomeActivity activity, String requestType, String id) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        return sharedPreferences.getInt(requestType + "_last_cache_" + id, 0);
    }


    public static void saveLastCache(HomeActivity activity, String requestType, String id) {
        // Integer division turns milliseconds into whole seconds (5 250 ms becomes 5 s), so stored
        // values compare in seconds.
        int currentCacheTime = (int) (System.currentTimeMillis() / 1000L);
        SharedPreferences sharedPreferences = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(requestType + "_last_cache_" + id, currentCacheTime);
        // commit writes synchronously on the calling thread before returning, unlike apply.
        editor.commit();
    }





    /**
     * Copies each argument into an extra under a fixed key and opens SerieDetails. Some keys
     * differ from the parameter names: serieNameEn goes under "serie_name", serieDescriptionEn
     * under "serie_description" and serieSubtitleList under "serie_subtitles". The receiving
     * screen must read these exact keys.
     */
    public static void startSeriesDetails(final HomeActivity activity, String serieCode, final String serieNameEn ,final String serieYoutubeid,final String seriePoster, String serieBackground,
                                                       String serieDirector, String serieActors, String serieYear, String seriesStudio, String serieRating, String serieImdbrating,
                                                       String serieCountry, String serieAudio, String serieSubtitleList, String serieDescriptionEn, String availableRes, String serieSeasons,
                                                       String serieTags) {
        final Intent intent = new Intent(activity, SerieDetails.class);
        intent.putExtra("serie_code", serieCode);
        intent.putExtra("serie_name", serieNameEn);
        intent.putExtra("serie_youtubeid", serieYoutubeid);
        intent.putExtra("serie_director", serieDirector);
        intent.putExtra("serie_actors", serieActors);
        intent.putExtra("serie_year", serieYear);
        intent.putExtra("serie_studio", seriesStudio);
        intent.putExtra("serie_rating", serieRating);
        intent.putExtra("serie_poster", seriePoster);
        intent.putExtra("serie_background", serieBackground);
        intent.putExtra("serie_imdbrating", serieImdbrating);
        intent.putExtra("serie_country", serieCountry);
        intent.putExtra("serie_audio", serieAudio);
        intent.putExtra("serie_subtitles", serieSubtitleList);
        intent.putExtra("serie_description", serieDescriptionEn);
        intent.putExtra("available_res", availableRes);
        intent.putExtra("serie_seasons", serieSeasons);
        intent.putExtra("serie_tags", serieTags);
        activity.startActivity(intent);


    }

    /**
     * Starts a HomeDataTask for movieId, sets the hero texts, then begins image loads whose
     * targets depend on the switchers' current children. Finally it rebinds the hero buttons to
     * this item. The image loads complete asynchronously, and each one carries a
     * FlipperImageListener with a distinct index from 0 to 4.
     */
    public final void updateHero(String movieId, String title, String videoUrl,
                            String bgUrl, String posterUrl, String description) {

        try {
            // A one-element array passed to the task; this method does not read it afterwards.
            final String[] cacheKey = new String[1];
            new HomeDataTask(this, movieId, cacheKey, 0)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

            heroTitle.setText(title);
            heroDescription.setText(description);
            // Chooses the background target. While child 0 is displayed the image goes into
            // pageBackground2, otherwise into pageBackground, so consecutive calls alternate
            // between the two views.
            int displayedHero = switcher.getDisplayedChild();
            try {
                DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL;
                RequestBuilder<Drawable> backgroundRequest;

                // background
                final int originalSize = Target.SIZE_ORIGINAL;
                if (displayedHero == 0) {
                    // Loads at the source size rather than the view size, rounds the corners with
                    // a 50-pixel radius, and shows the background drawable until the image
                    // arrives. DiskCacheStrategy.ALL caches both the source and the transformed
                    // result.
                    backgroundRequest = Glide.with(this.getApplicationContext()).load(bgUrl).placeholder(R.drawable.background).override(originalSize, originalSize).apply(RequestOptions.bitmapTransform(new RoundedCorners(50))).diskCacheStrategy(cacheStrategy);

                    // Only this branch adds a cross-fade transition.
                    backgroundRequest.transition(DrawableTransitionOptions.withCrossFade());


                    backgroundRequest.listener(new FlipperImageListener(this, 0));
                    backgroundRequest.into(pageBackground2);
                } else {
                    backgroundRequest = Glide.with(this.getApplicationContext())
                            .load(bgUrl)
                            .placeholder(R.drawable.background)
                            .override(originalSize, originalSize)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(50)))
                            .diskCacheStrategy(cacheStrategy);
                    backgroundRequest.listener(new FlipperImageListener(this, 1));
                    backgroundRequest.into(pageBackground);
                }

                // poster

                if (screenType.equals("phone")) {
                    // On phones the poster follows the same scheme through switcher2: child 0
                    // displayed loads into poster2, otherwise into poster.
                    int displayedPoster = switcher2.getDisplayedChild();
                    if (displayedPoster == 0) {
                        RequestBuilder<Drawable> posterRequest = Glide.with(this.getApplicationContext()).load(posterUrl).placeholder(R.drawable.placeholder).override(originalSize, originalSize).diskCacheStrategy(cacheStrategy);
                        posterRequest.listener(new FlipperImageListener(this, 2));
                        posterRequest.into(poster2);
                    } else {
                        RequestBuilder<Drawable> posterRequest = Glide.with(this.getApplicationContext()).load(posterUrl).placeholder(R.drawable.placeholder).override(originalSize, originalSize).diskCacheStrategy(cacheStrategy);
                        posterRequest.listener(new FlipperImageListener(this, 3));
                        posterRequest.into(poster);
                    }
                } else {

                    // For non-phone screens the hero area shows bgUrl, not posterUrl, with the
                    // poster placeholder.
                    RequestBuilder<Drawable> heroRequest = Glide.with(this.getApplicationContext()).load(bgUrl).placeholder(R.drawable.placeholder).override(originalSize, originalSize).diskCacheStrategy(cacheStrategy);
                    heroRequest.listener(new FlipperImageListener(this, 4));
                    heroRequest.into(heroBackgroundImage);
                }

                trailerId = videoUrl;

                // button handlers
                heroPlay.setOnClickListener( new VodPlayClickListener(this, movieId, title));
                heroFav.setOnClickListener( new HomeClickListener(this, 1));
                // The value "NA" means there is no trailer. The trailer button is then hidden and
                // gets no click listener; any other value shows it again.
                if (trailerId.equals("NA")) {
                    heroTrailer.setVisibility(View.GONE);
                } else {
                    heroTrailer.setVisibility(View.VISIBLE);
                    heroTrailer.setOnClickListener(new HomeClickListener(this, 2));
                }
            } catch (Exception e) {
                // An exception during image loading or button binding is only logged. The outer
                // catch covers the task start and the text updates.
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }







    /**
     * The order matters: locale and settings come first, then per-section preferences are reset,
     * and only then is the layout chosen by screenType. View binding follows, then the background
     * tasks. The method ends by reloading settings and publishing this instance.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        // The language defaults to "th". The session token is read here into the static field that
        // onResume checks.
        String languageToLoad = sharedPreferences.getString("languagesaved", defaultLanguage);
        sessionToken = sharedPreferences.getString("Session", "");
        Locale locale = new Locale(languageToLoad);
        Configuration config = this.getResources().getConfiguration();
        config.setLocale(locale);
        // Updating the resource configuration before setContentView makes the layout inflate with
        // the saved language.
        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());

        // Must run before the layout choice below, because screenType is read from preferences
        // here.
        loadSettings();



        sharedPreferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each new home screen resets the saved category position, the category name (to the
        // marker "xxxxx") and the scroll position for four sections.
        editor.putInt("movie_last_cat_pos", 0);
        editor.putInt("series_last_cat_pos", 0);
        editor.putInt("reruns_last_cat_pos", 0);
        editor.putInt("xxx_last_cat_pos", 0);
        editor.putString("movie_last_cat", "xxxxx");
        editor.putString("series_last_cat", "xxxxx");
        editor.putString("reruns_last_cat", "xxxxx");
        editor.putString("xxx_last_cat", "xxxxx");
        editor.putInt("movie_scroll_pos", 0);
        editor.putInt("series_scroll_pos", 0);
        editor.putInt("reruns_scroll_pos", 0);
        editor.putInt("xxx_scroll_pos", 0);
        editor.commit();


        buttonParams.setMarginEnd(5);
        super.onCreate(savedInstanceState);



        Log.e("screensize: ", screenType);
        // layout depends on the screen type
        if (screenType.equals("tablet")) {
            // requestWindowFeature must come before setContentView, or the platform throws.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.activity_home);
            // Tablets follow the sensor between the two landscape orientations; the phone branch
            // locks portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            // The tablet layout has no action bar; MainMenu builds the tablet's own menu instead.
            getSupportActionBar().hide();
            MainMenu mainMenu = new MainMenu(this);
            mainMenu.setupMenu();
        } else {
            // In the phone layout the action bar shows a custom view. A toggle links it to the
            // drawer layout, and onOptionsItemSelected forwards the home button to that toggle.
            setContentView(R.layout.activity_drawer_home);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.abs_layout);
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.background));

            navView = findViewById(R.id.nav_view);
            // Pass the DrawerLayout object to the
            // ActionBarDrawerToggle
            drawerLayout = findViewById(R.id.drawer_layout);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.nav_open, R.string.nav_close);
            drawerLayout.addDrawerListener(drawerToggle);

            // sync the drawer indicator with the current drawer state
            drawerToggle.syncState();
            // Shows the home indicator, so tapping it sends android.R.id.home to
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setupNavigation();
        }

        // Stops a keep-alive left by an earlier home screen. onResume starts this screen's own
        // timer.
        if(refreshTimer != null) {
            refreshTimer.cancel();
        }



        getResources().getString(R.string.image_path);
        accountIcon = findViewById(R.id.accountIcon);
        LinearLayout settingLayout = findViewById(R.id.linearLayout_setting);
        catListR = findViewById(R.id.ListCatR);
        catTextR = findViewById(R.id.textCatR);
        catListPopV = findViewById(R.id.ListCatPopV);
        catTextPopV = findViewById(R.id.textCatPopV);
        catListUpd = findViewById(R.id.ListCatUpd);
        catTextUpd = findViewById(R.id.textCatUpd);
        catListPopS = findViewById(R.id.ListCatPopS);
        catTextPopS = findViewById(R.id.textCatPopS);
        catListNS = findViewById(R.id.ListCatNS);
        catTextNS = findViewById(R.id.textCatNS);
        catListSR = findViewById(R.id.ListCatSR);
        catTextSR = findViewById(R.id.textCatSR);
        catListTGS = findViewById(R.id.ListCatTGS);
        catTextTGS = findViewById(R.id.textCatTGS);
        catListOGS = findViewById(R.id.ListCatOGS);
        catTextOGS = findViewById(R.id.textCatOGS);

        catTextTv = findViewById(R.id.textCatTV);
        catListTv = findViewById(R.id.ListCatTv);
        catListTvR = findViewById(R.id.ListCatTvR);

        textItems = findViewById(R.id.textItems);

        gridItems = findViewById(R.id.gridItems);
        recentHeader = findViewById(R.id.recentHeader);
        recentGrid = findViewById(R.id.recentGrid);
        noContentLayout = findViewById(R.id.layoutNoContents);
        pageBackground = findViewById(R.id.page_background);
        pageBackground2 = findViewById(R.id.page_background2);
        ImageView pageBackgroundDark = findViewById(R.id.page_background_dark);
        catScroll = findViewById(R.id.cat_scroll);
        menuButton = findViewById(R.id.btnMenuXxx);
        loader = findViewById(R.id.loader);
        Button button7 = findViewById(R.id.button7);
        // hero
        catContainer =findViewById(R.id.catContainer);
        heroBox =findViewById(R.id.heroBox);
        heroPlay =findViewById(R.id.heroPlay);
        heroFav =findViewById(R.id.heroFav);
        heroTrailer =findViewById(R.id.heroTrailer);
        heroTitle =findViewById(R.id.heroTitle);
        heroDescription =findViewById(R.id.heroDescription);
        switcher =findViewById(R.id.switcher);
        switcher2 =findViewById(R.id.switcher2);
        poster =findViewById(R.id.poster);
        poster2 =findViewById(R.id.poster2);
        LinearLayout luGen = findViewById(R.id.luGen);
        TextView txtFileSize = findViewById(R.id.txtFileSize);
        TextView txtFileDate = findViewById(R.id.txtFileDate);
        TextView txtFileDuration = findViewById(R.id.txtFileDuration);
        Chronometer simpleChronometer = findViewById(R.id.chronometer);
        heroBackgroundImage = findViewById(R.id.heroBox_background_image);

        // Read before the first layout pass, when getTop still returns its initial value.
        catScrollOffset = catContainer.getTop() - 100;

        // focus listeners for the lists
        gridItems.setOnFocusChangeListener(new HomeFocusListener(this, 2));

        catListTv.setOnFocusChangeListener(new HomeFocusListener(this, 3));

        catListTvR.setOnFocusChangeListener(new HomeFocusListener(this, 4));

        catListR.setOnFocusChangeListener(new HomeFocusListener(this, 5));

        catListNS.setOnFocusChangeListener(new HomeFocusListener(this, 6));

        catListOGS.setOnFocusChangeListener(new HomeFocusListener(this, 7));

        catListPopS.setOnFocusChangeListener(new HomeFocusListener(this, 8));

        catListPopV.setOnFocusChangeListener(new HomeFocusListener(this, 9));

        catListSR.setOnFocusChangeListener(new HomeFocusListener(this, 10));

        catListTGS.setOnFocusChangeListener(new HomeFocusListener(this, 0));

        catListUpd.setOnFocusChangeListener(new HomeFocusListener(this, 1));

        // hide elements
        noContentLayout.setVisibility(View.GONE);
        gridItems.setVisibility(View.VISIBLE);


        // Uses the single-argument constructor on the default serial executor; notifyLogout uses
        // mode 0 on the thread pool.
        new LogoutTask(this).execute();

        // process tablet icon
        if (screenType.equals("tablet")) {
            // Only the tablet layout wires the account icon, with HomeClickListener mode 0.
            accountIcon.setOnClickListener( new HomeClickListener(this, 0));
        }

        TextView userText = findViewById(R.id.textView2);
        TextView dateText = findViewById(R.id.textView3);

        if (screenType.equals("tablet")) {
            userText.setText("User: " + userName + " \nIP: " + userIp);
        }
        final String[] cacheKey = {""};

        // Mode 8 of ActivityApiTask receives the date view and an empty one-element cache key.
        new ActivityApiTask(this, cacheKey, dateText, 8).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // Reads the preferences again at the end of creation, after the background tasks have been
        // started.
        loadSettings();
        // Published last, so instance is not set until every view above is bound.
        instance = this;
    }

    /**
     * Only the phone layout keeps an action bar and sets drawerToggle, so the home-button branch
     * is reached from that layout.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            drawerToggle.onOptionsItemSelected(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void notifyLogout() {
        // Mode 0 of LogoutTask on the thread pool; the drawer's logout calls this before leaving
        // the screen.
        new LogoutTask(this, 0)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }



    /**
     * Copies stored preferences into fields, falling back to fixed defaults: channel "hd-ch3",
     * overlay 5000 ms, screen "phone", and the bundled API URL. Some keys are read without their
     * values being stored anywhere.
     */
    public final void loadSettings() {
        SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        this.lastChannelId = sharedPreferences.getString("userLastChannel", "hd-ch3");
        this.lastChannelIcon = sharedPreferences.getString("userLastChannelIcon", "hd-ch3");
        sharedPreferences.getBoolean("livepause", false);
        sharedPreferences.getBoolean("mxplayer", false);
        sharedPreferences.getBoolean("classicplayer", false);
        this.externalPlayer = sharedPreferences.getBoolean("extplayer", false);
        this.privateEnabled = sharedPreferences.getBoolean("private_enabled", false);
        overlayDelay = sharedPreferences.getInt("overlayDelay", 5000);
        this.classicHome = sharedPreferences.getBoolean("classichome", false);

        // Assigns the static field through the instance reference, so every instance sees the same
        // value.
        this.screenType = sharedPreferences.getString("screen", "phone");
        apiServer = sharedPreferences.getString("api_server", getResources().getString(R.string.api_url_default));
        sharedPreferences.getString("static_server", getResources().getString(R.string.static_url_default));
    }


    /**
     * Hides the no-content view, then lets CategoryLoader mode 1 fill a new empty list for catId
     * on the thread pool.
     */
    public final void loadContent(String catId) {
        noContentLayout.setVisibility(View.GONE);
        ArrayList items = new ArrayList();
        new CategoryLoader(this, catId, items, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * onResume passes FALSE on every resume; the flag goes to ActivityApiTask mode 9 unchanged.
     */
    public final void loadItems(Boolean queryNeeded) {
        noContentLayout.setVisibility(View.GONE);
        ArrayList items = new ArrayList();
        // Mode 9 of ActivityApiTask loads the item list. onCreate uses mode 8 with the date view.
        new ActivityApiTask(this, queryNeeded, items, 9).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }


    /**
     * The same pattern as loadContent, but with CategoryLoader mode 2 and a category index.
     */
    public final void loadCategoryList(String catIndex) {
        noContentLayout.setVisibility(View.GONE);
        ArrayList items = new ArrayList();
        new CategoryLoader(this, catIndex, items, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * With the internal player, the saved last channel opens in TvExoPlayerActivityNative at
     * category position 0 and the current subCategoryPos. With the external player, PlayTask
     * receives empty one-element arrays for the URL and MIME type and a start position of "0".
     */
    public final void playLastChannel() {
        if (externalPlayer == Boolean.FALSE) {
            Intent intent = new Intent(HomeActivity.this, TvExoPlayerActivityNative.class);
            intent.putExtra("LASTCHANNEL", lastChannelId);
            intent.putExtra("LASTCHANNELICON", lastChannelIcon);
            intent.putExtra("LASTCHANNELNAME", lastChannelName);
            intent.putExtra("CATPOSITION", 0);
            intent.putExtra("SUBCATPOSITION", subCategoryPos);
            startActivity(intent);
        } else {
            final String[] liveUrl = new String[]{""};
            final String[] mimeType = new String[]{""};
            new PlayTask(this, lastChannelId, mimeType, new String[]{"0"}, liveUrl, lastChannelName, 0).execute();
        }
    }

    /**
     * Checks the ".pro" package first and the ".ad" package second. If neither is installed, it
     * shows a toast, opens the store listing for the ".ad" package and returns without playing.
     */
    public final void playWithMxPlayer(final int seek, final String absoluteUri, final String title) {

        boolean mxplayer = false;
        boolean mxplayerpro = false;

        PackageManager pm = this.getPackageManager();

        try {
            pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            mxplayerpro = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (!mxplayerpro) {

            pm = this.getPackageManager();

            try {
                pm.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                mxplayer = true;
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (!mxplayer) {

                Toast.makeText(getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));

                return;
            }
        }


        // Then play it!
        final Intent i = new Intent(Intent.ACTION_VIEW);
        // The MIME type is fixed, and the explicit package and class set below decide which
        // activity receives the intent.
        i.setDataAndType(Uri.parse(absoluteUri), "*/mkv");

        // Checks the installed packages again. The pro build, when present, wins over the free
        // one, and the two builds use different activity class paths.
        mxplayer = false;
        mxplayerpro = false;
        pm = this.getPackageManager();
        try {
            pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            mxplayerpro = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (!mxplayerpro) {
            i.setPackage("com.mxtech.videoplayer.ad");
            i.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        } else {
            i.setPackage("com.mxtech.videoplayer.pro");
            i.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }

        i.putExtra("secure_uri", true);
        i.putExtra("decode_mode", 2);
        i.putExtra("title", title);
        // seek is passed as the start position, and return_result asks the player to report back
        // through onActivityResult.
        i.putExtra("position", seek);
        i.putExtra("return_result", true);
        // Request code 0 is the only request this screen starts for a result.
        startActivityForResult(i, 0);
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String.valueOf(data.getIntExtra("position", 0));
    }


    /**
     * Opens the movie details screen.
     */
    public final void startMovieDetails(String movieCode, final String movieNameEn, String movieYoutubeid, String moviePoster, String movieBackground,
                                  String movieDirector, String movieActors, String movieYear, String movieStudio, String movieCountry,
                                  String movieRuntime, String movieRating, String movieImdbrating, String rtspList,
                                  String movieDescription, String movieAudio, String movieAudioId, String movieSubtitles,
                                  String lastPos, String hasMkv) {

        // Copies each argument into an extra and opens MovieDetails. rtspList goes under
        // "available_res", the same key startSeriesDetails uses, and lastPos under "lastpos".
        Intent intent = new Intent(this, MovieDetails.class);
        intent.putExtra("movie_code", movieCode);
        intent.putExtra("movie_name_en", movieNameEn);
        intent.putExtra("movie_youtubeid", movieYoutubeid);
        intent.putExtra("movie_director", movieDirector);
        intent.putExtra("movie_actors", movieActors);
        intent.putExtra("movie_year", movieYear);
        intent.putExtra("movie_studio", movieStudio);
        intent.putExtra("movie_country", movieCountry);
        intent.putExtra("movie_runtime", movieRuntime);
        intent.putExtra("movie_poster", moviePoster);

        intent.putExtra("movie_background", movieBackground);
        intent.putExtra("movie_rating", movieRating);
        intent.putExtra("movie_imdbrating", movieImdbrating);
        intent.putExtra("available_res", rtspList);
        intent.putExtra("movie_description", movieDescription);

        intent.putExtra("movie_audio", movieAudio);
        intent.putExtra("movie_audio_id", movieAudioId);
        intent.putExtra("movie_subtitles", movieSubtitles);

        intent.putExtra("lastpos", lastPos);
        intent.putExtra("has_mkv", hasMkv);

        startActivity(intent);

    }


    @Override
    public final void attachBaseContext(Context base) {
        // The base context must be attached first; only then can getSharedPreferences below be
        // read.
        super.attachBaseContext(base);

        // Copies the base configuration and overrides the language, the density (default 240 dpi)
        // and the width in dp (default 1280). applyOverrideConfiguration only works here, before
        // the activity's resources are first used.
        final Configuration config = new Configuration(base.getResources().getConfiguration());
        SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(sharedPreferences.getString("languagesaved", defaultLanguage));
        int scale = sharedPreferences.getInt("screen_scale", 240);
        final int width = sharedPreferences.getInt("screen_width", 1280);
        config.densityDpi = scale;
        config.screenWidthDp = width;
        config.locale = locale;
        applyOverrideConfiguration(config);
    }

    @Override
    public final void onBackPressed() {
        // Back never closes the screen directly. It asks for confirmation; No does nothing and OK
        // is handled by DialogClickListener mode 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.top_logo);
        builder.setTitle(getResources().getString(R.string.app_close_title));
        builder.setMessage(getResources().getString(R.string.app_close_text));
        builder.setNegativeButton(getResources().getString(R.string.generic_no), null);
        builder.setPositiveButton(getResources().getString(R.string.generic_ok), new DialogClickListener(0, this));
        AlertDialog dialog = builder.create();
        dialog.show();
        if (Objects.equals(screenType, "phone")) {
            // On phones the dialog is widened to the full screen width.
            dialog.getWindow().setLayout(android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT);
        }
        // getButton returns the buttons only after show(), so this styling must follow it. Focus
        // goes to No, so a stray confirm press does not close the app.
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnNegative.requestFocus();
        btnNegative.setLayoutParams(buttonParams);
        btnPositive.setLayoutParams(buttonParams);
        btnNegative.setBackgroundResource(R.drawable.buttons);
        btnPositive.setBackgroundResource(R.drawable.buttons);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The keep-alive ends with the screen that started it; a newer home screen's own goes on.
        if (ownRefreshTimer != null) {
            ownRefreshTimer.cancel();
        }

        // When the activity is destroyed without finishing, Glide's requests are paused.
        if (!isFinishing()) {
            Glide.with(this.getApplicationContext()).pauseRequests();
        }
    }


    /**
     * Every return to the screen reloads settings and items, matches the menu to privateEnabled,
     * and checks the session. It then replaces the keep-alive timer, whichever instance started
     * the previous one.
     */
    @Override
    public final void onResume() {
        super.onResume();
        loadSettings();
        loadItems(Boolean.FALSE);
        if (screenType.equals("tablet")) {

            if (!privateEnabled) {
                menuButton.setVisibility(View.GONE);
                if (pendingSetup) {
                    pendingSetup = false;
                    MainMenu mainMenu = new MainMenu(this);
                    mainMenu.setupMenu();
                }
            } else {
                menuButton.setVisibility(View.VISIBLE);
            }
        } else {
            // navView exists only in the phone layout, which is why this branch is used when
            // screenType is not "tablet".
            Menu navMenu = navView.getMenu();
            if (!privateEnabled) {
                navMenu.findItem(R.id.nav_private).setVisible(false);
                if (pendingSetup) {
                    pendingSetup = false;
                    setupNavigation();
                }
            } else {
                navMenu.findItem(R.id.nav_private).setVisible(true);
            }
        }
        // The error screen is started in a new task, but this method keeps running, so the timer
        // below is still started.
        if (sessionToken.length() < 3) {
            Intent intent = new Intent(this, ErrorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        if (alwaysFlag && sessionStarted) {
        }

        if(refreshTimer != null)    {
            refreshTimer.cancel();
        }
        // The first run is immediate (delay 0), then it repeats every 60 * 1000 = 60 000 ms until
        // the next resume or create cancels it, or this screen's destroy does.
        refreshTimer = new Timer();
        // MultiTimerTask mode 1 receives this activity as its context.
        refreshTimer.schedule(new MultiTimerTask(1, this), 0, 60 * 1000);
        // Remembered separately so that onDestroy cancels only this screen's own timer.
        ownRefreshTimer = refreshTimer;

        sessionStarted = Boolean.TRUE;
    }





    /**
     * Phone layout only, since navView is looked up only in that branch of onCreate. The header's
     * account text is filled from the static userName and userIp.
     */
    public final void setupNavigation() {
        navView.setNavigationItemSelectedListener(this);

        View headerView = navView.getHeaderView(0);
        TextView accountTxt = headerView.findViewById(R.id.accountText_phone);
        accountTxt.setText("User: " + userName + " " + "IP: " + userIp);

    }

    /**
     * Phone drawer: each item opens the screen the same entry of the tablet menu (MenuClickListener)
     * opens; logout does what the settings screen's logout does. The drawer is closed afterwards.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Exactly one branch matches an id. Logout leaves target null, so no second screen is
        // started after the login screen.
        int id = item.getItemId();
        Class<?> target = null;
        if (id == R.id.nav_tv) {
            target = Tv_Home.class;
        } else if (id == R.id.nav_movies) {
            target = MovieActivity.class;
        } else if (id == R.id.nav_series) {
            target = SeriesActivity.class;
        } else if (id == R.id.nav_sport) {
            target = SportActivity.class;
        } else if (id == R.id.nav_reruns) {
            target = RerunActivity.class;
        } else if (id == R.id.nav_search) {
            target = SearchActivity.class;
        } else if (id == R.id.nav_private) {
            target = PrivateActivity.class;
        } else if (id == R.id.nav_settings) {
            target = OtherSetting_Phone.class;
        } else if (id == R.id.nav_account) {
            target = AccountActivity.class;
        } else if (id == R.id.nav_packages) {
            target = PackagesActivity.class;
        } else if (id == R.id.nav_logout) {
            // Tells the server, turns auto-login off and goes back to the login screen.
            notifyLogout();
            getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit().putString("autologin", "nope").commit();
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes any screens above an existing login screen in the task instead of
            // stacking a new one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // The ended session's keepalive must not run on behind the login screen.
            refreshTimer.cancel();
            finish();
        }
        if (target != null) {
            startActivity(new Intent(getApplicationContext(), target));
        }
        // Runs for every item, including logout.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }




}
