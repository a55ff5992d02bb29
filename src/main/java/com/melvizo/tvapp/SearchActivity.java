/*
 * Runs a text search screen. A query from the search field is URL-encoded and handed to a
 * background ActivityApiTask, while the result grid and the empty-state layout are hidden and a
 * progress bar is shown. Language, session, screen type and API server come from the
 * "ihdfiveUserInfo" preferences, and the screen type chooses between a fullscreen tablet layout
 * with MainMenu and a portrait-locked layout. Each time the screen is created, onCreate also
 * resets the saved category, position and scroll state of four browsing sections to their first
 * element.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bgnung.android.R;

import app.tvui.ActionClickListener;
import app.tvui.ActivityApiTask;
import app.tvui.MainMenu;
import app.tvui.SearchEditorActionListener;
import app.tvui.SearchTextWatcher;

import android.support.v7.app.AppCompatActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Search screen. Settings come from the shared "ihdfiveUserInfo" preferences file, and queries run
 * in the background through ActivityApiTask.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * These three are static, so every instance shares whatever loadPreferences last wrote, even
     * though it assigns them through this.
     */
    public static String language = "th";
    public static String session = "";
    public static String apiServer = "";
	public Boolean externalPlayer = false;
	public String screenType = "phone";

    public android.widget.GridView itemsGrid;
    public ProgressBar loader;
    public Button menuXxxButton;

    public Button btnSearch;
    public LinearLayout noContentsLayout;
    public EditText txtSearch;

    public Boolean privateEnabled = false;

    /**
     * Queries under three characters are dropped with no feedback, so "ab" does nothing while
     * "abc" starts a search.
     */
    public void btnSearchClick(View v) // btnSearch
    {
        String searchstr;
        Log.d("Search", this.txtSearch.getText().toString());
        searchstr = this.txtSearch.getText().toString();
        if (searchstr.length() < 3) {
            return;
        }

        // The one-argument URLEncoder.encode uses the platform default charset and form encoding,
        // so "tom and jerry" reaches the task as "tom+and+jerry".
        searchstr = URLEncoder.encode(searchstr);

        // Both result views are hidden first so that an earlier result or the no-contents message
        // does not stay visible beside the loader.
        this.noContentsLayout.setVisibility(View.GONE);
        this.itemsGrid.setVisibility(View.GONE);

        this.loader.setVisibility(View.VISIBLE);

        ArrayList results = new ArrayList();
        //Create and execute API Call Task
        int searchKind = 20;

        ActivityApiTask searchTask = new ActivityApiTask(this, searchstr, results, searchKind);

        // The task gets this activity, the encoded query, an empty list and kind 20.
        // THREAD_POOL_EXECUTOR runs tasks in parallel, so pressing search again before a result
        // arrives starts a second task alongside the first.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }



    /**
     * Each key falls back on its own default: language "th", empty session, screen "phone",
     * private mode and external player off, and the API server from the api_url_default string
     * resource. It runs from onCreate and again from onResume, so changes made on other screens
     * apply when this one comes back.
     */
    public final void loadPreferences()
    {
        // Load user info
        final SharedPreferences userPreferences=this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        this.language = userPreferences.getString("languagesaved", "th");
        this.session = userPreferences.getString("Session", "");
        this.privateEnabled = userPreferences.getBoolean("private_enabled",false);
        Boolean classicHome = userPreferences.getBoolean("classichome",false);
        this.externalPlayer = userPreferences.getBoolean("extplayer", false);
        this.screenType = userPreferences.getString("screen", "phone");

        this.apiServer = userPreferences.getString("api_server",this.getResources().getString(R.string.api_url_default));
        String staticServer = userPreferences.getString("static_server",this.getResources().getString(R.string.static_url_default));
    }


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Preferences load before super.onCreate so that screenType is known when the layout
        // branch below runs. getSharedPreferences already works here because attachBaseContext has
        // run.
        loadPreferences();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        this.menuXxxButton = findViewById(R.id.btnMenuXxx);
        Button menuSearchButton = findViewById(R.id.btnMenuSearch);

        // Tablet: hide the action bar and go fullscreen
        if(this.screenType.equals("tablet")) {
            // Only "tablet" gets no action bar, a fullscreen window and a MainMenu that is set up
            // before its user info is loaded. Every other value is locked to portrait.
            getSupportActionBar().hide();

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Create and prepare the main menu
            MainMenu myMenu = new MainMenu(this);
            myMenu.setupMenu();
            myMenu.loadUserInfo();

        } else {
            // Lock the screen to portrait
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.loader = findViewById(R.id.loader);
        this.itemsGrid = findViewById(R.id.gridItems);


        this.btnSearch = findViewById(R.id.btnSearch);
        this.txtSearch = findViewById(R.id.txtSearch);
        this.noContentsLayout = findViewById(R.id.layoutNoContents);

        // The custom label's action id is the KEYCODE_ENTER value, which
        // SearchEditorActionListener receives as actionId when that soft-keyboard action is used.
        this.txtSearch.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);

        this.loader.setVisibility(View.GONE);
        this.noContentsLayout.setVisibility(View.GONE);

        this.txtSearch.setOnEditorActionListener(new SearchEditorActionListener(this));
        this.txtSearch.addTextChangedListener(new SearchTextWatcher(this));
        this.txtSearch.setOnClickListener(new ActionClickListener(1, this));

        // Reset movie, series, reruns and xxx position memory to first element
        final android.content.SharedPreferences userPreferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        final SharedPreferences.Editor preferenceEditor = userPreferences.edit();

        // Each of the movie, series, reruns and xxx sections gets its category and scroll
        // positions set to 0 and its category key set to "xxxxx". commit writes them
        // synchronously, so they are stored before onCreate returns.
        preferenceEditor.putInt("movie_last_cat_pos", 0);
        preferenceEditor.putInt("series_last_cat_pos", 0);
        preferenceEditor.putInt("reruns_last_cat_pos", 0);
        preferenceEditor.putInt("xxx_last_cat_pos", 0);

        preferenceEditor.putString("movie_last_cat", "xxxxx");
        preferenceEditor.putString("series_last_cat", "xxxxx");
        preferenceEditor.putString("reruns_last_cat", "xxxxx");
        preferenceEditor.putString("xxx_last_cat", "xxxxx");

        preferenceEditor.putInt("movie_scroll_pos", 0);
        preferenceEditor.putInt("series_scroll_pos", 0);
        preferenceEditor.putInt("reruns_scroll_pos", 0);
        preferenceEditor.putInt("xxx_scroll_pos", 0);

        // Apply our latest changes
        preferenceEditor.commit();

        this.txtSearch.requestFocus();

    }

    @Override
    public final void onResume()
    {
        super.onResume();

        this.loadPreferences();

        // Only tablets react here. With private mode on, the xxx menu button is shown. With it
        // off, the button is hidden and the menu is rebuilt once if HomeActivity.pendingSetup is
        // set. That flag is static, so clearing it also affects any other screen that checks it.
        if(this.screenType.equals("tablet")) {

            if(this.privateEnabled) {
                this.menuXxxButton.setVisibility(View.VISIBLE);
            } else {
                this.menuXxxButton.setVisibility(View.GONE);

                // Prepare the menu if needed
                if (HomeActivity.pendingSetup){
                    HomeActivity.pendingSetup = false;

                    MainMenu myMenu = new MainMenu(this);
                    myMenu.setupMenu();
                }
            }
        }



    }

    /**
     * Runs before onCreate. The current configuration is copied, its locale, densityDpi and
     * screenWidthDp are replaced from preferences, and it is applied with
     * applyOverrideConfiguration, which must happen before resources are used.
     * super.attachBaseContext comes first because getSharedPreferences needs the base context.
     */
    @Override
    public final void attachBaseContext(Context bContext) {
        super.attachBaseContext(bContext);
        Configuration custom = new Configuration(bContext.getResources().getConfiguration());
        android.content.SharedPreferences userPreferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        // Load language preference
        String langCode = userPreferences.getString("languagesaved", "th");

        Locale loc = new Locale(langCode);

        // With nothing saved, the screen renders as 240 dpi and 1280 dp wide whatever the real
        // device metrics are.
        custom.densityDpi = userPreferences.getInt("screen_scale", 240);
        custom.screenWidthDp = userPreferences.getInt("screen_width",1280);

        custom.locale = loc;
        applyOverrideConfiguration(custom);
    }


    @Override
    public final void onBackPressed()
    {
        // A focused field is made unfocusable, emptied (which also fires SearchTextWatcher), and
        // the soft keyboard is hidden. super.onBackPressed then runs in every case, so one press
        // both clears the search and leaves the screen.
        if(this.txtSearch.hasFocus()) {
            this.txtSearch.setFocusable(false);
            this.txtSearch.setFocusableInTouchMode(false);

            this.txtSearch.setText("");

            getApplicationContext();
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);

    }

}
