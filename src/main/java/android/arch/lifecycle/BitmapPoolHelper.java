package android.arch.lifecycle;

import a3.UriSource;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;

import b3.FocusChangeHandler;

import c2.MovieLinkTask;
import c2.PaymentPoller;
import c2.PidHandler;
import c2.ProgramTable;
import c2.StreamInfo;

import d1.DialogCancelListener;

import g1.ContentItemClickListener;
import g1.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import o.ResultHolder;

import q1.Utils;

import u1.RequestResult;

import z0.HomeLoadTask;

/**
 * Each instance plays one role, chosen by kind. The fields primary and secondary hold that role's
 * state and are cast to match it, so calling a method meant for another kind fails at the cast or
 * on a null field.
 */
public final class BitmapPoolHelper implements h0.HomeAsUpDelegate, a1.ActionBarDelegate, w0.TimeSettingActivity, g1.ContentItemClickListener, c2.MovieLinkTask, a3.UriSource {
    public int kind;
    public Object primary;
    public Object secondary;

    /**
     * Kinds not listed leave both fields null. Kind 7 pairs a key pool with a kind-8 grouped map.
     * Kind 8 starts with a head sentinel and an empty key-to-entry map.
     */
    public BitmapPoolHelper(int type)
    {
        this.kind = type;
        switch (this.kind) {
            default:
                return;
            case 7:
                this.primary = new a1.KeyPool(0);
                this.secondary = new BitmapPoolHelper(8);
                return;
            case 8:
                this.primary = new a1.LinkedEntry(null);
                this.secondary = new HashMap();
                return;
            case 9:
                this.primary = new HashMap();
                this.secondary = new b1.LockFactory(0);
                return;
            case 11:
                this.primary = new q1.ScaleState(1000L);
                this.secondary = i3.ObjectPools.createPool(10, new ResultHolder(15, this));
                return;
            case 16:
                this.primary = new AtomicReference();
                this.secondary = new c0.TypeCache();
                return;
            case 24:
                this.primary = new Random();
                return;
            case 17:
                this.primary = new ArrayList();
                this.secondary = new HashMap();
                return;
        }
    }

    public BitmapPoolHelper(Handler handler, u1.ResultListener resultListener, int type)
    {
        this.kind = 22;
        this.primary = handler;
        this.secondary = resultListener;
    }

    public BitmapPoolHelper(ProgramTable programTable)
    {
        this.kind = 19;
        this.secondary = programTable;
        this.primary = new p2.BitReader(new byte[4]);
    }

    public BitmapPoolHelper(h.CacheDataSourceFactory cacheDataSource)
    {
        this(new DialogCancelListener(cacheDataSource));
    }

    public BitmapPoolHelper(DialogCancelListener dialogCancelListener)
    {
        this.kind = 12;
        this.secondary = new ResultHolder(20);
        this.primary = dialogCancelListener;
    }

    /**
     * The argument order differs from the constructor below: secondary comes before primary here.
     */
    public BitmapPoolHelper(int code, Object secondaryValue, Object primaryValue)
    {
        this.kind = code;
        this.primary = primaryValue;
        this.secondary = secondaryValue;
    }

    public BitmapPoolHelper(Object obj1, Object obj2, int code)
    {
        this.kind = code;
        this.primary = obj1;
        this.secondary = obj2;
    }

    /**
     * Both lists must have the same length. A shorter second list throws
     * IndexOutOfBoundsException, and a null element throws NullPointerException when it is
     * unboxed.
     */
    public BitmapPoolHelper(ArrayList<Integer> arrayList, ArrayList<Float> arrayList2)
    {
        this.kind = 3;
        int len = arrayList.size();
        this.primary = new int[len];
        this.secondary = new float[len];
        for (int i = 0; i < len; i++)
        {
            ((int[])this.primary)[i] = ((Integer)arrayList.get(i)).intValue();
            ((float[])this.secondary)[i] = ((Float)arrayList2.get(i)).floatValue();
        }
    }

