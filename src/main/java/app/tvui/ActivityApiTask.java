/*
 * Runs one of many screen requests as an AsyncTask. taskType picks a case in doInBackground, which
 * builds an API URL, fetches it through XmlApiClient on a worker thread and writes what it parses
 * into input or output. The matching case in onPostExecute then reads those same objects on the UI
 * thread and updates the calling Activity. input and output have no fixed type: each case casts
 * them, and activity, to what its caller has to pass, such as a URL, a one-slot String array, a
 * list of maps or a ProgressDialog. Several list cases keep the raw XML in private files, reused
 * until a stored timestamp passes a limit.
 */
package app.tvui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.AccountPassActivity;
import com.melvizo.tvapp.AccountPayBank;
import com.melvizo.tvapp.AccountPayCoupons;
import com.melvizo.tvapp.AccountPayTm;
import com.melvizo.tvapp.AccountPinActivity;
import com.melvizo.tvapp.ActivityPackage;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.IntroActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.MovieActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.PackagesActivity;
import com.melvizo.tvapp.PinActivity;
import com.melvizo.tvapp.RerunActivity;
import com.melvizo.tvapp.RerunPlayerActivity;
import com.melvizo.tvapp.RerunPlayerActivity2;
import com.melvizo.tvapp.SearchActivity;
import com.melvizo.tvapp.SeriesActivity;
import com.melvizo.tvapp.SettingsActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.melvizo.tvapp.Tv_Home;
import com.melvizo.tvapp.VodPlayer2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlapi.XmlApiClient;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * A raw AsyncTask, so params and result are plain Objects. Every case returns null and hands its
 * data over through the fields, and the params passed to execute are never read.
 */
public final class ActivityApiTask extends AsyncTask {

    /**
     * Has the same value as CHANGE_PASS, so a task built with it runs the password-change case in
     * both methods, not the default branches.
     */
    public static final int TYPE_DEFAULT = 0;

    /**
     * Task types shared by both switches, so doInBackground and onPostExecute must agree on what
     * each value means. A value missing from a switch falls to its default branch, which in
     * doInBackground reports VodPlayer2 playback position.
     */
    private static final int CHANGE_PASS = 0;
    private static final int CHANGE_ACCOUNT = 1;
    private static final int CHANGE_VOUCHER = 2;
    private static final int CHANGE_PLAN = 3;
    private static final int CHANGE_PIN = 4;
    private static final int LOAD_PLANS = 5;
    private static final int BUY_PACKAGE = 6;
    private static final int REMOVE_RECENT = 7;
    private static final int ACCOUNT_SUMMARY = 8;
    private static final int LOAD_RECENT = 9;
    private static final int PREPARE_SERVER = 10;
    private static final int CHECK_UPDATES = 11;
    private static final int DOWNLOAD_APK = 12;
    private static final int LOAD_VOD = 13;
    private static final int DOWNLOAD_OTHER_APK = 14;
    private static final int LOAD_PACKAGES = 15;
    private static final int CHECK_PIN = 16;
    private static final int LOAD_RERUNS = 17;
    private static final int RERUN_STREAM_URL = 18;
    private static final int RERUN_SERIES_PROGRESS = 19;
    private static final int SEARCH_CONTENT = 20;
    private static final int LOAD_SERIES = 21;
    private static final int DOWNLOAD_SETTINGS_APK = 22;
    private static final int FAV_TV = 23;
    private static final int TV_NOW_PLAYING = 24;
    private static final int FAV_TV_HOME = 25;

    /**
     * Fixed at construction. The same value selects both the background case and the UI case,
     * which is how the two halves of one request find each other.
     */
    public final int taskType;
    /**
     * Cast to a concrete screen class in each case, so a task built with the wrong Activity throws
     * ClassCastException when its case runs.
     */
    public final Activity activity;
    /**
     * Request data in most cases. For PREPARE_SERVER and CHECK_UPDATES it is a second one-slot
     * array that the background case fills and onPostExecute reads.
     */
    public final Object input;
    /**
     * final fixes only the reference: cases fill the array or list behind it, while REMOVE_RECENT
     * and the progress and stream cases only put its string form into a URL. AsyncTask makes the
     * worker's writes visible to onPostExecute, so no locking is used.
     */
    public final Object output;
    // Set when an update download fails, so that no installer is started on a missing or partial file.
    private boolean downloadFailed;

    /**
     * Java picks this overload whenever the second argument is statically a String[], because
     * String[] is more specific than Object; that argument then becomes output, not input.
     */
    public ActivityApiTask(Activity activity, String[] output, Object input, int type) {
        taskType = type;
        this.activity = activity;
        this.output = output;
        this.input = input;
    }

    /**
     * The general form, with the second argument as input and the third as output. A caller whose
     * input is statically a String[] lands in the other constructor and gets the two roles
     * swapped.
     */
    public ActivityApiTask(Activity activity, Object input, Object output, int type) {
        taskType = type;
        this.activity = activity;
        this.input = input;
        this.output = output;
    }


