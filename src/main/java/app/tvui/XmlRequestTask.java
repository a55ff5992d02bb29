/*
 * Runs one of three XML API requests off the UI thread and applies the answer on it, with mode
 * choosing the request. Mode 1 fetches a movie's play data and decrypts the returned crypt_url
 * with AES. It then passes the plain text and the last position to HomeActivity.playWithMxPlayer.
 * Mode 0 saves account changes and shows the outcome on AccountActivity, returning to login if the
 * session has failed. Any other mode registers a user and closes RegisterActivity on ok.
 * doInBackground fills the caller's result, extra1 and extra2 objects, and onPostExecute reads
 * them.
 */
package app.tvui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.AccountActivity;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.RegisterActivity;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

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

public final class XmlRequestTask extends AsyncTask<Object, Void, Object> {
    /**
     * Output holder from the caller: a one-element String[] in mode 1 and the default mode, and an
     * ArrayList of maps in mode 0. The reference is final, but doInBackground writes its contents.
     */
    public final Object result;
    public final Activity activity;
    public final String input1;
    public final String input2;
    public final String input3;
    /**
     * In mode 1 these are one-element String[] holders for the crypt URL and the last position. In
     * the other modes they carry the fourth and fifth form values as Strings.
     */
    public final Serializable extra1;
    public final Serializable extra2;
    public final int mode;

    /**
     * Constructor for the account (0) and register (any other) modes. The five strings are the
     * form fields in the order they appear in the URL.
     */
    public XmlRequestTask(Activity activity, String input1, String input2, String input3, String extra1, String extra2, Object result, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.input1 = input1;
        this.input2 = input2;
        this.input3 = input3;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.result = result;
    }

    /**
     * Play-data constructor. It fixes mode 1 and res to auto. cryptUrl, lastPos and playUrl must
     * be arrays with at least one element to receive the answer, and title is passed on to the
     * player.
     */
    public XmlRequestTask(HomeActivity homeActivity, String movieCode, String[] cryptUrl, String[] lastPos, String[] playUrl, String title) {
        super();
        this.mode = 1;
        this.activity = homeActivity;
        this.input1 = movieCode;
        this.input2 = "auto";
        this.extra1 = cryptUrl;
        this.extra2 = lastPos;
        this.result = playUrl;
        this.input3 = title;
    }

