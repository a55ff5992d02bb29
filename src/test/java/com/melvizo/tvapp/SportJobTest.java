/*
 * Tests the sport section under Robolectric, from the match list to playback. Each test signs in
 * the demo user against a backend started before it. It then grants the SPORT package or changes
 * the backend's data if it needs to, opens SportActivity and checks the match grid's rows and what
 * a click on a match starts. A one-channel match goes straight to TvExoPlayerActivityNative, and a
 * two-channel match first opens SportChannelsActivity. With the external-player preference set, an
 * ACTION_VIEW intent goes out instead. Helpers from LiveTvJobTest wait for conditions, find the
 * started player and read the URL it plays.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

import static com.melvizo.tvapp.LiveTvJobTest.installPlayer;
import static com.melvizo.tvapp.LiveTvJobTest.playerStartedBy;
import static com.melvizo.tvapp.LiveTvJobTest.playing;
import static com.melvizo.tvapp.LiveTvJobTest.showsPicture;
import static com.melvizo.tvapp.LiveTvJobTest.started;
import static com.melvizo.tvapp.LiveTvJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sport: SportActivity lists the matches from the backend stand-in; a match's channel plays in the live TV player
 * (or goes to the external player), through SportChannelsActivity when the match is on two channels.
 */
@RunWith(RobolectricTestRunner.class)
public class SportJobTest {

