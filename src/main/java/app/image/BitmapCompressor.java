/*
 * Image helper that plays several roles through the shared fields value and quality; which role
 * applies depends on the constructor used. With a CompressFormat it compresses a Glide bitmap
 * resource into a byte resource. With mode 4 or the int-only constructor it instead acts as a
 * growable long buffer through append. The other constructors only store a view group or a font
 * array with an int.
 */
package app.image;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import android.support.v4.provider.FontsContractCompat.FontInfo;

public final class BitmapCompressor implements ResourceTranscoder {
    /**
     * Its runtime type must match the method called: append casts it to long[] and transcode casts
     * it to a CompressFormat.
     */
    public Object value;
    /**
     * Compression quality for transcode, or the count of filled slots in the long buffer.
     */
    public int quality;

    public BitmapCompressor(ViewGroup group) {
        this.value = group;
    }

    public BitmapCompressor(int quality, FontInfo[] value) {
        this.quality = quality;
        this.value = value;
    }

    public BitmapCompressor(Bitmap.CompressFormat format) {
        initFormat(format);
    }

    /**
     * Mode 4 builds the long buffer; any other mode sets JPEG at quality 100.
     */
    public BitmapCompressor(int mode, int ignored) {
        initByMode(mode, ignored);
    }

    public BitmapCompressor(int capacity) {
        initLongBuffer(capacity);
    }

    public final void append(long value) {
        // When every slot is full the array doubles, e.g. the 33rd append grows it from 32 to 64
        // slots.
        if (quality == ((long[]) this.value).length) {
            this.value = Arrays.copyOf((long[]) this.value, quality * 2);
        }
        ((long[]) this.value)[quality++] = value;
    }

    @Override
    public final Resource transcode(Resource toTranscode, Options options) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ((Bitmap) toTranscode.get()).compress((Bitmap.CompressFormat) value, quality, stream);
        // The source bitmap resource is recycled once its bytes are in the stream.
        toTranscode.recycle();
        return new BytesResource(stream.toByteArray());
    }

    private void initFormat(Bitmap.CompressFormat format) {
        value = format;
        quality = 100;
    }

    private void initLongBuffer(int capacity) {
        // Starts with 32 slots, and append doubles them as needed.
        value = new long[32];
    }

    private void initByMode(int mode, int ignored) {
        if (mode != 4) {
            initFormat(Bitmap.CompressFormat.JPEG);
            return;
        }
        initLongBuffer(0);
    }

}
