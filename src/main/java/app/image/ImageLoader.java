package app.image;

import a3.DialogOkListener;
import a3.ProgressListener;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import b3.DefaultConfig;
import b3.PeedResultHolder;
import b3.SettingsUtil;

import com.bgnung.android.R;

import d0.TintableView;
import d0.ViewCompat;

import app.tvui.ImageCache;

import h.CacheDataSourceFactory;

import i0.Styleables;

import p0.ResourceManager;
import p0.StyledAttributes;
import p0.TintInfo;
import p0.TintModeUtils;

import v.ActivityHolder;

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
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One class serving several roles, chosen by constructor and recorded in type: 0 font request, 1
 * view background tint helper, 3 image cache loader, any other value per-network options for
 * buildRequestOptions. Fields hold different types per role, so calling a method built for another
 * role fails with ClassCastException.
 */
public final class ImageLoader {

    public Object tint; // Map<ImageView,String> / TintInfo / ProgressListener / query
    public Object handler; // PeedResultHolder / ResourceManager / Handler / provider package
    public Object config; // Handler / DefaultConfig / TintInfo / certificates
    public Object executor; // ExecutorService / TintInfo / SparseArray / identifier
    /**
     * Per role: the number printed as mCertificatesArray, the background resource id (-1 for
     * none), the loading drawable, or 2000 in the default role.
     */
    public int placeholderRes;
    public final Object owner; // ImageCache / View / Context / provider authority

    /**
     * toString formats a font request only while this is 0.
     */
    public int type = 0;

    // FontRequest ======================================================================================
    public ImageLoader(String providerAuthority, String providerPackage, String query, List certificates)
    {
        type = 0;
        owner = providerAuthority;
        handler = providerPackage;
        tint = query;
        // The certificates list is required; null fails here rather than later in toString.
        config = Objects.requireNonNull(certificates);
        placeholderRes = 0;
        // Authority must be non-null because the StringBuilder constructor throws on null, while a
        // null package or query appends "null". Example: "a", "b", "c" give "a-b-c".
        executor = new StringBuilder(providerAuthority).append("-").append(providerPackage).append("-").append(query).toString();
    }

    @Override
    public final String toString() {
        switch(this.type) {
            case 0:
            StringBuilder sb = new StringBuilder();
            sb.append("FontRequest {mProviderAuthority: " + ((String)owner) + ", mProviderPackage: " + ((String)handler) + ", mQuery: " + ((String)tint) + ", mCertificates:");
            for (int index = 0; index < ((List)config).size(); index++) {
                sb.append(" [");
                // Each certificate entry is itself a list of byte arrays.
                List set = (List) ((List) config).get(index);
                for (int i = 0; i < set.size(); i++) {
                    sb.append(" \"");
                    // Base64 flag 0 is DEFAULT, which wraps long output and ends with a newline,
                    // so the text spans lines.
                    sb.append(Base64.encodeToString((byte[]) set.get(i), 0));
                    sb.append("\"");
                }
                sb.append(" ]");
            }
            sb.append("}");
            // Appended after the closing brace with no separator, e.g. "...}mCertificatesArray:
            // 0".
            return sb.append("mCertificatesArray: " + placeholderRes).toString();
            default:
                return super.toString();
        }

    }

    //===================================================================================================

    // Image Loader ======================================================================================
    public ImageLoader() {
        // With no context the default role finds no telephony or connectivity service, so the
        // country comes from the default locale and buildRequestOptions always reads key 0.
        this(null, 2);
    }

