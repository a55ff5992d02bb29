package app.threads;

import android.support.v4.app.l0_2;

public final class AppState extends l0_2 {
    /**
     * Volatile, so a write from one thread is visible to readers on others.
     */
    public static volatile AppState instance;
    public final Scheduler scheduler = new Scheduler();

    public AppState() {
    }

}
