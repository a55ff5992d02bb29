package app.tvui;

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
public final class ChannelLoadTask2 extends AsyncTask<Object, Object, Object> {

    public static final int MODE_EPG = 0;

    public final ArrayList results;
    public final String category;
    public final int mode;
    public final Tv_Home home;

    /**
     * The results list is only appended to, never cleared, so items already in it stay in front of
     * the new ones. onPostExecute reads the same list.
     */
    public ChannelLoadTask2(Tv_Home tv_Home, String category, ArrayList results, int mode) {
        this.mode = mode;
        this.home = tv_Home;
        this.category = category;
        this.results = results;
    }

    @Override
    public final Object doInBackground(Object... objArr) {
        String str3;
        String str4;
        switch (this.mode) {
            case 0:
                // In mode 0 the category field carries the channel code for the guide query.
                String url = new XmlApiClient(2).fetchXml(new StringBuilder(String.valueOf(Tv_Home.apiServer)).append(this.home.getResources().getString(R.string.api_path)).append("epg/nowplaying/?channel=").append(this.category).toString());
                Log.e("XML", url);
                Document d = null;
                try {
                    d = XmlApiClient.parseXml(url);
                } catch (DOMException e) {
                }
                // If parsing fails the list stays empty, and onPostExecute then shows "Unknown
                // Program".
                if (d != null) {
                    NodeList l = d.getElementsByTagName("show");
                    for (int i = 0; i < l.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) l.item(i);
                        map.put("title_name_tha", XmlApiClient.getValue(e, "title_name_tha"));
                        map.put("start_time_human", XmlApiClient.getValue(e, "start_time_human"));
                        map.put("desc", XmlApiClient.getValue(e, "desc"));
                        this.results.add(map);
                    }
                }
                return null;
            default:
                boolean cacheExpired;
                String str5 = Tv_Home.session;
                // This is seconds since the epoch. The stored cache time defaults to 0, so a
                // category that has never been cached always counts as expired.
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                int cacheTime = this.home.getSharedPreferences("ihdfiveUserInfo", 0).getInt(new StringBuilder("tv_last_cache_").append(this.category).toString(), 0);
                // The cached list is reloaded after 5 minutes for "pop" and after 15 minutes otherwise
                int i2 = "pop".equals(this.category) ? 5 : 15;
                // The comparison is strict. For a non-"pop" category the limit is 15 * 60 = 900
                // seconds, so the cache is still used exactly 900 seconds after it was saved.
                if (timestamp - cacheTime > i2 * 60) {
                    cacheExpired = true;
                } else {
                    cacheExpired = false;
                }
                XmlApiClient xmlApiClient2 = new XmlApiClient(2);
                // This is the private file name that holds the raw XML for this category, for
                // example "tvcache_cat_sp".
                String category = new StringBuilder("tvcache_").append(this.category).toString();
                double random = Math.random();
                // The random "r" value makes every request URL different, even when the category
                // and session are the same.
                String str6 = new StringBuilder(String.valueOf(Tv_Home.apiServer)).append(this.home.getResources().getString(R.string.api_path)).append("tv/ch/get/cat/?catid=").append(this.category).append("&user_loggedsession=").append(Tv_Home.session).append("&r=").append(random).toString();
                if (cacheExpired) {
                    str3 = xmlApiClient2.fetchXml(str6);
                    // The session value is masked before the URL is logged.
                    Log.d(new StringBuilder("XMLURL (TV ").append(this.category).append(")").toString(), str6.replace("&user_loggedsession=" + Tv_Home.session, "&user_loggedsession=***"));
                    Log.d("XML", str3);
                    try {
                        // A reply containing "nosession" is neither written to the file nor
                        // stamped with a cache time, so the next run fetches it again.
                        if (str3.contains("nosession")) {
                            str4 = str3;
                        } else {
                            // Mode 0 is MODE_PRIVATE, and each write replaces the earlier file
                            // contents.
                            FileOutputStream fileout = this.home.openFileOutput(category, 0);
                            try {
                                fileout.write(str3.getBytes());
                            } finally {
                                fileout.close();
                            }
                            // The cache time is saved only after the write succeeds. If the write
                            // throws, the next run fetches again.
                            Tv_Home.saveCacheTime(this.home, this.category);
                            str4 = str3;
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        str4 = str3;
                    }
                } else {
                    // Here the cache is still fresh. readLine drops line terminators, so the
                    // rebuilt XML is the file's lines joined with no breaks.
                    str4 = "";
                    StringBuffer datax = new StringBuffer(str4);
                    try {
                        InputStreamReader reader = new InputStreamReader(this.home.openFileInput(category));
                        try {
                            BufferedReader br = new BufferedReader(reader);
                            while (true) {
                                String buf = br.readLine();
                                if (buf == null) {
                                    break;
                                }
                                datax.append(buf);
                            }
                        } finally {
                            reader.close();
                        }
                        str4 = datax.toString();
                        Log.d(new StringBuilder("XMLCache (TV ").append(this.category).toString(), str4);
                    } catch (FileNotFoundException e3) {
                        str3 = xmlApiClient2.fetchXml(str6);
                        Log.d(new StringBuilder("XMLURL (TV ").append(this.category).append(")").toString(), str6.replace("&user_loggedsession=" + Tv_Home.session, "&user_loggedsession=***"));
                        str4 = str3;
                        if (!str3.contains("nosession")) {
                            try {
                                FileOutputStream fileout2 = this.home.openFileOutput(category, 0);
                                try {
                                    fileout2.write(str3.getBytes());
                                } finally {
                                    fileout2.close();
                                }
                                Tv_Home.saveCacheTime(this.home, this.category);
                            } catch (IOException e22) {
                                e22.printStackTrace();
                            }
                        }
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                Document d2 = null;
                try {
                    // A DOMException is swallowed and d2 stays null, which leads to the
                    // session-failure branch below.
                    d2 = XmlApiClient.parseXml(str4);
                } catch (DOMException e5) {
                }
                if (d2 != null) {
                    // Each channel map holds both the channel_* keys and the generic content_*
                    // keys. content_type is always "tv" and content_lastpos is always "NA".
                    NodeList l2 = d2.getElementsByTagName("channel");
                    int i3 = 0;
                    while (true) {
                        int i4 = i3;
                        if (i4 < l2.getLength()) {
                            HashMap<String, String> category2 = new HashMap<>();
                            Element ce = (Element) l2.item(i4);
                            category2.put("channel_code", XmlApiClient.getValue(ce, "channel_code"));
                            category2.put("channel_name", XmlApiClient.getValue(ce, "channel_name"));
                            category2.put("channel_icon", XmlApiClient.getValue(ce, "channel_icon"));
                            category2.put("channel_screenshot", XmlApiClient.getValue(ce, "channel_screenshot"));
                            category2.put("have_package", XmlApiClient.getValue(ce, "have_package"));
                            category2.put("content_type", "tv");
                            category2.put("content_code", XmlApiClient.getValue(ce, "channel_code"));
                            category2.put("content_name_en", XmlApiClient.getValue(ce, "channel_name"));
                            category2.put("content_sub_title", XmlApiClient.getValue(ce, "epg_now"));
                            category2.put("content_poster", XmlApiClient.getValue(ce, "channel_icon"));
                            category2.put("content_background", XmlApiClient.getValue(ce, "channel_screenshot"));
                            category2.put("content_lastpos", "NA");
                            Log.e("loadchannel", XmlApiClient.getValue(ce, "channel_code"));
                            this.results.add(category2);
                            i3 = i4 + 1;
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
                        Toast.makeText(Tv_Home.instance, "Session Fail ,Please Login Again", 0).show();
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
            case 0:
                super.onPostExecute(result);
                // The three guide lines are hidden first and then shown one by one for each entry
                // that exists. With 2 entries, epg1 shows "LIVE - title", epg2 shows "start -
                // title", and epg3 stays hidden.
                int epgEntries = this.results.size();
                this.home.epg1.setVisibility(8);
                this.home.epg2.setVisibility(8);
                this.home.epg3.setVisibility(8);
                // Values 8 and 0 are View.GONE and View.VISIBLE. With no entries, all three lines
                // are shown, with a placeholder on the first.
                if (epgEntries == 0) {
                    this.home.epg1.setVisibility(0);
                    this.home.epg2.setVisibility(0);
                    this.home.epg3.setVisibility(0);
                    this.home.epg1.setText("Unknown Program");
                    this.home.epg2.setText("");
                    this.home.epg3.setText("");
                    return;
                }
                // Only the title is used for the live entry. The start time and description are
                // read but not shown.
                String e1t = (String) ((HashMap) this.results.get(0)).get("title_name_tha");
                String e1st = (String) ((HashMap) this.results.get(0)).get("start_time_human");
                String e1d = (String) ((HashMap) this.results.get(0)).get("desc");
                this.home.epg1.setVisibility(0);
                this.home.epg1.setText(new StringBuilder("LIVE - ").append(e1t).toString());
                if (epgEntries < 2) {
                    return;
                }
                String e2t = (String) ((HashMap) this.results.get(1)).get("title_name_tha");
                String e2st = (String) ((HashMap) this.results.get(1)).get("start_time_human");
                String e2d = (String) ((HashMap) this.results.get(1)).get("desc");
                this.home.epg2.setVisibility(0);
                this.home.epg2.setText(new StringBuilder(String.valueOf(e2st)).append(" - ").append(e2t).toString());
                if (epgEntries < 3) {
                    return;
                }
                String e3t = (String) ((HashMap) this.results.get(2)).get("title_name_tha");
                String e3st = (String) ((HashMap) this.results.get(2)).get("start_time_human");
                String e3d = (String) ((HashMap) this.results.get(2)).get("desc");
                this.home.epg3.setVisibility(0);
                this.home.epg3.setText(new StringBuilder(String.valueOf(e3st)).append(" - ").append(e3t).toString());
                return;
            default:
                super.onPostExecute(result);
                // The "pop" row uses adapter type 7. Every other category uses type 2.
                MultiListAdapter ca = new MultiListAdapter(2, this.home, this.results);
                MultiListAdapter ca2 = new MultiListAdapter(7, this.home, this.results);
                HListView contentListView = null;
                HListView contentListView2 = null;
                // For "pop", the first channel fills the hero area and becomes the last channel in
                // Tv_Home's static fields. This needs results to hold at least one entry.
                if (this.category.equals("pop")) {
                	contentListView2 = this.home.listTv;
                    this.home.listTv.setVisibility(View.VISIBLE);
                    this.home.textTv.setVisibility(View.VISIBLE);
                    this.home.listTv.setAdapter(ca2);
                    if (!this.results.isEmpty()) {
                        String h_code = (String) ((HashMap) this.results.get(0)).get("channel_code");
                        String h_title = (String) ((HashMap) this.results.get(0)).get("channel_name");
                        String h_poster = (String) ((HashMap) this.results.get(0)).get("channel_icon");
                        String h_background = (String) ((HashMap) this.results.get(0)).get("channel_screenshot");
                        String h_haveP = (String) ((HashMap) this.results.get(0)).get("have_package");
                        this.home.showHero(h_code, h_title, h_poster, h_background);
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
                    this.home.listSp.setAdapter(ca);
                    this.home.listSp.setOnItemClickListener(new ChannelSelectListener(this, this.results, 13));
                    contentListView = this.home.listSp;
                    contentListView.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 14));

                } else if (this.category.equals("cat_fr")) {
                    this.home.textFr.setVisibility(View.VISIBLE);
                    this.home.listFr.setVisibility(View.VISIBLE);
                    this.home.listFr.setAdapter(ca);
                    this.home.listFr.setOnItemClickListener(new ChannelSelectListener(this, this.results, 15));
                    contentListView = this.home.listFr;
                    contentListView.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 16));

                } else if (this.category.equals("cat_mv")) {
                    this.home.textMv.setVisibility(View.VISIBLE);
                    this.home.listMv.setVisibility(View.VISIBLE);
                    this.home.listMv.setAdapter(ca);
                    this.home.listMv.setOnItemClickListener(new ChannelSelectListener(this, this.results, 17));
                    contentListView = this.home.listMv;
                    contentListView.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 18));

                } else if (this.category.equals("cat_dc")) {
                    this.home.textDc.setVisibility(View.VISIBLE);
                    this.home.listDc.setVisibility(View.VISIBLE);
                    this.home.listDc.setAdapter(ca);
                    this.home.listDc.setOnItemClickListener(new ChannelSelectListener(this, this.results, 19));
                    contentListView = this.home.listDc;
                    contentListView.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 20));

                } else if (this.category.equals("cat_kd")) {
                    this.home.textKd.setVisibility(View.VISIBLE);
                    this.home.listKd.setVisibility(View.VISIBLE);
                    this.home.listKd.setAdapter(ca);
                    this.home.listKd.setOnItemClickListener(new ChannelSelectListener(this, this.results, 1));
                    contentListView2 = this.home.listKd;
                    contentListView2.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 2));

                } else if (this.category.equals("cat_nw")) {
                    this.home.textNw.setVisibility(View.VISIBLE);
                    this.home.listNw.setVisibility(View.VISIBLE);
                    this.home.listNw.setAdapter(ca);
                    this.home.listNw.setOnItemClickListener(new ChannelSelectListener(this, this.results, 3));
                    contentListView2 = this.home.listNw;
                    contentListView2.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 4));

                } else if (this.category.equals("cat_ot")) {
                    this.home.textOt.setVisibility(View.VISIBLE);
                    this.home.listOt.setVisibility(View.VISIBLE);
                    this.home.listOt.setAdapter(ca);
                    this.home.listOt.setOnItemClickListener(new ChannelSelectListener(this, this.results, 5));
                    contentListView2 = this.home.listOt;
                    contentListView2.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 6));

                } else if (this.category.equals("cat_en")) {
                    this.home.textEn.setVisibility(View.VISIBLE);
                    this.home.listEn.setVisibility(View.VISIBLE);
                    this.home.listEn.setAdapter(ca);
                    this.home.listEn.setOnItemClickListener(new ChannelSelectListener(this, this.results, 7));
                    contentListView2 = this.home.listEn;
                    contentListView2.setOnItemLongClickListener(new ChannelSelectListener(this, this.results, 8));

                } else if (this.category.equals("99")) {
                    this.home.textXx.setVisibility(View.VISIBLE);
                    this.home.listXx.setVisibility(View.VISIBLE);
                    this.home.listXx.setAdapter(ca);
                    this.home.listXx.setOnItemClickListener(new ChannelSelectListener(this, this.results, 9));

                } else {
                    this.home.textFv.setVisibility(View.VISIBLE);
                    this.home.listFv.setVisibility(View.VISIBLE);
                    this.home.listFv.setAdapter(ca);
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
