/*
 * Application subclass that, at process start, installs a CrashLogHandler as the default handler
 * for uncaught exceptions on all threads.
 */
package com.melvizo.tvapp;

import android.app.Application;

import app.tvui.CrashLogHandler;

public class MelviZo extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        // Setup handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this));
    }
}