    public BitmapPoolHelper(Handler handler, u1.ResultListener listener)
    {
        kind = 18;
        this.primary = handler;
        this.secondary = listener;
    }

    /**
     * The two values are placed at positions 0 and 1.
     */
    public BitmapPoolHelper(int x, int y) {
        this.kind = 3;
        this.primary = new int[] { x, y };
        this.secondary = new float[] { 0.0F, 1.0f };
    }

    /**
     * The three values are placed at positions 0, 0.5 and 1.
     */
    public BitmapPoolHelper(int x, int y, int z) {
        this.kind = 3;
        this.primary = new int[]{x, y, z};
        this.secondary = new float[] { 0.0F, 0.5f, 1.0F };
    }

    public BitmapPoolHelper(Activity activity) {
        this.kind = 4;
        this.primary = activity;
    }

    public static String describe(int width, int height, Bitmap.Config config) {
        return "[" + width + "x" + height + "], " + config;
    }

    public final synchronized ArrayList<?> findEntries(Class<?> type) {
        return ((DialogCancelListener) this.primary).findAll(type);
    }

    /**
     * Each key is recorded only once in primary, so later scans follow the order in which keys
     * were first seen. The entry list is created on the first request and shared with later
     * callers.
     */
    public final synchronized List<l1.RegistryEntry> getOrCreateKeyList(String key) {
        if (!((List) this.primary).contains(key)) {
            ((List) this.primary).add(key);
        }
        List<l1.RegistryEntry> entries = (List<l1.RegistryEntry>) ((Map) this.secondary).get(key);
        if (entries == null) {
            entries = new ArrayList<l1.RegistryEntry>();
            ((Map) this.secondary).put(key, entries);
        }
        return entries;
    }

    /**
     * Keys are scanned in registration order. Each subtype is added once, at its first match. An
     * entry matches when its supertype accepts sourceClass and its subtype is assignable to
     * targetClass.
     */
    public final synchronized ArrayList<Class<?>> findMatchingTypes(Class<?> sourceClass, Class<?> targetClass) {
        ArrayList<Class<?>> types = new ArrayList<Class<?>>();
        Iterator keyIterator = ((List<?>) this.primary).iterator();
        while (true) {
            if (!keyIterator.hasNext())
                return types;
            String key = (String) keyIterator.next();
            List<l1.RegistryEntry> entries = (List<l1.RegistryEntry>) ((Map) this.secondary).get(key);
            if (entries != null) {
                Iterator<l1.RegistryEntry> entryIterator = entries.iterator();
                while (entryIterator.hasNext()) {
                    l1.RegistryEntry entry = (l1.RegistryEntry) entryIterator.next();
                    if ((entry.supertype.isAssignableFrom(sourceClass)) && (targetClass.isAssignableFrom(entry.subtype)) && (!types.contains(entry.subtype)))
                        types.add(entry.subtype);
                }
            }
        }
    }

    /**
     * The hash is computed outside the lock. Two threads that miss on the same key may both
     * compute it, but both store the same string, so the race only costs time.
     */
    public final String getSafeKey(w0.Key key) {
        String safeKey;
        synchronized ((q1.ScaleState) this.primary) {
            safeKey = (String) ((q1.ScaleState) this.primary).get(key);
        }
        if (safeKey == null) {
            safeKey = computeHash(key);
        }
        synchronized ((q1.ScaleState) this.primary) {
            ((q1.ScaleState) this.primary).put(key, safeKey);
            return (String) safeKey;
        }
    }

    /**
     * Nothing is posted when no listener is set. Kind 18 selects a different runnable variant than
     * the other kinds.
     */
    public final void postResult(RequestResult result) {
        switch (this.kind){
            default:
                if (this.secondary != null)
                    ((Handler) this.primary).post(new u1.PostRunnable(4, this, result));
                return;
            case 18:
                if (this.secondary != null)
                    ((Handler) this.primary).post(new u1.PostRunnable(1, this, result));
        }
    }

