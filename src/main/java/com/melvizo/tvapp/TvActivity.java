package com.melvizo.tvapp;

import android.support.v7.app.AppCompatActivity;

/**
 * Declares no members of its own. It only fixes AppCompatActivity as the superclass for its subclasses.
 */
public abstract class TvActivity extends AppCompatActivity {
}
