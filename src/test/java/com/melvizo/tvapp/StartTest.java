/*
 * Checks the cold start: IntroActivity, launched by the launcher intent, loads its configuration
 * from the backend and hands over to MainActivity within five seconds. On the way it fetches
 * config/api1.xml once and the version info at least once, and it stores the server URL and the
 * screen type in the ihdfiveUserInfo preferences.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the launcher activity fetches its config from the backend stand-in and the app reaches the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.startBackend();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void launcherFetchesConfigAndReachesLogin() {
        Activity intro = host.launch(AppHost.launcherIntent());
        assertEquals(IntroActivity.class, intro.getClass());

        Activity shown = host.follow(intro, Duration.ofSeconds(5));

        assertEquals(MainActivity.class, shown.getClass());
        // Exactly one config request is made, while version.xml may be asked for more than once.
        assertEquals(1, host.backend().requestCount("config/api1.xml"));
        assertTrue(host.backend().requestCount("app/version.xml") > 0);
        SharedPreferences prefs = shown.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        // The backend's config reply names its own address as the server, and the app stores it.
        assertEquals("http://127.0.0.1:8765", prefs.getString("api_server", ""));
        assertEquals("phone", prefs.getString("screen", ""));
    }
}
