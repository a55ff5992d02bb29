/*
 * Fetches and parses server XML for the TV home screen on a worker thread, then shows it on the UI
 * thread. doInBackground fills the caller's results list with one HashMap per parsed element.
 * onPostExecute reads that same list after AsyncTask hands control back to the main thread, so the
 * list is the only link between the two halves, and the return value is always null. In guide mode
 * the maps fill the three epg text lines. In list mode they feed an adapter on the row chosen by
 * category, set that row's click listeners and count down Tv_Home's remainingLoads.
 */
package app.tvui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.Tv_Home;

import it.sephiroth.android.library.widget.HListView;
import xmlapi.XmlApiClient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads data for one category in the background and fills the shared results list. Mode 0
 * (MODE_EPG) reads the now-playing guide for a channel. Any other mode loads the channel list for
 * a category, using a cached copy on disk when it is fresh enough.
 */
public final class TvHomeLoadTask extends AsyncTask<Object, Object, Object> {

    /**
     * Only 0 is handled specially, and every other mode value takes the channel-list path in both
     * doInBackground and onPostExecute.
     */
    public static final int MODE_EPG = 0;

    /**
     * The caller supplies this list and the worker thread fills it, and the UI thread reads it
     * only after doInBackground has returned.
     */
    public final ArrayList results;
    /**
     * In list mode this is the catid sent to the server and the suffix of the cache key and file
     * name, and it is compared with equals to pick the row.
     */
    public final String category;
    public final int mode;
    /**
     * Provides the resources, preferences, private files and row views, while Tv_Home's static
     * apiServer and session fields build the URLs.
     */
    public final Tv_Home home;

    /**
     * The results list is only appended to, never cleared, so items already in it stay in front of
     * the new ones. onPostExecute reads the same list.
     */
    public TvHomeLoadTask(Tv_Home home, String category, ArrayList results, int mode) {
        this.mode = mode;
        this.home = home;
        this.category = category;
        this.results = results;
    }

