/*
 * Runs a network request off the UI thread and then acts on the outcome on the UI thread. Three
 * caller-owned arrays carry data between the two phases. doInBackground writes index 0 of
 * hasPackage, playUrl and, outside mode 0, lastPos, and onPostExecute reads them afterward. Mode 0
 * fetches the given url and shows its result text on a payment screen. Mode 1, and every other
 * value, builds a vod/play request, AES-CBC-decrypts the returned URL, and then either refuses the
 * content or starts playback. Mode 1 is tied to MovieDetails, and all other nonzero modes to
 * PrivateActivity.
 */
package app.tvui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.ActivityPay_phone;
import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.PrivateActivity;

import android.support.v7.app.AppCompatActivity;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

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

public final class MovieLinkTask extends AsyncTask {
    /**
     * The first constructor always sets 0. The second constructor accepts any value, and any value
     * other than 0 or 1 follows the default branches. The cast made on activity in each branch
     * must match the activity's real class.
     */
    public final int mode;
    /**
     * Mode 0 fetches this address directly. The other modes build their request URL from activity
     * state and use this value only as the title extra or as the last argument passed on for
     * playback.
     */
    public final String url;
    /**
     * Declared as Serializable so that both constructors can store their argument. The nonzero
     * modes cast it to String[] and write and read only index 0. Mode 0 never touches it.
     */
    public final Serializable lastPos;
    public final Activity activity;
    /**
     * The caller shares these arrays and owns them. Only index 0 is written, so each must have at
     * least one element, and the caller can read the results there.
     */
    public final String[] hasPackage;
    public final String[] playUrl;


    /**
     * Sets mode 0, so activity must be an ActivityPay_phone when onPostExecute casts it.
     */
    public MovieLinkTask(ActivityPay_phone activity, String url, String[] hasPackage, String[] playUrl, String lastPos)
    {
        this.mode = 0;
        this.activity = activity;
        this.url = url;
        this.hasPackage = hasPackage;
        this.playUrl = playUrl;
        this.lastPos = lastPos;
    }

    /**
     * Passing mode 0 here still needs an ActivityPay_phone in practice, because of the cast made
     * in onPostExecute.
     */
    public MovieLinkTask(AppCompatActivity activity, String[] hasPackage, String[] playUrl, String[] lastPos, String url, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.hasPackage = hasPackage;
        this.playUrl = playUrl;
        this.lastPos = lastPos;
        this.url = url;
    }

    @Override
    public final Object doInBackground(Object[] strings) {
        switch(mode)
        {
            case 0:
                XmlApiClient client = new XmlApiClient(2);
                String responsepromo = client.fetch(url);
                Document docpromo = null;
                try {
                    // A DOMException leaves the document null, so the loop is skipped and the
                    // arrays keep whatever the caller put in them.
                    docpromo = XmlApiClient.parse(responsepromo);
                } catch (DOMException e) {
                }

                if (docpromo != null) {
                    //---retrieve all <data> elements---
                    NodeList nodespromo = docpromo.getElementsByTagName("data");
                    // Every data element overwrites index 0, so the last element wins. Its result
                    // value goes into hasPackage and its status value into playUrl, and
                    // onPostExecute shows them in the order status then result.
                    for (int i = 0; i < nodespromo.getLength(); i++) {
                        Element e = (Element) nodespromo.item(i);

                        hasPackage[0] = XmlApiClient.getValue(e, "result");
                        playUrl[0] = XmlApiClient.getValue(e, "status");

                    }
                }
                break;
            case 1:
                Document doc;

                client = new XmlApiClient(2);
                MovieDetails movieDetails = (MovieDetails) activity;
                // The request combines the server root, the api_path resource, the session token
                // and the activity's movieCode, with vod_type set to movie.
                String xmlUrl = MovieDetails.apiServer + movieDetails.getResources().getString(R.string.api_path) + "vod/play/?user_loggedsession=" + MovieDetails.sessionToken + "&vod_type=movie&vod_content_id=" + movieDetails.movieCode;
                // When the launching intent's movie_youtubeid extra equals "xxx", only vod_type
                // changes. The token and content id stay the same.
                if (movieDetails.getIntent().getExtras().getString("movie_youtubeid").equals("xxx"))
                    xmlUrl = MovieDetails.apiServer + movieDetails.getResources().getString(R.string.api_path) + "vod/play/?user_loggedsession=" + MovieDetails.sessionToken + "&vod_type=xxx&vod_content_id=" + movieDetails.movieCode;
                String response = client.fetch(xmlUrl);
                // The raw response is logged at error level on every call.
                Log.e("XML", response);

                doc = null;
                try {
                    doc = XmlApiClient.parse(response);
                } catch (DOMException e) {
                }

                if (doc != null) {
                    //---retrieve all <user> elements---
                    NodeList nodes = doc.getElementsByTagName("user");
                    // As with the data loop, if several user elements exist, the last one's
                    // has_package is kept.
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);

                        hasPackage[0] = XmlApiClient.getValue(e, "has_package");
                    }
                }
                if (doc != null) {
                    //---retrieve all <movie> elements---
                    NodeList nodes = doc.getElementsByTagName("movie");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);

