/*
 * Drives count-down dialogs and overlay auto-hide for several screens, with `kind` choosing what
 * each tick and the finish do and how `target` is cast. Kind 0 shows the seconds left on a
 * `LoggedAlert` and logs the user out at the end. Kinds 1 to 3 hide the `RerunPlayerActivity2`
 * overlays for the timers that `SpinnerSelectionListener` starts. Kind 4 folds away the
 * `VodPlayer2` menus and overlay. Kind 5 and every other kind compare two measured speeds and
 * offer a server switch. The caller must pass a target whose type matches the kind, or the cast
 * throws `ClassCastException` when the timer fires.
 */
package app.tvui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bgnung.android.R;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.LoggedAlert;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.RerunPlayerActivity2;
import com.melvizo.tvapp.VodPlayer2;
import com.melvizo.tvapp.SpeedTestActivity;
import com.melvizo.tvapp.SpeedTest_Phone;

import speedtest.SpeedResultHolder;

public final class DialogCountdownTimer extends CountDownTimer {

    /**
     * Kinds 0 to 5 have their own `onFinish` branches, and any other value takes the default,
     * speed-test-on-phone branch; only kind 0 reacts to ticks.
     */
    public final int kind;
    /**
     * Cast by kind: 0 `LoggedAlert`, 1 to 3 `SpinnerSelectionListener`, 4 `VodPlayer2`, 5
     * `SpeedResultHolder`, any other `SpeedTestListener`.
     */
    public final Object target;

    /**
     * Both durations go straight to `CountDownTimer`, so ticks come every `countDownInterval` ms
     * until `millisInFuture` has passed, then `onFinish` runs once.
     */
    public DialogCountdownTimer(Object target, long millisInFuture, long countDownInterval, int kind) {
        super(millisInFuture, countDownInterval);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        switch (kind) {

            case 0: {
                LoggedAlert a = (LoggedAlert) target;
                // Integer division truncates to whole seconds: 12,300 ms left shows "12", and 999
                // ms shows "0".
                a.countdownText.setText(String.valueOf(millisUntilFinished / 1000));
                break;
            }

            // Other kinds show nothing while counting and only act in `onFinish`.
            default: {
                break;
            }
        }
    }

