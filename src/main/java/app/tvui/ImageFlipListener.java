package app.tvui;

import android.graphics.drawable.Drawable;

import com.melvizo.tvapp.MainActivity;
import imagerequest.ImageLoadListener;
import imagetarget.ImageTarget;
import imagedata.ImageDataSource;

/**
 * Image-load callback that flips both poster switchers after a load. Mode 0 steps forward and mode
 * 2 steps back. Modes 1 and 3 do nothing.
 */
public final class ImageFlipListener implements ImageLoadListener {

    public final int mode;
    public final RequestTask host;

    public ImageFlipListener(RequestTask host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onResourceReady(Object resource, Object model, ImageTarget target, ImageDataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        flipViews();
    }

    public final void flipViews() {
        switch (mode) {
            // host.context must be a MainActivity, or this cast throws ClassCastException.
            case 0:
        ((MainActivity) host.context).posterSwitcher.showNext();
        ((MainActivity) host.context).posterSwitcher2.showNext();
        break;

            case 1: break;

            case 2:
                ((MainActivity) host.context).posterSwitcher.showPrevious();
                ((MainActivity) host.context).posterSwitcher2.showPrevious();
                break;

            case 3: break;
        }
    }
    @Override
    public final void onLoadStarted() {
    }
}
