/*
 * Runs one of two background requests for the TV player screen. Mode 0 fetches the category list
 * for the current language and private flag, and parses the XML reply into maps appended to the
 * activity's categoryList. Then, on the UI thread, it binds that list to the category gallery,
 * restores a selection and may start playback of the last channel. Any other mode sends a logout
 * request and discards the reply.
 */
package app.tvui;

import android.os.AsyncTask;
import android.util.Log;

import com.bgnung.android.R;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import xmlapi.XmlApiClient;

import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class TvCategoryTask extends AsyncTask {
    public final int mode;
    public final TvExoPlayerActivityNative activity;

    public TvCategoryTask(TvExoPlayerActivityNative activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                TvExoPlayerActivityNative player = this.activity;
                String contentKind = "tv";
                XmlApiClient xmlApiClient = new XmlApiClient(2);
                // Built from the static server and language plus the api_path resource. The
                // private flag is appended as "&vip=true" or "&vip=false".
                String categoriesUrl = ((TvExoPlayerActivityNative.apiServer + player.getResources().getString(R.string.api_path)) + "cats/get/" + contentKind + "/") + "?lang=" + TvExoPlayerActivityNative.language;
                String vipParam = "&vip=" + player.privateEnabled;
                String xmlString = xmlApiClient.fetch(categoriesUrl + vipParam);
                Log.d("XMLURL (TV Cats", categoriesUrl + vipParam);
                Document xmlDoc = null;
                // A DOMException while parsing leaves xmlDoc null, so no categories are added. The
                // gallery is later bound to whatever categoryList already holds.
                try {
                    xmlDoc = XmlApiClient.parse(xmlString);
                } catch (DOMException e) {
                }

                if (xmlDoc != null) {
                    NodeList nodes = xmlDoc.getElementsByTagName("category");
                    // Each category element becomes a map with category_id and category_name.
                    // Entries are appended to the list, never replacing earlier ones.
                    for (int i = 0; i < nodes.getLength(); i++) {
                        HashMap<String, String> map = new HashMap();
                        Element element = (Element) nodes.item(i);
                        map.put("category_id", XmlApiClient.getValue(element, "category_id"));
                        map.put("category_name", XmlApiClient.getValue(element, "category_name"));
                        player.categoryList.add(map);
                    }
                }
                return null;
            default:
                TvExoPlayerActivityNative logoutPlayer = this.activity;
                String logoutPath = (TvExoPlayerActivityNative.apiServer + logoutPlayer.getResources().getString(R.string.api_path)) + "user/logout/";
                String logoutUrl = logoutPath + "?user_loggedsession=" + TvExoPlayerActivityNative.session;
                // The reply of the logout request is read and then discarded.
                new XmlApiClient(2).fetch(logoutUrl);
                Log.e("callLogout", logoutPath);
                return null;
        }
    }

    @Override
    protected final void onPostExecute(Object obj) {
        switch (this.mode) {
            case 0:
                super.onPostExecute(obj);
                TvExoPlayerActivityNative activity = this.activity;
                // This runs after doInBackground has finished, so the entries appended there are
                // all in the list when the adapter is built.
                MultiListAdapter adapter = new MultiListAdapter(1, activity, activity.categoryList);
                activity.categoryGallery.setAdapter(adapter);
                // A missing CATPOSITION extra reads as 0.
                activity.channelPosition = activity.getIntent().getExtras().getInt("CATPOSITION");
                activity.categoryGallery.setOnItemSelectedListener(new CategorySelectListener(activity, 0));
                // Position 1 is used when lastCategoryPosition is 9999, or when the saved position
                // is 10 and private content is off. Otherwise the saved position is restored.
                if (activity.lastCategoryPosition.intValue() == 9999 || (activity.channelPosition == 10 && !activity.privateEnabled)) {
                    activity.categoryGallery.setSelection(1);
                } else {
                    activity.categoryGallery.setSelection(activity.channelPosition);
                }
                // The ready flag is cleared before playing, so a later run of this task does not
                // start playback again.
                if (activity.ready) {
                    activity.ready = Boolean.FALSE;
                    // A last channel whose code contains "xxx-" is swapped for a fixed channel
                    // with an empty icon before playing.
                    if (activity.lastChannel.contains("xxx-")) {
                        activity.lastChannel = "hd-ch3";
                        activity.channelName = "Channel 3";
                        activity.channelIcon = "";
                    }
                    Log.e("sentdata", activity.lastChannel);
                    activity.playChannel(activity.lastChannel, activity.channelName, activity.channelIcon);
                }
                return;
            default:
                super.onPostExecute(obj);
        }
    }
}
