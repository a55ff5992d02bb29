/*
 * Starts the backend, launches and follows the chosen activity, then saves and prints the one on
 * screen.
 */
package host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start: runs the app on its host stand-in as Android would run it. It starts the backend stand-in, launches the
 * launcher activity from the manifest (or, with -Dstart.activity=CLASS and -Dstart.extras=KEY=VALUE;KEY:int=N, that
 * activity as {@code am start -n} would), lets the app's own flow go on for -Dstart.seconds (default 10), prints the
 * activity on screen and saves a PNG of it to -Dstart.png (default target/start.png).
 * Run it with the README's start command; the test suite does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.startBackend();
        try {
            String name = System.getProperty("start.activity", "");
            Intent intent = name.isEmpty() ? AppHost.launcherIntent() : AppHost.intentFor(name);
            for (String extra : System.getProperty("start.extras", "").split(";")) {
                int eq = extra.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = extra.substring(0, eq);
                String value = extra.substring(eq + 1);
                // Only String and int extras are taken here; am start has flags for more kinds.
                if (key.endsWith(":int")) {
                    intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
            Activity first = host.launch(intent);
            Activity shown = host.follow(first, Duration.ofSeconds(Long.getLong("start.seconds", 10)));
            File png = new File(System.getProperty("start.png", "target/start.png"));
            AppHost.screenshot(shown, png);
            System.out.println("On screen: " + shown.getClass().getName());
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }
}
