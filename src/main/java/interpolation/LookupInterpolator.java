/*
 * An interpolator that maps an input in [0,1] through a table of evenly spaced samples, blending
 * linearly between the two samples around the input. Inputs at or beyond either end are pinned to
 * 0 and 1.
 */
package interpolation;

import android.view.animation.Interpolator;

public abstract class LookupInterpolator implements Interpolator {
    public final float[] values;
    public final float step;

    public LookupInterpolator(float[] values) {
        this.values = values;
        // Spacing between samples; a table needs at least two values.
        step = 1f / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1f) {
            return 1f;
        }
        if (input <= 0f) {
            return 0f;
        }
        // pick the table segment containing the input and blend its two ends
        int segment = Math.min((int) ((this.values.length - 1) * input), this.values.length - 2);
        float step = this.step;
        float deltaFraction = (input - (segment * step)) / step;
        float start = this.values[segment];
        return (this.values[segment + 1] - start) * deltaFraction + start;
    }
}
