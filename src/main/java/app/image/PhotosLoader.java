/*
 * Touches the view only through the BitmapDisplayer it posts to the loader's Handler.
 */
package app.image;

import android.graphics.Bitmap;
import android.os.Handler;

import app.tvui.ImageCache;

/**
 * Runs on ImageLoader's pool: loads one request's bitmap, caches it and posts it to the view,
 * unless the view has meanwhile asked for another URL.
 */
public final class PhotosLoader implements Runnable {

    public final ImageLoader loader;
    public final PhotoToLoad photo;

    public PhotosLoader(ImageLoader loader, PhotoToLoad photo) {
        this.loader = loader;
        this.photo = photo;
    }

    @Override
    public final void run() {
        // This early check avoids loading anything for a request that is already stale.
        if (loader.isRequestStale(photo)) {
            return;
        }
        Bitmap bmp = ImageLoader.loadBitmap(loader, photo.url);
        ((ImageCache) loader.memoryCache).put(photo.url, bmp);
        // Loading can take a long time, so the check is repeated; the bitmap stays cached either
        // way, even when it is no longer shown.
        if (loader.isRequestStale(photo)) {
            return;
        }
        ((Handler) loader.handler).post(new BitmapDisplayer(loader, photo, bmp));
    }
}
