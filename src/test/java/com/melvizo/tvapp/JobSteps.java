/*
 * Wraps an AppHost so the job tests can drive the app in short calls. Launching or following an
 * activity always ends with a settle on the app's clock, and condition waits are bounded by the
 * host. imageUrl reads, by reflection, the image request an image view keeps in its tag.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.AppHost;

/** Steps of the movie, series and rerun job tests on the host. */
final class JobSteps {

    /**
     * The one host every step goes through; stop ends it, so a JobSteps is not reused after stop.
     */
    private final AppHost host;

    JobSteps(AppHost host) {
        this.host = host;
    }

    /** Launches the activity the intent names, once its own loads are done. */
    Activity launch(Intent intent) {
        Activity activity = host.launch(intent);
        // A fresh launch settles two clock seconds, while a followed screen settles only one.
        settle(2);
        return activity;
    }

    /** The activity the app starts from this one, once its own loads are done. */
    Activity follow(Activity from) {
        // Waits up to 500 ms for an activity started from the given one.
        Activity next = host.follow(from, Duration.ofMillis(500));
        settle(1);
        return next;
    }

    /** Lets the app run for that many seconds of its clock, and until the tasks it queued are done. */
    void settle(int seconds) {
        host.settle(Duration.ofSeconds(seconds));
    }

    /** Lets the app run until the condition holds (up to 10 s of real time). */
    void until(BooleanSupplier condition) {
        host.settleUntil(condition);
    }

    /** Ends the test: the activities, the backend and the image library's images. */
    void stop() {
        host.stop();
    }

    /** The URL an image view was last asked to load through the image library. */
    static Object imageUrl(View view) throws Exception {
        Object request = ((ImageView) view).getTag();
        // getDeclaredField looks only at the request's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
