package cache.key;

import java.security.MessageDigest;

import image.BitmapPool;

import transform.Transformation;

import core.Resource;

/**
 * Returns the resource unchanged for any size. It adds nothing to the disk cache key, so using it
 * leaves keys as they were.
 */
public final class IdentityTransformation implements Transformation {
    public static final IdentityTransformation INSTANCE = new IdentityTransformation();

    @Override
    public final Resource transform(BitmapPool pool, Resource resource,
            int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
