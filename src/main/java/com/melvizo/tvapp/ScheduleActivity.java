/*
 * Displays the activity_schedule layout and does nothing else; it reads no extras and no
 * preferences.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.os.Bundle;

import com.bgnung.android.R;

public class ScheduleActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
    }
}
