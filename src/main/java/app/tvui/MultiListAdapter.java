/*
 * Turns either a list of string maps or the icon ids of an ActivityPay into list rows. The view
 * type fixed at construction chooses both the data shape and the row layout. getCount, getItemId
 * and getView each switch on that type and cast the shared data field to a list for types 0 to 8
 * and to ActivityPay otherwise, so a type that does not match the data throws ClassCastException.
 * Rows reuse the convertView when one is given, and types 2 to 7 load remote images through Glide
 * with cross-fade, placeholders and full disk caching.
 */
package app.tvui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bgnung.android.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.melvizo.tvapp.ActivityPay;

import java.util.ArrayList;
import java.util.HashMap;

public final class MultiListAdapter extends BaseAdapter {
    // 0-8 pick a row layout over a list of maps; 9 shows the icons of an ActivityPay
    public final int viewType;
    /**
     * Used both to get the layout inflater and to start Glide requests.
     */
    public final Context context;
    /**
     * Holds the ArrayList of HashMap rows for types 0-8, or the ActivityPay for type 9; it is
     * typed Object so that one field serves both constructors.
     */
    public final Object data;

    /**
     * Constructor for the list-backed types: viewType should be 0-8, because any other value makes
     * getCount and getView cast the list to ActivityPay.
     */
    public MultiListAdapter(int viewType, Context context, ArrayList data) {
        this.viewType = viewType;
        this.context = context;
        this.data = data;
    }

    @Override
    public final int getCount() {
        // Types 0-8 count the list's rows, while the default counts iconIds, so an empty list or
        // an empty icon array gives an empty view.
        switch (viewType) {
            case 0: return ((ArrayList) data).size();
            case 1: return ((ArrayList) data).size();
            case 2: return ((ArrayList) data).size();
            case 3: return ((ArrayList) data).size();
            case 4: return ((ArrayList) data).size();
            case 5: return ((ArrayList) data).size();
            case 6: return ((ArrayList) data).size();
            case 7: return ((ArrayList) data).size();
            case 8: return ((ArrayList) data).size();
            default: return ((ActivityPay) data).iconIds.length;
        }
    }

    @Override
    public final Object getItem(int i) {
        // List types return null, so callers get no row data through getItem; the icon type
        // returns the position itself, boxed as an Integer.
        switch (viewType) {
            case 0: return null;
            case 1: return null;
            case 2: return null;
            case 3: return null;
            case 4: return null;
            case 5: return null;
            case 6: return null;
            case 7: return null;
            case 8: return null;
            default: return i;
        }
    }

