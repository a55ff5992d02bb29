/*
 * Runs one of two background jobs for the TV player activity, picked by taskType, and applies the
 * result on the UI thread. For a category it gets the channel list XML either from the server or
 * from a per-category cache file in app storage. It keeps only channels whose have_package is "1"
 * and appends them to the activity's channelList, which onPostExecute then binds to
 * channelGallery. For a single channel it fetches the play response and Base64-decodes and
 * AES-decrypts crypt_url into streamUrl; onPostExecute then rebuilds the ExoPlayer with an HLS
 * source, or leaves the activity on a session or package failure. The two phases share state only
 * through fields of the activity, and AsyncTask runs onPostExecute after doInBackground has
 * returned.
 */
package app.tvui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bgnung.android.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlapi.XmlApiClient;

/**
 * Produces no result of its own: doInBackground always returns null, and every output is written
 * into fields of activity.
 */
public final class ChannelLoadTask extends AsyncTask {
    // 0: load the channel list of a category, otherwise: load and play a channel
    public final int taskType;
    /**
     * Supplies resources, preferences and storage, and receives channelList, xmlResponse,
     * cryptUrl, hasPackage, streamUrl and the new player.
     */
    public final TvExoPlayerActivityNative activity;
    /**
     * A category id in the list job, where it also names the cache file and the cache-time key,
     * and a channel code in the play job. It is concatenated into the request URLs as it stands.
     */
    public final String code;

