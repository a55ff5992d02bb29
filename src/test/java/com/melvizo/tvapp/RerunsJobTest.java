package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RerunsJobTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        host.startBackend();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void explore() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        host.backend().grantPackage("demo", "ALL");
        RerunActivity reruns = (RerunActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), RerunActivity.class));
        host.settle(Duration.ofSeconds(3));
        System.out.println("EXPLORE cats=" + reruns.categoryGallery.getAdapter().getCount());
        GridView grid = reruns.rerunGrid;
        System.out.println("EXPLORE grid=" + (grid.getAdapter() == null ? -1 : grid.getAdapter().getCount()));
        View row = grid.getAdapter().getView(0, null, grid);
        System.out.println("EXPLORE title=" + ((TextView) row.findViewById(com.bgnung.android.R.id.txt_title)).getText());
        grid.performItemClick(row, 0, 0);
        SerieDetails sd = (SerieDetails) host.follow(reruns, Duration.ofSeconds(2));
        System.out.println("EXPLORE sd=" + sd.titleText.getText() + " cast=" + sd.castText.getText());
        sd.seasonsGrid.performItemClick(null, 0, 0);
        SerieEpisodes se = (SerieEpisodes) host.follow(sd, Duration.ofSeconds(2));
        se.episodeGrid.performItemClick(null, 1, 0);
        RerunPlayerActivity2 p2 = (RerunPlayerActivity2) host.follow(se, Duration.ofSeconds(2));
        System.out.println("EXPLORE p2 uri=" + shadowOf(p2.videoView).getVideoURIString() + " pos=" + p2.positionText.getText() + " ep=" + p2.episodeNumber);
        shadowOf(p2.videoView).setDuration(2700000);
        shadowOf(p2.videoView).getOnPreparedListener().onPrepared(null);
        host.settle(Duration.ofSeconds(2));
        System.out.println("EXPLORE p2 title=" + p2.titleText.getText() + " max=" + p2.seekBar.getMax());
        p2.seekBar.setProgress(60000);
        new app.tvui.SeekListener(p2).onStopTrackingTouch(p2.seekBar);
        host.settle(Duration.ofSeconds(2));
        System.out.println("EXPLORE p2 title=" + p2.titleText.getText() + " pos=" + p2.videoView.getCurrentPosition());
        p2.btnNextClick(null);
        host.settle(Duration.ofSeconds(2));
        System.out.println("EXPLORE next uri=" + shadowOf(p2.videoView).getVideoURIString() + " ep=" + p2.episodeNumber + " listener=" + host.backend().requestCount("series/listener"));
        p2.finish();
        host.settle(Duration.ofSeconds(2));
    }
}
