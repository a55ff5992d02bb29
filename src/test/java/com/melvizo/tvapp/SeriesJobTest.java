/*
 * Drives the series screens end to end under Robolectric, walking from SeriesActivity to
 * SerieDetails, then SerieEpisodes, then VodPlayer2. Each step clicks a grid item or button and
 * then takes over the activity that click started through JobSteps.follow. Every test gets a fresh
 * AppHost with its backend running and a signed-in session from setUp. Assertions check both the
 * screens' views and what the backend recorded, such as saved series positions, favourites and
 * request counts. openSeries and playFirstSeasonEpisode repeat the common opening legs, so tests
 * that need a deeper screen start from the same state.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bgnung.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import backend.BackendServer;
import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Series: the category gallery and grid of SeriesActivity, SerieDetails, SerieEpisodes and playing an episode in
 * VodPlayer2, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesJobTest {

    /**
     * JobSteps is built on this same host, so activities it launches and follows share the host's
     * backend and sign-in.
     */
    private final AppHost host = new AppHost();
    private final JobSteps steps = new JobSteps(host);
    private BackendServer backend;
    /**
     * Holds the value signIn returned; the tablet test replaces it and passes it to the backend in
     * a direct API call.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        // The backend is started before signIn, and both are redone before every test, so no test
        // sees another's data or session.
        backend = host.startBackend();
        session = host.signIn("demo", "demo1234", "phone");
    }

    @After
    public void tearDown() {
        // Runs after each test, including failing ones.
        steps.stop();
    }

    @Test
    public void pickedEpisodePlaysItsStreamAndTheSeriesResumesThere() throws Exception {
        // Without this grant, playback ends in the "not in your package" toast and the player
        // finishes, as the tablet test shows.
        backend.grantPackage("demo", "ALL");
        SeriesActivity series = openSeries();
        // The view argument is null; the click is routed by position, here the first series of the
        // first category.
        series.seriesGrid.performItemClick(null, 0, 0);
        SerieDetails details = (SerieDetails) steps.follow(series);
        assertEquals("Moonlit Palace", details.titleText.getText().toString());
        assertEquals("Star One, Star Two", details.castText.getText().toString());
        assertEquals("Play", details.playButton.getText().toString());

        // Position 1 is the second season, as the "Season 2" subtitle on the next screen confirms.
        details.seasonsGrid.performItemClick(null, 1, 0);
        SerieEpisodes episodes = (SerieEpisodes) steps.follow(details);
        assertEquals("Season 2", episodes.subtitleView.getText().toString());
        assertEquals("http://127.0.0.1:8765/images/series/thumbs/101/S2/thumb.jpg", JobSteps.imageUrl(episodes.thumbView));
        assertEquals(4, episodes.episodeGrid.getAdapter().getCount());
        episodes.episodeGrid.performItemClick(null, 0, 0);
        VodPlayer2 player = (VodPlayer2) steps.follow(episodes);
        // The expected URL is the backend's stream for that episode code with the quality, audio
        // and subtitle query appended.
        assertEquals(backend.streamOf("101201") + "?res=auto&audio=pref&subs=pref", playing(player));
        player.ffButton.performClick();
        // The position is read after fast-forwarding and before leaving, so it is the exact value
        // the back press must store.
        long position = player.exoPlayer.getCurrentPosition();
        player.hideOverlay();
        player.onBackPressed();
        // Gives the save that the back press triggers one settle round to reach the backend before
        // the record is read.
        steps.settle(1);
        // The stored record holds "2", "1", the episode code and the position read above, all as
        // strings.
        assertArrayEquals(new String[] {"2", "1", "101201", String.valueOf(position)}, backend.seriesPosition("demo", "101"));

        // Relaunching with the same intent makes a new SerieDetails load again; the saved position
        // turns the "Play" label into "Resume".
        SerieDetails again = (SerieDetails) steps.launch(details.getIntent());
        assertEquals("Resume", again.playButton.getText().toString());
        again.playButton.performClick();
        VodPlayer2 resumed = (VodPlayer2) steps.follow(again);
        assertEquals(backend.streamOf("101201") + "?res=auto&audio=pref&subs=pref", playing(resumed));
        // Resuming seeks to the stored position, so it must equal the value read before the back
        // press.
        assertEquals(position, resumed.exoPlayer.getCurrentPosition());
    }

    @Test
    public void seasonsComeFromACountOrFromTheirOwnList() throws Exception {
        SeriesActivity series = openSeries();
        // The current adapter is kept by reference, so the wait below ends only when a new adapter
        // replaces it, even if the count happens to be the same.
        Object shown = series.seriesGrid.getAdapter();
        series.categoryGallery.setSelection(1);
        steps.until(() -> series.seriesGrid.getAdapter() != shown);
        // Category 1 lists five series.
        assertEquals(5, series.seriesGrid.getAdapter().getCount());

        series.seriesGrid.performItemClick(null, 0, 0);
        SerieDetails counted = (SerieDetails) steps.follow(series);
        // The first series gets numbered "Season N" titles built from a count.
        assertEquals("Season 1", seasonTitle(counted, 0));
        assertEquals("Season 2", seasonTitle(counted, 1));
        // The series list is still alive behind the details screen, so it can be clicked again to
        // open a second details screen.
        series.seriesGrid.performItemClick(null, 1, 0);
        SerieDetails listed = (SerieDetails) steps.follow(series);
        assertEquals(1, listed.seasonsGrid.getAdapter().getCount());
        // The second series brings its own season list, so its single title is shown as given
        // rather than numbered.
        assertEquals("Season One", seasonTitle(listed, 0));
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void tabletShowsEpisodesWithDurationsAndWatchedBarsAndKeepsBilling() throws Exception {
        // Signs in again as a tablet, replacing the phone session from setUp; the landscape
        // qualifier above matches that device.
        session = host.signIn("demo", "demo1234", "tablet");
        // What the player reports after watching 10 minutes of episode 2.
        get("series/listener/?serie_code=103&serie_season=1&serie_episode=2&episode_lastposition=600000"
                + "&user_loggedsession=" + session);
        // Opened after the progress report above, so the details screen finds a saved position and
        // shows "Resume".
        SeriesActivity series = openSeries();
        series.seriesGrid.performItemClick(null, 1, 0);
        SerieDetails details = (SerieDetails) steps.follow(series);
        assertEquals("School Days", details.titleText.getText().toString());
        assertEquals("http://127.0.0.1:8765/img/poster-s103.png", JobSteps.imageUrl(details.thumbImage));
        assertEquals("http://127.0.0.1:8765/img/bg-s103.png", JobSteps.imageUrl(details.backgroundImage));
        assertEquals("Resume", details.playButton.getText().toString());

        details.moreEpisodesButton.performClick();
        SerieEpisodes episodes = (SerieEpisodes) steps.follow(details);
        // The episode menu holds two entries for this series.
        assertEquals(2, episodes.episodeMenu.getAdapter().getCount());
        GridView grid = episodes.episodeGrid;
        // Row views are built straight from the adapter with no convertView, so their children can
        // be inspected without a layout pass.
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Ep.2 School Days S1 E2", ((TextView) second.findViewById(R.id.txtEpTitle)).getText().toString());
        assertEquals("http://127.0.0.1:8765/img/ep-103102.png", JobSteps.imageUrl(second.findViewById(R.id.icon_image)));
        // Episode 1 was never watched, so its progress bar is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.barProgress).getVisibility());
        SeekBar watched = second.findViewById(R.id.barProgress);
        assertEquals(View.VISIBLE, watched.getVisibility());
        // The bar's maximum is the episode length, 45 × 60 × 1000 = 2,700,000 ms, and its progress
        // is the 600,000 ms reported earlier, about 22% of the bar.
        assertEquals(45 * 60 * 1000, watched.getMax());
        assertEquals(600000, watched.getProgress());

        // No package was granted in this test, so the player shows the package toast and finishes
        // at once.
        grid.performItemClick(second, 1, 0);
        VodPlayer2 player = (VodPlayer2) steps.follow(episodes);
        assertEquals("This content is not in your package.", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void nextAndPreviousFollowTheEpisodeCheck() throws Exception {
        backend.grantPackage("demo", "ALL");
        VodPlayer2 player = playFirstSeasonEpisode(0);
        player.prevButton.performClick();
        steps.settle(1);
        // A previous press on the first episode sends no episode-check request at all.
        assertEquals(0, backend.requestCount("series/get/episodes/check"));

        player.nextButton.performClick();
        steps.settle(2);
        // Next and previous each wait for the episode check before switching, hence two settle
        // rounds after each press.
        assertEquals(backend.streamOf("101102") + "?res=auto&audio=pref&subs=pref", playing(player));
        player.prevButton.performClick();
        steps.settle(2);
        assertEquals(backend.streamOf("101101") + "?res=auto&audio=pref&subs=pref", playing(player));
        assertEquals("1", player.episode);

        // Index 3 is the last of the season's four episodes, so next has nowhere to go and the
        // player finishes.
        VodPlayer2 last = playFirstSeasonEpisode(3);
        last.nextButton.performClick();
        steps.settle(2);
        assertTrue(last.isFinishing());
    }

    @Test
    public void withoutAnEpisodeCheckAnswerThePlayerStaysOnItsEpisode() throws Exception {
        backend.grantPackage("demo", "ALL");
        VodPlayer2 player = playFirstSeasonEpisode(1);
        // The backend is stopped only after the player is open, so the next and previous checks
        // get no answer.
        backend.stop();
        player.nextButton.performClick();
        steps.settle(2);
        player.prevButton.performClick();
        steps.settle(2);
        // The player stays on the episode it opened with (index 1, episode "2") and keeps running.
        assertEquals("2", player.episode);
        assertFalse(player.isFinishing());
    }

    @Test
    public void theExternalPlayerWithoutAPlayAnswerPlaysNothingAndTheScreensSaySo() throws Exception {
        backend.grantPackage("demo", "ALL");
        // commit() writes the external-player preference synchronously, so it is in place before
        // any screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("extplayer", true).commit();
        SeriesActivity series = openSeries();
        series.seriesGrid.performItemClick(null, 0, 0);
        SerieDetails details = (SerieDetails) steps.follow(series);
        details.seasonsGrid.performItemClick(null, 0, 0);
        SerieEpisodes episodes = (SerieEpisodes) steps.follow(details);
        // Both screens are open before the backend stops, so only the later play requests fail.
        backend.stop();

        details.playButton.performClick();
        steps.settle(2);
        assertEquals(details.getString(R.string.label_error), ShadowToast.getTextOfLatestToast());
        // Clearing the last toast makes the next assertion prove that the episode click raised its
        // own error toast.
        ShadowToast.reset();
        episodes.episodeGrid.performItemClick(null, 0, 0);
        steps.settle(2);
        assertEquals(details.getString(R.string.label_error), ShadowToast.getTextOfLatestToast());
        // Neither screen started an activity, so nothing was handed to an external player.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertNull(shadowOf(episodes).getNextStartedActivity());
    }

    @Test
    public void seriesDetailsWithAnEndedSessionReturnToTheLoginScreen() throws Exception {
        // The home screen is launched first so that it is in the stack and can be shown to finish
        // along with the series list.
        HomeActivity home = (HomeActivity) steps.launch(AppHost.intentFor(HomeActivity.class.getName()));
        SeriesActivity series = openSeries();
        // Clearing the backend's sessions makes the next details load run under an ended session.
        backend.clearSessions();
        series.seriesGrid.performItemClick(null, 0, 0);
        // The details screen finds no resume point and hands over to the login screen.
        Activity shown = steps.follow(series);

        assertEquals(MainActivity.class, shown.getClass());
        assertTrue(series.isFinishing() && home.isFinishing());
    }

    @Test
    public void seriesDetailsWithAnEndedSessionAndNoHomeScreenReturnToTheLoginScreen() throws Exception {
        // The series list opened from the TV menu: the phone home screen was never created.
        HomeActivity.instance = null;
        SeriesActivity series = openSeries();
        backend.clearSessions();
        series.seriesGrid.performItemClick(null, 0, 0);
        Activity shown = steps.follow(series);

        assertEquals(MainActivity.class, shown.getClass());
        assertTrue(series.isFinishing());
    }

    @Test
    public void favouriteButtonAddsAndRemoves() throws Exception {
        SeriesActivity series = openSeries();
        // Position 2 of the first grid is series "105", the code the favourite checks below use.
        series.seriesGrid.performItemClick(null, 2, 0);
        SerieDetails details = (SerieDetails) steps.follow(series);
        // The label shows the favourite state loaded from the backend, which starts out not
        // favourite.
        assertEquals("Add to favourites", details.favButton.getText().toString());

        details.favButton.performClick();
        // Each toggle is sent to the backend asynchronously, so one settle round must pass before
        // the backend and label are checked.
        steps.settle(1);
        assertTrue(backend.isFavouriteSerie("demo", "105"));
        assertEquals("Remove from favourites", details.favButton.getText().toString());
        details.favButton.performClick();
        steps.settle(1);
        assertFalse(backend.isFavouriteSerie("demo", "105"));
        assertEquals("Add to favourites", details.favButton.getText().toString());
    }

    @Test
    public void detailsWithoutASeasonsExtraOpenAndTheFavouriteAddsBeforeItsStateHasLoaded() throws Exception {
        // The intent carries a code, a name and a trailer id but no seasons extra, so the seasons
        // grid stays empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SerieDetails.class).putExtra("serie_code", "105")
                .putExtra("serie_name", "Family Ties").putExtra("serie_youtubeid", "NA");
        // The favourite state is still on its way: the app's tasks wait.
        PausedExecutorService loads = new PausedExecutorService();
        // Every AsyncTask the app starts now queues in the paused executor, so the favourite click
        // happens while the state load is still waiting.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        SerieDetails details;
        try {
            details = (SerieDetails) host.launch(intent);
            assertEquals(0, details.seasonsGrid.getAdapter().getCount());
            details.favButton.performClick();
        } finally {
            // Restored in finally so the override never leaks into later tests, even if an
            // assertion above fails.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The queued load and the add run only now, after the click; the favourite must still end
        // up added.
        loads.runAll();
        steps.settle(1);
        assertTrue(backend.isFavouriteSerie("demo", "105"));
        assertEquals("Remove from favourites", details.favButton.getText().toString());
    }

    @Test
    public void episodesWithoutASavedLanguageShowTheThaiDefault() throws Exception {
        // Removing the saved language makes SerieEpisodes fall back to its default locale.
        RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit()
                .remove("languagesaved").commit();
        SeriesActivity series = openSeries();
        series.seriesGrid.performItemClick(null, 0, 0);
        SerieDetails details = (SerieDetails) steps.follow(series);
        details.seasonsGrid.performItemClick(null, 0, 0);
        SerieEpisodes episodes = (SerieEpisodes) steps.follow(details);

        assertEquals("th", episodes.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void trailerButtonOpensTheTrailerOrIsHiddenForNa() throws Exception {
        SeriesActivity series = openSeries();
        series.seriesGrid.performItemClick(null, 0, 0);
        SerieDetails details = (SerieDetails) steps.follow(series);
        details.trailerButton.performClick();
        TrailerActivity trailer = (TrailerActivity) steps.follow(details);
        // The trailer plays from a URL the backend builds from the series' trailer id.
        assertEquals("http://127.0.0.1:8765/stream/trailer-yts101.m3u8", shadowOf(trailer.videoView).getVideoURIString());

        Object shown = series.seriesGrid.getAdapter();
        // Category 3's second series has the trailer id "NA", so its trailer button is hidden.
        series.categoryGallery.setSelection(3);
        steps.until(() -> series.seriesGrid.getAdapter() != shown);
        series.seriesGrid.performItemClick(null, 1, 0);
        SerieDetails noTrailer = (SerieDetails) steps.follow(series);
        assertEquals("Ocean Heart", noTrailer.titleText.getText().toString());
        assertEquals(View.GONE, noTrailer.trailerButton.getVisibility());
    }

    /** SeriesActivity as the menus open it, with its categories and first grid loaded. */
    private SeriesActivity openSeries() throws InterruptedException {
        SeriesActivity series = (SeriesActivity) steps.launch(new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class));
        // Waits until the first category's grid has an adapter, meaning its first list has loaded.
        steps.until(() -> series.seriesGrid.getAdapter() != null);
        return series;
    }

    /** The player of one episode of Moonlit Palace's first season, reached through the app. */
    private VodPlayer2 playFirstSeasonEpisode(int index) throws InterruptedException {
        SeriesActivity series = openSeries();
        series.seriesGrid.performItemClick(null, 0, 0);
        SerieDetails details = (SerieDetails) steps.follow(series);
        details.seasonsGrid.performItemClick(null, 0, 0);
        SerieEpisodes episodes = (SerieEpisodes) steps.follow(details);
        episodes.episodeGrid.performItemClick(null, index, 0);
        // Returns the player started from the episode grid; index selects the episode within that
        // season.
        return (VodPlayer2) steps.follow(episodes);
    }

    private static String seasonTitle(SerieDetails details, int index) {
        // Builds the row for one position with no convertView and reads its title view.
        View row = details.seasonsGrid.getAdapter().getView(index, null, details.seasonsGrid);
        return ((TextView) row.findViewById(R.id.txt_title)).getText().toString();
    }

    private static String playing(VodPlayer2 player) {
        // The URI of the item the player is set to play, including any query it was given.
        return player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static void get(String path) throws Exception {
        // Reads the whole response so the request completes before returning; try-with-resources
        // closes the stream afterwards.
        try (InputStream in = new URL("http://127.0.0.1:8765/api-m/" + path).openStream()) {
            in.readAllBytes();
        }
    }
}
