/*
 * Single AsyncTask type that performs several server calls, one per kind: status and result
 * lookups, a password reset, the popular movie list for the login slideshow, a package summary
 * with session check, a trailer lookup, and fetching and decrypting a channel's play URL for four
 * screens. doInBackground fetches XML through XmlApiClient, parses it, and fills results, the
 * input list or the output array. onPostExecute then casts context to the screen for that kind and
 * updates its views, starts a player or schedules follow-up timers. Every field is typed loosely
 * and cast at use, so callers must pass the types the kind expects.
 */
package app.tvui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.AccountPayTm;
import com.melvizo.tvapp.ForgetPassActivity;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.PackagesActivity;
import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.SportActivity;
import com.melvizo.tvapp.SportChannelsActivity;
import com.melvizo.tvapp.TrailerActivity;
import com.melvizo.tvapp.Tv_Home;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlapi.XmlApiClient;

/**
 * Background task whose work is chosen by kind. doInBackground fetches and parses one server
 * response, and onPostExecute hands the outcome to the calling screen. The fields mean different
 * things for each kind, and results[0] always carries the main value back.
 */
public final class RequestTask extends AsyncTask
{

    /**
     * The calling screen or menu. Kinds 0 to 8 cast it to AccountPayTm, ForgetPassActivity,
     * MainActivity, PackagesActivity, PrivateActivity, SportActivity, SportChannelsActivity,
     * MainMenu and TrailerActivity in that order, and any other kind casts it to Tv_Home.
     */
    public final Object context;
    /**
     * Role depends on kind: a String[] status holder (0), the contact value (1), a String[] for
     * posters (2), the code MultiTimerTask kind 3 sends in its check (3), the player title (4, 5,
     * 6 and default), the summary TextView (7), or a String[] holding the raw reply (8).
     */
    public final Object output;
    /**
     * Role depends on kind: the full request URL (0, 3), the user id (1), a list to fill with
     * movie maps (2) or session maps (7), the channel code (4, 5, 6 and default), or the video id
     * (8).
     */
    public final Serializable input;
    /**
     * Filled in place, so the caller sees the values through its own reference. Kind 2 writes up
     * to 20 slots, and every other kind writes only slot 0.
     */
    public final String[] results;
    /**
     * Kinds: 0 result and status from a given URL, 1 password reset, 2 popular list for the
     * slideshow, 3 udata result for PackagesActivity, 4/5/6 channel play URL for PrivateActivity,
     * SportActivity and SportChannelsActivity, 7 account summary for MainMenu, 8 trailer, and any
     * other value a channel for Tv_Home.
     */
    public final int kind;
    /**
     * Kind 0, which reads the result and status from a given URL.
     */
    public static final int TYPE_STATUS = 0;


    /**
     * The context must be an instance of the class the chosen kind casts it to in both phases, or
     * the cast throws ClassCastException when the task runs.
     */
    public RequestTask(Activity context, Serializable input, String[] results, Serializable output, int kind)
    {
        super();
        // Used for every kind that has no dedicated constructor below; nothing checks that the
        // argument types suit the kind.
        this.kind = kind;
        this.context = context;
        this.input = input;
        this.results = results;
        this.output = output;
    }

    /**
     * Kind 1: input is the user id and output is the contact value, and both are placed into the
     * reset URL as given.
     */
    public RequestTask(ForgetPassActivity context, String input, String output, String[] results){
        super();
        this.context = context;
        this.input = input;
        // The contact value goes into output, where kind 1 reads it back for the reset URL's
        // contact parameter.
        this.output = output;
        this.results = results;
        this.kind = 1;
    }
    /**
     * Kind 7: mobileInfo receives one map per session element, and textView shows the package
     * summary.
     */
    public RequestTask(MainMenu context, String[] results, ArrayList mobileInfo,TextView textView){
        super();
        this.context = context;
        this.results = results;
        // The list to fill is stored in input and the view to update in output, which is how kind
        // 7 reads them in both phases.
        this.input = mobileInfo;
        this.output = textView;
        this.kind = 7;
    }