    /**
     * Every case returns null; results travel in input, output or the activity's own fields, such
     * as RerunPlayerActivity.streamUrl. Views are not touched here apart from
     * ProgressDialog.setProgress, and toasts are posted with runOnUiThread.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (taskType) {
            // input is a complete URL built by the caller. This is the only account case sent with
            // XmlApiClient.post; the others use fetch.
            case CHANGE_PASS: {
                XmlApiClient client = new XmlApiClient(2);
                String url = (String) input;
                String response = client.post(url);
                // xml stays null when parse throws a DOMException. The block below is then skipped
                // and output[0] keeps the caller's value; onPostExecute turns a null there into
                // the error label through errorIfNoResult.
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    // getElementsByTagName searches the whole document in order, so the element
                    // may sit at any depth.
                    NodeList nl = xml.getElementsByTagName("changepass");
                    // Each matching element overwrites output[0]: with several, the last result
                    // wins, and with none, nothing is written.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ((String[]) output)[0] = XmlApiClient.getValue(e, "result");
                    }
                }
                return null;
            }
            // Same shape as CHANGE_PASS but sent as a GET, reading result from the changevipcode
            // element.
            case CHANGE_PIN: {
                XmlApiClient client = new XmlApiClient(2);
                String url = (String) input;
                String response = client.fetch(url);
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    NodeList nl = xml.getElementsByTagName("changevipcode");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ((String[]) output)[0] = XmlApiClient.getValue(e, "result");
                    }
                }
                return null;
            }
            // The voucher, account and plan changes all read the generic data element; only
            // CHANGE_PLAN takes status instead of result.
            case CHANGE_VOUCHER: {
                XmlApiClient client = new XmlApiClient(2);
                String url = (String) input;
                String response = client.fetch(url);
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    NodeList nl = xml.getElementsByTagName("data");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ((String[]) output)[0] = XmlApiClient.getValue(e, "result");
                    }
                }
                return null;
            }
            // Bank account change. It is parsed like the voucher case, and onPostExecute shows the
            // result on AccountPayBank.
            case CHANGE_ACCOUNT: {
                XmlApiClient client = new XmlApiClient(2);
                String url = (String) input;
                String response = client.fetch(url);
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    NodeList nl = xml.getElementsByTagName("data");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ((String[]) output)[0] = XmlApiClient.getValue(e, "result");
                    }
                }
                return null;
            }
            // The plan case reads status, not result, and onPostExecute shows that text exactly as
            // it arrives, whatever its value.
            case CHANGE_PLAN: {
                XmlApiClient client = new XmlApiClient(2);
                String url = (String) input;
                String response = client.fetch(url);
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    NodeList nl = xml.getElementsByTagName("data");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ((String[]) output)[0] = XmlApiClient.getValue(e, "status");
                    }
                }
                return null;
            }
            // Builds one map per package element, in document order. An empty or unreadable answer
            // leaves the caller's list as it was, and onPostExecute then sets an adapter over that
            // list.
            case LOAD_PLANS: {
                XmlApiClient client = new XmlApiClient(2);
                String url = (String) input;
                String response = client.fetch(url);
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    NodeList nl = xml.getElementsByTagName("package");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // A new map for every element, because the list keeps a reference to each
                        // one.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("package_price", XmlApiClient.getValue(e, "package_price"));
                        map.put("package_code", XmlApiClient.getValue(e, "package_code"));
                        // The mobile image tag is stored under the plain key package_image, the
                        // key both package cases use.
                        map.put("package_image", XmlApiClient.getValue(e, "package_image_mobile"));
                        ((ArrayList<HashMap<String, String>>) output).add(map);
                    }
                }
                return null;
            }
            // The purchase result goes to output[0]; onPostExecute treats done as success and
            // shows any other text as it is.
            case BUY_PACKAGE: {
                XmlApiClient client = new XmlApiClient(2);
                String url = (String) input;
                String response = client.fetch(url);
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    NodeList nl = xml.getElementsByTagName("buypack");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ((String[]) output)[0] = XmlApiClient.getValue(e, "result");
                    }
                }
                return null;
            }
            // Parsed exactly like LOAD_PLANS; the two cases differ only in the screen
            // onPostExecute fills.
            case LOAD_PACKAGES: {
                XmlApiClient client = new XmlApiClient(2);
                String url = (String) input;
                String response = client.fetch(url);
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    NodeList nl = xml.getElementsByTagName("package");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("package_price", XmlApiClient.getValue(e, "package_price"));
                        map.put("package_code", XmlApiClient.getValue(e, "package_code"));
                        map.put("package_image", XmlApiClient.getValue(e, "package_image_mobile"));
                        ((ArrayList<HashMap<String, String>>) output).add(map);
                    }
                }
                return null;
            }
            // Builds its URL from HomeActivity's statics instead of input, because onPostExecute
            // needs input as the target TextView on tablets.
            case ACCOUNT_SUMMARY: {
                XmlApiClient client = new XmlApiClient(2);
                String url = HomeActivity.apiServer + ((HomeActivity) activity).getResources().getString(R.string.api_path) + "user/summary/?user_loggedsession=" + HomeActivity.sessionToken;
                String response = client.fetch(url);
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    // pack_recap_v3 is one string whose parts are separated by |; onPostExecute
                    // turns those separators into line breaks.
                    NodeList nl = xml.getElementsByTagName("packages");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ((String[]) output)[0] = XmlApiClient.getValue(e, "pack_recap_v3");
                    }
                }
                return null;
            }
            // input is the content type and output the content id, and both are only concatenated
            // into the query. The answer is logged and otherwise ignored, and onPostExecute
            // reloads the home items either way.
            case REMOVE_RECENT: {
                XmlApiClient client = new XmlApiClient(2);
                String removeUrl = HomeActivity.apiServer + ((HomeActivity) activity).getResources().getString(R.string.api_path) + "user/remove_history/?content_type=" + input + "&content_id=" + output + "&user_loggedsession=" + HomeActivity.sessionToken;
                String removeResult = client.fetch(removeUrl);
                Log.d("removeResult", removeResult);
                return null;
            }
            case LOAD_RECENT: {
                // Seconds since the epoch, the unit of the stored stamp and of the 60-second limit
                // below.
                int currTimestamp = (int) (System.currentTimeMillis() / 1000L);
                boolean manualRefresh = (Boolean) input;
                // input must be a Boolean, where true forces the network. Otherwise the cache
                // expires after 60 seconds: a stamp at 1000 with now at 1061 gives 61 > 60 and
                // refetches, while now at 1060 still reads the file.
                boolean cacheExpired = manualRefresh || currTimestamp - HomeActivity.getLastCache(((HomeActivity) activity), "vod", "recent") > 60;
                XmlApiClient client = new XmlApiClient(2);
                String url = HomeActivity.apiServer + ((HomeActivity) activity).getResources().getString(R.string.api_path) + "user/latest/?lang=" + HomeActivity.defaultLanguage + "&user_loggedsession=" + HomeActivity.sessionToken;
                String response = "";
                // A fresh stamp with no file on disk counts as a miss: the answer is then fetched,
                // written and stamped in the catch below.
                if (!cacheExpired) { // cache first
                    try {
                        // One file named recentcache holds the list for every language, while the
                        // URL carries the language.
                        FileInputStream fis = ((HomeActivity) activity).openFileInput("recentcache");
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        String line;
                        // readLine drops the line breaks, so the XML is rebuilt as one line before
                        // parsing; text that spanned lines loses its breaks.
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        // Closing the reader also closes the FileInputStream beneath it.
                        isr.close();
                        response = sb.toString();
                        Log.d("XMLCache (recent)", response);
                    } catch (FileNotFoundException e) {
                        response = client.fetch(url);
                        Log.d("XMLURL (recent)", redactSession(url));
                        // An answer containing nosession is used for this call but neither written
                        // nor stamped, so the next call asks the server again instead of replaying
                        // it.
                        if (!response.contains("nosession")) {
                            try {
                                FileOutputStream fos = ((HomeActivity) activity).openFileOutput("recentcache", Context.MODE_PRIVATE);
                                // getBytes and the InputStreamReader above both use the platform
                                // default charset, so writing and reading agree.
                                fos.write(response.getBytes());
                                fos.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                            HomeActivity.saveLastCache(((HomeActivity) activity), "vod", "recent");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    response = client.fetch(url);
                    Log.d("XMLURL (recent)", redactSession(url));
                    try {
                        if (!response.contains("nosession")) {
                            FileOutputStream fos = ((HomeActivity) activity).openFileOutput("recentcache", Context.MODE_PRIVATE);
                            fos.write(response.getBytes());
                            fos.close();
                            HomeActivity.saveLastCache(((HomeActivity) activity), "vod", "recent");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    // Each scontent element becomes a map with the keys SEARCH_CONTENT builds,
                    // plus content_sub_title and content_lastpos_perc.
                    NodeList nl = xml.getElementsByTagName("scontent");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);
                        map.put("content_type", XmlApiClient.getValue(e, "content_type"));
                        map.put("content_code", XmlApiClient.getValue(e, "content_code"));
                        map.put("content_poster", XmlApiClient.getValue(e, "content_poster"));
                        map.put("content_background", XmlApiClient.getValue(e, "content_background"));
                        map.put("content_name_en", XmlApiClient.getValue(e, "content_name_en"));
                        map.put("content_sub_title", XmlApiClient.getValue(e, "content_sub_title"));
                        map.put("content_youtubeid", XmlApiClient.getValue(e, "content_youtubeid"));
                        map.put("content_director", XmlApiClient.getValue(e, "content_director"));
                        map.put("content_actors", XmlApiClient.getValue(e, "content_actors"));
                        map.put("content_year", XmlApiClient.getValue(e, "content_year"));
                        map.put("content_studio", XmlApiClient.getValue(e, "content_studio"));
                        map.put("content_runtime", XmlApiClient.getValue(e, "content_runtime"));
                        map.put("content_rating", XmlApiClient.getValue(e, "content_rating"));
                        map.put("content_imdbrating", XmlApiClient.getValue(e, "content_imdbrating"));
                        map.put("content_country", XmlApiClient.getValue(e, "content_country"));
                        map.put("content_audio", XmlApiClient.getValue(e, "content_audio"));
                        map.put("content_subtitles", XmlApiClient.getValue(e, "content_subtitles"));
                        map.put("content_description", XmlApiClient.getValue(e, "content_description"));
                        map.put("content_available_res", XmlApiClient.getValue(e, "content_available_res"));
                        map.put("content_tags", XmlApiClient.getValue(e, "content_tags"));
                        map.put("content_lastpos", XmlApiClient.getValue(e, "content_lastpos"));
                        map.put("content_lastpos_perc", XmlApiClient.getValue(e, "content_lastpos_perc"));
                        map.put("have_package", XmlApiClient.getValue(e, "have_package"));
                        map.put("content_seasons", XmlApiClient.getValue(e, "content_seasons"));
                        map.put("has_mkv", XmlApiClient.getValue(e, "has_mkv"));
                        map.put("tag1", XmlApiClient.getValue(e, "tag1"));
                        // Items whose content_type is tv are parsed but never added, so the list
                        // holds only the other types.
                        if (!XmlApiClient.getValue(e, "content_type").equals("tv")) {
                            ((ArrayList<HashMap<String, String>>) output).add(map);
                        }
                    }
                }
                return null;
            }
            // Tries three bootstrap URLs in order and moves on only when an exception is thrown.
            // An answer that parses but holds no api element ends the chain with output[0]
            // unchanged, and onPostExecute then falls back to the built-in default server.
            case PREPARE_SERVER: {
                XmlApiClient client = new XmlApiClient(2);
                IntroActivity intro = (IntroActivity) activity;
                Log.e("api", "testing URL 1: " + intro.getResources().getString(R.string.api_url1));
                try {
                    String url;
                    String response;
                    Document xml;
                    url = ((IntroActivity) activity).getResources().getString(R.string.api_url1);
                    response = client.fetch(url);
                    // Parse errors are not caught separately here, unlike in the other cases: any
                    // exception, from the network or from the XML, is what moves on to the next
                    // URL.
                    xml = XmlApiClient.parse(response);
                    if (xml != null) {
                        NodeList nl = xml.getElementsByTagName("api");
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            ((String[]) output)[0] = XmlApiClient.getValue(e, "server");
                            ((String[]) input)[0] = XmlApiClient.getValue(e, "static");
                            Log.d("api", ((String[]) output)[0]);
                        }
                    }
                } catch (Exception xm) {
                    Log.e("api url 1", "Error: " + xm.getMessage());
                    Log.e("api", "testing URL 2: " + intro.getResources().getString(R.string.api_url2));
                    // The number given to ToastRunnable goes 0, 1, 2 with each failed URL.
                    // runOnUiThread is needed because this code runs on the worker thread.
                    intro.runOnUiThread(new ToastRunnable(this, 0));
                    try {
                        String url;
                        String response;
                        Document xml;
                        url = ((IntroActivity) activity).getResources().getString(R.string.api_url2);
                        response = client.fetch(url);
                        xml = XmlApiClient.parse(response);
                        if (xml != null) {
                            NodeList nl = xml.getElementsByTagName("api");
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                ((String[]) output)[0] = XmlApiClient.getValue(e, "server");
                                ((String[]) input)[0] = XmlApiClient.getValue(e, "static");
                            }
                        }
                    } catch (Exception x1) {
                        Log.e("api url 2", "Error: " + x1.getMessage());
                        Log.e("api", "testing URL 3: " + intro.getResources().getString(R.string.api_url3));
                        intro.runOnUiThread(new ToastRunnable(this, 1));
                        try {
                            String url;
                            String response;
                            Document xml;
                            url = ((IntroActivity) activity).getResources().getString(R.string.api_url3);
                            response = client.fetch(url);
                            xml = XmlApiClient.parse(response);
                            if (xml != null) {
                                NodeList nl = xml.getElementsByTagName("api");
                                for (int i = 0; i < nl.getLength(); i++) {
                                    Element e = (Element) nl.item(i);
                                    ((String[]) output)[0] = XmlApiClient.getValue(e, "server");
                                    ((String[]) input)[0] = XmlApiClient.getValue(e, "static");
                                }
                            }
                        } catch (Exception x2) {
                            Log.e("api url 3", "Error: " + x2.getMessage());
                            intro.runOnUiThread(new ToastRunnable(this, 2));
                            // After the third failure, the sleep keeps the process alive for five
                            // seconds after the last toast is posted. Then every activity of the
                            // task is finished and the process exits, so onPostExecute never runs.
                            SystemClock.sleep(5000L);
                            intro.finishAffinity();
                            System.exit(0);
                        }
                    }
                }
                return null;
            }
            // output[0] gets last_version_v2 and input[0] gets changelog_v2. If nothing parses,
            // both keep what the caller set, and onPostExecute replaces a null version with the
            // running one.
            case CHECK_UPDATES: {
                XmlApiClient client = new XmlApiClient(2);
                String apiServer = MainActivity.apiServer;
                MainActivity mainActivity = (MainActivity) activity;
                // apiServer is read from MainActivity's static field, so it has to be set before
                // this task runs.
                String response = client.fetch(apiServer + mainActivity.getResources().getString(R.string.version_path));
                Log.e("XMLForUpdates", response);
                Log.d("checkForUpdates", MainActivity.apiServer + mainActivity.getResources().getString(R.string.version_path));
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    NodeList nl = xml.getElementsByTagName("app");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ((String[]) output)[0] = XmlApiClient.getValue(e, "last_version_v2");
                        ((String[]) input)[0] = XmlApiClient.getValue(e, "changelog_v2");
                    }
                }
                return null;
            }
            // output is the ProgressDialog and input the APK URL. The file gets a fixed name in a
            // subfolder of the app's external Downloads directory; onPostExecute rebuilds that
            // path for the installer, so the two must stay in step.
            case DOWNLOAD_APK: {
                try {
                    URL url = new URL((String) input);
                    Log.e("APK URL", url.toString());
                    // HttpURLConnection follows redirects within the same protocol by default, so
                    // the final download may come from another host.
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.setDoOutput(false);
                    c.connect();
                    File dir = new File(((MainActivity) activity).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bgnung");
                    // mkdirs returns false when the folder already exists, so its result is not
                    // needed.
                    dir.mkdirs();
                    File file = new File(dir, "app.apk");
                    // FileOutputStream replaces any earlier app.apk rather than appending to it.
                    FileOutputStream fos = new FileOutputStream(file);

                    // getInputStream throws for HTTP error statuses such as 404, which lands in
                    // the catch below and leaves the file just created empty.
                    InputStream is = c.getInputStream();

                    // Reads in 1 KiB chunks; read returns how many bytes arrived, possibly fewer,
                    // and -1 at the end of the stream.
                    byte[] buffer = new byte[1024];
                    int count;

                    while ((count = is.read(buffer)) != -1) {
                        // Progress is whole mebibytes written before this chunk: 3,500,000 bytes /
                        // 1024 gives 3417, and / 1024 gives 3, so the dialog's scale has to use
                        // the same unit.
                        int progress = (int) (file.length() / 1024 / 1024);
                        ((ProgressDialog) output).setProgress(progress);
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    downloadFailed = true;
                    showUpdateError(((MainActivity) activity).getApplicationContext());
                }
                return null;
            }

            // The cache window depends on the category: 15 minutes for new, 30 for every other. A
            // stamp 1200 seconds old is expired for new (1200 > 900) but still valid elsewhere
            // (1200 <= 1800).
            case LOAD_VOD: {
                MovieActivity mva = (MovieActivity) activity;
                String cat = (String) input;
                // A category with no stored stamp reads 0, so datediff is the whole epoch and the
                // first call always fetches.
                int lastCache = mva.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("vod_last_cache_" + cat, 0);
                // Math.toIntExact throws ArithmeticException rather than wrapping if the seconds
                // ever leave int range.
                int currTimestamp = Math.toIntExact(System.currentTimeMillis() / 1000L);
                int datediff = currTimestamp - lastCache;
                boolean cacheExpired = (datediff > (("new".equals(cat) ? 15 : 30) * 60));

                XmlApiClient client = new XmlApiClient(2);
                // languageSaved and session are MovieActivity statics, read at the moment the URL
                // is built.
                String url = MovieActivity.apiServer + mva.getResources().getString(R.string.api_path) + "vod/get/cat/?lang=" + MovieActivity.languageSaved + "&catid=" + cat + "&user_loggedsession=" + MovieActivity.session;
                String response = "";

                // One cache file per category, named after it, so categories never overwrite each
                // other's XML.
                String cacheFile = "vodcache_" + cat;
                if (!cacheExpired) { // cache first
                    try {
                        FileInputStream fis = ((MovieActivity) activity).openFileInput(cacheFile);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        // The reader is closed first, which already closes fis; the second close
                        // has no further effect.
                        isr.close();
                        fis.close();
                        response = sb.toString();
                        Log.d("XMLCache (VOD " + input + ")", response);
                    } catch (FileNotFoundException e) {
                        response = client.fetch(url);
                        Log.d("Retry XMLURL (VOD " + cat + ")", redactSession(url));
                        if (!response.contains("nosession")) {
                            try {
                                FileOutputStream fos = ((MovieActivity) activity).openFileOutput(cacheFile, Context.MODE_PRIVATE);
                                fos.write(response.getBytes());
                                fos.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                            // Here the stamp is saved even when the write above failed; in the
                            // expired branch, an IOException skips it.
                            MovieActivity.saveVodCacheTime(mva, cat);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    response = client.fetch(url);
                    Log.d("XMLURL (VOD " + cat + ")", redactSession(url));
                    try {
                        if (!response.contains("nosession")) {
                            FileOutputStream fos = ((MovieActivity) activity).openFileOutput(cacheFile, Context.MODE_PRIVATE);
                            fos.write(response.getBytes());
                            fos.close();
                            MovieActivity.saveVodCacheTime(((MovieActivity) activity), (String) input);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    // Movie tags are mapped onto the content_ keys the other list cases use, with
                    // content_type fixed to movie. available_res keeps its plain name here, while
                    // LOAD_RECENT and search store content_available_res.
                    NodeList nl = xml.getElementsByTagName("movie");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);
                        map.put("content_type", "movie");
                        map.put("content_code", XmlApiClient.getValue(e, "movie_code"));
                        map.put("content_name_en", XmlApiClient.getValue(e, "movie_name_en"));
                        map.put("content_youtubeid", XmlApiClient.getValue(e, "movie_youtubeid"));
                        map.put("content_poster", XmlApiClient.getValue(e, "movie_poster"));
                        map.put("content_background", XmlApiClient.getValue(e, "movie_background"));
                        map.put("content_director", XmlApiClient.getValue(e, "movie_director"));
                        map.put("content_actors", XmlApiClient.getValue(e, "movie_actors"));
                        map.put("content_year", XmlApiClient.getValue(e, "movie_year"));
                        map.put("content_studio", XmlApiClient.getValue(e, "movie_studio"));
                        map.put("content_country", XmlApiClient.getValue(e, "movie_country"));
                        map.put("content_runtime", XmlApiClient.getValue(e, "movie_runtime"));

                        map.put("content_rating", XmlApiClient.getValue(e, "movie_rating"));
                        map.put("content_imdbrating", XmlApiClient.getValue(e, "movie_imdbrating"));
                        map.put("available_res", XmlApiClient.getValue(e, "available_res"));
                        map.put("content_description", XmlApiClient.getValue(e, "movie_description"));
                        map.put("content_audio", XmlApiClient.getValue(e, "movie_audio"));
                        map.put("content_subtitles", XmlApiClient.getValue(e, "movie_subtitles"));
                        map.put("content_lastpos", XmlApiClient.getValue(e, "lastpos"));
                        map.put("has_mkv", XmlApiClient.getValue(e, "has_mkv"));
                        map.put("tag1", XmlApiClient.getValue(e, "tag1"));

                        ((ArrayList<HashMap<String, String>>) output).add(map);
                    }
                }
                return null;
            }
            // These cases run in the helper methods below, which follow the same fetch, parse and
            // fill pattern.
            case DOWNLOAD_OTHER_APK:
                downloadApk();
                return null;
            case DOWNLOAD_SETTINGS_APK:
                downloadSettingsApk();
                return null;
            case TV_NOW_PLAYING:
                loadNowPlaying();
                return null;
            case FAV_TV:
                toggleFavoriteChannel();
                return null;
            case FAV_TV_HOME:
                toggleFavoriteTvHome();
                return null;

            // Same cache scheme as LOAD_VOD with series names: the stamp sits under
            // series_last_cache_ plus the category, and the files are named seriescache_ plus the
            // category. Objects.equals keeps a null category from throwing here.
            case LOAD_SERIES: {
                SeriesActivity sra = (SeriesActivity) activity;
                String cat = (String) input;
                int lastCache = sra.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("series_last_cache_" + cat, 0);
                int currTimestamp = (int) (System.currentTimeMillis() / 1000L);
                int datediff = currTimestamp - lastCache;
                // For example, 1000 seconds since the last stamp is expired for new (1000 > 900)
                // but not for other categories (1000 <= 1800).
                boolean cacheExpired = (datediff > ((Objects.equals(cat, "new") ? 15 : 30) * 60));

                XmlApiClient client = new XmlApiClient(2);
                String url = SeriesActivity.apiServer + sra.getResources().getString(R.string.api_path) + "series/get/cat/?lang=" + SeriesActivity.language + "&catid=" + cat + "&user_loggedsession=" + SeriesActivity.session;
                String response = "";

                String cacheFile = "seriescache_" + cat;

                if (!cacheExpired) { // cache first
                    try {
                        FileInputStream fis = ((SeriesActivity) activity).openFileInput(cacheFile);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        isr.close();
                        fis.close();
                        response = sb.toString();
                        Log.d("XMLCache (Series " + input + ")", response);
                    } catch (FileNotFoundException e) {
                        response = client.fetch(url);
                        Log.d("Retry XMLURL (Series " + cat + ")", redactSession(url));
                        // As in the other list cases, an answer containing nosession is used but
                        // not cached or stamped.
                        if (!response.contains("nosession")) {
                            try {
                                FileOutputStream fos = ((SeriesActivity) activity).openFileOutput(cacheFile, Context.MODE_PRIVATE);
                                fos.write(response.getBytes());
                                fos.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                            SeriesActivity.saveCacheTime(sra, cat);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    response = client.fetch(url);
                    Log.d("XMLURL (Series " + cat + ")", redactSession(url));
                    try {
                        if (!response.contains("nosession")) {
                            FileOutputStream fos = ((SeriesActivity) activity).openFileOutput(cacheFile, Context.MODE_PRIVATE);
                            fos.write(response.getBytes());
                            fos.close();
                            SeriesActivity.saveCacheTime(((SeriesActivity) activity), (String) input);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Document xml = null;
                try {
                    xml = XmlApiClient.parse(response);
                } catch (DOMException ignored) {
                }
                if (xml != null) {
                    // Series tags are mapped onto the shared content_ keys with content_type
                    // serie. ep_number appears only in the series and rerun maps.
                    NodeList nl = xml.getElementsByTagName("serie");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);
                        map.put("content_type", "serie");
                        map.put("content_code", XmlApiClient.getValue(e, "serie_code"));
                        map.put("content_name_en", XmlApiClient.getValue(e, "serie_name"));
                        map.put("content_youtubeid", XmlApiClient.getValue(e, "serie_youtubeid"));
                        map.put("content_director", XmlApiClient.getValue(e, "serie_director"));
                        map.put("content_actors", XmlApiClient.getValue(e, "serie_actors"));
                        map.put("content_year", XmlApiClient.getValue(e, "serie_year"));
                        map.put("content_studio", XmlApiClient.getValue(e, "serie_studio"));
                        map.put("content_rating", XmlApiClient.getValue(e, "serie_rating"));
                        map.put("content_poster", XmlApiClient.getValue(e, "serie_poster"));
                        map.put("content_background", XmlApiClient.getValue(e, "serie_background"));
                        map.put("content_imdbrating", XmlApiClient.getValue(e, "serie_imdbrating"));
                        map.put("content_country", XmlApiClient.getValue(e, "serie_country"));
                        map.put("content_audio", XmlApiClient.getValue(e, "serie_audio"));
                        map.put("content_subtitles", XmlApiClient.getValue(e, "serie_subtitles"));
                        map.put("content_description", XmlApiClient.getValue(e, "serie_description"));
                        map.put("available_res", XmlApiClient.getValue(e, "available_res"));
                        map.put("content_seasons", XmlApiClient.getValue(e, "serie_seasons"));
                        map.put("content_tags", XmlApiClient.getValue(e, "serie_tags"));
                        map.put("ep_number", XmlApiClient.getValue(e, "ep_number"));
                        map.put("has_mkv", XmlApiClient.getValue(e, "has_mkv"));
                        ((ArrayList<HashMap<String, String>>) output).add(map);

                    }
                }
                return null;
            }
            // Rerun playback, search and the PIN check also run in the helpers below.
            case RERUN_STREAM_URL:
                loadRerunStreamUrl();
                return null;
            case RERUN_SERIES_PROGRESS:
                reportSeriesProgress();
                return null;
            case SEARCH_CONTENT:
                searchContent();
                return null;
            case LOAD_RERUNS:
                loadRerunSeries();
                return null;
            case CHECK_PIN:
                checkPin();
                return null;
            // Any other value, including ones outside the constants, reports playback for
            // VodPlayer2, so activity must then be a VodPlayer2.
            default:
                reportVodProgress();
                return null;
        }
    }

    /**
     * Runs on the UI thread after doInBackground returns; AsyncTask skips it for a cancelled task,
     * and PREPARE_SERVER may end the process before it. Each case calls super first, whose body is
     * empty.
     */
    @Override
    public final void onPostExecute(Object result) {

        // cache strategy shared by the background image loads
        DiskCacheStrategy commonCacheStrategy = DiskCacheStrategy.ALL;
        switch (taskType) {
            case PREPARE_SERVER: {
                super.onPostExecute(result);
                // Both slots are read even if doInBackground never wrote them; a null or empty API
                // server triggers the defaults below.
                IntroActivity.apiServer = ((String[]) output)[0];
                IntroActivity.staticServer = ((String[]) input)[0];
                Log.d("final api", String.valueOf(IntroActivity.apiServer));
                // Only the API server decides: when it is null or empty, the static server is
                // replaced as well, even if one arrived.
                if (IntroActivity.apiServer == null || Objects.equals(IntroActivity.apiServer, "")) {
                    IntroActivity.apiServer = ((IntroActivity) activity).getResources().getString(R.string.api_url_default);
                    IntroActivity.staticServer = ((IntroActivity) activity).getResources().getString(R.string.static_url_default);
                    Log.d("fallback", IntroActivity.apiServer);
                }

                SharedPreferences prefs = ((IntroActivity) activity).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Stored under api_server and static_server so that the values outlast the
                // process. commit writes synchronously, and its boolean result is ignored.
                editor.putString("api_server", IntroActivity.apiServer);
                editor.putString("static_server", IntroActivity.staticServer);
                editor.commit();
                break;
            }

            case CHECK_UPDATES: {
                super.onPostExecute(result);
                // no version came (a failed request or an unreadable answer): the login screen goes on as at the last version
                if (((String[]) output)[0] == null) {
                    ((String[]) output)[0] = String.valueOf(MainActivity.appVersionCode);
                }
                // A version that is not a whole number, such as an error page's text, makes
                // Integer.valueOf throw here.
                Integer lastVersion = Integer.valueOf(((String[]) output)[0]);

                ((MainActivity) activity).progressBar.setVisibility(View.GONE);
                ((MainActivity) activity).buttonLayout.setVisibility(View.VISIBLE);
                // Strictly newer only: running 41 with the server at 42 offers the update, while
                // 42 or lower sets appUpToDate and goes on to login.
                if (MainActivity.appVersionCode < lastVersion) {
                    HomeActivity.appUpToDate = false;
                    ((MainActivity) activity).buttonLayout.setVisibility(View.VISIBLE);
                    String apkUrl;
                    String changelog = ((String[]) input)[0];
                    // The changelog marks line ends with |. They become <br> for Html.fromHtml,
                    // whose plain toString then carries them as newlines.
                    String changelogHtml = changelog.replace("|", "<br>");

                    String messageHtml = ((MainActivity) activity).getResources().getString(R.string.new_version_text) + changelogHtml;
                    String message = Html.fromHtml(messageHtml).toString();
                    AlertDialog.Builder builder = new AlertDialog.Builder(((MainActivity) activity));
                    builder.setTitle(((MainActivity) activity).getResources().getString(R.string.new_version_title));
                    builder.setMessage(message);
                    builder.setNegativeButton(((MainActivity) activity).getResources().getString(R.string.generic_no), new DialogClickListener(3, this));
                    // Math.random makes each URL different, so a cache keyed on the URL cannot
                    // hand back an older APK.
                    apkUrl = MainActivity.apiServer + ((MainActivity) activity).getResources().getString(R.string.apk_path) + "?r=" + Math.random();
                    Log.d("download apk", apkUrl);
                    // set download listener here
                    builder.setPositiveButton(((MainActivity) activity).getResources().getString(R.string.generic_ok), new DialogClickHandler(1, this, apkUrl));
                    AlertDialog alert = builder.create();
                    alert.show();
                    // On phones the dialog is widened to the full screen width. This and getButton
                    // run only after show, when the window and the buttons exist.
                    if (Objects.equals(((MainActivity) activity).screenType, "phone"))
                        alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    View negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    View positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    // No takes the focus, so pressing select without moving declines the update.
                    negativeButton.requestFocus();
                    negativeButton.setLayoutParams(((MainActivity) activity).buttonLayoutParams);
                    positiveButton.setLayoutParams(((MainActivity) activity).buttonLayoutParams);
                    negativeButton.setBackgroundResource(R.drawable.buttons);
                    positiveButton.setBackgroundResource(R.drawable.buttons);
                } else {
                    HomeActivity.appUpToDate = true;
                    boolean autoLogin = ((MainActivity) activity).autoLogin;
                    if (autoLogin) {
                        ((MainActivity) activity).loginRequest();
                    } else {
                        ((MainActivity) activity).buttonLayout.setVisibility(View.VISIBLE);
                        ((MainActivity) activity).loginButton.requestFocus();
                    }

                }
                break;
            }

            // doInBackground wrote the APK to this same subfolder and name; the two paths have to
            // change together.
            case DOWNLOAD_APK: {
                super.onPostExecute(result);
                if (downloadFailed) {
                    // the error toast is up: only the progress dialog goes, and the screen stays
                    ((ProgressDialog) output).dismiss();
                    break;
                }
                File dir = ((MainActivity) activity).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(dir, "bgnung/app.apk");
                Intent intent;
                int flags;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(((MainActivity) activity), "com.bgnung.android.fileprovider", file);
                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(uri);
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                } else {
                    Uri uri = Uri.fromFile(file);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                }
                // setFlags replaces all flags, so each branch carries exactly one: the read grant
                // on newer versions and NEW_TASK on older ones.
                intent.setFlags(flags);
                ((MainActivity) activity).startActivity(intent);
                ((MainActivity) activity).finish();
                break;
            }
            case LOAD_VOD: {
                super.onPostExecute(result);
                ArrayList<HashMap<String, String>> vodItems = (ArrayList<HashMap<String, String>>) output;
                // An empty list leaves the grid, the background and the loader as they were.
                if (vodItems.size() > 0) {
                    // update the background
                    String back = vodItems.get(0).get("content_background");
                    RoundedCorners roundedCorners = new RoundedCorners(50);
                    RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);
                    RequestBuilder<Drawable> requestBuilder = Glide.with(((MovieActivity) activity).getApplicationContext()).load(back);
                    requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                    requestBuilder
                            .placeholder(R.drawable.background)
                            .apply(options)
                            .diskCacheStrategy(commonCacheStrategy)
                            .into(((MovieActivity) activity).pageBackground);
                    ((MovieActivity) activity).movieGrid.setVisibility(View.VISIBLE);
                    MultiListAdapter adapter = new MultiListAdapter(5, ((MovieActivity) activity).self, vodItems);
                    ((MovieActivity) activity).movieGrid.setAdapter(adapter);
                    ((MovieActivity) activity).movieGrid.setOnItemClickListener(new ItemClickListener(this, vodItems, 1));
                    ((MovieActivity) activity).movieGrid.setOnItemSelectedListener(new CategorySpinnerListener(1, this));
                    ((MovieActivity) activity).loader.setVisibility(View.GONE);

                    // input is the category this task loaded, compared below with the one the
                    // screen saved.
                    String currentCat = (String) input;
                    Log.d("currentCat", currentCat);

                    Log.d("savedCat", ((MovieActivity) activity).lastCat);
                    // The scroll position is restored only for the category the screen saved as
                    // lastCat. The saved position is then reset to 0, so it applies once.
                    if (Objects.equals(currentCat, ((MovieActivity) activity).lastCat)) {
                        ((MovieActivity) activity).lastScrollPos = ((MovieActivity) activity).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("movie_scroll_pos", 0);
                        Log.d("ScrollTo", String.valueOf(((MovieActivity) activity).lastScrollPos));
                        ((MovieActivity) activity).movieGrid.setSelection(((MovieActivity) activity).lastScrollPos);
                        SharedPreferences prefs = ((MovieActivity) activity).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("movie_scroll_pos", 0);
                        editor.commit();
                    }
                }
                break;
            }

