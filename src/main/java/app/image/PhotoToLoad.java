/*
 * Both runnables carry this pair: the URL that is loaded and used as the cache key, and the view
 * that receives the result.
 */
package app.image;

import android.widget.ImageView;

/**
 * One request of ImageLoader: the URL and the view it is for.
 */
public final class PhotoToLoad {

    public final String url;
    public final ImageView view;

    public PhotoToLoad(String url, ImageView view) {
        this.url = url;
        this.view = view;
    }
}
