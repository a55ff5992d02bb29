/*
 * Collects a numeric PIN and submits it. onCreate loads the session, private flag and API server
 * into fields, then binds the input and error text. Number keys 0 to 9 append a digit through
 * appendDigit, and button2Click hides the error text and hands the entered code to a background
 * request with code 16.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.tvui.ActivityApiTask;

import com.bgnung.android.R;

public class PinActivity extends Activity {
    /**
     * These fields are static, so every instance, and any other class reading them, sees the
     * values written by the most recent onCreate.
     */
    public static String sessionId = "", apiServer = "";
    public Boolean privateEnabled = false;
    public EditText editText;
    public TextView wrongPinText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Loading preferences
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        sessionId = settings.getString("Session", "");
        privateEnabled = settings.getBoolean("private_enabled", false);
        apiServer = settings.getString("api_server", "nope");
        String staticServer = settings.getString("static_server", "nope");
        // Super
        super.onCreate(savedInstanceState);
        // Waking up the GUI
        setContentView(R.layout.activity_pin);
        Button submitButton = findViewById(R.id.button2);
        wrongPinText = findViewById(R.id.textView44);
        editText = findViewById(R.id.editText);
    }

    public void asddsaClick(View view) {
    }

    /**
     * The error text is hidden before the request starts. The code is sent as typed, with no
     * length check, together with an empty one-slot array, on the thread pool.
     */
    public void button2Click(View view) {
        wrongPinText.setVisibility(View.INVISIBLE);
        String passCode = editText.getText().toString();
        String[] apiUrl = new String[1];
        new ActivityApiTask(this, passCode, apiUrl, 16).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Always appends the digit, and once the field already holds 3 or more characters it also
     * hides the error text. For example, "12" plus "3" gives "123" with the error untouched, then
     * "123" plus "4" gives "1234" and hides it.
     */
    public final void appendDigit(String digit) {
        if (editText.getText().toString().length() < 3) {
            editText.setText(new StringBuilder().append(editText.getText().toString()).append(digit).toString());
        } else {
            wrongPinText.setVisibility(View.INVISIBLE);
            editText.setText(new StringBuilder().append(editText.getText().toString()).append(digit).toString());
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the top-row KEYCODE_0 to KEYCODE_9 keys are consumed and return true; numeric
        // keypad codes and all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_1) {
            appendDigit("1");
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            appendDigit("2");
        } else if (keyCode == KeyEvent.KEYCODE_3) {
            appendDigit("3");
        } else if (keyCode == KeyEvent.KEYCODE_4) {
            appendDigit("4");
        } else if (keyCode == KeyEvent.KEYCODE_5) {
            appendDigit("5");
        } else if (keyCode == KeyEvent.KEYCODE_6) {
            appendDigit("6");
        } else if (keyCode == KeyEvent.KEYCODE_7) {
            appendDigit("7");
        } else if (keyCode == KeyEvent.KEYCODE_8) {
            appendDigit("8");
        } else if (keyCode == KeyEvent.KEYCODE_9) {
            appendDigit("9");
        } else if (keyCode == KeyEvent.KEYCODE_0) {
            appendDigit("0");
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