            // Unlike DOWNLOAD_APK, this case and DOWNLOAD_SETTINGS_APK use ACTION_VIEW on every
            // version, with NEW_TASK and the read grant together.
            case DOWNLOAD_OTHER_APK: {
                super.onPostExecute(result);
                if (downloadFailed) {
                    // the error toast is up: only the progress dialog goes, and the screen stays
                    ((ProgressDialog) output).dismiss();
                    break;
                }
                // the APK in the app's own storage; Android 7 and newer take it only through the FileProvider
                File otherApk = new File(((OtherSetting) activity).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bgnung/app.apk");
                Uri otherUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity, "com.bgnung.android.fileprovider", otherApk) : Uri.fromFile(otherApk);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(otherUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ((OtherSetting) activity).startActivity(intent);
                ((OtherSetting) activity).finish();
                break;
            }

            // Same flow as LOAD_VOD for RerunActivity, with rerunCat and reruns_scroll_pos. Here
            // the adapter is set before the background image is requested.
            case LOAD_RERUNS: {
                super.onPostExecute(result);
                ArrayList<HashMap<String, String>> rerunItems = (ArrayList<HashMap<String, String>>) output;
                if (rerunItems.size() > 0) {
                    ((RerunActivity) activity).rerunGrid.setVisibility(View.VISIBLE);
                    MultiListAdapter adapter = new MultiListAdapter(5, ((RerunActivity) activity), rerunItems);
                    ((RerunActivity) activity).rerunGrid.setAdapter(adapter);
                    String back = rerunItems.get(0).get("content_background");
                    RoundedCorners roundedCorners = new RoundedCorners(50);
                    RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);
                    RequestBuilder<Drawable> requestBuilder = Glide.with(((RerunActivity) activity).getApplicationContext()).load(back);
                    requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                    requestBuilder
                            .placeholder(R.drawable.background)
                            .apply(options)
                            .diskCacheStrategy(commonCacheStrategy)
                            .into(((RerunActivity) activity).pageBackground);
                    ((RerunActivity) activity).rerunGrid.setOnItemClickListener(new ItemClickListener(this, rerunItems, 5));
                    ((RerunActivity) activity).rerunGrid.setOnItemSelectedListener(new CategorySpinnerListener(5, this));
                    ((RerunActivity) activity).progressBar.setVisibility(View.GONE);

                    String currentCat = (String) input;
                    Log.d("currentCat", currentCat);

                    Log.d("savedCat", ((RerunActivity) activity).rerunCat);
                    if (Objects.equals(currentCat, ((RerunActivity) activity).rerunCat)) {
                        ((RerunActivity) activity).scrollPos = ((RerunActivity) activity).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("reruns_scroll_pos", 0);
                        Log.d("ScrollTo", String.valueOf(((RerunActivity) activity).scrollPos));
                        ((RerunActivity) activity).rerunGrid.setSelection(((RerunActivity) activity).scrollPos);
                        SharedPreferences prefs = ((RerunActivity) activity).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("reruns_scroll_pos", 0);
                        editor.commit();
                    }
                }
                break;
            }