    @Override
    public void onFinish() {
        switch (kind) {

            // When the countdown ends, this sends ApiTask kind 3 and turns autologin off in
            // ihdfiveUserInfo, so that the login screen waits for the user. commit() writes
            // synchronously. It then finishes HomeActivity's static instance, which must be
            // non-null, and opens MainActivity.
            case 0: {
                LoggedAlert a = (LoggedAlert) target;
                Boolean enabled = HomeActivity.appUpToDate;
                a.getClass();
                // Runs on the thread pool, so it is not queued behind other `AsyncTask`s; the
                // alert is both the constructor argument and the execute parameter.
                new ApiTask(3, a).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, a);
                SharedPreferences.Editor editor = a.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                editor.putString("autologin", "nope");
                editor.commit();
                HomeActivity.instance.finish();
                Intent intent = new Intent(a.getApplicationContext(), MainActivity.class);
                a.startActivity(intent);
                // Started before finishing, so `MainActivity` takes over as the alert closes.
                a.finish();
                break;
            }

            // Kinds 1, 2 and 3 act alike; they differ only in which spinner listener kind built
            // the timer, and all hide through the static `hideOverlays` helper.
            case 1: {
                RerunPlayerActivity2 a = ((SpinnerSelectionListener) target).activity;
                RerunPlayerActivity2.hideOverlays(a);
                break;
            }

            case 2: {
                RerunPlayerActivity2 a = ((SpinnerSelectionListener) target).activity;
                RerunPlayerActivity2.hideOverlays(a);
                break;
            }

            case 3: {
                RerunPlayerActivity2 a = ((SpinnerSelectionListener) target).activity;
                RerunPlayerActivity2.hideOverlays(a);
                break;
            }

            case 4: {
                VodPlayer2 a = (VodPlayer2) target;
                a.hideTimer.cancel();
                // Each menu list is hidden only if it is showing, so lists already gone stay
                // untouched.
                if (a.qualityList.getVisibility() == View.VISIBLE)
                    a.qualityList.setVisibility(View.GONE);
                if (a.subsList.getVisibility() == View.VISIBLE)
                    a.subsList.setVisibility(View.GONE);
                if (a.audioList.getVisibility() == View.VISIBLE)
                    a.audioList.setVisibility(View.GONE);
                // overlayShown is cleared together with the overlay so the flag matches what is
                // on screen.
                a.overlay.setVisibility(View.GONE);
                a.overlayShown = false;
                // Returns to full-screen: status and navigation bars are hidden, and
                // `LAYOUT_STABLE` keeps the layout sized as if they were absent, so views do not
                // jump.
                a.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                break;
            }

            case 5: {
                SpeedResultHolder holder = (SpeedResultHolder) target;
                String url, isp;
                // Only a strictly higher `speedA` picks A; a tie goes to B, e.g. 40 against 40
                // gives url "3" and "ISP B".
                if (((SpeedTestActivity) holder.activity).speedA > ((SpeedTestActivity) holder.activity).speedB) {
                    url = "2";
                    isp = "ISP A";
                } else {
                    url = "3";
                    isp = "ISP B";
                }
                SpeedTestActivity activity = (SpeedTestActivity) holder.activity;
                String flatOfferText = "<font color='#ffffff'><b>Server " + isp + " is Best Now!</b><br><br>Do you really want to change to this server?</font>";
                // `toString()` keeps only the text of the parsed markup, so the dialog message is
                // the plain sentence.
                String message = Html.fromHtml(flatOfferText).toString();
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setMessage(message);
                String string_no = "<font color='#ffffff'>" + activity.getResources().getString(R.string.generic_no) + "</font>";
                // No goes to `DialogClickListener` kind 5; OK goes to `DialogClickHandler` kind 3
                // with the url picked above.
                alertBuilder.setNegativeButton(Html.fromHtml(string_no), new DialogClickListener(5, activity));
                String string_yes = "<font color='#ffffff'>" + activity.getResources().getString(R.string.generic_ok) + "</font>";
                alertBuilder.setPositiveButton(Html.fromHtml(string_yes), new DialogClickHandler(3, activity, url));
                AlertDialog dialog = alertBuilder.create();
                dialog.show();
                Button noButton;
                Button yesButton;
                // `AlertDialog` creates its buttons during `show()`, so `getButton` must come
                // after it or it returns null.
                noButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                yesButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Focus starts on No, so pressing the remote's centre key does not switch servers
                // by default.
                noButton.requestFocus();
                LinearLayout.LayoutParams rowParams = activity.rowParams;
                noButton.setLayoutParams(rowParams);
                yesButton.setLayoutParams(rowParams);
                noButton.setBackgroundResource(R.drawable.buttons);
                yesButton.setBackgroundResource(R.drawable.buttons);
                break;
            }

            // Phone variant of kind 5: the same choice from `firstSpeed` and `secondSpeed`, with
            // listener kinds 6 and 4, flat grey buttons whose colour follows focus through
            // `FocusColorListener` kinds 4 and 5, and no button focused at first.
            default: {
                SpeedTestListener holder = (SpeedTestListener) target;
                String url, isp;
                if (holder.phone.firstSpeed > holder.phone.secondSpeed) {
                    url = "2";
                    isp = "ISP A";
                } else {
                    url = "3";
                    isp = "ISP B";
                }
                SpeedTest_Phone activity = holder.phone;
                String flatOfferText = "<font color='#ffffff'><b>Server " + isp + " is Best Now!</b><br><br>Do you really want to change to this server?</font>";
                String message = Html.fromHtml(flatOfferText).toString();
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setMessage(message);
                String string_no = "<font color='#ffffff'>" + activity.getResources().getString(R.string.generic_no) + "</font>";
                alertBuilder.setNegativeButton(Html.fromHtml(string_no), new DialogClickListener(6, activity));
                String string_yes = "<font color='#ffffff'>" + activity.getResources().getString(R.string.generic_ok) + "</font>";
                alertBuilder.setPositiveButton(Html.fromHtml(string_yes), new DialogClickHandler(4, activity, url));
                AlertDialog dialog = alertBuilder.create();
                dialog.show();
                Button noButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button yesButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                noButton.setBackgroundColor(Color.parseColor("#333333"));
                noButton.setFocusable(true);
                yesButton.setBackgroundColor(Color.parseColor("#333333"));
                yesButton.setFocusable(true);
                noButton.setOnFocusChangeListener(new FocusColorListener(noButton, 4));
                yesButton.setOnFocusChangeListener(new FocusColorListener(yesButton, 5));
                break;
            }
        }
    }
}