    /**
     * Without a pool, a new array of exactly size bytes is returned.
     */
    public final byte[] allocateBuffer(int size) {
        byte[] buffer;
        if (this.secondary == null)
            buffer = new byte[size];
        else
            buffer = (byte[]) ((a1.ByteArrayPool) this.secondary).get(size, byte[].class);
        return buffer;
    }

    @Override
    public final i2.SourceResult open(Uri uri, a3.DataSpec dataSpec) throws IOException {
        i2.SourceResult result = (i2.SourceResult) ((a3.UriSource) this.primary).open(uri, dataSpec);
        // Extras are attached only when the list is present and non-empty. Otherwise the result is
        // returned as opened.
        if ((this.secondary != null) && (!((List<?>) this.secondary).isEmpty()))
            result = (i2.SourceResult) (result.withExtras((List) this.secondary));
        return result;
    }

    /**
     * A new group is inserted right after the head, so evictEntry, which walks forward from the
     * head, tries it first. If a group for an equal key already exists, the passed key is recycled
     * and the existing one is kept.
     */
    public final void addEntry(a1.Poolable poolable, Object value) {
        a1.LinkedEntry entry = (a1.LinkedEntry) ((Map) this.secondary).get(poolable);
        if (entry == null) {
            entry = new a1.LinkedEntry(poolable);
            a1.LinkedEntry link = entry.next;
            link.prev = entry.prev;
            entry.prev.next = link;
            entry.next = ((a1.LinkedEntry) this.primary).next;
            entry.prev = ((a1.LinkedEntry) this.primary);
            ((a1.LinkedEntry) this.primary).next = entry;
            entry.next.prev = entry;
            ((Map) this.secondary).put(poolable, entry);
        } else {
            poolable.recycle();
        }
        if (entry.items == null)
            entry.items = new ArrayList();
        entry.items.add(value);
    }

    public final void putList(Class<?> modelClass, Class<?> resourceClass, Class<?> transcodeClass, List<Class<?>> list) {
        synchronized ((c0.TypeCache) this.secondary) {
            ((c0.TypeCache) this.secondary).put(new q1.ClassTriple(modelClass, resourceClass, transcodeClass), list);
        }
    }

    /**
     * Precondition: the caller holds the lock for safeKey. The hold count drops by one, and at
     * zero the lock leaves the map and goes back to the factory. Unlocking happens after leaving
     * the monitor on this object.
     */
    public final void releaseLock(String safeKey) {
        b1.KeyLock keyLock;
        synchronized (this) {
            keyLock = (b1.KeyLock) ((Map) this.primary).get(safeKey);
            i3.ObjectPools.checkNotNull(keyLock);
            int i = keyLock.holdCount;
            if (i < 1)
                throw new IllegalStateException("Cannot release a lock that is not held, safeKey: " + safeKey + ", interestedThreads: " + keyLock.holdCount);
            keyLock.holdCount = (i - 1);
            if (keyLock.holdCount == 0) {
                b1.KeyLock removedLock = (b1.KeyLock) ((Map) this.primary).remove(safeKey);
                if (!removedLock.equals(keyLock))
                    throw new IllegalStateException("Removed the wrong lock, expected to remove: " + keyLock + ", but actually removed: " + removedLock + ", safeKey: " + safeKey);
                ((b1.LockFactory) this.secondary).recycle(removedLock);
            }
        }
        keyLock.lock.unlock();
    }

    /**
     * Returns the last item of the first non-empty group, counting from the head. Groups found
     * empty along the way are unlinked, removed from the map and have their keys recycled. A null
     * result means only the head is left.
     */
    public final Object evictEntry() {
        a1.LinkedEntry entry = (a1.LinkedEntry) this.primary;
        while (true) {
            entry = entry.next;
            if (entry.equals(this.primary))
                return null;
            int size = entry.items == null ? 0 : entry.items.size();
            Object value = null;
            if (size > 0)
                value = entry.items.remove(size - 1);
            if (value != null)
                return value;
            entry.next.prev = entry.prev;
            entry.prev.next = entry.next;
            ((Map) this.secondary).remove(entry.key);
            ((a1.Poolable) entry.key).recycle();
        }
    }

