package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import host.AppHost;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeJobTest {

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
    public void explore() throws Exception {
        String s = host.signIn("demo", "demo1234", "tablet");
        try (InputStream in = new URL("http://127.0.0.1:8765/api-m/vod/listener/?movie_code=m02&movie_lastposition=60000&user_loggedsession=" + s).openStream()) { in.readAllBytes(); }
        HomeActivity home = (HomeActivity) host.launch(AppHost.intentFor(HomeActivity.class.getName()));
        host.settle(Duration.ofSeconds(3));
        System.out.println("GRID " + (home.gridItems.getAdapter() == null ? null : home.gridItems.getAdapter().getCount()));
        for (it.sephiroth.android.library.widget.HListView l : new it.sephiroth.android.library.widget.HListView[]{home.catListTv, home.catListTvR, home.catListR, home.catListPopV, home.catListUpd, home.catListPopS, home.catListNS, home.catListSR, home.catListTGS, home.catListOGS}) {
            System.out.println("ROW " + l.getResources().getResourceEntryName(l.getId()) + " " + (l.getAdapter() == null ? null : l.getAdapter().getCount()) + " vis " + l.getVisibility());
        }
        System.out.println("HERO " + home.heroTitle.getText() + " / " + home.heroPlay.getText() + " / " + home.heroFav.getText());
        Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("NEXT " + next);
    }
}
