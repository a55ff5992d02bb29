package app.tvui;

import android.graphics.drawable.Drawable;

import com.melvizo.tvapp.HomeActivity;

import m1.ImageLoadListener;
import n1.ImageTarget;
import w0.ImageDataSource;

// Moves one of the home screen flippers once its image is ready
public final class FlipperImageListener implements ImageLoadListener {
    /**
     * 0 and 1 move the main flipper forward or back; 2 and 3 do the same for the second flipper.
     */
    public final int index;
    public final HomeActivity activity;

    public FlipperImageListener(HomeActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onResourceReady(Object resource, Object model, ImageTarget target, ImageDataSource dataSource, boolean firstResource) {
        int index = this.index;
        switch (index) {
            case 0:
                // A resource that is not a Drawable throws here, before the flipper moves.
                Drawable it = (Drawable) resource;
                flipImage();
                return;

            case 1:
                Drawable it2 = (Drawable) resource;
                flipImage();
                return;

            case 2:
                Drawable it3 = (Drawable) resource;
                flipImage();
                return;

            case 3:
                Drawable it4 = (Drawable) resource;
                flipImage();
                return;

            default:
                Drawable it5 = (Drawable) resource;
                // Any index above 3 reaches flipImage but moves nothing.
                flipImage();
        }
    }

    @Override
    public final void onLoadFailed() {
    }

    public final void flipImage() {
        int index = this.index;
        HomeActivity activity = this.activity;
        switch (index) {
            case 0:
                activity.mainFlipper.showNext();
                return;
            case 1:
                activity.mainFlipper.showPrevious();
                return;
            case 2:
                activity.secondFlipper.showNext();
                return;
            case 3:
                activity.secondFlipper.showPrevious();
                return;
            default:
                return;
        }
    }
}
