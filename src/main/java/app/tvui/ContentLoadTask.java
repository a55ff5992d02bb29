/*
 * Loads one category of content into the shared items list and then shows it in the activity's
 * grid: movies in mode 0, TV channels in any other mode. doInBackground reuses the category's
 * cached XML file while its stored cache time is fresh, and otherwise fetches from the API server
 * and rewrites the cache. It then parses the XML and appends one map of string fields per movie or
 * channel element to items. onPostExecute then runs on the main thread, builds an adapter and
 * click listeners over that same items list, and hides the loader. Items is only appended to, so
 * any entries already in the list stay ahead of the new ones.
 */
package app.tvui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.PrivateActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import xmlapi.XmlApiClient;

/**
 * Raw AsyncTask: the params passed to execute are ignored and doInBackground returns null on both
 * paths. All output goes through items and the activity's views.
 */
public final class ContentLoadTask extends AsyncTask {
    /**
     * Any mode other than this one takes the TV channel path in both doInBackground and
     * onPostExecute.
     */
    public static final int MODE_MOVIES = 0;
    public final int mode;
    public final PrivateActivity activity;
    public final String category;
    /**
     * Holds HashMap<String, String> entries. It is filled on the background thread and then
     * handed, as the same instance, to the adapters and click listeners in onPostExecute.
     */
    public final ArrayList items;