    @Override
    public final void consume(q1.DataBuffer dataBuffer) {
        // Only buffers with status 0 are parsed.
        if (dataBuffer.getStatus() != 0)
            return;
        dataBuffer.setType(7);
        // Each entry is 4 bytes. For example, 14 bytes give three entries, and the 2 trailing
        // bytes are ignored.
        int i = (dataBuffer.limit - dataBuffer.start) / 4;
        for (int j = 0; j < i; j++) {
            dataBuffer.readBytes(((p2.BitReader) this.primary).buffer, 0, 4);
            ((p2.BitReader) this.primary).align(0);
            // Each entry holds a 16-bit number, 3 skipped bits, then a 13-bit value.
            int k = ((p2.BitReader) this.primary).readBits(16);
            ((p2.BitReader) this.primary).skipBits(3);
            // When the number is 0, its 13-bit value is skipped and no handler is registered.
            if (k == 0) {
                ((p2.BitReader) this.primary).skipBits(13);
                continue;
            }
            int m = ((p2.BitReader) this.primary).readBits(13);
            ((ProgramTable) this.secondary).pids.put(m, new PaymentPoller(new PidHandler((ProgramTable) this.secondary, m)));
            ((ProgramTable) this.secondary).getClass();
        }
        ((ProgramTable) this.secondary).getClass();
    }

