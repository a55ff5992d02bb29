package app.image;

import android.content.Context;
import android.graphics.Typeface;

import java.util.concurrent.Callable;

public final class TypefaceLoader implements Callable {
    public final Context context;
    public final String cacheKey;
    public final int style;
    public final ImageLoader request;

    public TypefaceLoader(Context context, ImageLoader request, int style, String cacheKey) {
        this.context = context;
        this.request = request;
        this.style = style;
        this.cacheKey = cacheKey;
    }

    @Override
    public final Object call() {
        // Runs on whatever thread calls it. Only a non-null typeface is cached under cacheKey; the
        // result, code included, is returned either way.
        TypefaceResult result = TypefaceFetcher.fetchTypeface(this.context, this.request, this.style);
        Typeface typeface = result.typeface;
        if (typeface != null) {
            TypefaceFetcher.cache.put(this.cacheKey, typeface);
        }
        return result;
    }
}
