package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import host.AppHost;

/**
 * Steps of the movie, series and rerun job tests on the host: they let the app run until the background tasks it
 * queued have finished as well, since a task still waiting for a pool thread does not show as running.
 */
final class JobSteps {

    private final AppHost host;

    JobSteps(AppHost host) {
        this.host = host;
    }

    /** Launches the activity the intent names, once its own loads are done. */
    Activity launch(Intent intent) throws InterruptedException {
        Activity activity = host.launch(intent);
        settle(2);
        return activity;
    }

    /** The activity the app starts from this one, once its own loads are done. */
    Activity follow(Activity from) throws InterruptedException {
        Activity next = host.follow(from, Duration.ofMillis(500));
        settle(1);
        return next;
    }

    /**
     * Lets the app run for that many seconds of its clock, and for as long as background tasks it queued are still
     * to finish (up to 10 s of real time).
     */
    void settle(int seconds) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        host.settle(Duration.ofSeconds(seconds));
        // A task handed to a pool thread may not show in the counts for a moment: the pool must be found idle
        // twice in a row.
        for (int i = 0, idle = 0; i < 100 && idle < 2; i++) {
            idle = pool.getTaskCount() > pool.getCompletedTaskCount() ? 0 : idle + 1;
            Thread.sleep(50);
            host.settle(Duration.ofMillis(100));
        }
    }

    /** Lets the app run until the condition holds (up to 10 s of real time). */
    void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            settle(0);
        }
    }

    /** The URL an image view was last asked to load through the image library. */
    static Object imageUrl(View view) throws Exception {
        Object request = ((ImageView) view).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