    public ImageLoader(Context context, int type) {
        this.type = type;
        switch (type) {
            case 3:
                owner = new ImageCache();
                // Maps each ImageView to the URL it last asked for; weak keys let a tagged view
                // still be garbage-collected.
                tint = Collections.synchronizedMap(new WeakHashMap());
                // Bound to the constructing thread's Looper; that thread must have one, or this
                // throws.
                config = new Handler();
                placeholderRes = R.drawable.loading;

                this.handler = new PeedResultHolder(context);
                // At most five loads run at once; further requests wait in the pool's queue.
                this.executor = Executors.newFixedThreadPool(5);
                return;

            default:
            // Keeps the application context, which outlives any Activity passed in.
            this.owner = context == null ? null : context.getApplicationContext();
            String country;
            TelephonyManager telephonyManager;
            // The default locale's country is used when there is no context, no telephony service,
            // or an empty network country.
            if (context == null || (telephonyManager = (TelephonyManager) context.getSystemService("phone")) == null
                    || TextUtils.isEmpty(country = telephonyManager.getNetworkCountryIso())) {
                country = Locale.getDefault().getCountry();
            }
            // An unlisted country yields null, and then every index below defaults to 2.
            int[] table = (int[]) DialogOkListener.countryTable.get(SettingsUtil.normalizeCountry(country));
            int index = 2;
            // Table entries 0 to 3 index delays0 to delays3 in order; each must lie within its
            // array.
            int intValue = table != null ? table[0] : 2;
            int speed = table != null ? table[1] : 2;
            int wifi = table != null ? table[2] : 2;
            if (table != null) {
                index = table[3];
            }
            // Keys match the codes from buildRequestOptions. Key 0 doubles as the fallback, fixed
            // at 1,000,000; key 7 reuses the delays0 value of key 2.
            SparseArray array = new SparseArray(6);
            array.append(0, Long.valueOf(1000000));
            array.append(2, Long.valueOf(DialogOkListener.delays0[intValue]));
            array.append(3, Long.valueOf(DialogOkListener.delays1[speed]));
            array.append(4, Long.valueOf(DialogOkListener.delays2[wifi]));
            array.append(5, Long.valueOf(DialogOkListener.delays3[index]));
            array.append(7, Long.valueOf(DialogOkListener.delays0[intValue]));
            this.executor = array;
            this.placeholderRes = 2000;
            this.config = DefaultConfig.DEFAULT;
            return;
        }
    }

    public final void display(String url, ImageView target) {
        ((Map) tint).put(target, url);
        Map entries = ((ImageCache) owner).entries;
        Bitmap bmp = null;
        try {
            if (entries.containsKey(url)) {
                bmp = (Bitmap) entries.get(url);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // A cache hit is set synchronously; only a miss is handed to the pool.
        if (bmp != null) {
            target.setImageBitmap(bmp);
            return;
        }
        ((ExecutorService) executor).submit(new ActivityHolder(3, this, new CacheDataSourceFactory(this, url, target)));
    }

    /**
     * Returns null when the file is missing or unreadable; BitmapFactory also yields null for data
     * it cannot decode.
     */
    public static Bitmap decodeFile(File file) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only pass: fills the dimensions in o without allocating pixels.
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(file);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A fresh stream, since the first was read to its end.
            FileInputStream stream2 = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return b;
        } catch (FileNotFoundException e) {

        } catch (IOException e22) {
            e22.printStackTrace();
        }
        return null;
    }