    public ContentLoadTask(PrivateActivity activity, String category, ArrayList items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.category = category;
        this.items = items;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch(mode) {
            case MODE_MOVIES:
                // Treated as epoch seconds, since it is subtracted from the current time in
                // seconds below.
                int lastCacheTime = PrivateActivity.getLastCacheTime(this.activity, "xxx", this.category);
                int cacheMinutes = 30;
                // The "new" category goes stale after 15 minutes; every other movie category lasts
                // 30.
                if ("new".equals(this.category)) {
                    cacheMinutes = 15;
                }

                // Example: with cacheMinutes 15, a cache written 901 seconds ago is expired (901 > 900); one
                // written 900 seconds ago is not.
                boolean expired = (int)(System.currentTimeMillis() / 1000L) - lastCacheTime > cacheMinutes * 60;
                XmlApiClient api = new XmlApiClient(2);
                // Stays empty if reading the cache throws an IOException other than a missing
                // file, and that empty string is what reaches the parser.
                String responseXML = "";
                String url = PrivateActivity.apiServer + this.activity.getResources().getString(R.string.api_path) + "xxx/get/cat/?lang=" + PrivateActivity.language + "&catid=" + this.category + "&user_loggedsession=" + PrivateActivity.sessionId;
                // URL with the session token masked, for logging only
                String loggedUrl = url.replace("user_loggedsession=" + PrivateActivity.sessionId, "user_loggedsession=***");
                // One cache file per category and content kind, kept in the app's private storage
                // through openFileInput and openFileOutput.
                String filename = "xxxcache_" + this.category;
                if (!expired) {
                    try {
                        StringBuffer datax = new StringBuffer("");
                        try {
                            // Throws FileNotFoundException when the cache time is still fresh but
                            // no file exists, which falls through to a network fetch below.
                            FileInputStream fIn = this.activity.openFileInput(filename);
                            InputStreamReader isr = new InputStreamReader(fIn);
                            try {
                                BufferedReader buffreader = new BufferedReader(isr);
                                String readString;
                                // readLine drops line breaks, so cached text is joined without
                                // them, unlike the freshly fetched text written to the file.
                                while ((readString = buffreader.readLine()) != null) {
                                    datax.append(readString);
                                }
                            } finally {
                                isr.close();
                                fIn.close();
                            }
                            responseXML = datax.toString();
                            Log.d("XMLCache (XXX " + this.category + ")", responseXML);
                        } catch (FileNotFoundException notCached) {
                            responseXML = api.fetch(url);
                            Log.d("Retry XMLURL (XXX " + this.category + ")", loggedUrl);
                            // A response containing "nosession" is neither cached nor timestamped,
                            // so the next load fetches again instead of replaying the session
                            // error.
                            if (!responseXML.contains("nosession")) {
                                try {
                                    // MODE_PRIVATE replaces any earlier contents of the file
                                    // rather than appending.
                                    FileOutputStream fOut = this.activity.openFileOutput(filename, Context.MODE_PRIVATE);
                                    try {
                                        fOut.write(responseXML.getBytes());
                                    } finally {
                                        fOut.close();
                                    }
                                    // The cache time is updated only once the file is written, so a
                                    // failed write leaves the next load fetching again.
                                    PrivateActivity.setLastCacheTime(this.activity, "xxx", this.category);
                                } catch (IOException writeError) {
                                    writeError.printStackTrace();
                                }
                            }
                        }
                    } catch (IOException readError) {
                        // A read failure is only printed; responseXML keeps the empty string it
                        // was given before the read.
                        readError.printStackTrace();
                    }
                } else {
                    // Stale cache: always fetch, then overwrite the file and its cache time unless
                    // the reply contains "nosession".
                    responseXML = api.fetch(url);
                    Log.d("XMLURL (XXX " + this.category + ")", loggedUrl);

                    try {
                        if (!responseXML.contains("nosession")) {
                            FileOutputStream fOut = this.activity.openFileOutput(filename, Context.MODE_PRIVATE);
                            try {
                                fOut.write(responseXML.getBytes());
                            } finally {
                                fOut.close();
                            }
                            PrivateActivity.setLastCacheTime(this.activity, "xxx", this.category);
                        }
                    } catch (IOException writeError) {
                        writeError.printStackTrace();
                    }
                }

                Document xmlDoc = null;

                try {
                    // Only a DOMException is caught here; it leaves xmlDoc null, so the movie path
                    // then adds no items and ends quietly.
                    xmlDoc = XmlApiClient.parse(responseXML);
                } catch (DOMException e) {
                }

                if (xmlDoc != null) {
                    // Matches movie elements at any depth, in document order.
                    NodeList movies = xmlDoc.getElementsByTagName("movie");

                    for(int i = 0; i < movies.getLength(); ++i) {
                        // Movie fields are stored under content_* keys, the same keys the TV
                        // branch writes for channels, so both kinds of entry share one set of
                        // names.
                        HashMap<String, String> map = new HashMap();
                        Element elem = (Element)movies.item(i);
                        map.put("content_type", "xxx");
                        map.put("content_code", XmlApiClient.getValue(elem, "movie_code"));
                        map.put("content_name_en", XmlApiClient.getValue(elem, "movie_name_en"));
                        map.put("content_youtubeid", XmlApiClient.getValue(elem, "movie_youtubeid"));
                        map.put("content_poster", XmlApiClient.getValue(elem, "movie_poster"));
                        map.put("content_background", XmlApiClient.getValue(elem, "movie_background"));
                        map.put("content_director", XmlApiClient.getValue(elem, "movie_director"));
                        map.put("content_actors", XmlApiClient.getValue(elem, "movie_actors"));
                        map.put("content_year", XmlApiClient.getValue(elem, "movie_year"));
                        map.put("content_studio", XmlApiClient.getValue(elem, "movie_studio"));
                        map.put("content_runtime", XmlApiClient.getValue(elem, "movie_runtime"));
                        map.put("content_rating", XmlApiClient.getValue(elem, "movie_rating"));
                        map.put("content_imdbrating", XmlApiClient.getValue(elem, "movie_imdbrating"));
                        // These three fields keep their tag names as keys rather than a content_
                        // prefix.
                        map.put("available_res", XmlApiClient.getValue(elem, "available_res"));
                        map.put("content_description", XmlApiClient.getValue(elem, "movie_description"));
                        map.put("content_audio", XmlApiClient.getValue(elem, "movie_audio"));
                        map.put("content_subtitles", XmlApiClient.getValue(elem, "movie_subtitles"));
                        map.put("content_lastpos", XmlApiClient.getValue(elem, "lastpos"));
                        map.put("has_mkv", XmlApiClient.getValue(elem, "has_mkv"));
                        map.put("tag1", XmlApiClient.getValue(elem, "tag1"));
                        this.items.add(map);
                    }
                }

                // The result is null; the loaded data reaches onPostExecute only through items.
                return null;
            default:
                // The TV branch reuses the variables declared in the movies case, which share the
                // switch's scope. Every TV category expires after a fixed 900 seconds. For
                // example, a cache stamped 899 seconds ago is read from the file, while one
                // stamped 901 seconds ago is fetched again.
                lastCacheTime = PrivateActivity.getLastCacheTime(this.activity, "tv", this.category);
                expired = (int)(System.currentTimeMillis() / 1000L) - lastCacheTime > 900;
                api = new XmlApiClient(2);
                filename = "tvcache_" + this.category;
                // A new random value is added to each TV request as the r parameter, so no two
                // request URLs are the same; the logged URL carries it too.
                double random = Math.random();
                url = PrivateActivity.apiServer + this.activity.getResources().getString(R.string.api_path) + "tv/ch/get/cat/?catid=" + this.category + "&user_loggedsession=" + PrivateActivity.sessionId + "&r=" + random;
                loggedUrl = url.replace("user_loggedsession=" + PrivateActivity.sessionId, "user_loggedsession=***");
                responseXML = "";
                if (!expired) {
                    try {
                        StringBuffer datax = new StringBuffer("");
                        // Here openFileInput sits inside the outer try, and the
                        // FileNotFoundException handler below still catches a missing file before
                        // the broader IOException handler.
                        FileInputStream fIn = this.activity.openFileInput(filename);
                        InputStreamReader isr = new InputStreamReader(fIn);
                        try {
                            BufferedReader buffreader = new BufferedReader(isr);
                            String readString;
                            while((readString = buffreader.readLine()) != null) {
                                datax.append(readString);
                            }
                        } finally {
                            isr.close();
                        }
                        responseXML = datax.toString();
                        Log.d("XMLCache (TV " + this.category, responseXML);
                    } catch (FileNotFoundException notCached) {
                        responseXML = api.fetch(url);
                        Log.d("XMLURL (TV " + this.category + ")", loggedUrl);
                        // As in the movie path, a "nosession" reply is not cached, so the next
                        // load fetches again.
                        if (!responseXML.contains("nosession")) {
                            try {
                                FileOutputStream fOut = this.activity.openFileOutput(filename, Context.MODE_PRIVATE);
                                try {
                                    fOut.write(responseXML.getBytes());
                                } finally {
                                    fOut.close();
                                }
                                PrivateActivity.setLastCacheTime(this.activity, "tv", this.category);
                            } catch (IOException writeError) {
                                writeError.printStackTrace();
                            }
                        }
                    } catch (IOException readError) {
                        readError.printStackTrace();
                    }
                } else {
                    responseXML = api.fetch(url);
                    Log.d("XMLURL (TV " + this.category + ")", loggedUrl);
                    // Only this stale-cache path logs the full fetched response.
                    Log.d("XML", responseXML);

                    try {
                        if (!responseXML.contains("nosession")) {
                            FileOutputStream fOut = this.activity.openFileOutput(filename, Context.MODE_PRIVATE);
                            try {
                                fOut.write(responseXML.getBytes());
                            } finally {
                                fOut.close();
                            }
                            PrivateActivity.setLastCacheTime(this.activity, "tv", this.category);
                        }
                    } catch (IOException writeError) {
                        writeError.printStackTrace();
                    }
                }

                xmlDoc = null;
                try {
                    // A DOMException leaves xmlDoc null, and that sends the TV path to the
                    // session-failure branch below.
                    xmlDoc = XmlApiClient.parse(responseXML);
                } catch (DOMException e) {
                }

                if (xmlDoc != null) {
                    NodeList channels = xmlDoc.getElementsByTagName("channel");
                    for(int i = 0; i < channels.getLength(); ++i) {
                        HashMap<String, String> map = new HashMap();
                        Element elem = (Element)channels.item(i);
                        // Each channel is stored twice, under its channel_* keys and again under
                        // the shared content_* keys.
                        map.put("channel_code", XmlApiClient.getValue(elem, "channel_code"));
                        map.put("channel_name", XmlApiClient.getValue(elem, "channel_name"));
                        map.put("channel_icon", XmlApiClient.getValue(elem, "channel_icon"));
                        map.put("channel_screenshot", XmlApiClient.getValue(elem, "channel_screenshot"));
                        map.put("have_package", XmlApiClient.getValue(elem, "have_package"));
                        map.put("content_type", "tv");
                        map.put("content_code", XmlApiClient.getValue(elem, "channel_code"));
                        map.put("content_name_en", XmlApiClient.getValue(elem, "channel_name"));
                        // Channels have no subtitle or resume position, so these two keys hold the
                        // fixed text "NA".
                        map.put("content_sub_title", "NA");
                        map.put("content_poster", XmlApiClient.getValue(elem, "channel_icon"));
                        map.put("content_background", XmlApiClient.getValue(elem, "channel_screenshot"));
                        map.put("content_lastpos", "NA");
                        Log.e("loadchannel", XmlApiClient.getValue(elem, "channel_code"));
                        this.items.add(map);
                    }
                } else {
                    // A TV response that fails to parse is treated as a lost session: show a toast, open
                    // MainActivity and finish.
                    // This runs on the main thread, since a toast needs a looper.
                    this.activity.runOnUiThread(() -> {
                        Toast.makeText(this.activity.activity, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(this.activity.activity, MainActivity.class);
                        this.activity.activity.startActivity(intent);
                        // Runs after startActivity, so MainActivity opens and this screen closes.
                        // Items stays empty, and onPostExecute still sets an empty adapter before
                        // this lambda may run.
                        this.activity.finish();
                    });
                }

                return null;
        }
    }

    /**
     * Runs on the main thread after doInBackground returns, so the views can be changed here.
     */
    @Override
    public final void onPostExecute(Object result) {
        switch(this.mode) {
            case MODE_MOVIES:
                super.onPostExecute(result);
                // The click and selection listeners are still attached and the loader hidden when
                // the list is empty.
                if (this.items.size() > 0) {
                    // The first entry's poster becomes the screen's background image.
                    HashMap<String, String> first = (HashMap)this.items.get(0);

                    String image = first.get("content_poster");
                    // Glide is tied to the application context here, not to the activity.
                    RequestBuilder<Drawable> request = Glide.with(this.activity.getApplicationContext()).load(image);
                    request.transition(DrawableTransitionOptions.withCrossFade());
                    // Shows the background drawable until the image loads, rounds its corners with
                    // a radius of 50 pixels, and keeps both the original and the transformed image
                    // in the disk cache.
                    request.placeholder(R.drawable.background).apply(RequestOptions.bitmapTransform(new RoundedCorners(50))).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.activity.backgroundImage);
                    // The grid is shown only when there are items.
                    this.activity.movieGrid.setVisibility(View.VISIBLE);
                    MultiListAdapter adapter = new MultiListAdapter(5, this.activity.activity, this.items);

                    this.activity.movieGrid.setAdapter(adapter);
                }

                // The listeners take the same items list that the adapter displays.
                this.activity.movieGrid.setOnItemClickListener(new ItemClickListener(this, items, 3));

                this.activity.movieGrid.setOnItemSelectedListener(new CategorySpinnerListener(3, this));


                this.activity.loader.setVisibility(View.GONE);
                Log.d("currentCat", this.category);
                Log.d("savedCat", this.activity.lastCat);
                // The saved scroll position is restored only when this category is the one saved
                // last; Objects.equals also counts two nulls as equal.
                if (Objects.equals(this.category, this.activity.lastCat)) {
                    SharedPreferences pref = this.activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                    // Falls back to 0 when no position has been stored.
                    this.activity.savedPos = pref.getInt("xxx_scroll_pos", 0);
                    Log.d("ScrollTo", String.valueOf(this.activity.savedPos));
                    this.activity.movieGrid.setSelection(this.activity.savedPos);
                    this.activity.movieGrid.requestFocus();
                    // After being applied, the stored position is reset to 0, so it is restored
                    // once only. commit writes synchronously on this thread.
                    int posToSave = 0;
                    SharedPreferences.Editor editor = this.activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    editor.putInt("xxx_scroll_pos", posToSave);
                    editor.commit();
                }
                return;
            // TV path: the adapter is set and the grid shown even when no channels were loaded.
            default:
                super.onPostExecute(result);
                PanelAdapter adapter2 = new PanelAdapter(0, this.activity, this.items);
                this.activity.movieGrid.setAdapter(adapter2);
                this.activity.movieGrid.setOnItemClickListener(new ItemClickListener(this, items, 4));
                this.activity.movieGrid.setVisibility(View.VISIBLE);
                this.activity.loader.setVisibility(View.GONE);
                return;
        }
    }
}
