/*
 * Last step of a request: PhotosLoader posts it to the loader's Handler together with the bitmap
 * it loaded, which may be null.
 */
package app.image;

import android.graphics.Bitmap;

/**
 * Runs on the UI thread: shows the loaded bitmap, or the loading drawable when there is none,
 * unless the view has meanwhile asked for another URL.
 */
public final class BitmapDisplayer implements Runnable {

    public final ImageLoader loader;
    public final PhotoToLoad photo;
    public final Bitmap bitmap;

    public BitmapDisplayer(ImageLoader loader, PhotoToLoad photo, Bitmap bitmap) {
        this.loader = loader;
        this.photo = photo;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // Checked again because time passes between the post and this run; a stale request leaves
        // the view to the newer one.
        if (loader.isRequestStale(photo)) {
            return;
        }
        if (bitmap != null) {
            photo.view.setImageBitmap(bitmap);
        } else {
            photo.view.setImageResource(loader.placeholderRes);
        }
    }
}
