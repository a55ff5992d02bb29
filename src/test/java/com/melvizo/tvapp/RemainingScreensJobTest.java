/*
 * Drives screens through the app's own code under Robolectric, each test against a backend that
 * AppHost starts and signs demo into, and stops afterwards. The Messages tests open the message
 * screen from the extras it reads and check its buttons and where they lead. They also check that
 * OverlayService adds and removes its text view in the window manager, and that CrashLogHandler
 * logs an exception and passes it on. EveryActivity reads the manifest and makes one run per
 * declared activity on a phone and on a tablet. Each run launches the activity with its extras
 * from SENT, waits for its background tasks, and compares the shown view tree with the expected
 * layout.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tvui.CrashLogHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message screen, the session overlay, the crash handler and every other screen: each reached through the app's
 * own code, from the intent that starts it.
 */
@RunWith(Enclosed.class)
public class RemainingScreensJobTest {

    /** The message screen (nothing in the app starts it: the host does, with its intent), overlay, crash handler. */
    @RunWith(RobolectricTestRunner.class)
    public static class Messages {

        /**
         * A fresh host per test instance; setUp starts its backend and tearDown stops it, so no
         * test sees another's server or session.
         */
        private final AppHost host = new AppHost();

        @Before
        public void setUp() throws Exception {
            // The backend must run before signIn, which signs demo in on a phone-sized screen, so
            // every screen below opens signed in.
            host.startBackend();
            host.signIn("demo", "demo1234", "phone");
        }

        @After
        public void tearDown() {
            host.stop();
        }

        /**
         * Starts SaulDialogActivity the way the host does, with the message kind in "type" and the
         * body in "msg", and returns the launched instance so tests can reach its views directly.
         */
        private SaulDialogActivity message(String type, String msg) {
            Intent intent = AppHost.intentFor(SaulDialogActivity.class.getName());
            intent.putExtra("type", type).putExtra("msg", msg);
            return (SaulDialogActivity) host.launch(intent);
        }

        @Test
        public void aPrivateMessageShowsItsTextAndOkDismissesIt() {
            SaulDialogActivity dialog = message("privmsg", "Your package ends tomorrow");

            // A private message shows the whole msg as its text and hides the cancel button,
            // leaving OK as the only way out.
            assertEquals("Your package ends tomorrow", dialog.saulText.getText().toString());
            assertEquals(View.GONE, dialog.btnCancel.getVisibility());
            dialog.btnOK.performClick();
            assertTrue(dialog.isFinishing());
        }

        @Test
        public void aReminderOrAGoalGoesToItsChannelOrIsDismissed() {
            // A reminder's msg carries a channel code and the text, joined by "||"; only the text
            // part is shown.
            SaulDialogActivity reminder = message("reminder", "sp-one||The match starts now");
            assertEquals("The match starts now", reminder.saulText.getText().toString());
            reminder.btnOK.performClick();
            // OK on a reminder starts the native TV player on the channel taken from the msg,
            // passed as LASTCHANNEL, and closes the dialog.
            Intent player = shadowOf(reminder).getNextStartedActivity();
            assertEquals(TvExoPlayerActivityNative.class.getName(), player.getComponent().getClassName());
            assertEquals("sp-one", player.getStringExtra("LASTCHANNEL"));
            assertTrue(reminder.isFinishing());

            // A goal's msg has three parts (channel, score, text); unlike a private message it
            // shows a cancel button.
            SaulDialogActivity goal = message("goal", "sp-two||1-0||Goal for the home side");
            assertEquals("Goal for the home side", goal.saulText.getText().toString());
            assertEquals(View.VISIBLE, goal.btnCancel.getVisibility());
            goal.btnOK.performClick();
            assertEquals("sp-two", shadowOf(goal).getNextStartedActivity().getStringExtra("LASTCHANNEL"));

            // Cancel on a goal closes the dialog without starting anything, so
            // getNextStartedActivity finds nothing queued.
            SaulDialogActivity dismissed = message("goal", "sp-two||2-0||Second goal");
            dismissed.btnCancel.performClick();
            assertTrue(dismissed.isFinishing());
            assertNull(shadowOf(dismissed).getNextStartedActivity());
        }