                        // The encrypted value is stored in playUrl first and replaced by the
                        // decrypted text at the end of the loop body. After a failure along the
                        // way, playUrl holds an empty string rather than the encrypted value.
                        playUrl[0] = XmlApiClient.getValue(e, "crypt_url");
                        ((String[]) lastPos)[0] = XmlApiClient.getValue(e, "lastpos");


                        //------------- AES -----------
                        final byte[] encryptedData = Base64.decode(playUrl[0], Base64.DEFAULT);

                        // The key is the UTF-8 bytes of the activity's native key string. AES
                        // accepts only 16-, 24- or 32-byte keys, and any other length makes init
                        // throw InvalidKeyException.
                        SecretKeySpec keySpec = new SecretKeySpec(MovieDetails.getNativeKey().getBytes(StandardCharsets.UTF_8), "AES");
                        // The decoded bytes hold the 16-byte IV first and the ciphertext after it.
                        // For example, 48 decoded bytes give a 16-byte IV and 32 bytes, or two AES
                        // blocks, of ciphertext.
                        byte[] iv = Arrays.copyOfRange(encryptedData, 0, 16);
                        byte[] input = Arrays.copyOfRange(encryptedData, 16, encryptedData.length);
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

                        // Starts empty so that a failed doFinal, whose exception is only printed,
                        // leaves an empty byte array to be turned into the empty string.
                        byte[] decodedValue = new byte[0];
                        try {
                            decodedValue = cipher.doFinal(input);
                        } catch (BadPaddingException | IllegalBlockSizeException ex) {
                            ex.printStackTrace();
                        }

