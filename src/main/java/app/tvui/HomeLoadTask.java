/*
 * Makes one server call off the UI thread for the home screen, then acts on the answer on the UI
 * thread. doInBackground fetches and parses the XML reply and leaves a single string in the
 * caller's values array, and onPostExecute reads that string back. In mode 0, any answer other
 * than "ok" ends the local session: the refresh timer is cancelled, logout is notified, both home
 * screens are finished and MainActivity is opened. Other modes store the favourite flag on the
 * activity and switch the hero favourite label between its add and remove texts.
 */
package app.tvui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;

import java.util.Timer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlapi.XmlApiClient;

/**
 * Results travel back through values[0], so the caller's array needs at least one element. Mode 0
 * checks the session via keep-alive. Other modes read the favourite flag for activity.heroContentCode.
 */
public final class HomeLoadTask extends AsyncTask {
   public final int mode;
   public final HomeActivity activity;
   public final String[] values;

   public HomeLoadTask(HomeActivity activity, String[] values, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.values = values;
   }

   @Override
   public final Object doInBackground(Object[] params) {
      String[] values = this.values;
      HomeActivity activity = this.activity;
      switch(this.mode) {
      case 0: {
         // Keep-alive: values[0] receives the server's result.
         String response = new XmlApiClient(2).fetch(HomeActivity.apiServer + activity.getResources().getString(R.string.api_path) + "user/keepalive/?appversion=" + MainActivity.appVersionCode + "&user_loggedsession=" + HomeActivity.sessionToken);
         // Parse failures are swallowed and leave document null. In mode 0 values[0] is not reset
         // first, so it then keeps whatever the caller put there.
         Document document = null;
         try {
            document = XmlApiClient.parse(response);
         } catch (DOMException e) {
         }

         if(document != null) {
            NodeList nodes = document.getElementsByTagName("sdata");
            // When several sdata nodes come back, the last one's result is the one kept.
            for(int i = 0; i < nodes.getLength(); ++i) {
               values[0] = XmlApiClient.getValue((Element)nodes.item(i), "result");
            }
         }
         return null;
      }
      default: {
         // Favourite lookup: values[0] receives the isfav flag, "0" when missing.
         values[0] = "0";
         XmlApiClient client = new XmlApiClient(2);
         String url = HomeActivity.apiServer + activity.getResources().getString(R.string.api_path) + "user/fav/get/vod/?movie_code=" + activity.heroContentCode + "&user_loggedsession=" + HomeActivity.sessionToken;
         String response = client.fetch(url);
         // The logged URL has the session token cut out, while the fetched URL carries it.
         Log.e("XMLURL", url.replace("&user_loggedsession=" + HomeActivity.sessionToken, ""));
         Document document = null;
         try {
            document = XmlApiClient.parse(response);
         } catch (DOMException e) {
         }

         if(document != null) {
            NodeList nodes = document.getElementsByTagName("movie");
            // With several movie nodes, the last isfav wins. With none, the "0" set above stays.
            for(int i = 0; i < nodes.getLength(); ++i) {
               values[0] = XmlApiClient.getValue((Element)nodes.item(i), "isfav");
            }
         }
         return null;
      }
      }
   }

   @Override
   public final void onPostExecute(Object result) {
      switch(this.mode) {
      case 0:
         super.onPostExecute(result);
         String status = this.values[0];

         try {
            // Only the exact string "ok" keeps the session, so an empty answer also logs out. A
            // null status throws inside the try, is caught and printed, and no logout happens.
            if(!status.equals("ok")) {
               Toast.makeText(this.activity.getApplicationContext(), "Session Expired, please log in again", Toast.LENGTH_LONG).show();
               Timer timer = HomeActivity.refreshTimer;
               if(timer != null) {
                  timer.cancel();
               }
               this.activity.notifyLogout();
               // The static HomeActivity.instance is finished as well as the task's own activity.
               // MainActivity is started from the application context before the task's activity
               // finishes.
               HomeActivity.instance.finish();
               this.activity.startActivity(new Intent(this.activity.getApplicationContext(), MainActivity.class));
               this.activity.finish();
            }
         } catch (Exception e) {
            System.out.println("Error " + e.getMessage());
         }
         break;
      default:
         super.onPostExecute(result);
         String isFav = this.values[0];
         TextView favView;
         Resources resources;
         int textId;
         // Only the exact string "0" counts as not favourite, and any other value such as "1"
         // counts as favourite. A failed fetch therefore shows the add label.
         if(isFav.equals("0")) {
            this.activity.heroIsFavourite = Boolean.valueOf(false);
            favView = this.activity.heroFav;
            resources = this.activity.getResources();
            textId = R.string.addfav;
         } else {
            this.activity.heroIsFavourite = Boolean.valueOf(true);
            favView = this.activity.heroFav;
            resources = this.activity.getResources();
            textId = R.string.remfav;
         }

         favView.setText(resources.getString(textId));
      }

   }
}
