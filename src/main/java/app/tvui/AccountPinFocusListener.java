/*
 * Styles the PIN screen's submit button by focus state. On gaining focus it gets an accent
 * background at full opacity; on losing focus it gets the dark system background at 60% opacity.
 */
package app.tvui;

import android.view.View;

import com.bgnung.android.R;
import com.melvizo.tvapp.AccountPinActivity;

public final class AccountPinFocusListener implements View.OnFocusChangeListener {
    public final AccountPinActivity activity;

    public AccountPinFocusListener(AccountPinActivity accountPinActivity) { this.activity = accountPinActivity; }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        AccountPinActivity accountPinActivity = this.activity;
        if (hasFocus) {
            accountPinActivity.submitButton.setBackgroundResource(R.color.accent_material_dark_1);
            accountPinActivity.submitButton.setAlpha(1.0f);
            return;
        }
        // Losing focus sets a resolved color value rather than a resource, then dims the button so
        // the focused state stands out.
        accountPinActivity.submitButton.setBackgroundColor(accountPinActivity.getResources().getColor(android.R.color.background_dark));
        accountPinActivity.submitButton.setAlpha(0.6f);
    }
}