    @Override
    public final Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        // The pooled key is filled in place. takeEntry either keeps it as a new group key or
        // recycles it.
        a1.PoolKey poolKey = (a1.PoolKey) ((a1.KeyPool) this.primary).get();
        poolKey.width = width;
        poolKey.height = height;
        poolKey.config = config;
        return (Bitmap) ((BitmapPoolHelper) this.secondary).takeEntry(poolKey);
    }

    @Override
    public final void putBitmap(Bitmap bitmap) {
        // The pooled key is filled in place. addEntry either keeps it as a new group key or
        // recycles it.
        a1.KeyPool keyPool = (a1.KeyPool) this.primary;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap.Config config = bitmap.getConfig();
        a1.PoolKey poolKey = (a1.PoolKey) keyPool.get();
        poolKey.width = width;
        poolKey.height = height;
        poolKey.config = config;
        ((BitmapPoolHelper) this.secondary).addEntry(poolKey, bitmap);
    }

    @Override
    public final void onStreamReady(FocusChangeHandler focusChangeHandler, z1.FormatInfo formatInfo, StreamInfo streamInfo) {

    }

    @Override
    public final void setHomeContentDescription(int descriptionRes) {
        ActionBar actionBar = ((Activity) this.primary).getActionBar();
        if (actionBar != null)
            actionBar.setHomeActionContentDescription(descriptionRes);
    }

    @Override
    public final void deliverBitmap(Bitmap bitmap, a1.BitmapCallback callback) {
        // When no error is stored, this does nothing. When one is stored, the bitmap is still
        // handed to the callback before the error is rethrown unchecked.
        try {
            IOException error = ((q1.ErrorHolder) this.secondary).error;
            if (error != null) {
                if (bitmap != null)
                    {
                    callback.onLoaded(bitmap);
                    }
                throw error;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int sizeOf(Bitmap bitmap) {
        return Utils.getByteCount(bitmap);
    }

    @Override
    public final Bitmap takeBitmap() {
        return (Bitmap) ((BitmapPoolHelper) this.secondary).evictEntry();
    }

    @Override
    public final Context getThemedContext() {
        ActionBar actionBar = ((Activity) this.primary).getActionBar();
        return actionBar != null ? actionBar.getThemedContext() : ((Activity) this.primary);
    }

    @Override
    public final void setHomeIndicator(l0.HomeIcon icon, int descriptionRes) {
        ActionBar actionBar = ((Activity) this.primary).getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(icon);
            actionBar.setHomeActionContentDescription(descriptionRes);
        }
    }

    @Override
    public final String getKey(int width, int height, Bitmap.Config config) {
        return describe(width, height, config);
    }

    @Override
    public final boolean isHomeEnabled() {
        ActionBar actionBar = ((Activity) this.primary).getActionBar();
        // Returns false when the activity has no action bar; otherwise it tests display-option bit
        // 0x4.
        return (actionBar != null) && ((actionBar.getDisplayOptions() & 0x4) != 0);
    }

    @Override
    public final String keyFor(Bitmap bitmap) {
        return describe(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    /**
     * The holder goes back to the pool in finally, even if digesting fails. Each byte becomes two
     * hex digits, one from its high nibble and one from its low nibble; for example, 0xAB selects
     * digit indices 10 and 11. The whole shared buffer becomes the string, so its length must be
     * twice the digest length.
     */
    public final String computeHash(w0.Key key) {
        b1.HashHolder hashHolder = (b1.HashHolder) ((c0.ObjectPool) this.secondary).acquire();
        i3.ObjectPools.checkNotNull(hashHolder);
        String hash;
        try {
            key.updateDigest(hashHolder.digest);
            byte[] digestBytes = hashHolder.digest.digest();
            char[] hexChars = Utils.HEX_BUF;
            // The hex buffer is shared across calls, so filling it and copying it out must both
            // happen under its monitor.
            synchronized (hexChars) {
                for (int i = 0; i < digestBytes.length; i++) {
                    int value = digestBytes[i] & 0xFF;
                    int pos = (i * 2);
                    hexChars[pos] = Utils.HEX_DIGITS[(value >>> 4)];
                    hexChars[(pos + 1)] = Utils.HEX_DIGITS[(value & 0xF)];
                }
                hash = new String(hexChars);
            }
        } finally {
            ((c0.ObjectPool) this.secondary).release(hashHolder);
        }
        return hash;
    }

    @Override
    public final Drawable getUpIndicator() {
        // The styled array is recycled right after the drawable is read from it.
        TypedArray array = getThemedContext().obtainStyledAttributes(null, new int[] { 16843531 }, 16843470, 0);
        Drawable drawable = array.getDrawable(0);
        array.recycle();
        return drawable;
    }

    public final void notifyProgress(String label, long progress, long total) {
        switch (this.kind){
            default:
                if (this.secondary != null) {
                    ((Handler) this.primary).post(new w1.ProgressRunnable(this, label, progress, total, 1));
                }
                return;
            case 18:
                if (this.secondary != null) {
                    ((Handler) this.primary).post(new w1.ProgressRunnable(this, label, progress, total, 0));
                }
        }
    }

    @Override
    public final void resetBuffer() {
        synchronized ((AppConstants) this.primary) {
            ((AppConstants) this.primary).size = ((AppConstants) this.primary).data.length;
        }
    }

    public final void deleteTempFile() {
        if ((File) this.secondary != null)
        {
            ((File)this.secondary).delete();
        }
    }

    public final void postStartCallback(f4.EventArg event) {
        switch (this.kind){
            default:

                if (this.secondary != null)
                    ((Handler) this.primary).post(new c3.CallbackTask(this, event, 0));
                return;
            case 18:
                if (this.secondary != null)
                    ((Handler) this.primary).post(new w1.CallbackRunnable(this, event, 0));
        }
    }

    @Override
    public final String toString() {
        switch (this.kind){
            default:
                return super.toString();
            case 7:
                return "AttributeStrategy:\n  " + (BitmapPoolHelper)this.secondary;
            case 8: {
                StringBuilder stringBuilder = new StringBuilder("GroupedLinkedMap( ");
                boolean hasEntries = false;
                // Walks backward from the tail, so groups are printed from the end toward the
                // head.
                for (a1.LinkedEntry entry = ((a1.LinkedEntry)this.primary).prev; !entry.equals((a1.LinkedEntry)this.primary); entry = entry.prev) {
                    hasEntries = true;
                    stringBuilder.append('{');
                    stringBuilder.append(entry.key);
                    stringBuilder.append(':');
                    stringBuilder.append(entry.items != null ? entry.items.size() : 0);
                    stringBuilder.append("}, ");
                }
                // Drops the trailing ", " after the last group.
                if (hasEntries)
                    stringBuilder.delete(-2 + stringBuilder.length(), stringBuilder.length());
                stringBuilder.append(" )");
                return stringBuilder.toString();
            }
            case 23:
                return (String) this.primary;
        }
    }

    public final void postEndCallback(f4.EventArg event) {
        switch (this.kind){
            default:

                if (this.secondary != null)
                    ((Handler) this.primary).post(new c3.CallbackTask(this, event, 1));
                return;
            case 18:
                if (this.secondary != null)
                    ((Handler) this.primary).post(new w1.CallbackRunnable(this, event, 1));
        }
    }

    @Override
    public final int getFlags(w0.LoadOptions options) {
        return ((w0.TimeSettingActivity) this.secondary).getFlags(options);
    }

    /**
     * Fills the array in 64000-byte chunks. For example, a size of 150000 gives two full chunks
     * and a final 22000-byte chunk.
     */
    public final byte[] generateRandomBytes(int size) {

        byte[] bytes = new byte[size];
        int i = size / 64000;
        int j = size % 64000;

        for (int k = 0; k < i; ++k) {
            byte[] chunk = new byte[64000];
            ((Random) primary).nextBytes(chunk);
            System.arraycopy(chunk, 0, bytes, k * 64000, 64000);
        }

        if (j > 0) {
            byte[] chunk = new byte[j];
            ((Random) primary).nextBytes(chunk);
            System.arraycopy(chunk, 0, bytes, i * 64000, j);
        }

        return bytes;
    }


    /**
     * The temp file is kept in secondary so deleteTempFile can remove it later. After the writes,
     * the file pointer sits at the end, so a reader must seek back first.
     */
    public final RandomAccessFile createRandomFile(int size) throws IOException {
        secondary = File.createTempFile("speed-test-random", ".tmp");
        RandomAccessFile file = new RandomAccessFile(((File) this.secondary).getAbsolutePath(), "rw");
        // The length is fixed up front, and the writes that follow fill the file from offset 0
        // using the same 64000-byte chunking as generateRandomBytes.
        file.setLength(size);
        int i = size / 64000;
        int j = size % 64000;
        for (int k = 0; k < i; ++k) {
            byte[] chunk = new byte[64000];
            ((Random) this.primary).nextBytes(chunk);
            file.write(chunk);
        }
        if (j > 0) {
            byte[] chunk = new byte[j];
            ((Random) this.primary).nextBytes(chunk);
            file.write(chunk);
        }
        return file;
    }

    @Override
    public final boolean writeData(Object resource, File file, w0.LoadOptions options) {
        HomeLoadTask task = (HomeLoadTask) resource;
        Bitmap bitmap = ((BitmapDrawable) task.getDrawable()).getBitmap();
        return ((w0.TimeSettingActivity) this.secondary).writeData(new g1.ImageWrapper(bitmap, (a1.BitmapCallback) this.primary), file, options);
    }

    /**
     * Moves this key's group to just before the head, so evictEntry reaches it last, then returns
     * the group's last item, or null if the group is empty. A missing group is created empty, so
     * even a miss leaves a group in the map.
     */
    public final Object takeEntry(a1.Poolable poolable) {
        a1.LinkedEntry linkedEntry = (a1.LinkedEntry) ((Map) secondary).get(poolable);
        if (linkedEntry == null) {
            linkedEntry = new a1.LinkedEntry(poolable);
            ((Map) secondary).put(poolable, linkedEntry);
        } else {
            poolable.recycle();
        }

        a1.LinkedEntry link = linkedEntry.next;
        link.prev = linkedEntry.prev;
        linkedEntry.prev.next = link;
        linkedEntry.next = ((a1.LinkedEntry) primary);
        linkedEntry.prev = ((a1.LinkedEntry) primary).prev;
        linkedEntry.prev.next = linkedEntry;
        linkedEntry.next.prev = linkedEntry;

        int size = (linkedEntry.items != null) ? linkedEntry.items.size() : 0;
        Object value;
        if (size > 0) {
            value = linkedEntry.items.remove(size - 1);
        } else {
            value = null;
        }
        return value;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
