/*
 * Listens for an image load and, when it succeeds, steps two view switchers on the main screen
 * forward or back so the new image shows. The mode picks the direction. The host's context must be
 * a MainActivity or the cast throws. Failed loads, and modes 1 and 3, change nothing.
 */
package app.tvui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melvizo.tvapp.MainActivity;

public final class ImageFlipListener implements RequestListener<Drawable> {

    public final int mode;
    public final RequestTask host;

    public ImageFlipListener(RequestTask host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        flipViews();
        // Returning false lets Glide go on to put the image into its target as usual.
        return false;
    }

    public final void flipViews() {
        switch (mode) {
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
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false here also leaves failure handling to the target.
        return false;
    }

    public final void onLoadStarted() {
    }
}
