/*
 * Loads one category of TV channels, movies or series for the home screen as a background task,
 * then shows the result in the matching views of HomeActivity. doInBackground picks a branch by
 * kind and checks the per-category timestamp kept by HomeActivity to see whether the private cache
 * file is still fresh. It then either reads that file or fetches the XML from the API and rewrites
 * the file. The XML is parsed into one string map per element and appended to the caller's items
 * list. onPostExecute then runs on the UI thread, wraps that same list in MultiListAdapter
 * instances, wires click listeners to the target view, and counts down activity.gridColumns so the
 * loading indicator is hidden once the counter drops below zero.
 */
package app.tvui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.bgnung.android.R;
import com.melvizo.tvapp.HomeActivity;
import xmlapi.XmlApiClient;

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

/**
 * Each instance loads one category once; AsyncTask refuses to execute the same instance twice, so
 * a reload needs a new CategoryLoader.
 */
public final class CategoryLoader extends AsyncTask<Void, Void, Void> {

    /**
     * Output list shared with the caller: parsed maps are appended to it in doInBackground and the
     * same object is handed to adapters and listeners in onPostExecute; it is never cleared here,
     * so repeated loads into one list accumulate entries.
     */
    public final ArrayList<HashMap<String, String>> items;
    public final HomeActivity activity;
    /**
     * Sent as catid and used in the cache file name and timestamp key; the values new, pop,
     * recent, latest_eps and cat_rerun1 to cat_rerun3 also choose endpoints, cache lifetimes and
     * target views.
     */
    public final String category;
    /**
     * KIND_TV and KIND_MOVIES select their own branches; every other value takes the series
     * branch.
     */
    public final int kind; // constants below

    static final int KIND_TV     = 0;
    static final int KIND_MOVIES = 1;

    /**
     * Only stores the arguments; nothing is fetched until the task is executed.
     */
    public CategoryLoader(HomeActivity activity, String category,
                          ArrayList<HashMap<String, String>> items, int kind) {
        this.activity = activity;
        this.category = category;
        this.items = items;
        this.kind = kind;
    }

