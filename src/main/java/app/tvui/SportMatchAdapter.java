/*
 * Fills a list with sport match rows, one per map in the list it is given. getView reads fixed
 * keys from the row's map and sets league, country, team names, date and time. It chooses between
 * a live label and the date, and between a two-team layout with logos and a single title layout.
 * Images load through Glide with a placeholder and a cross-fade. The constructor also prepares a
 * cache folder, on external storage when it is mounted and in the app cache otherwise.
 */
package app.tvui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgnung.android.R;
import com.melvizo.tvapp.SportActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

public final class SportMatchAdapter extends BaseAdapter {

    /**
     * The sport activity passed in, used for Glide requests and the layout inflater.
     */
    public final Context activity;
    /**
     * Each map is one match, keyed by names such as match_home or match_date. The list is kept as
     * given, not copied, so changes to it show after notifyDataSetChanged.
     */
    public final ArrayList<HashMap<String, String>> data;

    public SportMatchAdapter(SportActivity sportActivity, ArrayList<HashMap<String, String>> item_list) {
        activity = sportActivity;
        data=item_list;
        // Image cache setup (memory cache, view map, handler, cache folder, worker pool), done four times
        new ImageCache();
        Collections.synchronizedMap(new WeakHashMap<>());
        new Handler();
        File cacheDir;
        // "mounted" is the value of Environment.MEDIA_MOUNTED, meaning external storage is
        // readable and writable. In that case the LazyList folder on it is used.
        if (Environment.getExternalStorageState().equals("mounted")) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
        } else {
            cacheDir = sportActivity.getCacheDir();
        }
        // mkdirs also creates any missing parent folders.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Each call creates a pool of five worker threads.
        Executors.newFixedThreadPool(5);

        new ImageCache();
        Collections.synchronizedMap(new WeakHashMap<>());
        new Handler();
        File cacheDir2;
        if (Environment.getExternalStorageState().equals("mounted")) {
            cacheDir2 = new File(Environment.getExternalStorageDirectory(), "LazyList");
        } else {
            cacheDir2 = sportActivity.getCacheDir();
        }
        if (!cacheDir2.exists()) {
            cacheDir2.mkdirs();
        }
        Executors.newFixedThreadPool(5);

        new ImageCache();
        Collections.synchronizedMap(new WeakHashMap<>());
        new Handler();
        File cacheDir3;
        if (Environment.getExternalStorageState().equals("mounted")) {
            cacheDir3 = new File(Environment.getExternalStorageDirectory(), "LazyList");
        } else {
            cacheDir3 = sportActivity.getCacheDir();
        }
        if (!cacheDir3.exists()) {
            cacheDir3.mkdirs();
        }
        Executors.newFixedThreadPool(5);

