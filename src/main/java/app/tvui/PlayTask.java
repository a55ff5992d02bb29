/*
 * Fetches and decrypts a playback address, or performs a login, on a background thread, then acts
 * on the result on the UI thread. The kind value picks the branch in both phases. doInBackground
 * builds a request from the calling screen's server, session and the api_path string resource,
 * parses the XML reply, and writes what it finds into slot 0 of arrays shared with the caller.
 * onPostExecute reads those same slots to start playback, show a message or finish the login. For
 * stream kinds, crypt_url is Base64 of a 16-byte IV followed by AES/CBC ciphertext, decrypted with
 * a key from a screen's getNativeKey.
 */
package app.tvui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.SearchActivity;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SerieEpisodes;
import android.support.v7.app.AppCompatActivity;
import xmlapi.XmlApiClient;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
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

/**
 * Kinds map to screens: 0 is HomeActivity channels, 1 is MainActivity login, 2 is SearchActivity,
 * 3 is SerieDetails, and any other value is SerieEpisodes. Both switches use this mapping, so a
 * new kind needs a case in each. The context must be the class its kind expects, or the casts
 * throw ClassCastException. Results travel only through the shared arrays, since doInBackground
 * always returns null.
 */
public final class PlayTask extends AsyncTask<Object,Object,Object> {
    /**
     * The calling screen, cast in each branch to the activity class for that kind. It supplies
     * resources, and it is where dialogs, toasts, the player and the next screen are started.
     */
    public final AppCompatActivity context;
    /**
     * Content id appended to the play URL; for the login kind it holds the password, which is
     * masked before the URL is logged.
     */
    public final String contentId;
    /**
     * Slot 0 is shared with the caller: kind 0 uses it as scratch for the raw crypt_url text, the
     * vod kinds store the has_package flag in it, and the login kind reads the email from it.
     */
    public final String[] hasPackage;
    /**
     * Slot 0 is shared with the caller: "0" for kind 0, parsed as an int afterwards; the decrypted
     * stream address for the vod kinds; and the user_loggedsession_ip value for the login kind.
     */
    public final String[] urls;
    /**
     * Declared Serializable so one field can hold either of two types. The general constructor
     * passes a String[], whose slot 0 receives the decrypted URL for kind 0 or the lastpos text
     * for the vod kinds. The login constructor passes a plain user-agent String, which is only
     * concatenated into the URL.
     */
    public final Serializable output;
    /**
     * Passed to the player as its title; for the login kind it carries the device id instead.
     */
    public final String title;
    /**
     * Selects the branch in both doInBackground and onPostExecute; the login constructor fixes it
     * at 1.
     */
    public final int kind;