    @Override
    public final long getItemId(int i) {
        // Only the season list has distinct ids, taken from the hashCode of its season_number
        // string; every other type reports 0. For example, a season_number of "1" gives id 49. A
        // row without that key throws NullPointerException.
        switch (viewType) {
            case 8: return ((String) ((HashMap) ((ArrayList) data).get(i)).get("season_number")).hashCode();
            default: return 0;
        }
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        ImageView iconImage;
        View inflateView;
        // Each case reuses convertView when present and otherwise inflates its layout with a null
        // parent, so the layout root's own layout params are not applied.
        switch (viewType) {
            case 0:
                inflateView = convertView;
                if (convertView == null) {
                    inflateView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.cats_row_cats, (ViewGroup) null);
                }
                ((TextView) inflateView.findViewById(R.id.txtCatName_list)).setText((CharSequence) ((HashMap) ((ArrayList) data).get(i)).get("category_name"));
                return inflateView;
            case 1:
                inflateView = convertView;
                if (convertView == null) {
                    inflateView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.cats_row_cats_tv, (ViewGroup) null);
                }
                ((TextView) inflateView.findViewById(R.id.txtCatName)).setText((CharSequence) ((HashMap) ((ArrayList) data).get(i)).get("category_name"));
                return inflateView;
            // Channel rows: channel_name becomes the title and channel_icon is loaded into the
            // icon, with the loading-channel image shown until it arrives.
            case 2:
                Context context = this.context;
                View inflateView2 = convertView;
                if (convertView == null) {
                    inflateView2 = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.channels_list_home, (ViewGroup) null);
                }
                ImageView imgThumb = inflateView2.findViewById(R.id.icon_image);
                TextView textView = inflateView2.findViewById(R.id.txt_title);
                String str = (String) ((HashMap) ((ArrayList) data).get(i)).get("channel_icon");
                textView.setText((CharSequence) ((HashMap) ((ArrayList) data).get(i)).get("channel_name"));
                // Glide.with on the adapter's context ties this request to that context's
                // lifecycle, unlike types 5 to 7, which use the application context.
                RequestBuilder<Drawable> imageRequestBuilder = Glide.with(context).load(str);
                imageRequestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                imageRequestBuilder.placeholder(R.drawable.loadingchannel).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgThumb);
                return inflateView2;
            // Same as type 2 but inflates the player's channel layout.
            case 3:
                Context context2 = this.context;
                View inflateView3 = convertView;
                if (convertView == null) {
                    inflateView3 = ((LayoutInflater) context2.getSystemService("layout_inflater")).inflate(R.layout.channels_list_player, (ViewGroup) null);
                }
                ImageView imgThumb2 = inflateView3.findViewById(R.id.icon_image);
                TextView textView2 = inflateView3.findViewById(R.id.txt_title);
                String str2 = (String) ((HashMap) ((ArrayList) data).get(i)).get("channel_icon");
                textView2.setText((CharSequence) ((HashMap) ((ArrayList) data).get(i)).get("channel_name"));
                RequestBuilder<Drawable> imageRequestBuilder2 = Glide.with(context2).load(str2);
                imageRequestBuilder2.transition(DrawableTransitionOptions.withCrossFade());
                imageRequestBuilder2.placeholder(R.drawable.loadingchannel).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgThumb2);
                return inflateView3;
            // Episode rows: the title is built as "Ep." plus ep_number, a space and ep_title, so
            // number "3" and title "Pilot" give "Ep.3 Pilot".
            case 4:
                Context context3 = this.context;
                View inflateView4 = convertView;
                if (convertView == null) {
                    inflateView4 = ((LayoutInflater) context3.getSystemService("layout_inflater")).inflate(R.layout.ep_list, (ViewGroup) null);
                }
                TextView textView3 = inflateView4.findViewById(R.id.txtEpTitle);
                iconImage = inflateView4.findViewById(R.id.icon_image);
                SeekBar barProgress = inflateView4.findViewById(R.id.barProgress);
                String str3 = (String) ((HashMap) ((ArrayList) data).get(i)).get("ep_thumbnail");
                textView3.setText("Ep." + ((String) ((HashMap) ((ArrayList) data).get(i)).get("ep_number")) + " " + ((String) ((HashMap) ((ArrayList) data).get(i)).get("ep_title")));
                // The "NA" and "0" checks run before any parsing, so Integer.parseInt below never
                // sees "NA"; both keys must be present or equals throws NullPointerException.
                if (((String) ((HashMap) ((ArrayList) data).get(i)).get("ep_duration")).equals("NA") || ((String) ((HashMap) ((ArrayList) data).get(i)).get("episode_lastposition")).equals("0")) {
                    barProgress.setVisibility(View.GONE);
                } else {
                    barProgress.setVisibility(View.VISIBLE);
                    // The max is ep_duration times 60,000 against a millisecond position, so 45
                    // gives 2,700,000, and a last position of 1,350,000 fills half the bar. A
                    // value that is not an int throws NumberFormatException.
                    barProgress.setMax(Integer.parseInt((String) ((HashMap) ((ArrayList) data).get(i)).get("ep_duration")) * 60 * 1000);
                    barProgress.setProgress(Integer.parseInt((String) ((HashMap) ((ArrayList) data).get(i)).get("episode_lastposition")));
                }
                RequestBuilder<Drawable> imageRequestBuilder3 = Glide.with(context3).load(str3);
                imageRequestBuilder3.transition(DrawableTransitionOptions.withCrossFade());
                // The episode placeholder stands in until ep_thumbnail loads.
                imageRequestBuilder3.placeholder(R.drawable.epplaceholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(iconImage);
                return inflateView4;
            // TV-mode grid rows show the poster from content_poster and the English name, with an
            // optional language tag.
            case 5:
                inflateView = convertView;
                if (convertView == null) {
                    inflateView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.gen_list_tvmode, (ViewGroup) null);
                }
                // raise the image memory caches by a factor of 1.5
                Glide.get(this.context).setMemoryCategory(MemoryCategory.HIGH);
                ImageView imgThumb3 = inflateView.findViewById(R.id.icon_image);
                TextView textView4 = inflateView.findViewById(R.id.txt_title);
                TextView textView5 = inflateView.findViewById(R.id.txtWatchedString);
                SeekBar barProgress2 = inflateView.findViewById(R.id.barProgress);
                TextView textView6 = inflateView.findViewById(R.id.langTag);
                String str4 = (String) ((HashMap) ((ArrayList) data).get(i)).get("content_background");
                String str5 = (String) ((HashMap) ((ArrayList) data).get(i)).get("content_poster");
                // The progress bar is always hidden in this layout, so a recycled view never shows
                // a previous row's progress.
                barProgress2.setVisibility(View.GONE);
                // INVISIBLE keeps the tag's space so rows stay aligned, while GONE frees
                // the bar's space. The reset stops a recycled row keeping the previous title's
                // tag.
                textView6.setVisibility(View.INVISIBLE);
                // The tag reads Thai Dub when content_name_en contains the first marker text,
                // otherwise Thai Sub for the second marker, and otherwise it stays invisible. The
                // dub check runs first, so a name holding both markers gets Thai Dub.
                if (((String) ((HashMap) ((ArrayList) data).get(i)).get("content_name_en")).contains("พากย์ไทย")) {
                    textView6.setVisibility(View.VISIBLE);
                    textView6.setText("Thai Dub");
                } else if (((String) ((HashMap) ((ArrayList) data).get(i)).get("content_name_en")).contains("ซับไทย")) {
                    textView6.setVisibility(View.VISIBLE);
                    textView6.setText("Thai Sub");
                } else {
                    textView6.setVisibility(View.INVISIBLE);
                }
                // Loading through the application context keeps the request independent of the
                // host screen's lifecycle.
                RequestBuilder<Drawable> imageRequestBuilder4 = Glide.with(this.context.getApplicationContext()).load(str5).placeholder(R.drawable.placeholder);
                imageRequestBuilder4.transition(DrawableTransitionOptions.withCrossFade());
                imageRequestBuilder4.diskCacheStrategy(DiskCacheStrategy.ALL).into(imgThumb3);
                textView4.setText((String) ((HashMap) ((ArrayList) data).get(i)).get("content_name_en"));
                return inflateView;
            // Large poster rows: like type 5, but with a progress bar driven by content_lastpos
            // and content_runtime.
            case 6:
                Context context4 = this.context;
                View inflateView5 = convertView;
                if (convertView == null) {
                    inflateView5 = ((LayoutInflater) context4.getSystemService("layout_inflater")).inflate(R.layout.gen_list_big, (ViewGroup) null);
                }
                ImageView imgThumb4 = inflateView5.findViewById(R.id.icon_image);
                TextView textView7 = inflateView5.findViewById(R.id.txt_title);
                TextView textView8 = inflateView5.findViewById(R.id.txtWatchedString);
                SeekBar barProgress3 = inflateView5.findViewById(R.id.barProgress);
                TextView textView9 = inflateView5.findViewById(R.id.langTag);
                String str6 = (String) ((HashMap) ((ArrayList) data).get(i)).get("content_background");
                String str7 = (String) ((HashMap) ((ArrayList) data).get(i)).get("content_poster");
                // Both "NA" and "na" hide the bar. Any other content_lastpos, and content_runtime,
                // must parse as an int, or the row throws NumberFormatException.
                if (((String) ((HashMap) ((ArrayList) data).get(i)).get("content_lastpos")).equals("NA") || ((String) ((HashMap) ((ArrayList) data).get(i)).get("content_lastpos")).equals("na")) {
                    barProgress3.setVisibility(View.GONE);
                } else {
                    barProgress3.setVisibility(View.VISIBLE);
                    // A runtime of 120 gives a max of 120 × 60,000 = 7,200,000, so a last position
                    // of 3,600,000 shows half. Runtimes above 35,791 overflow int.
                    barProgress3.setMax(Integer.parseInt((String) ((HashMap) ((ArrayList) data).get(i)).get("content_runtime")) * 60 * 1000);
                    barProgress3.setProgress(Integer.parseInt((String) ((HashMap) ((ArrayList) data).get(i)).get("content_lastpos")));
                }
                textView9.setVisibility(View.INVISIBLE);
                if (((String) ((HashMap) ((ArrayList) data).get(i)).get("content_name_en")).contains("พากย์ไทย")) {
                    textView9.setVisibility(View.VISIBLE);
                    textView9.setText("Thai Dub");
                } else if (((String) ((HashMap) ((ArrayList) data).get(i)).get("content_name_en")).contains("ซับไทย")) {
                    textView9.setVisibility(View.VISIBLE);
                    textView9.setText("Thai Sub");
                } else {
                    textView9.setVisibility(View.INVISIBLE);
                }
                RequestBuilder<Drawable> imageRequestBuilder5 = Glide.with(context4.getApplicationContext()).load(str7).placeholder(R.drawable.placeholder);
                imageRequestBuilder5.transition(DrawableTransitionOptions.withCrossFade());
                imageRequestBuilder5.diskCacheStrategy(DiskCacheStrategy.ALL).into(imgThumb4);
                textView7.setText((String) ((HashMap) ((ArrayList) data).get(i)).get("content_name_en"));
                return inflateView5;
            // Wide rows: background image, poster, progress bar, subtitle line and language tag.
            case 7:
                Context context5 = this.context;
                View inflateView6 = convertView;
                if (convertView == null) {
                    inflateView6 = ((LayoutInflater) context5.getSystemService("layout_inflater")).inflate(R.layout.gen_list_wide, (ViewGroup) null);
                }
                ImageView imageView = inflateView6.findViewById(R.id.icon_image);
                ImageView imageView2 = inflateView6.findViewById(R.id.icon_poster);
                ImageView imageView3 = inflateView6.findViewById(R.id.imgGradient);
                TextView textView10 = inflateView6.findViewById(R.id.txt_title);
                TextView textView11 = inflateView6.findViewById(R.id.txtWatchedString);
                SeekBar barProgress4 = inflateView6.findViewById(R.id.barProgress);
                TextView textView12 = inflateView6.findViewById(R.id.langTag);
                String str8 = (String) ((HashMap) ((ArrayList) data).get(i)).get("content_background");
                String str9 = (String) ((HashMap) ((ArrayList) data).get(i)).get("content_poster");
                // The same "NA"/"na" rule and parsing limits as type 6 apply here.
                if (((String) ((HashMap) ((ArrayList) data).get(i)).get("content_lastpos")).equals("NA") || ((String) ((HashMap) ((ArrayList) data).get(i)).get("content_lastpos")).equals("na")) {
                    barProgress4.setVisibility(View.GONE);
                } else {
                    barProgress4.setVisibility(View.VISIBLE);
                    barProgress4.setMax(Integer.parseInt((String) ((HashMap) ((ArrayList) data).get(i)).get("content_runtime")) * 60 * 1000);
                    barProgress4.setProgress(Integer.parseInt((String) ((HashMap) ((ArrayList) data).get(i)).get("content_lastpos")));
                }
                // A content_sub_title of "NA" or an empty one removes the subtitle view with GONE;
                // content_sub_title must be present, or equals throws NullPointerException.
                if (((String) ((HashMap) ((ArrayList) data).get(i)).get("content_sub_title")).equals("NA") || ((String) ((HashMap) ((ArrayList) data).get(i)).get("content_sub_title")).equals("")) {
                    textView11.setVisibility(View.GONE);
                } else {
                    textView11.setVisibility(View.VISIBLE);
                    textView11.setText((String) ((HashMap) ((ArrayList) data).get(i)).get("content_sub_title"));
                }
                textView12.setVisibility(View.INVISIBLE);
                if (((String) ((HashMap) ((ArrayList) data).get(i)).get("content_name_en")).contains("พากย์ไทย")) {
                    textView12.setVisibility(View.VISIBLE);
                    textView12.setText("Thai Dub");
                } else if (((String) ((HashMap) ((ArrayList) data).get(i)).get("content_name_en")).contains("ซับไทย")) {
                    textView12.setVisibility(View.VISIBLE);
                    textView12.setText("Thai Sub");
                } else {
                    textView12.setVisibility(View.INVISIBLE);
                }
                // The wide image comes from content_background with the episode placeholder,
                // whereas types 5 and 6 load only the poster.
                RequestBuilder<Drawable> imageRequestBuilder6 = Glide.with(context5.getApplicationContext()).load(str8).placeholder(R.drawable.epplaceholder);
                imageRequestBuilder6.transition(DrawableTransitionOptions.withCrossFade());
                // One DiskCacheStrategy value is shared by the background request and whichever
                // poster request runs below.
                DiskCacheStrategy imageOptions = DiskCacheStrategy.ALL;
                imageRequestBuilder6.diskCacheStrategy(imageOptions).into(imageView);
                // Items whose content_type is "tv" get the channel loading placeholder for the
                // poster and all others get the generic poster placeholder. content_type must be
                // present, or equals throws NullPointerException.
                if (((String) ((HashMap) ((ArrayList) data).get(i)).get("content_type")).equals("tv")) {
                    RequestBuilder<Drawable> imageRequestBuilder7 = Glide.with(context5.getApplicationContext()).load(str9).placeholder(R.drawable.loadingchannel);
                    imageRequestBuilder7.transition(DrawableTransitionOptions.withCrossFade());
                    imageRequestBuilder7.diskCacheStrategy(imageOptions).into(imageView2);
                } else {
                    RequestBuilder<Drawable> imageRequestBuilder8 = Glide.with(context5.getApplicationContext()).load(str9).placeholder(R.drawable.placeholder);
                    imageRequestBuilder8.transition(DrawableTransitionOptions.withCrossFade());
                    imageRequestBuilder8.diskCacheStrategy(imageOptions).into(imageView2);
                }
                textView10.setText((String) ((HashMap) ((ArrayList) data).get(i)).get("content_name_en"));
                return inflateView6;
            // Season rows show only season_title; their ids come from getItemId.
            case 8:
                inflateView = convertView;
                if (convertView == null) {
                    inflateView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.season_list, (ViewGroup) null);
                }
                ((TextView) inflateView.findViewById(R.id.txt_title)).setText((CharSequence) ((HashMap) ((ArrayList) data).get(i)).get("season_title"));
                return inflateView;
            // Icon grid: each view is a plain ImageView built in code rather than inflated, 400 by
            // 180 pixels with 5 px side padding and 20 px top and bottom padding.
            default:
                if (convertView == null) {
                    ImageView imageView4 = new ImageView(this.context);
                    imageView4.setLayoutParams(new AbsListView.LayoutParams(400, 180));
                    imageView4.setPadding(5, 20, 5, 20);
                    iconImage = imageView4;
                } else {
                    // An adapter instance has a single view type, so any recycled view here was
                    // built by this branch and the cast holds.
                    iconImage = (ImageView) convertView;
                }
                // Position i indexes iconIds directly, matching getCount, and each entry is used
                // as a drawable resource id.
                iconImage.setImageResource(((ActivityPay) data).iconIds[i]);
                return iconImage;
        }
    }

    /**
     * Icon-grid constructor: it fixes viewType at 9, so every switch takes its default branch and
     * reads iconIds from the given ActivityPay.
     */
    public MultiListAdapter(ActivityPay activityPay, Context context) {
        viewType = 9;
        data = activityPay;
        this.context = context;
    }
}