    /**
     * Disk first, then network. The file is named by the URL's hashCode inside the holder's
     * directory, so URLs with equal hashes share one file. A download is decoded from the saved
     * file, not the stream; any failure yields null.
     */
    public static Bitmap loadBitmap(ImageLoader imageLoader, String url) {
        Bitmap bitmap1 = null;
        File file = new File((File) ((PeedResultHolder) imageLoader.handler).directory, String.valueOf(url.hashCode()));
        bitmap1 = decodeFile(file);
        if (bitmap1 != null) {
            return bitmap1;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // 30,000 ms each for connecting and for reading.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // HttpURLConnection still never follows a redirect that switches between http and
            // https.
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            // Opening the file truncates anything earlier stored under this name.
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = is.read(buffer, 0, buffer.length);
                    if (len == -1) {
                        break;
                    }
                    os.write(buffer, 0, len);
                }
            } catch (Exception e) {
                // a partial download is still decoded below
            }
            os.close();
            conn.disconnect();
            // If the saved bytes cannot be decoded this returns null, and the file stays on disk.
            return decodeFile(file);
        } catch (Throwable p1) {
            p1.printStackTrace();
            // On out-of-memory the whole memory cache is emptied and its size reset; this call
            // still returns null.
            if ((p1 instanceof OutOfMemoryError)) {
                ImageCache cache = (ImageCache) imageLoader.owner;
                cache.getClass();
                try {
                    cache.entries.clear();
                    cache.currentSize = 0;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return bitmap1;
        }
    }

    /**
     * True when the view carries no URL or a different one from this request; such a result
     * belongs to an older request.
     */
    public final boolean isRequestStale(CacheDataSourceFactory request) {
        String taggedUrl = (String) ((Map) tint).get((ImageView) request.view);
        return taggedUrl == null || !taggedUrl.equals((String) request.url);
    }

    /**
     * Picks the value for the current connection from the table built in the constructor. Code 0
     * means unknown (no context, no service, or no permission), 1 disconnected, the rest come from
     * connection type and subtype.
     */
    public final DialogOkListener buildRequestOptions() {
        int networkType = -1;
        SparseArray temp = (SparseArray) executor;
        Context context = (Context) owner;
        if (context == null) {
            networkType = 0;
        } else {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
                if (cm == null) {
                    networkType = 0;
                } else {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info == null || !info.isConnected()) {
                        networkType = 1;
                    } else {
                        switch (info.getType()) {
                            case 0:
                            case 4:
                            case 5:
                                // These three types split by subtype; an unlisted subtype maps to
                                // 6.
                                switch (info.getSubtype()) {
                                    case 1:
                                    case 2:
                                        networkType = 3;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        networkType = 4;
                                        break;
                                    case 13:
                                        networkType = 5;
                                        break;
                                    case 18:
                                        networkType = 2;
                                        break;
                                    default:
                                        networkType = 6;
                                        break;
                                }
                                break;
                            case 1:
                                networkType = 2;
                                break;
                            case 6:
                                networkType = 5;
                                break;
                            case 9:
                                networkType = 7;
                                break;
                            // Any other connection type maps to 8.
                            default:
                                networkType = 8;
                                break;
                        }
                    }
                }
            } catch (SecurityException e) {
                networkType = 0;
            }
        }
        // Codes 1, 6 and 8 have no entry, so they take key 0, i.e. 1,000,000.
        Long l = (Long) temp.get(networkType);
        if (l == null) {
            l = (Long) ((SparseArray) executor).get(0);
        }
        DialogOkListener requestOptions = new DialogOkListener(l, placeholderRes, (DefaultConfig) config);
        // The constructor leaves handler and tint null, so a listener is added only if both were
        // assigned later.
        Handler handler = (Handler) this.handler;
        if (handler != null) {
            ProgressListener listener = (ProgressListener) tint;
            if (listener != null) {
                requestOptions.addEventListener(handler, listener);
            }
        }
        return requestOptions;
    }
    //============================================================================================

    //View Background Tint -----------------------------------------------------------------------
    public ImageLoader(View view) {
        this.type = 1;
        this.placeholderRes = -1;
        this.owner = view;
        this.handler = ResourceManager.getInstance();
    }

    public final void setBackgroundRes(int sdk) {
        this.placeholderRes = sdk;
        ResourceManager manager = (ResourceManager) this.handler;
        // Without a manager the resource tint is cleared instead of loaded.
        setTintList(manager != null ? manager.loadColorStateList(((View) this.owner).getContext(), sdk) : null);
        applyBackgroundTint();
    }

    public final void applyBackgroundTint() {
        View view = (View) owner;
        Drawable background = view.getBackground();
        // With no background there is nothing to tint.
        if (background != null) {
            int sdk =  Build.VERSION.SDK_INT;
            // Below API 21 this branch never runs; on 21 it always does; above 21 only while a
            // resource tint exists.
            boolean hasInternalScrollIndicator = sdk > 21 ? (TintInfo) tint != null : sdk == 21;
            if (hasInternalScrollIndicator) {
                // The scratch TintInfo is reused and cleared first, so no values from an earlier
                // call carry over.
                if ((TintInfo) config == null) {
                    this.config = new TintInfo();
                }
                TintInfo info = (TintInfo) config;
                info.tintList = null;
                info.hasTintList = false;
                info.tintMode = null;
                info.hasTintMode = false;
                WeakHashMap weakHashMap = ViewCompat.tagMap;
                ColorStateList supportBackgroundTintList = null;

                // Below 21 a view's own tint is readable only through TintableView; other views
                // report none.
                if (sdk >= 21) {
                    supportBackgroundTintList = view.getBackgroundTintList();
                } else if (view instanceof TintableView) {
                    supportBackgroundTintList = ((TintableView) view).getSupportBackgroundTintList();
                }

                if (supportBackgroundTintList != null) {
                    info.hasTintList = true;
                    info.tintList = supportBackgroundTintList;
                }
                PorterDuff.Mode mode = null;
                if (sdk >= 21) {
                    mode = view.getBackgroundTintMode();
                } else if (view instanceof TintableView) {
                    mode = ((TintableView) view).getSupportBackgroundTintMode();
                }
                if (mode != null) {
                    info.hasTintMode = true;
                    info.tintMode = mode;
                }
                // A tint or mode on the view itself wins and skips the fallbacks below.
                if (info.hasTintList || info.hasTintMode) {
                    ResourceManager.applyTint(background, info, view.getDrawableState());
                    return;
                }
            }
            // Fallback order: the tint from the setSupport methods, then the resource tint.
            if (((TintInfo) executor) != null) {
                ResourceManager.applyTint(background, (TintInfo) executor, view.getDrawableState());
            } else if (((TintInfo) tint) != null) {
                ResourceManager.applyTint(background, (TintInfo) tint, view.getDrawableState());
            }
        }
    }

    public final ColorStateList getBackgroundTintList() {
        // Reports only the tint from the setSupport methods; null until one has run.
        return ((TintInfo) executor) != null ? ((TintInfo) executor).tintList : null;
    }

    public final void setTintList(ColorStateList tintList) {
        // Null drops the TintInfo entirely, so applyBackgroundTint treats the resource tint as
        // absent.
        if (tintList != null) {
            if ((TintInfo) tint == null) {
                this.tint = new TintInfo();
            }
            ((TintInfo) tint).tintList = tintList;
            ((TintInfo) tint).hasTintList = true;
        } else {
            this.tint = null;
        }
        applyBackgroundTint();
    }

    /**
     * Reads attribute 0 as background resource, 1 as tint list, 2 as tint mode. The attributes are
     * recycled even if reading throws.
     */
    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        View view = (View) owner;
        Context context = view.getContext();
        StyledAttributes a = StyledAttributes.obtain(context, attrs, Styleables.VIEW_BACKGROUND, defStyleAttr);
        try {
            if (a.hasValue(0)) {
                this.placeholderRes = a.getResourceId(0, -1);
                // The id is -1 when the attribute holds no reference; a null result leaves the
                // current tint unchanged.
                ColorStateList tl = ((ResourceManager) this.handler).loadColorStateList(((View) owner).getContext(), this.placeholderRes);
                if (tl != null) {
                    setTintList(tl);
                }
            }
            if (a.hasValue(1)) {
                ColorStateList list = a.getColorStateList(1);
                WeakHashMap weakHashMap = ViewCompat.tagMap;
                int sdk = Build.VERSION.SDK_INT;

                if (sdk >= 21) {
                    view.setBackgroundTintList(list);
                    // On API 21 only, the background is set again after a tint change, with its
                    // state synced first when stateful, so the new tint reaches the drawable.
                    if (sdk == 21) {
                        Drawable background = view.getBackground();
                        boolean hasTint = (view.getBackgroundTintList() == null && view.getBackgroundTintMode() == null) ? false : true;
                        if (background != null && hasTint) {
                            if (background.isStateful()) {
                                background.setState(view.getDrawableState());
                            }
                            view.setBackground(background);
                        }
                    }
                } else if (view instanceof TintableView) {
                    ((TintableView) view).setSupportBackgroundTintList(list);
                }
            }
            if (a.hasValue(2)) {
                PorterDuff.Mode mode = TintModeUtils.toPorterDuffMode(a.getInt(2, -1), null);
                WeakHashMap weakHashMap2 = ViewCompat.tagMap;
                int sdk = Build.VERSION.SDK_INT;

                if (sdk >= 21) {
                    view.setBackgroundTintMode(mode);
                    // Same API 21 step as for the tint list.
                    if (sdk == 21) {
                        Drawable background2 = view.getBackground();
                        boolean hasTint = (view.getBackgroundTintList() == null && view.getBackgroundTintMode() == null) ? false : true;
                        if (background2 != null && hasTint) {
                            if (background2.isStateful()) {
                                background2.setState(view.getDrawableState());
                            }
                            view.setBackground(background2);
                        }
                    }
                } else if (view instanceof TintableView) {
                    ((TintableView) view).setSupportBackgroundTintMode(mode);
                }
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Clears the resource id and resource tint; a tint from the setSupport methods is kept and
     * still applied.
     */
    public final void reset() {
        this.placeholderRes = -1;
        setTintList(null);
        applyBackgroundTint();
    }



    /**
     * Checked before the resource tint; even a null list leaves hasTintList true.
     */
    public final void setSupportBackgroundTintList2(ColorStateList tint) {
        if (((TintInfo) executor) == null) {
            executor = new TintInfo();
        }
        ((TintInfo) executor).tintList = tint;
        ((TintInfo) executor).hasTintList = true;
        applyBackgroundTint();
    }

    /**
     * The mode is stored even when null, and hasTintMode stays true.
     */
    public final void setSupportBackgroundTintMode2(PorterDuff.Mode tintMode) {
        if (((TintInfo) executor) == null) {
            executor = new TintInfo();
        }
        ((TintInfo) executor).tintMode = tintMode;
        ((TintInfo) executor).hasTintMode = true;
        applyBackgroundTint();
    }

    public final PorterDuff.Mode getBackgroundTintMode() {
        // Null until a setSupport method has run.
        return ((TintInfo) executor) != null ? ((TintInfo) executor).tintMode : null;
    }
//---------------------------------------------------------------------------------------------------------
}