    /**
     * Runs off the UI thread, so it does the network, parsing and decryption work and writes
     * results into slot 0 of the shared arrays; AsyncTask makes those writes visible to
     * onPostExecute. Every branch returns null, and args is never read. When parsing fails or a
     * tag is absent, the slots keep whatever the caller stored before starting the task.
     */
    @Override
    public final Object doInBackground(Object[] args) {
        // Holds the decrypted channel address for kind 0 until it is copied into output.
        String decodedStr;
        switch (kind) {
            case 0:
                XmlApiClient httpClient = new XmlApiClient(2);
                // The server and session token are statics on HomeActivity, the path prefix is the
                // api_path resource, and contentId picks the channel. For id 42 the query reads
                // "tv/ch/play_v3/?c=42&user_loggedsession=" followed by the token.
                String url = HomeActivity.apiServer + ((HomeActivity) context).getResources().getString(R.string.api_path) + "tv/ch/play_v3/?c=" + contentId + "&user_loggedsession=" + HomeActivity.sessionToken;
                // fetch returns the reply text directly, so the call waits on this worker thread
                // rather than the UI thread.
                String response = httpClient.fetch(url);
                Log.d("xmlurl", url);
                Log.d("XML", response);
                // A DOMException from parse is swallowed and leaves doc null, so nothing below
                // runs and onPostExecute reads the caller's prior values.
                Document doc =  null;
                try
                {
                    doc = XmlApiClient.parse(response);
                }
                catch (DOMException e)
                {}
                if (doc != null)
                {
                    // Each channel element overwrites slot 0 in turn, so with two channels the
                    // second one wins; with none, nothing is written.
                    NodeList movielist = doc.getElementsByTagName("channel");
                    for (int i = 0; i < movielist.getLength(); i++)
                    {
                        Element e = (Element)movielist.item(i);

                        // The raw crypt_url text is staged in hasPackage[0] and then cleaned in
                        // place before decoding.
                        hasPackage[0] = XmlApiClient.getValue(e, "crypt_url");
                        // Set to "0" so that onPostExecute can parse it with Integer.valueOf as
                        // the first argument of HomeActivity's play method.
                        urls[0] = "0";
                        // Escaped ampersands and any CDATA wrapper left in the value are removed
                        // so that only the Base64 text reaches Base64.decode.
                        hasPackage[0] = hasPackage[0].replace("&amp;", "&");


                        hasPackage[0] = hasPackage[0].replace("<![CDATA[", "");

                        hasPackage[0] = hasPackage[0].replace("]]>", "");
                        Log.d("crypturl", hasPackage[0]);
                        // Malformed Base64 makes decode throw IllegalArgumentException, which is
                        // not caught here and ends the task with an exception.
                        byte[] input = Base64.decode(hasPackage[0], Base64.DEFAULT);

                        // the payload is a 16-byte IV followed by the AES/CBC ciphertext
                        String key = HomeActivity.getNativeKey();
                        // The key string's UTF-8 bytes become the AES key, so its encoded length
                        // must be 16, 24 or 32 bytes.
                        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                        // For a 48-byte payload, bytes 0 to 15 form the IV and bytes 16 to 47 are
                        // 32 bytes of ciphertext, two AES blocks. A payload shorter than 16 bytes
                        // makes the second copyOfRange throw IllegalArgumentException.
                        byte[] iv = Arrays.copyOfRange(input, 0, 16);

                        byte[] cipherText = Arrays.copyOfRange(input, 16, input.length);
                        IvParameterSpec ivSpec = new IvParameterSpec(iv);

                        Cipher cipher = null;
                        try {
                            // JCE transformation names are matched without regard to case, so
                            // "PKCS5PADDING" here and "PKCS5Padding" in the other branches select
                            // the same padding.
                            cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
                            ex.printStackTrace();
                        }
                        try {
                            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                        } catch (InvalidKeyException | InvalidAlgorithmParameterException ex) {
                            ex.printStackTrace();
                        }
                        // Starts empty, so if doFinal rejects the padding or the block length, the
                        // decoded address becomes an empty string.
                        byte[] plainText = new byte[0];
                        try {
                            // CBC ciphertext must be a whole number of 16-byte blocks. So 32 bytes
                            // decrypt, while 33 would throw IllegalBlockSizeException and leave
                            // plainText empty.
                            plainText = cipher.doFinal(cipherText);
                        } catch (BadPaddingException | IllegalBlockSizeException ex) {
                            ex.printStackTrace();
                        }
                        // new String(byte[]) uses the platform default charset, which on Android
                        // is UTF-8.
                        decodedStr = new String(plainText);

                        ((String[]) output)[0] = decodedStr;
                    }
                }
                // onPostExecute reads the decrypted address back from output[0].
                return null;



            // Login branch: sends the credentials and device details to user/loginnew, then copies
            // the user element's values onto MainActivity and HomeActivity for onPostExecute to
            // act on.
            case 1:
            {
                // MainActivity
                XmlApiClient loginClient = new XmlApiClient(2);
                // The server is static on MainActivity, but the screen metrics are read from the
                // activity instance, so they carry whatever values that instance holds when the
                // task runs.
                String loginServer = MainActivity.apiServer;
                MainActivity activity = (MainActivity) context;
                // output and the other values are joined by string concatenation, so the
                // user-agent String appears as is, and a null value would appear as the text
                // "null".
                String loginUrl = loginServer + activity.getResources().getString(R.string.api_path) + "user/loginnew/?user_email=" + hasPackage[0] + "&user_password=" + contentId + "&forcelogin=1&device_id=" + title + "&ua=" + output + "&app_version=" + MainActivity.appVersionCode + "&screen_dpi=" + activity.densityDpiText + "&screen_dp=" + activity.screenDpSize + "&screen_px=" + activity.screenPixelSize + "&screen_diag=" + activity.screenInches + "&screen_density=" + activity.densityText + "&screen_size=" + activity.screenSizeBucket;
                String loginResponse;
                // MainActivity.loginRequest has encoded the values; they go as a posted form, so that the password
                // stays out of the URL
                try
                {
                    // If the first post throws any exception, the same request is posted once
                    // more. An exception from that second attempt is not caught and ends the task.
                    loginResponse = loginClient.post(loginUrl);
                }
                catch (Exception ex)
                {
                    loginResponse = loginClient.post(loginUrl);
                }
                // Only the password is masked, by replacing the exact "&user_password=" plus
                // password substring with asterisks before logging.
                Log.e("txmls", loginUrl.replace("&user_password=" + contentId, "&user_password=***"));
                Log.e("XML", loginResponse);
                // A DOMException leaves loginDoc null, so the activity's session token and avatar
                // keep the values they had before the task started.
                Document loginDoc = null;
                try
                {
                    loginDoc = XmlApiClient.parse(loginResponse);
                }
                catch (DOMException ex)
                {}
                if (loginDoc != null)
                {
                    NodeList userList = loginDoc.getElementsByTagName("user");
                    // Each user element overwrites the same fields, so if the reply holds several,
                    // the last one wins.
                    for (int i = 0; i < userList.getLength(); i++)
                    {
                        Element user = (Element) userList.item(i);
                        // onPostExecute reads this back: an empty value or "na" means the login is
                        // refused, and anything else is saved and used to open HomeActivity.
                        activity.sessionToken = XmlApiClient.getValue(user, "user_loggedsession");
                        // Besides the avatar, this value acts as a status marker: onPostExecute
                        // shows the already-logged dialog when it equals "alreadylogged".
                        activity.avatar = XmlApiClient.getValue(user, "user_avatar");
                        XmlApiClient.getValue(user, "user_status");
                        // Kept as statics on HomeActivity, so they are still set when that screen
                        // is opened after a successful login.
                        HomeActivity.userIp = XmlApiClient.getValue(user, "user_ip");
                        HomeActivity.userName = XmlApiClient.getValue(user, "user_name");
                        XmlApiClient.getValue(user, "contact_info");
                        // Shown inside the already-logged dialog text in onPostExecute.
                        urls[0] = XmlApiClient.getValue(user, "user_loggedsession_ip");
                    }
                }
                return null;
            }
            // Movie search kind: the same request pattern, using SearchActivity's server and
            // session and vod_type=xxx. The reply carries a user element with has_package and a
            // movie element with crypt_url and lastpos.
            case 2:
            {
                // SearchActivity
                XmlApiClient vodClient = new XmlApiClient(2);
                String vodUrl = SearchActivity.apiServer + ((SearchActivity) context).getResources().getString(R.string.api_path) + "vod/play/?user_loggedsession=" + SearchActivity.session + "&vod_type=xxx&vod_content_id=" + contentId;
                String vodResponse = vodClient.fetch(vodUrl);
                Log.e("xmlurl", vodUrl);
                Log.e("XML", vodResponse);
                Document vodDoc = null;
                try
                {
                    vodDoc = XmlApiClient.parse(vodResponse);
                }
                catch (DOMException ex)
                {}
                // The reply is scanned twice, once for user and once for movie elements. Each loop
                // overwrites slot 0, so the last element of each tag wins.
                if (vodDoc != null)
                {
                    NodeList userList = vodDoc.getElementsByTagName("user");
                    for (int i = 0; i < userList.getLength(); i++)
                    {
                        // onPostExecute checks this flag: empty means no answer, "0" means the
                        // content is not allowed, and any other value plays.
                        hasPackage[0] = XmlApiClient.getValue((Element) userList.item(i), "has_package");
                    }
                }
                if (vodDoc != null)
                {
                    NodeList movieList = vodDoc.getElementsByTagName("movie");
                    for (int i = 0; i < movieList.getLength(); i++)
                    {
                        Element movie = (Element) movieList.item(i);
                        // urls[0] first holds the Base64 text and is replaced by the decrypted
                        // address further down, while lastpos goes to output[0] unchanged as text.
                        urls[0] = XmlApiClient.getValue(movie, "crypt_url");
                        ((String[]) output)[0] = XmlApiClient.getValue(movie, "lastpos");
                        byte[] input = Base64.decode(urls[0], Base64.DEFAULT);

                        // For this kind the key comes from PrivateActivity, not from
                        // SearchActivity.
                        String key = PrivateActivity.getNativeKey();
                        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                        // Same layout as the channel payload: 16 IV bytes, then whole 16-byte
                        // cipher blocks.
                        byte[] iv = Arrays.copyOfRange(input, 0, 16);

                        byte[] cipherText = Arrays.copyOfRange(input, 16, input.length);
                        IvParameterSpec ivSpec = new IvParameterSpec(iv);

                        Cipher cipher = null;
                        try {
                            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
                            ex.printStackTrace();
                        }
                        try {
                            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                        } catch (InvalidKeyException | InvalidAlgorithmParameterException ex) {
                            ex.printStackTrace();
                        }
                        // On a padding or block-length failure, urls[0] ends up as an empty string
                        // rather than the Base64 text.
                        byte[] plainText = new byte[0];
                        try {
                            plainText = cipher.doFinal(cipherText);
                        } catch (BadPaddingException | IllegalBlockSizeException ex) {
                            ex.printStackTrace();
                        }
                        urls[0] = new String(plainText);
                    }
                }
                return null;
            }
            // Series detail kind: the same steps as the movie search, but with vod_type=series and
            // SerieDetails' server, session and key.
            case 3:
            {
                // SerieDetails
                XmlApiClient vodClient = new XmlApiClient(2);
                String vodUrl = SerieDetails.apiServer + ((SerieDetails) context).getResources().getString(R.string.api_path) + "vod/play/?user_loggedsession=" + SerieDetails.session + "&vod_type=series&vod_content_id=" + contentId;
                String vodResponse = vodClient.fetch(vodUrl);
                Log.e("xmlurl", vodUrl);
                Log.e("XML", vodResponse);
                Document vodDoc = null;
                try
                {
                    vodDoc = XmlApiClient.parse(vodResponse);
                }
                catch (DOMException ex)
                {}
                // An unparsable reply leaves both loops skipped, so hasPackage[0] keeps the
                // caller's value; onPostExecute treats an empty one as an error.
                if (vodDoc != null)
                {
                    NodeList userList = vodDoc.getElementsByTagName("user");
                    for (int i = 0; i < userList.getLength(); i++)
                    {
                        hasPackage[0] = XmlApiClient.getValue((Element) userList.item(i), "has_package");
                    }
                }
                if (vodDoc != null)
                {
                    NodeList movieList = vodDoc.getElementsByTagName("movie");
                    for (int i = 0; i < movieList.getLength(); i++)
                    {
                        Element movie = (Element) movieList.item(i);
                        urls[0] = XmlApiClient.getValue(movie, "crypt_url");
                        ((String[]) output)[0] = XmlApiClient.getValue(movie, "lastpos");
                        byte[] input = Base64.decode(urls[0], Base64.DEFAULT);

                        // The key for this kind comes from SerieDetails.getNativeKey.
                        String key = SerieDetails.getNativeKey();
                        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                        byte[] iv = Arrays.copyOfRange(input, 0, 16);

                        byte[] cipherText = Arrays.copyOfRange(input, 16, input.length);
                        IvParameterSpec ivSpec = new IvParameterSpec(iv);

                        Cipher cipher = null;
                        try {
                            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
                            ex.printStackTrace();
                        }
                        try {
                            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                        } catch (InvalidKeyException | InvalidAlgorithmParameterException ex) {
                            ex.printStackTrace();
                        }
                        byte[] plainText = new byte[0];
                        try {
                            plainText = cipher.doFinal(cipherText);
                        } catch (BadPaddingException | IllegalBlockSizeException ex) {
                            ex.printStackTrace();
                        }
                        urls[0] = new String(plainText);
                    }
                }
                return null;
            }
            // Any kind other than 0 to 3, for example 4, lands here and needs a SerieEpisodes
            // context. The request is the series one, with SerieEpisodes' server, session and key.
            default:
            {
                // SerieEpisodes
                XmlApiClient vodClient = new XmlApiClient(2);
                String vodUrl = SerieEpisodes.apiServer + ((SerieEpisodes) context).getResources().getString(R.string.api_path) + "vod/play/?user_loggedsession=" + SerieEpisodes.session + "&vod_type=series&vod_content_id=" + contentId;
                String vodResponse = vodClient.fetch(vodUrl);
                Log.e("xmlurl", vodUrl);
                Log.e("XML", vodResponse);
                Document vodDoc = null;
                try
                {
                    vodDoc = XmlApiClient.parse(vodResponse);
                }
                catch (DOMException ex)
                {}
                // As in the other vod kinds, has_package and the stream fields are read in two
                // separate passes over the same document.
                if (vodDoc != null)
                {
                    NodeList userList = vodDoc.getElementsByTagName("user");
                    for (int i = 0; i < userList.getLength(); i++)
                    {
                        hasPackage[0] = XmlApiClient.getValue((Element) userList.item(i), "has_package");
                    }
                }
                if (vodDoc != null)
                {
                    NodeList movieList = vodDoc.getElementsByTagName("movie");
                    for (int i = 0; i < movieList.getLength(); i++)
                    {
                        Element movie = (Element) movieList.item(i);
                        urls[0] = XmlApiClient.getValue(movie, "crypt_url");
                        ((String[]) output)[0] = XmlApiClient.getValue(movie, "lastpos");
                        byte[] input = Base64.decode(urls[0], Base64.DEFAULT);

                        String key = SerieEpisodes.getNativeKey();
                        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                        byte[] iv = Arrays.copyOfRange(input, 0, 16);

                        byte[] cipherText = Arrays.copyOfRange(input, 16, input.length);
                        IvParameterSpec ivSpec = new IvParameterSpec(iv);

                        Cipher cipher = null;
                        try {
                            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
                            ex.printStackTrace();
                        }
                        try {
                            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                        } catch (InvalidKeyException | InvalidAlgorithmParameterException ex) {
                            ex.printStackTrace();
                        }
                        byte[] plainText = new byte[0];
                        try {
                            plainText = cipher.doFinal(cipherText);
                        } catch (BadPaddingException | IllegalBlockSizeException ex) {
                            ex.printStackTrace();
                        }
                        urls[0] = new String(plainText);
                    }
                }
                return null;
            }
        }
    }

