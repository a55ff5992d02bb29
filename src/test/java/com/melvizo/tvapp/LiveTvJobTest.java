/*
 * Robolectric tests of the live TV player. Each test signs in against the backend that setUp
 * starts, and may grant a package or seed channels and preferences. It then opens Tv_Home, either
 * through HomeActivity's navigation menu or directly, and drives the player with clicks,
 * selections and key events. Every wait goes through the static until, which runs the app on the
 * host until a condition holds and then checks it once more. The other static helpers read what
 * ExoPlayer was prepared with, which intent an activity started, and whether an image view shows a
 * downloaded picture.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live TV: Tv_Home's play button opens TvExoPlayerActivityNative, which lists the TV categories and their channels
 * from the backend stand-in, decrypts the channel's stream with the native library's key and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvJobTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own host; the static
     * helpers take the host as an argument instead.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // The backend is started before any test signs in or grants packages against it.
        host.startBackend();
    }

    @After
    public void tearDown() {
        host.stop();
        // HomeActivity's keep-alive Timer runs in real time until its screen is destroyed: end it with the test.
        if (HomeActivity.refreshTimer != null) {
            HomeActivity.refreshTimer.cancel();
        }
    }

    @Test
    public void tvHomePlayOpensCategoriesChannelsAndPlaysTheChosenChannel() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        host.backend().grantPackage("demo", "ALL");
        // HomeActivity is launched first so the TV screen is reached through its navigation menu.
        HomeActivity homeActivity = (HomeActivity) host.launch(AppHost.intentFor(HomeActivity.class.getName()));
        homeActivity.navView.getMenu().performIdentifierAction(R.id.nav_tv, 0);
        // The menu action starts Tv_Home, and follow waits up to a second for it.
        Tv_Home home = (Tv_Home) host.follow(homeActivity, Duration.ofSeconds(1));
        // Waiting for the hero title makes sure the play button is clicked only after Tv_Home has
        // filled the hero.
        until(host, () -> home.heroTitle.getText().length() > 0);
        home.heroPlayButton.performClick();
        TvExoPlayerActivityNative tv = playerStartedBy(host, home);

        // A new user's first look at the categories is the (empty) favourites.
        assertEquals(10, tv.categoryGallery.getAdapter().getCount());
        assertEquals("Favourites", textOf(tv.categoryGallery.getSelectedView(), R.id.txtCatName));
        assertEquals(0, tv.channelGallery.getAdapter().getCount());
        // Even with the favourites selected, the hero's channel hd-ch3 plays; its URI equals the
        // backend's stream, so the decrypted URL is what reached ExoPlayer.
        assertEquals(host.backend().streamOf("hd-ch3"), playing(tv));

        tv.categoryGallery.setSelection(2);
        // Selecting only starts a load. The wait needs the category code, the loading flag cleared
        // and the single row laid out, because getChildAt has nothing until the gallery builds its
        // views.
        until(host, () -> "cat_fr".equals(tv.currentCategory) && !tv.loadingChannels && tv.channelGallery.getChildCount() == 1);
        assertEquals("Free TV", textOf(tv.categoryGallery.getSelectedView(), R.id.txtCatName));
        View row = tv.channelGallery.getChildAt(0);
        assertEquals("Free Five", textOf(row, R.id.txt_title));
        assertTrue(showsPicture(host, (ImageView) row.findViewById(R.id.icon_image)));

        // performItemClick at position 0 goes through the gallery's item listener, as a tap on the
        // row would.
        tv.channelGallery.performItemClick(row, 0, 0);
        // The wait is on the next-programme line; the assertions after it expect the stream, name,
        // thumbnail and now-playing line to be updated as well.
        until(host, () -> tv.nextTitleText.getText().toString().contains("Free Five"));
        assertEquals(host.backend().streamOf("fr-5"), playing(tv));
        assertEquals("Free Five", tv.channelNameText.getText().toString());
        assertTrue(showsPicture(host, tv.channelThumb));
        // The expected strings keep the double space after NOW: and the next programme's start
        // time, exactly as the player writes them.
        assertEquals("NOW:  Free Five - News at Noon", tv.programTitleText.getText().toString());
        assertEquals("13:00 - Free Five - Afternoon Drama", tv.nextTitleText.getText().toString());
    }

    @Test
    public void aChannelOpenedFromARowIsSelectedInItsCategoryAndAnotherCategoryOpensAtItsFirstChannel() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        host.backend().grantPackage("demo", "ALL");
        // Sport holds Sport One (SPORT), Delta Arena (ALL), Sport Two (SPORT): the player lists only Delta Arena.
        HashMap<String, String> delta = new HashMap<>();
        delta.put("channel_code", "delta-arena");
        delta.put("channel_name", "Delta Arena");
        delta.put("category", "cat_sp");
        delta.put("package", "ALL");
        delta.put("channel_icon", "{base}/img/logo-sp-one.png");
        delta.put("channel_screenshot", "{base}/img/shot-sp-one.png");
        // Inserting after sp-one gives the order Sport One, Delta Arena, Sport Two, which puts
        // Delta Arena at index 1 in Tv_Home's row.
        host.backend().addChannelAfter("sp-one", delta);
        // The player has been used before, so it opens on the category the channel comes from.
        RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit()
                .putInt("lastselcat", 0).commit();
        Tv_Home home = openTvHome();
        until(host, () -> home.listSp.getAdapter() != null);
        // Tv_Home's sport row lists all three channels, whatever the package.
        assertEquals(3, home.listSp.getAdapter().getCount());
        ((ViewGroup) home.listSp.getChildAt(0)).getChildAt(1).performClick();
        TvExoPlayerActivityNative tv = playerStartedBy(host, home);
        // The intent carries the row index 1, yet the player's own list holds only Delta Arena, so
        // the selection is expected at index 0 there.
        assertEquals(1, tv.getIntent().getIntExtra("SUBCATPOSITION", -1));
        until(host, () -> "cat_sp".equals(tv.currentCategory) && !tv.loadingChannels && tv.channelGallery.getChildCount() == 1);
        assertEquals(0, tv.channelGallery.getSelectedItemPosition());
        assertEquals("Delta Arena", textOf(tv.channelGallery.getSelectedView(), R.id.txt_title));
        assertEquals(host.backend().streamOf("delta-arena"), playing(tv));

        tv.categoryGallery.setSelection(2);
        until(host, () -> "cat_fr".equals(tv.currentCategory) && !tv.loadingChannels && tv.channelGallery.getChildCount() == 1);
        // Changing category puts the selection on that category's first channel rather than
        // keeping the earlier position.
        assertEquals(0, tv.channelGallery.getSelectedItemPosition());
    }

    @Test
    public void channelWithoutItsPackageIsRefusedUntilTheTestGrantsIt() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        Tv_Home home = openTvHome();
        home.heroPlayButton.performClick();
        // The refused player is followed directly, not through playerStartedBy, because it never
        // gets a player and that wait would run to its limit.
        TvExoPlayerActivityNative refused = (TvExoPlayerActivityNative) host.follow(home, Duration.ofSeconds(1));
        until(host, refused::isFinishing);

        assertTrue(refused.isFinishing());
        assertEquals("This content is not in your package.", ShadowToast.getTextOfLatestToast());
        // The player stays null because the package check finishes the activity before ExoPlayer
        // is built.
        assertNull(refused.player);

        // Granting after the refusal shows the package check runs again on each start instead of
        // being remembered.
        host.backend().grantPackage("demo", "ALL");
        home.heroPlayButton.performClick();
        TvExoPlayerActivityNative tv = playerStartedBy(host, home);
        assertFalse(tv.isFinishing());
        assertEquals(host.backend().streamOf("hd-ch3"), playing(tv));
    }

    @Test
    public void controlsShowOnSelectionAndKeysAndHideWhenTheirTimeRunsOut() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        host.backend().grantPackage("demo", "ALL");
        Tv_Home home = openTvHome();
        home.heroPlayButton.performClick();
        TvExoPlayerActivityNative tv = playerStartedBy(host, home);

        // The selections show the controls; they hide after the overlay delay (5 s).
        assertEquals(View.VISIBLE, tv.overlay.getVisibility());
        assertEquals(View.VISIBLE, tv.controlsLayout.getVisibility());
        // Six seconds is one past the 5 s overlay delay.
        host.settle(Duration.ofSeconds(6));
        assertEquals(View.INVISIBLE, tv.overlay.getVisibility());

        // Enter shows them again; any other key restarts the countdown at 15 s.
        tv.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.VISIBLE, tv.overlay.getVisibility());
        // INFO restarts the countdown at 15 s. After 10 s the overlay is still up; after 16 s in
        // all it is gone.
        tv.onKeyDown(KeyEvent.KEYCODE_INFO, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_INFO));
        host.settle(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, tv.overlay.getVisibility());
        host.settle(Duration.ofSeconds(6));
        assertEquals(View.INVISIBLE, tv.overlay.getVisibility());

        // Back first closes shown controls, then stops the player and leaves.
        tv.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        tv.onBackPressed();
        assertEquals(View.INVISIBLE, tv.overlay.getVisibility());
        assertFalse(tv.isFinishing());
        tv.onBackPressed();
        assertTrue(tv.isFinishing());
        // playWhenReady false shows the second back also paused playback, and the player object is
        // still there to ask.
        assertFalse(tv.player.getPlayWhenReady());
    }

    @Test
    public void longPressTogglesTheFavouriteAndTheFavouritesCategoryFollows() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        host.backend().grantPackage("demo", "ALL");
        Tv_Home home = openTvHome();
        home.heroPlayButton.performClick();
        TvExoPlayerActivityNative tv = playerStartedBy(host, home);
        // Index 0 is the popular category, code pop; index 1 is fav.
        tv.categoryGallery.setSelection(0);
        until(host, () -> "pop".equals(tv.currentCategory) && !tv.loadingChannels && tv.channelGallery.getChildCount() > 0);

        // The selected channel here is hd-ch3, which the backend check below expects to become a
        // favourite.
        tv.channelGallery.getSelectedView().performLongClick();
        // ShadowToast keeps the latest toast, so the wait ends as soon as the favourite answer
        // shows one.
        until(host, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Channel Added to Favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(host.backend().isFavouriteChannel("demo", "hd-ch3"));

        tv.categoryGallery.setSelection(1);
        // channelList is the data behind the gallery; a size of 1 means the favourites answer has
        // arrived.
        until(host, () -> "fav".equals(tv.currentCategory) && !tv.loadingChannels && tv.channelList.size() == 1);
        assertEquals("hd-ch3", ((HashMap) tv.channelList.get(0)).get("channel_code"));

        // Removing it while the favourites are shown reloads them.
        tv.channelGallery.getSelectedView().performLongClick();
        // The count drops to zero only once the favourites have been reloaded without hd-ch3.
        until(host, () -> tv.channelGallery.getAdapter().getCount() == 0);
        assertEquals("Channel Removed to Favorites", ShadowToast.getTextOfLatestToast());
        assertFalse(host.backend().isFavouriteChannel("demo", "hd-ch3"));
        assertEquals(0, tv.channelGallery.getAdapter().getCount());
    }

    @Test
    public void aFavouriteThatGetsNoAnswerClaimsNothingAndTheListsStay() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        host.backend().grantPackage("demo", "ALL");
        Tv_Home home = openTvHome();
        // Both rows must exist before the backend stops, so the long press below has a real
        // channel view and listFv already has its adapter.
        until(host, () -> home.listSp.getAdapter() != null && home.listFv.getAdapter() != null);
        home.heroPlayButton.performClick();
        TvExoPlayerActivityNative tv = playerStartedBy(host, home);
        tv.categoryGallery.setSelection(0);
        until(host, () -> "pop".equals(tv.currentCategory) && !tv.loadingChannels && tv.channelGallery.getChildCount() > 0);
        int channels = tv.channelGallery.getAdapter().getCount();
        // With the backend stopped, both favourite requests below get no answer.
        host.backend().stop();

        tv.channelGallery.getSelectedView().performLongClick();
        ((ViewGroup) home.listSp.getChildAt(0)).getChildAt(0).performLongClick();
        host.settle(Duration.ofSeconds(2));

        // No toast at all: neither screen claims the channel was added or removed.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(channels, tv.channelGallery.getAdapter().getCount());
        // The favourites row stays as empty as it was for this new user.
        assertEquals(0, home.listFv.getAdapter().getCount());
        assertFalse(tv.isFinishing() || home.isFinishing());
    }

    @Test
    public void sessionFailedLogsOutAndReturnsToTheLoginScreen() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        host.backend().grantPackage("demo", "ALL");
        HomeActivity homeActivity = (HomeActivity) host.launch(AppHost.intentFor(HomeActivity.class.getName()));
        homeActivity.navView.getMenu().performIdentifierAction(R.id.nav_tv, 0);
        Tv_Home home = (Tv_Home) host.follow(homeActivity, Duration.ofSeconds(1));
        until(host, () -> home.heroTitle.getText().length() > 0);

        // With no sessions left, the player's next request is refused as a failed session.
        host.backend().clearSessions();
        home.heroPlayButton.performClick();
        // The intent Tv_Home sent is taken off its shadow and launched by the host, which gives a
        // handle on the player while it finishes.
        TvExoPlayerActivityNative tv = (TvExoPlayerActivityNative) host.launch(started(host, home));
        until(host, tv::isFinishing);

        assertTrue(tv.isFinishing());
        assertNull(tv.player);
        assertEquals("Session Fail ,Please Login Again", ShadowToast.getTextOfLatestToast());
        // The player's next start is MainActivity, the login screen.
        assertEquals(MainActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
        // HomeActivity, launched at the start of the test, is finished as well.
        assertTrue(homeActivity.isFinishing());
        // Exactly one logout request reaches the backend; until returns the final check so it can
        // be asserted.
        assertTrue(until(host, () -> host.backend().requestCount("user/logout") == 1));
    }

    @Test
    public void externalPlayerSettingSendsTheDecryptedUrlOutInsteadOfExoPlayer() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        Context app = RuntimeEnvironment.getApplication();
        // With extplayer set, the play button hands the stream to another app instead of building
        // ExoPlayer.
        app.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit().putBoolean("extplayer", true).commit();
        Tv_Home home = openTvHome();

        // No player installed: the store page opens instead.
        home.heroPlayButton.performClick();
        // started waits for the store intent and takes it off Tv_Home's shadow, so each later
        // click reads its own intent.
        Intent store = started(host, home);
        assertEquals("Please install MX Player", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.mxtech.videoplayer.ad", store.getDataString());

        // Unpaid, no stream goes out; paid, the decrypted stream does.
        installPlayer();
        home.heroPlayButton.performClick();
        assertEquals("", started(host, home).getDataString());
        host.backend().grantPackage("demo", "ALL");
        home.heroPlayButton.performClick();
        // The earlier intents were already consumed by started, so this is the one sent for the
        // paid click.
        Intent player = started(host, home);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("com.mxtech.videoplayer.ad", player.getPackage());
        // The data is the decrypted stream, the same URL ExoPlayer gets in the other tests.
        assertEquals(host.backend().streamOf("hd-ch3"), player.getDataString());
        assertEquals("Channel 3 HD", player.getStringExtra("title"));
        // Nothing else was queued, so the external intent was the only start for that click.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Tv_Home as the menus start it; its popular row puts the first channel in the hero. */
    private Tv_Home openTvHome() {
        // Launched directly rather than through HomeActivity's menu.
        Tv_Home home = (Tv_Home) host.launch(AppHost.intentFor(Tv_Home.class.getName()));
        until(host, () -> home.heroTitle.getText().length() > 0);
        return home;
    }

    /** The player the activity started, once it plays and its first category's channels are listed. */
    static TvExoPlayerActivityNative playerStartedBy(AppHost host, Activity activity) {
        TvExoPlayerActivityNative tv = (TvExoPlayerActivityNative) host.follow(activity, Duration.ofSeconds(1));
        // overlayShown is part of the wait, so the control tests start after the overlay has been
        // shown once.
        until(host, () -> tv.player != null && tv.channelGallery.getAdapter() != null && tv.overlayShown);
        return tv;
    }

    /** The next activity the app starts from the given one (what it sends to another app is not followed). */
    static Intent started(AppHost host, Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the result is kept in next[0];
        // otherwise the recheck in until would pop again and get null.
        until(host, () -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Lets the app run until the condition holds (for at most the host's limit); returns whether it holds. */
    static boolean until(AppHost host, BooleanSupplier condition) {
        host.settleUntil(condition);
        // The condition is checked again after settling ends, and that check is the result, not
        // anything settleUntil reports.
        return condition.getAsBoolean();
    }

    /** Lets the app find an external player installed on the device. */
    static void installPlayer() {
        PackageInfo info = new PackageInfo();
        // The package name matches the one the app targets in the store link and the player
        // intent.
        info.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The URL the ExoPlayer was prepared with. */
    static String playing(TvExoPlayerActivityNative tv) {
        // localConfiguration is set for a media item built from a URI, and its uri is what the
        // player was prepared with.
        return tv.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static String textOf(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Whether an image view comes to show a picture from the network rather than a placeholder resource. */
    static boolean showsPicture(AppHost host, ImageView view) {
        return until(host, () -> {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof TransitionDrawable) {
                // A crossfade keeps the loaded image as layer 1 of the TransitionDrawable.
                drawable = ((TransitionDrawable) drawable).getDrawable(1);
            }
            // getCreatedFromResId is -1 for a bitmap not made from a resource, which tells a
            // downloaded image from a placeholder.
            return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() == -1;
        });
    }
}
