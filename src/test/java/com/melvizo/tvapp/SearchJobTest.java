/*
 * Covers the search screen against the backend: what a query asks for and shows, and which screen
 * or player each kind of result starts. search() stores the private-area and external-player
 * preferences before launching, query() clears the grid, types the text and waits for a new
 * adapter, and choose() clicks a result and returns the intent it started. Each run signs demo in
 * on a phone first and stops the host afterwards.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search job: queries, results with posters, and where each kind of result leads. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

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


    /** The search screen as the app starts it, with the given preferences of the private area and the player. */
    private SearchActivity search(boolean privateEnabled, boolean externalPlayer) {
        // commit writes synchronously, so the screen launched next reads these values when it
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("private_enabled", privateEnabled).putBoolean("extplayer", externalPlayer).commit();
        return (SearchActivity) host.launch(AppHost.intentFor(SearchActivity.class.getName()));
    }

    /** Types the query and waits until the results grid has been filled. */
    private void query(SearchActivity search, String text) throws InterruptedException {
        // Clearing the adapter first makes the wait end on this query's results, not on an earlier
        // one.
        search.itemsGrid.setAdapter(null);
        search.txtSearch.setText(text);
        host.settleUntil(() -> search.itemsGrid.getAdapter() != null);
    }

    /** Clicks a result and returns the intent the app sent for it. */
    private Intent choose(SearchActivity search, int position) {
        search.itemsGrid.performItemClick(null, position, 0);
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void homeDrawerOpensSearchWhoseMovieResultShowsItsPosterAndOpensDetails() throws Exception {
        // Search is reached the way a user reaches it, through the home drawer's menu item.
        HomeActivity home = (HomeActivity) host.launch(AppHost.intentFor(HomeActivity.class.getName()));
        home.navView.getMenu().performIdentifierAction(R.id.nav_search, 0);
        SearchActivity search = (SearchActivity) host.follow(home, Duration.ofSeconds(1));

        query(search, "Night Runner");
        assertEquals(1, host.backend().requestCount("search"));
        assertEquals(1, search.itemsGrid.getAdapter().getCount());
        // Rows exist only once the grid has laid out, hence a second wait.
        host.settleUntil(() -> search.itemsGrid.getChildCount() > 0);
        View row = search.itemsGrid.getChildAt(0);
        assertEquals("Night Runner (พากย์ไทย)", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        ImageView poster = row.findViewById(R.id.icon_image);
        // The poster counts as loaded once a TransitionDrawable is set whose second layer is a
        // bitmap.
        host.settleUntil(() -> poster.getDrawable() instanceof TransitionDrawable);
        assertTrue(((TransitionDrawable) poster.getDrawable()).getDrawable(1) instanceof BitmapDrawable);

        Intent details = choose(search, 0);
        assertEquals(MovieDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("m01", details.getStringExtra("movie_code"));
        assertEquals("Thailand", details.getStringExtra("movie_country"));
    }

    @Test
    public void shortQueryAsksNothingAndAQueryWithNoResultsToastsIt() throws Exception {
        SearchActivity search = search(false, false);

        // Two characters make no query: half a second later no search request has been made and
        // the loader stays hidden.
        search.txtSearch.setText("Ni");
        host.settle(Duration.ofMillis(500));
        assertEquals(0, host.backend().requestCount("search"));
        assertEquals("Search", search.txtSearch.getHint().toString());
        assertEquals(View.GONE, search.loader.getVisibility());

        // A query with no match still gets an empty adapter, along with a toast that names the
        // query.
        query(search, "zzzz");
        assertEquals(0, search.itemsGrid.getAdapter().getCount());
        assertEquals("No Results Found for \"zzzz\"", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serieResultOpensSerieDetails() throws Exception {
        SearchActivity search = search(false, false);

        query(search, "Heart");
        Intent details = choose(search, 0);

        assertEquals(SerieDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("104", details.getStringExtra("serie_code"));
        assertEquals("Ocean Heart", details.getStringExtra("serie_name"));
        assertEquals("Thailand", details.getStringExtra("serie_country"));
    }

    @Test
    public void privateResultsAppearOnlyWhenThePrivateAreaIsEnabled() throws Exception {
        // With the private area off, a query that matches only private titles returns nothing;
        // with it on, the same query returns four.
        SearchActivity closed = search(false, false);
        query(closed, "Private");
        assertEquals(0, closed.itemsGrid.getAdapter().getCount());

        SearchActivity open = search(true, false);
        query(open, "Private");
        assertEquals(4, open.itemsGrid.getAdapter().getCount());
    }

    @Test
    public void privateResultPlaysInTheExternalPlayerOnlyWhenPaidFor() throws Exception {
        // Installing this package lets the app find the external player it launches.
        PackageInfo player = new PackageInfo();
        player.packageName = "com.mxtech.videoplayer.ad";
        player.applicationInfo = new ApplicationInfo();
        player.applicationInfo.packageName = player.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(player);

        SearchActivity unpaid = search(true, true);
        query(unpaid, "Private Film 1");
        // Without a package covering the title, the screen toasts and finishes instead of starting
        // the player.
        unpaid.itemsGrid.performItemClick(null, 0, 0);
        host.settleUntil(unpaid::isFinishing);
        assertEquals("This content is not in your package.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unpaid).getNextStartedActivity());

        // After the VIP grant the same result starts the external player on the stream URL; the
        // play count is 2, one request for each attempt.
        host.backend().grantPackage("demo", "VIP");
        SearchActivity paid = search(true, true);
        query(paid, "Private Film 1");
        paid.itemsGrid.performItemClick(null, 0, 0);
        host.settleUntil(() -> shadowOf(paid).peekNextStartedActivity() != null);
        Intent play = shadowOf(paid).getNextStartedActivity();
        assertNotNull(play);
        assertEquals("com.mxtech.videoplayer.ad", play.getComponent().getPackageName());
        assertTrue(play.getDataString().startsWith(host.backend().streamOf("x01")));
        assertEquals(2, host.backend().requestCount("vod/play"));

        // No answer at all: nothing is played, and the screen says so.
        SearchActivity unanswered = search(true, true);
        // The query runs while the backend is still up, so there is a result to click after it
        // stops.
        query(unanswered, "Private Film 1");
        host.backend().stop();
        unanswered.itemsGrid.performItemClick(null, 0, 0);
        // The failed request ends in the background, so the test waits for the error toast before
        // checking it.
        host.settleUntil(() -> unanswered.getString(R.string.label_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(unanswered.getString(R.string.label_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unanswered).getNextStartedActivity());
    }
}
