/*
 * Runs the app's activities under Robolectric as a device host would: launch builds and resumes an
 * activity from an intent, settle drains the main looper and the AsyncTask pool while stepping the
 * looper's clock, follow launches each activity the current one starts, and screenshot renders the
 * window's decor view to a PNG. signIn calls the backend and writes the login preferences, and
 * stop tears down every launched activity and the backend.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android host that runs the app here: on Robolectric it starts activities from intents the way
 * the system would (the launcher activity from the manifest, or a named one as {@code am start -n} does), lets the
 * app's own flow go on (its background tasks, its posted and delayed work, and the activities it starts), and draws
 * the screen into a PNG. The backend stand-in it starts is {@link BackendServer}.
 */
public final class AppHost {

    /** The key the native library returns (the pom property native.key, passed on by surefire). */
    public static final String KEY = System.getProperty("native.key", "standin-key-0123");

    static {
        // Spinners and galleries report a selection after layout, with the selected item's view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Android's runtime always sets the HTTP user agent; the app sends it with the login.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        }
    }

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private BackendServer backend;

    /** Starts the backend stand-in on the port the app's URL strings name. */
    public BackendServer startBackend() throws IOException {
        backend = BackendServer.start(Integer.getInteger("backend.port", BackendServer.DEFAULT_PORT), KEY);
        return backend;
    }

    public BackendServer backend() {
        return backend;
    }

    /** Ends the activities and the backend; the image library lets go of the images it holds. */
    public void stop() {
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // An activity that cannot be torn down cleanly does not stop the others.
            }
        }
        if (backend != null) {
            backend.stop();
        }
        Glide.tearDown();
    }

    /**
     * Signs a user in at the backend and stores what the login screen stores after a login (the ihdfiveUserInfo
     * preferences: Username, Password, Session, autologin, with the servers and screen kind the intro stores, and the
     * language this user chose on the login screen, English), so that a screen can be started as it is after a login.
     * Returns the session token.
     */
    public String signIn(String username, String password, String screen) throws IOException {
        String base = "http://127.0.0.1:" + Integer.getInteger("backend.port", BackendServer.DEFAULT_PORT);
        URL url = new URL(base + "/api-m/user/loginnew/?user_email=" + URLEncoder.encode(username, "UTF-8")
                + "&user_password=" + URLEncoder.encode(password, "UTF-8") + "&forcelogin=1");
        String reply;
        try (InputStream in = url.openStream()) {
            reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher matcher = Pattern.compile("<user_loggedsession>([^<]*)</user_loggedsession>").matcher(reply);
        String session = matcher.find() ? matcher.group(1) : "na";
        RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit()
                .putString("Username", username).putString("Password", password).putString("Session", session)
                .putString("autologin", "yes").putString("api_server", base).putString("static_server", base)
                .putString("screen", screen).putString("languagesaved", "en").commit();
        return session;
    }

    /** The intent the launcher sends: MAIN/LAUNCHER resolved against the app's manifest. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        intent.setComponent(new ComponentName(app.getPackageName(), info.activityInfo.name));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** An explicit intent for an activity class name, as {@code am start -n} builds it. */
    public static Intent intentFor(String className) {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent().setComponent(new ComponentName(app.getPackageName(), className));
    }

    /** Creates, starts and resumes the activity the intent names, then lets the app settle. */
    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            settle(Duration.ofMillis(200));
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no activity " + intent.getComponent().getClassName(), e);
        }
    }

    /**
     * Lets the app run for the given time on the main looper's clock: background tasks finish and their results
     * are posted, delayed work comes due. Real-time threads (the app's Timers) get time to run too.
     */
    public void settle(Duration time) {
        long waitLimit = 3000;
        for (long left = time.toMillis(); ; left -= 100) {
            long deadline = System.currentTimeMillis() + waitLimit;
            // Quiet twice in a row: a task just handed to a pool thread shows as running only once it starts.
            for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < deadline; sleep(quiet == 0 ? 10 : 15)) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = busy() ? 0 : quiet + 1;
            }
            if (left <= 0) {
                return;
            }
            waitLimit = 300;
            // The main looper's clock moves only in these 100 ms steps, unlike a device, where it
            // runs with real time, so delayed posts come due through settle calls rather than
            // through waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets the app run until the condition holds, for at most ten seconds of real time. */
    public void settleUntil(BooleanSupplier condition) {
        settleUntil(condition, 10000);
    }

    /** Lets the app run, in real time too (its AsyncTasks, downloads and Timers), until the condition holds. */
    public void settleUntil(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            settle(Duration.ofMillis(100));
            sleep(50);
        }
        settle(Duration.ofMillis(100));
    }

    /** Whether the main looper has work due, or an AsyncTask is queued or running. */
    private static boolean busy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return !shadowOf(Looper.getMainLooper()).isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    private static boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /**
     * Follows the app's own flow from an activity: each activity it starts is launched in turn, for at most the
     * given time, and the one on screen at the end is returned.
     */
    public Activity follow(Activity activity, Duration time) {
        Activity current = activity;
        for (long left = time.toMillis(); left > 0; left -= 250) {
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                settle(Duration.ofMillis(250));
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                // The activity that made the start is not moved through pause and stop here,
                // unlike Android, which pauses the previous activity when a new one comes to the
                // front.
                current = launch(next);
            }
        }
        return current;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