                        // Built with the platform default charset, which is UTF-8 on Android.
                        playUrl[0] = new String(decodedValue);
                    }
                }
                break;
            default:
                // Same steps as mode 1, but it reads PrivateActivity's server, sessionId, movieCat
                // and native key, and it always sends vod_type xxx.
                client = new XmlApiClient(2);
                PrivateActivity pactivity = (PrivateActivity) activity;
                xmlUrl = PrivateActivity.apiServer + pactivity.getResources().getString(R.string.api_path) + "vod/play/?user_loggedsession=" + PrivateActivity.sessionId + "&vod_type=xxx&vod_content_id=" + pactivity.movieCat;
                response = client.fetch(xmlUrl);
                Log.e("XML", response);

                doc = null;
                try {
                    doc = XmlApiClient.parse(response);
                } catch (DOMException e) {
                }

                if (doc != null) {
                    //---retrieve all <user> elements---
                    NodeList nodes = doc.getElementsByTagName("user");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);

                        hasPackage[0] = XmlApiClient.getValue(e, "has_package");
                    }
                }
                if (doc != null){
                    //---retrieve all <movie> elements---
                    NodeList nodes = doc.getElementsByTagName("movie");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);

                        // Again the last movie element wins. The lastpos value stays a string here
                        // and is parsed to an int only in onPostExecute.
                        playUrl[0] = XmlApiClient.getValue(e, "crypt_url");
                        ((String[]) lastPos)[0] = XmlApiClient.getValue(e, "lastpos");


                        //------------- AES -----------
                        final byte[] encryptedData = Base64.decode(playUrl[0], Base64.DEFAULT);

                        // Uses PrivateActivity's key rather than MovieDetails', so the two
                        // activities may decrypt with different keys.
                        SecretKeySpec keySpec =  new SecretKeySpec(PrivateActivity.getNativeKey().getBytes(StandardCharsets.UTF_8), "AES");
                        byte[] iv = Arrays.copyOfRange(encryptedData, 0, 16);
                        byte[] input = Arrays.copyOfRange(encryptedData, 16, encryptedData.length);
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

                        byte[] decodedValue =new byte[0];
                        try {
                            decodedValue = cipher.doFinal(input);
                        } catch (BadPaddingException | IllegalBlockSizeException ex) {
                            ex.printStackTrace();
                        }

                        playUrl[0] = new String(decodedValue);
                    }
                }

                break;
        }
        return null;
    }


    @Override
    public final void onPostExecute(Object object) {
        switch(mode) {
            case 0:
                super.onPostExecute(object);
                final ActivityPay_phone activityPay_phone = (ActivityPay_phone) activity;
                // The loading bar and a green message reading status:result are made visible
                // together. For example, status S and result R show as "S:R".
                activityPay_phone.loadingBar.setVisibility(View.VISIBLE);
                activityPay_phone.trueMoneyErrorText.setTextColor(Color.parseColor("#00CC33"));
                activityPay_phone.trueMoneyErrorText.setText(playUrl[0] + ":"+ hasPackage[0]);
                activityPay_phone.trueMoneyErrorText.setVisibility(View.VISIBLE);
                // A Handler created with no arguments posts to the current thread's looper, which
                // is the UI thread in onPostExecute. The DelayedViewRunnable built with 16 and
                // this task runs 8000 ms later.
                new Handler().postDelayed(new DelayedViewRunnable(16, this), 8000);
                break;
            case 1:
                super.onPostExecute(object);

                String urlplay = playUrl[0];
                // lastpos is parsed with Integer.valueOf, so it must be a decimal integer string.
                int lastPosition = Integer.valueOf(((String[]) lastPos)[0]);
                boolean flag = false;
                // Only the exact string "0" refuses playback. Any other has_package value,
                // including an empty one, goes on to play.
                if (hasPackage[0].equals("0")) {
                    flag = true;
                }
                MovieDetails movieDetails = (MovieDetails) activity;
                if (flag) {
                    Toast.makeText(movieDetails.getApplicationContext(), movieDetails.getResources().getString(R.string.txt_content_not_allow), Toast.LENGTH_SHORT).show();
                    // The refusal closes MovieDetails after the toast is queued.
                    movieDetails.finish();
                } else {
                    boolean installed = false;
                    try {
                        // The first external player package is checked first. If it is missing,
                        // the second is checked, and only when both are missing does the method
                        // send the user to the store listing for the second and return without
                        // playing.
                        movieDetails.getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
                        installed = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        installed = false;
                    }
                    if (!installed) {
                        installed = false;
                        try {
                            movieDetails.getPackageManager().getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                            installed = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            installed = false;
                        }
                        if (!installed) {
                            final String appPackageName = "com.mxtech.videoplayer.ad";
                            Toast.makeText(movieDetails.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                            movieDetails.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            return;
                        }
                    }
                    Intent vpintent = new Intent(Intent.ACTION_VIEW);
                    vpintent.setDataAndType(Uri.parse(urlplay), "*/mkv");
                    // The first package is probed again to pick the explicit component. It is
                    // preferred whenever it is present, and otherwise the second package's screen
                    // activity is targeted.
                    installed = false;
                    try {
                        movieDetails.getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
                        installed = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        installed = false;
                    }
                    if (!installed) {
                        vpintent.setPackage("com.mxtech.videoplayer.ad");
                        vpintent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                    } else {
                        vpintent.setPackage("com.mxtech.videoplayer.pro");
                        vpintent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                    }
                    vpintent.putExtra("secure_uri", true);
                    vpintent.putExtra("title", url);
                    // The title extra carries the url field, and the position extra carries the
                    // parsed resume point.
                    vpintent.putExtra("position", lastPosition);
                    vpintent.putExtra("return_result", true);
                    // Request code 0 routes the player's result back to MovieDetails'
                    // onActivityResult.
                    movieDetails.startActivityForResult(vpintent, 0);
                }
                break;
            default:
                super.onPostExecute(object);

                urlplay = playUrl[0];
                lastPosition = Integer.valueOf(((String[]) lastPos)[0]);
                flag = false;
                if (hasPackage[0].equals("0")) {
                    flag = true;
                }
                // Same refusal rule as mode 1. When playback is allowed, the resume position,
                // decrypted URL and url field go to the activity's own playback method instead of
                // an intent built here.
                PrivateActivity pactivity = (PrivateActivity) activity;
                if (flag) {
                    Toast.makeText(pactivity.getApplicationContext(), pactivity.getResources().getString(R.string.txt_content_not_allow), Toast.LENGTH_SHORT).show();
                    pactivity.finish();
                }
                else pactivity.playInMxPlayer(lastPosition, urlplay, url);
                break;
        }
    }
}
