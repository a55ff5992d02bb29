package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import host.AppHost;

/** Steps of the movie, series and rerun job tests on the host. */
final class JobSteps {

    private final AppHost host;

    JobSteps(AppHost host) {
        this.host = host;
    }

    /** Launches the activity the intent names, once its own loads are done. */
    Activity launch(Intent intent) {
        Activity activity = host.launch(intent);
        settle(2);
        return activity;
    }

    /** The activity the app starts from this one, once its own loads are done. */
    Activity follow(Activity from) {
        Activity next = host.follow(from, Duration.ofMillis(500));
        settle(1);
        return next;
    }

    /**
     * Lets the app run for that many seconds of its clock, and for as long as AsyncTasks it queued are still to
     * finish (up to 10 s of real time): the pool's task counts show a task even while it is handed to a thread.
     */
    void settle(int seconds) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        host.settle(Duration.ofSeconds(seconds));
        for (int i = 0, idle = 0; i < 100 && idle < 2; i++) {
            idle = pool.getTaskCount() > pool.getCompletedTaskCount() ? 0 : idle + 1;
            pause();
            host.settle(Duration.ofMillis(100));
        }
    }

    /** Lets the app run until the condition holds (up to 10 s of real time). */
    void until(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            pause();
            settle(0);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Ends the test: the activities and the backend stop, and the image library lets go of the images it holds,
     * which would otherwise outlive the test in this JVM.
     */
    void stop() {
        host.stop();
        Glide.tearDown();
    }

    /** The URL an image view was last asked to load through the image library. */
    static Object imageUrl(View view) throws Exception {
        Object request = ((ImageView) view).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
