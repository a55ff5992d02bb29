/*
 * Turns a click on a list row into the action for one screen, picked by the integer kind fixed at
 * construction. Each entry of items is a HashMap of string fields whose keys depend on the screen,
 * and the click position picks the entry. The host supplies the Activity, either directly or
 * through a task's activity or context field. Settings screens send the row's value to the API
 * server and finish. Catalogue, channel and search screens copy row fields into Intent extras for
 * a details or player screen, and package screens show confirmation dialogs. Each kind casts host
 * to its own type, so the kind and host passed to the constructor must match.
 */
package app.tvui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import xmlapi.XmlApiClient;

import com.bgnung.android.R;
import com.melvizo.tvapp.ActivityPackage;
import com.melvizo.tvapp.ActivityPay_phone;
import com.melvizo.tvapp.MovieActivity;
import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.PackagesActivity;
import com.melvizo.tvapp.PinActivity;
import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.RerunActivity;
import com.melvizo.tvapp.SearchActivity;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SerieEpisodes;
import com.melvizo.tvapp.SeriesActivity;
import com.melvizo.tvapp.SettingsTvRes;
import com.melvizo.tvapp.SettingsTvServer;
import com.melvizo.tvapp.SettingsVodAudio;
import com.melvizo.tvapp.SettingsVodSubs;
import com.melvizo.tvapp.SportActivity;
import com.melvizo.tvapp.SportChannelsActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.melvizo.tvapp.VodPlayer2;
import com.melvizo.tvapp.SettingsVodActivity;
import com.melvizo.tvapp.SettingsVodQuality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * One instance serves one list. All three fields are final, so the dispatch kind, the host and the
 * row list stay the same for the listener's lifetime. Nothing is recomputed per click beyond
 * reading the clicked row.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Chooses the branch in onItemClick. Values 0 to 15 have their own case, and any other value,
     * including negatives, runs the SettingsVodQuality branch.
     */
    public final int kind;
    /**
     * Typed as Object because its concrete type depends on kind. It is an ActivityApiTask for 0,
     * 1, 2, 5, 6 and 9, a ContentLoadTask for 3 and 4, and an XmlLoadTask for 8 and 14. For 7 it
     * is SerieDetails itself, and for 10 to 13, 15 and the default it is the matching settings
     * activity.
     */
    public final Object host;
    /**
     * Raw list whose elements are cast to HashMap on every access. The click position indexes it
     * directly, so its order must match the adapter's rows. A position past its end throws
     * IndexOutOfBoundsException.
     */
    public final ArrayList items;

    /**
     * Stores the three arguments as given, with no checks. A mismatched kind and host only
     * surfaces later, as a ClassCastException on the first click.
     */
    public ItemClickListener(Object host, ArrayList items, int kind) {
        this.kind = kind;
        this.host = host;
        this.items = items;
    }

    /**
     * Kind 13. Builds a prefsub request from SettingsVodSubs' static apiServer and session, the
     * api_path string resource and the row's value field, then closes the screen. The fetch result
     * is not examined here, so the screen finishes the same way whatever the server returns.
     */
    private final void saveSubtitleLanguage(int i) {
        SettingsVodSubs subsActivity = (SettingsVodSubs) this.host;
        XmlApiClient apiClient = new XmlApiClient(2);
        // For a row whose value is "en", the URL ends in
        // "settings/prefsub/set/?user_loggedsession=" plus the session, followed by "&lang=en".
        // The session comes before the language, the same order the audio-language case uses.
        String url = SettingsVodSubs.apiServer + subsActivity.getResources().getString(R.string.api_path)
                + "settings/prefsub/set/?user_loggedsession=" + SettingsVodSubs.session + "&lang="
                + (String) ((HashMap) this.items.get(i)).get("value");
        apiClient.fetch(url);
        // Called after fetch returns, so the request has at least been issued before the screen
        // closes.
        subsActivity.finish();
    }

    /**
     * Opens a sports match. The host is an XmlLoadTask whose activity must be a SportActivity, and
     * channel1 and channel2 must not be null because equals is called on them.
     */
    private final void openSportMatch(int i) {
        // The XmlLoadTask only supplies the Activity through its context field. No other part of
        // the task is used.
        XmlLoadTask screenHolder = (XmlLoadTask) this.host;
        ArrayList rows = this.items;
        // Both channel fields are read as plain strings. A row with a missing key yields null, and
        // the equals checks below then throw NullPointerException.
        String channel1 = (String) ((HashMap) rows.get(i)).get("match_channel1");
        String channel2 = (String) ((HashMap) rows.get(i)).get("match_channel2");
        String channel1Icon = (String) ((HashMap) rows.get(i)).get("match_channel1_icon");
        String channel2Icon = (String) ((HashMap) rows.get(i)).get("match_channel2_icon");
        String matchTitle = (String) ((HashMap) rows.get(i)).get("match_title");
        // Cast to SportActivity later in both branches, so a loader attached to any other screen
        // fails there.
        Activity hostActivity = screenHolder.context;
        // A match shown on two channels opens the channel picker
        if (!channel1.equals("na") && !channel2.equals("na")) {
            // Only the channel codes, icons and title travel in the extras. The single-channel
            // path below goes through SportActivity's static fields instead.
            SportActivity sportActivity = (SportActivity) hostActivity;
            Intent channelsIntent = new Intent(sportActivity, SportChannelsActivity.class);
            channelsIntent.putExtra("CHANNELICON1", channel1Icon);
            channelsIntent.putExtra("CHANNELICON2", channel2Icon);
            channelsIntent.putExtra("match_channel1", channel1);
            channelsIntent.putExtra("match_channel2", channel2);
            channelsIntent.putExtra("match_title", matchTitle);
            sportActivity.startActivity(channelsIntent);
        } else {
            // These three statics on the SportActivity class are shared state. They are written
            // before either player path runs, and the in-app path reads them straight back into
            // the Intent. Any other code reading them sees the last match clicked.
            SportActivity.channelCode = (String) ((HashMap) rows.get(i)).get("match_channel1");
            SportActivity.channelIcon = (String) ((HashMap) rows.get(i)).get("match_channel1_icon");
            SportActivity.matchTitle = (String) ((HashMap) rows.get(i)).get("match_title");
            SportActivity sportActivity = (SportActivity) hostActivity;
            // externalPlayer chooses between resolving the stream through RequestTask and opening
            // the in-app TvExoPlayerActivityNative screen.
            if (sportActivity.externalPlayer) {
                String channelCode = SportActivity.channelCode;
                String title = SportActivity.matchTitle;
                // A one-element array starting as an empty string gives RequestTask a slot it can
                // write into. The title is the match title rather than a channel name.
                String[] streamUrl = new String[]{""};
                SportActivity.channelCode = channelCode;
                // The task is constructed before the PIN check. When the PIN screen opens instead,
                // this instance is never executed.
                AsyncTask task = new RequestTask(sportActivity, channelCode, streamUrl, title, 5);
                // Codes containing "xxx-" are gated by privateEnabled. If it is false, PinActivity
                // opens with from set to "tv" and nothing plays. Every other code runs the task at
                // once.
                if (channelCode.contains("xxx-")) {
                    if (!sportActivity.privateEnabled) {
                        Intent pinIntent = new Intent(sportActivity, PinActivity.class);
                        pinIntent.putExtra("from", "tv");
                        sportActivity.startActivity(pinIntent);
                    } else {
                        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing
                        // behind other AsyncTasks on the default serial executor.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sportActivity);
                    }
                } else {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sportActivity);
                }
            } else {
                // Only the channel code and icon are passed. Unlike the private-channel case, no
                // name or list positions are added.
                Intent playerIntent = new Intent(sportActivity, TvExoPlayerActivityNative.class);
                // Logged at error level under the tag sentdata on every in-app play.
                Log.e("sentdata", SportActivity.channelCode + "," + SportActivity.channelIcon);
                playerIntent.putExtra("LASTCHANNEL", SportActivity.channelCode);
                playerIntent.putExtra("LASTCHANNELICON", SportActivity.channelIcon);
                sportActivity.startActivity(playerIntent);
            }
        }
    }

    /**
     * Kind 15. Sends the row's value as the sv setting with set=1, then finishes the settings
     * screen. With value "2" the query becomes "settings/?set=1&sv=2&user_loggedsession=" followed
     * by the session. It shares the request shape of the qv, res_v3 and server_v3 cases.
     */
    private final void saveVodSetting(int i) {
        SettingsVodActivity vodActivity = (SettingsVodActivity) this.host;
        new XmlApiClient(2).fetch(
                SettingsVodActivity.apiServer + vodActivity.getResources().getString(R.string.api_path)
                        + "settings/?set=1&sv=" + (String) ((HashMap) this.items.get(i)).get("value")
                        + "&user_loggedsession=" + SettingsVodActivity.session
        );
        // The screen closes without waiting on or checking the server's answer.
        vodActivity.finish();
    }

    /**
     * Stores the qv setting the same way as the sv setting, against SettingsVodQuality's server and
     * session.
     */
    private final void saveVodQuality(int i) {
        SettingsVodQuality qualityActivity = (SettingsVodQuality) this.host;
        new XmlApiClient(2).fetch(
                SettingsVodQuality.apiServer + qualityActivity.getResources().getString(R.string.api_path)
                        + "settings/?set=1&qv=" + (String) ((HashMap) this.items.get(i)).get("value")
                        + "&user_loggedsession=" + SettingsVodQuality.session
        );
        // Same close-after-request order as the other settings branches.
        qualityActivity.finish();
    }

    /**
     * parent, view and the row id j are not used. Everything is derived from the position i,
     * this.kind, this.items and this.host. Each case ends with return, so no case falls through
     * into the next.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int i, long j) {
        // Local copies of the final fields keep each case short. They refer to the same objects,
        // so the list is not copied.
        int kind = this.kind;
        ArrayList rows = this.items;
        Object host = this.host;
        switch (kind) {
            // Package purchase on ActivityPackage. The row's price is compared with the activity's
            // position field, and the result leads to a confirm dialog, the phone payment screen
            // or a contact-reseller notice.
            case 0: {
                ActivityApiTask task = (ActivityApiTask) host;

                String packageCode = (String) ((HashMap) rows.get(i)).get("package_code");
                // A missing or non-numeric package_price makes Integer.valueOf throw
                // NumberFormatException before any dialog appears.
                Integer price = Integer.valueOf((String) ((HashMap) rows.get(i)).get("package_price"));
                ActivityPackage packageActivity = (ActivityPackage) task.activity;
                // The price is unboxed and compared with position. For example, 100 against a
                // price of 80 opens the confirmation, while 50 falls through to the checks below.
                if (packageActivity.position >= price) {
                    // fromHtml(...).toString() keeps only the plain text, with <br> turned into
                    // line breaks. The white colour and bold markup are not applied to the
                    // message, while the button labels below keep their spans because they are
                    // passed as CharSequence.
                    String confirmationMessage = Html.fromHtml("<font color='#ffffff'><b>" + packageActivity.getResources().getString(R.string.confirm_package_title) + "</b><br><br>" + packageActivity.getResources().getString(R.string.confirm_package_text) + "</font>").toString();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(packageActivity);
                    alertDialogBuilder.setMessage(confirmationMessage);
                    alertDialogBuilder.setNegativeButton(Html.fromHtml("<font color='#ffffff'>" + packageActivity.getResources().getString(R.string.generic_no) + "</font>"), null);
                    // Only the OK button has a handler. DialogClickHandler receives 0, the task
                    // and the package code, and what it then does is up to that class. The
                    // negative button passes null, which just dismisses the dialog.
                    alertDialogBuilder.setPositiveButton(Html.fromHtml("<font color='#ffffff'>" + packageActivity.getResources().getString(R.string.generic_ok) + "</font>"), new DialogClickHandler(0, task, packageCode));

                    AlertDialog confirmationDialog = alertDialogBuilder.create();
                    // show() must come before getButton(). AlertDialog creates its buttons when
                    // first shown, so getButton returns null earlier and the styling calls would
                    // throw.
                    confirmationDialog.show();

                    Button noButton = confirmationDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Button yesButton = confirmationDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                    // Both buttons get the same dark background and are made focusable so a
                    // remote's D-pad can move between them. FocusColorListener then recolours each
                    // one as focus changes.
                    noButton.setBackgroundColor(Color.parseColor("#333333"));
                    noButton.setFocusable(true);
                    yesButton.setBackgroundColor(Color.parseColor("#333333"));
                    yesButton.setFocusable(true);

                    noButton.setOnFocusChangeListener(new FocusColorListener(noButton, 0));
                    yesButton.setOnFocusChangeListener(new FocusColorListener(yesButton, 1));
                    return;
                }
                // Reached only when the price exceeds position. A non-zero index sends the user to
                // ActivityPay_phone with the package code and price.
                if (packageActivity.index != 0) {
                    Intent intent1 = new Intent(packageActivity, ActivityPay_phone.class);
                    intent1.putExtra("PACKAGE_CODE", packageCode);
                    // price is an Integer object, so Java resolves this to putExtra(String,
                    // Serializable) rather than the int overload. The receiver must read it as a
                    // Serializable, because getIntExtra would return its default.
                    intent1.putExtra("PACKAGE_PRICE", price);
                    packageActivity.startActivity(intent1);
                    return;
                }

                // Reached only when the price is above position and index is 0. The single
                // button is the negative one, hence getButton(DialogInterface.BUTTON_NEGATIVE).
                String rejectionMessage = Html.fromHtml("<font color='#ffffff'><b>" + packageActivity.getResources().getString(R.string.confirm_package_title) + "</b><br><br>" + packageActivity.getResources().getString(R.string.package_contact_reseller) + "</font>").toString();
                // Same styling pattern as the confirmation, but with a single OK on the negative
                // slot and no click handler, so pressing it only dismisses the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(packageActivity);
                alertDialogBuilder.setMessage(rejectionMessage);
                alertDialogBuilder.setNegativeButton(Html.fromHtml("<font color='#ffffff'>" + packageActivity.getResources().getString(R.string.generic_ok) + "</font>"), null);
                AlertDialog rejectionDialog = alertDialogBuilder.create();
                rejectionDialog.show();

                Button closeButton = rejectionDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                closeButton.setBackgroundColor(Color.parseColor("#333333"));
                closeButton.setFocusable(true);
                // The focus listener gets the identifier 2 here, while the confirmation's buttons
                // use 0 and 1.
                closeButton.setOnFocusChangeListener(new FocusColorListener(closeButton, 2));
                return;
            }
            // Movie grid on MovieActivity. The clicked position is saved as movie_scroll_pos in
            // the private preferences file before the details screen opens.
            case 1:
                ActivityApiTask movieTask = (ActivityApiTask) host;
                Activity activityInstance = (MovieActivity) movieTask.activity;
                SharedPreferences sharedPrefs = activityInstance.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("movie_scroll_pos", i);
                // commit() writes synchronously before the next screen starts, so the saved
                // position is already on disk when MovieActivity comes back. Its boolean result is
                // ignored.
                editor.commit();

                // Each content_* field is forwarded under a movie_* key. content_lastpos becomes
                // lastpos, while available_res and has_mkv keep their names. A key missing from
                // the row yields null, which is stored as a null extra rather than omitted.
                String movieCode = (String) ((HashMap) rows.get(i)).get("content_code");
                String movieName = (String) ((HashMap) rows.get(i)).get("content_name_en");
                String movieYoutubeId = (String) ((HashMap) rows.get(i)).get("content_youtubeid");
                String moviePoster = (String) ((HashMap) rows.get(i)).get("content_poster");
                String movieBackground = (String) ((HashMap) rows.get(i)).get("content_background");
                String movieDirector = (String) ((HashMap) rows.get(i)).get("content_director");
                String movieActors = (String) ((HashMap) rows.get(i)).get("content_actors");
                String movieYear = (String) ((HashMap) rows.get(i)).get("content_year");
                String movieStudio = (String) ((HashMap) rows.get(i)).get("content_studio");
                String movieCountry = (String) ((HashMap) rows.get(i)).get("content_country");
                String movieRuntime = (String) ((HashMap) rows.get(i)).get("content_runtime");
                String movieRating = (String) ((HashMap) rows.get(i)).get("content_rating");
                String movieImdbRating = (String) ((HashMap) rows.get(i)).get("content_imdbrating");
                String movieAvailableRes = (String) ((HashMap) rows.get(i)).get("available_res");
                String movieDescription = (String) ((HashMap) rows.get(i)).get("content_description");
                String movieAudio = (String) ((HashMap) rows.get(i)).get("content_audio");
                String movieAudioId = (String) ((HashMap) rows.get(i)).get("content_audio_id");
                String movieSubtitles = (String) ((HashMap) rows.get(i)).get("content_subtitles");
                String movieLastPos = (String) ((HashMap) rows.get(i)).get("content_lastpos");
                String movieHasMkv = (String) ((HashMap) rows.get(i)).get("has_mkv");

                // Unlike the search path for movies, this Intent also carries movie_audio_id, and
                // it reads available_res instead of content_available_res.
                Intent movieDetailsIntent = new Intent(activityInstance, MovieDetails.class);
                movieDetailsIntent.putExtra("movie_code", movieCode);
                movieDetailsIntent.putExtra("movie_name_en", movieName);
                movieDetailsIntent.putExtra("movie_youtubeid", movieYoutubeId);
                movieDetailsIntent.putExtra("movie_director", movieDirector);
                movieDetailsIntent.putExtra("movie_actors", movieActors);
                movieDetailsIntent.putExtra("movie_year", movieYear);
                movieDetailsIntent.putExtra("movie_studio", movieStudio);
                movieDetailsIntent.putExtra("movie_country", movieCountry);
                movieDetailsIntent.putExtra("movie_runtime", movieRuntime);
                movieDetailsIntent.putExtra("movie_poster", moviePoster);
                movieDetailsIntent.putExtra("movie_background", movieBackground);
                movieDetailsIntent.putExtra("movie_rating", movieRating);
                movieDetailsIntent.putExtra("movie_imdbrating", movieImdbRating);
                movieDetailsIntent.putExtra("available_res", movieAvailableRes);
                movieDetailsIntent.putExtra("movie_description", movieDescription);
                movieDetailsIntent.putExtra("movie_audio", movieAudio);
                movieDetailsIntent.putExtra("movie_audio_id", movieAudioId);
                movieDetailsIntent.putExtra("movie_subtitles", movieSubtitles);
                movieDetailsIntent.putExtra("lastpos", movieLastPos);
                movieDetailsIntent.putExtra("has_mkv", movieHasMkv);
                activityInstance.startActivity(movieDetailsIntent);
                return;
            // Package purchase on PackagesActivity. The logic matches kind 0 but compares against
            // selectedPosition, uses standard title and message strings, and has no payment-screen
            // branch. For example, with selectedPosition 100, a price of 80 opens the confirmation
            // and a price of 120 shows the top-up notice.
            case 2: {
                ActivityApiTask task = (ActivityApiTask) host;

                String packageCode2 = (String) ((HashMap) rows.get(i)).get("package_code");
                // The same NumberFormatException applies as in kind 0 if package_price is missing
                // or not an integer.
                Integer price = Integer.valueOf((String) ((HashMap) rows.get(i)).get("package_price"));
                PackagesActivity packagesActivity = (PackagesActivity) task.activity;
                if (packagesActivity.selectedPosition >= price) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(packagesActivity);
                    alertDialogBuilder.setTitle(packagesActivity.getResources().getString(R.string.confirm_package_title));
                    alertDialogBuilder.setMessage(packagesActivity.getResources().getString(R.string.confirm_package_text));
                    alertDialogBuilder.setNegativeButton(packagesActivity.getResources().getString(R.string.generic_no), null);
                    // The handler is built with 2 instead of 0, so DialogClickHandler can tell
                    // this screen's purchases from ActivityPackage's.
                    alertDialogBuilder.setPositiveButton(packagesActivity.getResources().getString(R.string.generic_ok), new DialogClickHandler(2, task, packageCode2));
                    AlertDialog confirmationDialog = alertDialogBuilder.create();
                    confirmationDialog.show();
                    // On phones the dialog spans the full width.
                    if (Objects.equals(packagesActivity.screenType, "phone")) {
                        // getWindow() is valid here because show() has already run. MATCH_PARENT
                        // by WRAP_CONTENT widens the dialog without changing its height.
                        confirmationDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    Button noButton = confirmationDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Button yesButton = confirmationDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                    // Focus starts on the No button, so an accidental confirm press does not buy
                    // the package.
                    noButton.requestFocus();
                    // Both buttons reuse the activity's single itemLayoutParams object, so a
                    // change to it later affects every view that shares it.
                    noButton.setLayoutParams(packagesActivity.itemLayoutParams);
                    yesButton.setLayoutParams(packagesActivity.itemLayoutParams);
                    noButton.setBackgroundResource(R.drawable.buttons);
                    yesButton.setBackgroundResource(R.drawable.buttons);
                    return;
                }
                // Any price above selectedPosition ends here. The title and message are fixed
                // English strings rather than resources.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(packagesActivity);
                alertDialogBuilder.setTitle("Not enough points!");
                alertDialogBuilder.setMessage("Please Top Up First");
                alertDialogBuilder.setNegativeButton(packagesActivity.getResources().getString(R.string.generic_ok), null);
                AlertDialog rejectionDialog = alertDialogBuilder.create();
                rejectionDialog.show();
                if (Objects.equals(packagesActivity.screenType, "phone")) {
                    rejectionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                Button closeButton = rejectionDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                closeButton.requestFocus();
                closeButton.setLayoutParams(packagesActivity.itemLayoutParams);
                closeButton.setBackgroundResource(R.drawable.buttons);
                return;
            }
            // Private catalogue on PrivateActivity, reached through ContentLoadTask. It saves the
            // position as xxx_scroll_pos, then plays the title directly instead of opening a
            // details screen.
            case 3:
                ContentLoadTask privateTask = (ContentLoadTask) host;
                PrivateActivity activityInstance8 = privateTask.activity;
                SharedPreferences sharedPrefs8 = activityInstance8.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor8 = sharedPrefs8.edit();
                editor8.putInt("xxx_scroll_pos", i);
                editor8.commit();

                // All the row's content fields are read, but only the code, the English name, the
                // last position and the content_youtubeid field are used further down.
                String movieCode8 = (String) ((HashMap) rows.get(i)).get("content_code");
                String movieName8 = (String) ((HashMap) rows.get(i)).get("content_name_en");
                String movieYoutubeId8 = (String) ((HashMap) rows.get(i)).get("content_youtubeid");
                String moviePoster8 = (String) ((HashMap) rows.get(i)).get("content_poster");
                String movieBackground8 = (String) ((HashMap) rows.get(i)).get("content_background");
                String movieDirector8 = (String) ((HashMap) rows.get(i)).get("content_director");
                String movieActors8 = (String) ((HashMap) rows.get(i)).get("content_actors");
                String movieYear8 = (String) ((HashMap) rows.get(i)).get("content_year");
                String movieStudio8 = (String) ((HashMap) rows.get(i)).get("content_studio");
                String movieRuntime8 = (String) ((HashMap) rows.get(i)).get("content_runtime");
                String movieRating8 = (String) ((HashMap) rows.get(i)).get("content_rating");
                String movieImdbRating8 = (String) ((HashMap) rows.get(i)).get("content_imdbrating");
                String movieAvailableRes8 = (String) ((HashMap) rows.get(i)).get("available_res");
                String movieDescription8 = (String) ((HashMap) rows.get(i)).get("content_description");
                String movieAudio8 = (String) ((HashMap) rows.get(i)).get("content_audio");
                String movieAudioId8 = (String) ((HashMap) rows.get(i)).get("content_audio_id");
                String movieSubtitles8 = (String) ((HashMap) rows.get(i)).get("content_subtitles");
                String movieLastPos8 = (String) ((HashMap) rows.get(i)).get("content_lastpos");
                String movieHasMkv8 = (String) ((HashMap) rows.get(i)).get("has_mkv");

                // Four row values are parked in activity fields whose names do not match their
                // contents. The code goes into movieCat, the name into seriesCat, the last
                // position into rerunsCat and content_youtubeid into lastCatName. Both branches
                // below read them back from there, so these writes must stay before the branch.
                activityInstance8.movieCat = movieCode8;
                activityInstance8.seriesCat = movieName8;
                activityInstance8.rerunsCat = movieLastPos8;
                activityInstance8.lastCatName = movieYoutubeId8;

                // For an external player, MovieLinkTask gets the activity, three empty one-element
                // slots and the name. It is started with execute(), which uses the serial
                // executor, unlike the channel paths that use the thread pool.
                if (activityInstance8.externalPlayer) {
                    String movieName8_copy = activityInstance8.seriesCat;
                    String[] playLink = new String[]{""};
                    String[] movieUrl = new String[]{""};
                    String[] linkUrl = new String[]{""};
                    new MovieLinkTask(activityInstance8, playLink, movieUrl, linkUrl, movieName8_copy, 2).execute();
                } else {
                    // The Intent is built from the application context but started from the
                    // activity, so it needs no NEW_TASK flag. SERVER, SEASON and EPISODE are all
                    // "0" for a single title.
                    Intent vodPlayerIntent8 = new Intent(activityInstance8.getApplicationContext(), VodPlayer2.class);
                    vodPlayerIntent8.putExtra("CODE", activityInstance8.movieCat);
                    vodPlayerIntent8.putExtra("SERVER", "0");
                    vodPlayerIntent8.putExtra("SEASON", "0");
                    vodPlayerIntent8.putExtra("EPISODE", "0");
                    vodPlayerIntent8.putExtra("LASTPOS_ID", activityInstance8.rerunsCat);
                    Log.e("youtubeid", activityInstance8.lastCatName);
                    // TYPE depends on content_youtubeid, now held in lastCatName. It is "vip" only
                    // when that value is exactly "xxx", and "vod" for anything else. A null value
                    // throws NullPointerException here.
                    String movieVodTypeParam = activityInstance8.lastCatName.equals("xxx") ? "vip" : "vod";
                    vodPlayerIntent8.putExtra("TYPE", movieVodTypeParam);
                    activityInstance8.startActivity(vodPlayerIntent8);
                }
                return;
            // Private live channels. The clicked row's code, name and icon are written to
            // PrivateActivity's static fields, which both player paths then read.
            case 4:
                ContentLoadTask channelTask = (ContentLoadTask) host;

                // Store channel info from items array
                PrivateActivity.channelCode = (String) ((HashMap) rows.get(i)).get("channel_code");
                PrivateActivity.channelName = (String) ((HashMap) rows.get(i)).get("channel_name");
                PrivateActivity.channelIcon = (String) ((HashMap) rows.get(i)).get("channel_icon");

                PrivateActivity activityInstance0 = channelTask.activity;
                // retryCount takes the click position and scrollPos is set to the constant 10. The
                // in-app path sends them as SUBCATPOSITION and CATPOSITION respectively.
                activityInstance0.retryCount = i;
                activityInstance0.scrollPos = 10;

                if (activityInstance0.externalPlayer) {
                    String channelCode0 = PrivateActivity.channelCode;
                    String channelName0 = PrivateActivity.channelName;
                    String[] streamUrl = new String[]{""};
                    PrivateActivity.channelCode = channelCode0;

                    // Same RequestTask flow as the sports path, but with the channel name as the
                    // title and 4 as the last argument instead of 5.
                    AsyncTask task = new RequestTask(activityInstance0, channelCode0, streamUrl, channelName0, 4);

                    // The same privateEnabled gate as for sports channels. Codes containing "xxx-"
                    // open PinActivity with from set to "tv" unless privateEnabled is true. The
                    // task is then left unexecuted.
                    if (channelCode0.contains("xxx-")) {
                        if (!activityInstance0.privateEnabled) {
                            Intent pinIntent0 = new Intent(activityInstance0, PinActivity.class);
                            pinIntent0.putExtra("from", "tv");
                            activityInstance0.startActivity(pinIntent0);
                        } else {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activityInstance0);
                        }
                    } else {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activityInstance0);
                    }
                } else {
                    // Besides code and icon, this player Intent also carries the channel name and
                    // the two position extras set above.
                    Intent intent0 = new Intent(activityInstance0, TvExoPlayerActivityNative.class);
                    Log.e("sentdata", PrivateActivity.channelCode + "," + PrivateActivity.channelIcon);
                    intent0.putExtra("LASTCHANNEL", PrivateActivity.channelCode);
                    intent0.putExtra("LASTCHANNELICON", PrivateActivity.channelIcon);
                    intent0.putExtra("LASTCHANNELNAME", PrivateActivity.channelName);
                    intent0.putExtra("CATPOSITION", activityInstance0.scrollPos);
                    intent0.putExtra("SUBCATPOSITION", activityInstance0.retryCount);
                    activityInstance0.startActivity(intent0);
                }
                return;
            // Reruns on RerunActivity. The position is saved as reruns_scroll_pos, then
            // SerieDetails opens with the same serie_* extras as the series grid in kind 9.
            case 5:
                ActivityApiTask rerunTask = (ActivityApiTask) host;
                Activity activityInstance7 = (RerunActivity) rerunTask.activity;
                SharedPreferences sharedPrefs7 = activityInstance7.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor7 = sharedPrefs7.edit();
                editor7.putInt("reruns_scroll_pos", i);
                editor7.commit();

                // Series rows are read with the same keys as kind 9: seasons and tags but no
                // runtime, last position or mkv flag. content_name_en is forwarded as serie_name.
                String movieCode7 = (String) ((HashMap) rows.get(i)).get("content_code");
                String movieName7 = (String) ((HashMap) rows.get(i)).get("content_name_en");
                String movieYoutubeId7 = (String) ((HashMap) rows.get(i)).get("content_youtubeid");
                String moviePoster7 = (String) ((HashMap) rows.get(i)).get("content_poster");
                String movieBackground7 = (String) ((HashMap) rows.get(i)).get("content_background");
                String movieDirector7 = (String) ((HashMap) rows.get(i)).get("content_director");
                String movieActors7 = (String) ((HashMap) rows.get(i)).get("content_actors");
                String movieYear7 = (String) ((HashMap) rows.get(i)).get("content_year");
                String movieStudio7 = (String) ((HashMap) rows.get(i)).get("content_studio");
                String movieRating7 = (String) ((HashMap) rows.get(i)).get("content_rating");
                String movieImdbRating7 = (String) ((HashMap) rows.get(i)).get("content_imdbrating");
                String movieCountry7 = (String) ((HashMap) rows.get(i)).get("content_country");
                String movieAudio7 = (String) ((HashMap) rows.get(i)).get("content_audio");
                String movieSubtitles7 = (String) ((HashMap) rows.get(i)).get("content_subtitles");
                String movieDescription7 = (String) ((HashMap) rows.get(i)).get("content_description");
                String movieAvailableRes7 = (String) ((HashMap) rows.get(i)).get("available_res");
                String movieSeasons7 = (String) ((HashMap) rows.get(i)).get("content_seasons");
                String movieTags7 = (String) ((HashMap) rows.get(i)).get("content_tags");

                Intent serieDetailsIntent7 = new Intent(activityInstance7, SerieDetails.class);
                serieDetailsIntent7.putExtra("serie_code", movieCode7);
                serieDetailsIntent7.putExtra("serie_name", movieName7);
                serieDetailsIntent7.putExtra("serie_youtubeid", movieYoutubeId7);
                serieDetailsIntent7.putExtra("serie_director", movieDirector7);
                serieDetailsIntent7.putExtra("serie_actors", movieActors7);
                serieDetailsIntent7.putExtra("serie_year", movieYear7);
                serieDetailsIntent7.putExtra("serie_studio", movieStudio7);
                serieDetailsIntent7.putExtra("serie_rating", movieRating7);
                serieDetailsIntent7.putExtra("serie_poster", moviePoster7);
                serieDetailsIntent7.putExtra("serie_background", movieBackground7);
                serieDetailsIntent7.putExtra("serie_imdbrating", movieImdbRating7);
                serieDetailsIntent7.putExtra("serie_country", movieCountry7);
                serieDetailsIntent7.putExtra("serie_audio", movieAudio7);
                serieDetailsIntent7.putExtra("serie_subtitles", movieSubtitles7);
                serieDetailsIntent7.putExtra("serie_description", movieDescription7);
                serieDetailsIntent7.putExtra("available_res", movieAvailableRes7);
                serieDetailsIntent7.putExtra("serie_seasons", movieSeasons7);
                serieDetailsIntent7.putExtra("serie_tags", movieTags7);
                activityInstance7.startActivity(serieDetailsIntent7);
                return;
            // Search results on SearchActivity. content_type selects the target: "movie" opens
            // MovieDetails, "serie" opens SerieDetails and "vip" plays at once. Any other value
            // does nothing, and a missing content_type throws NullPointerException on the first
            // equals.
            case 6:
                ActivityApiTask searchTask = (ActivityApiTask) host;

                // The three checks are separate ifs rather than else-ifs. One string can equal at
                // most one of the literals, so at most one branch runs per click.
                if (((String) ((HashMap) rows.get(i)).get("content_type")).equals("movie")) {
                    SearchActivity searchActivityInstance = (SearchActivity) searchTask.activity;
                    String movieCode1 = (String) ((HashMap) rows.get(i)).get("content_code");
                    String movieName1 = (String) ((HashMap) rows.get(i)).get("content_name_en");
                    String movieYoutubeId1 = (String) ((HashMap) rows.get(i)).get("content_youtubeid");
                    String movieDirector1 = (String) ((HashMap) rows.get(i)).get("content_director");
                    String moviePoster1 = (String) ((HashMap) rows.get(i)).get("content_poster");
                    String movieBackground1 = (String) ((HashMap) rows.get(i)).get("content_background");
                    String movieActors1 = (String) ((HashMap) rows.get(i)).get("content_actors");
                    String movieYear1 = (String) ((HashMap) rows.get(i)).get("content_year");
                    String movieStudio1 = (String) ((HashMap) rows.get(i)).get("content_studio");
                    String movieRuntime1 = (String) ((HashMap) rows.get(i)).get("content_runtime");
                    String movieRating1 = (String) ((HashMap) rows.get(i)).get("content_rating");
                    String movieImdbRating1 = (String) ((HashMap) rows.get(i)).get("content_imdbrating");
                    // Search rows carry content_available_res, whereas the catalogue screens read
                    // available_res. Both are forwarded under the same available_res extra.
                    String movieAvailableRes1 = (String) ((HashMap) rows.get(i)).get("content_available_res");
                    String movieDescription1 = (String) ((HashMap) rows.get(i)).get("content_description");
                    String movieAudio1 = (String) ((HashMap) rows.get(i)).get("content_audio");
                    String movieSubtitles1 = (String) ((HashMap) rows.get(i)).get("content_subtitles");
                    String movieLastPos1 = (String) ((HashMap) rows.get(i)).get("content_lastpos");
                    String movieHasMkv1 = (String) ((HashMap) rows.get(i)).get("has_mkv");

                    Intent movieDetailsIntent1 = new Intent(searchActivityInstance, MovieDetails.class);
                    movieDetailsIntent1.putExtra("movie_code", movieCode1);
                    movieDetailsIntent1.putExtra("movie_name_en", movieName1);
                    movieDetailsIntent1.putExtra("movie_youtubeid", movieYoutubeId1);
                    movieDetailsIntent1.putExtra("movie_director", movieDirector1);
                    movieDetailsIntent1.putExtra("movie_poster", moviePoster1);
                    movieDetailsIntent1.putExtra("movie_background", movieBackground1);
                    movieDetailsIntent1.putExtra("movie_actors", movieActors1);
                    movieDetailsIntent1.putExtra("movie_year", movieYear1);
                    movieDetailsIntent1.putExtra("movie_studio", movieStudio1);
                    // The country is read straight from the row instead of a local. This Intent
                    // has no movie_audio_id extra, unlike kind 1.
                    movieDetailsIntent1.putExtra("movie_country", (String) ((HashMap) rows.get(i)).get("content_country"));
                    movieDetailsIntent1.putExtra("movie_runtime", movieRuntime1);
                    movieDetailsIntent1.putExtra("movie_rating", movieRating1);
                    movieDetailsIntent1.putExtra("movie_imdbrating", movieImdbRating1);
                    movieDetailsIntent1.putExtra("available_res", movieAvailableRes1);
                    movieDetailsIntent1.putExtra("movie_description", movieDescription1);
                    movieDetailsIntent1.putExtra("movie_audio", movieAudio1);
                    movieDetailsIntent1.putExtra("movie_subtitles", movieSubtitles1);
                    movieDetailsIntent1.putExtra("lastpos", movieLastPos1);
                    movieDetailsIntent1.putExtra("has_mkv", movieHasMkv1);
                    searchActivityInstance.startActivity(movieDetailsIntent1);
                }
                // Same extras as the reruns and series screens, with available_res taken from
                // content_available_res.
                if (((String) ((HashMap) rows.get(i)).get("content_type")).equals("serie")) {
                    SearchActivity searchActivityInstance2 = (SearchActivity) searchTask.activity;
                    String movieCode2 = (String) ((HashMap) rows.get(i)).get("content_code");
                    String movieName2 = (String) ((HashMap) rows.get(i)).get("content_name_en");
                    String movieYoutubeId2 = (String) ((HashMap) rows.get(i)).get("content_youtubeid");
                    String movieDirector2 = (String) ((HashMap) rows.get(i)).get("content_director");
                    String moviePoster2 = (String) ((HashMap) rows.get(i)).get("content_poster");
                    String movieBackground2 = (String) ((HashMap) rows.get(i)).get("content_background");
                    String movieActors2 = (String) ((HashMap) rows.get(i)).get("content_actors");
                    String movieYear2 = (String) ((HashMap) rows.get(i)).get("content_year");
                    String movieStudio2 = (String) ((HashMap) rows.get(i)).get("content_studio");
                    String movieRating2 = (String) ((HashMap) rows.get(i)).get("content_rating");
                    String movieImdbRating2 = (String) ((HashMap) rows.get(i)).get("content_imdbrating");
                    String movieCountry2 = (String) ((HashMap) rows.get(i)).get("content_country");
                    String movieAudio2 = (String) ((HashMap) rows.get(i)).get("content_audio");
                    String movieSubtitles2 = (String) ((HashMap) rows.get(i)).get("content_subtitles");
                    String movieDescription2 = (String) ((HashMap) rows.get(i)).get("content_description");
                    String movieAvailableRes2 = (String) ((HashMap) rows.get(i)).get("content_available_res");
                    String movieSeasons2 = (String) ((HashMap) rows.get(i)).get("content_seasons");
                    String movieTags2 = (String) ((HashMap) rows.get(i)).get("content_tags");

                    Intent serieDetailsIntent2 = new Intent(searchActivityInstance2, SerieDetails.class);
                    serieDetailsIntent2.putExtra("serie_code", movieCode2);
                    serieDetailsIntent2.putExtra("serie_name", movieName2);
                    serieDetailsIntent2.putExtra("serie_youtubeid", movieYoutubeId2);
                    serieDetailsIntent2.putExtra("serie_director", movieDirector2);
                    serieDetailsIntent2.putExtra("serie_poster", moviePoster2);
                    serieDetailsIntent2.putExtra("serie_background", movieBackground2);
                    serieDetailsIntent2.putExtra("serie_actors", movieActors2);
                    serieDetailsIntent2.putExtra("serie_year", movieYear2);
                    serieDetailsIntent2.putExtra("serie_studio", movieStudio2);
                    serieDetailsIntent2.putExtra("serie_rating", movieRating2);
                    serieDetailsIntent2.putExtra("serie_imdbrating", movieImdbRating2);
                    serieDetailsIntent2.putExtra("serie_country", movieCountry2);
                    serieDetailsIntent2.putExtra("serie_audio", movieAudio2);
                    serieDetailsIntent2.putExtra("serie_subtitles", movieSubtitles2);
                    serieDetailsIntent2.putExtra("serie_description", movieDescription2);
                    serieDetailsIntent2.putExtra("available_res", movieAvailableRes2);
                    serieDetailsIntent2.putExtra("serie_seasons", movieSeasons2);
                    serieDetailsIntent2.putExtra("serie_tags", movieTags2);
                    searchActivityInstance2.startActivity(serieDetailsIntent2);
                }
                // A "vip" result bypasses any details screen and plays immediately.
                if (((String) ((HashMap) rows.get(i)).get("content_type")).equals("vip")) {
                    SearchActivity searchActivityInstance3 = (SearchActivity) searchTask.activity;
                    String movieCode3 = (String) ((HashMap) rows.get(i)).get("content_code");
                    String movieName3 = (String) ((HashMap) rows.get(i)).get("content_name_en");
                    String movieYoutubeId3 = (String) ((HashMap) rows.get(i)).get("content_youtubeid");
                    String movieDirector3 = (String) ((HashMap) rows.get(i)).get("content_director");
                    String moviePoster3 = (String) ((HashMap) rows.get(i)).get("content_poster");
                    String movieBackground3 = (String) ((HashMap) rows.get(i)).get("content_background");
                    String movieActors3 = (String) ((HashMap) rows.get(i)).get("content_actors");
                    String movieYear3 = (String) ((HashMap) rows.get(i)).get("content_year");
                    String movieStudio3 = (String) ((HashMap) rows.get(i)).get("content_studio");
                    String movieRuntime3 = (String) ((HashMap) rows.get(i)).get("content_runtime");
                    String movieRating3 = (String) ((HashMap) rows.get(i)).get("content_rating");
                    String movieImdbRating3 = (String) ((HashMap) rows.get(i)).get("content_imdbrating");
                    String movieAvailableRes3 = (String) ((HashMap) rows.get(i)).get("content_available_res");
                    String movieDescription3 = (String) ((HashMap) rows.get(i)).get("content_description");
                    String movieAudio3 = (String) ((HashMap) rows.get(i)).get("content_audio");
                    String movieSubtitles3 = (String) ((HashMap) rows.get(i)).get("content_subtitles");
                    String movieLastPos3 = (String) ((HashMap) rows.get(i)).get("content_lastpos");
                    String movieHasMkv3 = (String) ((HashMap) rows.get(i)).get("has_mkv");

                    // With an external player, PlayTask receives the content code, three empty
                    // one-element slots and the name, and is started with execute() on the serial
                    // executor.
                    if (searchActivityInstance3.externalPlayer) {
                        String[] movieUrl3 = new String[]{""};
                        String[] movieLink3 = new String[]{""};
                        String[] vipUrl3 = new String[]{""};
                        PlayTask movieLinkTask3 = new PlayTask(searchActivityInstance3, movieCode3, movieUrl3, movieLink3, vipUrl3, movieName3, 2);
                        movieLinkTask3.execute();
                    } else {
                        Intent vodPlayerIntent3 = new Intent(searchActivityInstance3.getApplicationContext(), VodPlayer2.class);
                        vodPlayerIntent3.putExtra("CODE", movieCode3);
                        vodPlayerIntent3.putExtra("SERVER", "0");
                        vodPlayerIntent3.putExtra("SEASON", "0");
                        vodPlayerIntent3.putExtra("EPISODE", "0");
                        // LASTPOS_ID is the literal "0" rather than the content_lastpos read
                        // above. TYPE is always "vip" on this path.
                        vodPlayerIntent3.putExtra("LASTPOS_ID", "0");
                        String movieVodTypeParam3 = "vip";
                        vodPlayerIntent3.putExtra("TYPE", movieVodTypeParam3);
                        searchActivityInstance3.startActivity(vodPlayerIntent3);
                    }
                }
                return;
            // Season list inside SerieDetails, where the host is the activity itself. The series
            // name, code and background come from the activity's fields, and only the season
            // number comes from the clicked row.
            case 7:
                SerieDetails activityInstance2 = (SerieDetails) host;
                // getBaseContext() only builds the Intent. It is started from the activity, so it
                // stays in the current task.
                Intent serieEpisodesIntent = new Intent(activityInstance2.getBaseContext(), SerieEpisodes.class);
                serieEpisodesIntent.putExtra("SERIE_NAME", activityInstance2.serieName);
                serieEpisodesIntent.putExtra("SERIE_CODE", activityInstance2.serieCode);
                serieEpisodesIntent.putExtra("SEASON", (String) ((HashMap) rows.get(i)).get("season_number"));
                serieEpisodesIntent.putExtra("BG_URL", activityInstance2.background);
                activityInstance2.startActivity(serieEpisodesIntent);
                return;
            // Episode list in SerieEpisodes, reached through XmlLoadTask's context. The scroll
            // position is saved first, then playback is handed to the activity's own playEpisode.
            case 8:
                XmlLoadTask screenHolder = (XmlLoadTask) host;
                SerieEpisodes episodesActivity = (SerieEpisodes) screenHolder.context;
                episodesActivity.saveScrollPos(i);
                // For series name "Show", seasonNumber 2, ep_number "5" and ep_title "Pilot", the
                // title becomes "Show Season 2 Ep. 5: Pilot".
                String fullTitle = episodesActivity.serieName + " Season " + episodesActivity.seasonNumber + " Ep. " + (String) ((HashMap) rows.get(i)).get("ep_number") + ": " + (String) ((HashMap) rows.get(i)).get("ep_title");
                // The whole clicked row is stored on the activity before playEpisode runs, so any
                // code reading pickedEpisode during or after that call sees this episode.
                episodesActivity.pickedEpisode = (HashMap) rows.get(i);
                // The arguments are, in order: the row's serie_code, the composed title, the
                // season as a string, and the row's ep_number, ep_id and episode_lastposition.
                episodesActivity.playEpisode(
                        (String) ((HashMap) rows.get(i)).get("serie_code"),
                        fullTitle,
                        String.valueOf(episodesActivity.seasonNumber),
                        (String) ((HashMap) rows.get(i)).get("ep_number"),
                        (String) ((HashMap) rows.get(i)).get("ep_id"),
                        (String) ((HashMap) rows.get(i)).get("episode_lastposition")
                );
                return;
            // Series grid on SeriesActivity. The cast chain reads the task's activity inline,
            // saves the position as series_scroll_pos, then opens SerieDetails.
            case 9:
                Activity activityInstance9 = (SeriesActivity) ((ActivityApiTask) host).activity;
                SharedPreferences sharedPrefs9 = activityInstance9.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor9 = sharedPrefs9.edit();
                editor9.putInt("series_scroll_pos", i);
                editor9.commit();

                String movieCode9 = (String) ((HashMap) rows.get(i)).get("content_code");
                String movieName9 = (String) ((HashMap) rows.get(i)).get("content_name_en");
                String movieYoutubeId9 = (String) ((HashMap) rows.get(i)).get("content_youtubeid");
                String moviePoster9 = (String) ((HashMap) rows.get(i)).get("content_poster");
                String movieBackground9 = (String) ((HashMap) rows.get(i)).get("content_background");
                String movieDirector9 = (String) ((HashMap) rows.get(i)).get("content_director");
                String movieActors9 = (String) ((HashMap) rows.get(i)).get("content_actors");
                String movieYear9 = (String) ((HashMap) rows.get(i)).get("content_year");
                String movieStudio9 = (String) ((HashMap) rows.get(i)).get("content_studio");
                String movieRating9 = (String) ((HashMap) rows.get(i)).get("content_rating");
                String movieImdbRating9 = (String) ((HashMap) rows.get(i)).get("content_imdbrating");
                String movieCountry9 = (String) ((HashMap) rows.get(i)).get("content_country");
                String movieAudio9 = (String) ((HashMap) rows.get(i)).get("content_audio");
                String movieSubtitles9 = (String) ((HashMap) rows.get(i)).get("content_subtitles");
                String movieDescription9 = (String) ((HashMap) rows.get(i)).get("content_description");
                String movieAvailableRes9 = (String) ((HashMap) rows.get(i)).get("available_res");
                String movieSeasons9 = (String) ((HashMap) rows.get(i)).get("content_seasons");
                String movieTags9 = (String) ((HashMap) rows.get(i)).get("content_tags");

                // The key set and order of extras match the reruns case.
                Intent serieDetailsIntent9 = new Intent(activityInstance9, SerieDetails.class);
                serieDetailsIntent9.putExtra("serie_code", movieCode9);
                serieDetailsIntent9.putExtra("serie_name", movieName9);
                serieDetailsIntent9.putExtra("serie_youtubeid", movieYoutubeId9);
                serieDetailsIntent9.putExtra("serie_director", movieDirector9);
                serieDetailsIntent9.putExtra("serie_actors", movieActors9);
                serieDetailsIntent9.putExtra("serie_year", movieYear9);
                serieDetailsIntent9.putExtra("serie_studio", movieStudio9);
                serieDetailsIntent9.putExtra("serie_rating", movieRating9);
                serieDetailsIntent9.putExtra("serie_poster", moviePoster9);
                serieDetailsIntent9.putExtra("serie_background", movieBackground9);
                serieDetailsIntent9.putExtra("serie_imdbrating", movieImdbRating9);
                serieDetailsIntent9.putExtra("serie_country", movieCountry9);
                serieDetailsIntent9.putExtra("serie_audio", movieAudio9);
                serieDetailsIntent9.putExtra("serie_subtitles", movieSubtitles9);
                serieDetailsIntent9.putExtra("serie_description", movieDescription9);
                serieDetailsIntent9.putExtra("available_res", movieAvailableRes9);
                serieDetailsIntent9.putExtra("serie_seasons", movieSeasons9);
                serieDetailsIntent9.putExtra("serie_tags", movieTags9);
                activityInstance9.startActivity(serieDetailsIntent9);
                return;
            // Live TV resolution setting. The row's value is sent as res_v3 with set=1 to
            // SettingsTvRes' server and session, then the screen finishes.
            case 10:
                SettingsTvRes activityInstance3 = (SettingsTvRes) host;
                new XmlApiClient(2).fetch(
                        ((SettingsTvRes.apiServer + activityInstance3.getResources().getString(R.string.api_path)) +
                                "settings/?set=1&res_v3=") + ((String) ((HashMap) rows.get(i)).get("value")) +
                                "&user_loggedsession=" + SettingsTvRes.session
                );
                activityInstance3.finish();
                return;
            // Live TV server setting. It uses the same request shape with server_v3 and
            // SettingsTvServer's static server and session.
            case 11:
                SettingsTvServer activityInstance4 = (SettingsTvServer) host;
                new XmlApiClient(2).fetch(
                        ((SettingsTvServer.apiServer + activityInstance4.getResources().getString(R.string.api_path)) +
                                "settings/?set=1&server_v3=") + ((String) ((HashMap) rows.get(i)).get("value")) +
                                "&user_loggedsession=" + SettingsTvServer.session
                );
                activityInstance4.finish();
                return;
            // Preferred audio language. Unlike the set=1 settings, it calls settings/preflang/set/
            // with the session first and the row's value as lang. Its form matches the subtitle
            // request of kind 13.
            case 12:
                SettingsVodAudio activityInstance5 = (SettingsVodAudio) host;
                new XmlApiClient(2).fetch(
                        ((SettingsVodAudio.apiServer + activityInstance5.getResources().getString(R.string.api_path)) +
                                "settings/preflang/set/?user_loggedsession=") + SettingsVodAudio.session +
                                "&lang=" + ((String) ((HashMap) rows.get(i)).get("value"))
                );
                activityInstance5.finish();
                return;
            case 13:
                // Kinds 13 to 15 and the default delegate to private helpers. They share the host
                // casts and request shapes described on those methods.
                saveSubtitleLanguage(i);
                return;
            case 14:
                openSportMatch(i);
                return;
            case 15:
                saveVodSetting(i);
                return;
            // Every kind outside 0–15 lands here, so the host must then be a SettingsVodQuality or
            // the cast throws ClassCastException.
            default:
                saveVodQuality(i);
                return;
        }
    }
}
