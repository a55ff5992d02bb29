/*
 * Robolectric tests of the private area, signed in as demo on a phone against a backend that
 * AppHost starts and stops for each test. The private_enabled flag in the ihdfiveUserInfo
 * preferences gates the area: a right PIN sets it, and privateArea sets it directly together with
 * the extplayer choice and a fake installed external player. chooseFirst and showChannels pick
 * grid entries and wait for the resulting intent or grid. Tests then check where playback goes:
 * the in-app players, the external package, or a refusal when the VIP package has not been
 * granted.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;

import com.bgnung.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The private area: the PIN that opens it, its categories, films and channels, and how they play. */
@RunWith(RobolectricTestRunner.class)
public class PrivateAreaJobTest {

    /**
     * JUnit builds a new instance per test method, so each test has its own host and backend.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.startBackend();
        host.signIn("demo", "demo1234", "phone");
    }

    @After
    public void tearDown() {
        host.stop();
    }


    /**
     * Reads the flag that a right PIN sets; it is false when the preference was never written.
     */
    private static boolean privateEnabled() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE)
                .getBoolean("private_enabled", false);
    }

    /**
     * The private area as the home screen starts it, once enabled, with the given player setting and MX Player
     * installed; returned when its first category's grid has come.
     */
    private PrivateActivity privateArea(boolean externalPlayer) throws InterruptedException {
        // commit writes synchronously, so the area launched below already reads both preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("private_enabled", true).putBoolean("extplayer", externalPlayer).commit();
        PackageInfo player = new PackageInfo();
        player.packageName = "com.mxtech.videoplayer.ad";
        player.applicationInfo = new ApplicationInfo();
        player.applicationInfo.packageName = player.packageName;
        // Registering the package with the shadow PackageManager makes the external player look
        // installed to the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(player);
        PrivateActivity area = (PrivateActivity) host.launch(AppHost.intentFor(PrivateActivity.class.getName()));
        // Waits, with the default timeout, until the first category's film grid has its adapter.
        host.settleUntil(() -> area.movieGrid.getAdapter() != null);
        return area;
    }

    /** Chooses the grid's first entry and returns the intent the app sends for it, once sent. */
    private Intent chooseFirst(PrivateActivity area) throws InterruptedException {
        area.movieGrid.performItemClick(null, 0, 0);
        // A refused choice finishes the area without starting anything, so the wait accepts either
        // outcome. peek leaves the intent in place for getNextStartedActivity to consume.
        host.settleUntil(() -> area.isFinishing() || shadowOf(area).peekNextStartedActivity() != null);
        return shadowOf(area).getNextStartedActivity();
    }

    /** Moves the category gallery to the private channels and waits for their grid. */
    private void showChannels(PrivateActivity area) throws InterruptedException {
        // Index 2 is the channels category. The grid already holds the films' adapter, so the wait
        // checks the adapter's class instead of checking for null.
        area.categoryGallery.setSelection(2);
        host.settleUntil(() -> area.movieGrid.getAdapter() != null && area.movieGrid.getAdapter().getClass().getSimpleName()
                .equals("PanelAdapter"));
    }

    @Test
    public void rightPinOpensThePrivateAreaWhoseFilmsPlayUnderBilling() throws Exception {
        HomeActivity home = (HomeActivity) host.launch(AppHost.intentFor(HomeActivity.class.getName()));
        // Before a PIN is entered, the private entry in the navigation menu stays hidden.
        assertFalse(home.navView.getMenu().findItem(R.id.nav_private).isVisible());
        home.navView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Activity menu = host.follow(home, Duration.ofMillis(500));
        menu.findViewById(R.id.btnSetting).performClick();
        Activity settings = host.follow(menu, Duration.ofMillis(500));
        settings.findViewById(R.id.btnVip).performClick();
        PinActivity pin = (PinActivity) host.follow(settings, Duration.ofMillis(500));

        // 1234 is the right PIN, so the PIN screen closes after setting the flag.
        pin.editText.setText("1234");
        pin.findViewById(R.id.button2).performClick();
        host.settleUntil(pin::isFinishing);
        assertTrue(privateEnabled());

        HomeActivity back = (HomeActivity) host.launch(AppHost.intentFor(HomeActivity.class.getName()));
        assertTrue(back.navView.getMenu().findItem(R.id.nav_private).isVisible());
        back.navView.getMenu().performIdentifierAction(R.id.nav_private, 0);
        PrivateActivity area = (PrivateActivity) host.follow(back, Duration.ofMillis(500));
        host.settleUntil(() -> area.movieGrid.getAdapter() != null);
        // Three categories and two films come from the backend for demo.
        assertEquals(3, area.categoryGallery.getAdapter().getCount());
        assertEquals(2, area.movieGrid.getAdapter().getCount());

        Intent play = chooseFirst(area);
        assertEquals(VodPlayer2.class.getName(), play.getComponent().getClassName());
        assertEquals("vip", play.getStringExtra("TYPE"));
        // The player asks vod/play once and closes with the package refusal, since demo has no VIP
        // package yet.
        VodPlayer2 player = (VodPlayer2) host.launch(play);
        host.settleUntil(player::isFinishing);
        assertEquals(1, host.backend().requestCount("vod/play"));
        assertEquals("This content is not in your package.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPinClearsTheFieldAndDigitsTypedAfterwardsAskNothing() throws Exception {
        PinActivity pin = (PinActivity) host.launch(AppHost.intentFor(PinActivity.class.getName()).putExtra("from", "tv"));
        // Key presses are fed to onKeyDown directly, and each digit is appended to the field.
        for (int key : new int[] {KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_6}) {
            pin.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("9876", pin.editText.getText().toString());

        // A wrong PIN clears the field and shows the warning while the screen stays open and the
        // flag stays unset.
        pin.findViewById(R.id.button2).performClick();
        host.settleUntil(() -> pin.editText.length() == 0);
        assertEquals(View.VISIBLE, pin.wrongPinText.getVisibility());
        assertFalse(pin.isFinishing());
        assertFalse(privateEnabled());

        // The warning stays visible through three digits and turns invisible on the fourth, yet
        // the request count below stays at one, so typing a full PIN sends no request.
        pin.onKeyDown(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        pin.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        pin.onKeyDown(KeyEvent.KEYCODE_3, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        assertEquals(View.VISIBLE, pin.wrongPinText.getVisibility());
        pin.onKeyDown(KeyEvent.KEYCODE_4, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
        assertEquals(View.INVISIBLE, pin.wrongPinText.getVisibility());
        host.settle(Duration.ofMillis(300));
        assertEquals(1, host.backend().requestCount("user/pin"));
    }

    @Test
    public void privateFilmPlaysInTheExternalPlayerOnlyWhenPaidFor() throws Exception {
        // With the external player set but no package, the area finishes with the refusal toast
        // instead of starting the player.
        PrivateActivity unpaid = privateArea(true);
        chooseFirst(unpaid);
        assertTrue(unpaid.isFinishing());
        assertEquals("This content is not in your package.", ShadowToast.getTextOfLatestToast());

        // After VIP is granted, the intent goes to the external player package, and its data
        // begins with x01's stream URL.
        host.backend().grantPackage("demo", "VIP");
        PrivateActivity paid = privateArea(true);
        Intent play = chooseFirst(paid);
        assertEquals("com.mxtech.videoplayer.ad", play.getComponent().getPackageName());
        assertTrue(play.getDataString().startsWith(host.backend().streamOf("x01")));
    }

    @Test
    public void privateChannelsWithAnEndedSessionReturnToTheLoginScreen() throws Exception {
        PrivateActivity area = privateArea(false);
        // Ending the sessions before the channels load makes their request fail. The area closes
        // with the session toast and starts MainActivity.
        host.backend().clearSessions();
        area.categoryGallery.setSelection(2);
        host.settleUntil(area::isFinishing);

        assertTrue(area.isFinishing());
        assertEquals("Session Fail ,Please Login Again", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privateChannelsOpenThePlayerAsSet() throws Exception {
        PrivateActivity inApp = privateArea(false);
        showChannels(inApp);
        assertEquals(1, inApp.movieGrid.getAdapter().getCount());
        Intent player = chooseFirst(inApp);
        // With the in-app player set, a channel opens TvExoPlayerActivityNative, which is given
        // the channel id in LASTCHANNEL.
        assertEquals(TvExoPlayerActivityNative.class.getName(), player.getComponent().getClassName());
        assertEquals("xxx-p1", player.getStringExtra("LASTCHANNEL"));
        Activity tv = host.launch(player);
        // The player asks play_v3 once and then closes with the package refusal.
        host.settleUntil(tv::isFinishing);
        assertEquals(1, host.backend().requestCount("tv/ch/play_v3"));
        assertEquals("This content is not in your package.", ShadowToast.getTextOfLatestToast());

        PrivateActivity unpaid = privateArea(true);
        showChannels(unpaid);
        // Unpaid with the external player set, the intent is still sent, but its data string is
        // empty.
        assertEquals("", chooseFirst(unpaid).getDataString());

        host.backend().grantPackage("demo", "VIP");
        PrivateActivity paid = privateArea(true);
        showChannels(paid);
        Intent play = chooseFirst(paid);
        assertEquals("com.mxtech.videoplayer.ad", play.getComponent().getPackageName());
        // Once paid, the channel intent carries exactly the stream URL, whereas the film intent
        // only has to start with it.
        assertEquals(host.backend().streamOf("xxx-p1"), play.getDataString());
    }
}
