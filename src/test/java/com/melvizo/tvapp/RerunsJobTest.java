/*
 * Exercises the rerun screens end to end: the rerun grid and its categories, and the path from a
 * programme through SerieDetails and SerieEpisodes into RerunPlayerActivity2. It also covers that
 * player's seeking, key handling, position report and episode stepping, RerunPlayerActivity's
 * stream or PIN path, and the schedule layout. Each test signs demo in on a phone and grants it
 * the ALL package before anything opens. JobSteps, built on the same host, then launches screens,
 * follows the activity each one starts and waits on conditions. Several tests stop the backend
 * midway to check what a screen does when its requests get no answer.
 */
package com.melvizo.tvapp;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bgnung.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.tvui.SeekListener;
import backend.BackendServer;
import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reruns: the categories and programmes of RerunActivity, a rerun episode in RerunPlayerActivity2, the channel
 * rerun player RerunPlayerActivity and the schedule screen, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RerunsJobTest {

    private final AppHost host = new AppHost();
    /**
     * tearDown calls only steps.stop(), so every launch goes through this instance.
     */
    private final JobSteps steps = new JobSteps(host);
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The backend is kept so tests can count requests, read stored positions and stop it
        // midway.
        backend = host.startBackend();
        host.signIn("demo", "demo1234", "phone");
        // The grant comes after sign-in and before any screen opens, so every screen sees demo
        // holding the ALL package.
        backend.grantPackage("demo", "ALL");
    }

    @After
    public void tearDown() {
        steps.stop();
    }

    @Test
    public void pickedRerunEpisodePlaysItsBroadcast() throws Exception {
        RerunActivity reruns = openReruns();
        GridView grid = reruns.rerunGrid;
        // getView with a null convertView builds a fresh row, so its title and poster URL can be
        // read without waiting for layout.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Rerun Variety", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("http://127.0.0.1:8765/img/poster-s106.png", JobSteps.imageUrl(first.findViewById(R.id.icon_image)));

        // Clicking the first programme starts SerieDetails; each follow returns the activity that
        // the previous screen started.
        grid.performItemClick(first, 0, 0);
        SerieDetails programme = (SerieDetails) steps.follow(reruns);
        programme.seasonsGrid.performItemClick(null, 0, 0);
        SerieEpisodes episodes = (SerieEpisodes) steps.follow(programme);
        // Position 1 is the second episode, hence "Ep. 2" in the title checked below.
        episodes.episodeGrid.performItemClick(null, 1, 0);
        RerunPlayerActivity2 player = (RerunPlayerActivity2) steps.follow(episodes);

        // The player must play the stream the backend serves for that broadcast.
        assertEquals(backend.streamOf("rerun-hd-ch3-20261203200000"), shadowOf(player.videoView).getVideoURIString());
        assertEquals("Rerun Variety Season 1 Ep. 2: Rerun Variety S1 E2", player.episodeTitleText.getText().toString());
        player.finish();
    }

    @Test
    public void eachCategoryListsItsProgrammes() throws Exception {
        RerunActivity reruns = openReruns();
        // On opening, the screen shows four categories and the three latest programmes, fetched
        // with one latest request.
        assertEquals(4, reruns.categoryGallery.getAdapter().getCount());
        assertEquals(3, reruns.rerunGrid.getAdapter().getCount());
        assertEquals(1, backend.requestCount("series/get/latest"));

        // The current adapter is kept so that the wait below ends only once the category change
        // has replaced it.
        Object shown = reruns.rerunGrid.getAdapter();
        // Selecting category 2 must make exactly one category request, whose answer holds a single
        // programme.
        reruns.categoryGallery.setSelection(2);
        steps.until(() -> reruns.rerunGrid.getAdapter() != shown);
        assertEquals(1, backend.requestCount("series/get/cat"));
        GridView grid = reruns.rerunGrid;
        assertEquals(1, grid.getAdapter().getCount());
        View only = grid.getAdapter().getView(0, null, grid);
        assertEquals("Talk Tonight", ((TextView) only.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void playerShowsTimeSeeksAndReportsThePosition() throws Exception {
        RerunPlayerActivity2 player = (RerunPlayerActivity2) steps.launch(episodeIntent("2", "2026-12-03 20:00:00"));
        // 45 minutes is 2,700,000 ms; the prepared callback comes after setDuration because the
        // test expects the bar's maximum to be read from the duration at that point.
        shadowOf(player.videoView).setDuration(45 * 60 * 1000);
        // The video view reports that the stream is prepared.
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(45 * 60 * 1000, player.seekBar.getMax());

        // Setting the progress alone does not seek; the listener's stop-tracking call does.
        player.seekBar.setProgress(60000);
        new SeekListener(player).onStopTrackingTouch(player.seekBar);
        assertEquals(60000, player.videoView.getCurrentPosition());
        // The real sleep lets more than a second pass so the progress text refreshes; 60000 ms
        // shows as 0:01:00.
        Thread.sleep(1500);
        steps.settle(1);
        assertEquals("0:01:00 / 0:45:00", player.progressText.getText().toString());

        // With the overlays hidden, Back on the bar closes the player instead of closing an
        // overlay.
        RerunPlayerActivity2.hideOverlays(player);
        player.seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        steps.settle(1);
        assertTrue(player.isFinishing());
        // The stored position holds season 1 and episode 2 from the intent, and ends with the
        // 60000 ms reached by the seek.
        assertArrayEquals(new String[] {"1", "2", "106102", "60000"}, backend.seriesPosition("demo", "106"));
    }

    @Test
    public void aKeyPressOnTheTimeBarActsOnce() throws Exception {
        RerunPlayerActivity2 player = (RerunPlayerActivity2) steps.launch(episodeIntent("2", "2026-12-03 20:00:00"));
        shadowOf(player.videoView).setDuration(45 * 60 * 1000);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        // Starting at 120000 ms, one Right press (down and up) must move the position by 30000 ms
        // to 150000, so the two events count as a single step.
        player.videoView.seekTo(120000);

        press(player.seekBar, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(150000, player.videoView.getCurrentPosition());

        // Back with the quality list open closes only that list; the overlay stays.
        player.txtQualityClick(null);
        // The quality list is opened first so that Back has a list to close.
        press(player.seekBar, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, player.qualityList.getVisibility());
        assertEquals(View.VISIBLE, player.overlayLayout.getVisibility());
        player.finish();
    }

    /** A remote's key pressed and released once. */
    private static void press(View view, int keyCode) {
        // Down, then up, in the order a remote sends them.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void nextAndPreviousStepThroughTheBroadcasts() throws Exception {
        // Starts on episode 4; Previous makes an episode check and moves to episode 3's broadcast.
        RerunPlayerActivity2 player = (RerunPlayerActivity2) steps.launch(episodeIntent("4", "2026-12-05 20:00:00"));
        player.btnPrevClick(null);
        steps.settle(2);
        assertEquals("3", player.episodeNumber);
        assertEquals(backend.streamOf("rerun-hd-ch3-20261204200000"), shadowOf(player.videoView).getVideoURIString());

        // Next returns to episode 4's broadcast; the following Next is the third check, after
        // which the test expects the player to finish.
        player.btnNextClick(null);
        steps.settle(2);
        assertEquals(backend.streamOf("rerun-hd-ch3-20261205200000"), shadowOf(player.videoView).getVideoURIString());
        player.btnNextClick(null);
        steps.settle(2);
        assertEquals(3, backend.requestCount("series/get/episodes/check"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void anEndedSessionOrNoEpisodeCheckAnswerLeavesThePlayerAsItIs() throws Exception {
        // With no session stored, the launch sets no video URI, yet the player stays open.
        backend.clearSessions();
        // The stream answer then holds no clear_url.
        RerunPlayerActivity2 player = (RerunPlayerActivity2) steps.launch(episodeIntent("4", "2026-12-05 20:00:00"));
        assertNull(shadowOf(player.videoView).getVideoURIString());
        assertFalse(player.isFinishing());

        // No answer at all to the episode checks.
        backend.stop();
        // With the backend stopped, neither Previous nor Next gets an answer, so episodeNumber
        // stays "4" and the player keeps running.
        player.btnPrevClick(null);
        steps.settle(2);
        player.btnNextClick(null);
        steps.settle(2);
        assertEquals("4", player.episodeNumber);
        assertFalse(player.isFinishing());
    }

    @Test
    public void channelRerunPlaysItsClearUrlOrAsksThePinForPrivateChannels() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RerunPlayerActivity.class)
                .putExtra("LASTCHANNEL", "hd-ch3").putExtra("start_time", "2026-12-02 20:00:00");
        RerunPlayerActivity player = (RerunPlayerActivity) steps.launch(intent);
        // The channel rerun plays the stream of the broadcast named by its channel and start_time.
        assertEquals(backend.streamOf("rerun-hd-ch3-20261202200000"), shadowOf(player.videoView).getVideoURIString());
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.progressBar.getVisibility());

        // The same intent with channel xxx-1, which the test expects to need a PIN: the player
        // starts PinActivity with from set to "tv".
        RerunPlayerActivity locked = (RerunPlayerActivity) steps.launch(new Intent(intent).putExtra("LASTCHANNEL", "xxx-1"));
        Intent pin = shadowOf(locked).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("tv", pin.getStringExtra("from"));
        // Only one play request is counted across both launches, so the PIN path opens without
        // asking for a stream.
        assertEquals(1, backend.requestCount("tv/ch/play_v3"));

        // No answer at all: no stream, and the player says so.
        backend.stop();
        RerunPlayerActivity unanswered = (RerunPlayerActivity) steps.launch(intent);
        assertNull(shadowOf(unanswered.videoView).getVideoURIString());
        // The failure is reported by a toast, and the activity is not finished.
        assertEquals("Can't load stream", ShadowToast.getTextOfLatestToast());
        assertFalse(unanswered.isFinishing());
    }

    @Test
    public void scheduleOpensWithItsLayout() throws Exception {
        ScheduleActivity schedule = (ScheduleActivity) steps.launch(new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class));
        // The first child of the layout root is the title, which must read the schedule label.
        ViewGroup root = (ViewGroup) ((ViewGroup) schedule.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(schedule.getString(R.string.label_schedule), ((TextView) root.getChildAt(0)).getText().toString());
    }

    /** RerunActivity as the menus open it, with its categories and the latest programmes loaded. */
    private RerunActivity openReruns() throws InterruptedException {
        // Returns only once the grid has an adapter, that is, once the latest programmes have
        // loaded.
        RerunActivity reruns = (RerunActivity) steps.launch(new Intent(RuntimeEnvironment.getApplication(), RerunActivity.class));
        steps.until(() -> reruns.rerunGrid.getAdapter() != null);
        return reruns;
    }

    /** What SerieEpisodes sends the rerun player for an episode of Rerun Variety's first season. */
    private static Intent episodeIntent(String episode, String startTime) {
        // Programme 106, season 1 on channel hd-ch3, with the given episode and start time and a
        // title ending in that episode's number.
        return new Intent(RuntimeEnvironment.getApplication(), RerunPlayerActivity2.class)
                .putExtra("TYPE", "serie").putExtra("CODE", "106").putExtra("SEASON", "1").putExtra("EPISODE", episode)
                .putExtra("LASTCHANNEL", "hd-ch3").putExtra("start_time", startTime)
                .putExtra("title_name_tha", "Rerun Variety Season 1 Ep. " + episode);
    }
}
