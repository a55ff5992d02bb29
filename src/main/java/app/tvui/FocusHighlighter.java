/*
 * Changes how a control looks when it gains or loses focus, for one of several screens picked by
 * kind. Submit and cancel buttons take the accent background at full opacity when focused, and a
 * dark background at 0.6 opacity otherwise. The package grid swaps its selector between a drawable
 * and a transparent one. The player's time bar goes to full opacity on focus, and its hide timer
 * is then cancelled and the overlay shown. The view passed in is never used; the view changed is
 * always a field of the activity, which must be the class that matches kind.
 */
package app.tvui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;

import com.bgnung.android.R;
import com.melvizo.tvapp.AccountPassActivity;
import com.melvizo.tvapp.AccountPayBank;
import com.melvizo.tvapp.AccountPayCoupons;
import com.melvizo.tvapp.AccountPayTm;
import com.melvizo.tvapp.ActivityPackage;
import com.melvizo.tvapp.ForgetPassActivity;
import com.melvizo.tvapp.LoggedAlert;
import com.melvizo.tvapp.VodPlayer2;

public final class FocusHighlighter implements View.OnFocusChangeListener {
    // Selects which screen's view gets highlighted on focus.
    public final int kind;
    public final Activity activity;

    /**
     * The arguments come in the order activity, then kind, which is the reverse of ApiTask's
     * constructor.
     */
    public FocusHighlighter(Activity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int i = this.kind;
        Activity activity = this.activity;
        // The 0.6 default is used only by the player branch; the button branches write their alpha
        // directly.
        float alpha = 0.6f;
        switch (i) {
            case 0:
                AccountPassActivity accountPassActivity = (AccountPassActivity) activity;
                if (hasFocus) {
                    accountPassActivity.submitButton.setBackgroundResource(R.color.accent_material_dark_1);
                    accountPassActivity.submitButton.setAlpha(1.0f);
                    return;
                }
                // The dark color is read from the platform resources and set as a plain background
                // color.
                accountPassActivity.submitButton.setBackgroundColor(accountPassActivity.getResources().getColor(android.R.color.background_dark));
                accountPassActivity.submitButton.setAlpha(0.6f);
                return;
            case 1:
                AccountPayBank accountPayBank = (AccountPayBank) activity;
                if (hasFocus) {
                    accountPayBank.submitButton.setBackgroundResource(R.color.accent_material_dark_1);
                    accountPayBank.submitButton.setAlpha(1.0f);
                    return;
                }
                accountPayBank.submitButton.setBackgroundColor(accountPayBank.getResources().getColor(android.R.color.background_dark));
                accountPayBank.submitButton.setAlpha(0.6f);
                return;
            case 2:
                AccountPayCoupons accountPayCoupons = (AccountPayCoupons) activity;
                if (hasFocus) {
                    accountPayCoupons.submitButton.setBackgroundResource(R.color.accent_material_dark_1);
                    accountPayCoupons.submitButton.setAlpha(1.0f);
                    return;
                }
                accountPayCoupons.submitButton.setBackgroundColor(accountPayCoupons.getResources().getColor(android.R.color.background_dark));
                accountPayCoupons.submitButton.setAlpha(0.6f);
                return;
            case 3:
                AccountPayTm accountPayTm = (AccountPayTm) activity;
                if (hasFocus) {
                    accountPayTm.submitButton.setBackgroundResource(R.color.accent_material_dark_1);
                    accountPayTm.submitButton.setAlpha(1.0f);
                    return;
                }
                accountPayTm.submitButton.setBackgroundColor(accountPayTm.getResources().getColor(android.R.color.background_dark));
                accountPayTm.submitButton.setAlpha(0.6f);
                return;
            case 4:
                ActivityPackage activityPackage = (ActivityPackage) activity;
                AbsListView gridView = activityPackage.gridView;
                if (hasFocus) {
                    gridView.setSelector(activityPackage.getResources().getDrawable(R.drawable.selector));
                    return;
                }
                // A ColorDrawable of 0 is fully transparent, so the unfocused grid shows no
                // selection highlight.
                gridView.setSelector(new ColorDrawable(0));
                return;
            case 5:
                ForgetPassActivity forgetPassActivity = (ForgetPassActivity) activity;
                if (hasFocus) {
                    forgetPassActivity.submitButton.setBackgroundResource(R.color.accent_material_dark_1);
                    forgetPassActivity.submitButton.setAlpha(1.0f);
                    return;
                }
                // This screen falls back to a second accent color resource instead of the dark
                // background color.
                forgetPassActivity.submitButton.setBackgroundResource(R.color.accent_material_dark_2);
                forgetPassActivity.submitButton.setAlpha(0.6f);
                return;
            case 6:
                LoggedAlert loggedAlert = (LoggedAlert) activity;
                if (hasFocus) {
                    loggedAlert.cancelButton.setBackgroundResource(R.color.accent_material_dark_1);
                    loggedAlert.cancelButton.setAlpha(1.0f);
                    return;
                }
                loggedAlert.cancelButton.setBackgroundColor(loggedAlert.getResources().getColor(android.R.color.background_dark));
                loggedAlert.cancelButton.setAlpha(0.6f);
                return;
            // Any kind other than 0 to 6 is treated as the player.
            default:
                VodPlayer2 vodPlayer2 = (VodPlayer2) activity;
                View controlView = vodPlayer2.timeBar;
                if (hasFocus) {
                    alpha = 1.0f;
                }
                controlView.setAlpha(alpha);
                // Alpha is 1.0 exactly when the bar gained focus. Losing focus only dims the bar
                // and does not touch the timer or the overlay.
                if (alpha == 1.0f) {
                    vodPlayer2.hideTimer.cancel();
                    vodPlayer2.showOverlayBriefly();
                    return;
                }
                return;
        }
    }
}
