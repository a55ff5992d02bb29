/*
 * Wires a three-button screen entirely in onCreate, giving each button a focus listener and a
 * click handler. No state is kept beyond the three button references.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bgnung.android.R;

import app.tvui.ErrorFocusListener;

/**
 * Shown when there is no session: back closes it, settings opens OtherSetting, and reload
 * restarts the app at MainActivity in a fresh task.
 */
public class ErrorActivity extends Activity {
    public ImageView backButton, settingsButton, reloadButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        backButton = findViewById(R.id.backButton);
        settingsButton = findViewById(R.id.settingsButton);
        reloadButton = findViewById(R.id.reloadButton);

        // ErrorFocusListener swaps each button's image for its focused one: 0 back, 1 settings, 2 reload.
        backButton.setOnFocusChangeListener(new ErrorFocusListener(this, 0));
        settingsButton.setOnFocusChangeListener(new ErrorFocusListener(this, 1));
        reloadButton.setOnFocusChangeListener(new ErrorFocusListener(this, 2));

        backButton.setOnClickListener(v -> finish());
        // OtherSetting starts on top of this activity, which stays in the back stack, so back from
        // settings returns here.
        settingsButton.setOnClickListener(v -> startActivity(new Intent(this, OtherSetting.class)));
        reloadButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the current task before
            // MainActivity starts, so MainActivity becomes the only activity in the new task.
            // finish() then ends this one too.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
