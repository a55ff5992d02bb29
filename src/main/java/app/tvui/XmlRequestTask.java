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
    public final Object result;
    public final Activity activity;
    public final String input1;
    public final String input2;
    public final String input3;
    public final Serializable extra1;
    public final Serializable extra2;
    public final int mode;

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

    public XmlRequestTask(HomeActivity torrentActivity, String str, String[] strArr, String[] strArr2, String[] strArr3, String str2) {
        super();
        this.mode = 1;
        this.activity = torrentActivity;
        this.input1 = str;
        this.input2 = "auto";
        this.extra1 = strArr;
        this.extra2 = strArr2;
        this.result = strArr3;
        this.input3 = str2;
    }

    @Override
    public final Object doInBackground(Object... voidArr) {
        switch (this.mode) {
            case 1:
                XmlApiClient client = new XmlApiClient(2);

                String s = HomeActivity.apiServer + (((HomeActivity) this.activity).getResources().getString(R.string.api_path) + "vod/play/?user_loggedsession=" + HomeActivity.sessionToken + "&vod_type=movie&vod_content_id=" + input1 + "&vod_sound=auto&res=" + input2);

                String response = client.fetch(s);
                Log.d("XML",response);
                Document doc = null;

                try {
                    doc = XmlApiClient.parse(response);
                } catch (DOMException e) {
                }
                if (!(doc == null)) {
                    NodeList nodeList = doc.getElementsByTagName("movie");
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element2 = (Element) nodeList.item(i);
                        ((String[]) extra1)[0] = XmlApiClient.getValue(element2, "crypt_url");
                        ((String[]) extra2)[0] = XmlApiClient.getValue(element2, "lastpos");
                        ((String[]) extra1)[0] = ((String[]) extra1)[0].replace("&amp;", "&");
                        ((String[]) extra1)[0] = ((String[]) extra1)[0].replace("<![CDATA[", "");
                        ((String[]) extra1)[0] = ((String[]) extra1)[0].replace("]]>", "");
                        Log.d("crypturl", ((String[]) extra1)[0]);
                        byte[] decoded = Base64.decode(((String[]) extra1)[0], 0);
                        String nativeKey = HomeActivity.getNativeKey();
                        SecretKeySpec secretKeySpec = new SecretKeySpec(nativeKey.getBytes(StandardCharsets.UTF_8), "AES");
                        // The first 16 bytes of the payload are the IV, the rest is the cipher text.
                        byte[] copyOfRange = Arrays.copyOfRange(decoded, 0, 16);
                        byte[] copyOfRange2 = Arrays.copyOfRange(decoded, 16, decoded.length);
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(copyOfRange);
                        Cipher cipher=null;
                        try {
                            cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                        } catch (NoSuchAlgorithmException exception) {
                            exception.printStackTrace();
                        }
                        catch (NoSuchPaddingException e8){
                            e8.printStackTrace();
                        }
                        byte[] bArr=new byte[0];
                        try {
                            cipher.init(2, secretKeySpec, ivParameterSpec);
                        }catch (InvalidKeyException ex){
                            ex.printStackTrace();
                        }
                        catch (InvalidAlgorithmParameterException aex){
                            aex.printStackTrace();
                        }
                        try {
                            bArr = cipher.doFinal(copyOfRange2);
                        }
                        catch (BadPaddingException e9){
                            e9.printStackTrace();
                        }catch (IllegalBlockSizeException illegalBlockSizeException){
                            illegalBlockSizeException.printStackTrace();
                        }

                        ((String[]) result)[0] = new String(bArr);
                    }

                }
                return null;
            case 0:
                XmlApiClient n2 = new XmlApiClient(2);
                AccountActivity accountActivityPhone = (AccountActivity) this.activity;

                String str = AccountActivity.api_server+(accountActivityPhone.getResources().getString(R.string.api_path)+"user/saveaccount/?user_loggedsession="+AccountActivity.session+"&phone="+Uri.encode(input1)+"&email="+Uri.encode(input2)+"&old_pass="+Uri.encode(input3)+"&new_pass="+Uri.encode((String) extra1)+"&new_pass_confirm="+Uri.encode((String) extra2));

                AccountActivity accountActivityPhone3 = (AccountActivity) this.activity;
                // posted as a form, so that the passwords and the session stay out of the URL
                accountActivityPhone3.pendingValue = n2.post(str);
                Log.e("XML", accountActivityPhone3.pendingValue);
                Document doc2 = null;

                try {
                    doc2 = XmlApiClient.parse(((AccountActivity) this.activity).pendingValue);
                } catch (DOMException e5) {
                }
                if (!(doc2 == null)) {
                    NodeList nodeList2 = doc2.getElementsByTagName("data");
                    for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {
                        Element element3 = (Element) nodeList2.item(i2);
                        HashMap hashMap = new HashMap();
                        hashMap.put("result", XmlApiClient.getValue(element3, "result"));
                        hashMap.put("message", XmlApiClient.getValue(element3, "message"));
                        hashMap.put("debug", XmlApiClient.getValue(element3, "debug"));
                        ((ArrayList) result).add(hashMap);
                    }
                }
                return null;
            default:
                String str2 = RegisterActivity.apiServer+(((RegisterActivity) this.activity).getResources().getString(R.string.api_xml_path)+"/new/user/register/?username=" + Uri.encode(input1) + "&password=" + Uri.encode(input2) + "&passwordconfirm=" + Uri.encode(input3) + "&phone=" + Uri.encode((String) extra1) + "&email=" + Uri.encode((String) extra2));
                String str3 = str2;
                XmlApiClient n3 = new XmlApiClient(2);
                // posted as a form, so that the passwords stay out of the URL
                String str4 = n3.post(str3);
                Document doc3 = null;

                try {
                    doc3 = XmlApiClient.parse(str4);
                } catch (DOMException e6) {
                }
                if (!(doc3 == null)) {
                    NodeList nodeList3 = doc3.getElementsByTagName("register");
                    for (int i3 = 0; i3 < nodeList3.getLength(); i3++) {
                        ((String[]) this.result)[0] = XmlApiClient.getValue((Element) nodeList3.item(i3), "result");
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
                String str = ((String[]) result)[0];
                int parseInt = Integer.valueOf(((String[]) extra2)[0]).intValue();
                ((HomeActivity) this.activity).playWithMxPlayer(parseInt,  str, input3);
                break;
            case 0:
                super.onPostExecute(obj);
                AccountActivity accountActivityPhone4 = (AccountActivity) this.activity;
                if (((AccountActivity) this.activity).pendingValue.equals("session failed")) {
                    new ApiTask(0, accountActivityPhone4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountActivityPhone4);
                    Intent intent = new Intent(AccountActivity.instance, MainActivity.class);
                    AccountActivity.instance.startActivity(intent);
                    Toast.makeText(AccountActivity.instance, "Session Fail ,Please Login Again", 0).show();
                    ((AccountActivity) this.activity).finish();
                    HomeActivity.instance.finish();
                } else {
                    // no data element (a failed request or an unreadable answer): shown as an error
                    if (((ArrayList) result).isEmpty()) {
                        accountActivityPhone4.errorText.setVisibility(View.VISIBLE);
                        accountActivityPhone4.errorText.setTextColor(Color.parseColor("#EC2810"));
                        accountActivityPhone4.errorText.setText(R.string.label_error);
                        break;
                    }
                    String str2 = (String) ((HashMap) ((ArrayList) result).get(0)).get("result");
                    String str3 = (String) ((HashMap) ((ArrayList) result).get(0)).get("message");
                    StringBuilder sb2;
                    if (str2.equals("success")) {
                        accountActivityPhone4.errorText.setVisibility(View.VISIBLE);
                        accountActivityPhone4.errorText.setTextColor(Color.parseColor("#35B640"));
                        sb2 = new StringBuilder();
                        sb2.append(str2);
                        sb2.append(" , ");
                        sb2.append(str3);
                        accountActivityPhone4.errorText.setText(sb2.toString());
                    } else {
                        accountActivityPhone4.errorText.setVisibility(0);
                        accountActivityPhone4.errorText.setTextColor(Color.parseColor("#EC2810"));
                        sb2 = new StringBuilder();
                        sb2.append(str2);
                        sb2.append(" , ");
                        sb2.append(str3);
                        accountActivityPhone4.errorText.setText(sb2.toString());
                    }
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(str2);
                    sb3.append(" , ");
                    sb3.append(str3);
                    accountActivityPhone4.errorText.setText(sb3.toString());
                }
                break;
            default:
                super.onPostExecute(obj);
                RegisterActivity registerActivityPhone = (RegisterActivity) this.activity;
                // no register element (a failed request or an unreadable answer): shown as an error
                if (((String[]) result)[0] == null) {
                    ((String[]) result)[0] = registerActivityPhone.getString(R.string.label_error);
                }
                if (((String[]) result)[0].equals("ok")) {
                    Toast.makeText(activity.getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                    registerActivityPhone.finish();
                    break;
                } else {
                    String str6 = ((String[]) result)[0];
                    registerActivityPhone.txtErr.setText(str6);
                    registerActivityPhone.txtErr.setVisibility(0);
                    break;
                }
        }
    }
}
