/*
 * A Glide transformation that returns the given resource unchanged and adds nothing to the disk
 * cache key, so the shared INSTANCE can fill any slot needing a transformation.
 */
package app.image;

import java.security.MessageDigest;

import android.content.Context;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransformation implements Transformation {
    public static final IdentityTransformation INSTANCE = new IdentityTransformation();

    @Override
    public final Resource transform(Context context, Resource resource,
            int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
