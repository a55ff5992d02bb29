/*
 * Intro screen that classifies the device as phone or tablet, locks the orientation to match and
 * saves that type under "screen". It sizes the video holder to cover the display at 16:9, cropping
 * any overflow. It then starts two background tasks with the default execute, which queues
 * AsyncTasks serially, so the version request runs before the config load. Enter or D-pad center
 * opens MainActivity, back is ignored, and video playback stops whenever the screen stops.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bgnung.android.R;

import app.tvui.ActivityApiTask;
import app.tvui.XmlLoadTask;

public class IntroActivity extends Activity {
    public static String apiServer="";
    public static String staticServer="";
    public String screenType = "phone";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // hide the statusbar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float x = 0, y = 0;
        // Reported dpi above 2000 is replaced with 120 so the inch estimate stays usable. Example:
        // 1080x1920 pixels at 420 dpi gives 2.57 by 4.57 inches, about 5.24 diagonal, so a phone.
        // 1920x1200 at 160 dpi gives 12 by 7.5 inches, about 14.15, so a tablet.
        if (dm.xdpi > 2000) x = 120;
        else x = dm.xdpi;
        if (dm.ydpi > 2000) y = 120;
        else y = dm.ydpi;
        float widthInches = dm.widthPixels/x, heightInches = dm.heightPixels/y;
        double screenInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));


        boolean isTablet = screenInches > 6.75;
        if (!isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            screenType = "tablet";
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_intro);

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("screen", screenType);
        // commit writes synchronously, so the saved "screen" value is already stored before the
        // tasks below start.
        editor.commit();

        RelativeLayout holder = findViewById(R.id.video_holder);

        Display display2 = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display2.getSize(size);
        int width = size.x;
        int height = size.y;

        // The cast requires the holder's parent to be a FrameLayout; any other parent type would
        // throw ClassCastException here.
        android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) holder
                .getLayoutParams();

        float videoRatio = (float) 1920 / (float) 1080;
        float screenRatio = (float) width / (float) height;

        // The holder always fills one dimension and overflows the other, centred by a negative
        // offset. Example: a 2560x1080 screen (ratio 2.37) gives 2560x1440 with y = -180. A
        // 1080x2340 screen (ratio 0.46) gives 4160x2340 with x = -1540. Multiplying before
        // dividing keeps the integer result exact for these sizes.
        if (videoRatio < screenRatio) {
            layoutParams.width = width;
            layoutParams.height = width * 1080 / 1920;
            holder.setX(0);
            holder.setY(-1 * (layoutParams.height - size.y) / 2);
        } else {
            layoutParams.width = height * 1920 / 1080;
            layoutParams.height = height;
            holder.setX((layoutParams.width - width) / 2 * -1);
            holder.setY(0);
        }

        // Set cropped width, height values into RelativeLayout
        holder.setLayoutParams(layoutParams);


        int function_id = 10;
        String[] result = new String[1];
        String[] errMsg = new String[1];
        ActivityApiTask requestAppVersionTask = new ActivityApiTask(this, result, errMsg, function_id);
        requestAppVersionTask.execute();

        final String[] config = new String[1];
        SharedPreferences settings2 = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        // Unlike the other screens' "nope" fallback, the defaults here come from string resources.
        IntroActivity.apiServer = settings2.getString("api_server", getResources().getString(R.string.api_url_default));
        IntroActivity.staticServer = settings2.getString("static_server", getResources().getString(R.string.static_url_default));

        XmlLoadTask xmlLoad = new XmlLoadTask(this, config, 5);
        xmlLoad.execute();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))
        {
            // finish removes the intro from the back stack, so back from MainActivity does not
            // return here; returning true consumes the key.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {

    }

    @Override
    public final void onStop() {
        // Stopping and suspending here, not in onDestroy, releases playback as soon as the screen
        // leaves view.
        VideoView videoview = findViewById(R.id.videoView);
        videoview.stopPlayback();
        videoview.suspend();
        super.onStop();
    }
}
