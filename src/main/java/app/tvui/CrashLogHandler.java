package app.tvui;

import com.melvizo.tvapp.MelviZo;

/**
 * Only prints the uncaught exception's stack trace; nothing else is done.
 */
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final MelviZo activity;

    public CrashLogHandler(MelviZo a) {
        this.activity = a;

    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        this.activity.getClass();
        e.printStackTrace();
    }
}