        @Test
        public void theOverlayDrawsTheStoredSessionOverTheScreenUntilItStops() {
            // The session stored for demo at sign-in is the text the overlay is expected to draw.
            String session = host.backend().sessionOf("demo");
            // Only create runs here, and the test expects the overlay view to be in the window
            // manager from that point.
            ServiceController<OverlayService> overlay = Robolectric.buildService(OverlayService.class).create();
            Object windowManager = overlay.get().getSystemService(Context.WINDOW_SERVICE);
            // The shadow of the window manager lists every view added to it, which is how the
            // overlay's presence is checked.
            ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(windowManager);

            assertTrue(windows.getViews().contains(overlay.get().overlayText));
            // The session is split at length/2 with a line separator between the halves; for a
            // 9-character session half is 4, so the lines hold 4 and 5 characters.
            int half = session.length() / 2;
            assertEquals(session.substring(0, half) + System.lineSeparator() + session.substring(half),
                    overlay.get().overlayText.getText().toString());
            // Destroying the service must remove the view again, or the window manager would keep
            // a view of a stopped service.
            overlay.destroy();
            assertFalse(windows.getViews().contains(overlay.get().overlayText));
        }

        @Test
        public void theAppInstallsItsCrashHandlerWhichLogsTheExceptionAndHandsItOn() {
            // By the time a test runs, the app's startup has already made a CrashLogHandler the
            // default handler.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashLogHandler);

            // The handler found installed when the app starts, as Android's own that ends the process.
            List<Throwable> handedOn = new ArrayList<>();
            // A recording handler is the default only while the new CrashLogHandler is built,
            // because the test expects the constructor to keep whichever handler is default at
            // that moment and to hand exceptions on to it.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
            CrashLogHandler installed = new CrashLogHandler((MelviZo) RuntimeEnvironment.getApplication());
            // The app's handler goes back right away, so later tests see the default as the app
            // set it.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            IllegalStateException boom = new IllegalStateException("boom");
            PrintStream err = System.err;
            ByteArrayOutputStream logged = new ByteArrayOutputStream();
            // System.err becomes an autoflushing stream into a buffer to capture the logged trace;
            // the finally block restores it even if uncaughtException throws.
            System.setErr(new PrintStream(logged, true));
            try {
                installed.uncaughtException(Thread.currentThread(), boom);
            } finally {
                System.setErr(err);
            }
            // The log must hold the exception's class and message, and the recorder must have
            // received exactly this one exception instance.
            assertTrue(logged.toString().contains("IllegalStateException: boom"));
            assertEquals(Arrays.asList(boom), handedOn);
        }
    }

