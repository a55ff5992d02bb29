/*
 * Robolectric tests that drive the package and payment screens against a backend that AppHost
 * starts and signs in to as demo on a tablet before each test, then stops afterwards. Each test
 * launches a screen and clicks its views. It then lets the main looper and the network run through
 * host.settle or host.settleUntil and checks toasts, dialogs, view text and the backend's
 * per-route request counts. The backend answers unpaid or pending unless setPurchaseResult,
 * setPaymentStatus, setCouponResult or clearSessions changes it partway through a test. The
 * helpers buy, open, start and assertPollingStopped wrap the click, confirm, follow and wait steps
 * that the tests repeat.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bgnung.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.tvui.ActivityApiTask;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue #18: packages and payments. The stand-in answers unpaid or pending; only these tests set an outcome
 * (setPurchaseResult, setPaymentStatus, setCouponResult).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PaymentsJobTest {

    /**
     * The two status routes that the QR and TM screens poll; requestCount on them tells how many
     * polls have happened so far.
     */
    private static final String QR_CHECK = "user/payment/qr/ajax_checkqr.php";
    private static final String TM_CHECK = "user/payment/truemoney/check_status";

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own AppHost,
     * backend and session.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // The backend is started first, then demo signs in as a tablet; the phone tests sign in
        // again with the phone device type.
        host.startBackend();
        host.signIn("demo", "demo1234", "tablet");
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so no backend is left running into the next
        // test.
        host.stop();
    }

    @Test
    public void buyingAPackageWithPointsShowsTheAnswerAndReloadsTheSummary() throws Exception {
        PackagesActivity packages = (PackagesActivity) host.launch(AppHost.intentFor(PackagesActivity.class.getName()));
        // The 500 ms lets the account summary arrive, so the balance label holds 150 before
        // anything is bought.
        host.settle(Duration.ofMillis(500));
        assertEquals("Your points balance: 150", packages.pointsPackage.getText().toString());
        // Switches to the packages tab, whose grid lists three packages for demo.
        packages.btnPackages.performClick();
        assertEquals(3, packages.listPackage.getAdapter().getCount());

        // With the default purchase answer the order is only pending, so the backend balance stays
        // at 150.
        buy(packages.listPackage, 0);
        assertEquals("Your order is waiting for approval", ShadowToast.getTextOfLatestToast());
        assertEquals("150", host.backend().userField("demo", "balance"));

        // Once purchases complete, the same package is bought and the summary reloads: 150 falls
        // to 50, so package 0 costs 100 points.
        host.backend().setPurchaseResult("done");
        buy(packages.listPackage, 0);
        assertEquals("Account updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Your points balance: 50", packages.pointsPackage.getText().toString());
    }

    @Test
    public void packageDearerThanTheBalanceAsksForATopUpAndBuysNothing() {
        PackagesActivity packages = (PackagesActivity) host.launch(AppHost.intentFor(PackagesActivity.class.getName()));
        host.settle(Duration.ofMillis(500));
        GridView list = packages.listPackage;

        // Position 2 costs more than the 150 points. The refusal dialog hides its positive button,
        // so the purchase cannot be confirmed, and no buy request ever reaches the backend.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not enough points!", shadowOf(refusal).getTitle().toString());
        assertEquals("Please Top Up First", shadowOf(refusal).getMessage().toString());
        assertEquals(View.GONE, refusal.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(0, host.backend().requestCount("new/buy/package"));
    }

    @Test
    public void agentAndCouponTabsShowTheStandInsAnswers() throws Exception {
        PackagesActivity packages = (PackagesActivity) host.launch(AppHost.intentFor(PackagesActivity.class.getName()));
        host.settle(Duration.ofMillis(500));
        // The agent tab's contact text comes from the backend's answer.
        packages.btnAgent.performClick();
        assertEquals("Reseller Demo, Line: @demo-reseller, Tel. 020-000-000", packages.contactAgent.getText().toString());

        packages.btnCoupon.performClick();
        // An empty code is refused locally with a toast before any request is sent.
        packages.submitCoupon.performClick();
        assertEquals("Please Your Enter Code", ShadowToast.getTextOfLatestToast());
        packages.numberCoupon.setText("ABC123");
        packages.submitCoupon.performClick();
        // Waits up to 3000 ms for the answer, which echoes the code back inside the refusal text.
        host.settleUntil(() -> packages.resultCoupon.getText().length() > 0, 3000);
        assertEquals("Coupon code ABC123 is not valid", packages.resultCoupon.getText().toString());
        assertEquals(View.VISIBLE, packages.resultCoupon.getVisibility());

        // With coupons accepted, a successful submit closes the screen, so the wait is on
        // isFinishing rather than on text.
        host.backend().setCouponResult("ok");
        packages.submitCoupon.performClick();
        host.settleUntil(packages::isFinishing, 3000);
        assertEquals("Your Account has Been updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrTabShowsTheCodeAndPollsWhilePendingUntilSuccess() throws Exception {
        PackagesActivity packages = (PackagesActivity) host.launch(AppHost.intentFor(PackagesActivity.class.getName()));
        // No settle is needed before clicking: packageQR hides itself and containerQR shows the
        // code while polling starts.
        packages.btnQR.performClick();
        packages.packageQR.performClick();
        // While the status stays pending, two polls arrive within 7000 ms and no dialog opens.
        host.settleUntil(() -> host.backend().requestCount(QR_CHECK) >= 2, 7000);
        assertEquals(View.VISIBLE, packages.containerQR.getVisibility());
        assertEquals(View.GONE, packages.packageQR.getVisibility());
        assertEquals(2, host.backend().requestCount(QR_CHECK));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The next poll after the status turns to success opens the result dialog.
        host.backend().setPaymentStatus("success");
        host.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 7000);
        assertEquals("Your order has been processed successfully",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // 6000 ms is longer than the QR polling interval, so an unchanged count proves polling
        // stopped after success.
        assertPollingStopped(QR_CHECK, 6000);
    }

    @Test
    public void qrTabWithoutPaymentInformationSaysSoAndDoesNotPoll() throws Exception {
        PackagesActivity packages = (PackagesActivity) host.launch(AppHost.intentFor(PackagesActivity.class.getName()));
        // Ending the sessions before the QR click makes the payment-information request fail.
        host.backend().clearSessions();
        packages.btnQR.performClick();
        packages.packageQR.performClick();
        host.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000);

        assertEquals("Cannot get Payment information, please try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, packages.loadingQR.getVisibility());
        assertEquals(View.GONE, packages.containerQR.getVisibility());
        // The condition is expected never to hold, so this simply waits 1500 ms and then confirms
        // that no poll was ever sent.
        host.settleUntil(() -> host.backend().requestCount(QR_CHECK) > 0, 1500);
        assertEquals(0, host.backend().requestCount(QR_CHECK));
    }

    @Test
    public void trueMoneyTabPollsTheCodeUntilRefused() throws Exception {
        PackagesActivity packages = (PackagesActivity) host.launch(AppHost.intentFor(PackagesActivity.class.getName()));
        packages.btnTM.performClick();
        // The submitted code is sent, and the first check answer gives the waiting text.
        packages.numberTM.setText("50001234567890");
        packages.submitTM.performClick();
        // Waits for exactly one check, so the text asserted below is the first poll's answer.
        host.settleUntil(() -> host.backend().requestCount(TM_CHECK) == 1, 3000);
        assertEquals("Waiting for payment", packages.resultTM.getText().toString());

        // The refused status arrives on the second poll, within 12000 ms, and the count of two
        // shows polling stopped right there.
        host.backend().setPaymentStatus("danger");
        host.settleUntil(() -> "Payment refused".equals(packages.resultTM.getText().toString()), 12000);
        assertEquals("Payment refused", packages.resultTM.getText().toString());
        assertEquals(2, host.backend().requestCount(TM_CHECK));
        // 11000 ms is passed as longer than the TM polling interval.
        assertPollingStopped(TM_CHECK, 11000);
    }

    @Test
    public void pollingEndsWhenItsScreenCloses() throws Exception {
        // start keeps the ActivityController, so the test can drive the lifecycle down to destroy,
        // which a plain launch does not allow.
        ActivityController<PackagesActivity> packages = start(PackagesActivity.class);
        packages.get().btnQR.performClick();
        packages.get().packageQR.performClick();
        // Both screens now poll the same QR route, so the count below covers them together.
        ActivityController<ActivityPay_phone> pay = start(ActivityPay_phone.class);
        pay.get().qrPayButton.performClick();
        host.settleUntil(() -> host.backend().requestCount(QR_CHECK) >= 2, 3000);
        assertEquals("Waiting for payment", pay.get().qrErrorText.getText().toString());

        // Destroying both screens must stop every poll they began; otherwise the count keeps
        // rising during the wait below.
        packages.pause().stop().destroy();
        pay.pause().stop().destroy();

        assertPollingStopped(QR_CHECK, 6000);
    }

    @Test
    public void tabletPayFormsSendCouponBankAndTrueMoneyAndShowTheAnswers() throws Exception {
        // The tablet top-up path goes OtherSetting to ActivityPay, whose grid opens the coupon
        // form at 0, the bank form at 1 and the TM form at 2.
        Activity settings = host.launch(AppHost.intentFor(OtherSetting.class.getName()));
        ((OtherSetting) settings).topUpButton.performClick();
        ActivityPay pay = (ActivityPay) host.follow(settings, Duration.ofMillis(500));

        AccountPayCoupons coupon = (AccountPayCoupons) open(pay, 0);
        // The space in the code is kept, and the answer echoes the code exactly as typed.
        coupon.codeEdit.setText("XYZ 9");
        coupon.submitButton.performClick();
        host.settleUntil(() -> coupon.errorText.getText().length() > 0, 3000);
        assertEquals("Coupon code XYZ 9 is not valid", coupon.errorText.getText().toString());

        AccountPayBank bank = (AccountPayBank) open(pay, 1);
        // The bank list loads asynchronously; the backend supplies three entries.
        host.settleUntil(() -> bank.bankSpinner.getCount() > 0, 3000);
        assertEquals(3, bank.bankSpinner.getCount());
        bank.bankSpinner.setSelection(1);
        bank.dateEdit.performClick();
        // DatePickerDialog months are zero-based, so month index 2 is written as 03 in the
        // day/month/two-digit-year field text.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 2, 7);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        bank.timeEdit.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the pickers' listeners write into the fields before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07/03/24", bank.dateEdit.getText().toString());
        assertEquals("09:05", bank.timeEdit.getText().toString());
        bank.amountEdit.setText("300");
        bank.submitButton.performClick();
        host.settleUntil(() -> bank.errorText.getText().length() > 0, 3000);
        // The bank form's answer echoes the amount of 300.
        assertEquals("Your transfer of 300 is waiting for confirmation", bank.errorText.getText().toString());

        AccountPayTm trueMoney = (AccountPayTm) open(pay, 2);
        TextView status = trueMoney.findViewById(R.id.txtErr);
        trueMoney.codeEdit.setText("50001234567890");
        trueMoney.submitButton.performClick();
        host.settleUntil(() -> status.getText().length() > 0, 3000);
        // The TM form writes the status and the message joined by a colon.
        assertEquals("pending:Waiting for payment", status.getText().toString());
    }

    @Test
    public void phonePayScreenShowsTheCouponTrueMoneyAndQrAnswers() throws Exception {
        // Signing in again as a phone makes the phone pay screen the one in use.
        host.signIn("demo", "demo1234", "phone");
        Activity menu = host.launch(AppHost.intentFor(OtherSetting_Phone.class.getName()));
        ((OtherSetting_Phone) menu).topUpView.performClick();
        ActivityPay_phone pay = (ActivityPay_phone) host.follow(menu, Duration.ofMillis(500));

        // The card path sends a coupon code, and its answer lands in trueMoneyErrorText, the view
        // the TM path also uses.
        pay.cardPayButton.performClick();
        pay.cardEditText.setText("CPN1");
        pay.cardButton.performClick();
        host.settleUntil(() -> pay.trueMoneyErrorText.getText().length() > 0, 3000);
        assertEquals("Coupon code CPN1 is not valid", pay.trueMoneyErrorText.getText().toString());
        assertTrue(pay.trueMoneyErrorText.isShown());

        // Calling onBackPressed directly leaves the open form, so the next method's button can be
        // clicked on the same pay screen.
        pay.onBackPressed();
        pay.trueMoneyButton.performClick();
        pay.trueMoneyEditText.setText("777");
        pay.trueMoneySubmitButton.performClick();
        host.settleUntil(() -> pay.trueMoneyErrorText.getText().toString().startsWith("pending"), 3000);
        assertEquals("pending:Waiting for payment", pay.trueMoneyErrorText.getText().toString());
        assertTrue(pay.trueMoneyErrorText.isShown());

        pay.onBackPressed();
        pay.qrPayButton.performClick();
        host.settleUntil(() -> pay.qrErrorText.getText().length() > 0, 3000);
        assertEquals("Waiting for payment", pay.qrErrorText.getText().toString());
        // Once polling sees success, the screen finishes and leaves a dialog whose message begins
        // with Payment Success!.
        host.backend().setPaymentStatus("success");
        host.settleUntil(pay::isFinishing, 7000);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Payment Success!"));
        assertPollingStopped(QR_CHECK, 6000);
    }

    @Test
    public void qrPollWithoutAStatusKeepsTheLastAnswerAndPollsOn() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        ActivityPay_phone pay = (ActivityPay_phone) host.launch(AppHost.intentFor(ActivityPay_phone.class.getName()));
        pay.qrPayButton.performClick();
        host.settleUntil(() -> pay.qrErrorText.getText().length() > 0, 3000);
        int polls = host.backend().requestCount(QR_CHECK);

        // Ending the sessions after the first answer leaves later polls without a status.
        host.backend().clearSessions();
        // More than one further poll must arrive within 12000 ms; the text and screen still being
        // unchanged shows polling goes on and a statusless answer is ignored.
        host.settleUntil(() -> host.backend().requestCount(QR_CHECK) > polls + 1, 12000);

        assertEquals("Waiting for payment", pay.qrErrorText.getText().toString());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void payFormsShowASubmitWithoutAnAnswerAsAnError() throws Exception {
        // Each form is launched straight away with its mode extra, skipping the ActivityPay grid.
        AccountPayCoupons coupon = (AccountPayCoupons) host.launch(AppHost.intentFor(AccountPayCoupons.class.getName()).putExtra("mode", "c"));
        AccountPayBank bank = (AccountPayBank) host.launch(AppHost.intentFor(AccountPayBank.class.getName()).putExtra("mode", "b"));
        host.settleUntil(() -> bank.bankSpinner.getCount() > 0, 3000);
        // The sessions end only after the bank list has loaded, so only the two submits go
        // unanswered.
        host.backend().clearSessions();

        coupon.codeEdit.setText("XYZ 9");
        coupon.submitButton.performClick();
        bank.amountEdit.setText("300");
        bank.submitButton.performClick();
        host.settleUntil(() -> coupon.errorText.length() > 0 && bank.errorText.length() > 0, 3000);

        // A submit with no answer shows the label_error string rather than an empty text.
        assertEquals(coupon.getString(R.string.label_error), coupon.errorText.getText().toString());
        assertEquals(bank.getString(R.string.label_error), bank.errorText.getText().toString());
    }

    @Test
    public void planCheckShowsItsStatusOnTheTrueMoneyScreen() {
        AccountPayTm trueMoney = (AccountPayTm) host.launch(AppHost.intentFor(AccountPayTm.class.getName()));
        TextView status = trueMoney.findViewById(R.id.txtErr);
        // The check URL is built from apiServer, the api_path string and the TM status route with
        // code 777.
        String url = AccountPayTm.apiServer + trueMoney.getString(R.string.api_path) + "user/payment/truemoney/check_status/?code=777";

        // The task runs directly against the TM screen. Unlike the submit path, which shows
        // status:message, this check puts only the bare status into txtErr and makes it visible.
        new ActivityApiTask(trueMoney, url, new String[1], 3).execute();
        host.settleUntil(() -> status.getText().length() > 0, 3000);

        assertEquals("pending", status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
    }

    @Test
    public void phonePackagesFromTheMenuBuyWithPointsOrPayForTheRest() throws Exception {
        host.signIn("demo", "demo1234", "phone");
        Activity menu = host.launch(AppHost.intentFor(OtherSetting_Phone.class.getName()));
        ((OtherSetting_Phone) menu).packagesView.performClick();
        // The phone package screen is reached from the phone menu through host.follow.
        ActivityPackage packages = (ActivityPackage) host.follow(menu, Duration.ofMillis(500));
        host.settle(Duration.ofMillis(500));
        // After loading, position holds 150, the same figure as demo's points balance.
        assertEquals(Integer.valueOf(150), packages.position);

        buy(packages.gridView, 0);
        assertEquals("Your order is waiting for approval", ShadowToast.getTextOfLatestToast());

        GridView list = packages.gridView;
        // On the phone, the package dearer than the balance is not refused: the phone pay screen
        // opens with the package code VIP.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent payment = shadowOf(packages).getNextStartedActivity();
        assertEquals(ActivityPay_phone.class.getName(), payment.getComponent().getClassName());
        assertEquals("VIP", payment.getStringExtra("PACKAGE_CODE"));

        // The lowbalance account's package at position 1 can only be bought through a reseller, so
        // a dialog says so and no activity starts.
        host.signIn("lowbalance", "pass5678", "phone");
        ActivityPackage noTrueMoney = (ActivityPackage) host.launch(AppHost.intentFor(ActivityPackage.class.getName()));
        host.settle(Duration.ofMillis(500));
        // The item click passes a null view; the screen needs only the position and id.
        noTrueMoney.gridView.performItemClick(null, 1, 1);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .endsWith("Please contact your reseller to buy this package."));
        assertNull(shadowOf(noTrueMoney).getNextStartedActivity());
    }

    @Test
    public void packageAndPayScreensWhoseSummaryDoesNotComeStayOpen() {
        // No answer at all: the account summary cannot be parsed.
        host.backend().stop();
        PackagesActivity packages = (PackagesActivity) host.launch(AppHost.intentFor(PackagesActivity.class.getName()));
        ActivityPackage phonePackages = (ActivityPackage) host.launch(AppHost.intentFor(ActivityPackage.class.getName()));
        ActivityPay_phone pay = (ActivityPay_phone) host.launch(AppHost.intentFor(ActivityPay_phone.class.getName()));
        // Two seconds gives the failed requests time to finish.
        host.settle(Duration.ofSeconds(2));

        // Each screen falls back to defaults instead of closing: a position of 0 and the TM button
        // left visible.
        assertEquals(Integer.valueOf(0), phonePackages.position);
        assertEquals(View.VISIBLE, pay.trueMoneyButton.getVisibility());
        assertFalse(packages.isFinishing() || phonePackages.isFinishing() || pay.isFinishing());
    }

    /** Clicks a package, confirms the purchase and lets the answer come back. */
    private void buy(GridView list, int position) throws InterruptedException {
        // Counting first means the wait below ends on this purchase's request, not an earlier one.
        int before = host.backend().requestCount("new/buy/package");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Confirms the purchase in the dialog that the item click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settleUntil(() -> host.backend().requestCount("new/buy/package") > before, 3000);
        // The extra 500 ms lets the answer's toast and the summary reload appear after the request
        // is counted.
        host.settle(Duration.ofMillis(500));
    }

    /** Opens a payment form from ActivityPay's grid, as the user picks it. */
    private Activity open(ActivityPay pay, int position) {
        GridView grid = pay.gridView;
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // follow waits 300 ms for the form that the grid click started, and returns it.
        Activity form = host.follow(pay, Duration.ofMillis(300));
        host.settle(Duration.ofMillis(300));
        return form;
    }

    /** Starts a screen as the system does for the app's plain intent, keeping its controller to close it. */
    private <T extends Activity> ActivityController<T> start(Class<T> type) {
        // setup drives create, start and resume; the controller is returned so the caller can
        // later pause, stop and destroy the screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, AppHost.intentFor(type.getName())).setup();
        host.settle(Duration.ofMillis(300));
        return controller;
    }

    /** The endpoint gets no further request for longer than its polling period. */
    private void assertPollingStopped(String route, long period) throws InterruptedException {
        // Takes a snapshot of the count before waiting.
        int count = host.backend().requestCount(route);
        // The condition never holds, so the looper runs for the whole period without ending early.
        host.settleUntil(() -> false, period);
        assertEquals(count, host.backend().requestCount(route));
    }

}