    @Override
    public final Object doInBackground(Object... params) {
        switch (this.mode) {
            case 1:
                XmlApiClient client = new XmlApiClient(2);

                // The query carries the session token and the movie id. vod_sound is always auto,
                // and res comes from input2, which the play constructor sets to auto.
                String playInfoUrl = HomeActivity.apiServer + (((HomeActivity) this.activity).getResources().getString(R.string.api_path) + "vod/play/?user_loggedsession=" + HomeActivity.sessionToken + "&vod_type=movie&vod_content_id=" + input1 + "&vod_sound=auto&res=" + input2);

                String response = client.fetch(playInfoUrl);
                Log.d("XML",response);
                Document doc = null;

                // A DOMException leaves doc null, so no holder is written.
                try {
                    doc = XmlApiClient.parse(response);
                } catch (DOMException e) {
                }
                if (!(doc == null)) {
                    NodeList nodeList = doc.getElementsByTagName("movie");
                    // Each movie element overwrites index 0, so if there are several, the last one
                    // wins.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element movie = (Element) nodeList.item(i);
                        ((String[]) extra1)[0] = XmlApiClient.getValue(movie, "crypt_url");
                        ((String[]) extra2)[0] = XmlApiClient.getValue(movie, "lastpos");
                        ((String[]) extra1)[0] = ((String[]) extra1)[0].replace("&amp;", "&");
                        ((String[]) extra1)[0] = ((String[]) extra1)[0].replace("<![CDATA[", "");
                        ((String[]) extra1)[0] = ((String[]) extra1)[0].replace("]]>", "");
                        Log.d("crypturl", ((String[]) extra1)[0]);
                        byte[] decoded = Base64.decode(((String[]) extra1)[0], Base64.DEFAULT);
                        String nativeKey = HomeActivity.getNativeKey();
                        // The key is the UTF-8 bytes of the native key, so it must be 16, 24 or 32
                        // bytes long or init throws InvalidKeyException.
                        SecretKeySpec secretKeySpec = new SecretKeySpec(nativeKey.getBytes(StandardCharsets.UTF_8), "AES");
                        // The first 16 bytes of the payload are the IV, the rest is the cipher text.
                        byte[] iv = Arrays.copyOfRange(decoded, 0, 16);
                        // For example, a 48-byte payload gives a 16-byte IV and 32 bytes of cipher
                        // text, which is two AES blocks.
                        byte[] cipherText = Arrays.copyOfRange(decoded, 16, decoded.length);
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                        Cipher cipher=null;
                        try {
                            cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                        } catch (NoSuchAlgorithmException exception) {
                            exception.printStackTrace();
                        }
                        catch (NoSuchPaddingException e){
                            e.printStackTrace();
                        }
                        byte[] plain=new byte[0];
                        try {
                            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
                        }catch (InvalidKeyException ex){
                            ex.printStackTrace();
                        }
                        catch (InvalidAlgorithmParameterException aex){
                            aex.printStackTrace();
                        }
                        // Each crypto step only logs its checked exceptions. If doFinal fails,
                        // plain stays empty and the play URL becomes an empty string.
                        try {
                            plain = cipher.doFinal(cipherText);
                        }
                        catch (BadPaddingException e){
                            e.printStackTrace();
                        }catch (IllegalBlockSizeException illegalBlockSizeException){
                            illegalBlockSizeException.printStackTrace();
                        }

                        ((String[]) result)[0] = new String(plain);
                    }

                }
                // The answer is delivered only through the holders; the return value is never
                // read.
                return null;
            case 0:
                XmlApiClient accountClient = new XmlApiClient(2);
                AccountActivity accountActivity = (AccountActivity) this.activity;

                // Every field is passed through Uri.encode, so characters such as & or = in a
                // password do not split the query.
                String saveUrl = AccountActivity.apiServer+(accountActivity.getResources().getString(R.string.api_path)+"user/saveaccount/?user_loggedsession="+AccountActivity.session+"&phone="+Uri.encode(input1)+"&email="+Uri.encode(input2)+"&old_pass="+Uri.encode(input3)+"&new_pass="+Uri.encode((String) extra1)+"&new_pass_confirm="+Uri.encode((String) extra2));

                // posted as a form, so that the passwords and the session stay out of the URL
                accountActivity.lastResponse = accountClient.post(saveUrl);
                Log.e("XML", accountActivity.lastResponse);
                Document doc2 = null;

                try {
                    doc2 = XmlApiClient.parse(((AccountActivity) this.activity).lastResponse);
                } catch (DOMException e) {
                }
                if (!(doc2 == null)) {
                    NodeList dataNodes = doc2.getElementsByTagName("data");
                    for (int i2 = 0; i2 < dataNodes.getLength(); i2++) {
                        Element data = (Element) dataNodes.item(i2);
                        HashMap hashMap = new HashMap();
                        // Each data element adds one map with result, message and debug;
                        // onPostExecute reads only the first.
                        hashMap.put("result", XmlApiClient.getValue(data, "result"));
                        hashMap.put("message", XmlApiClient.getValue(data, "message"));
                        hashMap.put("debug", XmlApiClient.getValue(data, "debug"));
                        ((ArrayList) result).add(hashMap);
                    }
                }
                return null;
            default:
                // Registration uses api_xml_path instead of api_path and sends no session.
                String registerUrl = RegisterActivity.apiServer+(((RegisterActivity) this.activity).getResources().getString(R.string.api_xml_path)+"/new/user/register/?username=" + Uri.encode(input1) + "&password=" + Uri.encode(input2) + "&passwordconfirm=" + Uri.encode(input3) + "&phone=" + Uri.encode((String) extra1) + "&email=" + Uri.encode((String) extra2));
                XmlApiClient registerClient = new XmlApiClient(2);
                // posted as a form, so that the passwords stay out of the URL
                String registerXml = registerClient.post(registerUrl);
                Document doc3 = null;

                try {
                    doc3 = XmlApiClient.parse(registerXml);
                } catch (DOMException e) {
                }
                if (!(doc3 == null)) {
                    NodeList registerNodes = doc3.getElementsByTagName("register");
                    // The last register element's result wins. If there is none, the holder keeps
                    // its previous value.
                    for (int i3 = 0; i3 < registerNodes.getLength(); i3++) {
                        ((String[]) this.result)[0] = XmlApiClient.getValue((Element) registerNodes.item(i3), "result");
                    }
                }
                return null;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        switch (this.mode) {
            case 1:
                super.onPostExecute(obj);
                String playUrl = ((String[]) result)[0];
                // lastpos must be a decimal integer; otherwise Integer.valueOf throws
                // NumberFormatException, including for an empty value.
                int lastPosition = Integer.valueOf(((String[]) extra2)[0]).intValue();
                ((HomeActivity) this.activity).playWithMxPlayer(lastPosition,  playUrl, input3);
                break;
            case 0:
                super.onPostExecute(obj);
                AccountActivity accountActivity = (AccountActivity) this.activity;
                // The exact text session failed, rather than XML, starts ApiTask mode 0 and opens
                // MainActivity. It then finishes both the account and home screens.
                if (((AccountActivity) this.activity).lastResponse.equals("session failed")) {
                    new ApiTask(0, accountActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountActivity);
                    Intent intent = new Intent(AccountActivity.instance, MainActivity.class);
                    AccountActivity.instance.startActivity(intent);
                    Toast.makeText(AccountActivity.instance, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
                    ((AccountActivity) this.activity).finish();
                    HomeActivity.instance.finish();
                } else {
                    // no data element (a failed request or an unreadable answer): shown as an error
                    if (((ArrayList) result).isEmpty()) {
                        accountActivity.errorText.setVisibility(View.VISIBLE);
                        accountActivity.errorText.setTextColor(Color.parseColor("#EC2810"));
                        accountActivity.errorText.setText(R.string.label_error);
                        break;
                    }
                    String resultText = (String) ((HashMap) ((ArrayList) result).get(0)).get("result");
                    String message = (String) ((HashMap) ((ArrayList) result).get(0)).get("message");
                    StringBuilder sb2;
                    // The text is green for success and red for anything else. In both cases it
                    // reads result and message joined by " , ", for example "success , Saved".
                    if (resultText.equals("success")) {
                        accountActivity.errorText.setVisibility(View.VISIBLE);
                        accountActivity.errorText.setTextColor(Color.parseColor("#35B640"));
                        sb2 = new StringBuilder();
                        sb2.append(resultText);
                        sb2.append(" , ");
                        sb2.append(message);
                        accountActivity.errorText.setText(sb2.toString());
                    } else {
                        accountActivity.errorText.setVisibility(View.VISIBLE);
                        accountActivity.errorText.setTextColor(Color.parseColor("#EC2810"));
                        sb2 = new StringBuilder();
                        sb2.append(resultText);
                        sb2.append(" , ");
                        sb2.append(message);
                        accountActivity.errorText.setText(sb2.toString());
                    }
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(resultText);
                    sb3.append(" , ");
                    sb3.append(message);
                    accountActivity.errorText.setText(sb3.toString());
                }
                break;
            default:
                super.onPostExecute(obj);
                RegisterActivity registerActivity = (RegisterActivity) this.activity;
                // no register element (a failed request or an unreadable answer): shown as an error
                if (((String[]) result)[0] == null) {
                    ((String[]) result)[0] = registerActivity.getString(R.string.label_error);
                }
                // Only the exact answer ok counts as success. Anything else, including the error
                // label, is shown in txtErr and the screen stays open.
                if (((String[]) result)[0].equals("ok")) {
                    Toast.makeText(activity.getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                    registerActivity.finish();
                    break;
                } else {
                    String error = ((String[]) result)[0];
                    registerActivity.txtErr.setText(error);
                    registerActivity.txtErr.setVisibility(View.VISIBLE);
                    break;
                }
        }
    }
}
