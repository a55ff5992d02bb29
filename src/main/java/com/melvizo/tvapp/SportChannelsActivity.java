/*
 * Offers two channels for one sports match, with icons and stream ids taken from the launching
 * Intent. onCreate reads the settings and loads each icon into its ImageButton through its own
 * ImageLoader; click1 or click2 then plays the matching stream. With the external player setting
 * on, playChannel records the channel in HomeActivity.lastChannelId. It then either runs a
 * RequestTask with the argument 6 or, for private channels, opens PinActivity. Otherwise
 * TvExoPlayerActivityNative is started directly.
 */
package com.melvizo.tvapp;

import app.image.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.bgnung.android.R;

import app.tvui.RequestTask;

import java.util.Locale;

public class SportChannelsActivity extends Activity {

    static {
        // Loaded once at class initialisation so getNativeKey can bind to it.
        System.loadLibrary("keys");
    }

    public static native String getNativeKey();

    public static String session = "";
    public static String apiServer = "";
    public String channelIcon1;
    public String channelIcon2;
    public ImageButton channelButton1;
    public ImageButton channelButton2;
    public ImageLoader iconLoader1;
    public ImageLoader iconLoader2;
    public Boolean privateEnabled = false;
    public Boolean extPlayer = false;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Only the locale is overridden here; density and screen width keep the device values.
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = sharedPref.getString("languagesaved", "th");
        Locale uiLocale = new Locale(language);

        overrideConfiguration.locale = uiLocale;

        applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; the base context is already attached by then, so preference
        // access works.
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = settings.getString("languagesaved", "th");
        session = settings.getString("Session", "");
        privateEnabled = settings.getBoolean("private_enabled",false);
        Boolean classichome = settings.getBoolean("classichome",false);
        extPlayer = settings.getBoolean("extplayer",false);
        apiServer = settings.getString("api_server", getResources().getString(R.string.api_url_default));
        String staticServer = settings.getString("static_server", getResources().getString(R.string.static_url_default));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_channels);


        channelButton1 = findViewById(R.id.imageButton);
        channelButton2 = findViewById(R.id.imageButton2);
        FrameLayout frame1 = findViewById(R.id.channel1);
        FrameLayout frame2 = findViewById(R.id.channel2);




        // Icon strings come from the CHANNELICON1 and CHANNELICON2 extras and are kept in fields
        // so the click handlers can forward them to the player.
        iconLoader1 = new ImageLoader(SportChannelsActivity.this, 3);
        channelIcon1 =  getIntent().getStringExtra("CHANNELICON1");
        iconLoader1.display(channelIcon1, channelButton1);

        iconLoader2 = new ImageLoader(SportChannelsActivity.this, 3);
        channelIcon2 =  getIntent().getStringExtra("CHANNELICON2");
        iconLoader2.display(channelIcon2, channelButton2);
    }

    public void click1(View view) {
        String stream = getIntent().getStringExtra("match_channel1");
        String title = getIntent().getStringExtra("match_title");

        // The extplayer setting decides the path; only the built-in player path finishes this
        // Activity.
        if (extPlayer == true) {
            playChannel(stream, title);
        } else {
            // The player gets the stream as LASTCHANNEL and the first channel's icon as
            // LASTCHANNELICON; match_title is only used on the external path.
            Intent playerIntent = new Intent(getApplicationContext(), TvExoPlayerActivityNative.class);
            playerIntent.putExtra("LASTCHANNEL", stream);
            playerIntent.putExtra("LASTCHANNELICON", channelIcon1);
            startActivity(playerIntent);
            this.finish();

        }

    }

    public void click2(View view) {
        String stream = getIntent().getStringExtra("match_channel2");
        String title = getIntent().getStringExtra("match_title");


        if (extPlayer == true) {
            playChannel(stream, title);
        } else {
            Intent playerIntent = new Intent(getApplicationContext(), TvExoPlayerActivityNative.class);
            playerIntent.putExtra("LASTCHANNEL", stream);
            playerIntent.putExtra("LASTCHANNELICON", channelIcon2);
            startActivity(playerIntent);
            this.finish();

        }
    }
    public final void  playChannel(String channelId, String channelName) {
        String remark[] = {""};
        // Recorded before the private check, so it is set even when the PIN screen is shown
        // instead of playing.
        HomeActivity.lastChannelId = channelId;

        RequestTask request = new RequestTask(SportChannelsActivity.this, channelId, remark, channelName, 6);
        Boolean liveXXXChannel = false;
        // Any id containing xxx- counts as private. An id like xxx-sport1 needs a PIN when private
        // mode is off, while hd-ch3 goes straight to the request.
        if (channelId.contains("xxx-")) {
            liveXXXChannel = true;

        }
        // private channels need the PIN unless private mode is enabled
        if (liveXXXChannel == true) {
            if (privateEnabled == false) {
                // PinActivity receives only from set to tv, not the channel id; the request built
                // above is not run on this path.
                Intent startIntent = new Intent(SportChannelsActivity.this, PinActivity.class);
                startIntent.putExtra("from","tv");
                startActivity(startIntent);
            } else {
                // Runs on the thread pool with this Activity as the argument, in parallel with
                // other AsyncTasks.
                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            }
        } else {
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        }
    }
}
