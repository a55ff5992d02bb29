/*
 * Drives the account-related screens end to end under Robolectric, against a local backend that
 * AppHost starts before each test and stops after it. Each test signs in the same user, works the
 * real widgets through public fields and waits with settleUntil for the asynchronous answer. It
 * then checks both the screen and the backend's stored user fields and request counts. Tests that
 * need a failure stop the backend or clear its sessions partway through.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.bgnung.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account job: the account screen (summary, save, password change), the password and PIN screens, and the
 * reseller's contact, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    /**
     * A fresh host per test, since JUnit creates a new instance for each test method.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.startBackend();
        // Every test starts with a live session for this user, held by the backend started just
        // before.
        host.signIn("demo", "demo1234", "phone");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The account screen as the app starts it (no extras), once its summary has come. */
    private AccountActivity account() throws InterruptedException {
        // The summary arrives asynchronously, so a non-empty name field is the sign that it has
        // been applied.
        AccountActivity account = (AccountActivity) host.launch(AppHost.intentFor(AccountActivity.class.getName()));
        host.settleUntil(() -> account.nameText.length() > 0);
        return account;
    }


    /** Fills the password fields and presses the account screen's save button. */
    private void save(AccountActivity account, String oldPass, String newPass, String confirmPass) {
        // Cleared first so the caller's settleUntil on errorText waits for this save's message,
        // not the previous one.
        account.errorText.setText("");
        account.oldPassEdit.setText(oldPass);
        account.newPassEdit.setText(newPass);
        account.confirmPassEdit.setText(confirmPass);
        account.submitButton.performClick();
    }

    @Test
    public void homeDrawerOpensAccountThatShowsAndSavesPhoneAndEmail() throws Exception {
        HomeActivity home = (HomeActivity) host.launch(AppHost.intentFor(HomeActivity.class.getName()));
        // Picks the account entry from the navigation drawer's menu without opening the drawer.
        home.navView.getMenu().performIdentifierAction(R.id.nav_account, 0);
        AccountActivity account = (AccountActivity) host.follow(home, Duration.ofSeconds(1));
        host.settleUntil(() -> account.nameText.length() > 0);

        assertEquals("demo", account.nameText.getText().toString());
        assertEquals("0812345678", account.phoneText.getText().toString());
        assertEquals("demo@example.com", account.emailEdit.getText().toString());

        account.phoneText.setText("0899000111");
        account.emailEdit.setText("new@example.com");
        // Empty password fields save only phone and email, with no password change.
        save(account, "", "", "");
        host.settleUntil(() -> account.errorText.length() > 0);

        // The backend stored the edited values, which shows they were sent.
        assertEquals("0899000111", host.backend().userField("demo", "phone"));
        assertEquals("new@example.com", host.backend().userField("demo", "email"));
        assertEquals("success , Account saved", account.errorText.getText().toString());
        // A successful save colours the message green; the failures below use red.
        assertEquals(Color.parseColor("#35B640"), account.errorText.getCurrentTextColor());
    }

    @Test
    public void accountPasswordChangeNeedsTheRightOldPassword() throws Exception {
        AccountActivity account = account();

        // A wrong old password is refused by the backend, and the stored password stays unchanged.
        save(account, "wrong", "secret99", "secret99");
        host.settleUntil(() -> account.errorText.length() > 0);
        assertEquals("error , Old password is not correct", account.errorText.getText().toString());
        assertEquals(Color.parseColor("#EC2810"), account.errorText.getCurrentTextColor());
        assertEquals("demo1234", host.backend().userField("demo", "password"));

        save(account, "demo1234", "secret99", "secret99");
        host.settleUntil(() -> account.errorText.length() > 0);
        assertEquals("success , Account saved", account.errorText.getText().toString());
        // signIn returning something other than "na" shows the new password now signs in.
        assertNotEquals("na", host.signIn("demo", "secret99", "phone"));
    }

    @Test
    public void accountStopsDifferingOrPartPasswordsBeforeSending() throws Exception {
        AccountActivity account = account();

        save(account, "demo1234", "secret99", "secret98");
        // The mismatch is caught on the screen, and the click sets the error synchronously, so no
        // waiting is needed.
        assertEquals("Password is not match ", String.valueOf(account.confirmPassEdit.getError()));

        // The earlier error is cleared so the following assertions can only pass on errors set by
        // the next click.
        account.confirmPassEdit.setError(null);
        save(account, "demo1234", "", "");
        // A fixed wait instead of settleUntil, since success here means nothing happens; any
        // request sent would be counted in that time.
        host.settle(Duration.ofMillis(500));
        assertEquals("Password is empty", String.valueOf(account.newPassEdit.getError()));
        assertEquals("Password is empty", String.valueOf(account.confirmPassEdit.getError()));

        assertEquals(0, host.backend().requestCount("user/saveaccount"));
    }

    @Test
    public void accountSaveWithAnEndedSessionLogsOut() throws Exception {
        host.launch(AppHost.intentFor(HomeActivity.class.getName()));
        AccountActivity account = account();
        // Ending every session on the backend makes the next save come back as a session failure.
        host.backend().clearSessions();

        save(account, "", "", "");
        // On that failure the screen finishes itself, opens MainActivity, shows the session toast
        // and sends a logout request.
        host.settleUntil(account::isFinishing);

        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Session Fail ,Please Login Again", ShadowToast.getTextOfLatestToast());
        // The logout request may arrive after the finish, so it is awaited before being counted
        // once.
        host.settleUntil(() -> host.backend().requestCount("user/logout") > 0);
        assertEquals(1, host.backend().requestCount("user/logout"));
    }

    @Test
    public void accountWhoseSummaryFailsStaysOpenWithEmptyFields() throws Exception {
        // No answer at all: the summary cannot be parsed.
        host.backend().stop();
        AccountActivity account = (AccountActivity) host.launch(AppHost.intentFor(AccountActivity.class.getName()));
        // There is nothing to wait for, so a fixed two seconds lets the failed request run its
        // course.
        host.settle(Duration.ofSeconds(2));

        assertEquals("", account.nameText.getText().toString());
        assertFalse(account.isFinishing());
    }

    @Test
    public void accountSaveKeepsQueryCharactersInThePasswordAndShowsAFailedSave() throws Exception {
        AccountActivity account = account();

        // &, + and % would change meaning inside a query string, so getting the password back
        // exactly shows it survived encoding.
        save(account, "demo1234", "p&ss+1%", "p&ss+1%");
        host.settleUntil(() -> account.errorText.length() > 0);
        assertEquals("success , Account saved", account.errorText.getText().toString());
        assertEquals("p&ss+1%", host.backend().userField("demo", "password"));
        // An empty query on the request URL shows the fields went in a POST body.
        assertEquals("", host.backend().lastUrlQuery("user/saveaccount"));

        // With the backend gone, the save gets no answer and shows the generic error label in red.
        host.backend().stop();
        save(account, "", "", "");
        host.settleUntil(() -> account.errorText.length() > 0);
        assertEquals(account.getString(R.string.label_error), account.errorText.getText().toString());
        assertEquals(Color.parseColor("#EC2810"), account.errorText.getCurrentTextColor());
    }

    @Test
    public void passwordScreenChangesThePasswordOnlyWithTheRightOldOne() throws Exception {
        AccountPassActivity pass = (AccountPassActivity) host.launch(AppHost.intentFor(AccountPassActivity.class.getName()));

        pass.oldPassEdit.setText("wrong");
        pass.newPassEdit.setText("secret99");
        pass.confirmPassEdit.setText("secret99");
        pass.submitButton.performClick();
        host.settleUntil(() -> pass.errorText.length() > 0);
        // Unlike the account screen, this one shows the backend message without a status prefix
        // and makes errorText visible.
        assertEquals("Old password is not correct", pass.errorText.getText().toString());
        assertEquals(View.VISIBLE, pass.errorText.getVisibility());

        pass.oldPassEdit.setText("demo1234");
        pass.submitButton.performClick();
        // Success closes the screen and confirms with a toast.
        host.settleUntil(pass::isFinishing);
        assertEquals("Password Changed", ShadowToast.getTextOfLatestToast());
        assertNotEquals("na", host.signIn("demo", "secret99", "phone"));
    }

    @Test
    public void passwordScreenPostsTheChangeWithTheSessionAndPasswordsOutOfTheUrl() throws Exception {
        AccountPassActivity pass = (AccountPassActivity) host.launch(AppHost.intentFor(AccountPassActivity.class.getName()));

        pass.oldPassEdit.setText("demo1234");
        // Spaces, &, + and = test the form encoding of the POST body.
        pass.newPassEdit.setText("a&b+c=d 9");
        pass.confirmPassEdit.setText("a&b+c=d 9");
        pass.submitButton.performClick();
        host.settleUntil(pass::isFinishing);

        assertEquals("Password Changed", ShadowToast.getTextOfLatestToast());
        assertEquals("a&b+c=d 9", host.backend().userField("demo", "password"));
        assertEquals(1, host.backend().requestCount("new/user/changepass"));
        // A request count of 1 with an empty URL query shows the session and passwords travelled
        // only in the body.
        assertEquals("", host.backend().lastUrlQuery("new/user/changepass"));
    }

    @Test
    public void passwordPinAndUnlockWithoutAnAnswerShowAnErrorOrARefusal() throws Exception {
        // All three screens stay alive at once, and clearing the sessions after they open makes
        // each of their submits fail on the backend.
        AccountPassActivity pass = (AccountPassActivity) host.launch(AppHost.intentFor(AccountPassActivity.class.getName()));
        AccountPinActivity pin = (AccountPinActivity) host.launch(AppHost.intentFor(AccountPinActivity.class.getName()));
        PinActivity unlock = (PinActivity) host.launch(AppHost.intentFor(PinActivity.class.getName()).putExtra("from", "tv"));
        host.backend().clearSessions();

        pass.oldPassEdit.setText("demo1234");
        pass.newPassEdit.setText("secret99");
        pass.confirmPassEdit.setText("secret99");
        pass.submitButton.performClick();
        pin.oldPinEdit.setText("1234");
        pin.newPinEdit.setText("4321");
        pin.confirmPinEdit.setText("4321");
        pin.submitButton.performClick();
        unlock.editText.setText("1234");
        unlock.findViewById(R.id.button2).performClick();
        // The three answers arrive in any order, so one wait covers all three signs.
        host.settleUntil(() -> pass.errorText.length() > 0 && pin.errorText.length() > 0
                && unlock.wrongPinText.getVisibility() == View.VISIBLE);

        assertEquals(pass.getString(R.string.label_error), pass.errorText.getText().toString());
        assertEquals(pin.getString(R.string.label_error), pin.errorText.getText().toString());
        // No screen closes on failure.
        assertTrue(!pass.isFinishing() && !pin.isFinishing() && !unlock.isFinishing());
    }

    @Test
    public void passwordScreenSendsNothingWhenTheNewPasswordsDiffer() {
        AccountPassActivity pass = (AccountPassActivity) host.launch(AppHost.intentFor(AccountPassActivity.class.getName()));

        pass.oldPassEdit.setText("demo1234");
        pass.newPassEdit.setText("secret99");
        pass.confirmPassEdit.setText("secret98");
        pass.submitButton.performClick();
        // Half a second is enough for a wrongly sent request to show up in the count.
        host.settle(Duration.ofMillis(500));

        assertEquals("The two new entries do not match.", pass.errorText.getText().toString());
        assertEquals(0, host.backend().requestCount("new/user/changepass"));
    }

    @Test
    public void pinScreenFromTheSettingsMenuChangesThePinOnlyWithTheRightOldOne() throws Exception {
        Activity menu = host.launch(AppHost.intentFor(OtherSetting_Phone.class.getName()));
        // Opens the PIN screen the way the phone settings menu does.
        menu.findViewById(R.id.btnEditPin).performClick();
        AccountPinActivity pin = (AccountPinActivity) host.follow(menu, Duration.ofMillis(500));

        pin.oldPinEdit.setText("1234");
        pin.newPinEdit.setText("4321");
        pin.confirmPinEdit.setText("4322");
        pin.submitButton.performClick();
        // The mismatch check runs before any request, so the error can be read right after the
        // click.
        assertEquals(pin.getString(R.string.pass_not_match), pin.errorText.getText().toString());
        // Cleared so the next wait sees the backend's answer, not this message.
        pin.errorText.setText("");

        pin.oldPinEdit.setText("9999");
        pin.newPinEdit.setText("4321");
        pin.confirmPinEdit.setText("4321");
        pin.submitButton.performClick();
        host.settleUntil(() -> pin.errorText.length() > 0);
        assertEquals("Old PIN is not correct", pin.errorText.getText().toString());

        pin.oldPinEdit.setText("1234");
        pin.submitButton.performClick();
        host.settleUntil(pin::isFinishing);
        assertEquals("PIN Changed", ShadowToast.getTextOfLatestToast());

        // The unlock screen now accepts the new PIN and enables the private area in the saved
        // preferences.
        PinActivity unlock = (PinActivity) host.launch(AppHost.intentFor(PinActivity.class.getName()).putExtra("from", "tv"));
        unlock.editText.setText("4321");
        unlock.findViewById(R.id.button2).performClick();
        host.settleUntil(unlock::isFinishing);
        assertTrue(unlock.getSharedPreferences("ihdfiveUserInfo", 0).getBoolean("private_enabled", false));
    }

    @Test
    public void helpFromTheSettingsMenuShowsTheResellersContact() throws Exception {
        Activity menu = host.launch(AppHost.intentFor(OtherSetting_Phone.class.getName()));
        menu.findViewById(R.id.btnHelp).performClick();
        HelpActivity help = (HelpActivity) host.follow(menu, Duration.ofMillis(500));
        // The contact arrives asynchronously and must equal the reseller field stored for the
        // user.
        host.settleUntil(() -> help.resellerContactText.length() > 0);

        assertEquals(host.backend().userField("demo", "reseller"), help.resellerContactText.getText().toString());
    }
}
