/*
 * Runs one of a fixed set of XML API requests off the main thread and then applies the result to
 * the activity that started it. taskType picks both the request made in doInBackground and the
 * matching screen update in onPostExecute. context is cast to the activity class that type
 * expects, and an activity of the wrong class makes the cast throw ClassCastException. payload
 * carries data between the two phases: a list of maps filled in the background and read
 * afterwards, a String[] whose slot 0 holds one value, or a String sent as the mode parameter.
 * Most branches build a URL from the activity's apiServer, the api_path resource and a session
 * value, parse the reply, and turn each element of one tag into a map of its child values. A
 * DOMException while parsing leaves the document null, so the list stays empty and the post steps
 * that check for emptiness leave the screen unchanged.
 */
package app.tvui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.bgnung.android.R;
import com.melvizo.tvapp.AccountActivity;
import com.melvizo.tvapp.ActivityPackage;
import com.melvizo.tvapp.ActivityPay_phone;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.IntroActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.PackagesActivity;
import com.melvizo.tvapp.RerunPlayerActivity2;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SerieEpisodes;
import com.melvizo.tvapp.SeriesActivity;
import com.melvizo.tvapp.SettingsActivity;
import com.melvizo.tvapp.SettingsTvRes;
import com.melvizo.tvapp.SettingsTvServer;
import com.melvizo.tvapp.SportActivity;
import com.melvizo.tvapp.Tv_Home;
import com.melvizo.tvapp.SettingsVodActivity;
import com.melvizo.tvapp.SettingsVodQuality;

import xmlapi.XmlApiClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A raw AsyncTask. doInBackground ignores its execute arguments and takes every input from the
 * three fields set in the constructor and from the activity they point to.
 */
public final class XmlLoadTask extends AsyncTask {
	public static final int DEFAULT_TYPE = 0;
	/**
	 * Values 0 to 17 each select a branch in both doInBackground and onPostExecute. Any other
	 * value falls into the default branches, which expect a SettingsVodQuality activity.
	 */
	public final int taskType;
	/**
	 * Each branch casts this to a different Activity subclass and reads that activity's views,
	 * resources and fields through it.
	 */
	public final Activity context;
	/**
	 * Shared by both phases. List branches append maps during doInBackground and read them in
	 * onPostExecute, so a list passed in with entries already in it keeps them ahead of the new
	 * ones. String[] types use slot 0, and types 3, 10 and 16 send the String itself as the mode
	 * value.
	 */
	public final Serializable payload;

	/**
	 * Only stores the three values; nothing is fetched until the task is executed.
	 */
	public XmlLoadTask(Activity context, Serializable payload, int taskType) {
		this.taskType = taskType;
		this.context = context;
		this.payload = payload;
	}

	// Drops the session token so it does not end up in the log
	private static String withoutSession(String url) {
		int index = url.indexOf("user_loggedsession=");
		// Everything from the parameter name onward is replaced, so any parameters after it are
		// cut as well. For example, a?x=1&user_loggedsession=abc&q=2 is logged as
		// a?x=1&user_loggedsession=***. A URL that does not contain the name is returned
		// unchanged.
		return index < 0 ? url : url.substring(0, index) + "user_loggedsession=***";
	}

