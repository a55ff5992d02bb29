package com.melvizo.tvapp;

import h0.m;

/**
 * Declares no members of its own. It only fixes m as the superclass for its subclasses.
 */
public abstract class TvActivity extends m {
}