        new ImageCache();
        Collections.synchronizedMap(new WeakHashMap<>());
        new Handler();
        File cacheDir4;
        if (Environment.getExternalStorageState().equals("mounted")) {
            cacheDir4 = new File(Environment.getExternalStorageDirectory(), "LazyList");
        } else {
            cacheDir4 = sportActivity.getCacheDir();
        }
        if (!cacheDir4.exists()) {
            cacheDir4.mkdirs();
        }
        Executors.newFixedThreadPool(5);



    }

    @Override
    public final int getCount() {
        // One row per map, so an empty list gives an empty view.
        return data.size();
    }

    @Override
    public final Object getItem(int position) {
        // Rows are not exposed through getItem or getItemId: every position returns null and id 0.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }


    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row view is reused as is and only a null one is inflated. Every text and
        // visibility below must therefore be set on each call, or the previous row's state would
        // show.
        View vi = view;

        if (vi == null){
            vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sport_list_sq, null);

        }



        ImageView home_logo = vi.findViewById(R.id.icon_home);
        ImageView away_logo = vi.findViewById(R.id.icon_away);
        TextView home_name = vi.findViewById(R.id.txt_home);
        TextView away_name = vi.findViewById(R.id.txt_away);
        ImageView ch1 = vi.findViewById(R.id.ch_live1);
        ImageView ch2 = vi.findViewById(R.id.ch_live2);

        CardView ch1Card = vi.findViewById(R.id.ch1_card);
        CardView ch2Card = vi.findViewById(R.id.ch2_card);
        TextView name_league = vi.findViewById(R.id.name_league);
        TextView name_country = vi.findViewById(R.id.name_country);



        TextView date = vi.findViewById(R.id.date);
        TextView time = vi.findViewById(R.id.time);

        TextView text_live = vi.findViewById(R.id.textLiveNow);

        TextView title = vi.findViewById(R.id.event_title);

        ConstraintLayout teams_layout = vi.findViewById(R.id.teams_layout);
        ConstraintLayout single_layout = vi.findViewById(R.id.single_layout);


        String urlImage_home = data.get(i).get("match_home_logo");
        String urlImage_away = data.get(i).get("match_away_logo");


        name_league.setText(data.get(i).get("match_league"));
        name_country.setText(data.get(i).get("match_country"));
        home_name.setText(data.get(i).get("match_home"));
        away_name.setText(data.get(i).get("match_away"));
        title.setText(data.get(i).get("match_title"));
        String fullDate = data.get(i).get("match_date");
        // match_date must hold a space. "A B" gives date A and time B, and anything after a second
        // space is dropped. A value with no space makes datetime[1] throw, and a null value throws
        // on split.
        String datetime[] = fullDate.split(" ");
        date.setText(datetime[0]);
        time.setText(datetime[1]);

        String channel1 = data.get(i).get("match_channel1");
        String channel1Icon = data.get(i).get("match_channel1_icon");
        String channel2 = data.get(i).get("match_channel2");
        String channel2Icon = data.get(i).get("match_channel2_icon");
        String status = data.get(i).get("match_active");
        // status must not be null. Only the exact value active shows the live label and hides date
        // and time. Anything else, such as inactive or Active, shows date and time.
        if(status.equals("active")){
            text_live.setVisibility(View.VISIBLE);
            date.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
        }else {
            text_live.setVisibility(View.GONE);
            date.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
        }
        String title_match = data.get(i).get("match_title");
        // ALL keeps both the downloaded data and the decoded result in the disk cache.
        DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL;

            // title_match must not be null. A title of na marks a two-team match: both logos load
            // and the teams layout shows. Any other title shows the single layout, and the logo
            // views are hidden rather than reloaded.
            if(title_match.equals("na")){
                RequestBuilder<Drawable> homeRequest = Glide.with(activity).load(urlImage_home).placeholder(R.drawable.play);
                homeRequest.transition(DrawableTransitionOptions.withCrossFade());
                homeRequest.diskCacheStrategy(cacheStrategy).into(home_logo);

                RequestBuilder<Drawable> awayRequest = Glide.with(activity).load(urlImage_away).placeholder(R.drawable.play);
                awayRequest.transition(DrawableTransitionOptions.withCrossFade());
                awayRequest.diskCacheStrategy(cacheStrategy).into(away_logo);
                teams_layout.setVisibility(View.VISIBLE);
                single_layout.setVisibility(View.GONE);
            }else {
                teams_layout.setVisibility(View.GONE);
                single_layout.setVisibility(View.VISIBLE);
            }


        // The first channel icon is always loaded and its card is always shown.
        RequestBuilder<Drawable> ch1Request = Glide.with(activity).load(channel1Icon).diskCacheStrategy(cacheStrategy);
        ch1Request.transition(DrawableTransitionOptions.withCrossFade());
        ch1Request.placeholder(R.drawable.loadingchannel).into(ch1);
        // A missing or na second channel hides its card with INVISIBLE, which still keeps its
        // space in the layout. Otherwise its icon loads like the first.
        if(channel2 == null || channel2.equals("na")){
            ch1Card.setVisibility(View.VISIBLE);
            ch2Card.setVisibility(View.INVISIBLE);
        }else {
        ch1Card.setVisibility(View.VISIBLE);
        ch2Card.setVisibility(View.VISIBLE);
        RequestBuilder<Drawable> ch2Request = Glide.with(activity).load(channel2Icon).placeholder(R.drawable.loadingchannel);
        ch2Request.transition(DrawableTransitionOptions.withCrossFade());
        ch2Request.diskCacheStrategy(cacheStrategy).into(ch2);
        }
        return vi;
    }
}
