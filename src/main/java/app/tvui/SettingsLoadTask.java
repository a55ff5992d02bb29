/*
 * Loads data for the settings screen off the UI thread and fills the screen when done.
 * doInBackground fetches an XML reply, builds a HashMap for each matching node and appends it to
 * the caller's list, and onPostExecute reads only the first map. Mode 0 reads the account summary
 * from packages nodes into the name, phone, package and points views. Other modes read the
 * playback settings from result nodes and mark the stored quality, server and language buttons as
 * selected.
 */
package app.tvui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.bgnung.android.R;
import com.melvizo.tvapp.OtherSetting;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlapi.XmlApiClient;

public final class SettingsLoadTask extends AsyncTask {
   public final int mode;
   public final OtherSetting setting;
   /**
    * The list is filled in place and never cleared here, so any entry already in it before
    * execution is the one read at index 0.
    */
   public final ArrayList list;

   public SettingsLoadTask(OtherSetting setting, ArrayList list, int mode) {
      this.mode = mode;
      this.setting = setting;
      this.list = list;
   }

   @Override
   public final Object doInBackground(Object[] params) {
      ArrayList list = this.list;
      OtherSetting setting = this.setting;
      Document document = null;
      NodeList nodes;
      switch(this.mode) {
      case 0: {
         // Account summary
         String response = new XmlApiClient(2).fetch(OtherSetting.apiServer + setting.getResources().getString(R.string.api_path) + "user/summary/?user_loggedsession=" + OtherSetting.sessionToken);
         Log.e("XML", response);

         try {
            document = XmlApiClient.parse(response);
         } catch (DOMException e) {
         }

         // If the fetch or parse fails, or no node matches, nothing is added. On an empty list,
         // onPostExecute leaves the screen as it is.
         if(document != null) {
            nodes = document.getElementsByTagName("packages");

            for(int i = 0; i < nodes.getLength(); ++i) {
               Element element = (Element)nodes.item(i);
               HashMap map = new HashMap();
               XmlApiClient.put3(element, "username", map, "username", element, "phone", "phone", element, "email", "email");
               XmlApiClient.put3(element, "allow_tm", map, "allow_tm", element, "contact_details", "contact_details", element, "pack_recap", "pack_recap");
               // balance is copied with its own getValue call rather than through put3.
               map.put("balance", XmlApiClient.getValue(element, "balance"));
               list.add(map);
            }
         }
         return null;
      }
      default: {
         // Playback settings
         String url = OtherSetting.apiServer + setting.getResources().getString(R.string.api_path) + "settings/?lang=" + OtherSetting.language + "&user_loggedsession=" + OtherSetting.sessionToken;
         String response = new XmlApiClient(2).fetch(url);
         // Only the URL without the session token is logged, but the full response body is logged
         // as it is.
         Log.e("XMLURL", url.replace("&user_loggedsession=" + OtherSetting.sessionToken, ""));
         Log.e("XML", response);

         try {
            document = XmlApiClient.parse(response);
         } catch (DOMException e) {
         }

         if(document != null) {
            nodes = document.getElementsByTagName("result");

            for(int i = 0; i < nodes.getLength(); ++i) {
               HashMap map = new HashMap();
               Element element = (Element)nodes.item(i);
               XmlApiClient.put3(element, "v3_res", map, "quality", element, "v3_server", "server", element, "vod_default_audio", "lang");
               list.add(map);
            }
         }
         return null;
      }
      }
   }

   @Override
   public final void onPostExecute(Object result) {
      int index;
      switch(this.mode) {
      case 0:
         super.onPostExecute(result);
         if(this.list.isEmpty()) {
            break;
         }
         // Only the first packages entry is shown, and any further entries are ignored.
         String username = (String)((HashMap)this.list.get(0)).get("username");
         String phone = (String)((HashMap)this.list.get(0)).get("phone");
         String email = (String)((HashMap)this.list.get(0)).get("email");
         String packRecap = (String)((HashMap)this.list.get(0)).get("pack_recap");
         String balance = (String)((HashMap)this.list.get(0)).get("balance");
         // A null username or phone shows as the text "null". The "|" separators in pack_recap
         // become line breaks, so "A|B" shows as two lines.
         this.setting.nameView.setText("" + username);
         this.setting.phoneView.setText("" + phone);
         this.setting.packageView.setText(packRecap.replace("|", "\n"));
         this.setting.pointsView.setText(balance);
         break;
      default:
         super.onPostExecute(result);
         // Nothing came (a failed fetch or parse): no button is marked.
         if(this.list.isEmpty()) {
            break;
         }
         String quality = (String)((HashMap)this.list.get(0)).get("quality");
         String server = (String)((HashMap)this.list.get(0)).get("server");
         String lang = (String)((HashMap)this.list.get(0)).get("lang");
         // quality and server must be non-null, because switching on a null String throws. A known
         // label maps to an index that then picks a button, and an unknown label gives -1, so no
         // button in that group is marked.
         switch(quality) {
         case "360p":
            index = 0;
            break;
         case "480p":
            index = 1;
            break;
         case "720p":
            index = 2;
            break;
         case "1080p":
            index = 3;
            break;
         default:
            index = -1;
         }

         View button;
         // Only the matching button is set to selected. The others are not reset here and keep the
         // background they already had.
         switch(index) {
         case 0:
            button = this.setting.quality360Button;
            button.setBackgroundResource(R.drawable.buttons_selected);
            break;
         case 1:
            button = this.setting.quality480Button;
            button.setBackgroundResource(R.drawable.buttons_selected);
            break;
         case 2:
            button = this.setting.quality720Button;
            button.setBackgroundResource(R.drawable.buttons_selected);
            break;
         case 3:
            button = this.setting.quality1080Button;
            button.setBackgroundResource(R.drawable.buttons_selected);
            break;
         }

         // "Auto", "ISP A" and "ISP B" map to the auto, A and B buttons, and any other name marks
         // none.
         switch(server) {
         case "Auto":
            index = 0;
            break;
         case "ISP A":
            index = 1;
            break;
         case "ISP B":
            index = 2;
            break;
         default:
            index = -1;
         }

         switch(index) {
         case 0:
            button = this.setting.serverAutoButton;
            button.setBackgroundResource(R.drawable.buttons_selected);
            break;
         case 1:
            button = this.setting.serverAButton;
            button.setBackgroundResource(R.drawable.buttons_selected);
            break;
         case 2:
            button = this.setting.serverBButton;
            button.setBackgroundResource(R.drawable.buttons_selected);
            break;
         }

         View langButton;
         // Any value other than exactly "Thai", including "Soundtrack", marks the English button.
         if(!lang.equals("Thai")) {
            langButton = this.setting.langEngButton;
         } else {
            langButton = this.setting.langThaiButton;
         }

         langButton.setBackgroundResource(R.drawable.buttons_selected);
      }

   }
}
