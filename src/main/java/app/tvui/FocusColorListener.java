/*
 * Swaps a button's background color as its focus changes. Every mode uses accent_material_dark_1
 * on gaining focus. Modes 0 to 3 use accent_material_dark_2 on losing focus, while mode 4 and any
 * other mode use the fixed color #333333. The view argument is ignored; only the button passed to
 * the constructor is repainted.
 */
package app.tvui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.bgnung.android.R;

public final class FocusColorListener implements View.OnFocusChangeListener {
    /**
     * Chooses only the unfocused color; the focused color is the same in every mode.
     */
    public final int mode;
    public final Button button;

    public FocusColorListener(Button button, int mode) {

        this.mode = mode;
        this.button = button;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Each case first maps hasFocus to state 1 (focused) or 2 (unfocused), then picks the
        // background from that state.
        switch(mode) {
            case 0:
        byte state;
        if (hasFocus) {
            state = 1;
        } else {
            state = 2;
        }

        switch(state) {
            case 1:
                this.button.setBackgroundResource(R.color.accent_material_dark_1);
                break;
            case 2:
                this.button.setBackgroundResource(R.color.accent_material_dark_2);
        }
        return;
            case 1:
        state = (byte)(hasFocus ? 1 : 2);
        switch(state) {
        case 1:
        this.button.setBackgroundResource(R.color.accent_material_dark_1);
        break;
        case 2:
        this.button.setBackgroundResource(R.color.accent_material_dark_2);
    }
        return;
            case 2:
        state = (byte)(hasFocus ? 1 : 2);
        switch(state) {
        case 1:
        this.button.setBackgroundResource(R.color.accent_material_dark_1);
        break;
        case 2:
        this.button.setBackgroundResource(R.color.accent_material_dark_2);
    }
        return;
            case 3:
        state = (byte)(hasFocus ? 1 : 2);
        switch(state) {
        case 1:
        this.button.setBackgroundResource(R.color.accent_material_dark_1);
        break;
        case 2:
        this.button.setBackgroundResource(R.color.accent_material_dark_2);
    }
        return;
            case 4:
        state = (byte)(hasFocus ? 1 : 2);
        switch(state) {
        case 1:
        this.button.setBackgroundResource(R.color.accent_material_dark_1);
        break;
        case 2:
        // parseColor reads the hex string as an opaque RGB color.
        this.button.setBackgroundColor(Color.parseColor("#333333"));
    }
        return;
            default:
        state = (byte)(hasFocus ? 1 : 2);
        switch(state) {
        case 1:
        this.button.setBackgroundResource(R.color.accent_material_dark_1);
        break;
        case 2:
        this.button.setBackgroundColor(Color.parseColor("#333333"));
    }
        return;
}
    }
}
