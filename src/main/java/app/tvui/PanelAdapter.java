/*
 * Fills list rows from maps of strings in one of three layouts chosen by viewType: channel rows
 * (0), payment package images (1) and name-only rows (any other value). getView reuses a recycled
 * view or inflates the layout, then fills it from the row's map. Channel icons go through Glide,
 * while package images go through the app's ImageLoader.
 */
package app.tvui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgnung.android.R;

import app.image.ImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class PanelAdapter extends BaseAdapter {
    public final int viewType;
    public final Context context;
    public final ArrayList items;
    public final ImageLoader imageLoader;

    /**
     * Every branch stores the same values and builds an ImageLoader with argument 3, so viewType
     * affects only which layout getView fills.
     */
    public PanelAdapter(int viewType, Context context, ArrayList items) {
        this.viewType = viewType;
        if (viewType != 1) {
            if (viewType != 2) {
                this.context = context;
                this.items = items;
                imageLoader = new ImageLoader(context, 3);
            } else {
                this.context = context;
                this.items = items;
                imageLoader = new ImageLoader(context, 3);
            }
        } else {
            this.context = context;
            this.items = items;
            imageLoader = new ImageLoader(context, 3);
        }
    }

    @Override
    public final int getCount() {
        // Every view type counts the rows of the backing list.
        switch (viewType) {
            case 0: return items.size();
            case 1: return items.size();
            default: return items.size();
        }
    }

    @Override
    public final Object getItem(int i) {
        // Rows expose no item and id 0, so row data is reachable only through items by position.
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (viewType) {
            case 0:
                View rowView = view;
                if (view == null) {
                    rowView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.channels_list, (ViewGroup) null);
                }
                ImageView imageView = rowView.findViewById(R.id.icon_image);
                TextView textView = rowView.findViewById(R.id.txt_title);
                // Any exception while filling a channel row, such as a missing key or a value of
                // the wrong type, is swallowed, and the row is returned with whatever was set so
                // far.
                try {
                    String str = (String) ((HashMap) items.get(i)).get("channel_icon");
                    textView.setText((CharSequence) ((HashMap) items.get(i)).get("channel_name"));
                    RequestBuilder<Drawable> imageRequestBuilder = Glide.with(context.getApplicationContext()).load(str).placeholder(R.drawable.loadingchannel);
                    imageRequestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                    imageRequestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                    return rowView;
                } catch (Exception e) {
                    return rowView;
                }
            case 1:
                View paymentView = view;
                if (view == null) {
                    paymentView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.ad_payment, (ViewGroup) null);
                }
                // random query parameter so the image is not served from a cache
                int cacheBuster = new Random().nextInt(9934) + 65;
                ImageView imageView2 = paymentView.findViewById(R.id.imgThumb);
                // The random value runs from 65 to 9998. A URL without .png, .gif or .jpg anywhere
                // in it gets .png added before the query, so "…/pkg1" with 120 becomes
                // "…/pkg1.png?r=120", while "…/pkg1.jpg" becomes "…/pkg1.jpg?r=120". package_image
                // must be present or contains throws NullPointerException.
                String imageUrl = (!((String) ((HashMap) items.get(i)).get("package_image")).contains(".png") && !((String) ((HashMap) items.get(i)).get("package_image")).contains(".gif") && !((String) ((HashMap) items.get(i)).get("package_image")).contains(".jpg")) ? ((String) ((HashMap) items.get(i)).get("package_image")) + ".png?r=" + cacheBuster : ((String) ((HashMap) items.get(i)).get("package_image")) + "?r=" + cacheBuster;
                Log.e("package_img_url", imageUrl);
                // The ImageLoader, not Glide, fetches and shows package images, so the
                // cache-busting query only affects its lookups and requests.
                imageLoader.display(imageUrl, imageView2);
                return paymentView;
            default:
                View view2 = view;
                if (view == null) {
                    view2 = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.fuadapter, (ViewGroup) null);
                }
                ((TextView) view2.findViewById(R.id.textView33)).setText((CharSequence) ((HashMap) items.get(i)).get("public_name"));
                return view2;
        }
    }
}