    /**
     * JUnit makes a new instance of the class for every test method, so each test gets its own
     * host and backend state.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Started before every test so that signIn and the screens' requests have a server to
        // reach.
        host.startBackend();
    }

    @After
    public void tearDown() {
        // The backend binds a fixed port (8765 in the URLs these tests use), so it is stopped
        // after every test, pass or fail, before the next test starts it again.
        host.stop();
        // HomeActivity's keep-alive Timer runs in real time until its screen is destroyed: end it with the test.
        if (HomeActivity.refreshTimer != null) {
            // refreshTimer is static, so the null check covers tests that never opened
            // HomeActivity.
            HomeActivity.refreshTimer.cancel();
        }
    }

    @Test
    public void sportMenuListsMatchesAndPlaysTheChosenMatch() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        // Without this grant, the click on a match would be refused, as
        // matchChannelWithoutItsPackageIsRefusedUntilTheTestGrantsIt shows.
        host.backend().grantPackage("demo", "SPORT");
        HomeActivity homeActivity = (HomeActivity) host.launch(AppHost.intentFor(HomeActivity.class.getName()));
        // Sport is reached through the navigation drawer's menu item, as a user would reach it,
        // rather than by launching SportActivity directly.
        homeActivity.navView.getMenu().performIdentifierAction(R.id.nav_sport, 0);
        SportActivity sport = (SportActivity) host.follow(homeActivity, Duration.ofSeconds(1));
        // getChildAt(0) below reads a row the grid has laid out, so the test first waits for a
        // child to exist.
        until(host, () -> sport.sportGrid.getChildCount() > 0);

        // Three matches in the backend's data: row 0 is a live two-team match on two channels, and
        // row 2 is a single-title event on one channel.
        assertEquals(3, sport.sportGrid.getAdapter().getCount());
        View live = sport.sportGrid.getChildAt(0);
        assertEquals("Thai League", textOf(live, R.id.name_league));
        assertEquals("Thailand", textOf(live, R.id.name_country));
        assertEquals("Bangkok FC", textOf(live, R.id.txt_home));
        assertEquals("Chiang Mai United", textOf(live, R.id.txt_away));
        // A live match shows the live label in place of the date.
        assertEquals(View.VISIBLE, live.findViewById(R.id.textLiveNow).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.date).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.teams_layout).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.ch2_card).getVisibility());
        // Pictures are checked only on a row taken from the grid itself, because rows built by
        // row() are off screen and load none.
        assertTrue(showsPicture(host, (ImageView) live.findViewById(R.id.icon_home)));
        assertTrue(showsPicture(host, (ImageView) live.findViewById(R.id.ch_live1)));
        View single = row(sport, 2);
        assertEquals("Muay Thai Night", textOf(single, R.id.event_title));
        assertEquals("2026-12-17", textOf(single, R.id.date));
        assertEquals("20:00", textOf(single, R.id.time));
        assertEquals(View.GONE, single.findViewById(R.id.textLiveNow).getVisibility());
        assertEquals(View.VISIBLE, single.findViewById(R.id.single_layout).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.teams_layout).getVisibility());
        // INVISIBLE, not GONE: in a one-channel row the second channel card still keeps its space.
        assertEquals(View.INVISIBLE, single.findViewById(R.id.ch2_card).getVisibility());

        // A one-channel match opens the player directly, with no channel choice in between.
        sport.sportGrid.performItemClick(single, 2, 0);
        TvExoPlayerActivityNative tv = playerStartedBy(host, sport);
        // The player's URL equals the backend's plain stream URL for sp-one, while the backend
        // sends only an encrypted crypt_url, so the player must have decrypted it.
        assertEquals(host.backend().streamOf("sp-one"), playing(tv));
    }

    @Test
    public void matchOnTwoChannelsOffersBothAndPlaysTheChosenOne() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        host.backend().grantPackage("demo", "SPORT");
        SportActivity sport = openSport();

        // Row 0 is the two-channel match, so this click opens the channel chooser instead of the
        // player.
        sport.sportGrid.performItemClick(row(sport, 0), 0, 0);
        SportChannelsActivity channels = (SportChannelsActivity) host.follow(sport, Duration.ofSeconds(1));
        assertTrue(showsPicture(host, channels.channelButton1));
        assertTrue(showsPicture(host, channels.channelButton2));

        // The second button picks sp-two, and the chooser finishes once it has handed the match
        // on.
        channels.channelButton2.performClick();
        assertTrue(channels.isFinishing());
        // Here the chooser starts the player, not SportActivity.
        TvExoPlayerActivityNative tv = playerStartedBy(host, channels);
        assertEquals(host.backend().streamOf("sp-two"), playing(tv));
    }

    @Test
    public void aChannelIconCutOffMidwayIsFetchedAgainByTheNextScreen() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        // The chooser is launched directly with only the first icon's URL, so no match list is
        // needed.
        Intent intent = AppHost.intentFor(SportChannelsActivity.class.getName())
                .putExtra("CHANNELICON1", "http://127.0.0.1:8765/img/logo-cut.png");
        // The backend sends half the bytes of the next request for this path and then breaks off
        // the response.
        host.backend().cutNextImage("img/logo-cut.png");
        host.launch(intent);
        // Waits for the first, broken download to have been requested.
        until(host, () -> host.backend().requestCount("img/logo-cut.png") == 1);
        // Gives the failed download time to end before the same URL is asked for again.
        host.settle(Duration.ofSeconds(1));

        // A second screen with the same intent has to fetch the picture anew and cannot reuse any
        // part of the broken download.
        SportChannelsActivity again = (SportChannelsActivity) host.launch(intent);
        assertTrue(showsPicture(host, again.channelButton1));
        // Two requests: the first one cut off, the second one whole.
        assertEquals(2, host.backend().requestCount("img/logo-cut.png"));
    }

    @Test
    public void matchChannelWithoutItsPackageIsRefusedUntilTheTestGrantsIt() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        // No grantPackage here, so the user starts without SPORT.
        SportActivity sport = openSport();

        // Row 1 plays sp-two, a channel in the SPORT package.
        sport.sportGrid.performItemClick(row(sport, 1), 1, 0);
        // The player screen opens even for an unpaid channel. It learns that the package is
        // missing only from the backend's reply, which carries has_package 0.
        TvExoPlayerActivityNative refused = (TvExoPlayerActivityNative) host.follow(sport, Duration.ofSeconds(1));
        until(host, refused::isFinishing);
        assertTrue(refused.isFinishing());
        assertEquals("This content is not in your package.", ShadowToast.getTextOfLatestToast());
        // No player object was created for the refused channel.
        assertNull(refused.player);

        // A grant on the backend takes effect at the next play request, with no new sign-in.
        host.backend().grantPackage("demo", "SPORT");
        sport.sportGrid.performItemClick(row(sport, 1), 1, 0);
        TvExoPlayerActivityNative tv = playerStartedBy(host, sport);
        assertFalse(tv.isFinishing());
        assertEquals(host.backend().streamOf("sp-two"), playing(tv));
    }

    @Test
    public void externalPlayerSettingSendsTheDecryptedUrlOutForBothScreens() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        host.backend().grantPackage("demo", "SPORT");
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes the preference synchronously, so the switch is stored before any screen
        // reads it.
        app.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit().putBoolean("extplayer", true).commit();
        installPlayer();
        SportActivity sport = openSport();

        sport.sportGrid.performItemClick(row(sport, 2), 2, 0);
        // With the switch on, the activity starts an outside intent in place of the in-app player.
        Intent fromMatch = started(host, sport);
        assertEquals(Intent.ACTION_VIEW, fromMatch.getAction());
        // The data URI is the decrypted stream URL, not the crypt_url the backend sent.
        assertEquals(host.backend().streamOf("sp-one"), fromMatch.getDataString());
        assertEquals("Muay Thai Night", fromMatch.getStringExtra("title"));

        sport.sportGrid.performItemClick(row(sport, 0), 0, 0);
        SportChannelsActivity channels = (SportChannelsActivity) host.follow(sport, Duration.ofSeconds(1));
        channels.channelButton2.performClick();
        Intent fromChannels = started(host, channels);
        assertEquals(Intent.ACTION_VIEW, fromChannels.getAction());
        assertEquals(host.backend().streamOf("sp-two"), fromChannels.getDataString());
        // Unlike in-app play, the chooser stays open after sending the URL out.
        assertFalse(channels.isFinishing());
    }

    @Test
    public void noMatchesShowsTheNoLiveText() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        // No package is granted because nothing is played; the backend simply answers an empty
        // match list.
        host.backend().clearMatches();
        SportActivity sport = openSport();

        // With no matches, the no-live text replaces the grid, and the loader ends hidden, which
        // is the state openSport waits for.
        assertEquals(View.VISIBLE, sport.noLiveText.getVisibility());
        assertEquals("No live matches", sport.noLiveText.getText().toString());
        assertEquals(View.GONE, sport.sportGrid.getVisibility());
        assertEquals(View.GONE, sport.loader.getVisibility());
    }

    /** SportActivity as the menus start it, once its matches are loaded. */
    private SportActivity openSport() {
        SportActivity sport = (SportActivity) host.launch(AppHost.intentFor(SportActivity.class.getName()));
        // The loader going GONE marks the end of loading, and it does so in the empty case too, so
        // the test never waits on a first grid child.
        until(host, () -> sport.loader.getVisibility() == View.GONE);
        return sport;
    }

    /** A match row as the grid's adapter draws it (off screen: its pictures are not loaded). */
    private static View row(SportActivity sport, int position) {
        // A fresh view from the adapter (null convertView), so it works for positions the grid has
        // not laid out.
        return sport.sportGrid.getAdapter().getView(position, null, sport.sportGrid);
    }

    private static String textOf(View view, int id) {
        // If the row has no view with this id, getText throws a NullPointerException; if the view
        // is not a TextView, the cast throws a ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
