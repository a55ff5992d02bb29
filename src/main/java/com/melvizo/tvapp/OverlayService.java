/*
 * Shows the current session token as text over the whole screen for as long as the service runs.
 * onCreate reads the token from preferences and splits it at its midpoint onto two lines. It
 * offsets the text by random padding and adds both the layout and the text to the window manager
 * as non-focusable overlay windows. onDestroy removes both views. For example, "abcde" (length 5)
 * shows "ab" above "cde".
 */
package com.melvizo.tvapp;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class OverlayService extends Service {

    public LinearLayout overlayLayout;
    public TextView overlayText;
    public static String sessionToken = "";

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is used only through start and
        // stop.
        return null;
    }

    @Override
    public final void onCreate() {
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = pref.getString("languagesaved", "th");
        OverlayService.sessionToken = pref.getString("Session", "");
        int x;
        int y;
        String overlayTotal;
        String overlayText1;
        String overlayText2;

        super.onCreate();

        overlayLayout = new LinearLayout(this);
        Random random = new Random();
        // nextInt(500) + 1 gives 1 to 500, so the text never sits at zero padding on either axis.
        x = random.nextInt(500) + 1;
        y = random.nextInt(500) + 1;
        // Integer division puts the extra character of an odd-length token on the second line; an
        // empty token leaves only the line separator.
        int halfLength = OverlayService.sessionToken.length() / 2;
        overlayText1 = OverlayService.sessionToken.substring(0, halfLength);
        overlayText2 = OverlayService.sessionToken.substring(halfLength, OverlayService.sessionToken.length());
        overlayTotal = overlayText1 + System.getProperty("line.separator") + overlayText2;
        overlayText = new TextView(this);
        overlayText.setText(overlayTotal);
        overlayText.setTextColor(Color.WHITE);
        overlayText.setPadding(x, y, 10, 10);
        overlayText.setTextSize(20);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        ViewManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        windowManager.addView(overlayLayout, params);
        // Both views are separate full-screen windows sharing the same params; FLAG_NOT_FOCUSABLE
        // keeps key input going to the app underneath.
        windowManager.addView(overlayText, params);

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // overlayLayout is assigned only in onCreate, so this check skips the removal when it was
        // never created.
        if (overlayLayout != null){
            ViewManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.removeView(overlayLayout);
            windowManager.removeView(overlayText);
        }
    }
}
