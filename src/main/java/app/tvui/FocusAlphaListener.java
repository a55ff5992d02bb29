/*
 * Dims a view when it loses focus and restores it when it gains focus, so the focused item stands
 * out.
 */
package app.tvui;

import android.view.View;

//
// This class toggles the alpha of its target.
//
public final class FocusAlphaListener implements View.OnFocusChangeListener {

    /**
     * Selects a switch branch, but every branch, default included, applies the same rule, so the
     * value does not change the result.
     */
    public final int kind;

    public FocusAlphaListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Unfocused alpha: a view losing focus ends at 0.5, and one gaining it ends at 1.0.
        float alpha = 0.5f;
        switch (this.kind) {
            case 0:
                if (hasFocus) {
                    alpha = 1.0f;
                }
                view.setAlpha(alpha);
                return;
            case 1:
                if (hasFocus) {
                    alpha = 1.0f;
                }
                view.setAlpha(alpha);
                return;
            case 2:
                if (hasFocus) {
                    alpha = 1.0f;
                }
                view.setAlpha(alpha);
                return;
            case 3:
                if (hasFocus) {
                    alpha = 1.0f;
                }
                view.setAlpha(alpha);
                return;
            default:
                if (hasFocus) {
                    alpha = 1.0f;
                }
                view.setAlpha(alpha);
                return;
        }
    }
}
