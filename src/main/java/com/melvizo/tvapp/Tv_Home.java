/*
 * Builds a channel home screen of category rows for phone or tablet, loads each row with a
 * background task and shows a featured "hero" channel. onCreate reads saved preferences into
 * fields, several of them static so other classes can read them. It then measures the screen
 * diagonal to pick tablet or phone mode, binds the row and hero views, attaches focus listeners
 * and starts one load task per category, handing each task this activity. showHero refreshes the
 * hero area and fades in the background. Every onResume rereads preferences, adjusts the tablet
 * menu, sends a short session to an error screen and reloads the favourites row.
 */
package com.melvizo.tvapp;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import anim.HeroAnimListener;

import com.bgnung.android.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.tvui.ActionClickListener;
import app.tvui.ActivityApiTask;
import app.tvui.TvHomeLoadTask;
import app.tvui.FocusScrollListener;
import app.tvui.HeroPlayClickListener;
import app.tvui.MainMenu;
import app.tvui.RequestTask;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class Tv_Home extends AppCompatActivity {

    static {
        // Runs once when the class is first loaded, so getNativeKey can bind to the native "keys"
        // library; if that library is absent, class initialisation fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    public Button heroPlayButton;
    public HListView listTv, listOt, listSp, listSpl, listFr, listMv, listDc, listKd, listNw, listEn, listFv, listXx;
    public TextView textOt, textEn, textTv, textSp, textFr, textMv, textDc, textKd, textNw, textXx, textFv;
    public TextView epg1, epg2, epg3;
    public FrameLayout loader;
    public ImageView pageBackground, pageBackground2;
    public ImageView heroIcon;
    public TextView heroTitle;
    public NestedScrollView catScroll;
    public Button menuXxxButton;
    public Button heroFavButton;
    public Integer catTopOffset = 0;
    /**
     * These static values are shared by every instance and rewritten by each loadPreferences call;
     * loadPreferences never sets lastChannelName, so it keeps whatever was last assigned to it.
     */
    public static String session = "", apiServer = "", lastChannel = "", lastChannelName = "", lastChannelIcon = "";
    public Boolean privateEnabled;
    public Boolean isFavorite;
    public String screen = "phone";
    /**
     * Assigned only at the end of onCreate, after all category loads have been started.
     */
    public static Tv_Home instance = null;
    public Integer remainingLoads = 5;
    public LinearLayout layoutNoContents;
    /**
     * The chained assignment also sets privateEnabled to FALSE before any preference is read, so
     * the unboxing in onCreate and onResume never meets a null.
     */
    public Boolean isExtPlayer = privateEnabled = Boolean.FALSE;

    /**
     * Stores the current Unix time in seconds under a per-category key, e.g. category "pop" writes
     * "tv_last_cache_pop"; commit writes synchronously and blocks the calling thread until the
     * write finishes.
     */
    public static void saveCacheTime(Tv_Home home, String category) {
        int unixTime = (int) (System.currentTimeMillis() / 1000L);
        SharedPreferences.Editor editor = home.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putInt("tv_last_cache_" + category, unixTime);
        editor.commit();
    }

    /**
     * Passes a one-element array whose entry is null, plus the fixed value 25; the thread-pool
     * executor lets several tasks run in parallel instead of queuing on AsyncTask's default serial
     * executor.
     */
    public static void startApiTask(Tv_Home home, String group) {
        String[] args = new String[1];
        new ActivityApiTask(home, group, args, 25).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, home);
    }

    /**
     * loadPreferences runs before super.onCreate; this works because preferences and resources
     * only need the base context attached in attachBaseContext.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        /********************* กำหนด Preference ****************************/
        loadPreferences();
        /********************* กำหนด Preference ****************************/
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_home);
        /********************* Action Bar *************************/
        Button btnVod = findViewById(R.id.btnMenuVod);
        Button btnSeries = findViewById(R.id.btnMenuSeries);
        menuXxxButton = findViewById(R.id.btnMenuXxx);
        Button btnTv = findViewById(R.id.btnMenuTv);
        Button btnSearch = findViewById(R.id.btnMenuSearch);
        ImageView mainLogo = findViewById(R.id.mainLogo);
        LinearLayout catContainer = findViewById(R.id.catContainer);
        catTopOffset = catContainer.getTop() - 100;
        /********************* Action Bar *************************/
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float screenDPIx = metrics.xdpi;
        float screenDPIy = metrics.ydpi;

        // DPI readings above 2000 are replaced by 120 before they are used as divisors below.
        if (screenDPIx > 2000)
            screenDPIx = 120;

        if (screenDPIy > 2000)
            screenDPIy = 120;

        // screen diagonal in inches
        float widthInches = metrics.widthPixels / screenDPIx;
        float heightInches = metrics.heightPixels / screenDPIy;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

        Log.e("screen", String.valueOf(diagonalInches));

        // Example: 1920x1080 at 120 dpi gives 16 by 9 inches, a diagonal of about 18.36, so
        // tablet; 1080x2340 at 420 dpi gives about 2.57 by 5.57 inches, a diagonal of about 6.14,
        // so phone.
        if (diagonalInches > 6.75) {
            screen = "tablet";
        } else {
            screen = "phone";
        }

        // Tablet mode hides the action bar, goes fullscreen, locks to sensor landscape and builds
        // the side menu; phone mode is locked to portrait. The preference value read into screen
        // earlier is overwritten here.
        if (screen.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            MainMenu mainMenu = new MainMenu(this);
            mainMenu.setupMenu();
            mainMenu.loadUserInfo();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ImageView accountIcon = findViewById(R.id.accountIcon);
        textTv = findViewById(R.id.textCatTV);
        listTv = findViewById(R.id.ListCatTv);
        listSpl = findViewById(R.id.ListCatSPL);
        TextView textSpl = findViewById(R.id.textCatSPL);
        listSp = findViewById(R.id.ListCatSP);
        textSp = findViewById(R.id.textCatSP);
        listFr = findViewById(R.id.ListCatFR);
        textFr = findViewById(R.id.textCatFR);
        listMv = findViewById(R.id.ListCatMV);
        textMv = findViewById(R.id.textCatMV);
        listDc = findViewById(R.id.ListCatDC);
        textDc = findViewById(R.id.textCatDC);
        listKd = findViewById(R.id.ListCatKD);
        textKd = findViewById(R.id.textCatKD);
        listNw = findViewById(R.id.ListCatNW);
        textNw = findViewById(R.id.textCatNW);
        listOt = findViewById(R.id.ListCatOT);
        textOt = findViewById(R.id.textCatOT);
        listEn = findViewById(R.id.ListCatEN);
        textEn = findViewById(R.id.textCatEN);
        textFv = findViewById(R.id.textCatFV);
        listFv = findViewById(R.id.ListCatFV);
        listXx = findViewById(R.id.ListCatXX);
        textXx = findViewById(R.id.textCatXX);
        epg1 = findViewById(R.id.Epg1);
        epg2 = findViewById(R.id.Epg2);
        epg3 = findViewById(R.id.Epg3);
        layoutNoContents = findViewById(R.id.layoutNoContents);
        pageBackground = findViewById(R.id.page_background);
        pageBackground2 = findViewById(R.id.page_background2);
        ImageView pageBackgroundDark = findViewById(R.id.page_background_dark);
        catScroll = findViewById(R.id.cat_scroll);
        loader = findViewById(R.id.loader);
        loader.setVisibility(View.GONE);

        Button btnDebug = findViewById(R.id.button7);

        heroPlayButton = findViewById(R.id.heroPlay);
        heroFavButton = findViewById(R.id.heroFav);
        heroIcon = findViewById(R.id.heroIcon);
        heroTitle = findViewById(R.id.heroTitle);
        TextView heroDescription = findViewById(R.id.heroDescription);

        getResources();

        LinearLayout luGen = findViewById(R.id.luGen);
        Drawable selectorDrawable = getResources().getDrawable(R.drawable.selector);

        // Every row list shares one selector drawable and gets its own integer from 0 to 11.
        listTv.setOnFocusChangeListener(new FocusScrollListener(this, selectorDrawable, 0));
        listDc.setOnFocusChangeListener(new FocusScrollListener(this, selectorDrawable, 3));
        listFr.setOnFocusChangeListener(new FocusScrollListener(this, selectorDrawable, 4));
        listKd.setOnFocusChangeListener(new FocusScrollListener(this, selectorDrawable, 5));
        listMv.setOnFocusChangeListener(new FocusScrollListener(this, selectorDrawable, 6));
        listOt.setOnFocusChangeListener(new FocusScrollListener(this,selectorDrawable,7));
        listSp.setOnFocusChangeListener(new FocusScrollListener(this,selectorDrawable,8));
        listSpl.setOnFocusChangeListener(new FocusScrollListener(this,selectorDrawable,9));
        listNw.setOnFocusChangeListener(new FocusScrollListener(this,selectorDrawable,10));
        listEn.setOnFocusChangeListener(new FocusScrollListener(this,selectorDrawable,11));
        listXx.setOnFocusChangeListener(new FocusScrollListener(this, selectorDrawable, 1));
        listFv.setOnFocusChangeListener(new FocusScrollListener(this, selectorDrawable, 2));

        layoutNoContents.setVisibility(View.GONE);
        // Nine category loads start in parallel, plus "99" when private content is enabled;
        // favourites are not loaded here but in onResume, which follows onCreate.
        loader.setVisibility(View.VISIBLE);
        loadCategory("pop");// hot
        loadCategory("cat_sp");
        loadCategory("cat_fr");
        loadCategory("cat_mv");
        loadCategory("cat_dc");
        loadCategory("cat_kd");
        loadCategory("cat_nw");
        loadCategory("cat_ot");
        loadCategory("cat_en");
        if(privateEnabled)
            loadCategory("99");//private
        instance = this;
    }

    /**
     * Called from onCreate and again on every onResume, so values changed while the activity was
     * paused are picked up; the channel and icon both default to "hd-ch3".
     */
    public final void loadPreferences(){
        SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        lastChannel = preferences.getString("userLastChannel", "hd-ch3");
        lastChannelIcon = preferences.getString("userLastChannelIcon", "hd-ch3");
        String languagesaved = preferences.getString("languagesaved", "th");
        session = preferences.getString("Session", "");
        isExtPlayer = preferences.getBoolean("extplayer", false);
        privateEnabled = preferences.getBoolean("private_enabled", false);
        Boolean classichome = preferences.getBoolean("classichome", false);
        // onCreate replaces this stored value with its own diagonal check, but onResume decides
        // tablet behaviour from the stored value.
        screen = preferences.getString("screen", "phone");
        apiServer = preferences.getString("api_server", getResources().getString(R.string.api_url_default));
        String static_server = preferences.getString("static_server", getResources().getString(R.string.static_url_default));
    }

    /**
     * Each call hides the empty-state layout, shows the loader and gives its task a fresh empty
     * list and mode 1, so repeated calls never share a list.
     */
    public final void loadCategory(String group) {
        layoutNoContents.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
        new TvHomeLoadTask(this, group, arrayList,1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Icon loading uses the application context, so the request is not tied to this activity's
     * lifecycle; disk caching ALL keeps both the source and the transformed image.
     */
    public final void showHero(String category, String title, String icon, String url) {
        try {
            Log.e("anim", "Animation Started");
            heroTitle.setText(title);
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext())
                    .load(icon);
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            requestBuilder
                    .placeholder(R.drawable.loadingchannel)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(heroIcon);

            ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
            // Starts a second load for the hero's category with mode 0, unlike the mode 1 used by
            // loadCategory.
            new TvHomeLoadTask(Tv_Home.this, category, arrayList,0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tv_Home.this);

            // Fades the main background from transparent to opaque over 500 ms; the listener
            // receives the url for use around the animation.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pageBackground, View.ALPHA, 0.0f, 1.0f);
            objectAnimator.addListener(new HeroAnimListener(2, this,url));
            objectAnimator.setDuration(500).start();

            // The play and favourite listeners are replaced on each call, so they always act on
            // the most recently shown hero. Any exception is caught and printed, leaving the steps
            // already done in place.
            heroPlayButton.setOnClickListener(new HeroPlayClickListener(this,category,title,icon));
            heroFavButton.setOnClickListener(new ActionClickListener(4,this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens HomeActivity and finishes this one instead of returning to whatever screen came
     * before.
     */
    @Override
    public final void onBackPressed() {
        Intent home = new Intent(this, HomeActivity.class);
        this.startActivity(home);
        this.finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Glide requests are paused only when the activity is destroyed without finishing, such as
        // during a configuration change; they run on the application context and so are not
        // stopped with the activity.
        if (!this.isFinishing()) {
            Glide.with(getApplicationContext()).pauseRequests();
        }
    }

    /**
     * With an external player, a channel id containing "xxx-" opens the PIN screen unless private
     * content is enabled; other ids run the request task in mode 9 directly.
     */
    public final void playLastChannel(){
        if (isExtPlayer) {
            String last_channel = lastChannel;
            String last_channel_title = lastChannelName;
            String chid_rtmp = "";
            String[] last = {chid_rtmp};
            chid_rtmp = last_channel;
            RequestTask request = new RequestTask(this, last_channel, last, last_channel_title, 9);
            if (last_channel.contains("xxx-")) {
                if (!this.privateEnabled) {
                    Intent intent = new Intent(this, PinActivity.class);
                    intent.putExtra("from", "tv");
                    this.startActivity(intent);
                } else {
                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
                }
            } else {
                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            }
        } else {
            // The built-in player receives the last channel's id, icon and name plus both category
            // positions, which are 0 unless changed elsewhere.
            Intent playerIntent = new Intent(this, TvExoPlayerActivityNative.class);
            Log.e("sentdata", lastChannel+","+lastChannelIcon);
            playerIntent.putExtra("LASTCHANNEL", lastChannel);
            playerIntent.putExtra("LASTCHANNELICON", lastChannelIcon);
            playerIntent.putExtra("LASTCHANNELNAME", lastChannelName);
            playerIntent.putExtra("CATPOSITION", catPosition);
            playerIntent.putExtra("SUBCATPOSITION", subCatPosition);
            startActivity(playerIntent);
        }
    }

    public static native String getNativeKey();

    public int catPosition = 0;
    public int subCatPosition = 0;

    /**
     * The preferences are read only after super.attachBaseContext, because getSharedPreferences
     * needs an attached base context. The override must be applied before any resource lookup; the
     * defaults are locale "th", density 240 and width 1280 dp.
     */
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(preferences.getString("languagesaved", "th"));
        configuration.densityDpi = preferences.getInt("screen_scale",240);
        configuration.screenWidthDp = preferences.getInt("screen_width",1280);
        configuration.locale = locale;
        applyOverrideConfiguration(configuration);
    }

    @Override
    public final boolean onKeyDown ( int keyCode, KeyEvent event ) {
        // Every branch, including the D-pad cases, passes the key to the default handler, so focus
        // moves between rows as usual.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return super.onKeyDown ( keyCode, event );
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return super.onKeyDown ( keyCode, event );
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return super.onKeyDown ( keyCode, event );
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        loadPreferences();
        // On tablets the private menu button is hidden when private content is off; a pending
        // setup flag on HomeActivity is cleared first and then the menu is rebuilt once.
        if (screen.equals("tablet")) {
            if (!privateEnabled) {
                menuXxxButton.setVisibility(View.GONE);
                if (HomeActivity.pendingSetup) {
                    HomeActivity.pendingSetup = Boolean.FALSE;
                    new MainMenu(this).setupMenu();
                }
            } else {
                menuXxxButton.setVisibility(View.VISIBLE);
            }
        }

        // A session shorter than three characters opens the error screen as a new task; this
        // activity is not finished and still goes on to reload favourites.
        if ( session.length() < 3) {
            Intent intent = new Intent(this, ErrorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }

        // Favourites are reloaded on every resume, so changes made on other screens appear when
        // the user returns.
        loadCategory("fav");
    }
}
