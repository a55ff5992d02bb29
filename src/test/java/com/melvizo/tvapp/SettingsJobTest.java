/*
 * Drives the settings, account, language, speed-test and app-update screens under Robolectric,
 * using a landscape tablet-sized configuration. Each test starts the backend through a fresh
 * AppHost and, where needed, signs in. Screens are reached by clicking the app's own buttons;
 * host.follow takes over the started activity, and settle or settleUntil give background work time
 * to finish. Assertions read view text, the user settings and sessions the backend stored, request
 * counts, toasts, dialogs and the intents the screens start. tearDown stops the host and clears
 * FileProvider's static root cache, because each test gets different folders and stale roots would
 * break the install URIs.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.bgnung.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue #16: settings, language, speed test and app update, driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SettingsJobTest {

    /**
     * One host per test instance, so the backend, sign-in and launched activities never carry over
     * between tests.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
        // FileProvider keeps the roots it found for its authority in a static map; each test has other folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets reflection read the field whatever its access modifier; get(null)
        // reads it because the field is static.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void tvResolutionChosenInItsListIsStoredAndShownWhenSettingsOpenAgain() throws Exception {
        host.signIn("demo", "demo1234", "tablet");
        Activity menu = host.launch(AppHost.intentFor(OtherSetting_Phone.class.getName()));
        SettingsActivity settings = openSettings(menu);
        // A fresh account shows 720p as its stored TV quality.
        assertEquals("TV quality: 720p", settings.tvResButton.getText().toString());

        // Row 2 of the TV quality list is 480p; picking it stores the value under "v3_res".
        pick(settings, R.id.btnTvRes, 2);

        assertEquals("480p", host.backend().userSetting("demo", "v3_res"));
        // A newly opened SettingsActivity reloads the stored settings, so its label confirms what
        // the backend kept.
        assertEquals("TV quality: 480p", openSettings(menu).tvResButton.getText().toString());
    }

    @Test
    public void eachSettingsListStoresItsChoiceAndTheSwitchesAreKept() throws Exception {
        host.signIn("demo", "demo1234", "tablet");
        Activity menu = host.launch(AppHost.intentFor(OtherSetting_Phone.class.getName()));
        SettingsActivity settings = openSettings(menu);
        // These are the stored defaults a fresh account shows.
        assertEquals("TV server: Auto", settings.tvServerButton.getText().toString());
        assertEquals("VOD server: VOD Server 1", settings.vodServerButton.getText().toString());
        assertEquals("Subtitles: Thai", settings.vodSubButton.getText().toString());

        pick(settings, R.id.btnTvServer, 2);
        pick(settings, R.id.btnVodServer, 1);
        pick(settings, R.id.btnVodRes, 3);
        pick(settings, R.id.btnVodAudio, 1);
        pick(settings, R.id.btnVodSub, 1);
        // One click turns the external-player setting on; the VIP setting is never touched and
        // stays off.
        settings.mxButton.performClick();

        SettingsActivity again = openSettings(menu);
        assertEquals("TV server: ISP B", again.tvServerButton.getText().toString());
        assertEquals("VOD server: VOD Server 2", again.vodServerButton.getText().toString());
        assertEquals("VOD quality: 480p", again.vodResButton.getText().toString());
        assertEquals("Audio: Soundtrack", again.vodAudioButton.getText().toString());
        assertEquals("Subtitles: English", again.vodSubButton.getText().toString());
        assertEquals("MX Player: ON", again.mxButton.getText().toString());
        assertEquals("VIP OFF", again.vipButton.getText().toString());
    }

    @Test
    public void externalPlayerSwitchStoresTheStateItIsFlippedTo() throws Exception {
        host.signIn("demo", "demo1234", "tablet");
        Activity menu = host.launch(AppHost.intentFor(OtherSetting_Phone.class.getName()));
        SettingsActivity settings = openSettings(menu);
        // The switch is looked up by id because the activity exposes no field for it.
        Switch external = settings.findViewById(R.id.switchExtPlayer);

        external.performClick();
        assertTrue(external.isChecked());
        // The flip is stored: a newly opened settings screen reads ON after the first click and
        // OFF after the second.
        assertEquals("MX Player: ON", openSettings(menu).mxButton.getText().toString());
        external.performClick();
        assertEquals("MX Player: OFF", openSettings(menu).mxButton.getText().toString());
    }

    @Test
    public void otherSettingShowsAccountAndSettingsStoresChoicesAndLogsOut() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        OtherSetting screen = (OtherSetting) host.launch(AppHost.intentFor(OtherSetting.class.getName()));
        // Gives the account and settings load half a second before its fields are read.
        host.settle(Duration.ofMillis(500));
        assertEquals("demo", screen.nameView.getText().toString());
        assertEquals("0812345678", screen.phoneView.getText().toString());
        assertEquals("No package", screen.packageView.getText().toString());
        assertEquals("150", screen.pointsView.getText().toString());
        // selected() checks which background drawable a button was given, so exactly one button of
        // each group is highlighted.
        assertTrue(selected(screen.quality720Button) && selected(screen.serverAutoButton) && selected(screen.langThaiButton));
        assertFalse(selected(screen.quality1080Button) || selected(screen.serverBButton) || selected(screen.langEngButton));

        screen.quality1080Button.performClick();
        screen.serverBButton.performClick();
        screen.langEngButton.performClick();
        // The choices are saved asynchronously; waiting until both the server and the audio value
        // have arrived lets the remaining checks run on stored data. The English language button
        // stores "Soundtrack" as the default VOD audio.
        host.settleUntil(() -> "Soundtrack".equals(host.backend().userSetting("demo", "vod_default_audio"))
                && "ISP B".equals(host.backend().userSetting("demo", "v3_server")), 3000);
        assertEquals("1080p", host.backend().userSetting("demo", "v3_res"));
        assertTrue(selected(screen.quality1080Button) && !selected(screen.quality720Button));

        screen.logoutButton.performClick();
        // Logout asks for confirmation first; pressing the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The backend drops the session some time after the login screen starts, so the test waits
        // up to three seconds for it.
        host.settleUntil(() -> host.backend().sessionOf("demo") == null, 3000);
        assertNull(host.backend().sessionOf("demo"));
    }

    @Test
    public void phoneMenuShowsTheAccountAndItsLogoutLeavesTheLoginScreenWaiting() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        OtherSetting_Phone menu = (OtherSetting_Phone) host.launch(AppHost.intentFor(OtherSetting_Phone.class.getName()));
        // The login count is taken before logout so the test can show that the login screen does
        // not sign in again by itself.
        int logins = host.backend().requestCount("user/loginnew");
        menu.accountView.performClick();
        AccountActivity account = (AccountActivity) host.follow(menu, Duration.ofMillis(500));
        host.settle(Duration.ofMillis(500));
        assertEquals("demo", account.nameText.getText().toString());
        // Both arrays are indexed together: each menu entry must start the screen at the same
        // index.
        int[] entries = {R.id.btnSetting, R.id.btnEditPin, R.id.btnTopUp, R.id.btnPackages, R.id.btnHelp};
        Class<?>[] screens = {SettingsActivity.class, AccountPinActivity.class, ActivityPay_phone.class, ActivityPackage.class,
            HelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            // getNextStartedActivity consumes the intent it returns, so each pass of the loop sees
            // only the start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        menu.logoutView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity shown = host.follow(menu, Duration.ofSeconds(2));

        assertEquals(MainActivity.class, shown.getClass());
        host.settleUntil(() -> host.backend().sessionOf("demo") == null, 3000);
        assertNull(host.backend().sessionOf("demo"));
        // The login buttons are visible, and the unchanged count below shows no new login request
        // was sent.
        assertEquals(View.VISIBLE, ((MainActivity) shown).buttonLayout.getVisibility());
        assertEquals(logins, host.backend().requestCount("user/loginnew"));
    }

    @Test
    public void languageDialogSwitchesTheAppAndLabelsNameTheirLanguage() {
        // The launcher screen hands over to MainActivity within five seconds; no sign-in is needed
        // to change the language.
        Activity shown = host.follow(host.launch(AppHost.launcherIntent()), Duration.ofSeconds(5));
        MainActivity login = (MainActivity) shown;
        // The login screen starts in "lo" before any choice is made.
        assertEquals("lo", login.currentLang);
        assertEquals("ລາວ", login.langLabel.getText().toString());
        assertEquals("ເຂົ້າສູ່ລະບົບ", ((TextView) login.findViewById(R.id.button11)).getText().toString());

        // Each row holds a language code, its label and the login button text in that language;
        // the last row returns to the starting language.
        String[][] choices = {{"en", "English", "Login"}, {"th", "ไทย", "เข้าสู่ระบบ"}, {"lo", "ລາວ", "ເຂົ້າສູ່ລະບົບ"}};
        int[] radios = {R.id.radio_en, R.id.radio_th, R.id.radio_lo};
        for (int i = 0; i < choices.length; i++) {
            login.langLabel.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            RadioGroup group = dialog.findViewById(R.id.radio_group);
            assertEquals(choices[i][1], ((android.widget.RadioButton) group.findViewById(radios[i])).getText().toString());
            group.check(radios[i]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.settle(Duration.ofMillis(200));
            // Confirming a language finishes the login screen so that a new one is created with
            // the new locale.
            assertTrue(login.isFinishing());
            login = (MainActivity) host.follow(login, Duration.ofSeconds(1));

            assertEquals(choices[i][0], login.currentLang);
            assertEquals(choices[i][1], login.langLabel.getText().toString());
            assertEquals(choices[i][2], ((TextView) login.findViewById(R.id.button11)).getText().toString());
            assertEquals(choices[i][0], login.getResources().getConfiguration().getLocales().get(0).getLanguage());
            // A freshly launched payment screen also gets the chosen locale, so the choice applies
            // across the app, not just to one activity.
            Activity pay = host.launch(AppHost.intentFor(ActivityPay.class.getName()));
            assertEquals(choices[i][0], pay.getResources().getConfiguration().getLocales().get(0).getLanguage());
        }
    }

    @Test
    public void tabletSpeedTestTimesBothServersAndSwitchesToTheFasterOne() throws Exception {
        host.signIn("demo", "demo1234", "tablet");
        Activity other = host.launch(AppHost.intentFor(OtherSetting.class.getName()));
        other.findViewById(R.id.btnSpeedtest).performClick();
        SpeedTestActivity test = (SpeedTestActivity) host.follow(other, Duration.ofMillis(500));

        test.startTestButton.performClick();
        // Both servers are timed before the offer dialog appears; the wait allows up to eight
        // seconds.
        host.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000);

        assertEquals("Server A", test.server1Text.getText().toString());
        assertEquals("Server B", test.server2Text.getText().toString());
        assertEquals(View.GONE, test.status1Bar.getVisibility());
        assertEquals(View.GONE, test.status2Bar.getVisibility());
        // Server A measured faster, so the offer names ISP A.
        assertTrue(test.speedA > test.speedB);
        assertEquals(SpeedTestActivity.formatBitrate(test.speedB), test.speedBText.getText().toString());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("Server ISP A is Best Now!"));

        // Accepting stores ISP A as the user's server, shows a confirmation toast and closes the
        // test screen.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(Duration.ofMillis(300));
        assertEquals("ISP A", host.backend().userSetting("demo", "v3_server"));
        assertEquals("Change server is completed...", ShadowToast.getTextOfLatestToast());
        assertTrue(test.isFinishing());
    }

    @Test
    public void phoneSpeedTestTimesBothServersAndSwitchesToTheFasterOne() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        Activity menu = host.launch(AppHost.intentFor(OtherSetting_Phone.class.getName()));
        SettingsActivity settings = openSettings(menu);
        settings.findViewById(R.id.btnSpeedtest).performClick();
        SpeedTest_Phone test = (SpeedTest_Phone) host.follow(settings, Duration.ofMillis(500));

        test.findViewById(R.id.btnStartTest).performClick();
        // isIdle turns false as soon as the test starts, before any result arrives.
        assertFalse(test.isIdle);
        host.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000);

        assertEquals(View.VISIBLE, test.statusView.getVisibility());
        assertEquals(View.GONE, test.secondProgressView.getVisibility());
        assertEquals("Server B", test.secondNameView.getText().toString());
        assertTrue(test.firstSpeed > test.secondSpeed);
        assertEquals(SpeedTest_Phone.formatSpeed(test.secondSpeed), test.secondSpeedView.getText().toString());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("Server ISP A is Best Now!"));

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(Duration.ofMillis(300));
        assertEquals("ISP A", host.backend().userSetting("demo", "v3_server"));
        assertTrue(test.isFinishing());
    }

    @Test
    public void newerVersionShowsChangeLogAndHandsTheDownloadedApkToTheInstaller() throws Exception {
        // With the backend's last version set to 34, launching the app brings up the update
        // dialog.
        host.backend().setLastVersion(34);
        MainActivity login = (MainActivity) host.follow(host.launch(AppHost.launcherIntent()), Duration.ofSeconds(5));

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is the new-version string followed by the change log lines the backend
        // returned.
        assertEquals(login.getString(R.string.new_version_text) + "Faster start\nNew player", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity can still
        // return it below.
        host.settleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);

        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The downloaded APK is handed over as a FileProvider content URI, not a file path.
        assertEquals("content://com.bgnung.android.fileprovider/dl/bgnung/app.apk", install.getData().toString());
        // The read grant lets the installer open that content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(login.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bgnung/app.apk");
        // The file holds exactly the body the backend served, so the download really completed.
        assertEquals("backend stand-in update", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertTrue(login.isFinishing());
    }

    @Test
    public void theUpdateButtonsOfTheSettingsScreensInstallTheApkOfTheServerTheAppIsSetTo() throws Exception {
        host.backend().setLastVersion(34);
        host.follow(host.launch(AppHost.launcherIntent()), Duration.ofSeconds(5));
        host.signIn("demo", "demo1234", "phone");
        Activity settings = openSettings(host.launch(AppHost.intentFor(OtherSetting_Phone.class.getName())));
        Activity other = host.launch(AppHost.intentFor(OtherSetting.class.getName()));
        for (Activity screen : new Activity[] {settings, other}) {
            File apk = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bgnung/app.apk");
            // The APK left by the previous screen is deleted, so each screen's content check
            // proves its own download.
            apk.delete();
            screen.findViewById(R.id.btnUpdate).performClick();
            host.settleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000);

            Intent install = shadowOf(screen).getNextStartedActivity();
            assertEquals("content://com.bgnung.android.fileprovider/dl/bgnung/app.apk", install.getData().toString());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals("backend stand-in update", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aFailedUpdateDownloadStartsNoInstallerAndTheScreenStays() throws Exception {
        host.backend().setLastVersion(34);
        MainActivity login = (MainActivity) host.follow(host.launch(AppHost.launcherIntent()), Duration.ofSeconds(5));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        host.signIn("demo", "demo1234", "phone");
        Activity settings = openSettings(host.launch(AppHost.intentFor(OtherSetting_Phone.class.getName())));
        Activity other = host.launch(AppHost.intentFor(OtherSetting.class.getName()));
        // Every update path is prepared before the backend stops, so only the downloads themselves
        // fail.
        host.backend().stop();

        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settings.findViewById(R.id.btnUpdate).performClick();
        other.findViewById(R.id.btnUpdate).performClick();
        host.settle(Duration.ofSeconds(2));

        // A failed download shows an error toast, and the loop below checks that no installer was
        // started and no screen closed.
        assertEquals("Update error!", ShadowToast.getTextOfLatestToast());
        for (Activity screen : new Activity[] {login, settings, other}) {
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void speedTestsAndSettingsWithoutAnAnswerShowNoneAndTheScreensStayUsable() throws Exception {
        host.signIn("demo", "demo1234", "tablet");
        SpeedTestActivity tablet = (SpeedTestActivity) host.launch(AppHost.intentFor(SpeedTestActivity.class.getName()));
        SpeedTest_Phone phone = (SpeedTest_Phone) host.launch(AppHost.intentFor(SpeedTest_Phone.class.getName()));
        // The tablet bar's visibility before the test is kept, so the test can show it was left
        // unchanged.
        int shown = tablet.status1Bar.getVisibility();
        // Clearing sessions makes both speed-test requests fail while the screens stay open.
        host.backend().clearSessions();

        tablet.startTestButton.performClick();
        phone.findViewById(R.id.btnStartTest).performClick();
        // testFinished is set once the phone screen gives up, which bounds the wait.
        host.settleUntil(() -> phone.testFinished, 5000);
        assertEquals(phone.getString(R.string.label_error), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, tablet.status1Bar.getVisibility());
        phone.onBackPressed();
        tablet.onBackPressed();
        assertTrue(phone.isFinishing() && tablet.isFinishing());

        // With the backend stopped, OtherSetting loads nothing; eight seconds leave time for its
        // requests to fail.
        host.backend().stop();
        OtherSetting screen = (OtherSetting) host.launch(AppHost.intentFor(OtherSetting.class.getName()));
        host.settle(Duration.ofSeconds(8));
        // The name stays empty and no option is highlighted, yet the screen opened without
        // crashing.
        assertEquals("", screen.nameView.getText().toString());
        assertFalse(selected(screen.quality720Button) || selected(screen.serverAutoButton) || selected(screen.langThaiButton));
    }

    @Test
    public void appAtTheLastVersionOffersNoUpdate() throws Exception {
        MainActivity login = (MainActivity) host.follow(host.launch(AppHost.launcherIntent()), Duration.ofSeconds(5));
        // At the default version no update dialog appears, and the login buttons show straight
        // away.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, login.buttonLayout.getVisibility());

        host.signIn("demo", "demo1234", "tablet");
        Activity menu = host.launch(AppHost.intentFor(OtherSetting_Phone.class.getName()));
        openSettings(menu).findViewById(R.id.btnUpdate).performClick();
        // Pressing the update button in settings reports that the app is already at the last
        // version.
        assertEquals("Already Updated to the last version", ShadowToast.getTextOfLatestToast());
    }

    /** Opens SettingsActivity from the phone settings menu and lets it load the stored settings. */
    private SettingsActivity openSettings(Activity menu) throws InterruptedException {
        // The request count is taken before the click, so the wait below ends only after this
        // SettingsActivity has made its own request.
        int loads = host.backend().requestCount("settings");
        menu.findViewById(R.id.btnSetting).performClick();
        SettingsActivity settings = (SettingsActivity) host.follow(menu, Duration.ofMillis(500));
        host.settleUntil(() -> host.backend().requestCount("settings") > loads, 3000);
        // The extra 300 ms let the settings response reach the labels before they are read.
        host.settle(Duration.ofMillis(300));
        return settings;
    }

    /** Clicks a settings button, follows to its list and picks the row at a position. */
    private void pick(Activity settings, int buttonId, int position) throws InterruptedException {
        settings.findViewById(buttonId).performClick();
        Activity list = host.follow(settings, Duration.ofMillis(500));
        ListView rows = list.findViewById(R.id.listView);
        // The list fills asynchronously; rows can be clicked only once its adapter exists.
        host.settleUntil(() -> rows.getAdapter() != null, 3000);
        // The clicked row is built from the adapter, and its position doubles as the item id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // Choosing a row finishes the list, returning to the settings screen.
        assertTrue(list.isFinishing());
    }

    private static boolean selected(View button) {
        // Compares the resource a button's background was created from with the selected-button
        // drawable.
        return shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.buttons_selected;
    }

}
