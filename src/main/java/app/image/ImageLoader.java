/*
 * Display first records which URL each ImageView last asked for, then serves the bitmap from the
 * memory cache or hands a PhotosLoader task to a fixed pool. The static loadBitmap takes the
 * loader as an argument, tries the file cache and otherwise downloads into the cache file before
 * decoding it. isRequestStale compares a request with the view's latest URL, so an image finishing
 * late is not shown in a view that has moved on. The font-request constructor reuses the same
 * untyped fields for its strings and certificate list.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.widget.ImageView;

import com.bgnung.android.R;

import app.tvui.ImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image cache loader: a memory cache, a file cache and a pool of threads that download images into
 * ImageViews, built by the (Context, int) constructor whatever the int. The (String, String, String, List)
 * constructor makes a font request instead (type 0), which only toString reads.
 */
public final class ImageLoader {

    /**
     * A synchronized map with weak keys, so an entry goes once its view is no longer referenced.
     * In font mode it holds the query.
     */
    public Object imageViews; // Map<ImageView,String>
    public Object fileCache; // FileCache
    public Object handler; // Handler
    public Object executorService; // ExecutorService
    /**
     * The loading drawable, shown when an image cannot be loaded.
     */
    public int placeholderRes;
    /**
     * In font mode it holds the provider authority.
     */
    public final Object memoryCache; // ImageCache

    /**
     * Type 0 makes toString print the font request. The image constructor stores whatever type it
     * is given.
     */
    public int type = 0;

    // FontRequest ======================================================================================
    public ImageLoader(String providerAuthority, String providerPackage, String query, List certificates)
    {
        type = 0;
        memoryCache = providerAuthority;
        fileCache = providerPackage;
        imageViews = query;
        handler = Objects.requireNonNull(certificates);
        placeholderRes = 0;
        // A joined id, e.g. authority "a", package "b" and query "c" give "a-b-c".
        executorService = new StringBuilder(providerAuthority).append("-").append(providerPackage).append("-").append(query).toString();
    }

    @Override
    public final String toString() {
        switch(this.type) {
            case 0:
            StringBuilder sb = new StringBuilder();
            sb.append("FontRequest {mProviderAuthority: " + ((String)memoryCache) + ", mProviderPackage: " + ((String)fileCache) + ", mQuery: " + ((String)imageViews) + ", mCertificates:");
            // The certificate list holds lists of byte arrays. Each inner list is bracketed, and
            // each array is printed as quoted Base64.
            for (int index = 0; index < ((List)handler).size(); index++) {
                sb.append(" [");
                List set = (List) ((List) handler).get(index);
                for (int i = 0; i < set.size(); i++) {
                    sb.append(" \"");
                    sb.append(Base64.encodeToString((byte[]) set.get(i), Base64.DEFAULT));
                    sb.append("\"");
                }
                sb.append(" ]");
            }
            sb.append("}");
            return sb.append("mCertificatesArray: " + placeholderRes).toString();
            default:
                return super.toString();
        }

    }

    //===================================================================================================

    // Image Loader ======================================================================================

    public ImageLoader(Context context, int type) {
        this.type = type;
        // Type 3 and every other value take the same branch.
        switch (type) {
            case 3:
            default:
                memoryCache = new ImageCache();
                imageViews = Collections.synchronizedMap(new WeakHashMap());
                handler = new Handler();
                placeholderRes = R.drawable.loading;

                this.fileCache = new FileCache(context);
                // At most five downloads run at once, and further tasks wait in the queue.
                this.executorService = Executors.newFixedThreadPool(5);
                return;
        }
    }

    public final void display(String url, ImageView target) {
        ((Map) imageViews).put(target, url);
        Map entries = ((ImageCache) memoryCache).entries;
        Bitmap bmp = null;
        try {
            if (entries.containsKey(url)) {
                bmp = (Bitmap) entries.get(url);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (bmp != null) {
            target.setImageBitmap(bmp);
            return;
        }
        ((ExecutorService) executorService).submit(new PhotosLoader(this, new PhotoToLoad(url, target)));
    }

    /**
     * Returns null when the file is missing or reading fails. The first pass only fills bounds
     * into o, and the second pass uses default options, so the bitmap is decoded at full size.
     */
    public static Bitmap decodeFile(File file) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(file);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            FileInputStream stream2 = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return b;
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static Bitmap loadBitmap(ImageLoader imageLoader, String url) {
        Bitmap bitmap = null;
        // The cache file name is the URL's hashCode in decimal, which may carry a minus sign.
        File file = new File(((FileCache) imageLoader.fileCache).directory, String.valueOf(url.hashCode()));
        bitmap = decodeFile(file);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Each of connect and read may take up to 30 seconds.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            try {
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // Copies at most 1024 bytes per read until read returns -1.
                        int len = is.read(buffer, 0, buffer.length);
                        if (len == -1) {
                            break;
                        }
                        os.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    // a partial download is not kept, so the next request fetches the image again
                    os.close();
                    file.delete();
                    throw e;
                }
                os.close();
                // Decoding from the written file means the next call can find the same image in
                // the file cache.
                return decodeFile(file);
            } finally {
                // also when the server answers an error status or the file cannot be created
                conn.disconnect();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // After an out-of-memory error the memory cache is emptied and its size reset, freeing
            // room for later decodes.
            if (t instanceof OutOfMemoryError) {
                ImageCache cache = (ImageCache) imageLoader.memoryCache;
                try {
                    cache.entries.clear();
                    cache.currentSize = 0;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Here bitmap is still null, because a bitmap decoded from the cache file has already
            // been returned.
            return bitmap;
        }
    }

    public final boolean isRequestStale(PhotoToLoad request) {
        String taggedUrl = (String) ((Map) imageViews).get(request.view);
        // True when the view has no entry or has since been given a different URL.
        return taggedUrl == null || !taggedUrl.equals(request.url);
    }

    //============================================================================================
}
