/*
 * Bitmap memory cache keyed by URL, with a byte budget of a quarter of the maximum heap. put adds
 * or replaces an entry and adjusts the running byte count. It then evicts from the least recently
 * used end until the count fits, all under the map's own lock.
 */
package app.tvui;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache of downloaded images for app.image.ImageLoader, keyed by URL. When the bitmaps
 * together pass a quarter of the heap, the least recently used ones are dropped.
 */
public final class ImageCache {

    // Access order: iteration starts at the least recently used entry.
    public final Map<String, Bitmap> entries = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    // Bytes held by the bitmaps in entries.
    public long currentSize = 0;
    /**
     * For example, a maximum heap of 256 MB gives a limit of 64 MB, counted in bitmap bytes.
     */
    private final long limit = Runtime.getRuntime().maxMemory() / 4;

    public ImageCache() {
    }

    /**
     * Stores the bitmap under the URL (a null bitmap counts 0 bytes), then evicts the oldest
     * entries while the total is over the limit.
     */
    public void put(String url, Bitmap bitmap) {
        synchronized (entries) {
            // Replacing an existing URL subtracts the old bitmap first, so the total never counts
            // both.
            Bitmap old = entries.put(url, bitmap);
            if (old != null) {
                currentSize -= old.getByteCount();
            }
            if (bitmap != null) {
                currentSize += bitmap.getByteCount();
            }
            Iterator<Map.Entry<String, Bitmap>> it = entries.entrySet().iterator();
            // The loop removes entries from the oldest end. If the new bitmap alone exceeds the
            // limit, everything is evicted including it, and the total drops to 0.
            while (currentSize > limit && it.hasNext()) {
                Bitmap b = it.next().getValue();
                if (b != null) {
                    currentSize -= b.getByteCount();
                }
                it.remove();
            }
        }
    }
}
