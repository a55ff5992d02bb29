/*
 * Drives the app's sign-in flows end to end under Robolectric. Each test launches the app from the
 * launcher and types into MainActivity, then follows the activities the app starts until the
 * expected screen appears. A local backend server, started fresh for every test, holds users and
 * sessions and counts requests. The helpers reach, waitFor, awaitDialog and waitForSlide wait in
 * real time as well as on the looper, because the app's network calls and its slideshow timer run
 * on real threads. Stored state is checked through the app's shared preferences and the backend's
 * accessors. tearDown must cancel the static refresh timer and drain the serial AsyncTask queue
 * before it stops the host.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.bgnung.android.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in, register, forgotten password and the session: run from the launcher against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Owns the backend and launches activities. JUnit builds a new test instance for every test,
     * so no host carries over from one test to the next.
     */
    private final AppHost host = new AppHost();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Started before any activity launches, because the login screen asks the backend for its
        // slideshow list as soon as it opens.
        backend = host.startBackend();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The keepalive timer is static and runs in real time: end it with the test.
        if (HomeActivity.refreshTimer != null) {
            HomeActivity.refreshTimer.cancel();
        }
        // Let the app's queued tasks finish while the stand-in still answers, so that none retries into the next test.
        CountDownLatch drained = new CountDownLatch(1);
        // The countdown runnable queues behind every task already on the serial executor, so the
        // latch opens only after those tasks have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        // The wait is bounded and its result is ignored, so a task that hangs delays teardown by
        // at most 15 s and does not fail the test.
        drained.await(15, TimeUnit.SECONDS);
        // The host stops only after the drain, so the queued tasks still get answers.
        host.stop();
    }

    @Test
    public void newUserSignsInFromTheLoginScreen() throws InterruptedException {
        MainActivity main = loginScreen();
        // The guest slideshow loads its first pair and flips to it.
        waitForSlide(main, 1);
        // On a fresh install the catalogue is fetched exactly once for the slideshow.
        assertEquals(1, backend.requestCount("vod/get/cat"));
        // The poster switcher flips in step with the background switcher that waitForSlide
        // watches.
        assertEquals(1, main.posterSwitcher.getDisplayedChild());
        // The poster loads beside the background that flips the pair.
        waitFor(() -> ((ImageView) main.posterSwitcher.getCurrentView()).getDrawable() != null);

        login(main, "demo", "demo1234");
        Activity home = reach(main, HomeActivity.class);

        SharedPreferences prefs = prefs();
        assertEquals("demo", prefs.getString("Username", ""));
        assertEquals("demo1234", prefs.getString("Password", ""));
        assertEquals("yes", prefs.getString("autologin", ""));
        // The stored session must be the one the backend issued for this user.
        assertEquals(backend.sessionOf("demo"), prefs.getString("Session", ""));
        // The login screen finishes once it hands over to home, so back does not return to it.
        assertTrue(main.isFinishing());
        // Home checks the session at once.
        waitFor(() -> backend.requestCount("user/keepalive") > 0);
        // Exactly one keepalive, so opening home checks the session a single time and not twice.
        assertEquals(1, backend.requestCount("user/keepalive"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void aScreenScaleBelowOnePixelADpSignsInAndReportsTheSizeInDp() throws InterruptedException {
        // The first launch runs the app's normal start path. screen_scale is written after it, so
        // the second launch, straight into MainActivity, reads the value 120.
        loginScreen();
        prefs().edit().putInt("screen_scale", 120).commit();
        MainActivity main = (MainActivity) host.launch(AppHost.intentFor(MainActivity.class.getName()));
        login(main, "demo", "demo1234");
        reach(main, HomeActivity.class);

        // 320 x 470 px at 0.75 pixels a dp.
        assertEquals("426x626", main.screenDpSize);
    }

    @Test
    public void slideshowChangesPostersEveryTenSeconds() throws InterruptedException {
        MainActivity main = loginScreen();
        // Each call returns System.nanoTime at the moment the background shows the requested
        // child, so the two values bracket one slide change.
        long first = waitForSlide(main, 1);
        long second = waitForSlide(main, 0);
        // The first pair loads more slowly (the image loader starts up), so the gap is a little under 10 s.
        long millis = (second - first) / 1_000_000L;
        assertTrue("next slide after " + millis + " ms", millis > 5000 && millis < 11000);
        assertEquals(0, main.posterSwitcher.getDisplayedChild());
    }

    @Test
    public void loginScreenOpenedAgainWithinTheHourReusesTheStoredList() throws InterruptedException {
        // Seconds since the epoch, cast to int, the same unit this test compares login_last_cache
        // against.
        int before = (int) (System.currentTimeMillis() / 1000);
        MainActivity main = loginScreen();
        waitForSlide(main, 1);
        // The list is stamped with the time it was stored, not with the stamp read at start (0).
        assertTrue(prefs().getInt("login_last_cache", 0) >= before);

        // The second login screen opens directly, within the hour of the stored stamp.
        MainActivity again = (MainActivity) host.launch(AppHost.intentFor(MainActivity.class.getName()));
        waitForSlide(again, 1);
        // Still one catalogue request, so the second screen took the list from storage.
        assertEquals(1, backend.requestCount("vod/get/cat"));
    }

    @Test
    public void slideshowShowsACachedListOfFewerThanTwentyMovies() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Writes the list file the login screen reads, holding a single movie, into the app's
        // private storage.
        try (java.io.OutputStream out = app.openFileOutput("loginitems", Context.MODE_PRIVATE)) {
            out.write(("<?xml version=\"1.0\"?><items><movie><movie_code>m01</movie_code>"
                    + "<movie_poster>http://127.0.0.1:8765/img/p-m01.png</movie_poster>"
                    + "<movie_background>http://127.0.0.1:8765/img/bg-m01.png</movie_background></movie></items>")
                    .getBytes("UTF-8"));
        }
        // Stamping the list with the current time makes it count as fresh, so the screen should
        // not fetch a new one.
        prefs().edit().putInt("login_last_cache", (int) (System.currentTimeMillis() / 1000)).commit();

        MainActivity main = loginScreen();
        waitForSlide(main, 1);
        // No catalogue request at all proves the one-movie list from the file was used.
        assertEquals(0, backend.requestCount("vod/get/cat"));
        // A request for that movie's background image proves the slideshow displayed it.
        assertTrue(backend.requestCount("img/bg-m01.png") > 0);
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void introOnALowDensityScreenStoresItsWidthInDp() throws InterruptedException {
        MainActivity main = loginScreen();
        android.util.DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        // The ldpi qualifier gives a density of 0.75.
        assertEquals(0.75f, metrics.density, 0.001f);
        // The stored width is the pixel width divided by the density, truncated by the int cast.
        assertEquals((int) (metrics.widthPixels / metrics.density), prefs().getInt("screen_width", 0));
    }

    @Test
    public void refusedLoginsShowTheirDialogAndBringTheButtonBack() throws InterruptedException {
        MainActivity main = loginScreen();
        login(main, "demo", "wrong");
        // Passing null accepts any dialog as the first one.
        AlertDialog refused = awaitDialog(null);
        // A wrong password gets the same err_auth_user text that a missing answer gets later in
        // this class.
        assertTrue(shadowOf(refused).getMessage().toString().contains(main.getString(R.string.err_auth_user)));
        // The login buttons are visible again after the refusal, so the user can retry.
        assertEquals(View.VISIBLE, main.buttonLayout.getVisibility());
        assertFalse(main.isFinishing());

        // From here the backend answers that demo is already in use from that address.
        backend.setLoggedElsewhere("demo", "10.20.30.40");
        login(main, "demo", "demo1234");
        // Passing the first dialog makes the helper wait for a new one rather than return the old
        // refusal.
        String message = shadowOf(awaitDialog(refused)).getMessage().toString();
        assertTrue(message.contains(main.getString(R.string.alreadylogged)));
        assertTrue(message.contains("10.20.30.40"));
        // OK only closes the dialog, so the text asks nothing.
        assertTrue(message.endsWith(main.getString(R.string.alreadylogged2)));
        assertFalse(message.contains("?"));
        awaitDialog(refused).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, main.buttonLayout.getVisibility());
        assertFalse(main.isFinishing());
        // The refused login left no session for demo on the backend.
        assertNull(backend.sessionOf("demo"));
    }

    @Test
    public void storedAutologinSignsInAfterTheVersionCheck() throws Exception {
        // Stores the credentials with autologin on, as an earlier sign-in would.
        host.signIn("demo", "demo1234", "phone");
        // The baseline is taken after signIn, whose own login call may already have been counted.
        int logins = backend.requestCount("user/loginnew");

        reach(host.launch(AppHost.launcherIntent()), HomeActivity.class);

        // Exactly one more login, made by autologin after the version check.
        assertEquals(logins + 1, backend.requestCount("user/loginnew"));
        assertTrue(backend.hasSession(prefs().getString("Session", "")));
    }

    @Test
    public void newerVersionAsksBeforeAutologin() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        // The backend now reports version 34 as the latest, which the test treats as newer than
        // the installed app.
        backend.setLastVersion(34);
        int logins = backend.requestCount("user/loginnew");
        MainActivity main = loginScreen();
        AlertDialog update = awaitDialog(null);
        // No login has been sent while the update dialog waits for an answer.
        assertEquals(logins, backend.requestCount("user/loginnew"));

        // Declining the update goes on with the stored login.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        reach(main, HomeActivity.class);

        assertEquals(logins + 1, backend.requestCount("user/loginnew"));
    }

    @Test
    public void loginWithoutAnAnswerIsRefusedAndTheScreenStays() throws InterruptedException {
        MainActivity main = loginScreen();
        // Waits until the slideshow's catalogue request has been made, then gives it 500 ms to get
        // its answer before the server stops. That leaves only the login request without a reply.
        waitFor(() -> backend.requestCount("vod/get/cat") > 0);
        host.settle(Duration.ofMillis(500));
        backend.stop();

        login(main, "demo", "demo1234");
        // An unanswered login ends in the same err_auth_user dialog as a wrong password.
        AlertDialog refused = awaitDialog(null);
        assertTrue(shadowOf(refused).getMessage().toString().contains(main.getString(R.string.err_auth_user)));
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.buttonLayout.getVisibility());
    }

    @Test
    public void registeredUserCanSignIn() throws InterruptedException {
        MainActivity main = loginScreen();
        // Clicks the register link and follows it to the activity it starts.
        RegisterActivity register = (RegisterActivity) open(main, R.id.btnReg, RegisterActivity.class);

        fillRegistration(register, "newviewer", "secret99", "secret99");
        register.findViewById(R.id.button2).performClick();
        // The register screen finishes only on success.
        waitFor(register::isFinishing);

        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        // The phone number comes from fillRegistration, so the backend stored every field that was
        // sent.
        assertEquals("0812345678", backend.userField("newviewer", "phone"));
        login(main, "newviewer", "secret99");
        reach(main, HomeActivity.class);
    }

    @Test
    public void registrationKeepsQueryCharactersInThePasswordAndAFailedOneSaysSo() throws InterruptedException {
        MainActivity main = loginScreen();
        RegisterActivity register = (RegisterActivity) open(main, R.id.btnReg, RegisterActivity.class);

        // The password holds &, + and %, each of which would change its meaning inside a URL query
        // if sent unencoded.
        fillRegistration(register, "ampviewer", "a&b+c%", "a&b+c%");
        register.findViewById(R.id.button2).performClick();
        waitFor(register::isFinishing);
        // The backend stored the password character for character.
        assertEquals("a&b+c%", backend.userField("ampviewer", "password"));
        login(main, "ampviewer", "a&b+c%");
        reach(main, HomeActivity.class);
        // An empty query on both calls shows that neither request carried its fields in the URL.
        assertEquals("", backend.lastUrlQuery("new/user/register"));
        assertEquals("", backend.lastUrlQuery("user/loginnew"));

        // Home was reached above, so its keepalive timer is stopped before the server goes away.
        HomeActivity.refreshTimer.cancel();
        RegisterActivity again = (RegisterActivity) host.launch(AppHost.intentFor(RegisterActivity.class.getName()));
        // The server stops after the screen opens but before submitting, so the registration gets
        // no answer.
        backend.stop();
        fillRegistration(again, "other", "secret99", "secret99");
        again.findViewById(R.id.button2).performClick();
        waitFor(() -> again.txtErr.getVisibility() == View.VISIBLE);
        // With no answer the screen shows the generic label_error text and stays open.
        assertEquals(again.getString(R.string.label_error), again.txtErr.getText().toString());
        assertFalse(again.isFinishing());
    }

    @Test
    public void refusedRegistrationShowsTheStandInsText() throws InterruptedException {
        RegisterActivity register = (RegisterActivity) open(loginScreen(), R.id.btnReg, RegisterActivity.class);

        fillRegistration(register, "demo", "secret99", "secret99");
        register.findViewById(R.id.button2).performClick();
        waitFor(() -> register.txtErr.getVisibility() == View.VISIBLE);
        // The backend's refusal text is shown unchanged.
        assertEquals("User name demo is already taken", register.txtErr.getText().toString());

        fillRegistration(register, "other", "secret99", "secret98");
        register.findViewById(R.id.button2).performClick();
        // txtErr is already visible from the previous refusal, so the wait is on the new text
        // rather than on visibility.
        waitFor(() -> register.txtErr.getText().toString().startsWith("Passwords"));
        assertEquals("Passwords do not match", register.txtErr.getText().toString());
        assertEquals(View.VISIBLE, register.txtErr.getVisibility());
        assertFalse(register.isFinishing());
        // No user named other was created, so a password mismatch never reaches the backend.
        assertNull(backend.userField("other", "password"));
    }

    @Test
    public void forgottenPasswordSendsIdAndContactAndShowsTheAnswer() throws InterruptedException {
        ForgetPassActivity forget = (ForgetPassActivity) open(loginScreen(), R.id.btnForgetPass, ForgetPassActivity.class);

        forget.usernameEditText.setText("demo");
        // A contact that does not match demo's phone.
        forget.passwordEditText.setText("0000000000");
        forget.submitButton.performClick();
        waitFor(() -> forget.errorText.getVisibility() == View.VISIBLE);
        assertEquals("No user with that name and contact", forget.errorText.getText().toString());

        // The phone the backend stored for demo, so this attempt matches.
        forget.passwordEditText.setText(backend.userField("demo", "phone"));
        forget.submitButton.performClick();
        waitFor(forget::isFinishing);
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownSessionAtKeepaliveReturnsToLogin() throws InterruptedException {
        MainActivity main = loginScreen();
        login(main, "demo", "demo1234");
        HomeActivity home = (HomeActivity) reach(main, HomeActivity.class);
        // After the first keepalive and one more second, home is still open, so a valid session
        // keeps it.
        waitFor(() -> backend.requestCount("user/keepalive") > 0);
        host.settle(Duration.ofSeconds(1));
        assertFalse(home.isFinishing());

        // The stand-in drops the session; the user comes back to home from another screen.
        backend.clearSessions();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A pause followed by a resume makes home check the session again, now against a backend
        // with no sessions.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        waitFor(home::isFinishing);

        assertEquals("Session Expired, please log in again", ShadowToast.getTextOfLatestToast());
        // The next started activity is the login screen.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuLogoutEndsTheSessionAndReturnsToLogin() throws InterruptedException {
        MainActivity main = loginScreen();
        login(main, "demo", "demo1234");
        HomeActivity home = (HomeActivity) reach(main, HomeActivity.class);
        // Read before logout so the test can check that this exact session ends.
        String session = prefs().getString("Session", "");

        // Runs the logout menu item as if the user had chosen it from the navigation drawer.
        home.navView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        waitFor(() -> !backend.hasSession(session));

        assertFalse(backend.hasSession(session));
        // Autologin is switched off, so the next launch waits at the login screen.
        assertEquals("nope", prefs().getString("autologin", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void loggedAlertCountsDownThenClearsTheSession() throws InterruptedException {
        MainActivity main = loginScreen();
        login(main, "demo", "demo1234");
        HomeActivity home = (HomeActivity) reach(main, HomeActivity.class);
        String session = prefs().getString("Session", "");
        // The shown message is the part after the bar, as checked on the second alert.
        Intent intent = AppHost.intentFor(LoggedAlert.class.getName()).putExtra("msg", "Logged|In use on 10.0.0.9");

        // Cancelled, it leaves the session alone.
        LoggedAlert cancelled = (LoggedAlert) host.launch(intent);
        cancelled.cancelButton.performClick();
        // 11 s is as long as the second alert runs before it clears the session, yet the cancelled
        // alert never sends clearsession.
        host.settle(Duration.ofSeconds(11));
        assertTrue(cancelled.isFinishing());
        assertEquals(0, backend.requestCount("user/clearsession"));
        assertTrue(backend.hasSession(session));

        LoggedAlert alert = (LoggedAlert) host.launch(intent);
        assertEquals("In use on 10.0.0.9", alert.messageText.getText().toString());
        host.settle(Duration.ofSeconds(2));
        // Read 2 s in, then compared with the value 3 s later to prove the countdown falls.
        int shownEarly = Integer.parseInt(alert.countdownText.getText().toString());
        host.settle(Duration.ofSeconds(3));
        assertTrue(Integer.parseInt(alert.countdownText.getText().toString()) < shownEarly);
        // Brings the total to 11 s after launch, by which time the countdown has run out and
        // cleared the session.
        host.settle(Duration.ofSeconds(6));
        waitFor(() -> backend.requestCount("user/clearsession") > 0);

        assertFalse(backend.hasSession(session));
        assertTrue(home.isFinishing());
        assertTrue(alert.isFinishing());
        // The login screen it opens waits for the user instead of signing in again.
        int logins = backend.requestCount("user/loginnew");
        // Follows the activity the alert started, allowing up to 3 s.
        MainActivity again = (MainActivity) host.follow(alert, Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, again.buttonLayout.getVisibility());
        // No new login request, so the screen the alert opened does not sign in by itself.
        assertEquals(logins, backend.requestCount("user/loginnew"));
    }

    /** The login screen as the app reaches it from the launcher. */
    private MainActivity loginScreen() throws InterruptedException {
        // The launcher intent goes through the app's start path and is followed until the login
        // screen.
        return (MainActivity) reach(host.launch(AppHost.launcherIntent()), MainActivity.class);
    }

    /** Types the credentials and presses the login button. */
    private static void login(MainActivity main, String user, String password) {
        main.usernameInput.setText(user);
        main.passwordInput.setText(password);
        main.loginButton.performClick();
    }

    /** Clicks a link of the login screen and follows it to the screen it opens. */
    private Activity open(MainActivity main, int linkId, Class<? extends Activity> screen) throws InterruptedException {
        main.findViewById(linkId).performClick();
        return reach(main, screen);
    }

    /**
     * Follows the app until it shows that screen. The app's network work runs on real threads, so this waits in real
     * time as well (the machine may be slow).
     */
    private Activity reach(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        Activity current = from;
        // At most 100 rounds, each a follow of up to 250 ms plus a 50 ms sleep, which gives the
        // app about 30 s.
        for (int i = 0; i < 100 && !screen.isInstance(current); i++) {
            current = host.follow(current, Duration.ofMillis(250));
            Thread.sleep(50);
        }
        // Comparing exact classes makes a failure name the screen actually reached.
        assertEquals(screen, current.getClass());
        return current;
    }

    /** Lets the app run, in real time too, until the condition holds. */
    private void waitFor(BooleanSupplier condition) {
        host.settleUntil(condition);
        // settleUntil can return on timeout, so the assert turns a condition that never held into
        // a failure.
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for a dialog other than the one given to show. */
    private AlertDialog awaitDialog(AlertDialog before) throws InterruptedException {
        // Compares by identity, so the previous dialog does not count even if it is still showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Waits in real time (the slideshow's Timer runs in it) until the background shows that child. */
    private long waitForSlide(MainActivity main, int child) throws InterruptedException {
        // Up to 150 rounds of a 100 ms sleep and a short settle, about 15 s of real time in all.
        for (int i = 0; i < 150 && main.posterSwitcher2.getDisplayedChild() != child; i++) {
            Thread.sleep(100);
            host.settle(Duration.ofMillis(10));
        }
        assertEquals(child, main.posterSwitcher2.getDisplayedChild());
        // The moment the child was seen, used by the slideshow test to time the gap between
        // slides.
        return System.nanoTime();
    }

    /**
     * The email is built from the user name so each registration differs, while the phone is the
     * same fixed value every time.
     */
    private static void fillRegistration(RegisterActivity register, String user, String password, String confirm) {
        register.usernameInput.setText(user);
        register.passwordInput.setText(password);
        register.confirmInput.setText(confirm);
        register.phoneInput.setText("0812345678");
        register.emailInput.setText(user + "@example.com");
    }

    private static SharedPreferences prefs() {
        // The preferences file the app writes its login state to, opened from the test side.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
    }
}