    @Override
    public final Object doInBackground(Object... params) {
        String response;
        String xml;
        switch (this.mode) {
            case MODE_EPG:
                // In mode 0 the category field carries the channel code for the guide query.
                String epgXml = new XmlApiClient(2).fetch(new StringBuilder(String.valueOf(Tv_Home.apiServer)).append(this.home.getResources().getString(R.string.api_path)).append("epg/nowplaying/?channel=").append(this.category).toString());
                Log.e("XML", epgXml);
                Document epgDoc = null;
                try {
                    epgDoc = XmlApiClient.parse(epgXml);
                } catch (DOMException e) {
                }
                // If parsing fails the list stays empty, and onPostExecute then shows "Unknown
                // Program".
                if (epgDoc != null) {
                    NodeList shows = epgDoc.getElementsByTagName("show");
                    // Shows are added in document order, and onPostExecute treats the first as
                    // live and the next two as upcoming, so the server's order decides each line.
                    // Entries after the third are stored but never shown.
                    for (int i = 0; i < shows.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) shows.item(i);
                        map.put("title_name_tha", XmlApiClient.getValue(e, "title_name_tha"));
                        map.put("start_time_human", XmlApiClient.getValue(e, "start_time_human"));
                        map.put("desc", XmlApiClient.getValue(e, "desc"));
                        this.results.add(map);
                    }
                }
                return null;
            default:
                boolean cacheExpired;
                // This is seconds since the epoch. The stored cache time defaults to 0, so a
                // category that has never been cached always counts as expired.
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                // The key is per category, for example tv_last_cache_pop, so each row's cache
                // expires on its own schedule.
                int cacheTime = this.home.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt(new StringBuilder("tv_last_cache_").append(this.category).toString(), 0);
                // The cached list is reloaded after 5 minutes for "pop" and after 15 minutes otherwise
                int cacheMinutes = "pop".equals(this.category) ? 5 : 15;
                // The comparison is strict. For a non-"pop" category the limit is 15 * 60 = 900
                // seconds, so the cache is still used exactly 900 seconds after it was saved.
                if (timestamp - cacheTime > cacheMinutes * 60) {
                    // Example for pop: saved at 1000 and now 1301 gives 1301 - 1000 = 301 > 300,
                    // so the server is asked again, while at 1300 the file would still be read.
                    cacheExpired = true;
                } else {
                    cacheExpired = false;
                }
                XmlApiClient client = new XmlApiClient(2);
                // This is the private file name that holds the raw XML for this category, for
                // example "tvcache_cat_sp".
                String cacheFile = new StringBuilder("tvcache_").append(this.category).toString();
                double random = Math.random();
                // The random "r" value makes every request URL different, even when the category
                // and session are the same.
                String url = new StringBuilder(String.valueOf(Tv_Home.apiServer)).append(this.home.getResources().getString(R.string.api_path)).append("tv/ch/get/cat/?catid=").append(this.category).append("&user_loggedsession=").append(Tv_Home.session).append("&r=").append(random).toString();
                if (cacheExpired) {
                    response = client.fetch(url);
                    // The session value is masked before the URL is logged.
                    Log.d(new StringBuilder("XMLURL (TV ").append(this.category).append(")").toString(), url.replace("&user_loggedsession=" + Tv_Home.session, "&user_loggedsession=***"));
                    Log.d("XML", response);
                    try {
                        // A reply containing "nosession" is neither written to the file nor
                        // stamped with a cache time, so the next run fetches it again.
                        if (response.contains("nosession")) {
                            xml = response;
                        } else {
                            // Each write replaces the earlier file contents.
                            FileOutputStream out = this.home.openFileOutput(cacheFile, Context.MODE_PRIVATE);
                            try {
                                // getBytes uses the platform default charset, and
                                // InputStreamReader decodes with the same default, so the write
                                // and the read agree on one device.
                                out.write(response.getBytes());
                            } finally {
                                // Closing in finally releases the file even when write throws, and
                                // the IOException still reaches the catch below.
                                out.close();
                            }
                            // The cache time is saved only after the write succeeds. If the write
                            // throws, the next run fetches again.
                            Tv_Home.saveCacheTime(this.home, this.category);
                            xml = response;
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        // Even when saving fails, the freshly fetched reply is still parsed and
                        // shown.
                        xml = response;
                    }
                } else {
                    // Here the cache is still fresh. readLine drops line terminators, so the
                    // rebuilt XML is the file's lines joined with no breaks.
                    xml = "";
                    StringBuffer buffer = new StringBuffer(xml);
                    try {
                        // FileNotFoundException is caught before IOException because it is a
                        // subclass. This order lets a missing file fall back to the network while
                        // other read errors do not.
                        InputStreamReader reader = new InputStreamReader(this.home.openFileInput(cacheFile));
                        try {
                            BufferedReader bufferedReader = new BufferedReader(reader);
                            while (true) {
                                String line = bufferedReader.readLine();
                                if (line == null) {
                                    break;
                                }
                                buffer.append(line);
                            }
                        } finally {
                            // Closing the InputStreamReader also closes the file stream beneath it
                            // and the BufferedReader wrapped around it.
                            reader.close();
                        }
                        xml = buffer.toString();
                        Log.d(new StringBuilder("XMLCache (TV ").append(this.category).toString(), xml);
                    } catch (FileNotFoundException e3) {
                        // This runs when the cache time is fresh but no file exists. It repeats
                        // the expired path, including the nosession check before anything is
                        // saved.
                        response = client.fetch(url);
                        Log.d(new StringBuilder("XMLURL (TV ").append(this.category).append(")").toString(), url.replace("&user_loggedsession=" + Tv_Home.session, "&user_loggedsession=***"));
                        xml = response;
                        if (!response.contains("nosession")) {
                            try {
                                FileOutputStream out = this.home.openFileOutput(cacheFile, Context.MODE_PRIVATE);
                                try {
                                    out.write(response.getBytes());
                                } finally {
                                    out.close();
                                }
                                Tv_Home.saveCacheTime(this.home, this.category);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (IOException e4) {
                        // On any other read error xml is still the empty string set above, and
                        // that value goes on to be parsed.
                        e4.printStackTrace();
                    }
                }
                Document doc = null;
                try {
                    // A DOMException is swallowed and doc stays null, which leads to the
                    // session-failure branch below.
                    doc = XmlApiClient.parse(xml);
                } catch (DOMException e5) {
                }
                if (doc != null) {
                    // Each channel map holds both the channel_* keys and the generic content_*
                    // keys. content_type is always "tv" and content_lastpos is always "NA".
                    NodeList channelNodes = doc.getElementsByTagName("channel");
                    // next is the index of the element to read, and the loop returns null once it
                    // reaches getLength.
                    int next = 0;
                    while (true) {
                        int index = next;
                        if (index < channelNodes.getLength()) {
                            HashMap<String, String> channel = new HashMap<>();
                            Element element = (Element) channelNodes.item(index);
                            channel.put("channel_code", XmlApiClient.getValue(element, "channel_code"));
                            channel.put("channel_name", XmlApiClient.getValue(element, "channel_name"));
                            channel.put("channel_icon", XmlApiClient.getValue(element, "channel_icon"));
                            channel.put("channel_screenshot", XmlApiClient.getValue(element, "channel_screenshot"));
                            channel.put("have_package", XmlApiClient.getValue(element, "have_package"));
                            channel.put("content_type", "tv");
                            channel.put("content_code", XmlApiClient.getValue(element, "channel_code"));
                            channel.put("content_name_en", XmlApiClient.getValue(element, "channel_name"));
                            // The sub-title comes from epg_now in the channel list itself, not
                            // from a separate guide request.
                            channel.put("content_sub_title", XmlApiClient.getValue(element, "epg_now"));
                            channel.put("content_poster", XmlApiClient.getValue(element, "channel_icon"));
                            channel.put("content_background", XmlApiClient.getValue(element, "channel_screenshot"));
                            channel.put("content_lastpos", "NA");
                            Log.e("loadchannel", XmlApiClient.getValue(element, "channel_code"));
                            this.results.add(channel);
                            next = index + 1;
                        } else {
                            return null;
                        }
                    }
                } else {
                    // A document that cannot be parsed is treated as a lost session. The task logs
                    // out, shows a message, opens MainActivity and closes the home screen.
                    // This runs on the main thread, since a toast needs a looper.
                    this.home.runOnUiThread(() -> {
                        new ApiTask(9, this.home).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.home);
                        Toast.makeText(Tv_Home.instance, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
                        Tv_Home.instance.startActivity(new Intent(Tv_Home.instance, MainActivity.class));
                        this.home.finish();
                    });
                }
                return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case MODE_EPG:
                super.onPostExecute(result);
                // The three guide lines are hidden first and then shown one by one for each entry
                // that exists. With 2 entries, epg1 shows "LIVE - title", epg2 shows "start -
                // title", and epg3 stays hidden.
                int epgEntries = this.results.size();
                this.home.epg1.setVisibility(View.GONE);
                this.home.epg2.setVisibility(View.GONE);
                this.home.epg3.setVisibility(View.GONE);
                // With no entries, all three lines are shown, with a placeholder on the first.
                if (epgEntries == 0) {
                    this.home.epg1.setVisibility(View.VISIBLE);
                    this.home.epg2.setVisibility(View.VISIBLE);
                    this.home.epg3.setVisibility(View.VISIBLE);
                    this.home.epg1.setText("Unknown Program");
                    this.home.epg2.setText("");
                    this.home.epg3.setText("");
                    return;
                }
                // Only the title is shown for the live entry.
                String nowTitle = (String) ((HashMap) this.results.get(0)).get("title_name_tha");
                this.home.epg1.setVisibility(View.VISIBLE);
                this.home.epg1.setText(new StringBuilder("LIVE - ").append(nowTitle).toString());
                if (epgEntries < 2) {
                    return;
                }
                String nextTitle = (String) ((HashMap) this.results.get(1)).get("title_name_tha");
                String nextStart = (String) ((HashMap) this.results.get(1)).get("start_time_human");
                this.home.epg2.setVisibility(View.VISIBLE);
                // If a map holds no start time or title, String.valueOf and append print null
                // instead of throwing.
                this.home.epg2.setText(new StringBuilder(String.valueOf(nextStart)).append(" - ").append(nextTitle).toString());
                if (epgEntries < 3) {
                    return;
                }
                String laterTitle = (String) ((HashMap) this.results.get(2)).get("title_name_tha");
                String laterStart = (String) ((HashMap) this.results.get(2)).get("start_time_human");
                this.home.epg3.setVisibility(View.VISIBLE);
                this.home.epg3.setText(new StringBuilder(String.valueOf(laterStart)).append(" - ").append(laterTitle).toString());
                return;
            default:
                super.onPostExecute(result);
                // The "pop" row uses adapter type 7. Every other category uses type 2.
                MultiListAdapter adapter = new MultiListAdapter(2, this.home, this.results);
                MultiListAdapter popAdapter = new MultiListAdapter(7, this.home, this.results);
                // These two locals only hold the row that receives the long-click listener and are
                // not read after the branches.
                HListView contentListView = null;
                HListView contentListView2 = null;
                // For "pop", the first channel fills the hero area and becomes the last channel in
                // Tv_Home's static fields. This needs results to hold at least one entry.
                if (this.category.equals("pop")) {
                	contentListView2 = this.home.listTv;
                    this.home.listTv.setVisibility(View.VISIBLE);
                    this.home.textTv.setVisibility(View.VISIBLE);
                    this.home.listTv.setAdapter(popAdapter);
                    // With an empty list the row still becomes visible and gets its listeners, but
                    // the hero and the last-channel fields keep their earlier values.
                    if (!this.results.isEmpty()) {
                        String heroCode = (String) ((HashMap) this.results.get(0)).get("channel_code");
                        String heroTitle = (String) ((HashMap) this.results.get(0)).get("channel_name");
                        String heroPoster = (String) ((HashMap) this.results.get(0)).get("channel_icon");
                        String heroBackground = (String) ((HashMap) this.results.get(0)).get("channel_screenshot");
                        this.home.showHero(heroCode, heroTitle, heroPoster, heroBackground);
                        // These static fields take the same first entry that was just passed to
                        // showHero.
                        Tv_Home.lastChannel = (String) ((HashMap) this.results.get(0)).get("channel_code");
                        Tv_Home.lastChannelName = (String) ((HashMap) this.results.get(0)).get("channel_name");
                        Tv_Home.lastChannelIcon = (String) ((HashMap) this.results.get(0)).get("channel_icon");
                    }
                    // Each row gets its own pair of listener codes, one for click and one for long
                    // click, so the listener can tell the rows apart.
                    contentListView2.setOnItemClickListener(new ChannelSelectListener(this, this.results, 0));
                    contentListView2.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 11));

                } else if (this.category.equals("cat_sp")) {
                    this.home.textSp.setVisibility(View.VISIBLE);
                    this.home.listSp.setVisibility(View.VISIBLE);
                    this.home.listSp.setAdapter(adapter);
                    this.home.listSp.setOnItemClickListener(new ChannelSelectListener(this, this.results, 13));
                    contentListView = this.home.listSp;
                    contentListView.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 14));

                } else if (this.category.equals("cat_fr")) {
                    this.home.textFr.setVisibility(View.VISIBLE);
                    this.home.listFr.setVisibility(View.VISIBLE);
                    this.home.listFr.setAdapter(adapter);
                    this.home.listFr.setOnItemClickListener(new ChannelSelectListener(this, this.results, 15));
                    contentListView = this.home.listFr;
                    contentListView.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 16));

                } else if (this.category.equals("cat_mv")) {
                    this.home.textMv.setVisibility(View.VISIBLE);
                    this.home.listMv.setVisibility(View.VISIBLE);
                    this.home.listMv.setAdapter(adapter);
                    this.home.listMv.setOnItemClickListener(new ChannelSelectListener(this, this.results, 17));
                    contentListView = this.home.listMv;
                    contentListView.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 18));

                } else if (this.category.equals("cat_dc")) {
                    this.home.textDc.setVisibility(View.VISIBLE);
                    this.home.listDc.setVisibility(View.VISIBLE);
                    this.home.listDc.setAdapter(adapter);
                    this.home.listDc.setOnItemClickListener(new ChannelSelectListener(this, this.results, 19));
                    contentListView = this.home.listDc;
                    contentListView.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 20));

                } else if (this.category.equals("cat_kd")) {
                    this.home.textKd.setVisibility(View.VISIBLE);
                    this.home.listKd.setVisibility(View.VISIBLE);
                    this.home.listKd.setAdapter(adapter);
                    this.home.listKd.setOnItemClickListener(new ChannelSelectListener(this, this.results, 1));
                    contentListView2 = this.home.listKd;
                    contentListView2.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 2));

                } else if (this.category.equals("cat_nw")) {
                    this.home.textNw.setVisibility(View.VISIBLE);
                    this.home.listNw.setVisibility(View.VISIBLE);
                    this.home.listNw.setAdapter(adapter);
                    this.home.listNw.setOnItemClickListener(new ChannelSelectListener(this, this.results, 3));
                    contentListView2 = this.home.listNw;
                    contentListView2.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 4));

                } else if (this.category.equals("cat_ot")) {
                    this.home.textOt.setVisibility(View.VISIBLE);
                    this.home.listOt.setVisibility(View.VISIBLE);
                    this.home.listOt.setAdapter(adapter);
                    this.home.listOt.setOnItemClickListener(new ChannelSelectListener(this, this.results, 5));
                    contentListView2 = this.home.listOt;
                    contentListView2.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 6));

                } else if (this.category.equals("cat_en")) {
                    this.home.textEn.setVisibility(View.VISIBLE);
                    this.home.listEn.setVisibility(View.VISIBLE);
                    this.home.listEn.setAdapter(adapter);
                    this.home.listEn.setOnItemClickListener(new ChannelSelectListener(this, this.results, 7));
                    contentListView2 = this.home.listEn;
                    contentListView2.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 8));

                } else if (this.category.equals("99")) {
                    // The "99" row gets a click listener with code 9 and no long-click listener.
                    this.home.textXx.setVisibility(View.VISIBLE);
                    this.home.listXx.setVisibility(View.VISIBLE);
                    this.home.listXx.setAdapter(adapter);
                    this.home.listXx.setOnItemClickListener(new ChannelSelectListener(this, this.results, 9));

                } else {
                    // Any category not named above fills listFv, with click code 10 and long-click
                    // code 12.
                    this.home.textFv.setVisibility(View.VISIBLE);
                    this.home.listFv.setVisibility(View.VISIBLE);
                    this.home.listFv.setAdapter(adapter);
                    this.home.listFv.setOnItemClickListener(new ChannelSelectListener(this, this.results, 10));
                    contentListView2 = this.home.listFv;
                    contentListView2.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 12));
                }
                // Each finished list load decrements the shared counter. The loader is hidden only
                // once the counter drops below zero, so a counter starting at 2 hides it after the
                // third load.
                this.home.remainingLoads = Integer.valueOf(this.home.remainingLoads.intValue() - 1);
                if (this.home.remainingLoads.intValue() < 0) {
                    this.home.loader.setVisibility(View.GONE);
                    return;
                }
                return;
        }
    }
}
