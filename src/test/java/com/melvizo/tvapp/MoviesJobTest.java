/*
 * Exercises the movie screens against the local backend: MovieActivity's category gallery and
 * grid, MovieDetails with its play, favourite and trailer controls, VodPlayer2 playing through
 * ExoPlayer, and TrailerActivity. Each test signs in first so the screens find a session. JobSteps
 * then launches screens, follows the activities they start and waits until conditions hold.
 * Results are checked on views and on backend state, such as saved positions, favourites and
 * request counts. Some tests build VodPlayer2 directly with the intent MovieDetails sends. One
 * test pauses the AsyncTask executor so the stream link never arrives.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bgnung.android.R;
import com.google.android.exoplayer2.ExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import app.tvui.VodPlayerController;
import backend.BackendServer;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Movies: the category gallery and grid of MovieActivity, MovieDetails, playing in VodPlayer2 and the trailer
 * screen, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MoviesJobTest {

    private final AppHost host = new AppHost();
    /**
     * Shares the host, so its launches and waits act on the same backend and the same sign-in.
     */
    private final JobSteps steps = new JobSteps(host);
    private BackendServer backend;


    @Before
    public void setUp() throws Exception {
        backend = host.startBackend();
        // Runs before every test so every screen has stored credentials. The trailer tests sign in
        // again with another device kind.
        host.signIn("demo", "demo1234", "phone");
    }

    @After
    public void tearDown() {
        steps.stop();
    }

    @Test
    public void pickedMoviePlaysItsStreamAndResumesWhereItStopped() throws Exception {
        // Without this package grant the player refuses the stream, as a later test shows.
        backend.grantPackage("demo", "ALL");
        MovieActivity movies = openMovies();
        GridView grid = movies.movieGrid;
        // A null convertView makes the adapter build a fresh row, whose title can then be read.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Night Runner (พากย์ไทย)", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());

        grid.performItemClick(first, 0, 0);
        MovieDetails details = (MovieDetails) steps.follow(movies);
        assertEquals("2010", details.yearView.getText().toString());
        assertEquals("90 mins", details.runtimeView.getText().toString());
        assertEquals("Play", details.playButton.getText().toString());

        details.playButton.performClick();
        VodPlayer2 player = (VodPlayer2) steps.follow(details);
        // The first play asks for automatic resolution and the preferred audio and subtitles.
        assertEquals(backend.streamOf("m01") + "?res=auto&audio=pref&subs=pref", playing(player));
        // Fast-forward moves the position above zero, so there is something to save.
        player.ffButton.performClick();
        long position = player.exoPlayer.getCurrentPosition();
        assertTrue(position > 0);
        player.hideOverlay();
        player.onBackPressed();
        steps.settle(1);
        // Leaving the player sent its exact position to the backend for this user and movie.
        assertEquals(Long.valueOf(position), backend.moviePosition("demo", "m01"));

        // Relaunching with the same intent reloads the details, which now know about the saved
        // position.
        MovieDetails again = (MovieDetails) steps.launch(details.getIntent());
        assertEquals("Resume", again.playButton.getText().toString());
        again.playButton.performClick();
        VodPlayer2 resumed = (VodPlayer2) steps.follow(again);
        // The resumed player starts exactly at the saved position.
        assertEquals(position, resumed.exoPlayer.getCurrentPosition());
    }

    @Test
    public void categoriesListTheirMoviesWithPostersAndLanguageBadges() throws Exception {
        MovieActivity movies = openMovies();
        // Seven categories, with the first category's ten movies loaded in the grid.
        assertEquals(7, movies.catGallery.getAdapter().getCount());
        assertEquals(10, movies.movieGrid.getAdapter().getCount());

        // The current adapter is kept so the wait below can tell when the grid is rebuilt for the
        // new category.
        Object shown = movies.movieGrid.getAdapter();
        movies.catGallery.setSelection(3);
        steps.until(() -> movies.movieGrid.getAdapter() != shown);
        GridView grid = movies.movieGrid;
        assertEquals(6, grid.getAdapter().getCount());
        View dubbed = grid.getAdapter().getView(0, null, grid);
        View subbed = grid.getAdapter().getView(1, null, grid);
        View plain = grid.getAdapter().getView(2, null, grid);
        assertEquals("Thai Dub", ((TextView) dubbed.findViewById(R.id.langTag)).getText().toString());
        assertEquals("Thai Sub", ((TextView) subbed.findViewById(R.id.langTag)).getText().toString());
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.langTag).getVisibility());
        assertEquals("Glass Tower", ((TextView) plain.findViewById(R.id.txt_title)).getText().toString());
        // The poster URL is read from the image view through JobSteps.
        assertEquals("http://127.0.0.1:8765/img/poster-m09.png", JobSteps.imageUrl(plain.findViewById(R.id.icon_image)));
        // The chosen category is remembered in the app's preferences under movie_last_cat.
        assertEquals("1", movies.getSharedPreferences("ihdfiveUserInfo", 0).getString("movie_last_cat", ""));
    }

    @Test
    public void favouriteButtonAddsAndRemovesAndTheFavouritesCategoryFollows() throws Exception {
        MovieActivity movies = openMovies();
        // A click with no view still selects position 2, which is movie m03.
        movies.movieGrid.performItemClick(null, 2, 0);
        MovieDetails details = (MovieDetails) steps.follow(movies);
        assertEquals("Add to favourites", details.favButton.getText().toString());

        details.favButton.performClick();
        steps.settle(1);
        assertTrue(backend.isFavouriteMovie("demo", "m03"));
        assertEquals("Remove from favourites", details.favButton.getText().toString());
        Object shown = movies.movieGrid.getAdapter();
        movies.catGallery.setSelection(2);
        // The grid gets a new adapter once the selected category has loaded.
        steps.until(() -> movies.movieGrid.getAdapter() != shown);
        // The category at position 2 now lists one movie, the favourite just added.
        assertEquals(1, movies.movieGrid.getAdapter().getCount());

        MovieDetails reopened = (MovieDetails) steps.launch(details.getIntent());
        assertEquals("Remove from favourites", reopened.favButton.getText().toString());
        reopened.favButton.performClick();
        // Waits for the removal to reach the backend before checking.
        steps.settle(1);
        assertFalse(backend.isFavouriteMovie("demo", "m03"));
        assertEquals("Add to favourites", reopened.favButton.getText().toString());
    }

    @Test
    public void withoutThePackageThePlayerSaysNotAllowedAndCloses() throws Exception {
        MovieActivity movies = openMovies();
        movies.movieGrid.performItemClick(null, 0, 0);
        MovieDetails details = (MovieDetails) steps.follow(movies);
        details.playButton.performClick();
        VodPlayer2 player = (VodPlayer2) steps.follow(details);

        assertEquals("This content is not in your package.", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        // The player is never built when the package does not cover the content.
        assertNull(player.exoPlayer);
    }

    @Test
    public void choosingAudioSubtitlesOrQualityAsksForTheStreamAgain() throws Exception {
        backend.grantPackage("demo", "ALL");
        MovieActivity movies = openMovies();
        movies.movieGrid.performItemClick(null, 1, 0);
        MovieDetails details = (MovieDetails) steps.follow(movies);
        details.playButton.performClick();
        VodPlayer2 player = (VodPlayer2) steps.follow(details);
        // One play request per stream built.
        assertEquals(1, backend.requestCount("vod/play"));

        player.audioButton.performClick();
        // Each choice builds a new ExoPlayer, and replaced waits for it.
        player.audioList.performItemClick(null, 1, 0);
        replaced(player);
        assertEquals(backend.streamOf("m02") + "?res=auto&audio=en&subs=pref", playing(player));
        player.subsList.performItemClick(null, 0, 0);
        replaced(player);
        assertEquals(backend.streamOf("m02") + "?res=auto&audio=en&subs=Thai", playing(player));
        player.qualityList.performItemClick(null, 3, 0);
        replaced(player);
        assertEquals(backend.streamOf("m02") + "?res=1080&audio=en&subs=Thai", playing(player));
        assertEquals("Quality: 1080", player.qualityButton.getText().toString());
        // Four requests in all: the first play and one for each of the three choices.
        assertEquals(4, backend.requestCount("vod/play"));
    }

    @Test
    public void destroyedPlayerEndsItsPositionTimer() throws Exception {
        backend.grantPackage("demo", "ALL");
        // What MovieDetails sends the player, started and later destroyed as the system does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodPlayer2.class).putExtra("TYPE", "vod")
                .putExtra("CODE", "m01").putExtra("SERVER", "0").putExtra("SEASON", "0").putExtra("EPISODE", "0");
        // setup runs the activity through create, start and resume.
        ActivityController<VodPlayer2> controller = Robolectric.buildActivity(VodPlayer2.class, intent).setup();
        steps.until(() -> controller.get().exoPlayer != null);
        // The timer is kept before destroy so it can still be tested afterwards.
        Timer timer = controller.get().timer;
        controller.pause().stop().destroy();

        // A java.util.Timer throws IllegalStateException on schedule once it is cancelled, so the
        // throw proves destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void aPlayReplyWithAnEmptyLastPositionPlaysFromTheStart() throws Exception {
        backend.grantPackage("demo", "ALL");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodPlayer2.class).putExtra("TYPE", "vod")
                .putExtra("CODE", "m01").putExtra("SERVER", "0").putExtra("SEASON", "0").putExtra("EPISODE", "0");
        ActivityController<VodPlayer2> controller = Robolectric.buildActivity(VodPlayer2.class, intent).setup();
        steps.until(() -> controller.get().exoPlayer != null);
        VodPlayer2 player = controller.get();

        // The same reply for content never watched, whose lastpos comes empty.
        player.releasePlayer();
        player.lastPos = "";
        // Replays the controller's reply handling with an empty lastPos.
        new VodPlayerController(player, 1).onPostExecute(null);
        assertFalse(player.isFinishing());
        assertEquals(backend.streamOf("m01") + "?res=auto&audio=pref&subs=pref", playing(player));
        // An empty last position starts playback at zero instead of failing.
        assertEquals(0, player.exoPlayer.getCurrentPosition());
        controller.pause().stop().destroy();
    }

    @Test
    public void whileTheLinkLoadsTheOverlayHidesTenSecondsAfterTheLastKeyAndBackOrSeekingDoNotCrash() throws Exception {
        backend.grantPackage("demo", "ALL");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodPlayer2.class).putExtra("TYPE", "vod")
                .putExtra("CODE", "m01").putExtra("SERVER", "0").putExtra("SEASON", "0").putExtra("EPISODE", "0");
        // The link fetch is still on its way: the app's tasks wait.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        try {
            ActivityController<VodPlayer2> controller = Robolectric.buildActivity(VodPlayer2.class, intent).setup();
            VodPlayer2 player = controller.get();
            assertNull(player.exoPlayer);

            // Center on the shown overlay, then on the hidden one: each time a key 6 s later keeps it 10 s more.
            for (int round = 0; round < 2; round++) {
                release(player, KeyEvent.KEYCODE_DPAD_CENTER);
                later(6);
                release(player, KeyEvent.KEYCODE_DPAD_DOWN);
                later(6);
                assertEquals(View.VISIBLE, player.overlay.getVisibility());
                later(5);
                assertEquals(View.GONE, player.overlay.getVisibility());
            }

            // Seek keys, back and the back key all come while exoPlayer is still null.
            release(player, KeyEvent.KEYCODE_DPAD_LEFT);
            release(player, KeyEvent.KEYCODE_DPAD_RIGHT);
            player.onBackPressed();
            release(player, KeyEvent.KEYCODE_BACK);
            assertTrue(player.isFinishing());
            controller.pause().stop().destroy();
        } finally {
            // Restores the normal executor in finally so later tests run their tasks.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void aClosedExternalPlayerReportsItsPositionAndACancelledOneNothing() throws Exception {
        MovieActivity movies = openMovies();
        movies.movieGrid.performItemClick(null, 2, 0);
        MovieDetails details = (MovieDetails) steps.follow(movies);

        // A cancelled result sends nothing, so only the 7000 from the OK result should reach the
        // backend.
        details.onActivityResult(0, Activity.RESULT_CANCELED, null);
        details.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("position", 7000));
        steps.settle(1);
        assertEquals(Long.valueOf(7000), backend.moviePosition("demo", "m03"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void trailerShowsForATrailerIdAndIsHiddenForNa() throws Exception {
        // Signs in as a tablet on a large landscape screen, where the details screen embeds the
        // trailer.
        host.signIn("demo", "demo1234", "tablet");
        MovieActivity movies = openMovies();
        movies.movieGrid.performItemClick(null, 0, 0);
        MovieDetails withTrailer = (MovieDetails) steps.follow(movies);
        assertEquals("https://www.youtube.com/embed/ytm01?autoplay=1", shadowOf(withTrailer.trailerWebView).getLastLoadedUrl());
        movies.movieGrid.performItemClick(null, 4, 0);
        MovieDetails noTrailer = (MovieDetails) steps.follow(movies);
        // The movie at position 4 has no trailer, so the web view is hidden.
        assertEquals(View.GONE, noTrailer.trailerWebView.getVisibility());

        // The trailer screen, with the extra the app sends it.
        TrailerActivity trailer = (TrailerActivity) steps.launch(trailerIntent("ytm01"));
        // The trailer screen plays the stream URL it got from the backend for that id.
        assertEquals("http://127.0.0.1:8765/stream/trailer-ytm01.m3u8", shadowOf(trailer.videoView).getVideoURIString());
        TrailerActivity none = (TrailerActivity) steps.launch(trailerIntent("NA"));
        // The id NA shows a toast and closes the screen.
        assertEquals("No Trailer", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void withoutAnAnswerTheTrailerPlaysNothingAndTheMenuShowsNoSummary() throws Exception {
        host.signIn("demo", "demo1234", "tablet");
        // With the server stopped, nothing is answered from here on.
        backend.stop();
        TrailerActivity trailer = (TrailerActivity) steps.launch(trailerIntent("ytm01"));
        // No answer leaves the video view without a URI, but the screen stays open.
        assertNull(shadowOf(trailer.videoView).getVideoURIString());
        assertFalse(trailer.isFinishing());

        MovieActivity movies = (MovieActivity) steps.launch(new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class));
        // The summary text stays empty and the screen does not close.
        assertEquals("", ((TextView) movies.findViewById(R.id.textView3)).getText().toString());
        assertFalse(movies.isFinishing());
    }

    /** MovieActivity as the menus open it, with its categories and first grid loaded. */
    private MovieActivity openMovies() throws InterruptedException {
        MovieActivity movies = (MovieActivity) steps.launch(new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class));
        // A grid adapter means the categories and the first category's movies have loaded.
        steps.until(() -> movies.movieGrid.getAdapter() != null);
        return movies;
    }

    private static Intent trailerIntent(String youtubeId) {
        return new Intent(RuntimeEnvironment.getApplication(), TrailerActivity.class).putExtra("movie_youtubeid", youtubeId);
    }

    /** A remote's key let go, as the player gets it when no view takes it. */
    private static void release(VodPlayer2 player, int keyCode) {
        // Calls onKeyUp directly, skipping view dispatch, as when no focused view consumes the
        // key.
        player.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Lets that many seconds pass on the app's clock. */
    private static void later(int seconds) {
        // idleFor moves the main looper's clock ahead and runs what falls due, without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the player that a track choice builds anew. */
    private void replaced(VodPlayer2 player) throws InterruptedException {
        ExoPlayer before = player.exoPlayer;
        // Compared by identity, so only a newly built player ends the wait.
        steps.until(() -> player.exoPlayer != null && player.exoPlayer != before);
    }

    private static String playing(VodPlayer2 player) {
        // The URI of the current media item, including the query that carries the track choices.
        return player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }
}