    /**
     * Runs on a worker thread; the three branches repeat one cache-or-fetch pattern and differ in
     * timestamp key, URL, cache file prefix, lifetime and XML tags.
     */
    @Override
    public final Void doInBackground(Void... params) {
        switch (kind) {
            case KIND_TV: {
                final HomeActivity activity = this.activity;
                final String category = this.category;
                final ArrayList<HashMap<String, String>> items = this.items;
                // Timestamps are whole seconds; the "tv" key keeps them apart from the "vod" and
                // "series" ones saved for the same category id.
                int lastCacheTime = HomeActivity.getLastCache(activity,"tv", category);
                int now = (int) (System.currentTimeMillis() / 1000);
                // A TV cache lives five minutes: with the last save at 1000 and now 1250, 250 is
                // not over 300, so the file is read; at 1301 the list is fetched again.
                boolean cacheExpired = (now - lastCacheTime) > (5 * 60);
                XmlApiClient xmlApi = new XmlApiClient(2);
                String cacheName = "tvcache_" + category;
                // Built from the static server address, the api_path string resource, the category
                // and the current session token; the cache file name depends only on the category,
                // so a new token does not invalidate a fresh cache.
                String url = HomeActivity.apiServer + activity.getResources().getString(R.string.api_path) + "tv/ch/get/cat/?catid=" + category + "&user_loggedsession=" + HomeActivity.sessionToken;
                // the session token is kept out of the log
                String loggedUrl = url.replace("user_loggedsession=" + HomeActivity.sessionToken, "user_loggedsession=***");
                String xmlString = "";
                // Expired: fetch first, then try to store; the parse below uses the fetched text
                // whether or not it could be cached.
                if (cacheExpired) {
                    xmlString = xmlApi.fetch(url);
                    Log.d("XMLURL (TV " + category + ")", loggedUrl);

                    try {
                        // A response containing "nosession" is neither written nor timestamped, so
                        // the timestamp stays expired and the next run fetches again instead of
                        // serving that response from disk.
                        if (!xmlString.contains("nosession")) {
                            // MODE_PRIVATE replaces the whole file, and the timestamp is saved
                            // only after write and close succeed, so a failed write leaves the
                            // time unchanged.
                            final FileOutputStream writeTV = activity.openFileOutput(cacheName, Context.MODE_PRIVATE);
                            try {
                                writeTV.write(xmlString.getBytes());
                            } finally {
                                writeTV.close();
                            }
                            HomeActivity.saveLastCache(activity,"tv", category);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // load from cache
                    FileInputStream fIn = null;
                    // Lines are appended without their line breaks, so the cached text reaches the
                    // parser as one line.
                    StringBuffer buffer = new StringBuffer("");
                    try {
                        fIn = activity.openFileInput(cacheName);
                        InputStreamReader isr = new InputStreamReader(fIn);
                        try {
                            BufferedReader buffreader = new BufferedReader(isr);
                            String readString = buffreader.readLine();
                            while (readString != null) {
                                buffer.append(readString);
                                readString = buffreader.readLine();
                            }
                        } finally {
                            isr.close();
                        }
                        xmlString = buffer.toString();
                        Log.d("XMLCache (TV " + category, xmlString);
                    } catch (FileNotFoundException e) {
                        // no cache; fetch from url
                        xmlString = xmlApi.fetch(url);
                        Log.d("Retry XMLURL (TV " + category + ")", loggedUrl);

                        // When the cache file is missing, the same nosession rule and
                        // write-then-timestamp order apply as on the expired path.
                        if (!xmlString.contains("nosession")) {
                            try {
                                final FileOutputStream writeTV = activity.openFileOutput(cacheName, Context.MODE_PRIVATE);
                                try {
                                    writeTV.write(xmlString.getBytes());
                                } finally {
                                    writeTV.close();
                                }
                                HomeActivity.saveLastCache(activity,"tv", category);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }


                    } catch (IOException e) {
                        // Any other read error is only printed; xmlString then stays empty and
                        // goes to the parser as is.
                        e.printStackTrace();
                    }
                }

                // Only DOMException is caught; doc then stays null and no items are added, yet
                // onPostExecute still shows the views with the list as it was.
                Document doc = null;
                try {
                    doc = XmlApiClient.parse(xmlString);
                } catch (DOMException e) { /* null handled below */ }

                if (doc != null) {
                    // Every channel element anywhere in the document becomes one map, in document
                    // order.
                    NodeList itemsXML = doc.getElementsByTagName("channel");
                    for (int i = 0; i < itemsXML.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element row = (Element) itemsXML.item(i);

                        // content_type and content_lastpos are fixed values; the other keys come
                        // from the channel's child values, and have_package is copied through as a
                        // string.
                        map.put("content_type",      "tv");
                        map.put("content_code",
                                XmlApiClient.getValue(row, "channel_code"));
                        XmlApiClient.put3(row,
                                "channel_name", map, "content_name_en",
                                row, "epg_now", "content_sub_title",
                                row, "channel_icon", "content_poster");
                        map.put("have_package",
                                XmlApiClient.getValue(row, "have_package"));
                        map.put("content_background",
                                XmlApiClient.getValue(row, "channel_screenshot"));
                        map.put("content_lastpos", "NA");

                        items.add(map);
                    }
                }
                break;
            }
            case KIND_MOVIES: {
                final HomeActivity activity = this.activity;
                final String category = this.category;
                final ArrayList<HashMap<String, String>> items = this.items;
                // Movie timestamps and files use the "vod" key and the vodcache_ prefix.
                int lastCacheTime = HomeActivity.getLastCache(activity,"vod", category);
                int now = (int) (System.currentTimeMillis() / 1000);
                // The new category expires after 15 minutes (900 s), every other movie category
                // after 30 (1800 s); 1000 s after the last save, new is refetched while pop is
                // still read from the file.
                int cacheMinutes = category.equals("new") ? 15 : 30;
                boolean cacheExpired = (now - lastCacheTime) > (cacheMinutes * 60);
                final XmlApiClient xmlApi = new XmlApiClient(2);
                // Unlike the TV URL this one also sends the default language, but the cache file
                // name does not include it, so a list fetched in one language is served from the
                // file until it expires.
                String url = HomeActivity.apiServer + activity.getResources().getString(R.string.api_path) + "vod/get/cat/?lang=" + HomeActivity.defaultLanguage + "&catid=" + category + "&user_loggedsession=" + HomeActivity.sessionToken;
                // the session token is kept out of the log
                String loggedUrl = url.replace("user_loggedsession=" + HomeActivity.sessionToken, "user_loggedsession=***");
                String xmlString = "";
                String cacheName = "vodcache_" + category;
                // Same expired-path rules as the TV branch: fetch, skip caching on nosession,
                // write, then save the timestamp.
                if (cacheExpired) {
                    xmlString = xmlApi.fetch(url);
                    Log.d("XMLURL (VOD " + category + ")", loggedUrl);
                    try {
                        if (!xmlString.contains("nosession")) {
                            final FileOutputStream writeMovies = activity.openFileOutput(cacheName, Context.MODE_PRIVATE);
                            try {
                                writeMovies.write(xmlString.getBytes());
                            } finally {
                                writeMovies.close();
                            }
                            HomeActivity.saveLastCache(activity,"vod", category);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // load from cache
                    FileInputStream fIn = null;
                    StringBuffer buffer = new StringBuffer("");
                    try {
                        fIn = activity.openFileInput(cacheName);
                        InputStreamReader isr = new InputStreamReader(fIn);
                        try {
                            BufferedReader buffreader = new BufferedReader(isr);
                            String readString = buffreader.readLine();
                            while (readString != null) {
                                buffer.append(readString);
                                readString = buffreader.readLine();
                            }
                        } finally {
                            isr.close();
                        }
                        xmlString = buffer.toString();
                        Log.d("XMLCache (VOD " + category + ")", xmlString);
                    } catch (FileNotFoundException e) {
                        // Missing cache file: fetched as on expiry, with the same nosession rule.
                        xmlString = xmlApi.fetch(url);
                        Log.d("XMLURL (VOD " + category + ")", loggedUrl);
                        if (!xmlString.contains("nosession")) {
                            try {
                                final FileOutputStream writeMovies = activity.openFileOutput(cacheName, Context.MODE_PRIVATE);
                                try {
                                    writeMovies.write(xmlString.getBytes());
                                } finally {
                                    writeMovies.close();
                                }
                                HomeActivity.saveLastCache(activity,"vod", category);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        // Other read errors leave xmlString empty for the parser.
                        e.printStackTrace();
                    }
                }
                // As for TV, a DOMException leaves doc null and adds no items.
                Document doc = null;
                try {
                    doc = XmlApiClient.parse(xmlString);
                } catch (DOMException e) { /* null handled below */ }
                if (doc != null) {
                    // Each movie element gives one map, and content_type is movie for every map
                    // from this branch.
                    NodeList itemsXML = doc.getElementsByTagName("movie");
                    for (int i = 0; i < itemsXML.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element row = (Element) itemsXML.item(i);

                        map.put("content_type", "movie");
                        map.put("content_code",
                                XmlApiClient.getValue(row, "movie_code"));
                        XmlApiClient.put3(row,
                                "movie_name_en", map, "content_name_en",
                                row, "NA", "content_sub_title",
                                row, "movie_youtubeid", "content_youtubeid");
                        XmlApiClient.put3(row,
                                "movie_director", map, "content_director",
                                row, "movie_actors", "content_actors",
                                row, "movie_year", "content_year");
                        XmlApiClient.put3(row,
                                "movie_poster", map, "content_poster",
                                row, "movie_background", "content_background",
                                row, "movie_studio", "content_studio");
                        XmlApiClient.put3(row,
                                "movie_country", map, "content_country",
                                row, "movie_runtime", "content_runtime",
                                row, "movie_rating", "content_rating");
                        XmlApiClient.put3(row,
                                "movie_imdbrating", map, "content_imdbrating",
                                row, "available_res", "available_res",
                                row, "movie_description", "content_description");
                        XmlApiClient.put3(row,
                                "movie_audio", map, "content_audio",
                                row, "movie_audio_id", "content_audio_id",
                                row, "movie_subtitles", "content_subtitles");

                        // content_lastpos is always the placeholder NA here; has_mkv and tag1 are
                        // copied as strings.
                        map.put("content_lastpos", "NA");
                        map.put("has_mkv",      XmlApiClient.getValue(row, "has_mkv"));
                        map.put("tag1",          XmlApiClient.getValue(row, "tag1"));
                        items.add(map);
                    }
                }
                break;
            }
            // Series branch, reached by any kind other than KIND_TV and KIND_MOVIES.
            default: {
                final HomeActivity activity = this.activity;
                final String category = this.category;
                final ArrayList<HashMap<String, String>> items = this.items;
                int lastCacheTime = HomeActivity.getLastCache(activity,"series", category);
                int now = (int) (System.currentTimeMillis() / 1000);
                // Same lifetimes as for movies: 15 minutes for new, 30 minutes for any other
                // category.
                int cacheMinutes = Objects.equals(category, "new") ? 15 : 30;
                boolean cacheExpired = (now - lastCacheTime) > (cacheMinutes * 60);
                XmlApiClient xmlApi = new XmlApiClient(2);
                String url;
                // latest_eps switches to the latest-episodes endpoint, which sends neither
                // language nor catid, yet it is still cached as seriescache_latest_eps under its
                // own timestamp.
                if (category.equals("latest_eps")) {
                    url = HomeActivity.apiServer + activity.getResources().getString(R.string.api_path) + "series/get/episodes/latest/?user_loggedsession=" + HomeActivity.sessionToken;
                } else {
                    url = HomeActivity.apiServer + activity.getResources().getString(R.string.api_path) + "series/get/cat/?lang=" + HomeActivity.defaultLanguage + "&catid=" + category + "&user_loggedsession=" + HomeActivity.sessionToken;
                }
                // the session token is kept out of the log
                String loggedUrl = url.replace("user_loggedsession=" + HomeActivity.sessionToken, "user_loggedsession=***");
                String xmlString = "";
                String cacheName = "seriescache_" + category;
                // The fetch, cache and fallback steps mirror the other branches under the series
                // key.
                if (cacheExpired) {
                    xmlString = xmlApi.fetch(url);
                    Log.d("XMLURL (Series " + category + ")", loggedUrl);
                    try {
                        if (!xmlString.contains("nosession")) {
                            final FileOutputStream writeSeries = activity.openFileOutput(cacheName, Context.MODE_PRIVATE);
                            try {
                                writeSeries.write(xmlString.getBytes());
                            } finally {
                                writeSeries.close();
                            }
                            HomeActivity.saveLastCache(activity,"series", category);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // load from cache
                    FileInputStream fIn = null;
                    StringBuffer buffer = new StringBuffer("");
                    try {
                        fIn = activity.openFileInput(cacheName);
                        InputStreamReader isr = new InputStreamReader(fIn);
                        try {
                            BufferedReader buffreader = new BufferedReader(isr);
                            String readString = buffreader.readLine();
                            while (readString != null) {
                                buffer.append(readString);
                                readString = buffreader.readLine();
                            }
                        } finally {
                            isr.close();
                        }
                        xmlString = buffer.toString();
                        Log.d("XMLCache (Series " + category + ")", xmlString);
                    } catch (FileNotFoundException e) {
                        xmlString = xmlApi.fetch(url);
                        Log.d("XMLURL (Series " + category + ")", loggedUrl);
                        if (!xmlString.contains("nosession")) {
                            try {
                                final FileOutputStream writeSeries = activity.openFileOutput(cacheName, Context.MODE_PRIVATE);
                                try {
                                    writeSeries.write(xmlString.getBytes());
                                } finally {
                                    writeSeries.close();
                                }
                                HomeActivity.saveLastCache(activity,"series", category);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // doc is assigned on both paths, and is null when parsing throws DOMException.
                Document doc;
                try {
                    doc = XmlApiClient.parse(xmlString);
                } catch (DOMException e) {
                    doc = null;
                }
                if (doc != null) {
                    // Rows are looked up as serie elements first; only when there are none does it
                    // fall back to series, so a document holding both kinds keeps only the serie
                    // rows.
                    NodeList itemsXML = doc.getElementsByTagName("serie");
                    if (itemsXML.getLength() == 0)
                        itemsXML = doc.getElementsByTagName("series");
                    for (int i = 0; i < itemsXML.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element row = (Element) itemsXML.item(i);
                        // content_type is serie for every map from this branch.
                        map.put("content_type", "serie");
                        map.put("content_code", XmlApiClient.getValue(row, "serie_code"));

                        XmlApiClient.put3(row,
                                "serie_name", map, "content_name_en",
                                row, "serie_lastep_title", "content_sub_title",
                                row, "serie_lastep", "content_lastep");

                        XmlApiClient.put3(row,
                                "serie_youtubeid", map, "content_youtubeid",
                                row, "serie_director", "content_director",
                                row, "serie_actors", "content_actors");

                        XmlApiClient.put3(row,
                                "serie_year", map, "content_year",
                                row, "serie_studio", "content_studio",
                                row, "serie_rating", "content_rating");

                        XmlApiClient.put3(row,
                                "serie_poster", map, "content_poster",
                                row,
                                "serie_background", "content_background",
                                row, "serie_imdbrating", "content_imdbrating");
                        XmlApiClient.put3(row,
                                "serie_country", map, "content_country",
                                row, "serie_audio", "content_audio",
                                row, "serie_subtitles", "content_subtitles");


                        XmlApiClient.put3(row,
                                "serie_description", map, "content_description",
                                row, "available_res", "available_res",
                                row, "serie_seasons", "content_seasons");

                        XmlApiClient.put3(row,
                                "serie_tags",     map, "content_tags",
                                row, "ep_number", "ep_number",
                                row, "has_mkv",   "has_mkv");

                        map.put("content_lastpos", "NA");
                        // Season children of this row, if any, are flattened into one
                        // semicolon-separated string that replaces any value the map already holds
                        // under content_seasons.
                        NodeList seasonsXML = row.getElementsByTagName("season");
                        if (seasonsXML.getLength() > 0) {
                            // listItems and textBuffer belong to the activity and serve as scratch
                            // space: both are emptied for every row with seasons, so after the
                            // loop they hold only the last such row.
                            final ArrayList<String> listItems = activity.listItems;
                            listItems.clear();
                            final StringBuilder builder = activity.textBuffer;
                            builder.setLength(0);
                            // Each season becomes one number;title;poster entry, in document
                            // order.
                            for (int k = 0; k < seasonsXML.getLength(); k++) {
                                Element season = (Element) seasonsXML.item(k);
                                listItems.add(
                                        XmlApiClient.getValue(season, "number") + ";" +
                                                XmlApiClient.getValue(season, "title") + ";" +
                                                XmlApiClient.getValue(season, "poster"));
                            }
                            // Each entry gets a leading semicolon, and substring(1) drops the
                            // first one: seasons 1;A;p1 and 2;B;p2 build ;1;A;p1;2;B;p2 and store
                            // 1;A;p1;2;B;p2.
                            for (int k = 0; k < listItems.size(); k++)
                                builder.append(";").append(listItems.get(k));
                            try {
                                // With at least one season the builder is never empty here; on a
                                // failure the series name is logged and content_seasons keeps its
                                // earlier value.
                                map.put("content_seasons", builder.substring(1));
                            } catch(Exception e2) {
                                Log.e("Error", XmlApiClient.getValue(row, "serie_name") + " " + builder);
                            }
                        }
                        // The map is added whether or not the row had seasons.
                        items.add(map);
                    }
                }
            }
        }
        // The result is unused; all output goes through items.
        return null;
    }

    /**
     * Runs on the UI thread after doInBackground, even when nothing was parsed, so in that case
     * the views are shown and listeners wired over an empty list.
     */
    @Override
    public final void onPostExecute(Void result) {
        switch (kind) {
            case KIND_TV: {
                final HomeActivity activity = this.activity;
                final String category = this.category;
                final ArrayList<HashMap<String, String>> items = this.items;
                super.onPostExecute(result);
                // The adapter wraps the live items list, so it shows the maps that doInBackground
                // appended.
                final MultiListAdapter tvListAdapter =
                        new MultiListAdapter(7, activity, items);
                // Only pop and recent have TV views; any other TV category is loaded and parsed
                // but shown nowhere, and does not touch gridColumns.
                if (category.equals("pop")) {
                    activity.catListTv.setVisibility(View.VISIBLE);
                    activity.catTextTv.setVisibility(View.VISIBLE);
                    activity.catListTv.setAdapter(tvListAdapter);
                    // Short and long clicks get separate ContentItemListener instances over the
                    // same items, told apart by the int argument, which differs for each list and
                    // click type.
                    activity.catListTv.setOnItemClickListener(new ContentItemListener(this, items, 0));
                    activity.catListTv.setOnItemLongClickListener(new ContentItemListener(this, items, 1));
                }
                if(category.equals("recent")) {
                    activity.catListTvR.setVisibility(View.VISIBLE);
                    activity.catListTvR.setAdapter(tvListAdapter);
                    activity.catListTvR.setOnItemClickListener(new ContentItemListener(this, items, 2));
                    activity.catListTvR.setOnItemLongClickListener(new ContentItemListener(this, items, 3));
                    // Only the recent TV load counts toward gridColumns; if the counter is 0
                    // before this step it reaches -1 and the loading indicator is hidden.
                    activity.gridColumns--;
                    if (activity.gridColumns < 0) {
                        activity.loader.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case KIND_MOVIES: {
                final HomeActivity activity = this.activity;
                final String category = this.category;
                final ArrayList<HashMap<String, String>> items = this.items;
                super.onPostExecute(result);
                // A list and a grid adapter are built over the same items, and only the one the
                // category's view needs is used.
                final MultiListAdapter moviesListAdapter =
                        new MultiListAdapter(6, activity, items);
                final MultiListAdapter moviesGridAdapter =
                        new MultiListAdapter(7, activity, items);
                // The hero takes the first item, so it keeps its old content after a failed or
                // no-session load, which leaves an empty list.
                if (category.equals("new")) {
                    if (!items.isEmpty()) {
                        activity.updateHero(items.get(0).get("content_code"), items.get(0).get("content_name_en"), items.get(0).get("content_youtubeid"), items.get(0).get("content_background"), items.get(0).get("content_poster"), items.get(0).get("content_description"));
                        activity.heroContentCode = items.get(0).get("content_code");
                    }
                    // favFlag is a fresh one-slot array handed to HomeLoadTask, which runs on the
                    // thread pool so it does not queue behind other tasks on AsyncTask's serial
                    // executor.
                    String[] favFlag = new String[1];
                    HomeLoadTask favTask = new HomeLoadTask(activity, favFlag, 1);
                    favTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
                    // The grid, its caption and the hero box are shown even when items is empty,
                    // with the hero keeping its previous content.
                    activity.textItems.setVisibility(View.VISIBLE);
                    activity.gridItems.setVisibility(View.VISIBLE);
                    activity.gridItems.setAdapter(moviesGridAdapter);
                    activity.gridItems.setOnItemClickListener(new MovieItemClickListener(this, items, 0));
                    activity.heroBox.setVisibility(View.VISIBLE);
                } else if (category.equals("pop")) {
                    activity.catTextPopV.setVisibility(View.VISIBLE);
                    activity.catListPopV.setVisibility(View.VISIBLE);
                    activity.catListPopV.setAdapter(moviesListAdapter);
                    activity.catListPopV.setOnItemClickListener(new MovieItemClickListener(this, items, 1));
                }
                else {
                    activity.catTextUpd.setVisibility(View.VISIBLE);
                    activity.catListUpd.setVisibility(View.VISIBLE);
                    activity.catListUpd.setAdapter(moviesListAdapter);
                    activity.catListUpd.setOnItemClickListener(new MovieItemClickListener(this, items, 2));
                }
                // Every movie load counts down gridColumns, whatever its category.
                activity.gridColumns--;
                if (activity.gridColumns < 0) {
                    activity.loader.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                final HomeActivity activity = this.activity;
                final String category = this.category;
                final ArrayList<HashMap<String, String>> items = this.items;
                super.onPostExecute(result);
                final MultiListAdapter seriesListAdapter =
                        new MultiListAdapter(6, activity, items);

                final MultiListAdapter seriesGridAdapter =
                        new MultiListAdapter(7, activity, items);
                // Series categories map to five views, pop using the adapter built with 6 and the
                // others the one built with 7; any other id, latest_eps included, shows nothing
                // but still counts down gridColumns.
                if (category.equals("pop")) {
                    activity.catTextPopS.setVisibility(View.VISIBLE);
                    activity.catListPopS.setVisibility(View.VISIBLE);
                    activity.catListPopS.setAdapter(seriesListAdapter);
                    activity.catListPopS.setOnItemClickListener(new ContentDetailsClickListener(this, items, 0));
                } else if (category.equals("new")) {
                    activity.catTextNS.setVisibility(View.VISIBLE);
                    activity.catListNS.setVisibility(View.VISIBLE);
                    activity.catListNS.setAdapter(seriesGridAdapter);
                    activity.catListNS.setOnItemClickListener(new ContentDetailsClickListener(this, items, 1));
                } else if (category.equals("cat_rerun1")) {
                    activity.catListSR.setVisibility(View.VISIBLE);
                    activity.catTextSR.setVisibility(View.VISIBLE);
                    activity.catListSR.setAdapter(seriesGridAdapter);
                    activity.catListSR.setOnItemClickListener(new ContentDetailsClickListener(this, items, 2));
                } else if (category.equals("cat_rerun2")) {
                    activity.catListTGS.setVisibility(View.VISIBLE);
                    activity.catTextTGS.setVisibility(View.VISIBLE);
                    activity.catListTGS.setAdapter(seriesGridAdapter);
                    activity.catListTGS.setOnItemClickListener(new ContentDetailsClickListener(this, items, 3));
                } else if (category.equals("cat_rerun3")) {
                    activity.catListOGS.setVisibility(View.VISIBLE);
                    activity.catTextOGS.setVisibility(View.VISIBLE);
                    activity.catListOGS.setAdapter(seriesGridAdapter);
                    activity.catListOGS.setOnItemClickListener(new ContentDetailsClickListener(this, items, 4));
                }
                // The indicator is hidden by whichever counted load takes the shared counter below
                // zero, regardless of which kind finishes first.
                activity.gridColumns--;
                if (activity.gridColumns < 0) {
                    activity.loader.setVisibility(View.GONE);
                }
                break;
            }
        }
    }
}