    /**
     * Runs on the UI thread after doInBackground and reads the slots it wrote, using the same kind
     * mapping. Each case calls super first.
     */
    @Override
    public final void onPostExecute(Object args){
        switch (kind) {
            case 0:
                super.onPostExecute(args);
                // The decrypted channel address; if no channel element was parsed, this is
                // whatever the caller left in the array.
                String url = ((String[]) output)[0];
                Log.d("url", url);
                ((HomeActivity) context).playWithMxPlayer(Integer.valueOf(urls[0]), url, title);
                return;



            // Login result: refused logins show one of two dialogs, and accepted ones save the
            // credentials and move on to HomeActivity.
            case 1:
                super.onPostExecute(args);
                // no user element (a failed request or an unreadable answer): the login is refused, not taken
                if (((MainActivity) context).sessionToken.isEmpty()) {
                    ((MainActivity) context).sessionToken = "na";
                }
                // Reached when the server sent "na" or no token was found, after the empty-token
                // substitution just above.
                if (((MainActivity) context).sessionToken.equals("na"))
                {
                    // An avatar value of "alreadylogged" selects the dialog built from the
                    // alreadylogged strings, with the session IP from urls[0] placed between them.
                    if (((MainActivity) context).avatar.equals("alreadylogged"))
                    {
                        String txt = "<font color='#ffffff'><b>" + ((MainActivity) context).getResources().getString(R.string.alreadylogged) + "</b><br><br>" + urls[0] + "<br><br>" + ((MainActivity) context).getResources().getString(R.string.alreadylogged2) + "</font>";
                        // Html.fromHtml turns each br into a line break, and toString drops the
                        // styling spans. So the message is plain text, while the button label,
                        // passed as the Spanned itself, keeps its white color.
                        txt = Html.fromHtml(txt).toString();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(txt);
                        // HistoryDialogClickListener gets 3 here and 2 for the plain auth error,
                        // which tells the two dialogs apart.
                        builder.setPositiveButton(Html.fromHtml("<font color='#ffffff'>" + ((MainActivity) context).getResources().getString(R.string.generic_ok) + "</font>"), new HistoryDialogClickListener(3));

                        AlertDialog dialog = builder.create();

                        // The window size is set after show() so it applies to the created window.
                        // On phones the dialog spans the full width and wraps its content in
                        // height.
                        dialog.show();
                        if (Objects.equals(((MainActivity)context).screenType, "phone")) {
                            int width = ViewGroup.LayoutParams.MATCH_PARENT;
                            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            dialog.getWindow().setLayout(width, height);
                        }
                    }
                    else
                    {
                        // Any other refusal shows the generic authentication error built from the
                        // err_auth strings.
                        String txt = "<font color='#ffffff'><b>" + ((MainActivity) context).getResources().getString(R.string.err_auth_box_title) + "</b><br><br>" + ((MainActivity) context).getResources().getString(R.string.err_auth_user) + "</font>";
                        txt = Html.fromHtml(txt).toString();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(txt);
                        builder.setPositiveButton(Html.fromHtml("<font color='#ffffff'>" + ((MainActivity) context).getResources().getString(R.string.generic_ok) + "</font>"), new HistoryDialogClickListener(2));
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        if (Objects.equals(((MainActivity)context).screenType, "phone")) {
                            int width = ViewGroup.LayoutParams.MATCH_PARENT;
                            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            dialog.getWindow().setLayout(width, height);
                        }
                    }
                    ((MainActivity) context).buttonLayout.setVisibility(View.VISIBLE);
                    ((MainActivity) context).progressBar.setVisibility(View.INVISIBLE);
                }
                else
                {
                    // The token is saved in private preferences together with the username and
                    // password typed into the activity's input fields, not the task's own values,
                    // and autologin is set to "yes".
                    String session = ((MainActivity) context).sessionToken;
                    SharedPreferences shared = ((MainActivity) context).getSharedPreferences("ihdfiveUserInfo", context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("Username", ((MainActivity) context).usernameInput.getText().toString());
                    editor.putString("Password", ((MainActivity) context).passwordInput.getText().toString());
                    editor.putString("Session", session);
                    editor.putString("autologin", "yes");
                    // commit() writes synchronously, so the values are stored before the activity
                    // finishes; apply() would write them in the background instead.
                    editor.commit();
                    ((MainActivity) context).timer.cancel();
                    // After the timer is cancelled, HomeActivity is started and the login screen
                    // finished, so Back does not return to it.
                    Intent i = new Intent(((MainActivity) context).getApplicationContext(), HomeActivity.class);
                    ((MainActivity) context).startActivity(i);
                    ((MainActivity) context).finish();
                    return;
                }
                return;





            // Movie search result: checks the answer and the has_package flag, then starts
            // whichever player package is installed.
            case 2:
                super.onPostExecute(args);
                Log.e("url", urls[0]);
                // url is the local declared in case 0. Java scopes it over the whole switch block,
                // but case 0's assignment does not run here, so it is assigned before use.
                url = urls[0];
                // no answer came (a failed request or an unreadable one): nothing plays, and the screen says so
                if (hasPackage[0].isEmpty()) {
                    Toast.makeText(((SearchActivity) context).getApplicationContext(), R.string.label_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // lastpos must be decimal integer text such as "120". An empty or non-numeric
                // value throws NumberFormatException here, before the has_package check.
                final int lastpos = Integer.valueOf(((String[])output)[0]);
                // "0" means the content is not allowed: a toast is shown and the search screen is
                // closed.
                if(hasPackage[0].equals("0")) {
                    Toast.makeText(((SearchActivity) context).getApplicationContext(), ((SearchActivity) context).getResources().getString(R.string.txt_content_not_allow), Toast.LENGTH_SHORT).show();
                    ((SearchActivity) context).finish();
                } else {
                    // The pro player package is probed first; getPackageInfo throws
                    // NameNotFoundException for an absent package, which is turned into a false
                    // flag.
                    PackageManager pm = ((SearchActivity) context).getPackageManager();
                    boolean is_installed = true;  // install status
                    try
                    {
                        pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        is_installed = false;
                    }
                    // Without the pro package, the free package is probed. With neither installed,
                    // the free package's store page is opened and nothing plays.
                    if(!is_installed)
                    {
                        pm = ((SearchActivity) context).getPackageManager();
                        boolean is_installed2 = true;  // install status
                        try
                        {
                            pm.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                        }
                        catch (PackageManager.NameNotFoundException e)
                        {
                            is_installed2 = false;
                        }
                        if(!is_installed2)
                        {
                            Toast.makeText(((SearchActivity) context).getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                            ((SearchActivity) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                            return;
                        }
                    }

                    Intent vpintent = new Intent("android.intent.action.VIEW");
                    vpintent.setDataAndType(Uri.parse(url), "*/mkv");

                    // The pro package is looked up again to pick the target: the pro package when
                    // present, otherwise the free one, each with its own activity class name.
                    PackageManager pman = ((SearchActivity) context).getPackageManager();
                    boolean mx_pro_installed = true;  // install status
                    try
                    {
                        pman.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        mx_pro_installed = false;
                    }
                    if(!mx_pro_installed)
                    {
                        // pro not installed, use free version
                        vpintent.setPackage("com.mxtech.videoplayer.ad");
                        vpintent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                    }
                    else
                    {
                        vpintent.setPackage("com.mxtech.videoplayer.pro");
                        vpintent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                    }

                    // These extras pass the title, the lastpos value under "position", and the
                    // secure_uri and return_result flags. With request code 0, the player's result
                    // returns to the calling screen's onActivityResult.
                    vpintent.putExtra("secure_uri", true);

                    vpintent.putExtra("title", title);

                    vpintent.putExtra("position", lastpos);

                    vpintent.putExtra("return_result", true);

                    ((SearchActivity) context).startActivityForResult(vpintent, 0);
                }
                    // Every path of this case ends here or at an earlier return, so control never
                    // falls into case 3.
                    return;


            // Series detail result: the same steps as the search kind, run against SerieDetails.
            case 3:
                super.onPostExecute(args);
                Log.e("url", urls[0]);
                url = urls[0];
                // no answer came (a failed request or an unreadable one): nothing plays, and the screen says so
                if (hasPackage[0].isEmpty()) {
                    Toast.makeText(((SerieDetails) context).getApplicationContext(), R.string.label_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same rule as the search kind: lastpos must parse as an integer, even when
                // has_package turns out to be "0".
                final int lastpos2 = Integer.valueOf(((String[]) output)[0]);
                if(hasPackage[0].equals("0")) {
                    Toast.makeText(((SerieDetails) context).getApplicationContext(), ((SerieDetails) context).getResources().getString(R.string.txt_content_not_allow), Toast.LENGTH_SHORT).show();
                    ((SerieDetails) context).finish();
                } else {
                    // Same player probing as the search kind: pro package first, then the free
                    // one, with the store page as the last resort.
                    PackageManager pm = ((SerieDetails) context).getPackageManager();
                    boolean is_installed = true;  // install status
                    try
                    {
                        pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        is_installed = false;
                    }
                    if(!is_installed)
                    {
                        pm = ((SerieDetails) context).getPackageManager();
                        boolean is_installed2 = true;  // install status
                        try
                        {
                            pm.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                        }
                        catch (PackageManager.NameNotFoundException e)
                        {
                            is_installed2 = false;
                        }
                        if(!is_installed2)
                        {
                            Toast.makeText(((SerieDetails) context).getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                            ((SerieDetails) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                            return;
                        }
                    }

                    Intent vpintent = new Intent("android.intent.action.VIEW");
                    vpintent.setDataAndType(Uri.parse(url), "*/mkv");

                    PackageManager pman = ((SerieDetails) context).getPackageManager();
                    boolean mx_pro_installed = true;  // install status
                    try
                    {
                        pman.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        mx_pro_installed = false;
                    }
                    // The player package is chosen the same way as for the search kind, pro first
                    // and free otherwise.
                    if(!mx_pro_installed)
                    {
                        // pro not installed, use free version
                        vpintent.setPackage("com.mxtech.videoplayer.ad");
                        vpintent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                    }
                    else
                    {
                        vpintent.setPackage("com.mxtech.videoplayer.pro");
                        vpintent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                    }

                    vpintent.putExtra("secure_uri", true);

                    vpintent.putExtra("title", title);

                    vpintent.putExtra("position", lastpos2);

                    vpintent.putExtra("return_result", true);

                    ((SerieDetails) context).startActivityForResult(vpintent, 0);
                }
                return;






            // Default result: the same steps run against SerieEpisodes, for every kind other than
            // 0 to 3.
            default:
                super.onPostExecute(args);
                Log.e("url", urls[0]);
                String remoteUrl = urls[0];
                // no answer came (a failed request or an unreadable one): nothing plays, and the screen says so
                if (hasPackage[0].isEmpty()) {
                    Toast.makeText(((SerieEpisodes) context).getApplicationContext(), R.string.label_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The resume value from lastpos; non-numeric text throws NumberFormatException
                // before the content check.
                final int playPosition = Integer.valueOf(((String[])output)[0]);

                // A has_package of "0" closes the episodes screen after the not-allowed toast.
                if(hasPackage[0].equals("0")) {
                    Toast.makeText(((SerieEpisodes) context).getApplicationContext(), ((SerieEpisodes) context).getResources().getString(R.string.txt_content_not_allow), Toast.LENGTH_SHORT).show();
                    ((SerieEpisodes) context).finish();
                } else {
                    PackageManager pm = ((SerieEpisodes) context).getPackageManager();
                    boolean is_installed = true;  // install status
                    try
                    {
                        pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        is_installed = false;
                    }
                    if(!is_installed)
                    {
                        pm = ((SerieEpisodes) context).getPackageManager();
                        boolean is_installed2 = true;  // install status
                        try
                        {
                            pm.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                        }
                        catch (PackageManager.NameNotFoundException e)
                        {
                            is_installed2 = false;
                        }
                        if(!is_installed2)
                        {
                            Toast.makeText(((SerieEpisodes) context).getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                            ((SerieEpisodes) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                            return;
                        }
                    }

                    // Built after the install checks, carrying the decrypted address as its data
                    // URI.
                    Intent vpintent = new Intent("android.intent.action.VIEW");
                    vpintent.setDataAndType(Uri.parse(remoteUrl), "*/mkv");

                    PackageManager pman = ((SerieEpisodes) context).getPackageManager();
                    boolean mx_pro_installed = true;  // install status
                    try
                    {
                        pman.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        mx_pro_installed = false;
                    }
                    if(!mx_pro_installed)
                    {
                        // pro not installed, use free version
                        vpintent.setPackage("com.mxtech.videoplayer.ad");
                        vpintent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                    }
                    else
                    {
                        vpintent.setPackage("com.mxtech.videoplayer.pro");
                        vpintent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                    }

                    vpintent.putExtra("secure_uri", true);

                    vpintent.putExtra("title", title);

                    vpintent.putExtra("position", playPosition);

                    vpintent.putExtra("return_result", true);

                    ((SerieEpisodes) context).startActivityForResult(vpintent, 0);
                }
        }
    }
    /**
     * General constructor for every kind except login. The arrays are stored by reference, so the
     * caller reads results from the same arrays after the task ends. Each array needs at least one
     * slot.
     */
    public PlayTask(AppCompatActivity context, String contentId, String[] hasPackage, String[] urls, String[] output, String title, int kind) {
        super();
        this.kind = kind;
        this.context = context;
        this.contentId = contentId;
        this.hasPackage = hasPackage;
        this.urls = urls;
        this.output = output;
        this.title = title;
    }

    /**
     * Login constructor: fixes kind at 1 and stores each argument in the field the login branch
     * reads. The email goes in hasPackage, the password in contentId, the device id in title, the
     * user agent in output, and the session-IP array in urls.
     */
    public PlayTask(MainActivity context, String[] email, String password, String deviceId, String userAgent, String[] sessionIp) {
        super();
        this.kind = 1;
        this.context = context;
        this.hasPackage = email;
        this.contentId = password;
        this.title = deviceId;
        this.output = userAgent;
        this.urls = sessionIp;
    }
}