            // Same flow for SeriesActivity, using lastCat and series_scroll_pos.
            case LOAD_SERIES: {
                super.onPostExecute(result);
                ArrayList<HashMap<String, String>> seriesItems = (ArrayList<HashMap<String, String>>) output;
                if (seriesItems.size() > 0) {
                    SeriesActivity sa = (SeriesActivity) activity;
                    sa.seriesGrid.setVisibility(View.VISIBLE);
                    MultiListAdapter adapter = new MultiListAdapter(5, sa, seriesItems);
                    sa.seriesGrid.setAdapter(adapter);
                    String back = seriesItems.get(0).get("content_background");
                    RoundedCorners roundedCorners = new RoundedCorners(50);
                    RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);
                    RequestBuilder<Drawable> requestBuilder = Glide.with(((SeriesActivity) activity).getApplicationContext()).load(back);
                    requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                    requestBuilder
                            .placeholder(R.drawable.background)
                            .apply(options)
                            .diskCacheStrategy(commonCacheStrategy)
                            .into(sa.pageBackground);
                    sa.seriesGrid.setOnItemClickListener(new ItemClickListener(this, seriesItems, 9));
                    sa.seriesGrid.setOnItemSelectedListener(new CategorySpinnerListener(10, this));
                    sa.progressBar.setVisibility(View.GONE);

                    String currentCat = (String) input;
                    Log.d("currentCat", currentCat);

                    Log.d("savedCat", ((SeriesActivity) activity).lastCat);
                    if (Objects.equals(currentCat, ((SeriesActivity) activity).lastCat)) {
                        ((SeriesActivity) activity).scrollPos = ((SeriesActivity) activity).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("series_scroll_pos", 0);
                        Log.d("ScrollTo", String.valueOf(((SeriesActivity) activity).scrollPos));
                        ((SeriesActivity) activity).seriesGrid.setSelection(((SeriesActivity) activity).scrollPos);
                        SharedPreferences prefs = ((SeriesActivity) activity).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("series_scroll_pos", 0);
                        editor.commit();
                    }
                }
                break;
            }

            case CHECK_PIN: {
                super.onPostExecute(result);
                // no answer: refused as a wrong PIN is
                errorIfNoResult();
                // Only the exact text 1 unlocks: privateEnabled is set, stored as private_enabled,
                // and the screen closes. Any other text, the error label included, shows the
                // wrong-PIN line and clears the entry.
                if (((String[]) output)[0].equals("1")) {
                    ((PinActivity) activity).wrongPinText.setVisibility(View.INVISIBLE);
                    ((PinActivity) activity).privateEnabled = true;
                    SharedPreferences prefs = ((PinActivity) activity).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("private_enabled", ((PinActivity) activity).privateEnabled);
                    editor.commit();
                    ((PinActivity) activity).finish();
                } else {
                    ((PinActivity) activity).wrongPinText.setVisibility(View.VISIBLE);
                    ((PinActivity) activity).editText.setText("");
                }
                break;
            }

            // Same path and flags as DOWNLOAD_OTHER_APK, built from SettingsActivity.
            case DOWNLOAD_SETTINGS_APK: {
                super.onPostExecute(result);
                if (downloadFailed) {
                    // the error toast is up: only the progress dialog goes, and the screen stays
                    ((ProgressDialog) output).dismiss();
                    break;
                }
                // the APK in the app's own storage; Android 7 and newer take it only through the FileProvider
                File settingsFilePath = new File(((SettingsActivity) activity).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bgnung/app.apk");
                Uri settingsUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity, "com.bgnung.android.fileprovider", settingsFilePath) : Uri.fromFile(settingsFilePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(settingsUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ((SettingsActivity) activity).startActivity(intent);
                ((SettingsActivity) activity).finish();
                break;
            }

            // Shows up to three shows: the first as NOW and the next two with their start times.
            // All three lines are hidden first, so with two shows the second break leaves the
            // third line hidden.
            case TV_NOW_PLAYING: {
                super.onPostExecute(result);
                ArrayList<HashMap<String, String>> nowPlayingItems = (ArrayList<HashMap<String, String>>) output;
                int count = nowPlayingItems.size();
                TextView programTitleText = ((TvExoPlayerActivityNative) activity).programTitleText;
                TextView nextTitleText = ((TvExoPlayerActivityNative) activity).nextTitleText;
                TextView secondNextTitleText = ((TvExoPlayerActivityNative) activity).secondNextTitleText;
                programTitleText.setVisibility(View.INVISIBLE);
                nextTitleText.setVisibility(View.INVISIBLE);
                secondNextTitleText.setVisibility(View.INVISIBLE);
                // With no show at all, the first line reads Unknown Program and the other two are
                // emptied and stay hidden.
                if (count == 0) {
                    String currNext = "";
                    String nextNext = "";
                    programTitleText.setVisibility(View.VISIBLE);
                    nextTitleText.setVisibility(View.INVISIBLE);
                    secondNextTitleText.setVisibility(View.INVISIBLE);
                    programTitleText.setText("Unknown Program");
                    nextTitleText.setText(currNext);
                    secondNextTitleText.setText(nextNext);
                } else {
                    String currTitleName = nowPlayingItems.get(0).get("title_name_tha");
                    programTitleText.setVisibility(View.VISIBLE);
                    programTitleText.setText("NOW:  " + currTitleName);
                    // break leaves the switch, so the lines not yet reached keep the hidden state
                    // set above.
                    if (count < 2) {
                        break;
                    }
                    String nextTitleName = nowPlayingItems.get(1).get("title_name_tha");
                    String nextStartTime = nowPlayingItems.get(1).get("start_time_human");
                    nextTitleText.setVisibility(View.VISIBLE);
                    nextTitleText.setText(nextStartTime + " - " + nextTitleName);
                    if (count < 3) {
                        break;
                    }
                    String nextNextTitleName = nowPlayingItems.get(2).get("title_name_tha");
                    String nextNextStartTime = nowPlayingItems.get(2).get("start_time_human");
                    secondNextTitleText.setVisibility(View.VISIBLE);
                    secondNextTitleText.setText(nextNextStartTime + " - " + nextNextTitleName);
                }
                break;
            }
            // streamUrl is filled by loadRerunStreamUrl on the worker thread, so it is read here
            // only after that has finished.
            case RERUN_STREAM_URL: {
                super.onPostExecute(result);
                RerunPlayerActivity rpa = (RerunPlayerActivity) activity;
                // no answer (a failed request or an unreadable one) brings no stream: shown as one that does not load
                if (rpa.streamUrl == null) {
                    Toast.makeText(rpa.getApplicationContext(), "Can't load stream", Toast.LENGTH_LONG).show();
                    break;
                }
                Log.e("url", rpa.streamUrl);
                Uri uri = Uri.parse(rpa.streamUrl);
                rpa.videoView.setVideoURI(uri);
                rpa.videoView.setOnPreparedListener(new PreparedListener(rpa, 1));
                rpa.videoView.setOnErrorListener(new PlaybackErrorListener(rpa, 0));
                break;
            }
            // Progress reporting changes nothing on screen.
            case RERUN_SERIES_PROGRESS:
                super.onPostExecute(result);
                break;
            // The grid and adapter are replaced even for zero results, so an earlier result list
            // goes away before the no-results toast quotes the search text.
            case SEARCH_CONTENT: {
                super.onPostExecute(result);
                SearchActivity sra = (SearchActivity) activity;
                sra.itemsGrid.setVisibility(View.VISIBLE);
                ArrayList<HashMap<String, String>> foundItems = (ArrayList<HashMap<String, String>>) output;
                MultiListAdapter adapter = new MultiListAdapter(5, sra, foundItems);
                sra.itemsGrid.setAdapter(adapter);
                sra.itemsGrid.setOnItemClickListener(new ItemClickListener(this, foundItems, 6));
                sra.itemsGrid.setOnItemSelectedListener(new CategorySpinnerListener(6, this));
                sra.loader.setVisibility(View.GONE);
                if (foundItems.size() < 1) {
                    Toast.makeText(((SearchActivity) activity).getApplicationContext(), "No Results Found for \"" + input + "\"", Toast.LENGTH_LONG).show();
                }
                break;
            }

            // add gives the added toast, and any other favresult counts as a removal. If the
            // player shows the fav category, it is reloaded and focus returns to categoryGallery.
            case FAV_TV: {

                super.onPostExecute(result);
                // no answer (a failed request or an unreadable one): no change is known, so none is claimed
                if (((String[]) output)[0] == null) {
                    break;
                }
                Context ctx;
                if (((String[]) output)[0].equals("add"))
                    ctx = ((TvExoPlayerActivityNative) activity).getApplicationContext();
                else ctx = ((TvExoPlayerActivityNative) activity).getApplicationContext();
                Toast.makeText(ctx, ((String[]) output)[0].equals("add") ? "Channel Added to Favorites" : "Channel Removed to Favorites", Toast.LENGTH_LONG).show();
                if (Objects.equals(((TvExoPlayerActivityNative) activity).currentCategory, "fav")) {
                    TvExoPlayerActivityNative.loadCategory(((TvExoPlayerActivityNative) activity), "fav");
                    ((TvExoPlayerActivityNative) activity).categoryGallery.requestFocus();
                }
                break;
            }

            // Any favresult other than add counts as a removal. Unlike FAV_TV, the fav category is
            // reloaded here whatever Tv_Home is showing.
            case FAV_TV_HOME: {
                super.onPostExecute(result);
                // no answer (a failed request or an unreadable one): no change is known, so none is claimed and the lists stay
                if (((String[]) output)[0] == null) {
                    break;
                }
                Context ctx;
                if (((String[]) output)[0].equals("add"))
                    ctx = ((Tv_Home) activity).getApplicationContext();
                else ctx = ((Tv_Home) activity).getApplicationContext();
                Toast.makeText(ctx, ((String[]) output)[0].equals("add") ? "Channel Added to Favorites" : "Channel Removed to Favorites", Toast.LENGTH_LONG).show();
                // expire the favourites cache, so that the reload below fetches the changed list
                SharedPreferences prefs = ((Tv_Home) activity).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("tv_last_cache_" + "fav", 0);
                editor.commit();

                ((Tv_Home) activity).loadCategory("fav");
                break;
            }
            // Each | in the recap becomes a newline, so A|B shows on two lines. The text is also
            // kept in HomeActivity.placeholderUrl, from which the view is set.
            case ACCOUNT_SUMMARY: {
                super.onPostExecute(result);
                String packageRecap = ((String[]) output)[0];
                packageRecap = packageRecap.replace("|", "\n");
                HomeActivity.placeholderUrl = packageRecap;

                TextView recapText;
                // Tablets pass the target TextView as input; phones look it up in the navigation
                // header, and the drawer's item listener is set on the way.
                if (HomeActivity.screenType.equals("tablet")) {
                    recapText = (TextView) input;
                } else {
                    NavigationView navigationView = ((HomeActivity) activity).findViewById(R.id.nav_view);
                    navigationView.setNavigationItemSelectedListener(((HomeActivity) activity));
                    View headerView = navigationView.getHeaderView(0);
                    recapText = headerView.findViewById(R.id.accountText_phone_package);
                }

                recapText.setText(HomeActivity.placeholderUrl);

                break;
            }
            // Reloads the home items after the removal request has completed, whatever its answer.
            case REMOVE_RECENT:
                super.onPostExecute(result);
                ((HomeActivity) activity).loadItems(true);
                break;
            case LOAD_RECENT: {
                super.onPostExecute(result);
                HomeActivity homeActivity = (HomeActivity) activity;
                homeActivity.recentGrid.setVisibility(View.VISIBLE);
                homeActivity.recentHeader.setVisibility(View.VISIBLE);
                ArrayList<HashMap<String, String>> recentItems = (ArrayList<HashMap<String, String>>) output;
                MultiListAdapter adapter = new MultiListAdapter(7, homeActivity, recentItems);
                homeActivity.recentGrid.setAdapter(adapter);
                // Click and long click get two separate ContentMenuHandler instances over the same
                // list.
                homeActivity.recentGrid.setOnItemClickListener(new ContentMenuHandler(this, recentItems));
                homeActivity.recentGrid.setOnItemLongClickListener(new ContentMenuHandler(this, recentItems));
                // Each finished load decrements gridColumns, and the loader hides only once the
                // value drops below zero. Starting from 1, the first completion leaves 0 and the
                // second, reaching -1, hides it.
                homeActivity.gridColumns--;
                if (homeActivity.gridColumns < 0)
                    homeActivity.loader.setVisibility(View.GONE);
                break;
            }
            // Fills listPackage. An empty list gives an empty adapter rather than leaving the old
            // one in place.
            case LOAD_PACKAGES: {
                super.onPostExecute(result);
                ArrayList<HashMap<String, String>> availPackages = (ArrayList<HashMap<String, String>>) output;
                PanelAdapter packAdapter = new PanelAdapter(1, ((PackagesActivity) activity).getApplicationContext(), availPackages);
                ((PackagesActivity) activity).listPackage.setAdapter(packAdapter);
                ((PackagesActivity) activity).listPackage.setOnItemClickListener(new ItemClickListener(this, availPackages, 2));
                break;
            }
            case BUY_PACKAGE: {
                super.onPostExecute(result);
                // done shows the account-updated string; any other text, the error label included,
                // is shown as it is.
                errorIfNoResult();
                String purchaseResult = ((String[]) output)[0];
                Toast.makeText(((ActivityPackage) activity).getApplicationContext(), purchaseResult.equals("done") ? ((ActivityPackage) activity).getResources().getString(R.string.accUpdated) : ((String[]) output)[0], Toast.LENGTH_LONG).show();
                // reload
                ActivityPackage packageActivity = (ActivityPackage) activity;
                ArrayList<HashMap<String, String>> packageItems = new ArrayList<>();
                // The package list then reloads through XmlLoadTask with a fresh list.
                // executeOnExecutor with THREAD_POOL_EXECUTOR runs it in parallel instead of
                // queuing it behind other tasks on AsyncTask's default serial executor.
                new XmlLoadTask(packageActivity, packageItems, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageActivity);
                break;
            }
            // Fills gridView with whatever was parsed, even an empty list.
            case LOAD_PLANS: {
                super.onPostExecute(result);
                ArrayList<HashMap<String, String>> planItems = (ArrayList<HashMap<String, String>>) output;
                PanelAdapter packageAdapter = new PanelAdapter(1, ((ActivityPackage) activity).getApplicationContext(), planItems);
                ((ActivityPackage) activity).gridView.setAdapter(packageAdapter);
                ((ActivityPackage) activity).gridView.setOnItemClickListener(new ItemClickListener(this, planItems, 0));
                break;
            }
            case CHANGE_PASS:
                super.onPostExecute(result);
                // ok closes the screen with a toast; any other text, the error label included, is
                // shown in errorText and the screen stays.
                errorIfNoResult();
                if (((String[]) output)[0].equals("ok")) {
                    ((AccountPassActivity) activity).errorText.setVisibility(View.INVISIBLE);
                    Toast.makeText(((AccountPassActivity) activity).getApplicationContext(), "Password Changed", Toast.LENGTH_LONG).show();
                    ((AccountPassActivity) activity).finish();
                } else {
                    ((AccountPassActivity) activity).errorText.setText(((String[]) output)[0]);
                    ((AccountPassActivity) activity).errorText.setVisibility(View.VISIBLE);
                }
                break;
            case CHANGE_PIN:
                super.onPostExecute(result);
                // Same handling as CHANGE_PASS, for the PIN screen.
                errorIfNoResult();
                if (((String[]) output)[0].equals("ok")) {
                    ((AccountPinActivity) activity).errorText.setVisibility(View.INVISIBLE);
                    Toast.makeText(((AccountPinActivity) activity).getApplicationContext(), "PIN Changed", Toast.LENGTH_LONG).show();
                    ((AccountPinActivity) activity).finish();
                } else {
                    ((AccountPinActivity) activity).errorText.setText(((String[]) output)[0]);
                    ((AccountPinActivity) activity).errorText.setVisibility(View.VISIBLE);
                }
                break;
            case CHANGE_VOUCHER:
                super.onPostExecute(result);
                // Same handling, with the voucher screen's views.
                errorIfNoResult();
                if (((String[]) output)[0].equals("ok")) {
                    ((AccountPayCoupons) activity).errorText.setVisibility(View.INVISIBLE);
                    Toast.makeText(((AccountPayCoupons) activity).getApplicationContext(), "Your Account has Been updated", Toast.LENGTH_LONG).show();
                    ((AccountPayCoupons) activity).finish();
                } else {
                    ((AccountPayCoupons) activity).errorText.setText(((String[]) output)[0]);
                    ((AccountPayCoupons) activity).errorText.setVisibility(View.VISIBLE);
                }
                break;
            case CHANGE_ACCOUNT:
                super.onPostExecute(result);
                // Same handling, for the bank screen.
                errorIfNoResult();
                if (((String[]) output)[0].equals("ok")) {
                    ((AccountPayBank) activity).errorText.setVisibility(View.INVISIBLE);
                    Toast.makeText(((AccountPayBank) activity).getApplicationContext(), "Your Account has Been updated", Toast.LENGTH_LONG).show();
                    ((AccountPayBank) activity).finish();
                } else {
                    ((AccountPayBank) activity).errorText.setText(((String[]) output)[0]);
                    ((AccountPayBank) activity).errorText.setVisibility(View.VISIBLE);
                }
                break;
            case CHANGE_PLAN: {
                super.onPostExecute(result);
                // The plan status is shown whatever its value, ok included, and the screen stays
                // open.
                errorIfNoResult();
                ((String[]) output)[0].equals("ok");
                AccountPayTm payTm = (AccountPayTm) activity;
                // AccountPayTm shows the status in its result line, as its own check does
                TextView statusText = payTm.findViewById(R.id.txtErr);
                statusText.setText(((String[]) output)[0]);
                statusText.setVisibility(View.VISIBLE);
                break;
            }
            default:
                // Types without their own branch here, such as the default progress report, change
                // nothing on screen.
                super.onPostExecute(result);
                break;
        }

    }

    // A failed request or an unreadable answer leaves no result: the screen shows it as an error.
    private void errorIfNoResult() {
        // Must run before output[0] is compared or shown, because the equals calls after it would
        // throw on null. Any string already set, an empty one included, is kept.
        if (((String[]) output)[0] == null) {
            ((String[]) output)[0] = activity.getString(R.string.label_error);
        }
    }

    // Toasts have to be shown on the UI thread
    private void showUpdateError(final Context context) {
        // The runnable goes onto the UI thread's message queue, so the toast appears once that
        // thread is free, not immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Update error!", Toast.LENGTH_LONG).show();
            }
        });
    }

    // hides the session token before a URL goes to the log
    private static String redactSession(String url) {
        // Replaces only the token value after the first user_loggedsession=. For example,
        // x?a=1&user_loggedsession=abc&b=2 gives x?a=1&user_loggedsession=***&b=2, a token at the
        // end becomes ***, and a URL without the key comes back unchanged.
        int start = url.indexOf("user_loggedsession=");
        if (start < 0) {
            return url;
        }
        start += "user_loggedsession=".length();
        int end = url.indexOf('&', start);
        return url.substring(0, start) + "***" + (end < 0 ? "" : url.substring(end));
    }

    /**
     * Same download as DOWNLOAD_APK into the same file, with the error toast built from
     * OtherSetting. The directory path is a string ending in a slash.
     */
    private void downloadApk() {

        try {
            URL url = new URL((String) input);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            // the app's own storage, which the installer reads through the FileProvider
            String path = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/bgnung/";

            File file = new File(path);
            file.mkdirs();
            File outputFile = new File(file, "app.apk");
            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = c.getInputStream();

            byte[] buffer = new byte[1024];
            int count;

            while ((count = is.read(buffer)) != -1) {
                // As in DOWNLOAD_APK, progress is whole mebibytes already written: 2,200,000 bytes
                // gives 2.
                int progress = (int) (outputFile.length() / 1024 / 1024);
                ((ProgressDialog) output).setProgress(progress);

                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();


        } catch (IOException e) {
            e.printStackTrace();
            downloadFailed = true;
            showUpdateError(((OtherSetting) activity).getApplicationContext());
        }

    }

    /**
     * input is the entered PIN, placed directly into the query. output[0] gets pinresult from the
     * last userpin element, or keeps the caller's value when none came.
     */
    private void checkPin() {
        XmlApiClient client = new XmlApiClient(2);
        String apiPath = ((PinActivity) activity).getResources().getString(R.string.api_path);
        String url = PinActivity.apiServer + apiPath + "user/pin/?pin=" + input + "&user_loggedsession=" + PinActivity.sessionId;
        String response = client.fetch(url);
        Document xml = null;
        try {
            xml = XmlApiClient.parse(response);
        } catch (DOMException ignored) {
        }
        if (xml != null) {
            NodeList nl = xml.getElementsByTagName("userpin");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                ((String[]) output)[0] = XmlApiClient.getValue(e, "pinresult");
            }
        }
    }

    /**
     * RerunActivity's list. rerun_latest uses a 15-minute window and the latest endpoint, which
     * takes no language or category; every other category uses 30 minutes and the category
     * endpoint. The stamp is read under series_last_cache_, the prefix LOAD_SERIES reads as well,
     * but is saved through RerunActivity.saveSeriesCacheTime.
     */
    private void loadRerunSeries() {
        RerunActivity rra = (RerunActivity) activity;
        String cat = (String) input;
        int lastCache = rra.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("series_last_cache_" + cat, 0);
        int currTimestamp = Math.toIntExact(System.currentTimeMillis() / 1000L);
        int datediff = currTimestamp - lastCache;
        boolean cacheExpired = (datediff > ((Objects.equals(cat, "rerun_latest") ? 15 : 30) * 60));

        XmlApiClient client = new XmlApiClient(2);
        String url;
        if (cat.equals("rerun_latest"))
            url = RerunActivity.apiServer + rra.getResources().getString(R.string.api_path) + "series/get/latest/?user_loggedsession=" + RerunActivity.session;
        else
            url = RerunActivity.apiServer + rra.getResources().getString(R.string.api_path) + "series/get/cat/?lang=" + RerunActivity.language + "&catid=" + cat + "&user_loggedsession=" + RerunActivity.session;
        String response = "";
        // Cache files are named reruncache_ plus the category, apart from the series files.
        String cacheFile = "reruncache_" + cat;
        FileInputStream fis = null;
        if (!cacheExpired) { // cache first
            try {
                fis = ((RerunActivity) activity).openFileInput(cacheFile);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                isr.close();
                fis.close();
                response = sb.toString();
                Log.d("XMLCache (Rerun " + input + ")", response);
            } catch (FileNotFoundException e) {
                response = client.fetch(url);
                Log.d("Retry XMLURL (Rerun " + cat + ")", redactSession(url));
                // Answers containing nosession are used but not cached, as in the other list
                // cases.
                if (!response.contains("nosession")) {
                    try {
                        FileOutputStream fos = ((RerunActivity) activity).openFileOutput(cacheFile, Context.MODE_PRIVATE);
                        fos.write(response.getBytes());
                        fos.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    RerunActivity.saveSeriesCacheTime(rra, cat);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            response = client.fetch(url);
            Log.d("XMLURL (Rerun " + cat + ")", redactSession(url));
            try {
                if (!response.contains("nosession")) {
                    FileOutputStream fos = ((RerunActivity) activity).openFileOutput(cacheFile, Context.MODE_PRIVATE);
                    fos.write(response.getBytes());
                    fos.close();
                    RerunActivity.saveSeriesCacheTime(((RerunActivity) activity), (String) input);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Document xml = null;
        try {
            xml = XmlApiClient.parse(response);
        } catch (DOMException ignored) {
        }
        if (xml != null) {
            // Same serie mapping as LOAD_SERIES, so the rerun grid gets the same keys.
            NodeList nl = xml.getElementsByTagName("serie");
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap<String, String> map = new HashMap<>();
                Element e = (Element) nl.item(i);
                map.put("content_type", "serie");
                map.put("content_code", XmlApiClient.getValue(e, "serie_code"));
                map.put("content_name_en", XmlApiClient.getValue(e, "serie_name"));
                map.put("content_youtubeid", XmlApiClient.getValue(e, "serie_youtubeid"));
                map.put("content_director", XmlApiClient.getValue(e, "serie_director"));
                map.put("content_actors", XmlApiClient.getValue(e, "serie_actors"));
                map.put("content_year", XmlApiClient.getValue(e, "serie_year"));
                map.put("content_studio", XmlApiClient.getValue(e, "serie_studio"));
                map.put("content_rating", XmlApiClient.getValue(e, "serie_rating"));
                map.put("content_poster", XmlApiClient.getValue(e, "serie_poster"));
                map.put("content_background", XmlApiClient.getValue(e, "serie_background"));
                map.put("content_imdbrating", XmlApiClient.getValue(e, "serie_imdbrating"));
                map.put("content_country", XmlApiClient.getValue(e, "serie_country"));
                map.put("content_audio", XmlApiClient.getValue(e, "serie_audio"));
                map.put("content_subtitles", XmlApiClient.getValue(e, "serie_subtitles"));
                map.put("content_description", XmlApiClient.getValue(e, "serie_description"));
                map.put("available_res", XmlApiClient.getValue(e, "available_res"));
                map.put("content_seasons", XmlApiClient.getValue(e, "serie_seasons"));
                map.put("content_tags", XmlApiClient.getValue(e, "serie_tags"));
                map.put("ep_number", XmlApiClient.getValue(e, "ep_number"));
                map.put("has_mkv", XmlApiClient.getValue(e, "has_mkv"));
                ((ArrayList<HashMap<String, String>>) output).add(map);
            }
        }


    }

    private void loadRerunStreamUrl() {
        XmlApiClient client = new XmlApiClient(2);
        RerunPlayerActivity rpa = (RerunPlayerActivity) activity;
        // Asks for a rerun starting at the intent's start_time with a duration of 10800 seconds,
        // which is three hours. input goes into q and output into c.
        String url = RerunPlayerActivity.apiServer + rpa.getResources().getString(R.string.api_path) + "tv/ch/play_v3/?rerun=1&start_time=" + rpa.getIntent().getStringExtra("start_time") + "&duration=10800&q=" + input + "&c=" + output + "&user_loggedsession=" + RerunPlayerActivity.session;
        String response = client.fetch(url);
        Log.e("XML", response);
        Document xml = null;
        try {
            xml = XmlApiClient.parse(response);
        } catch (DOMException ignored) {
        }
        if (xml != null) {
            // clear_url of the last channel element becomes streamUrl. If there is none, the field
            // stays as it was, and onPostExecute checks it for null.
            NodeList nl = xml.getElementsByTagName("channel");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                rpa.streamUrl = XmlApiClient.getValue(e, "clear_url");
            }
        }
    }

    /**
     * The position always goes to a listener first: the vod one, or the xxx path when the is_xxx
     * extra is true. For TYPE serie or series, a second request carries SEASON and episodeNumber
     * to the series listener. Both answers are only logged.
     */
    private void reportSeriesProgress() {
        XmlApiClient client = new XmlApiClient(2);
        RerunPlayerActivity2 a = (RerunPlayerActivity2) activity;
        // The TYPE extra has to be present, because equals is called on it directly.
        boolean isSeries = a.getIntent().getStringExtra("TYPE").equals("serie") || a.getIntent().getStringExtra("TYPE").equals("series");
        // the position always goes to the movie listener first
        String url = RerunPlayerActivity2.apiServer + a.getResources().getString(R.string.api_path) + "vod/listener/?movie_code=" + input + "&movie_lastposition=" + output + "&user_loggedsession=" + RerunPlayerActivity2.session;

        // getBoolean falls back to false when is_xxx is absent from the extras.
        if (a.getIntent().getExtras().getBoolean("is_xxx", false)) {
            url = RerunPlayerActivity2.apiServer + a.getResources().getString(R.string.api_path) + "xxx/listener/?movie_code=" + input + "&movie_lastposition=" + output + "&user_loggedsession=" + RerunPlayerActivity2.session;
        }
        String response = client.fetch(url);
        Log.e("XML", response);
        if (isSeries) {
            String seriesUrl = RerunPlayerActivity2.apiServer + a.getResources().getString(R.string.api_path) + "series/listener/?serie_code=" + input + "&serie_season=" + a.getIntent().getStringExtra("SEASON") + "&serie_episode=" + a.episodeNumber + "&episode_lastposition=" + output + "&user_loggedsession=" + RerunPlayerActivity2.session;
            String seriesResponse = new XmlApiClient(2).fetch(seriesUrl);
            Log.e("urllistenerserie", redactSession(seriesUrl));
            Log.e("xmlurllistenerserie", seriesResponse);
        }
    }

    private void searchContent() {
        XmlApiClient client = new XmlApiClient(2);
        String url;
        if (((SearchActivity) activity).privateEnabled) {
            // input is the search text; privateEnabled only adds show_vip=1 to an otherwise
            // identical URL.
            url = SearchActivity.apiServer + ((SearchActivity) activity).getResources().getString(R.string.api_path) + "search/?lang=" + SearchActivity.language + "&searchfor=" + input + "&user_loggedsession=" + SearchActivity.session + "&show_vip=1";
        } else {
            url = SearchActivity.apiServer + ((SearchActivity) activity).getResources().getString(R.string.api_path) + "search/?lang=" + SearchActivity.language + "&searchfor=" + input + "&user_loggedsession=" + SearchActivity.session;
        }
        String response = client.fetch(url);
        Document xml = null;
        try {
            xml = XmlApiClient.parse(response);
        } catch (DOMException ignored) {
        }
        if (xml != null) {
            NodeList nl = xml.getElementsByTagName("scontent");
            // Same keys as the recent row except content_sub_title and content_lastpos_perc, and
            // there is no type filter, so tv results stay.
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap<String, String> map = new HashMap<>();
                Element e = (Element) nl.item(i);
                map.put("content_type", XmlApiClient.getValue(e, "content_type"));
                map.put("content_code", XmlApiClient.getValue(e, "content_code"));
                map.put("content_poster", XmlApiClient.getValue(e, "content_poster"));
                map.put("content_background", XmlApiClient.getValue(e, "content_background"));
                map.put("content_name_en", XmlApiClient.getValue(e, "content_name_en"));
                map.put("content_youtubeid", XmlApiClient.getValue(e, "content_youtubeid"));
                map.put("content_director", XmlApiClient.getValue(e, "content_director"));
                map.put("content_actors", XmlApiClient.getValue(e, "content_actors"));
                map.put("content_year", XmlApiClient.getValue(e, "content_year"));
                map.put("content_studio", XmlApiClient.getValue(e, "content_studio"));
                map.put("content_runtime", XmlApiClient.getValue(e, "content_runtime"));
                map.put("content_rating", XmlApiClient.getValue(e, "content_rating"));
                map.put("content_imdbrating", XmlApiClient.getValue(e, "content_imdbrating"));
                map.put("content_country", XmlApiClient.getValue(e, "content_country"));
                map.put("content_audio", XmlApiClient.getValue(e, "content_audio"));
                map.put("content_subtitles", XmlApiClient.getValue(e, "content_subtitles"));
                map.put("content_description", XmlApiClient.getValue(e, "content_description"));
                map.put("content_available_res", XmlApiClient.getValue(e, "content_available_res"));
                map.put("content_tags", XmlApiClient.getValue(e, "content_tags"));
                map.put("content_lastpos", XmlApiClient.getValue(e, "content_lastpos"));
                map.put("have_package", XmlApiClient.getValue(e, "have_package"));
                map.put("content_seasons", XmlApiClient.getValue(e, "content_seasons"));
                map.put("has_mkv", XmlApiClient.getValue(e, "has_mkv"));
                map.put("tag1", XmlApiClient.getValue(e, "tag1"));
                ((ArrayList<HashMap<String, String>>) output).add(map);
            }
        }
    }

    /**
     * Third copy of the download, for SettingsActivity: the same file, the same mebibyte progress
     * and the same downloadFailed handling.
     */
    private void downloadSettingsApk() {

        try {
            URL url = new URL((String) input);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            // the app's own storage, which the installer reads through the FileProvider
            String path = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/bgnung/";

            File file = new File(path);
            file.mkdirs();
            File outputFile = new File(file, "app.apk");
            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = c.getInputStream();

            byte[] buffer = new byte[1024];
            int count;

            while ((count = is.read(buffer)) != -1) {
                int progress = (int) (outputFile.length() / 1024 / 1024);
                ((ProgressDialog) output).setProgress(progress);

                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
            downloadFailed = true;
            showUpdateError(((SettingsActivity) activity).getApplicationContext());
        }
    }

    /**
     * The request names no action: whether the channel was added or removed is known only from
     * favresult, which onPostExecute reads.
     */
    private void toggleFavoriteChannel() {
        XmlApiClient client = new XmlApiClient(2);
        String url = TvExoPlayerActivityNative.apiServer + ((TvExoPlayerActivityNative) activity).getResources().getString(R.string.api_path) + "tv/fav/?channel_code=" + input + "&user_loggedsession=" + TvExoPlayerActivityNative.session;
        String response = client.fetch(url);
        Log.e("XMLURL", redactSession(url));
        Log.e("XML", response);
        Document xml = null;
        try {
            xml = XmlApiClient.parse(response);
        } catch (DOMException ignored) {
        }
        if (xml != null) {
            NodeList nl = xml.getElementsByTagName("favaction");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                ((String[]) output)[0] = XmlApiClient.getValue(e, "favresult");
            }
        }
    }

    private void loadNowPlaying() {
        XmlApiClient client = new XmlApiClient(2);
        // No session is sent with this request; input is the channel.
        String url = TvExoPlayerActivityNative.apiServer + ((TvExoPlayerActivityNative) activity).getResources().getString(R.string.api_path) + "epg/nowplaying/?channel=" + input;
        String response = client.fetch(url);
        Log.e("XML", response);

        Document xml = null;
        try {
            xml = XmlApiClient.parse(response);
        } catch (DOMException ignored) {
        }
        if (xml != null) {
            // Shows keep document order, which onPostExecute reads as now, next and the one after.
            // Only title_name_tha and start_time_human are used there, although desc is stored as
            // well.
            NodeList nl = xml.getElementsByTagName("show");
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap<String, String> map = new HashMap<>();
                Element e = (Element) nl.item(i);
                map.put("title_name_tha", XmlApiClient.getValue(e, "title_name_tha"));
                map.put("start_time_human", XmlApiClient.getValue(e, "start_time_human"));
                map.put("desc", XmlApiClient.getValue(e, "desc"));
                ((ArrayList<Object>) output).add(map);
            }
        }
    }

    /**
     * Same request as toggleFavoriteChannel, built from Tv_Home's statics.
     */
    private void toggleFavoriteTvHome() {
        XmlApiClient client = new XmlApiClient(2);
        String url = Tv_Home.apiServer + ((Tv_Home) activity).getResources().getString(R.string.api_path) + "tv/fav/?channel_code=" + input + "&user_loggedsession=" + Tv_Home.session;
        String response = client.fetch(url);
        Log.e("XMLURL", redactSession(url));
        Log.e("XML", response);
        Document xml = null;
        try {
            xml = XmlApiClient.parse(response);
        } catch (DOMException ignored) {
        }
        if (xml != null) {
            NodeList nl = xml.getElementsByTagName("favaction");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                ((String[]) output)[0] = XmlApiClient.getValue(e, "favresult");
            }
        }
    }

    /**
     * TYPE picks the endpoint: vod, vip, or serie and series with SEASON and episode. The checks
     * are independent, and a TYPE matching none leaves url as the empty string, which is then
     * fetched.
     */
    private void reportVodProgress() {

        XmlApiClient client = new XmlApiClient(2);
        String url = "";
        if (((VodPlayer2) activity).getIntent().getStringExtra("TYPE").equals("vod"))
            url = VodPlayer2.apiServer + ((VodPlayer2) activity).getResources().getString(R.string.api_path) + "vod/listener/?movie_code=" + input + "&movie_lastposition=" + output + "&user_loggedsession=" + VodPlayer2.session;
        if (((VodPlayer2) activity).getIntent().getStringExtra("TYPE").equals("vip"))
            url = VodPlayer2.apiServer + ((VodPlayer2) activity).getResources().getString(R.string.api_path) + "xxx/listener/?movie_code=" + input + "&movie_lastposition=" + output + "&user_loggedsession=" + VodPlayer2.session;
        if (((VodPlayer2) activity).getIntent().getStringExtra("TYPE").equals("serie") || ((VodPlayer2) activity).getIntent().getStringExtra("TYPE").equals("series"))
            url = VodPlayer2.apiServer + ((VodPlayer2) activity).getResources().getString(R.string.api_path) + "series/listener/?serie_code=" + input + "&serie_season=" + ((VodPlayer2) activity).getIntent().getStringExtra("SEASON") + "&serie_episode=" + ((VodPlayer2) activity).episode + "&episode_lastposition=" + output + "&user_loggedsession=" + VodPlayer2.session;
        String response = client.fetch(url);
        Log.e("XML", response);
    }

}
