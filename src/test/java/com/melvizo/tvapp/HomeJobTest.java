/*
 * Exercises the home screens end to end under Robolectric in a landscape tablet configuration,
 * with a local backend started by AppHost before each test. Tests record history, favourites or
 * packages through the backend's own API with ask, open a screen and wait for its asynchronous
 * rows. They then compare counts and texts with what the API answers. Helpers read XML by plain
 * string search, pick row items by position and follow started intents. The app's keep-alive timer
 * and background tasks outlive a test, so tearDown stops the timer and drains the AsyncTask
 * executors before stopping the backend.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bgnung.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import host.AppHost;
import it.sephiroth.android.library.widget.HListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screens (HomeActivity on a tablet and on a phone, Tv_Home), their menus, and the no-session screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeJobTest {

    private final AppHost host = new AppHost();
    /**
     * Session of the signed-in user, appended to every ask call; a test must set it before asking.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        // Tests sign in themselves, since each needs a different device kind or setup first.
        host.startBackend();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The home screen's keep-alive timer runs in real time until the screen is destroyed: it ends before the drain.
        if (HomeActivity.refreshTimer != null) {
            // refreshTimer is static, so it holds the timer of the last home screen created.
            HomeActivity.refreshTimer.cancel();
        }
        // The app's tasks finish here, while the stand-in still answers: a late one would act in the next test (a
        // failed keep-alive logs out whatever session the home screen holds then).
        CountDownLatch drained = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so the latch opens only
        // after every serial task queued before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        // A bounded wait, so a stuck task cannot hang the whole suite.
        drained.await(15, TimeUnit.SECONDS);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Parallel tasks are checked too, until none is running or queued.
        host.settleUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        // The backend goes last so draining tasks still get answers.
        host.stop();
    }

    /**
     * Signs demo in as the login screen does (unless already signed in: screen null), opens the home screen as the
     * login screen does and lets it fill its rows.
     */
    private HomeActivity openHome(String screen) throws Exception {
        // A null screen keeps the session a test already opened to record history or favourites.
        if (screen != null) {
            session = host.signIn("demo", "demo1234", screen);
        }
        return filled((HomeActivity) host.launch(AppHost.intentFor(HomeActivity.class.getName())));
    }

    private HomeActivity filled(HomeActivity home) {
        // The home screen fills each row from its own request, so all adapters set plus a hero
        // title mean every load has returned.
        host.settleUntil(() -> home.heroTitle.length() > 0 && home.gridItems.getAdapter() != null
                && home.recentGrid.getAdapter() != null && home.catListTv.getAdapter() != null
                && home.catListTvR.getAdapter() != null && home.catListPopV.getAdapter() != null
                && home.catListUpd.getAdapter() != null && home.catListPopS.getAdapter() != null && home.catListNS.getAdapter() != null
                && home.catListSR.getAdapter() != null && home.catListTGS.getAdapter() != null
                && home.catListOGS.getAdapter() != null);
        return home;
    }

    /** Calls the stand-in as the app does, with the signed-in session: what the user did elsewhere, or a check. */
    private String ask(String routeAndQuery) throws Exception {
        // routeAndQuery must already contain '?', since the session is added with '&'.
        URL url = new URL("http://127.0.0.1:8765/api-m/" + routeAndQuery + "&user_loggedsession=" + session);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int count(String xml, String tag) {
        // split with limit -1 keeps trailing empty pieces, so n tags make n + 1 pieces. For
        // example, "<c>a</c><c>b</c>" split on "<c>" gives "", "a</c>" and "b</c>", a count of 2.
        // Only tags written exactly as <tag> count.
        return xml.split("<" + tag + ">", -1).length - 1;
    }

    private static String first(String xml, String tag) {
        // The + 2 skips the angle brackets: for "<n>Ab</n>" and tag n, start is 0 + 1 + 2 = 3 and
        // end is 5, giving "Ab". The tag must be present.
        return xml.substring(xml.indexOf("<" + tag + ">") + tag.length() + 2, xml.indexOf("</" + tag + ">"));
    }

    private static View item(HListView list, int position) {
        // The list's first child is the group holding the item views, so position counts within
        // that group.
        return ((ViewGroup) list.getChildAt(0)).getChildAt(position);
    }

    /** The screen the activity starts next. */
    private Intent started(Activity activity) {
        // peek waits without consuming, and get then removes the intent so a later call sees the
        // next one.
        host.settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        assertNotNull("no screen started", intent);
        // Strips the app package so intents compare by short names such as "HomeActivity".
        return intent.getComponent().getShortClassName().replace("com.melvizo.tvapp.", "");
    }

    /** Follows the app from a screen until it shows the given one (its network work runs in real time). */
    private Activity reach(Activity from, Class<? extends Activity> screen) {
        Activity shown = from;
        // Follows one started screen after another for up to 15 seconds, because several screens
        // may pass before the wanted one.
        for (long end = System.currentTimeMillis() + 15000; !screen.isInstance(shown) && System.currentTimeMillis() < end;) {
            shown = host.follow(shown, Duration.ofMillis(250));
        }
        assertEquals(screen, shown.getClass());
        return shown;
    }

    /** The user comes back to the screen from one it started. */
    private void comeBackTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // Pause then resume replays a return to the screen, which reruns the work tied to
        // onResume.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    @Test
    public void aNewUserLogsInSeesTheHomeRowsTheNewestMoviesAndTheirHistoryInTheirOwnRows() throws Exception {
        // What the user watched on another device: a series, then a movie.
        session = host.signIn("demo", "demo1234", "tablet");
        // History recorded before the app starts: a series and then a movie, so the movie is
        // newest.
        ask("series/listener/?serie_code=101&serie_season=1&serie_episode=1&episode_lastposition=1000");
        ask("vod/listener/?movie_code=m02&movie_lastposition=60000");
        // Clearing the saved preferences makes the launcher path end at the login screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit().clear().commit();

        Activity login = reach(host.launch(AppHost.launcherIntent()), MainActivity.class);
        ((TextView) login.findViewById(R.id.editText2)).setText("demo");
        ((TextView) login.findViewById(R.id.editText3)).setText("demo1234");
        login.findViewById(R.id.button11).performClick();
        HomeActivity home = filled((HomeActivity) reach(login, HomeActivity.class));
        // The login through the UI made a new session, and ask must use it.
        session = host.backend().sessionOf("demo");

        // Each row shows exactly the items the API returns for its category.
        assertEquals(count(ask("tv/ch/get/cat/?catid=pop"), "channel"), home.catListTv.getAdapter().getCount());
        assertEquals(count(ask("vod/get/cat/?catid=pop"), "movie"), home.catListPopV.getAdapter().getCount());
        assertEquals(count(ask("series/get/cat/?catid=new"), "serie"), home.catListNS.getAdapter().getCount());
        assertEquals(count(ask("series/get/cat/?catid=cat_rerun2"), "serie"), home.catListTGS.getAdapter().getCount());
        // The textCatUpd row is labelled as favourite movies.
        assertEquals(home.getString(R.string.cat_fav_movies), ((TextView) home.findViewById(R.id.textCatUpd)).getText().toString());
        // The hero starts on the first of the newest movies.
        assertEquals(first(ask("vod/get/cat/?catid=new"), "movie_name_en"), home.heroTitle.getText().toString());
        assertEquals("User: demo \nIP: 127.0.0.1", ((TextView) home.findViewById(R.id.textView2)).getText().toString());
        assertEquals("No package", ((TextView) home.findViewById(R.id.textView3)).getText().toString());

        // The main grid lists the newest movies under their label.
        assertEquals(count(ask("vod/get/cat/?catid=new"), "movie"), home.gridItems.getAdapter().getCount());
        assertEquals(home.getString(R.string.cat_new_movies), home.textItems.getText().toString());
        // One row entry per history item with the newest first, so position 1 is series 101.
        assertEquals(2, home.recentGrid.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.recentHeader.getVisibility());
        // A long press stores the item's code for removal and opens a dialog. The dialog is
        // cancelled so the item stays for the click below.
        item(home.recentGrid, 1).performLongClick();
        assertEquals("101", home.removeContentCode);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        item(home.recentGrid, 1).performClick();
        Intent details = started(home);
        assertEquals("SerieDetails", target(details));
        assertEquals("101", details.getStringExtra("serie_code"));
    }

    @Test
    public void theHeroShowsResumeTheFavouriteAndTheTrailerOfTheNewestMovieAndItsButtonTogglesTheFavourite() throws Exception {
        session = host.signIn("demo", "demo1234", "tablet");
        // A saved position on m01 makes the hero offer resume, and the favourite makes it offer
        // removal.
        ask("vod/listener/?movie_code=m01&movie_lastposition=600000");
        ask("user/fav/set/vod/?movie_code=m01&mode=add");
        HomeActivity home = openHome(null);
        String resume = home.getString(R.string.play_resume_button);
        String remove = home.getString(R.string.remfav);

        // The play label, favourite label and background image each come from separate loads, so
        // all three are awaited.
        host.settleUntil(() -> home.heroPlay.getText().toString().equals(resume)
                && home.heroFav.getText().toString().equals(remove)
                && host.backend().requestCount("img/bg-m01.png") > 0);
        assertEquals("The story of Night Runner.", home.heroDescription.getText().toString());
        assertEquals(resume, home.heroPlay.getText().toString());
        assertEquals(remove, home.heroFav.getText().toString());
        assertTrue(host.backend().requestCount("img/bg-m01.png") > 0);

        // Each tap flips the backend favourite and then the label.
        home.heroFav.performClick();
        host.settleUntil(() -> home.heroFav.getText().toString().equals(home.getString(R.string.addfav)));
        assertFalse(host.backend().isFavouriteMovie("demo", "m01"));
        assertEquals(home.getString(R.string.addfav), home.heroFav.getText().toString());
        home.heroFav.performClick();
        host.settleUntil(() -> home.heroFav.getText().toString().equals(remove));
        assertTrue(host.backend().isFavouriteMovie("demo", "m01"));
        assertEquals(remove, home.heroFav.getText().toString());

        // A first tap on a newest movie shows it in the hero: one without a trailer hides the button, the next one
        // with a trailer shows it again; a second tap opens its details.
        item(home.gridItems, 4).performClick();
        // Position 4 has no trailer, so the trailer button hides; position 5 has one.
        assertEquals("Iron Garden (ซับไทย)", home.heroTitle.getText().toString());
        assertEquals(View.GONE, home.heroTrailer.getVisibility());
        item(home.gridItems, 5).performClick();
        assertEquals("Blue Harbour", home.heroTitle.getText().toString());
        assertEquals(View.VISIBLE, home.heroTrailer.getVisibility());
        // The first taps only updated the hero and started no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.heroTrailer.performClick();
        Intent trailer = started(home);
        assertEquals("TrailerActivity", target(trailer));
        assertEquals("ytm06", trailer.getStringExtra("movie_youtubeid"));
        // A second tap on the movie already in the hero opens its details.
        item(home.gridItems, 5).performClick();
        Intent details = started(home);
        assertEquals("MovieDetails", target(details));
        assertEquals("m06", details.getStringExtra("movie_code"));
    }

    @Test
    public void longPressingARecentItemOffersItsRemovalAndOkRemovesItFromTheHistory() throws Exception {
        session = host.signIn("demo", "demo1234", "tablet");
        ask("series/listener/?serie_code=101&serie_season=1&serie_episode=1&episode_lastposition=1000");
        ask("vod/listener/?movie_code=m02&movie_lastposition=60000");
        HomeActivity home = openHome(null);
        assertEquals(2, home.recentGrid.getAdapter().getCount());

        item(home.recentGrid, 0).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle(Duration.ofMillis(500));
        // The negative button sends no removal request.
        assertEquals(0, host.backend().requestCount("user/remove_history"));

        item(home.recentGrid, 0).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settleUntil(() -> home.recentGrid.getAdapter().getCount() == 1);
        // The positive button removes m02, the newest entry at position 0, both on the backend and
        // in the row.
        assertEquals(1, host.backend().requestCount("user/remove_history"));
        // The backend history confirms which entry went.
        String latest = ask("user/latest/?lang=th");
        assertFalse(latest.contains("<content_code>m02</content_code>"));
        assertTrue(latest.contains("<content_code>101</content_code>"));
        assertEquals(1, home.recentGrid.getAdapter().getCount());

        // Coming back to the screen reloads the history into its row; the newest movies keep theirs.
        Object history = home.recentGrid.getAdapter();
        comeBackTo(home);
        // The reload replaces the adapter kept above; comparing identity detects it because the
        // count stays 1.
        host.settleUntil(() -> home.recentGrid.getAdapter() != history);
        assertEquals(1, home.recentGrid.getAdapter().getCount());
        assertEquals(count(ask("vod/get/cat/?catid=new"), "movie"), home.gridItems.getAdapter().getCount());
    }

    @Test
    public void recentItemsOpenSeriesDetailsAndRefuseAnUnpaidMovie() throws Exception {
        session = host.signIn("demo", "demo1234", "tablet");
        ask("vod/listener/?movie_code=m02&movie_lastposition=60000");
        ask("series/listener/?serie_code=102&serie_season=1&serie_episode=1&episode_lastposition=1000");
        HomeActivity home = openHome(null);
        assertEquals(2, home.recentGrid.getAdapter().getCount());

        item(home.recentGrid, 0).performClick();
        Intent details = started(home);
        assertEquals("SerieDetails", target(details));
        assertEquals("102", details.getStringExtra("serie_code"));
        String latest = ask("user/latest/?lang=th");
        // Details get the country the history entry carries.
        assertEquals(first(latest, "content_country"), details.getStringExtra("serie_country"));

        item(home.recentGrid, 1).performClick();
        // A short wait for the refusal toast, since success here is that no screen starts.
        host.settle(Duration.ofMillis(300));
        assertEquals(home.getString(R.string.txt_content_not_allow), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tvRowsShowPopularAndRecentChannelsAClickPlaysALongPressTogglesTheFavourite() throws Exception {
        session = host.signIn("demo", "demo1234", "tablet");
        // The ALL package lets channels play, and the play_v3 call records fr-5 as the one recent
        // channel.
        host.backend().grantPackage("demo", "ALL");
        ask("tv/ch/play_v3/?c=fr-5");
        HomeActivity home = openHome(null);
        // The single recent channel is the one played above.
        assertEquals(1, home.catListTvR.getAdapter().getCount());

        item(home.catListTv, 1).performClick();
        Intent player = started(home);
        assertEquals("TvExoPlayerActivityNative", target(player));
        // Position 1 of the popular row is hd-ch7 and is passed on as the sub-category position.
        assertEquals("hd-ch7", player.getStringExtra("LASTCHANNEL"));
        assertEquals(1, player.getIntExtra("SUBCATPOSITION", -1));

        item(home.catListTv, 1).performLongClick();
        // The favourite is set asynchronously, and the toast signals its answer.
        host.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(host.backend().isFavouriteChannel("demo", "hd-ch7"));
        assertEquals("Channel Added to Favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTabletMenuBarOpensEachScreenItNamesAndThePrivateAreaAfterThePin() throws Exception {
        HomeActivity home = openHome("tablet");
        int[] buttons = {R.id.btnMenuTv, R.id.btnMenuVod, R.id.btnMenuSeries, R.id.btnMenuSport, R.id.btnMenuRerun,
            R.id.btnMenuSearch, R.id.btnMenuPackage, R.id.btnMenuAccount, R.id.accountIcon, R.id.btnMenuHome};
        // Both account entries lead to the settings screen, and home restarts the home screen.
        String[] screens = {"Tv_Home", "MovieActivity", "SeriesActivity", "SportActivity", "RerunActivity",
            "SearchActivity", "PackagesActivity", "OtherSetting", "OtherSetting", "HomeActivity"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], target(started(home)));
        }

        // The private-area button stays hidden until the PIN has been accepted.
        assertEquals(View.GONE, home.menuButton.getVisibility());
        Activity pin = host.launch(AppHost.intentFor(PinActivity.class.getName()));
        ((TextView) pin.findViewById(R.id.editText)).setText("1234");
        pin.findViewById(R.id.button2).performClick();
        host.settleUntil(pin::isFinishing);
        // Returning re-reads the now enabled private area and shows the button.
        comeBackTo(home);
        assertEquals(View.VISIBLE, home.menuButton.getVisibility());
        home.menuButton.performClick();
        assertEquals("PrivateActivity", target(started(home)));
    }

    /**
     * Runs in a portrait phone configuration, where the home screen uses an action bar and a
     * navigation drawer instead of the menu bar.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void thePhoneHomeHasTheActionBarAndTheDrawerWhoseItemsOpenTheirScreens() throws Exception {
        HomeActivity home = openHome("phone");
        assertTrue(home.getSupportActionBar().isShowing());
        assertNotNull(home.getSupportActionBar().getCustomView());
        assertEquals("No package", ((TextView) home.navView.getHeaderView(0).findViewById(R.id.accountText_phone_package))
                .getText().toString());
        // The action bar's home item opens the drawer.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The drawer slides in as the window draws its frames (the host here draws only when asked).
        View window = home.getWindow().getDecorView();
        // Each draw of the decor view advances the drawer's slide until it reports open.
        host.settleUntil(() -> {
            Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(frame));
            return home.drawerLayout.isDrawerOpen(GravityCompat.START);
        });
        assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));

        int[] items = {R.id.nav_tv, R.id.nav_movies, R.id.nav_series, R.id.nav_sport, R.id.nav_reruns, R.id.nav_search,
            R.id.nav_settings, R.id.nav_account, R.id.nav_packages};
        String[] screens = {"Tv_Home", "MovieActivity", "SeriesActivity", "SportActivity", "RerunActivity",
            "SearchActivity", "OtherSetting_Phone", "AccountActivity", "PackagesActivity"};
        for (int i = 0; i < items.length; i++) {
            home.navView.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i], target(started(home)));
        }
        // The private item stays hidden without an accepted PIN.
        assertFalse(home.navView.getMenu().findItem(R.id.nav_private).isVisible());

        home.navView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals("MainActivity", target(started(home)));
        // Logout ends the session on the backend asynchronously and stores "nope" as the autologin
        // flag.
        host.settleUntil(() -> !host.backend().hasSession(session));
        assertEquals("nope", home.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getString("autologin", ""));
        assertFalse(host.backend().hasSession(session));
    }

    @Test
    public void tvHomeShowsARowPerCategoryTheHeroAndPlaysOrFavouritesAChannel() throws Exception {
        session = host.signIn("demo", "demo1234", "tablet");
        host.backend().grantPackage("demo", "ALL");
        Tv_Home tv = (Tv_Home) host.launch(AppHost.intentFor(Tv_Home.class.getName()));
        HListView[] rows = {tv.listTv, tv.listSp, tv.listFr, tv.listMv, tv.listDc, tv.listKd, tv.listNw, tv.listOt,
            tv.listEn};
        // Category ids in the same order as the rows above.
        String[] categories = {"pop", "cat_sp", "cat_fr", "cat_mv", "cat_dc", "cat_kd", "cat_nw", "cat_ot", "cat_en"};
        // Waits for all rows, the favourites row, the now-playing line and the first popular
        // channel's snapshot.
        host.settleUntil(() -> Arrays.stream(rows).allMatch(row -> row.getAdapter() != null) && tv.listFv.getAdapter() != null
                && tv.epg1.length() > 0 && host.backend().requestCount("img/shot-hd-ch3.png") > 0);

        for (int i = 0; i < rows.length; i++) {
            String channels = ask("tv/ch/get/cat/?catid=" + categories[i]);
            // The category id is the assertion message, naming the row that differs.
            assertEquals(categories[i], count(channels, "channel"), rows[i].getAdapter().getCount());
        }
        // The private row stays unloaded without an accepted PIN, and the favourites row starts
        // empty for this user.
        assertNull(tv.listXx.getAdapter());
        assertEquals(0, tv.listFv.getAdapter().getCount());
        String pop = ask("tv/ch/get/cat/?catid=pop");
        assertEquals(first(pop, "channel_name"), tv.heroTitle.getText().toString());
        String guide = ask("epg/nowplaying/?channel=hd-ch3");
        // The now-playing line is "LIVE - " followed by the guide's first title_name_tha.
        assertEquals("LIVE - " + first(guide, "title_name_tha"), tv.epg1.getText().toString());
        assertTrue(host.backend().requestCount("img/shot-hd-ch3.png") > 0);

        // A click plays the first popular channel.
        item(tv.listTv, 0).performClick();
        Intent player = started(tv);
        assertEquals("TvExoPlayerActivityNative", target(player));
        assertEquals("hd-ch3", player.getStringExtra("LASTCHANNEL"));

        // A long press on a sports channel adds it to favourites, which reloads the favourites
        // row; a long press there removes it again.
        item(tv.listSp, 0).performLongClick();
        host.settleUntil(() -> tv.listFv.getAdapter().getCount() == 1);
        assertTrue(host.backend().isFavouriteChannel("demo", "sp-one"));
        assertEquals(1, tv.listFv.getAdapter().getCount());
        item(tv.listFv, 0).performLongClick();
        host.settleUntil(() -> tv.listFv.getAdapter().getCount() == 0);
        assertFalse(host.backend().isFavouriteChannel("demo", "sp-one"));
        assertEquals("Channel Removed to Favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tvHomeLoadsThePrivateRowOnlyWhenThePrivateAreaIsEnabled() throws Exception {
        session = host.signIn("demo", "demo1234", "tablet");
        // Accepting the PIN first enables the private area that Tv_Home reads when it starts.
        Activity pin = host.launch(AppHost.intentFor(PinActivity.class.getName()));
        ((TextView) pin.findViewById(R.id.editText)).setText("1234");
        pin.findViewById(R.id.button2).performClick();
        host.settleUntil(pin::isFinishing);

        Tv_Home tv = (Tv_Home) host.launch(AppHost.intentFor(Tv_Home.class.getName()));
        host.settleUntil(() -> tv.listXx.getAdapter() != null);
        // The private row loads category 99, and the private menu button is shown.
        assertEquals(count(ask("tv/ch/get/cat/?catid=99"), "channel"), tv.listXx.getAdapter().getCount());
        assertEquals(View.VISIBLE, tv.menuXxxButton.getVisibility());
    }

    @Test
    public void anEndedSessionLeavesTheHomeHeroEmptyAndLogsTheTvHomeOut() throws Exception {
        session = host.signIn("demo", "demo1234", "tablet");
        // Ending all sessions makes every request of the screens fail as a session failure.
        host.backend().clearSessions();
        HomeActivity home = (HomeActivity) host.launch(AppHost.intentFor(HomeActivity.class.getName()));
        host.settleUntil(() -> home.gridItems.getAdapter() != null);
        // The home screen stays open with empty rows and hero.
        assertEquals(0, home.gridItems.getAdapter().getCount());
        assertEquals("", home.heroTitle.getText().toString());

        Tv_Home tv = (Tv_Home) host.launch(AppHost.intentFor(Tv_Home.class.getName()));
        // Tv_Home instead finishes, tells the user and opens the login screen.
        host.settleUntil(tv::isFinishing);
        assertTrue(tv.isFinishing());
        assertEquals("Session Fail ,Please Login Again", ShadowToast.getTextOfLatestToast());
        assertEquals("MainActivity", target(started(tv)));
    }

    @Test
    public void theAccountIconOpensNothingWhenTheSummaryDoesNotCome() throws Exception {
        HomeActivity home = openHome("tablet");
        // Stopped after the home screen filled, so only the icon's own summary request goes
        // unanswered.
        host.backend().stop();
        home.accountIcon.performClick();
        host.settle(Duration.ofSeconds(2));

        // Reads every intent started in the meantime, in case earlier loads started other screens.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null;) {
            assertFalse(target(next).equals("OtherSetting"));
        }
        assertFalse(home.isFinishing());
    }

    @Test
    public void tvHomeWithoutPopularChannelsShowsAnEmptyRowAndNoHero() throws Exception {
        session = host.signIn("demo", "demo1234", "tablet");
        Context app = RuntimeEnvironment.getApplication();
        // An empty cached popular list, stamped with the current time in seconds, is used instead
        // of a request, so the row loads empty.
        try (java.io.OutputStream out = app.openFileOutput("tvcache_pop", Context.MODE_PRIVATE)) {
            out.write("<?xml version=\"1.0\"?><channels></channels>".getBytes(StandardCharsets.UTF_8));
        }
        app.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit()
                .putInt("tv_last_cache_pop", (int) (System.currentTimeMillis() / 1000)).commit();

        Tv_Home tv = (Tv_Home) host.launch(AppHost.intentFor(Tv_Home.class.getName()));
        host.settleUntil(() -> tv.listTv.getAdapter() != null && tv.listSp.getAdapter() != null);
        assertEquals(0, tv.listTv.getAdapter().getCount());
        assertEquals("", tv.heroTitle.getText().toString());
        assertFalse(tv.isFinishing());
    }

    @Test
    public void withoutASessionHomeShowsTheErrorScreenWhoseButtonsGoBackToSettingsOrReload() throws Exception {
        // A wrong password leaves no valid session, so the home screen starts the error screen.
        host.signIn("demo", "wrong-password", "tablet");
        HomeActivity home = (HomeActivity) host.launch(AppHost.intentFor(HomeActivity.class.getName()));
        Intent error = started(home);
        // The keep-alive that fails then may start the login screen over it.
        for (Intent next = error; next != null; next = shadowOf(home).getNextStartedActivity()) {
            error = target(next).equals("ErrorActivity") ? next : error;
        }
        assertEquals("ErrorActivity", target(error));

        ErrorActivity screen = (ErrorActivity) host.launch(error);
        screen.settingsButton.performClick();
        assertEquals("OtherSetting", target(started(screen)));
        // Reload restarts at login and finishes the error screen.
        screen.reloadButton.performClick();
        Intent reload = started(screen);
        assertEquals("MainActivity", target(reload));
        // The login screen starts as a fresh task, clearing the old screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, reload.getFlags());
        assertTrue(screen.isFinishing());

        // The same intent starts a second error screen to test the back button.
        ErrorActivity again = (ErrorActivity) host.launch(error);
        again.backButton.performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aDestroyedHomeScreenEndsItsKeepAliveButNotTheOneANewerHomeScreenStarted() throws Exception {
        session = host.signIn("demo", "demo1234", "tablet");
        Intent intent = AppHost.intentFor(HomeActivity.class.getName());
        // Two home screens built directly so each can be destroyed on its own.
        ActivityController<HomeActivity> older = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        filled(older.get());
        ActivityController<HomeActivity> newer = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        filled(newer.get());
        // The static field holds the timer of the newer screen, created last.
        Timer keepAlive = HomeActivity.refreshTimer;

        older.pause().stop().destroy();
        // Scheduling still works, so destroying the older screen left the newer timer running.
        keepAlive.schedule(noop(), 1);
        newer.pause().stop().destroy();
        // java.util.Timer throws IllegalStateException once cancelled, which shows the newer
        // screen's destroy ended it.
        assertThrows(IllegalStateException.class, () -> keepAlive.schedule(noop(), 1));
    }

    /**
     * An empty task used only to probe whether the timer is cancelled.
     */
    private static TimerTask noop() {
        return new TimerTask() {
            @Override
            public void run() {
            }
        };
    }
}
