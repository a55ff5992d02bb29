/*
 * The folder is chosen once in the constructor, kept in the final field, and created with any
 * missing parents if it is absent.
 */
package app.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folder where ImageLoader keeps downloaded images: "LazyList" on external storage when it is
 * mounted, otherwise the app's cache directory.
 */
public final class FileCache {

    public final File directory;

    public FileCache(Context context) {
        // Only the writable mounted state counts; read-only or removed media fall back to the
        // private cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            directory = new File(Environment.getExternalStorageDirectory(), "LazyList");
        } else {
            directory = context.getCacheDir();
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }
}
