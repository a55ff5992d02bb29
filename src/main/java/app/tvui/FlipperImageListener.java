/*
 * Moves one of the home activity's two view switchers when a Glide image request finishes loading.
 * Each listener is built with a fixed index, and onResourceReady passes every index to flipImage,
 * which reads it again to pick the switcher and the direction. Both callbacks return false, so
 * Glide still puts the drawable into its target and still handles failures its usual way. A failed
 * load flips nothing.
 */
package app.tvui;

import android.graphics.drawable.Drawable;

import com.melvizo.tvapp.HomeActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

// Moves one of the home screen flippers once its image is ready
public final class FlipperImageListener implements RequestListener<Drawable> {
    /**
     * Index 0 steps switcher forward and 1 steps it back; 2 steps switcher2 forward and 3 steps it
     * back; any other value leaves both unchanged.
     */
    public final int index;
    public final HomeActivity activity;

    public FlipperImageListener(HomeActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean firstResource) {
        int index = this.index;
        // Every branch does the same thing, so the index only matters inside flipImage.
        switch (index) {
            case 0:
                flipImage();
                return false;

            case 1:
                flipImage();
                return false;

            case 2:
                flipImage();
                return false;

            case 3:
                flipImage();
                return false;

            default:
                flipImage();
                return false;
        }
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // No flip on failure, so the switcher keeps showing its current child.
        return false;
    }

    public final void flipImage() {
        int index = this.index;
        HomeActivity activity = this.activity;
        switch (index) {
            case 0:
                activity.switcher.showNext();
                return;
            case 1:
                activity.switcher.showPrevious();
                return;
            case 2:
                activity.switcher2.showNext();
                return;
            case 3:
                activity.switcher2.showPrevious();
                return;
            default:
                return;
        }
    }
}
