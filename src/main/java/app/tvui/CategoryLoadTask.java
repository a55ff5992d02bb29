/*
 * Loads, in the background, either a list of categories or the episodes of one season, then binds
 * the list to a view of the host activity on the UI thread. The category modes read an XML copy
 * cached in app-private storage unless the host asks for a refresh. On a cache miss or a refresh
 * they fetch the XML over the network and rewrite the cache. The episode mode always fetches. Each
 * parsed element becomes a HashMap appended to the shared results list, which onPostExecute hands
 * to a MultiListAdapter and to listeners that keep a reference to this task.
 */
package app.tvui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.bgnung.android.R;
import com.melvizo.tvapp.MovieActivity;
import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.RerunActivity;
import com.melvizo.tvapp.SerieEpisodes;
import com.melvizo.tvapp.SeriesActivity;
import android.support.v7.app.AppCompatActivity;
import xmlapi.XmlApiClient;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Unified AsyncTask used to load/refresh category & episode lists for several
 * activities (selected by {@link #mode}). Parses Category-XML feeds and builds
 * HashMap lists.
 */
public final class CategoryLoadTask extends AsyncTask {
	public static final int DEFAULT_SELECTION = 0;
	/**
	 * Selects the branch in both doInBackground and onPostExecute, and each branch casts host to
	 * one activity class. host must match mode: 0 MovieActivity, 1 PrivateActivity, 2
	 * RerunActivity, 3 SerieEpisodes, anything else SeriesActivity. Otherwise the cast throws
	 * ClassCastException.
	 */
	public final int mode;
	public final AppCompatActivity host;
	/**
	 * In mode 3 this is the season number sent in the query and copied into every episode map. In
	 * the category modes it is only written to the "vodcats_last_cache" preference after a cache
	 * write.
	 */
	public final int season;
	/**
	 * Filled on the worker thread and read in onPostExecute after the task finishes. Nothing
	 * clears it, so a list reused across runs collects duplicates. In mode 3 the same list reaches
	 * EpisodeClickListener, which indexes it by grid position.
	 */
	public final ArrayList results;

	/**
	 * Mode 0 loads movies, 1 private, 2 reruns and 3 the episodes of one season; any other
	 * value loads series.
	 */
	public CategoryLoadTask(AppCompatActivity host, int season,
			ArrayList results, int mode) {

		super();

		this.mode = mode;
		this.host = host;
		this.season = season;
		this.results = results;
	}

	@Override
	public final Object doInBackground(Object[] params) {

		// Every branch returns null; the result is only passed on to super.onPostExecute.
		switch (this.mode) {

			case 0: {
				// Movie categories

				String categoryXml;

				// The endpoint is built from the activity's static apiServer, the api_path string
				// resource and the saved language.
				String url = MovieActivity.apiServer + ((MovieActivity) host).getResources().getString(R.string.api_path) + "cats/get/vod/?lang=" + MovieActivity.languageSaved;
				// The cache file name carries the language, so each language keeps its own cached
				// copy.
				String catfile = "moviecats_" + MovieActivity.languageSaved;
				Log.d("mv_category_url", url);
				MovieActivity context = (MovieActivity) host;
				XmlApiClient client = new XmlApiClient(2);
				// When cacheExpired is false, the cached file is read and the network is used only
				// if that file does not exist yet. When it is true, the else branch always
				// fetches.
				if (!context.cacheExpired) {
					StringBuffer stringBuffer = new StringBuffer("");
					try {
						FileInputStream fileInputStream = context.openFileInput(catfile);
						InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
						try {
							BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
							String inputLine = "";
							// readLine drops line terminators, so the cached XML is rebuilt with
							// all line breaks removed.
							while ((inputLine = bufferedReader.readLine()) != null) {
								stringBuffer.append(inputLine);
							}
						} finally {
							// Closing the reader also closes the FileInputStream. The finally
							// block runs even if readLine throws.
							inputStreamReader.close();
						}
						categoryXml = stringBuffer.toString();
						Log.d("XMLCache (VOD Cats", categoryXml);
					} catch (FileNotFoundException exception) {
						// No cached copy yet: fetch and store it
						categoryXml = client.fetch(url);
						Log.d("XMLURL (VOD Cats", url);
						// A response containing "nosession" is never cached, so the next load goes
						// to the network again instead of reusing it.
						if (!categoryXml.contains("nosession")) {
							try {
								FileOutputStream fileOutputStream = context.openFileOutput(catfile, Context.MODE_PRIVATE);
								try {
									fileOutputStream.write(categoryXml.getBytes());
								} finally {
									fileOutputStream.close();
								}
								// The key is written only after the file write succeeded. Every category
								// mode stores season under the same key, "vodcats_last_cache".
								SharedPreferences.Editor editor = context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
								editor.putInt("vodcats_last_cache", season);
								editor.commit();
							} catch (IOException ioException) {
								ioException.printStackTrace();
							}
						}
					} catch (IOException e1) {
						// A read error other than a missing file leaves the XML empty and does not
						// fall back to the network.
						categoryXml = "";
						e1.printStackTrace();
					}
				} else {
					// Refresh path: always fetch, then overwrite the cache file with the fresh
					// response.
					categoryXml = client.fetch(url);
					Log.d("XMLURL (VOD Cats", url);
					// A write failure only prints a stack trace. categoryXml already holds the
					// fetched text, so the categories are still parsed.
					try {
						if (!categoryXml.contains("nosession")) {
							FileOutputStream fileOutputStream = context.openFileOutput(catfile, Context.MODE_PRIVATE);
							try {
								fileOutputStream.write(categoryXml.getBytes());
							} finally {
								fileOutputStream.close();
							}
							SharedPreferences.Editor editor = context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
							editor.putInt("vodcats_last_cache", season);
							editor.commit();
						}
					} catch (IOException ioException) {
						ioException.printStackTrace();
					}
				}

				Document doc = null;

				try {
					// A DOMException is swallowed and doc stays null. results is then left
					// unchanged and the task still completes normally.
					doc = XmlApiClient.parse(categoryXml);
				} catch (DOMException e) {
				}
				if (doc != null) {
					// getElementsByTagName matches "category" elements at any depth, in document
					// order, and that order becomes the list order.
					NodeList categoryNodes = doc.getElementsByTagName("category");
					for (int k = 0; k < categoryNodes.getLength(); k++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) categoryNodes.item(k);
						// Each category map holds exactly two keys, category_id and category_name,
						// taken from the element's children.
						map.put("category_id", XmlApiClient.getValue(e, "category_id"));
						map.put("category_name", XmlApiClient.getValue(e, "category_name"));
						results.add(map);
					}
				}
				return null;
			}

			case 1: {

				// Private categories

				String categoryXml;
				// Uses a different endpoint and cache prefix than mode 0 but follows the same
				// read-cache, fetch and store sequence.
				String query = PrivateActivity.apiServer + ((PrivateActivity) host).getResources().getString(R.string.api_path) + "cats/get/xxx_v2/?lang=" + PrivateActivity.language;
				String catfile = "xxxcats_" + PrivateActivity.language;
				PrivateActivity context = (PrivateActivity) host;
				XmlApiClient client = new XmlApiClient(2);
				// needsRefresh plays the role that cacheExpired plays for movies.
				if (!context.needsRefresh) {
					final StringBuffer catData = new StringBuffer("");
					try {
						FileInputStream fis = ((PrivateActivity) host).openFileInput(catfile);
						InputStreamReader isr = new InputStreamReader(fis);
						try {
							BufferedReader buffreader = new BufferedReader(isr);
							String readString = "";
							while ((readString = buffreader.readLine()) != null) {
								catData.append(readString);
							}
						} finally {
							isr.close();
						}
						categoryXml = catData.toString();
						Log.d("XMLCache (XXX Cats", categoryXml);
					} catch (FileNotFoundException e3) {
						categoryXml = client.fetch(query);
						Log.d("XMLURL (XXX Cats", query);
						if (!categoryXml.contains("nosession")) {
							try {
								FileOutputStream fos = context.openFileOutput(catfile, Context.MODE_PRIVATE);
								try {
									fos.write(categoryXml.getBytes());
								} finally {
									fos.close();
								}
								SharedPreferences userInfo = context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
								// This overwrites the same "vodcats_last_cache" key that the movie
								// branch writes.
								userInfo.edit().putInt("vodcats_last_cache", season).commit();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e1) {
						categoryXml = "";
						e1.printStackTrace();
					}
				} else {
					categoryXml = client.fetch(query);
					Log.d("XMLURL (XXX Cats", query);
					try {
						if (!categoryXml.contains("nosession")) {
							FileOutputStream fos = context.openFileOutput(catfile, Context.MODE_PRIVATE);
							try {
								fos.write(categoryXml.getBytes());
							} finally {
								fos.close();
							}
							SharedPreferences userInfo = context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
							userInfo.edit().putInt("vodcats_last_cache", season).commit();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				Document doc = null;

				try {
					doc = XmlApiClient.parse(categoryXml);
				} catch (DOMException e) {
				}
				if (doc != null) {
					NodeList categoryNodes = doc.getElementsByTagName("category");
					for (int k = 0; k < categoryNodes.getLength(); k++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) categoryNodes.item(k);
						map.put("category_id", XmlApiClient.getValue(e, "category_id"));
						map.put("category_name", XmlApiClient.getValue(e, "category_name"));
						results.add(map);
					}
				}
				return null;
			}

			case 2: {

				// Rerun categories

				String categoryXml;
				// Rerun categories come from their own endpoint and are cached under "reruncats_"
				// plus the language.
				String query = RerunActivity.apiServer + ((RerunActivity) host).getResources().getString(R.string.api_path) + "cats/get/reruns/?lang=" + RerunActivity.language;
				String catfile = "reruncats_" + RerunActivity.language;
				RerunActivity context = (RerunActivity) host;
				XmlApiClient client = new XmlApiClient(2);
				// refreshDue is the rerun activity's refresh flag; false means try the cached file
				// first.
				if (!context.refreshDue) {
					final StringBuffer catData = new StringBuffer("");
					try {
						FileInputStream fis = ((RerunActivity) host).openFileInput(catfile);
						InputStreamReader isr = new InputStreamReader(fis);
						try {
							BufferedReader buffreader = new BufferedReader(isr);
							String readString = "";
							while ((readString = buffreader.readLine()) != null) {
								catData.append(readString);
							}
						} finally {
							isr.close();
						}
						categoryXml = catData.toString();
						Log.d("XMLCache (Rerun Cats", categoryXml);
					} catch (FileNotFoundException ignored) {
						categoryXml = client.fetch(query);
						Log.d("XMLURL (Rerun Cats", query);
						if (!categoryXml.contains("nosession")) {
							try {
								FileOutputStream fos = ((RerunActivity) host).openFileOutput(catfile, Context.MODE_PRIVATE);
								try {
									fos.write(categoryXml.getBytes());
								} finally {
									fos.close();
								}
								SharedPreferences userInfo = context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
								userInfo.edit().putInt("vodcats_last_cache", season).commit();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e1) {
						categoryXml = "";
						e1.printStackTrace();
					}
				} else {
					categoryXml = client.fetch(query);
					Log.d("XMLURL (Rerun Cats", query);
					try {
						if (!categoryXml.contains("nosession")) {
							FileOutputStream fos = context.openFileOutput(catfile, Context.MODE_PRIVATE);
							try {
								fos.write(categoryXml.getBytes());
							} finally {
								fos.close();
							}
							SharedPreferences userInfo = context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
							userInfo.edit().putInt("vodcats_last_cache", season).commit();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				Document doc = null;

				try {
					doc = XmlApiClient.parse(categoryXml);
				} catch (DOMException e) {
				}
				if (doc != null) {
					NodeList categoryNodes = doc.getElementsByTagName("category");
					for (int k = 0; k < categoryNodes.getLength(); k++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) categoryNodes.item(k);
						map.put("category_id", XmlApiClient.getValue(e, "category_id"));
						map.put("category_name", XmlApiClient.getValue(e, "category_name"));
						results.add(map);
					}
				}
				return null;
			}

			case 3: {

				// Episode list of one season

				XmlApiClient client = new XmlApiClient(2);
				// The query carries the series code, the season and the logged-in session. Episode
				// lists are never cached.
				String query = SerieEpisodes.apiServer + ((SerieEpisodes) host).getResources().getString(R.string.api_path) + "series/get/episodes/?serie_code=" + ((SerieEpisodes) host).serieCode + "&season=" + season + "&user_loggedsession=" + SerieEpisodes.session;
				String resp = client.fetch(query);
				// The session part of the URL is left out of the log
				Log.e("xmlurl", query.substring(0, query.indexOf("&user_loggedsession=")));
				Log.e("XML", resp);
				Document episodeDoc = null;

				try {
					episodeDoc = XmlApiClient.parse(resp);
				} catch (DOMException ignored) {
				}
				if (episodeDoc != null) {
					NodeList episodeNodes = episodeDoc.getElementsByTagName("episode");
					for (int k = 0; k < episodeNodes.getLength(); k++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) episodeNodes.item(k);
						// serie_code and selected_season are copied into every map, so each grid
						// item carries them when clicked. EpisodeClickListener reads serie_code,
						// ep_number, ep_title, ep_id and episode_lastposition from these maps.
						map.put("serie_code", String.valueOf(((SerieEpisodes) host).serieCode));
						map.put("selected_season", String.valueOf(season));
						map.put("ep_id", XmlApiClient.getValue(e, "ep_id"));
						map.put("ep_number", XmlApiClient.getValue(e, "ep_number"));
						map.put("ep_title", XmlApiClient.getValue(e, "ep_title"));
						map.put("ep_subtitles", XmlApiClient.getValue(e, "ep_subtitles"));
						map.put("ep_audios", XmlApiClient.getValue(e, "ep_audios"));
						map.put("ep_thumbnail", XmlApiClient.getValue(e, "ep_thumbnail"));
						map.put("available_res", XmlApiClient.getValue(e, "available_res"));
						// Passed on to playEpisode as the last playback position of the episode.
						map.put("episode_lastposition", XmlApiClient.getValue(e, "episode_lastposition"));
						map.put("ep_duration", XmlApiClient.getValue(e, "ep_duration"));
						map.put("has_mkv", XmlApiClient.getValue(e, "has_mkv"));
						// A rerun episode also names its broadcast.
						map.put("start_time", XmlApiClient.getValue(e, "start_time"));
						map.put("channel", XmlApiClient.getValue(e, "channel"));
						results.add(map);
					}
				}
				return null;
			}

			default: {
				// Series categories

				String query = SeriesActivity.apiServer + ((SeriesActivity) host).getResources().getString(R.string.api_path) + "cats/get/series/?lang=" + SeriesActivity.language;
				String catfile = "seriescats_" + SeriesActivity.language;
				String categoryXml;
				SeriesActivity context = (SeriesActivity) host;
				XmlApiClient client = new XmlApiClient(2);
				// Same cache-first flow as the other category modes, controlled by
				// SeriesActivity.needsRefresh.
				if (!context.needsRefresh) {
					final StringBuffer catData = new StringBuffer("");
					try {
						FileInputStream fis = ((SeriesActivity) host).openFileInput(catfile);
						InputStreamReader isr = new InputStreamReader(fis);
						try {
							BufferedReader buffreader = new BufferedReader(isr);
							String readString = "";
							while ((readString = buffreader.readLine()) != null) {
								catData.append(readString);
							}
						} finally {
							isr.close();
						}
						categoryXml = catData.toString();
						Log.d("XMLCache (Series Cats", categoryXml);
					} catch (FileNotFoundException ignored) {
						categoryXml = client.fetch(query);
						Log.d("XMLURL (Series Cats", query);
						if (!categoryXml.contains("nosession")) {
							try {
								FileOutputStream fos = context.openFileOutput(catfile, Context.MODE_PRIVATE);
								try {
									fos.write(categoryXml.getBytes());
								} finally {
									fos.close();
								}
								SharedPreferences userInfo = context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
								userInfo.edit().putInt("vodcats_last_cache", season).commit();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e1) {
						categoryXml = "";
						e1.printStackTrace();
					}
				} else {
					categoryXml = client.fetch(query);
					Log.d("XMLURL (Series Cats", query);
					try {
						if (!categoryXml.contains("nosession")) {
							FileOutputStream fos = context.openFileOutput(catfile, Context.MODE_PRIVATE);
							try {
								fos.write(categoryXml.getBytes());
							} finally {
								fos.close();
							}
							SharedPreferences userInfo = context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
							// The series branch also writes its season to the shared
							// "vodcats_last_cache" key.
							userInfo.edit().putInt("vodcats_last_cache", season).commit();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				Document doc = null;

				try {
					doc = XmlApiClient.parse(categoryXml);
				} catch (DOMException e) {
				}
				if (doc != null) {
					NodeList categoryNodes = doc.getElementsByTagName("category");
					for (int k = 0; k < categoryNodes.getLength(); k++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) categoryNodes.item(k);
						map.put("category_id", XmlApiClient.getValue(e, "category_id"));
						map.put("category_name", XmlApiClient.getValue(e, "category_name"));
						results.add(map);
					}
				}
				return null;
			}
		}
	}

	@Override
	public final void onPostExecute(Object result) {

		// Runs on the UI thread once doInBackground has returned, so views can be touched here.
		switch (this.mode) {

			case 0: {
				// Movie categories

				MovieActivity context = (MovieActivity) host;
				super.onPostExecute(result);
				// Each category mode builds MultiListAdapter with type 0; only the episode mode
				// uses a different type.
				MultiListAdapter adapter = new MultiListAdapter(0, context, this.results);
				context.catGallery.setAdapter(adapter);
				// The listener receives this task, so it can reach host and results. Each mode
				// passes its own first argument: 0, 2, 4 or 9.
				context.catGallery.setOnItemSelectedListener(new CategorySpinnerListener(0, this));
				// The loading indicator is hidden only after the adapter and listener are in
				// place.
				context.loader.setVisibility(View.GONE);
				// Restores the category position the activity last stored in lastCatPos.
				context.catGallery.setSelection(context.lastCatPos);
				break;
			}

			case 1: {
				// Private categories

				PrivateActivity context = (PrivateActivity) host;
				super.onPostExecute(result);
				MultiListAdapter adapter = new MultiListAdapter(0, context, this.results);
				context.categoryGallery.setAdapter(adapter);
				context.categoryGallery.setOnItemSelectedListener(new CategorySpinnerListener(2, this));
				context.loader.setVisibility(View.GONE);
				context.categoryGallery.setSelection(context.lastCatPos);
				break;
			}

			case 2: {
				// Rerun categories

				RerunActivity context = (RerunActivity) host;
				super.onPostExecute(result);
				MultiListAdapter adapter = new MultiListAdapter(0, context, this.results);
				context.categoryGallery.setAdapter(adapter);
				context.categoryGallery.setOnItemSelectedListener(new CategorySpinnerListener(4, this));
				context.progressBar.setVisibility(View.GONE);
				// The rerun screen keeps its last category position in rerunCatPos rather than
				// lastCatPos.
				context.categoryGallery.setSelection(context.rerunCatPos);
				break;
			}

			case 3: {
				// Episode list

				SerieEpisodes context = (SerieEpisodes) host;
				super.onPostExecute(result);
				// Built with the application context rather than the activity, using adapter type
				// 4.
				MultiListAdapter adapter = new MultiListAdapter(4, context.getApplicationContext(), this.results);
				// The grid is made visible before it gets its adapter and click listener.
				context.episodeGrid.setVisibility(View.VISIBLE);
				context.episodeGrid.setAdapter(adapter);
				// The listener gets the same results list as the adapter, so a clicked position
				// indexes the matching episode map.
				context.episodeGrid.setOnItemClickListener(new EpisodeClickListener(this, season, this.results));
				context.progressBar.setVisibility(View.GONE);
				break;
			}

			default: {
				// Series categories

				SeriesActivity context = (SeriesActivity) host;
				super.onPostExecute(result);
				MultiListAdapter adapter = new MultiListAdapter(0, context, this.results);
				context.categoryGallery.setAdapter(adapter);
				// Series categories use listener code 9 and restore lastCatPos like the movie and
				// private modes.
				context.categoryGallery.setOnItemSelectedListener(new CategorySpinnerListener(9, this));
				context.progressBar.setVisibility(View.GONE);
				context.categoryGallery.setSelection(context.lastCatPos);
				break;
			}
		}
	}
}