	// taskType selects which API request is made and how its result is shown
	@Override
	public final Object doInBackground(Object[] v) {
		// Declared once for the whole switch and reused by types 0, 9 and 14; every other branch
		// declares its own document.
		Document document3;
		switch (this.taskType) {
			case 0: {
				// Account summary for AccountActivity. Each packages element becomes one map of
				// username, phone and email, and the raw reply is also kept in the activity's
				// lastResponse.
				XmlApiClient xmlClient = new XmlApiClient(2);
				// The session value is appended as the last query parameter with no encoding, so
				// it goes into the URL exactly as stored.
				String url = AccountActivity.apiServer + ((AccountActivity) this.context).getResources().getString(R.string.api_path) + "user/summary/?user_loggedsession=" + AccountActivity.session;

				((AccountActivity) this.context).lastResponse = xmlClient.fetch(url);
				Log.e("XML", ((AccountActivity) this.context).lastResponse);
				document3 = null;
				try {
					document3 = XmlApiClient.parse(((AccountActivity) this.context).lastResponse);
				} catch (DOMException e) {
					// document stays null
				}

				if (document3 != null) {
					NodeList packageElements = document3.getElementsByTagName("packages");
					for (int i = 0; i < packageElements.getLength(); i++) {
						Element packageElement = (Element) packageElements.item(i);
						HashMap packageMap = new HashMap();
						packageMap.put("username", XmlApiClient.getValue(packageElement, "username"));
						packageMap.put("phone", XmlApiClient.getValue(packageElement, "phone"));
						packageMap.put("email", XmlApiClient.getValue(packageElement, "email"));
						((ArrayList) this.payload).add(packageMap);
					}
				}
				// The return value is not used; onPostExecute reads the payload list instead.
				return null;
			}
			// The same summary request, made for ActivityPackage. Only balance and allow_tm are
			// kept from each packages element, and onPostExecute turns both into integers.
			case 1: {
				XmlApiClient xmlClient2 = new XmlApiClient(2);
				String url2 = ActivityPackage.apiServer + ((ActivityPackage) this.context).getResources().getString(R.string.api_path) + "user/summary/?user_loggedsession=" + ActivityPackage.session;
				String summary = xmlClient2.fetch(url2);
				Log.e("summary_XML", summary);
				Document doc = null;
				try {
					doc = XmlApiClient.parse(summary);
				} catch (DOMException e2) {
					// document stays null
				}

				if (doc != null) {
					NodeList nodeList = doc.getElementsByTagName("packages");
					for (int index = 0; index < nodeList.getLength(); index++) {
						Element nodeElement = (Element) nodeList.item(index);
						HashMap hashmap = new HashMap();
						hashmap.put("balance", XmlApiClient.getValue(nodeElement, "balance"));
						hashmap.put("allow_tm", XmlApiClient.getValue(nodeElement, "allow_tm"));
						((ArrayList) payload).add(hashmap);
					}
				}
				return null;

			}
			// The summary request again, this time for ActivityPay_phone. Only allow_tm is kept,
			// and onPostExecute compares it with "0" to choose which payment views to show.
			case 2: {
				XmlApiClient xmlClient3 = new XmlApiClient(2);
				String url2 = ActivityPay_phone.apiServer + ((ActivityPay_phone) this.context).getResources().getString(R.string.api_path) + "user/summary/?user_loggedsession=" + ActivityPay_phone.session;
				String summaryXml = xmlClient3.fetch(url2);
				Log.e("XML", summaryXml);
				Document doc3 = null;
				try {
					doc3 = XmlApiClient.parse(summaryXml);
				} catch (DOMException e3) {
					// document stays null
				}

				if (doc3 != null) {
					NodeList nodeList3 = doc3.getElementsByTagName("packages");
					for (int index3 = 0; index3 < nodeList3.getLength(); index3++) {
						Element element3 = (Element) nodeList3.item(index3);
						HashMap map3 = new HashMap();
						map3.put("allow_tm", XmlApiClient.getValue(element3, "allow_tm"));
						((ArrayList) payload).add(map3);
					}
				}

				return null;
			}
			// This case has no braces, so apiPath, favClient and apiUrl are in scope for the rest
			// of the switch; the cases that follow declare their variables inside their own
			// blocks.
			case 3:
				String apiPath = ((HomeActivity) context).getResources().getString(R.string.api_path);
				XmlApiClient favClient = new XmlApiClient(2);
				// movie_code comes from the activity's heroContentCode and mode from the String payload.
				// The response is not read; onPostExecute flips the label from the local heroIsFavourite
				// flag alone.
				String apiUrl = HomeActivity.apiServer + apiPath + "user/fav/set/vod/?movie_code=" + ((HomeActivity) context).heroContentCode + "&mode=" + (String) payload + "&user_loggedsession=" + HomeActivity.sessionToken;
				favClient.fetch(apiUrl);

				return null;

			// Session check for HomeActivity. It collects the status child of each session
			// element. onPostExecute acts only on the first map.
			case 4: {
				XmlApiClient apiClientSession = new XmlApiClient(2);
				String sessionXmlUrl = HomeActivity.apiServer + ((HomeActivity) context).getResources().getString(R.string.api_path) + "user/summary/?user_loggedsession=" + HomeActivity.sessionToken;
				String sessionXml = apiClientSession.fetch(sessionXmlUrl);
				Document sessionDoc = null;
				try {
					sessionDoc = XmlApiClient.parse(sessionXml);
				} catch (DOMException e) {
					// document stays null
				}

				if (sessionDoc != null) {
					NodeList sessionNodeList = sessionDoc.getElementsByTagName("session");
					for (int j = 0; j < sessionNodeList.getLength(); j++) {
						Element sessionEl = (Element) sessionNodeList.item(j);
						HashMap sessionMap = new HashMap();
						sessionMap.put("status", XmlApiClient.getValue(sessionEl, "status"));
						((ArrayList) payload).add(sessionMap);
					}
				}
				return null;
			}
			// Version lookup. The URL is apiServer followed by the version_path resource, with no
			// session parameter.
			case 5: {
				XmlApiClient client = new XmlApiClient(2);
				Log.d("api_url", IntroActivity.apiServer);
				StringBuilder sb = new StringBuilder();
				sb.append(IntroActivity.apiServer);
				sb.append(((IntroActivity) context).getResources().getString(R.string.version_path));
				String versionXml = client.fetch(sb.toString());
				Log.e("bg", "grabbing new background");

				Document versionDoc = null;
				try {
					versionDoc = XmlApiClient.parse(versionXml);
				} catch (DOMException e) {
					// document stays null
				}

				// Each app element overwrites slot 0 with its splash_video_v2 value, so with
				// several app elements the last one wins. With none, slot 0 keeps whatever the
				// caller put there, and onPostExecute plays that value.
				if (versionDoc != null) {
					NodeList appNodes = versionDoc.getElementsByTagName("app");
					for (int i = 0; i < appNodes.getLength(); i++) {
						Element appEl = (Element) appNodes.item(i);
						((String[]) payload)[0] = XmlApiClient.getValue(appEl, "splash_video_v2");
					}
				}
				return null;
			}
			case 6: {
				XmlApiClient xmlClient8 = new XmlApiClient(2);
				PackagesActivity pkgActivity = (PackagesActivity) context;
				String summaryUrl = pkgActivity.apiServer + pkgActivity.getResources().getString(R.string.api_path) + "user/summary/?user_loggedsession=" + pkgActivity.sessionId;
				String summaryXml = xmlClient8.fetch(summaryUrl);
				Log.e("summary_XML", summaryXml);

				Document summaryDoc = null;
				try {
					summaryDoc = XmlApiClient.parse(summaryXml);
				} catch (DOMException e) {
					// document stays null
				}

				if (summaryDoc != null) {
					NodeList packagesNodes = summaryDoc.getElementsByTagName("packages");
					for (int i = 0; i < packagesNodes.getLength(); i++) {
						Element packageEl = (Element) packagesNodes.item(i);
						HashMap pkgMap = new HashMap();
						pkgMap.put("balance", XmlApiClient.getValue(packageEl, "balance"));
						pkgMap.put("contact_details", XmlApiClient.getValue(packageEl, "contact_details"));
						((ArrayList) payload).add(pkgMap);
					}
				}
				return null;

			}
			// Rerun playback. The request asks the play endpoint for the channel in the
			// LASTCHANNEL extra, starting at the start_time extra, with duration 10800 and q=auto.
			// A missing extra is concatenated as the text null.
			case 7: {
				RerunPlayerActivity2 rerunActivity = (RerunPlayerActivity2)context;
				String lastChannel = rerunActivity.getIntent().getStringExtra("LASTCHANNEL");
				String url = RerunPlayerActivity2.apiServer + rerunActivity.getResources().getString(R.string.api_path) + "tv/ch/play_v3/?rerun=1&start_time=" + rerunActivity.getIntent().getStringExtra("start_time") + "&duration=10800&q=auto&c=" + lastChannel + "&user_loggedsession=" + RerunPlayerActivity2.session;
				Log.e("callurl", withoutSession(url));

				// The payload must be a String[] with at least one slot; otherwise the cast or the
				// write below throws.
				String[] resultArr = (String[])payload;
				String callResult = new XmlApiClient(2).fetch(url);
				// The same response goes to three places: payload slot 0, playResponse, and the
				// return value handed to onPostExecute. onPostExecute parses playResponse.
				resultArr[0] = callResult;

				Log.e("result", "result---" + callResult);
				rerunActivity.playResponse = callResult;
				return callResult;
			}
			// Resume lookup for a series. The URL carries the activity's serieCode and the
			// session.
			case 8: {
				XmlApiClient xmlApiClient = new XmlApiClient(2);
				SerieDetails serieDetails = (SerieDetails)context;
				StringBuilder location = new StringBuilder();
				location.append(SerieDetails.apiServer);
				location.append(serieDetails.getResources().getString(R.string.api_path));
				location.append("series/resume/?serie_code=");
				location.append(serieDetails.serieCode);
				location.append("&user_loggedsession=");
				location.append(SerieDetails.session);
				String url = location.toString();
				// The body is fetched before anything is logged, and only the URL is masked; the
				// reply on the next log line is written in full.
				String result = xmlApiClient.fetch(url);
				Log.e("xmlurl", withoutSession(url));
				Log.e("XML", result);
				Document document = null;
				try {
					document = XmlApiClient.parse(result);
				} catch (DOMException e) {
					// document stays null
				}
				// Each resume element yields one map tagged with the activity's series code. When
				// the response does not parse, a logout request (ApiTask kind 7) runs and MainActivity is started. This
				// screen and the HomeActivity and SeriesActivity instances are then finished.
				if (document != null) {
					NodeList nodeList = document.getElementsByTagName("resume");
					for (int i = 0; i < nodeList.getLength(); i++) {
						HashMap item = new HashMap();
						Element element = (Element) nodeList.item(i);
						item.put("serie_code", serieDetails.serieCode);
						item.put("season", XmlApiClient.getValue(element, "season"));
						item.put("episode", XmlApiClient.getValue(element, "episode"));
						item.put("episode_id", XmlApiClient.getValue(element, "episode_id"));
						item.put("last_position", XmlApiClient.getValue(element, "last_position"));
						((ArrayList) payload).add(item);
					}
				} else {
					// This runs on the main thread, where activities are finished.
					serieDetails.runOnUiThread(() -> {
						(new ApiTask(7, serieDetails)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serieDetails);
						((SerieDetails)context).startActivity(new Intent(((SerieDetails)context).getApplicationContext(), MainActivity.class));
						((SerieDetails)context).finish();
						// The details screen can be opened without the home screen or the series
						// list ever having been created; only those that exist are finished.
						if (HomeActivity.instance != null)
							HomeActivity.instance.finish();
						if (SeriesActivity.instance != null)
							SeriesActivity.instance.finish();
					});
				}
				// Both paths return null. In the logout path the list stays empty, so the
				// onPostExecute check for an empty list returns early.
				return null;
			}
			// Favourite lookup for the series screen. The payload must be a String[], and its slot
			// 0 ends up holding the isfav value.
			case 9: {
				XmlApiClient apiClient = new XmlApiClient(2);
				SerieDetails serieDetails = (SerieDetails)context;

				String url = SerieDetails.apiServer + serieDetails.getResources().getString(R.string.api_path) + "user/fav/get/serie/?serie_code=" + serieDetails.serieCode + "&user_loggedsession=" + SerieDetails.session;
				String response = apiClient.fetch(url);
				String[] payloadArray = (String[])payload;
				// Slot 0 is reset to "0" before parsing, and each serie element overwrites it. A
				// failed fetch, an unparsable reply or one with no serie element therefore reads
				// as "0" in onPostExecute. For example, a reply holding isfav 1 leaves slot 0 as
				// "1".
				payloadArray[0] = "0";

				Log.e("XMLURL", withoutSession(url));
				Log.e("XML", response);

				document3 = null;
				try {
					document3 = XmlApiClient.parse(response);
				} catch (DOMException e) {
					// document stays null
				}

				if (document3 != null) {
					NodeList nodeList = document3.getElementsByTagName("serie");
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element element = (Element) nodeList.item(i);
						payloadArray[0] = XmlApiClient.getValue(element, "isfav");
					}
				}
				return null;
			}
			// Sets or clears the series favourite, with the String payload sent as mode. The reply
			// is discarded, and onPostExecute flips isFavorite from its local value.
			case 10: {
				XmlApiClient apiClient = new XmlApiClient(2);
				SerieDetails serieDetails = (SerieDetails)context;
				String url = SerieDetails.apiServer + serieDetails.getResources().getString(R.string.api_path) + "user/fav/set/serie/?serie_code=" + serieDetails.serieCode + "&mode=" + (String) payload + "&user_loggedsession=" + SerieDetails.session;
				apiClient.fetch(url);
				return null;
			}
			// Episode list for one season, built from the activity's serieCode and seasonNumber.
			case 11: {
				XmlApiClient xmlApiClient = new XmlApiClient(2);
				SerieEpisodes serieEpisodes = (SerieEpisodes)context;

				StringBuilder location = new StringBuilder();
				location.append(SerieEpisodes.apiServer);
				location.append(serieEpisodes.getResources().getString(R.string.api_path));
				location.append("series/get/episodes/?serie_code=");
				location.append(serieEpisodes.serieCode);
				location.append("&season=");
				location.append(serieEpisodes.seasonNumber);
				location.append("&user_loggedsession=");
				location.append(SerieEpisodes.session);
				String url = location.toString();

				String xml = xmlApiClient.fetch(url);
				Log.e("xmlurl", withoutSession(url));
				Log.e("XML", xml);

				Document document = null;
				try {
					document = XmlApiClient.parse(xml);
				} catch (DOMException e) {
					// document stays null
				}

				if (document != null) {
					NodeList nodeList = document.getElementsByTagName("episode");
					// Each episode element yields one map. Eleven of its values are copied from
					// child elements and two are added from the activity. For example, three
					// episode elements give three maps that share the same serie_code and
					// selected_season.
					for (int i = 0; i < nodeList.getLength(); i++) {
						HashMap item = new HashMap();
						Element element = (Element) nodeList.item(i);
						// String.valueOf makes these two entries strings whatever the types of
						// serieCode and seasonNumber are.
						item.put("serie_code", String.valueOf(serieEpisodes.serieCode));
						item.put("selected_season", String.valueOf(serieEpisodes.seasonNumber));
						item.put("ep_id", XmlApiClient.getValue(element, "ep_id"));
						item.put("ep_number", XmlApiClient.getValue(element, "ep_number"));
						item.put("ep_title", XmlApiClient.getValue(element, "ep_title"));
						item.put("ep_subtitles", XmlApiClient.getValue(element, "ep_subtitles"));
						item.put("ep_audios", XmlApiClient.getValue(element, "ep_audios"));
						item.put("ep_thumbnail", XmlApiClient.getValue(element, "ep_thumbnail"));
						item.put("available_res", XmlApiClient.getValue(element, "available_res"));
						item.put("episode_lastposition", XmlApiClient.getValue(element, "episode_lastposition"));
						item.put("ep_duration", XmlApiClient.getValue(element, "ep_duration"));
						item.put("has_mkv", XmlApiClient.getValue(element, "has_mkv"));
						// A rerun episode also names its broadcast.
						item.put("start_time", XmlApiClient.getValue(element, "start_time"));
						item.put("channel", XmlApiClient.getValue(element, "channel"));
						((ArrayList) payload).add(item);
					}
				}
				return null;
			}
			// Settings lookup. It sends the static SettingsActivity.language as lang, together
			// with the session.
			case 12: {
				XmlApiClient xmlApiClient = new XmlApiClient(2);
				SettingsActivity settingsActivity = (SettingsActivity)context;

				StringBuilder location = new StringBuilder();
				location.append(SettingsActivity.apiServer);
				location.append(settingsActivity.getResources().getString(R.string.api_path));
				location.append("settings/?lang=");
				location.append(SettingsActivity.language);
				location.append("&user_loggedsession=");
				location.append(SettingsActivity.session);
				String url = location.toString();

				String xml = xmlApiClient.fetch(url);

				Log.e("XMLURL", withoutSession(url));
				Log.e("XML", xml);

				Document document = null;
				try {
					document = XmlApiClient.parse(xml);
				} catch (DOMException e) {
					// document stays null
				}

				// These static writes happen on the worker thread. Case 12 of onPostExecute reads
				// them back after this method returns. If parsing fails, the fields keep whatever
				// values they held before.
				if (document != null) {
					NodeList nodeList = document.getElementsByTagName("result");
					// The map added per result element stays empty; the values go to HomeActivity
					// static fields instead. The mapping is v3_server to tvServer, v3_res to
					// tvRes, vod_server to vodServer, vod_default_res to vodRes,
					// vod_default_audio to vodAudio, and vod_default_subs to vodSubs. With
					// several result elements the last one wins.
					for (int i = 0; i < nodeList.getLength(); i++) {
						HashMap item = new HashMap();
						Element element = (Element) nodeList.item(i);
						HomeActivity.tvServer = XmlApiClient.getValue(element, "v3_server");
						HomeActivity.tvRes = XmlApiClient.getValue(element, "v3_res");
						HomeActivity.vodServer = XmlApiClient.getValue(element, "vod_server");
						HomeActivity.vodRes = XmlApiClient.getValue(element, "vod_default_res");
						HomeActivity.vodAudio = XmlApiClient.getValue(element, "vod_default_audio");
						HomeActivity.vodSubs = XmlApiClient.getValue(element, "vod_default_subs");
						((ArrayList) payload).add(item);
					}
				}
				return null;
			}
			// TV quality options. The URL has no session parameter.
			case 13: {
				XmlApiClient xmlApiClient = new XmlApiClient(2);
				SettingsTvRes settingsTvRes = (SettingsTvRes)context;
				String url = SettingsTvRes.apiServer + settingsTvRes.getResources().getString(R.string.api_path) + "settings/quality_v3.php";
				String xml = xmlApiClient.fetch(url);
				Document document = null;
				try {
					document = XmlApiClient.parse(xml);
				} catch (DOMException e) {
					// document stays null
				}

				if (document != null) {
					// Types 13, 14, 17 and the default all produce maps keyed "value" and
					// "public_name". That is the shape the PanelAdapter built in onPostExecute
					// receives.
					NodeList nodeList = document.getElementsByTagName("quality");
					for (int i = 0; i < nodeList.getLength(); i++) {
						HashMap item = new HashMap();
						Element element = (Element) nodeList.item(i);
						item.put("value", XmlApiClient.getValue(element, "quality_value"));
						item.put("public_name", XmlApiClient.getValue(element, "quality_name"));
						((ArrayList) payload).add(item);
					}
				}
				return null;
			}
			// TV server options. Each isp element maps isp_id to value and isp_name to
			// public_name.
			case 14: {
				XmlApiClient xmlApiClient = new XmlApiClient(2);
				SettingsTvServer settingsTvServer = (SettingsTvServer)context;
				String url = SettingsTvServer.apiServer + settingsTvServer.getResources().getString(R.string.api_path) + "settings/servers_v3.php";
				String xml = xmlApiClient.fetch(url);
				document3 = null;
				try {
					document3 = XmlApiClient.parse(xml);
				} catch (DOMException e) {
					// document stays null
				}

				if (document3 != null) {
					NodeList nodeList = document3.getElementsByTagName("isp");
					for (int i = 0; i < nodeList.getLength(); i++) {
						HashMap item = new HashMap();
						Element element = (Element) nodeList.item(i);
						item.put("value", XmlApiClient.getValue(element, "isp_id"));
						item.put("public_name", XmlApiClient.getValue(element, "isp_name"));
						((ArrayList) payload).add(item);
					}
				}
				return null;
			}
			// Sport schedule for SportActivity, with no session parameter. Each match element
			// copies fourteen children into its map under the same names.
			case 15: {
				XmlApiClient xmlApiClient = new XmlApiClient(2);
				SportActivity sportActivity = (SportActivity)context;
				String url = SportActivity.apiServer + sportActivity.getResources().getString(R.string.api_path) + "tv/sport/";
				String xml = xmlApiClient.fetch(url);

				// The URL is logged unmasked because it carries no session value.
				Log.e("XML_url", url);
				Log.e("XML", xml);

				Document document = null;
				try {
					document = XmlApiClient.parse(xml);
				} catch (DOMException e) {
					// document stays null
				}

				if (document != null) {
					NodeList nodeList = document.getElementsByTagName("match");
					for (int i = 0; i < nodeList.getLength(); i++) {
						HashMap item = new HashMap();
						Element element = (Element) nodeList.item(i);
						item.put("match_league", XmlApiClient.getValue(element, "match_league"));
						item.put("match_country", XmlApiClient.getValue(element, "match_country"));
						item.put("match_home", XmlApiClient.getValue(element, "match_home"));
						item.put("match_away", XmlApiClient.getValue(element, "match_away"));
						item.put("match_home_logo", XmlApiClient.getValue(element, "match_home_logo"));
						item.put("match_away_logo", XmlApiClient.getValue(element, "match_away_logo"));
						item.put("match_date", XmlApiClient.getValue(element, "match_date"));
						item.put("match_date_end", XmlApiClient.getValue(element, "match_date_end"));
						item.put("match_channel1", XmlApiClient.getValue(element, "match_channel1"));
						item.put("match_channel1_icon", XmlApiClient.getValue(element, "match_channel1_icon"));
						item.put("match_channel2", XmlApiClient.getValue(element, "match_channel2"));
						item.put("match_channel2_icon", XmlApiClient.getValue(element, "match_channel2_icon"));
						item.put("match_title", XmlApiClient.getValue(element, "match_title"));
						item.put("match_active", XmlApiClient.getValue(element, "match_active"));
						((ArrayList) payload).add(item);
					}
				}
				return null;
			}
			// Favourite toggle for Tv_Home. movie_code is sent as the literal text null, and mode
			// comes from the String payload. The reply is discarded.
			case 16: {
				XmlApiClient xmlApiClient = new XmlApiClient(2);
				Tv_Home tvHome = (Tv_Home)context;
				String url = Tv_Home.apiServer + tvHome.getResources().getString(R.string.api_path) + "user/fav/set/vod/?movie_code=null&mode=" + (String) payload + "&user_loggedsession=" + Tv_Home.session;
				xmlApiClient.fetch(url);
				return null;
			}
			// VOD server options. Each server element maps server_id to value and
			// server_public_name to public_name.
			case 17: {
				XmlApiClient xmlApiClient = new XmlApiClient(2);
				SettingsVodActivity vodActivity = (SettingsVodActivity)context;
				String url = SettingsVodActivity.apiServer + vodActivity.getResources().getString(R.string.api_path) + "settings/servers_vod.php";
				String xml = xmlApiClient.fetch(url);
				Document document = null;
				try {
					document = XmlApiClient.parse(xml);
				} catch (DOMException e) {
					// document stays null
				}

				if (document != null) {
					NodeList nodeList = document.getElementsByTagName("server");
					for (int i = 0; i < nodeList.getLength(); i++) {
						HashMap item = new HashMap();
						Element element = (Element) nodeList.item(i);
						item.put("value", XmlApiClient.getValue(element, "server_id"));
						item.put("public_name", XmlApiClient.getValue(element, "server_public_name"));
						((ArrayList) payload).add(item);
					}
				}
				return null;
			}
			// Reached for type 18 and for any taskType outside 0 to 17. It fetches VOD quality
			// options with the same quality tags as type 13.
			default: {
				XmlApiClient xmlApiClient = new XmlApiClient(2);
				SettingsVodQuality vodQuality = (SettingsVodQuality)context;
				String url = SettingsVodQuality.apiServer + vodQuality.getResources().getString(R.string.api_path) + "settings/quality_vod.php";
				String xml = xmlApiClient.fetch(url);
				Document document = null;
				try {
					document = XmlApiClient.parse(xml);
				} catch (DOMException e) {
					// document stays null
				}

				if (document != null) {
					NodeList nodeList = document.getElementsByTagName("quality");
					for (int i = 0; i < nodeList.getLength(); i++) {
						HashMap item = new HashMap();
						Element element = (Element) nodeList.item(i);
						item.put("value", XmlApiClient.getValue(element, "quality_value"));
						item.put("public_name", XmlApiClient.getValue(element, "quality_name"));
						((ArrayList) payload).add(item);
					}
				}
				return null;
			}
		}
	}

	@Override
	public final void onPostExecute(Object v) {
		// The "0" compared against in cases 2, 8 and 9.
		String str = "0";
		switch (this.taskType) {
			case 0: {
				// Reads only the first map; an empty list (a failed or unparsable reply) leaves the
				// screen as it was. username, phone and email go into userName, userPhone
				// and userEmail in that order. They are then shown in nameText, phoneText and
				// emailEdit in the same order.
				super.onPostExecute(v);
				if (((ArrayList) payload).isEmpty()) return;
				((AccountActivity) this.context).userName = (String) ((HashMap) ((ArrayList) payload).get(0)).get("username");
				((AccountActivity) this.context).userPhone = (String) ((HashMap) ((ArrayList) payload).get(0)).get("phone");
				((AccountActivity) this.context).userEmail = (String) ((HashMap) ((ArrayList) payload).get(0)).get("email");
				((AccountActivity) this.context).nameText.setText("" + ((AccountActivity) this.context).userName);
				((AccountActivity) this.context).phoneText.setText("" + ((AccountActivity) this.context).userPhone);
				((AccountActivity) this.context).emailEdit.setText("" + ((AccountActivity) this.context).userEmail);
				return;
			}
			case 1: {
				// A summary that failed or did not parse (an empty list) leaves position and index as
				// they were. Integer.valueOf throws NumberFormatException if balance or allow_tm is not
				// a whole number.
				super.onPostExecute(v);
				if (((ArrayList) payload).isEmpty()) return;
				((ActivityPackage) this.context).position = Integer.valueOf((String) ((HashMap) ((ArrayList) payload).get(0)).get("balance"));
				((ActivityPackage) this.context).index = Integer.valueOf((String) ((HashMap) ((ArrayList) payload).get(0)).get("allow_tm"));
				return;
			}
			case 2: {
				super.onPostExecute(v);
				// A summary that failed or did not parse leaves the values and views as they were.
				if (((ArrayList) payload).isEmpty()) return;
				// When allow_tm is exactly "0", the card payment detail is shown and both payment
				// buttons are hidden; any other value changes nothing. A null allow_tm throws
				// NullPointerException on equals.
				if (((String) ((HashMap) ((ArrayList) payload).get(0)).get("allow_tm")).equals(str)) {
					((ActivityPay_phone) this.context).cardPayDetail.setVisibility(View.VISIBLE);
					((ActivityPay_phone) this.context).trueMoneyButton.setVisibility(View.GONE);
					((ActivityPay_phone) this.context).cardPayButton.setVisibility(View.GONE);
					return;
				}
				return;
			}
			case 3: {
				super.onPostExecute(v);

				// true becomes false and the button shows the addfav string; false becomes true
				// and it shows remfav. The label therefore follows the local flag even when the
				// request failed.
				if (((HomeActivity) context).heroIsFavourite) {
					(((HomeActivity) context).heroIsFavourite) = false;
					(((HomeActivity) context).heroFav).setText((((HomeActivity) context).getResources()).getString(R.string.addfav));
					return;
				}

				(((HomeActivity) context).heroIsFavourite) = true;
				(((HomeActivity) context).heroFav).setText((((HomeActivity) context).getResources()).getString(R.string.remfav));
				return;
			}
			case 4: {
				super.onPostExecute(v);
				// A reply without a session element (or one that did not parse) opens nothing.
				if (((ArrayList) payload).isEmpty()) return;
				String s = (String) ((HashMap) ((ArrayList) payload).get(0)).get("status");
				((HomeActivity) context).getClass();
				// "nosession" shows a short toast (duration 0 is Toast.LENGTH_SHORT), calls
				// notifyLogout and opens MainActivity through HomeActivity.instance. Any other
				// status opens OtherSetting. A null status throws NullPointerException.
				if (s.equals("nosession")) {
					Toast.makeText(HomeActivity.instance, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
					((HomeActivity) context).notifyLogout();
					HomeActivity homeActivity = HomeActivity.instance;
					homeActivity.startActivity(new Intent(homeActivity, MainActivity.class));
					return;
				}

				Context applicationContext = (((HomeActivity) context).getApplicationContext());
				((HomeActivity) context).startActivity(new Intent(applicationContext, OtherSetting.class));
				return;
			}
			case 5: {
				super.onPostExecute(v);
				// Slot 0 holds the splash_video_v2 value written in doInBackground, or the
				// caller's original value when no app element was parsed.
				String videoURI = ((String[]) payload)[0];

				VideoView video = ((IntroActivity) context).findViewById(R.id.videoView);
				video.requestFocus();

				PreparedListener preparedListener = new PreparedListener(video, 0);
				video.setOnPreparedListener(preparedListener);
				video.setVideoURI(Uri.parse(videoURI));
				video.requestFocus();


				Display display = ((IntroActivity) context).getWindowManager().getDefaultDisplay();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				display.getMetrics(displayMetrics);
				// The width is stored in density-independent pixels: at 2.0 a 1920-pixel wide
				// screen stores width 960, at 0.75 a 240-pixel wide one stores 320.
				int screenDensity = (int) ((IntroActivity) context).getResources().getDisplayMetrics().density;
				int deviceWidth = (int) (displayMetrics.widthPixels / ((IntroActivity) context).getResources().getDisplayMetrics().density);
				SharedPreferences userPreferences = ((IntroActivity) context).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = userPreferences.edit();


				Log.d("ScreenTV", String.valueOf(((IntroActivity) context).getPackageManager().hasSystemFeature("android.hardware.type.television")));
				Log.d("ScreenLeanBack", String.valueOf(((IntroActivity) context).getPackageManager().hasSystemFeature("android.software.leanback")));
				Log.d("ScreenLeanBackOnly", String.valueOf(((IntroActivity) context).getPackageManager().hasSystemFeature("android.software.leanback_only")));
				boolean isTv = false;
				// Counts as a TV only when both the television and leanback_only features are
				// present. A device reporting leanback alone takes the non-TV branch.
				if ( ((IntroActivity) context).getPackageManager().hasSystemFeature("android.hardware.type.television") && ((IntroActivity) context).getPackageManager().hasSystemFeature("android.software.leanback_only"))
					isTv = true;

				// On a TV, fixed values 240 and 1280 are stored whatever the real metrics are.
				// Otherwise the stored scale is densityDpi, for example 320 on a 2.0 device, and
				// the stored width is in density-independent pixels.
				if (isTv) {
					screenDensity = 240;
					deviceWidth = 1280;
					editor.putInt("screen_scale", screenDensity);
					editor.putInt("screen_width", deviceWidth);
				}else{
					screenDensity = displayMetrics.densityDpi;
					editor.putInt("screen_scale", screenDensity);
					editor.putInt("screen_width", deviceWidth);
				}
				// commit writes synchronously on the main thread, so both values are stored before
				// the delayed runnable below is posted.
				editor.commit();

				video.setOnCompletionListener(new CompletionListener(0, this));
				video.setOnTouchListener(new TouchListener(0, this));
				video.setOnErrorListener(new PlayerErrorListener());
				// new Handler() binds to the main looper because this method runs there, so
				// StartupRunnable runs on the main thread 2500 ms later.
				new Handler().postDelayed(new StartupRunnable(3, this), 2500);
				return;
			}
			// Integer.valueOf throws NumberFormatException when balance is not a whole number.
			// contact_details is shown as it is.
			case 6: {
				super.onPostExecute(v);
				// A summary that failed or did not parse leaves the values and views as they were.
				if (((ArrayList) payload).isEmpty()) return;
				(((PackagesActivity) this.context).selectedPosition) = Integer.valueOf(
						(String) ((HashMap) ((ArrayList) payload).get(0)).get("balance"));
				(((PackagesActivity) this.context).selectedPackage) = (String) ((HashMap) ((ArrayList) payload).get(0)).get("contact_details");

				(((PackagesActivity) this.context).pointsPackage).setText("Your points balance: " + (((PackagesActivity) this.context).selectedPosition));
				(((PackagesActivity) this.context).contactAgent).setText((((PackagesActivity) this.context).selectedPackage));
				return;
			}
			case 7: {
				// The title from the intent is set before the stream URL is searched for, so it
				// appears even when no URL is found.
				super.onPostExecute(v);
				((RerunPlayerActivity2) this.context).episodeTitleText.setText(((RerunPlayerActivity2) this.context).getIntent().getStringExtra("title_name_tha"));

				// The match is non-greedy, so the first clear_url element is used. find() must
				// succeed, or the player is left without a stream (an error or ended session).
				Pattern pattern = Pattern.compile("<clear_url>(.+?)</clear_url>");
				// playResponse was set in doInBackground. For a reply containing
				// <clear_url>a</clear_url><clear_url>b</clear_url>, group 1 is a. The dot does not
				// match line breaks, so a URL split across lines is not found.
				Matcher matcher = pattern.matcher(((RerunPlayerActivity2) this.context).playResponse);
				if (!matcher.find()) return;
				// The text is taken from the raw XML without entity decoding, so &amp; in the
				// reply stays &amp; in the URI.
				String furl = matcher.group(1);
				Log.e("furl", furl);
				((RerunPlayerActivity2) this.context).videoView.setVideoURI(Uri.parse(furl));

				((RerunPlayerActivity2) this.context).seeking = Boolean.FALSE;
				((RerunPlayerActivity2) this.context).videoView.setOnPreparedListener(new PreparedListener((RerunPlayerActivity2) this.context, 2));
				((RerunPlayerActivity2) this.context).videoView.setOnCompletionListener(new CompletionListener(1, (RerunPlayerActivity2) this.context));
				((RerunPlayerActivity2) this.context).videoView.setOnErrorListener(new PlaybackErrorListener((RerunPlayerActivity2) this.context, 1));
				return;
			}
			case 8: {
				super.onPostExecute(v);
				// No resume element (or the logout branch ran): the resume point and play label stay unset.
				if (((ArrayList) payload).isEmpty()) return;
				(((SerieDetails) this.context).resumeSerieCode) = (String) ((HashMap) ((ArrayList) payload).get(0)).get("serie_code");
				(((SerieDetails) this.context).resumeSeason) = (String) ((HashMap) ((ArrayList) payload).get(0)).get("season");
				(((SerieDetails) this.context).resumeEpisode) = (String) ((HashMap) ((ArrayList) payload).get(0)).get("episode");
				(((SerieDetails) this.context).resumeEpisodeId) = (String) ((HashMap) ((ArrayList) payload).get(0)).get("episode_id");
				(((SerieDetails) this.context).resumePosition) = (String) ((HashMap) ((ArrayList) payload).get(0)).get("last_position");

				// The play label appears only when season is "1", episode is "1" and position is
				// "0". For example, season 2, episode 1, position 0 gets the resume label. A null
				// value in any of the three throws NullPointerException.
				if ((((SerieDetails) this.context).resumeSeason).equals("1") && (((SerieDetails) this.context).resumeEpisode).equals("1") && (((SerieDetails) this.context).resumePosition).equals(str)) {
					((SerieDetails) this.context).playButton.setText((((SerieDetails) this.context).getString (R.string.play_button)));
				} else {
					(((SerieDetails) this.context).playButton).setText((((SerieDetails) this.context).getString (R.string.play_resume_button)));
				}
				(((SerieDetails) this.context).playButton).setVisibility(View.VISIBLE);
				(((SerieDetails) this.context).playButton).setOnClickListener(new ActionClickListener(2, this));
				return;
			}
			case 9: {
				super.onPostExecute(v);
				// Slot 0 is "0" unless a serie element supplied another isfav value. "0" means not
				// favourite and shows addfav; anything else shows remfav.
				if (((String[]) payload)[0].equals(str)) {
					(((SerieDetails) this.context).isFavorite) = Boolean.FALSE;
					(((SerieDetails) this.context).favButton).setText((((SerieDetails) this.context).getResources()).getString(R.string.addfav));
					return;
				}
				(((SerieDetails) this.context).isFavorite) = Boolean.TRUE;
				(((SerieDetails) this.context).favButton).setText((((SerieDetails) this.context).getResources()).getString(R.string.remfav));
				return;
			}
			case 10: {
				super.onPostExecute(v);
				// The flag is flipped from its local value without reading the server reply
				// written by doInBackground.
				if ((((SerieDetails) this.context).isFavorite)) {
					(((SerieDetails) this.context).isFavorite) = Boolean.FALSE;
					(((SerieDetails) this.context).favButton).setText((((SerieDetails) this.context).getResources()).getString(R.string.addfav));
				} else{
					(((SerieDetails) this.context).isFavorite) = Boolean.TRUE;
					(((SerieDetails) this.context).favButton).setText((((SerieDetails) this.context).getResources()).getString(R.string.remfav));
				}
				SharedPreferences intPrefs = ((SerieDetails) this.context).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = intPrefs.edit();
				// Stores 0 under series_last_cache_fav after every toggle, synchronously through
				// commit.
				editor.putInt("series_last_cache_fav", 0);
				editor.commit();
				return;
			}
			case 11: {
				super.onPostExecute(v);

				// The adapter is built over the payload list even when it is empty. The grid is
				// shown and the progress bar hidden either way.
				MultiListAdapter episodeAdapter = new MultiListAdapter(4, (((SerieEpisodes) this.context).getApplicationContext()), (ArrayList) payload);
				((SerieEpisodes) this.context).episodeGrid.setVisibility(View.VISIBLE);
				(((SerieEpisodes) this.context).episodeGrid).setAdapter(episodeAdapter);
				(((SerieEpisodes) this.context).episodeGrid)
						.setOnItemClickListener(new ItemClickListener(this, (ArrayList) payload, 8));

				// eps_scroll_pos defaults to 0 when nothing is stored, which selects the first
				// episode. It is read before saveScrollPos is called with 0 below.
				SharedPreferences intPrefs = (((SerieEpisodes) this.context).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE));

				(((SerieEpisodes) this.context).scrollPos) = Integer.valueOf(intPrefs.getInt("eps_scroll_pos", 0));

				Log.d("ScrollTo", String.valueOf((((SerieEpisodes) this.context).scrollPos)));
				(((SerieEpisodes) this.context).episodeGrid).setSelection((((SerieEpisodes) this.context).scrollPos));
				(((SerieEpisodes) this.context).episodeGrid).requestFocus();
				((SerieEpisodes) this.context).saveScrollPos(0);

				(((SerieEpisodes) this.context).progressBar).setVisibility(View.GONE);
				return;
			}
			case 12: {
				// Each label joins a resource string with a static from HomeActivity. A static
				// that was never set shows as the text null. overlayDelay is not touched by
				// doInBackground, so it shows whatever value HomeActivity already holds.
				super.onPostExecute(v);
				(((SettingsActivity) this.context).tvResButton).setText((((SettingsActivity) this.context).getResources()).getString(R.string.DefaultQuality) + " " + HomeActivity.tvRes);
				(((SettingsActivity) this.context).tvServerButton).setText((((SettingsActivity) this.context).getResources()).getString(R.string.DefaultServer) + " " + HomeActivity.tvServer);
				(((SettingsActivity) this.context).vodResButton).setText((((SettingsActivity) this.context).getResources()).getString(R.string.VODQuality) + " " + HomeActivity.vodRes);
				(((SettingsActivity) this.context).vodServerButton).setText((((SettingsActivity) this.context).getResources()).getString(R.string.VODServer) + " " + HomeActivity.vodServer);
				(((SettingsActivity) this.context).vodAudioButton).setText((((SettingsActivity) this.context).getResources()).getString(R.string.audio) + " " + HomeActivity.vodAudio);
				(((SettingsActivity) this.context).vodSubButton).setText((((SettingsActivity) this.context).getResources()).getString(R.string.subs) + " " + HomeActivity.vodSubs);
				(((SettingsActivity) this.context).delayLabel).setText(String.valueOf((HomeActivity.overlayDelay / 1000)));
				return;
			}
			case 13: {
				super.onPostExecute(v);

				// The adapter is set even when the list is empty after a failed fetch.
				PanelAdapter resAdapter = new PanelAdapter(2, (((SettingsTvRes) this.context).getApplicationContext()), (ArrayList) payload);
				(((SettingsTvRes) this.context).resList).setAdapter(resAdapter);
				return;
			}
			case 14: {
				super.onPostExecute(v);

				// Built the same way as type 13, over isp entries already shaped as value and
				// public_name.
				PanelAdapter serverAdapter = new PanelAdapter(2, (((SettingsTvServer) this.context).getApplicationContext()), (ArrayList) payload);
				(((SettingsTvServer) this.context).listView).setAdapter(serverAdapter);
				return;
			}
			case 15: {
				super.onPostExecute(v);
				Log.e("SportSchedule", payload.toString());
				// A non-empty list shows the grid, with an item click listener over the same list.
				// An empty one hides the grid and shows noLiveText. The loader is hidden in both
				// cases.
				if (((ArrayList) payload).size() != 0) {
					((SportActivity) this.context).sportGrid.setVisibility(View.VISIBLE);

					SportMatchAdapter matchAdapter = new SportMatchAdapter(((SportActivity) this.context), (ArrayList) payload);
					(((SportActivity) this.context).sportGrid).setAdapter(matchAdapter);
					(((SportActivity) this.context).sportGrid).setOnItemClickListener(new ItemClickListener(this, (ArrayList) payload, 14));
				} else{
					(((SportActivity) this.context).sportGrid).setVisibility(View.GONE);
					(((SportActivity) this.context).noLiveText).setVisibility(View.VISIBLE);
				}
				(((SportActivity) this.context).loader).setVisibility(View.GONE);
				return;
			}
			case 16: {
				super.onPostExecute(v);
				// This is the same toggle as type 3, using isFavorite: the label changes from the
				// local flag and the server answer is not read.
				if ((((Tv_Home) this.context).isFavorite)) {
					(((Tv_Home) this.context).isFavorite) = Boolean.FALSE;
					(((Tv_Home) this.context).heroFavButton).setText((((Tv_Home) this.context).getResources()).getString(R.string.addfav));
					return;
				} else{
					(((Tv_Home) this.context).isFavorite) = Boolean.TRUE;
					(((Tv_Home) this.context).heroFavButton).setText((((Tv_Home) this.context).getResources()).getString(R.string.remfav));
					return;
				}
			}
			case 17: {
				super.onPostExecute(v);
				// Same pattern as types 13 and 14, applied to the VOD server list.
				PanelAdapter adapter = new PanelAdapter(2, (((SettingsVodActivity) this.context).getApplicationContext()), (ArrayList) payload);
				(((SettingsVodActivity) this.context).settingsList).setAdapter(adapter);
				return;
			}
			// Also reached by every taskType outside 0 to 17, matching the default branch of
			// doInBackground, and it expects a SettingsVodQuality.
			default: {
				super.onPostExecute(v);
				PanelAdapter adapter = new PanelAdapter(2, (((SettingsVodQuality) this.context).getApplicationContext()), (ArrayList) payload);
				(((SettingsVodQuality) this.context).qualityList).setAdapter(adapter);

			}
		}
	}
}