    public ChannelLoadTask(final TvExoPlayerActivityNative activity, final String code, final int taskType) {
        this.taskType = taskType;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final Object doInBackground(final Object[] params) {
        final String code = this.code;
        final TvExoPlayerActivityNative activity = this.activity;
        switch (taskType) {
            case 0: {
                final String language = TvExoPlayerActivityNative.language;
                // Only the stored tv_last_cache_<code> time is read here. A missing key reads as
                // 0, so a category never loaded before counts as expired.
                final SharedPreferences sharedPreferences = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                int index = 0;
                final int lastCache = sharedPreferences.getInt("tv_last_cache_" + code, 0);
                // favourites are always refreshed, popular channels are cached for 5 minutes, others for 15
                int refresh;
                // Times are whole seconds. Example: code "pop" cached at 1000 and now 1250 gives
                // 250, not above 300, so the cache file is read; at 1400 it gives 400 and the
                // server is asked again. For "fav" the subtraction uses 0, so the difference is
                // the full epoch time and always exceeds the limit.
                if ((int)(System.currentTimeMillis() / 1000L) - (Objects.equals(code, "fav") ? 0 : lastCache) > ((Objects.equals(code, "pop")) ? 5 : 15) * 60) {
                    refresh = 1;
                }
                else {
                    refresh = 0;
                }
                final XmlApiClient client = new XmlApiClient(2);
                Document document = null;
                // Stays empty if neither the fetch nor the cache read below sets it.
                String xml = "";
                final String cacheFile = "tvcache_" + code;
                // The session parameter is placed last so that the debug logs can cut it off with
                // substring at its index.
                final String catUrl = TvExoPlayerActivityNative.apiServer + activity.getResources().getString(R.string.api_path) + "tv/ch/get/cat/?catid=" + code + "&user_loggedsession=" + TvExoPlayerActivityNative.session;
                if (refresh != 0) {
                    try {
                        xml = client.fetch(catUrl);
                        Log.d("XMLURL (TV " + code + ")", catUrl.substring(0, catUrl.indexOf("&user_loggedsession=")));
                        // A reply containing nosession is still parsed for this run, but it is not
                        // cached and the cache time is not moved. The next load therefore asks the
                        // server again.
                        if (!xml.contains("nosession")) {
                            // The file opens in private mode and its old content is replaced.
                            final FileOutputStream out = activity.openFileOutput(cacheFile, Context.MODE_PRIVATE);
                            out.write(xml.getBytes());
                            out.close();
                            // Reached only after the write and close succeed; an IOException jumps
                            // past it, so the old cache time stays.
                            TvExoPlayerActivityNative.saveCacheTime(activity, code);
                        }
                    }
                    catch (final IOException ex) {
                        ex.printStackTrace();
                    }
                }
                else {
                    // Lines are appended without their line breaks, so the cached XML comes back
                    // as a single line.
                    final StringBuffer sb = new StringBuffer("");
                    try {
                        final FileInputStream in = activity.openFileInput(cacheFile);
                        final InputStreamReader inputStreamReader = new InputStreamReader(in);
                        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        while (true) {
                            final String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            sb.append(line);
                        }
                        inputStreamReader.close();
                        xml = sb.toString();
                        Log.d("XMLCache (TV " + code, xml);
                    }
                    catch (final FileNotFoundException ex2) {
                        xml = client.fetch(catUrl);
                        Log.d("Retry XMLURL (TV " + code + ")", catUrl.substring(0, catUrl.indexOf("&user_loggedsession=")));
                        if (!xml.contains("nosession")) {
                            try {
                                final FileOutputStream out = activity.openFileOutput(cacheFile, Context.MODE_PRIVATE);
                                out.write(xml.getBytes());
                                out.close();
                            }
                            catch (IOException ex3) {
                                ex3.printStackTrace();
                            }
                            // Unlike the refresh path, the cache time is saved here even when the
                            // file write failed.
                            TvExoPlayerActivityNative.saveCacheTime(activity, code);
                        }
                    }
                    catch (final IOException ex5) {
                        ex5.printStackTrace();
                    }
                }
                try {
                    // A DOMException leaves document null, and channelList is then left unchanged.
                    document = XmlApiClient.parse(xml);
                }
                catch (DOMException ex6) {
                }
                if (document != null) {
                    // Elements are visited in document order, so channelList keeps the server's
                    // order. Entries are appended here; nothing in this method clears the list
                    // first.
                    final NodeList channelNodes = document.getElementsByTagName("channel");
                    while (index < channelNodes.getLength()) {
                        final HashMap<String, String> channel = new HashMap<String, String>();
                        final Element element = (Element)channelNodes.item(index);
                        XmlApiClient.put3(element, "channel_code", channel, "channel_code", element, "channel_name", "channel_name", element, "channel_icon", "channel_icon");
                        channel.put("have_package", XmlApiClient.getValue(element, "have_package"));
                        // Channels whose have_package is not "1" are read but not added, so the
                        // gallery shows only channels flagged with "1".
                        if (XmlApiClient.getValue(element, "have_package").equals("1")) {
                            activity.channelList.add(channel);
                        }
                        ++index;
                    }
                }
                return null;
            }
            default: {
                // The play job has no cache: each run fetches play_v3 for the channel. The raw
                // reply is kept in xmlResponse because onPostExecute compares it against "session
                // failed".
                activity.xmlResponse = new XmlApiClient(2).fetch(TvExoPlayerActivityNative.apiServer + activity.getResources().getString(R.string.api_path) + "tv/ch/play_v3/?c=" + code + "&user_loggedsession=" + TvExoPlayerActivityNative.session);
                Document document = null;
                try {
                    document = XmlApiClient.parse(activity.xmlResponse);
                }
                catch (DOMException ex) {
                }
                if (document != null) {
                    final NodeList channelNodes = document.getElementsByTagName("channel");
                    // When several channel elements arrive, each one overwrites cryptUrl,
                    // hasPackage and streamUrl, so the last element wins.
                    for (int i = 0; i < channelNodes.getLength(); i++) {
                        final Element element = (Element)channelNodes.item(i);
                        activity.cryptUrl = XmlApiClient.getValue(element, "crypt_url");
                        Log.e("currzap", XmlApiClient.getValue(element, "zap"));
                        activity.hasPackage = XmlApiClient.getValue(element, "has_package");
                        // Flag 0 is Base64.DEFAULT.
                        final byte[] data = Base64.decode(activity.cryptUrl, 0);
                        final String nativeKey = TvExoPlayerActivityNative.getNativeKey();
                        // The key is the UTF-8 bytes of the native key string, so for AES that
                        // string must encode to 16, 24 or 32 bytes.
                        final SecretKeySpec keySpec = new SecretKeySpec(nativeKey.getBytes(StandardCharsets.UTF_8), "AES");
                        // the first 16 bytes are the IV, the rest is the encrypted stream URL
                        final byte[] iv = Arrays.copyOfRange(data, 0, 16);
                        // Example: 48 decoded bytes give a 16-byte IV and 32 bytes of ciphertext,
                        // which CBC with PKCS5 padding turns into a URL of 16 to 31 bytes.
                        final byte[] encrypted = Arrays.copyOfRange(data, 16, data.length);
                        final IvParameterSpec ivSpec = new IvParameterSpec(iv);
                        Cipher cipher;
                        try {
                            cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                        }
                        catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
                            ex.printStackTrace();
                            cipher = null;
                        }
                        try {
                            // Mode 2 is Cipher.DECRYPT_MODE.
                            cipher.init(2, keySpec, ivSpec);
                        }
                        catch (InvalidKeyException | InvalidAlgorithmParameterException ex) {
                            ex.printStackTrace();
                        }
                        // If doFinal throws, this empty array stays, and streamUrl becomes an
                        // empty string.
                        byte[] decrypted = new byte[0];
                        try {
                            decrypted = cipher.doFinal(encrypted);
                        }
                        catch (BadPaddingException | IllegalBlockSizeException ex) {
                            ex.printStackTrace();
                        }
                        // Uses the platform default charset, which on Android is UTF-8.
                        activity.streamUrl = new String(decrypted);
                    }
                }
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(final Object result) {
        final TvExoPlayerActivityNative activity = this.activity;
        // Starts as the player activity. The session-failure branch reassigns it, so the final
        // finish() acts on whichever activity it points to by then.
        AppCompatActivity host = activity;
        final String code = this.code;
        switch (taskType) {
            case 0: {
                super.onPostExecute(result);
                final Context applicationContext = host.getApplicationContext();
                // Wraps channelList exactly as doInBackground left it.
                final MultiListAdapter adapter = new MultiListAdapter(3, applicationContext, activity.channelList);
                activity.channelGallery.setAdapter(adapter);
                // Both listeners receive this task rather than the activity.
                activity.channelGallery.setOnItemClickListener(new PayOrChannelClickListener(1, this));
                activity.channelGallery.setOnItemLongClickListener(new ChannelLongClickListener(this));
                // Only the category the player was opened from (CATPOSITION) selects the opened
                // channel (LASTCHANNEL), wherever it stands in this list of the user's channels;
                // any other category opens at its first channel.
                int openedChannel = 0;
                // If lastChannel matches more than one entry, the last match wins. If nothing
                // matches, the selection stays at index 0.
                for (int i = 0; i < activity.channelList.size(); i++) {
                    if (activity.lastCategoryPosition == activity.channelPosition && ((HashMap) activity.channelList.get(i)).get("channel_code").equals(activity.lastChannel)) {
                        openedChannel = i;
                    }
                }
                activity.channelGallery.setSelection(openedChannel);
                activity.channelGallery.setOnItemSelectedListener(new CategorySelectListener(activity, 1));
                activity.loader.setVisibility(View.GONE);
                // The loading flag is cleared only here, once the gallery has its adapter,
                // listeners and selection.
                activity.loadingChannels = false;
                return;
            }
            default:
                super.onPostExecute(result);
                // Playback needs both a hasPackage other than "0" and a reply that is not exactly
                // the text "session failed".
                if (!activity.hasPackage.equals("0") && !activity.xmlResponse.equals("session failed")) {
                    final ExoPlayer currentPlayer = activity.player;
                    // The previous channel's player is released before the next one is built.
                    if (currentPlayer != null) {
                        currentPlayer.setPlayWhenReady(true);
                        activity.player.release();
                    }
                    final String streamUrl = activity.streamUrl;
                    final String userAgent = Util.getUserAgent(host, "exo-demo");
                    final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(host, userAgent);
                    final Uri uri = Uri.parse(streamUrl);
                    final HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(false).createMediaSource(MediaItem.fromUri(uri));
                    // true makes the allocator trim its memory on reset; segments use the
                    // library's default size.
                    final DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
                    // Durations in milliseconds: a minimum buffer of 60 s, a maximum of 60 s, 10 s
                    // buffered before playback starts and 10 s before it resumes after a rebuffer.
                    final DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(60000, 60000, 10000, 10000).build();
                    // The chained assignment stores the new player in activity.player right away,
                    // so the prepare and play calls below act on it.
                    final ExoPlayer newPlayer = activity.player = new ExoPlayer.Builder(host).setTrackSelector(new DefaultTrackSelector(host)).setLoadControl(loadControl).build();
                    activity.playerView.setPlayer(newPlayer);
                    activity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    activity.player.prepare(mediaSource);
                    activity.player.setPlayWhenReady(true);
                    activity.loader.setVisibility(View.GONE);
                    final ArrayList list = new ArrayList<>();
                    // Started after playback begins, on the thread pool executor so it does not
                    // queue behind other AsyncTasks on the serial executor.
                    new ActivityApiTask(host, code, list, 24).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host);
                }
                else {
                    if (activity.xmlResponse.equals("session failed")) {
                        // On session failure a TvCategoryTask starts, MainActivity opens and this
                        // activity finishes. host then becomes HomeActivity.instance, so the
                        // finish() after this branch closes that activity too.
                        new TvCategoryTask(activity, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host);
                        final TvExoPlayerActivityNative instance = TvExoPlayerActivityNative.instance;
                        final Intent intent = new Intent(instance, MainActivity.class);
                        TvExoPlayerActivityNative.instance.startActivity(intent);
                        Toast.makeText(TvExoPlayerActivityNative.instance, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
                        host.finish();
                        host = HomeActivity.instance;
                    }
                    else {
                        // Any other refusal, such as hasPackage "0", shows the not-allowed
                        // message, and the finish() below then closes the player.
                        Toast.makeText(host.getApplicationContext(), host.getResources().getString(R.string.txt_content_not_allow), Toast.LENGTH_SHORT).show();
                    }
                    host.finish();
                }
                return;
        }
    }
}
