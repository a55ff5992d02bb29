package app.threads;

import android.support.v4.app.l0_2;

import java.util.concurrent.Executors;

public final class Scheduler extends l0_2 {
    /**
     * Final shared monitor, so every holder synchronizes on one instance.
     */
    public final Object lock = new Object();

    public Scheduler() {
        Executors.newFixedThreadPool(2);
    }

}