    /**
     * Every activity the manifest declares opens, signed in, from the intent the app sends it (the host's plain intent
     * where nothing in the app starts it), and shows every view of its own layout.
     */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class EveryActivity {

        /**
         * The extras the app puts on its intent, per activity; activities not named here get none. Nothing in the app
         * starts LoggedAlert, RerunPlayerActivity(2) or SaulDialogActivity: the host sends the extras their code reads.
         */
        private static final Map<String, Object[]> SENT = new HashMap<>();

        static {
            // Each entry is a flat key, value, key, value list; opensWithItsOwnLayout reads it two
            // at a time and picks the putExtra overload by the value's type.
            SENT.put("AccountPayBank", new Object[] {"mode", "b"});
            SENT.put("AccountPayCoupons", new Object[] {"mode", "c"});
            // PACKAGE_PRICE is an Integer, so it goes out through the int overload of putExtra,
            // not as a string.
            SENT.put("ActivityPay_phone", new Object[] {"PACKAGE_CODE", "P1", "PACKAGE_PRICE", 100});
            SENT.put("LoggedAlert", new Object[] {"msg", "alreadylogged|10.0.0.9"});
            SENT.put("MovieDetails", new Object[] {"movie_code", "m01", "movie_name_en", "Night Runner",
                "movie_youtubeid", "ytm01", "movie_runtime", "90", "movie_year", "2010", "available_res", "480,720", "movie_audio", "Thai",
                "movie_audio_id", "th", "movie_subtitles", "Thai", "lastpos", "NA", "has_mkv", "0"});
            SENT.put("PinActivity", new Object[] {"from", "tv"});
            SENT.put("RerunPlayerActivity", new Object[] {"LASTCHANNEL", "hd-ch3"});
            SENT.put("RerunPlayerActivity2", new Object[] {"TYPE", "tvr", "CODE", "hd-ch3"});
            SENT.put("SaulDialogActivity", new Object[] {"type", "privmsg", "msg", "Hello"});
            SENT.put("SerieDetails", new Object[] {"serie_code", "101", "serie_name", "Serie", "serie_youtubeid", "NA",
                "serie_seasons", "2", "available_res", "480,720", "serie_audio", "Thai", "serie_subtitles", "Thai",
                "serie_tags", "drama"});
            // The season is a map inside an ArrayList, so it is sent as one Serializable list
            // extra.
            HashMap<String, String> season = new HashMap<>();
            season.put("season_number", "1");
            // SerieDetails sends the season list on a tablet and the chosen season's number on a phone.
            SENT.put("SerieEpisodes tablet", new Object[] {"SERIE_NAME", "Serie", "SERIE_CODE", "101", "SEASON",
                new ArrayList<>(Arrays.asList(season)), "BG_URL", ""});
            // Keys with a screen suffix are used only when the bare activity name has no entry;
            // the phone variant sends SEASON as a plain string.
            SENT.put("SerieEpisodes phone", new Object[] {"SERIE_NAME", "Serie", "SERIE_CODE", "101", "SEASON", "1",
                "BG_URL", ""});
            SENT.put("SportChannelsActivity", new Object[] {"CHANNELICON1", "", "CHANNELICON2", "", "match_channel1",
                "sp-one", "match_channel2", "sp-two", "match_title", "A vs B"});
            SENT.put("TrailerActivity", new Object[] {"movie_youtubeid", "ytm01"});
            // CATPOSITION and SUBCATPOSITION are Integers, so the player receives int extras.
            SENT.put("TvExoPlayerActivityNative", new Object[] {"LASTCHANNEL", "hd-ch3", "LASTCHANNELICON", "hd-ch3",
                "LASTCHANNELNAME", "Channel 3", "CATPOSITION", 0, "SUBCATPOSITION", 0});
            SENT.put("VodPlayer2", new Object[] {"TYPE", "vod", "CODE", "m01", "SERVER", "0", "SEASON", "0", "EPISODE",
                "0", "LASTPOS_ID", "0"});
        }

        /** The layout each activity sets (phone, then tablet, where it picks by screen). */
        private static final String[][] LAYOUTS = {
            {"AccountActivity", "activity_account"}, {"AccountPassActivity", "activity_account_pass"},
            {"AccountPayBank", "activity_account_pay_bank"}, {"AccountPayCoupons", "activity_account_pay_coupons"},
            {"AccountPayTm", "activity_account_pay_tm"}, {"AccountPinActivity", "activity_account_pin"},
            {"ActivityPackage", "activity_package"}, {"ActivityPay", "activity_pay"}, {"ActivityPay_phone", "payphone"},
            {"ErrorActivity", "activity_error"}, {"ForgetPassActivity", "activity_forget_pass"},
            {"HelpActivity", "activity_help"}, {"HomeActivity", "activity_drawer_home", "activity_home"},
            {"IntroActivity", "activity_intro"}, {"LoggedAlert", "activity_logged_alert"},
            {"MainActivity", "activity_main"}, {"MovieActivity", "activity_movie"},
            {"MovieDetails", "activity_movie_details"}, {"OtherSetting", "activity_othersetting"},
            {"OtherSetting_Phone", "activity_othersetting_phone"}, {"PackagesActivity", "activity_packages"},
            {"PinActivity", "activity_pin"}, {"PrivateActivity", "activity_private"},
            {"RegisterActivity", "activity_register"},
            {"RerunActivity", "activity_rerun"}, {"RerunPlayerActivity", "activity_rerun_player"},
            {"RerunPlayerActivity2", "activity_rerun_player2"}, {"SaulDialogActivity", "activity_saul_dialog"},
            {"ScheduleActivity", "activity_schedule"}, {"SearchActivity", "activity_search"},
            {"SerieDetails", "activity_serie_details"}, {"SerieEpisodes", "activity_series_episodes"},
            {"SeriesActivity", "activity_series"}, {"SettingsActivity", "activity_settings"},
            {"SettingsTvRes", "activity_settings_tv_res"}, {"SettingsTvServer", "activity_settings_tv_server"},
            {"SettingsVodAudio", "activity_settings_vod_audio"}, {"SettingsVodSubs", "activity_settings_vod_audio"},
            {"SportActivity", "activity_sport"}, {"SportChannelsActivity", "activity_sport_channels"},
            {"TrailerActivity", "activity_trailer"}, {"TvExoPlayerActivityNative", "activity_tv_exo_player_native"},
            {"Tv_Home", "tv_home"}, {"VodPlayer2", "activity_vod_player2"},
            {"SettingsVodActivity", "activity_ettings_vod"},
            {"SettingsVodQuality", "activity_ettings_vod_quality"}, {"SpeedTestActivity", "activity_peed_test"},
            {"SpeedTest_Phone", "activity_peed_test_phone"},
        };

        /** Every activity the manifest declares, on a phone and on a tablet. */
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0} {1}")
        public static Collection<Object[]> activities() throws IOException {
            // Rows are keyed by activity name; a row's first layout is the phone one and its last
            // is the tablet one, the same layout when only one is given.
            Map<String, String[]> layouts = new HashMap<>();
            for (String[] row : LAYOUTS) {
                layouts.put(row[0], row);
            }
            // The manifest is read from a path relative to the working directory, so the tests
            // must run from the module's root.
            String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")),
                    StandardCharsets.UTF_8);
            // Captures the simple class name of each activity in the app's package whose
            // android:name comes first after the tag; declarations written any other way are not
            // matched.
            Matcher declared = Pattern.compile("<activity\\s+android:name=\"com\\.melvizo\\.tvapp\\.(\\w+)\"")
                    .matcher(manifest);
            List<Object[]> rows = new ArrayList<>();
            while (declared.find()) {
                // An activity missing from LAYOUTS gets the layout "?", for which getIdentifier
                // returns 0, so the test fails and names that layout.
                String[] row = layouts.getOrDefault(declared.group(1), new String[] {declared.group(1), "?"});
                // Two runs per activity; HomeActivity, for instance, yields (HomeActivity, phone,
                // activity_drawer_home) and (HomeActivity, tablet, activity_home).
                rows.add(new Object[] {row[0], "phone", row[1]});
                rows.add(new Object[] {row[0], "tablet", row[row.length - 1]});
            }
            return rows;
        }

        private final String name;
        private final String screen;
        private final String layout;
        private final AppHost host = new AppHost();

        public EveryActivity(String name, String screen, String layout) {
            this.name = name;
            this.screen = screen;
            this.layout = layout;
        }

        @Before
        public void setUp() throws Exception {
            // Qualifiers are set before the backend starts and before sign-in, so the app sees a
            // 1280x720dp landscape screen from the start; phone runs keep the default qualifiers.
            if (screen.equals("tablet")) {
                RuntimeEnvironment.setQualifiers("w1280dp-h720dp-land-mdpi");
            }
            host.startBackend();
            // The screen parameter also serves as the device kind given to signIn.
            host.signIn("demo", "demo1234", screen);
        }

        @After
        public void tearDown() {
            host.stop();
        }

        @Test
        public void opensWithItsOwnLayout() throws Exception {
            // The class is resolved in this test's own package, which is the package of the app's
            // activities.
            Intent intent = AppHost.intentFor(getClass().getPackage().getName() + "." + name);
            // The bare name wins; only when it has no entry is the name plus the screen tried,
            // such as "SerieEpisodes tablet", and failing both, no extras are sent.
            Object[] extras = SENT.getOrDefault(name, SENT.getOrDefault(name + " " + screen, new Object[0]));
            for (int i = 0; i < extras.length; i += 2) {
                // Each value picks its own putExtra overload; a value that is neither Integer nor
                // ArrayList must be a String, or the cast throws.
                if (extras[i + 1] instanceof Integer) {
                    intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
                } else if (extras[i + 1] instanceof ArrayList) {
                    intent.putExtra((String) extras[i], (ArrayList<?>) extras[i + 1]);
                } else {
                    intent.putExtra((String) extras[i], (String) extras[i + 1]);
                }
            }
            Activity activity = host.launch(intent);
            // The screen's own tasks finish here, so that none lands in the next test.
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            host.settleUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());

            // A missing layout name gives id 0, and the assertion's message is that layout name.
            int id = activity.getResources().getIdentifier(layout, "layout", "com.bgnung.android");
            assertTrue(layout, id != 0);
            // Inflating the expected layout afresh gives a reference tree: its root class must
            // match the activity's content root, and each of its ids must be found in the
            // activity.
            View own = LayoutInflater.from(activity).inflate(id, null);
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertEquals(own.getClass(), content.getChildAt(0).getClass());
            List<Integer> ids = new ArrayList<>();
            collectIds(own, ids);
            for (int viewId : ids) {
                assertNotNull(name + " lacks view " + Integer.toHexString(viewId), activity.findViewById(viewId));
            }
        }

        /**
         * Walks the tree depth-first and collects ids in the order they appear in the layout.
         */
        private static void collectIds(View view, List<Integer> ids) {
            // Ids from the layout only: a RadioGroup gives its unnamed buttons generated ones.
            if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
                // Resource ids carry a nonzero top byte (0x7f0a0012 >>> 24 is 0x7f, for example),
                // while generated ids are small counters whose top byte is 0, so only ids written
                // in the layout are kept.
                ids.add(view.getId());
            }
            // Children of every nested group are visited, so ids deep in the tree are checked too.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectIds(((ViewGroup) view).getChildAt(i), ids);
                }
            }
        }
    }
}
