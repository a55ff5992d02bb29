package app.tvui;

import android.view.View;

import com.melvizo.tvapp.RerunPlayerActivity2;

//
// This class toggles the alpha of its target.
//
public final class FocusAlphaListener implements View.OnFocusChangeListener {

    /**
     * Every kind behaves the same: alpha 1.0 with focus and 0.5 without.
     */
    public final int kind;

    public FocusAlphaListener(int i2) {
        this.kind = i2;
    }

    // from interface android.view.View$OnFocusChangeListener
    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z2) {
        // Stays 0.5 unless focus is gained, so unfocused views are always half transparent.
        float alpha = 0.5f;
        switch (this.kind) {
            case 0:
                String session = RerunPlayerActivity2.session;
                if (z2) {
                    alpha = 1.0f;
                }
                view.setAlpha(alpha);
                return;
            case 1:
                String session2 = RerunPlayerActivity2.session;
                if (z2) {
                    alpha = 1.0f;
                }
                view.setAlpha(alpha);
                return;
            case 2:
                String session3 = RerunPlayerActivity2.session;
                if (z2) {
                    alpha = 1.0f;
                }
                view.setAlpha(alpha);
                return;
            case 3:
                String session4 = RerunPlayerActivity2.session;
                if (z2) {
                    alpha = 1.0f;
                }
                view.setAlpha(alpha);
                return;
            default:
                String session5 = RerunPlayerActivity2.session;
                if (z2) {
                    alpha = 1.0f;
                }
                view.setAlpha(alpha);
                return;
        }
    }
}
