package app.tvui;

import com.melvizo.tvapp.MelviZo;

/**
 * Prints the uncaught exception's stack trace, then hands it on to the default handler that was
 * installed before this one.
 */
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final MelviZo application;
    // Read while constructing, before MelviZo installs this handler in its place.
    public final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public CrashLogHandler(MelviZo application) {
        this.application = application;

    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
