package app.tvui;

import android.app.AlertDialog;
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

import speedtest.PeedResultHolder;

/**
 * Countdown whose kind picks both the target type and the action. 0 is the LoggedAlert countdown,
 * 1 to 3 hide the rerun overlays, 4 hides the VOD controls, and 5 and any other kind show a
 * speed-test server dialog. The target must match the kind.
 */
public final class DialogCountdownTimer extends CountDownTimer {

    public final int kind;
    public final Object target;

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
                // Shows the remaining whole seconds. Integer division rounds down, so 4999 ms
                // shows 4.
                a.titleText.setText(String.valueOf(millisUntilFinished / 1000));
                break;
            }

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
                Boolean enabled = HomeActivity.enabledFlag;
                a.getClass();
                new ApiTask(3, a).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, a);
                SharedPreferences.Editor editor = a.getSharedPreferences("ihdfiveUserInfo", 0).edit();
                editor.putString("autologin", "nope");
                editor.commit();
                HomeActivity.instance.finish();
                Intent intent = new Intent(a.getApplicationContext(), MainActivity.class);
                a.startActivity(intent);
                a.finish();
                break;
            }

            // Kinds 1 to 3 do the same thing; only the spinner they came from differs.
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
                a.getWindow().getDecorView().setSystemUiVisibility(1798);
                break;
            }

            case 5: {
                PeedResultHolder holder = (PeedResultHolder) target;
                String url, ISP;
                // The faster of speedA and speedB is offered. A tie picks "3" and ISP B; for
                // example, 10 and 10 gives "3".
                if (((SpeedTestActivity) holder.activity).speedA > ((SpeedTestActivity) holder.activity).speedB) {
                    url = "2";
                    ISP = "ISP A";
                } else {
                    url = "3";
                    ISP = "ISP B";
                }
                SpeedTestActivity activity = (SpeedTestActivity) holder.activity;
                activity.getClass();
                String flatOfferText = "<font color='#ffffff'><b>Server " + ISP + " is Best Now!</b><br><br>Do you really want to change to this server?</font>";
                String message = Html.fromHtml(flatOfferText).toString();
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setMessage(message);
                String string_no = "<font color='#ffffff'>" + activity.getResources().getString(R.string.generic_no) + "</font>";
                alertBuilder.setNegativeButton(Html.fromHtml(string_no), new DialogClickListener(5, activity));
                String string_yes = "<font color='#ffffff'>" + activity.getResources().getString(R.string.generic_ok) + "</font>";
                // The positive button passes url ("2" or "3") to DialogClickHandler kind 3. The
                // negative button uses DialogClickListener kind 5.
                alertBuilder.setPositiveButton(Html.fromHtml(string_yes), new DialogClickHandler(3, activity, url));
                AlertDialog sAd = alertBuilder.create();
                sAd.show();
                Button s;
                Button p;
                s = sAd.getButton(DialogInterface.BUTTON_NEGATIVE);
                p = sAd.getButton(DialogInterface.BUTTON_POSITIVE);
                // Focus starts on the negative button, so the default choice declines the change.
                s.requestFocus();
                LinearLayout.LayoutParams t = activity.rowParams;
                s.setLayoutParams(t);
                p.setLayoutParams(t);
                s.setBackgroundResource(R.drawable.buttons);
                p.setBackgroundResource(R.drawable.buttons);
                break;
            }

            default: {
                // Phone variant. It makes the same server choice, but the buttons get a flat
                // colour and focus listeners instead of the drawable, and the handlers use kinds 4
                // and 6.
                SpeedTestListener holder = (SpeedTestListener) target;
                String url, ISP;
                if (holder.phone.firstSpeed > holder.phone.secondSpeed) {
                    url = "2";
                    ISP = "ISP A";
                } else {
                    url = "3";
                    ISP = "ISP B";
                }
                SpeedTest_Phone activity = holder.phone;
                activity.getClass();
                String flatOfferText = "<font color='#ffffff'><b>Server " + ISP + " is Best Now!</b><br><br>Do you really want to change to this server?</font>";
                String message = Html.fromHtml(flatOfferText).toString();
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setMessage(message);
                String string_no = "<font color='#ffffff'>" + activity.getResources().getString(R.string.generic_no) + "</font>";
                alertBuilder.setNegativeButton(Html.fromHtml(string_no), new DialogClickListener(6, activity));
                String string_yes = "<font color='#ffffff'>" + activity.getResources().getString(R.string.generic_ok) + "</font>";
                alertBuilder.setPositiveButton(Html.fromHtml(string_yes), new DialogClickHandler(4, activity, url));
                AlertDialog sAd = alertBuilder.create();
                sAd.show();
                Button s = sAd.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button p = sAd.getButton(DialogInterface.BUTTON_POSITIVE);
                s.setBackgroundColor(Color.parseColor("#333333"));
                s.setFocusable(true);
                p.setBackgroundColor(Color.parseColor("#333333"));
                p.setFocusable(true);
                s.setOnFocusChangeListener(new FocusColorListener(s, 4));
                p.setOnFocusChangeListener(new FocusColorListener(p, 5));
                break;
            }
        }
    }
}
