/*
 * Shows the payment choices as a grid backed by a MultiListAdapter and routes item clicks to a
 * PayOrChannelClickListener with kind 0. The grid starts unfocusable. onKeyDown lets it take focus
 * when D-pad down is pressed and gives up focus again on D-pad up while it holds focus.
 * attachBaseContext applies the saved locale, density and width.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.bgnung.android.R;

import app.tvui.PayOrChannelClickListener;
import app.tvui.MultiListAdapter;

import java.util.Locale;

public class ActivityPay  extends Activity {

    public GridView gridView;
    public final Integer[] iconIds = { R.drawable.pay_c, R.drawable.bank, R.drawable.pay_tm, R.drawable.pay_pp };

    public static final int DEFAULT_MODE = 0;

    @Override
    public final void onCreate(Bundle arg)
    {
        super.onCreate(arg);
        // Must come before setContentView; Android rejects it once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_pay);

        gridView = findViewById(R.id.gridView);
        gridView.setAdapter(new MultiListAdapter(ActivityPay.this, ActivityPay.this));
        // Unfocusable at first, so no item shows as selected until the user presses down.
        gridView.setFocusable(false);

        gridView.setOnItemClickListener(new PayOrChannelClickListener(0, this));

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            // Restores a visible selector in place of the transparent one that D-pad up sets.
            gridView.setSelector(R.drawable.selector);
            gridView.setFocusable(true);
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && gridView.hasFocus())
        {
            // The transparent selector hides the selection while the grid gives up focus.
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setFocusable(false);
        }
        // Returns the default handling's result, so the usual key processing still runs after the
        // grid state changes.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // super first, because getSharedPreferences needs the base context.
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(sp.getString("languagesaved", "th"));
        override.densityDpi = sp.getInt("screen_scale", 240);
        override.screenWidthDp = sp.getInt("screen_width", 1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

}