    /**
     * Runs off the main thread, so it only fills the shared arrays and list. Views are touched in
     * onPostExecute.
     */
    @Override
    public final Object doInBackground(Object[] objects)
    {
        String apiResult;
        switch(kind)
        {
            case 7:
                // Every branch builds its own XmlApiClient with argument 2 and uses it for a
                // single fetch.
                XmlApiClient client47 = new XmlApiClient(2);
                // Server and session are MainMenu statics, while the path resource comes from the
                // menu's activity.
                apiResult = client47.fetch(MainMenu.apiServer + ((MainMenu)context).activity.getResources().getString(R.string.api_path) +
                        "user/summary/?user_loggedsession="+MainMenu.session);
                Log.e("XML",apiResult);
                // doc stays null when parse throws DOMException. The null check below then skips
                // all result handling, leaving results and input as the caller set them. The other
                // kinds follow the same pattern.
                org.w3c.dom.Document doc47 = null;
                try
                {
                    doc47 = XmlApiClient.parse(apiResult);
                }
                catch(DOMException e) {}
                if (doc47 != null)
                {
                    // Each of these loops overwrites results[0], so with several elements the last
                    // one wins. With none, results[0] keeps whatever the caller put there.
                    NodeList packages = doc47.getElementsByTagName("packages");
                    for (int j = 0; j < packages.getLength(); j++)
                    {
                        Element s1 = (Element) packages.item(j);
                        results[0]=XmlApiClient.getValue(s1,"pack_recap_v3");
                    }

                    // One map per session element is appended. onPostExecute reads only the first
                    // one.
                    NodeList session = doc47.getElementsByTagName("session");
                    for (int j = 0; j < session.getLength(); j++) {
                        Element s1 = (Element) session.item(j);
                        // Only the status child of each session element is copied.
                        HashMap hm = new HashMap();
                        hm.put("status", XmlApiClient.getValue(s1, "status"));
                        ((ArrayList)input).add(hm);
                    }
                }
                break;
            case 6:
                XmlApiClient client64 = new XmlApiClient(2);
                // input is the channel code, sent with the activity's static session.
                apiResult = client64.fetch(SportChannelsActivity.apiServer + ((SportChannelsActivity)context).getResources().getString(R.string.api_path) +
                        "tv/ch/play_v3/?q=auto&c=" + (String)input +
                        "&user_loggedsession=" + SportChannelsActivity.session);
                Log.e("XML",apiResult);
                org.w3c.dom.Document doc64 = null;
                try
                {
                    doc64 = XmlApiClient.parse(apiResult);
                }
                catch(DOMException e) {}
                if (doc64 != null) {
                    NodeList chlist = doc64.getElementsByTagName("channel");
                    for (int j = 0; j < chlist.getLength(); j++)
                    {
                        // Each channel element replaces results[0] with its own decrypted URL, so
                        // the last channel wins; with no channel, results[0] keeps the caller's
                        // value.
                        Element s1 = (Element) chlist.item(j);
                        results[0] = XmlApiClient.getValue(s1, "crypt_url");
                        // crypt_url is Base64 (DEFAULT flags) of a 16-byte IV followed by AES-CBC
                        // ciphertext. For example, 48 decoded bytes give the IV from bytes 0..15
                        // and two 16-byte cipher blocks from bytes 16..47.
                        final byte[] decodeBytes = Base64.decode(results[0], Base64.DEFAULT);
                        final String key = SportChannelsActivity.getNativeKey();
                        // The key string's UTF-8 bytes are the raw AES key, so it must encode to
                        // 16, 24 or 32 bytes for init to accept it.
                        final SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                        byte[] ivBytes = Arrays.copyOfRange(decodeBytes, 0, 16);
                        // The part from byte 16 onward is the CBC ciphertext, and it must be a
                        // whole number of 16-byte blocks for doFinal to succeed.
                        byte[] encryptedBytes = Arrays.copyOfRange(decodeBytes, 16, decodeBytes.length);
                        final IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
                        Cipher cipher = null;
                        try {
                            // Transformation names are matched without regard to case, so this
                            // spelling selects the same cipher as the other branches.
                            cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                            e.printStackTrace();
                        }
                        try {
                            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
                        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                            e.printStackTrace();
                        }
                        // If doFinal throws, result stays empty and results[0] becomes an empty
                        // string.
                        byte[] result = new byte[0];
                        try {
                            result = cipher.doFinal(encryptedBytes);
                        } catch (BadPaddingException | IllegalBlockSizeException e) {
                            e.printStackTrace();
                        }
                        // Decoded with the platform default charset, which is UTF-8 on Android.
                        results[0] = new String(result);
                    }
                    // This break leaves the switch once a document was parsed. The one after it
                    // covers a null document.
                    break;
                }
                break;
            case 5:
                // Kind 5 repeats kind 6 step for step, using SportActivity's server, resources and
                // session.
                XmlApiClient client63 = new XmlApiClient(2);
                apiResult = client63.fetch(SportActivity.apiServer + ((SportActivity)context).getResources().getString(R.string.api_path) +
                        "tv/ch/play_v3/?q=auto&c=" + (String)input +
                        "&user_loggedsession=" + SportActivity.session);
                Log.e("XML",apiResult);
                org.w3c.dom.Document doc63 = null;
                try
                {
                    doc63 = XmlApiClient.parse(apiResult);
                }
                catch(DOMException e) {}
                if (doc63 != null) {
                    NodeList chlist = doc63.getElementsByTagName("channel");
                    for (int j = 0; j < chlist.getLength(); j++)
                    {
                        Element s1 = (Element) chlist.item(j);
                        results[0] = XmlApiClient.getValue(s1, "crypt_url");
                        final byte[] decodeBytes = Base64.decode(results[0], Base64.DEFAULT);
                        // The key comes from SportActivity, so each screen decrypts with the key
                        // it supplies.
                        final String key = SportActivity.getNativeKey();
                        final SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                        byte[] ivBytes = Arrays.copyOfRange(decodeBytes, 0, 16);
                        byte[] encryptedBytes = Arrays.copyOfRange(decodeBytes, 16, decodeBytes.length);
                        final IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
                        Cipher cipher = null;
                        try {
                            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                            e.printStackTrace();
                        }
                        try {
                            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
                        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                            e.printStackTrace();
                        }
                        byte[] result = new byte[0];
                        try {
                            result = cipher.doFinal(encryptedBytes);
                        } catch (BadPaddingException | IllegalBlockSizeException e) {
                            e.printStackTrace();
                        }
                        results[0] = new String(result);
                    }
                    // Leaves the switch after the loop; the outer break is reached only when no
                    // document was parsed.
                    break;
                }
                break;
            case 4:
                XmlApiClient client62 = new XmlApiClient(2);
                // Kind 4 sends the same channel request, but the session comes from
                // PrivateActivity.sessionId.
                apiResult = client62.fetch(PrivateActivity.apiServer + ((PrivateActivity)context).getResources().getString(R.string.api_path) +
                        "tv/ch/play_v3/?q=auto&c=" + (String)input +
                        "&user_loggedsession=" + PrivateActivity.sessionId);
                Log.e("XML",apiResult);
                org.w3c.dom.Document doc62 = null;
                try
                {
                    doc62 = XmlApiClient.parse(apiResult);
                }
                catch(DOMException e) {}
                if (doc62 != null) {
                    NodeList chlist = doc62.getElementsByTagName("channel");
                    for (int j = 0; j < chlist.getLength(); j++)
                    {
                        Element s1 = (Element) chlist.item(j);
                        results[0] = XmlApiClient.getValue(s1, "crypt_url");
                        final byte[] decodeBytes = Base64.decode(results[0], Base64.DEFAULT);
                        // Decrypted with PrivateActivity's key, otherwise exactly as in kind 6.
                        final String key = PrivateActivity.getNativeKey();
                        final SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                        byte[] ivBytes = Arrays.copyOfRange(decodeBytes, 0, 16);
                        byte[] encryptedBytes = Arrays.copyOfRange(decodeBytes, 16, decodeBytes.length);
                        final IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
                        Cipher cipher = null;
                        try {
                            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                            e.printStackTrace();
                        }
                        try {
                            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
                        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                            e.printStackTrace();
                        }
                        byte[] result = new byte[0];
                        try {
                            result = cipher.doFinal(encryptedBytes);
                        } catch (BadPaddingException | IllegalBlockSizeException e) {
                            e.printStackTrace();
                        }
                        results[0] = new String(result);
                    }
                    break;
                }
                break;
            case 3:
                XmlApiClient client37 = new XmlApiClient(2);
                // Kind 3: input is the complete request URL.
                apiResult = client37.fetch((String)input);
                org.w3c.dom.Document doc37 = null;
                try
                {
                    doc37 = XmlApiClient.parse(apiResult);
                }
                catch (DOMException e){}
                if (doc37 !=null)
                {
                    // Only the result child of udata elements is read, and the last one wins.
                    NodeList pstatus = doc37.getElementsByTagName("udata");
                    for (int j = 0; j < pstatus.getLength(); j++)
                    {
                        Element s1 = (Element) pstatus.item(j);
                        results[0] = XmlApiClient.getValue(s1,"result");
                    }
                }
                break;
            case 2:
                XmlApiClient client210 = new XmlApiClient(2);
                // The list is requested with the fixed session value guest, so the same URL serves
                // every user.
                MainActivity mainActivity = (MainActivity) context;
                String popUrl = MainActivity.apiServer +
                        mainActivity.getResources().getString(R.string.api_path) +
                        "vod/get/cat/?catid=pop" +
                        "&user_loggedsession=guest";
                // Either reload the list from the server or read it from the local cache file
                if (mainActivity.cacheExpired)
                {
                    // Reload path: the reply is fetched, and only a reply without "nosession" is
                    // written to the cache file. In either case it goes on to be parsed.
                    apiResult = client210.fetch(popUrl);
                    Log.d("XMLURL (Login)", popUrl);
                    try
                    {
                        if (!apiResult.contains("nosession"))
                        {
                            // The private mode replaces any earlier cache content.
                            FileOutputStream fos = mainActivity.openFileOutput("loginitems", Context.MODE_PRIVATE);
                            try
                            {
                                // getBytes uses the default charset, the same one the
                                // InputStreamReader uses when the file is read back.
                                fos.write(apiResult.getBytes());
                            }
                            finally
                            {
                                fos.close();
                            }
                            SharedPreferences.Editor editor = mainActivity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                            // Records when the file was written, so a later run reads it for the
                            // next hour (cacheTtlMinutes) instead of fetching again.
                            editor.putInt("login_last_cache", mainActivity.nowSeconds);
                            // commit writes synchronously, which blocks only this background
                            // thread.
                            editor.commit();
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // apiResult starts empty, so if reading fails with an IOException, the parser
                    // receives an empty string.
                    StringBuffer buffer = new StringBuffer("");
                    apiResult = "";
                    try
                    {
                        // readLine drops line breaks, so the cached XML is rebuilt as one line
                        // before parsing.
                        FileInputStream fis = mainActivity.openFileInput("loginitems");
                        InputStreamReader isr = new InputStreamReader(fis);
                        try
                        {
                            BufferedReader reader = new BufferedReader(isr);
                            String line;
                            while ((line = reader.readLine()) != null)
                            {
                                buffer.append(line);
                            }
                        }
                        finally
                        {
                            // Closing the reader also closes the file stream beneath it.
                            isr.close();
                        }
                        apiResult = buffer.toString();
                        Log.d("XMLCache (Login)", apiResult);
                    }
                    catch (FileNotFoundException e)
                    {
                        // With no cache file yet, this falls back to the same fetch-and-store as
                        // the reload path.
                        apiResult = client210.fetch(popUrl);
                        Log.d("XMLURL (Login)", popUrl);
                        if (!apiResult.contains("nosession"))
                        {
                            try
                            {
                                FileOutputStream fos = mainActivity.openFileOutput("loginitems", Context.MODE_PRIVATE);
                                try
                                {
                                    fos.write(apiResult.getBytes());
                                }
                                finally
                                {
                                    fos.close();
                                }
                                // Stamped only once the file is written, so a failed write
                                // leaves the next run fetching again.
                                SharedPreferences.Editor editor = mainActivity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                                editor.putInt("login_last_cache", mainActivity.nowSeconds);
                                editor.commit();
                            }
                            catch (IOException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                org.w3c.dom.Document doc210 = null;
                try
                {
                    // Fresh and cached replies reach the same parse here, so both must be in the
                    // same XML format.
                    doc210 = XmlApiClient.parse(apiResult);
                }
                catch (DOMException e){}
                if (doc210 !=null)
                {
                    // Each movie becomes a map with content_ keys and is appended to input.
                    // onPostExecute for kind 2 reads the first 20 of them.
                    NodeList movies = doc210.getElementsByTagName("movie");
                    for (int j = 0; j < movies.getLength(); j++)
                    {
                        HashMap hm = new HashMap();
                        Element s1 = (Element) movies.item(j);
                        // Every row is marked as a movie, and its movie_ fields are renamed to the
                        // content_ keys MovieItemClickListener reads. lastpos becomes
                        // content_lastpos, while available_res, has_mkv and tag1 keep their names.
                        hm.put("content_type", "movie");
                        hm.put("content_code", XmlApiClient.getValue(s1, "movie_code"));
                        hm.put("content_name_en", XmlApiClient.getValue(s1, "movie_name_en"));
                        hm.put("content_youtubeid", XmlApiClient.getValue(s1, "movie_youtubeid"));
                        hm.put("content_director", XmlApiClient.getValue(s1, "movie_director"));
                        hm.put("content_actors", XmlApiClient.getValue(s1, "movie_actors"));
                        hm.put("content_year", XmlApiClient.getValue(s1, "movie_year"));
                        hm.put("content_poster", XmlApiClient.getValue(s1, "movie_poster"));
                        hm.put("content_background", XmlApiClient.getValue(s1, "movie_background"));
                        hm.put("content_studio", XmlApiClient.getValue(s1, "movie_studio"));
                        hm.put("content_runtime", XmlApiClient.getValue(s1, "movie_runtime"));
                        hm.put("content_rating", XmlApiClient.getValue(s1, "movie_rating"));
                        hm.put("content_imdbrating", XmlApiClient.getValue(s1, "movie_imdbrating"));
                        hm.put("available_res", XmlApiClient.getValue(s1, "available_res"));
                        hm.put("content_description", XmlApiClient.getValue(s1, "movie_description"));
                        hm.put("content_audio", XmlApiClient.getValue(s1, "movie_audio"));
                        hm.put("content_audio_id", XmlApiClient.getValue(s1, "movie_audio_id"));
                        hm.put("content_subtitles", XmlApiClient.getValue(s1, "movie_subtitles"));
                        hm.put("content_lastpos", XmlApiClient.getValue(s1, "lastpos"));
                        hm.put("has_mkv", XmlApiClient.getValue(s1, "has_mkv"));
                        hm.put("tag1", XmlApiClient.getValue(s1, "tag1"));
                        ((ArrayList)input).add(hm);
                    }
                }
                break;
            case 1:
                // Uses api_xml_path rather than api_path and adds MainActivity.appVersionCode as
                // appversion.
                String resetUrl = ForgetPassActivity.apiServer + ((ForgetPassActivity)context).getResources().getString(R.string.api_xml_path) + "/new/user/resetpass/?appversion=" + MainActivity.appVersionCode + "&userid=" + (String) input + "&contact=" + (String) output;
                Log.e("xmlreg", resetUrl);
                apiResult = new XmlApiClient(2).fetch(resetUrl);
                org.w3c.dom.Document doc1 = null;
                try
                {
                    doc1 = XmlApiClient.parse(apiResult);
                }
                catch (DOMException e){}
                if (doc1 !=null)
                {
                    // The last resetpass element's result is kept; onPostExecute treats exactly
                    // "ok" as success.
                    NodeList nl = doc1.getElementsByTagName("resetpass");
                    for (int j = 0; j < nl.getLength(); j++)
                    {
                        Element s1 = (Element) nl.item(j);
                        results[0] = XmlApiClient.getValue(s1,"result");
                    }
                }
                break;
            case 0:
                // Kind 0: input is the full URL and output is a String[] that receives the status
                // next to results[0].
                apiResult = new XmlApiClient(2).fetch((String)input);
                org.w3c.dom.Document doc0 = null;
                try
                {
                    doc0 = XmlApiClient.parse(apiResult);
                }
                catch (DOMException e){}
                if (doc0 !=null)
                {
                    // Reads data elements, not udata as kind 3 does. result and status are written
                    // together, so both always come from the same element.
                    NodeList udata = doc0.getElementsByTagName("data");
                    for (int j = 0; j < udata.getLength(); j++)
                    {
                        Element s1 = (Element) udata.item(j);
                        results[0] = XmlApiClient.getValue(s1,"result");
                        ((String[])output)[0] = XmlApiClient.getValue(s1,"status");
                    }
                }
                break;
            case 8:
                // Uses backend_path rather than api_path, with input as the video id.
                String url = TrailerActivity.apiServer + ((TrailerActivity)context).getResources().getString(R.string.backend_path) + "/backend/youtube_filescrape/result.php?type=Download&videoid=" + (String)input;
                Log.e("callurl",url);
                // The raw response text is kept as is. onPostExecute pulls the url element out of
                // output[0].
                results[0] = new XmlApiClient(2).fetch(url);
                Log.e("result","result---"+ results[0]);
                ((String[])output)[0] = results[0];
                // Kind 8 returns early, so the shared break and null return are not reached.
                return results[0];
            default:
                XmlApiClient client5 = new XmlApiClient(2);
                // Any kind not listed above lands here and treats context as Tv_Home.
                apiResult = client5.fetch(Tv_Home.apiServer + ((Tv_Home)context).getResources().getString(R.string.api_path) +
                        "tv/ch/play_v3/?q=auto&c=" +
                        (String)input + "&user_loggedsession=" + Tv_Home.session);
                Log.e("XML",apiResult);
                org.w3c.dom.Document doc5 = null;
                try
                {
                    doc5 = XmlApiClient.parse(apiResult);
                }
                catch(DOMException e) {}
                if (doc5 != null) {
                    NodeList chlist = doc5.getElementsByTagName("channel");
                    for (int j = 0; j < chlist.getLength(); j++)
                    {
                            Element s1 = (Element) chlist.item(j);
                            results[0] = XmlApiClient.getValue(s1, "crypt_url");
                            // Same decode and decrypt as kind 6, with Tv_Home's key.
                            final byte[] decodeBytes = Base64.decode(results[0], Base64.DEFAULT);
                            final String key = Tv_Home.getNativeKey();
                            final SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                            byte[] ivBytes = Arrays.copyOfRange(decodeBytes, 0, 16);
                            byte[] encryptedBytes = Arrays.copyOfRange(decodeBytes, 16, decodeBytes.length);
                            final IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
                            Cipher cipher = null;
                            try {
                                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                                e.printStackTrace();
                            }
                            try {
                                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
                            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                                e.printStackTrace();
                            }
                            byte[] result = new byte[0];
                            try {
                                result = cipher.doFinal(encryptedBytes);
                            } catch (BadPaddingException | IllegalBlockSizeException e) {
                                e.printStackTrace();
                            }
                            results[0] = new String(result);
                    }
                    break;
                }
        }
        // Every kind except 8 returns null. onPostExecute ignores its argument and reads the
        // fields instead, so the return value carries nothing the screens use.
        return null;
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        // Runs on the main thread after doInBackground, so UI calls are allowed here.
        super.onPostExecute(obj);
        switch(kind)
        {
            case 0:
                // Shows the check's "status:result" text in the screen's txtErr view.
                TextView statusText = (TextView) ((AccountPayTm)context).findViewById(R.id.txtErr);
                // For example, status "fail" and result "bad" show "fail:bad"; with no data
                // element in the reply, both halves keep their earlier values.
                statusText.setText(((String[])output)[0] + ":" + results[0]);
                statusText.setVisibility(View.VISIBLE);
                break;
            // Kind 7 calls replace on results[0] directly, so the caller must leave a non-null
            // value there in case the reply lacks a packages element.
            case 7:
                // Each "|" in the summary becomes a line break, and the text is also kept in
                // HomeActivity.packageSummary.
                String summary = HomeActivity.packageSummary = results[0].replace("|", "\n");
                ((TextView)output).setText(summary);
                MainMenu menu = (MainMenu) context;
                // A reply without a session element (or one that did not parse) leaves the status
                // unchecked.
                if (((ArrayList)input).isEmpty()) break;
                menu.status = (String)((HashMap)((ArrayList)input).get(0)).get("status");
                System.out.println("TesssssssssssssssssssT=" + menu.status);
                // A "nosession" status starts ApiTask kind 8 for the menu and reopens
                // MainActivity so the user can log in again.
                if (menu.status.equals("nosession"))
                {
                    Toast.makeText(menu.activity, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
                    // The ApiTask starts on the thread pool, and MainActivity opens right after
                    // it; menu.activity is not finished here.
                    new ApiTask(8, menu).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, menu);
                    Intent intent = new Intent(menu.activity, MainActivity.class);
                    menu.activity.startActivity(intent);
                }
                break;
            case 6:
                Log.d("url", results[0]);
                // results[0] is the decrypted URL, or an empty string if doFinal failed; output is
                // passed as the title.
                playInMxPlayerForSportChannels(input, results,output);
                break;
            case 5:
                Log.e("url", results[0]);
                playInMxPlayerForSport(input, results,output);
                break;
            case 4:
                // Kind 4 hands the URL and title to PrivateActivity's own playInMxPlayer, with 0
                // as the first argument, instead of using the launch methods below.
                Log.d("url", results[0]);
                ((PrivateActivity)context).playInMxPlayer(0, results[0], (String)output);
                break;
            case 3:
                // On "ok", payment polling starts at once and repeats every 10000 ms. If
                // scheduling throws (Timer throws once cancelled), the screen shows a toast and
                // closes.
                if(results[0].equals("ok"))
                {
                    try
                    {
                        ((PackagesActivity)context).pollTimer.schedule(new MultiTimerTask(3, this),0,10000);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(((PackagesActivity)context).getApplicationContext(), "Cannot get Payment information", Toast.LENGTH_SHORT).show();
                        ((PackagesActivity)context).finish();
                    }
                }
                else
                {
                    ((PackagesActivity)context).resultTM.setTextColor(Color.parseColor("red"));
                    ((PackagesActivity)context).resultTM.setText(results[0]);
                    ((PackagesActivity)context).resultTM.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // Copies background and poster URLs of the first 20 movies. This needs at least 20
                // slots in results and output; with fewer movies the remaining slots stay null.
                for(int p=0; p<20; p++)
                {
                    if (p >= ((ArrayList)input).size()) break;
                    Log.d("background", (String)((HashMap)((ArrayList)input).get(p)).get("content_background"));
                    String background = (String)((HashMap)((ArrayList)input).get(p)).get("content_background");
                    String poster = (String)((HashMap)((ArrayList)input).get(p)).get("content_poster");
                    // background goes to results and poster goes to output at the same index, so
                    // both arrays stay aligned movie by movie. For example, with 3 movies, p runs
                    // 0 to 2 and then the size check breaks.
                    results[p] = background;
                    ((String[])output)[p] = poster;
                }
                // A one-element array works as a mutable holder the slideshow task can update
                // between runs.
                final int slideIndex[] = new int[1];
                slideIndex[0] = 0;
                // Logs the array's length, not how many movies were copied.
                Log.d("imagecount",String.valueOf(results.length));
                // Created on the main thread, so work posted through it runs on the main looper
                // even though the timer fires on its own thread.
                Handler imageHandler = new Handler();
                // SlideshowTask gets this task, both URL arrays and the shared index.
                // MainActivity's timer wraps it in HandlerPostTask, which posts it to imageHandler
                // after 50 ms and then every 10000 ms.
                SlideshowTask imageTask = new SlideshowTask(this, results, slideIndex, (String[])output,3);
                ((MainActivity)context).timer.scheduleAtFixedRate(new HandlerPostTask(imageHandler, imageTask),50,10000);
                break;
            case 1:
                // Only an exact "ok" shows SUCCESS and closes the screen; any other text,
                // including an empty one, appears in errorText.
                if(results[0].equals("ok"))
                {
                    Toast.makeText(((ForgetPassActivity)context).getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                    ((ForgetPassActivity)context).finish();
                }
                else
                {
                    ((ForgetPassActivity)context).errorText.setText(results[0]);
                    ((ForgetPassActivity)context).errorText.setVisibility(View.VISIBLE);
                }
                break;
            case 8:
                // Reads the saved reply from output; results[0] holds the same text.
                final String[] outputArray = (String[]) this.output;
                // The lazy group stops at the first closing tag, and ".+" needs at least one
                // character between the tags.
                final Matcher matcher = Pattern.compile("<url>(.+?)</url>").matcher(outputArray[0]);
                // An answer without a url element leaves the trailer unset.
                if (!matcher.find()) break;
                // For example, a reply containing <url>abc</url> gives abc.
                final String videoUrl = matcher.group(1);
                final TrailerActivity activity = (TrailerActivity) context;
                // Only the source and the listeners are set here; nothing in this method starts
                // playback.
                activity.videoView.setVideoURI(Uri.parse(videoUrl));
                activity.videoView.setOnPreparedListener(new TrailerPreparedListener(activity));
                activity.videoView.setOnCompletionListener(new TrailerCompletionListener(activity));
                activity.videoView.setOnErrorListener(new TrailerErrorListener(activity));
                break;
            default:
                Log.d("url", results[0]);
                // Any other kind launches the shared player method with the channel code as input
                // and the title as output.
                playInMxPlayerForTvHome(input,results,output);
        }
    }

    /**
     * Sends the decrypted URL from results[0] to an external player. The first package is
     * preferred when installed, the second is the fallback, and with neither the store page opens
     * and playback is skipped.
     */
    public void playInMxPlayerForTvHome(Object channelCode, String[] urls,Object title){
        // chkmxplayer becomes 1 as soon as an installed player package is found.
        int chkmxplayer = 0;
        try
        {
            ((Tv_Home)context).getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            chkmxplayer = 1;
        }
        catch (PackageManager.NameNotFoundException e) {}
        // The fallback package is probed only when the preferred one is missing.
        if(chkmxplayer == 0)
        {
            try
            {
                ((Tv_Home)context).getPackageManager().getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                chkmxplayer = 1;
            }
            catch (PackageManager.NameNotFoundException e) {}
            if(chkmxplayer == 0)
            {
                Toast.makeText(((Tv_Home)context).getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                ((Tv_Home)context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                // Returning here means no playback intent is sent for this request.
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setDataAndType is used because setData and setType each clear the other.
        intent.setDataAndType(Uri.parse(urls[0]),"*/mkv");
        // The preferred package is checked again to choose the target class, so it wins whenever
        // both are installed.
        chkmxplayer = 0;
        try
        {
            ((Tv_Home)context).getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            chkmxplayer = 1;
        }
        catch (PackageManager.NameNotFoundException e) {}
        if(chkmxplayer == 0)
        {
            // setClassName names the target component directly, and setPackage keeps resolution
            // within that same package.
            intent.setPackage("com.mxtech.videoplayer.ad");
            // The two packages name their screen class differently: the fallback nests it under
            // its own package name, the preferred one does not.
            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        }
        else
        {
            intent.setPackage("com.mxtech.videoplayer.pro");
            intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }
        intent.putExtra("secure_uri", true);
        // title is the output passed to the constructor and becomes the player title. Position 0
        // starts from the beginning.
        intent.putExtra("title", (String)title);
        intent.putExtra("position", 0);
        // Asks the player to return a result, which reaches the activity's onActivityResult with
        // request code 0.
        intent.putExtra("return_result", true);
        ((Tv_Home)context).startActivityForResult(intent,0);

    }

    /**
     * Same player selection and launch as playInMxPlayerForTvHome, for SportChannelsActivity (kind 6).
     */
    public void playInMxPlayerForSportChannels(Object channelCode, String[] urls,Object title){
        // Same as playInMxPlayerForTvHome except that context is cast to SportChannelsActivity, so
        // all three copies must be changed together.
        int chkmxplayer = 0;
        try
        {
            ((SportChannelsActivity)context).getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            chkmxplayer = 1;
        }
        catch (PackageManager.NameNotFoundException e) {}
        if(chkmxplayer == 0)
        {
            try
            {
                ((SportChannelsActivity)context).getPackageManager().getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                chkmxplayer = 1;
            }
            catch (PackageManager.NameNotFoundException e) {}
            if(chkmxplayer == 0)
            {
                Toast.makeText(((SportChannelsActivity)context).getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                ((SportChannelsActivity)context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                return;
            }
        }
        // The intent is built the same way as in the Tv_Home version; only the activity that
        // launches it differs.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(urls[0]),"*/mkv");
        chkmxplayer = 0;
        try
        {
            ((SportChannelsActivity)context).getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            chkmxplayer = 1;
        }
        catch (PackageManager.NameNotFoundException e) {}
        if(chkmxplayer == 0)
        {
            intent.setPackage("com.mxtech.videoplayer.ad");
            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        }
        else
        {
            intent.setPackage("com.mxtech.videoplayer.pro");
            intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }
        intent.putExtra("secure_uri", true);
        intent.putExtra("title", (String)title);
        intent.putExtra("position", 0);
        intent.putExtra("return_result", true);
        ((SportChannelsActivity)context).startActivityForResult(intent,0);
    }
    /**
     * Same player selection and launch as playInMxPlayerForTvHome, for SportActivity (kind 5).
     */
    public void playInMxPlayerForSport(Object channelCode, String[] urls,Object title){
        // Same as playInMxPlayerForTvHome, with context cast to SportActivity.
        int chkmxplayer = 0;
        try
        {
            ((SportActivity)context).getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            chkmxplayer = 1;
        }
        catch (PackageManager.NameNotFoundException e) {}
        if(chkmxplayer == 0)
        {
            try
            {
                ((SportActivity)context).getPackageManager().getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                chkmxplayer = 1;
            }
            catch (PackageManager.NameNotFoundException e) {}
            if(chkmxplayer == 0)
            {
                Toast.makeText(((SportActivity)context).getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                ((SportActivity)context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(urls[0]),"*/mkv");
        chkmxplayer = 0;
        try
        {
            ((SportActivity)context).getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            chkmxplayer = 1;
        }
        catch (PackageManager.NameNotFoundException e) {}
        if(chkmxplayer == 0)
        {
            intent.setPackage("com.mxtech.videoplayer.ad");
            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        }
        else
        {
            intent.setPackage("com.mxtech.videoplayer.pro");
            intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }
        intent.putExtra("secure_uri", true);
        intent.putExtra("title", (String)title);
        intent.putExtra("position", 0);
        intent.putExtra("return_result", true);
        ((SportActivity)context).startActivityForResult(intent,0);

    }


}
