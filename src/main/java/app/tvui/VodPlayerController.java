/*
 * Fetches playback data for a VodPlayer2 screen on a background thread, or sends a logout request,
 * depending on the mode given at construction. In play mode, doInBackground builds a vod/play
 * query from the intent's CODE and TYPE extras and the player's sound, resolution and subtitle
 * choices, parses the XML reply and copies user and movie values onto the player's public fields.
 * onPostExecute then runs on the UI thread and reads those same fields: it decrypts crypt_url into
 * a stream URL with AES-CBC, fills the audio, subtitle and quality lists, sets labels and the
 * resume position, and starts playback. The player's errorShown flag makes only the first failure
 * show a toast and close the screen. An IllegalStateException that escapes the inner handlers ends
 * in a session-failure path that logs out and returns to MainActivity.
 */
package app.tvui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.VodPlayer2;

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

/**
 * The mode field picks the branch in both doInBackground and onPostExecute, and player is the
 * screen whose fields carry the results between them.
 */
public final class VodPlayerController extends AsyncTask {
    /**
     * The value 0 matches case 0 in both switches; any other mode value takes the play-data path.
     */
    public static final int MODE_LOGOUT = 0;
    public final int mode;
    public final VodPlayer2 player;

    public VodPlayerController(VodPlayer2 player, int mode) {
        super();
        this.mode = mode;
        this.player = player;
    }

    // Keeps the session token out of the log output.
    private static String hideSession(String url) {
        // Masks only an exact match with the current VodPlayer2.session, so a URL built with a
        // different id is logged unchanged.
        return url.replace("user_loggedsession=" + VodPlayer2.session, "user_loggedsession=***");
    }

    /**
     * Every branch returns null, so results reach onPostExecute only through the fields written
     * onto player, never through the result argument.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        VodPlayer2 player = this.player;
        switch (this.mode) {
            case 0: {
                // Ends the current session on the server.
                String logoutUrl = VodPlayer2.apiServer + player.getResources().getString(R.string.api_path)
                        + "user/logout/?user_loggedsession=" + VodPlayer2.session;
                // The reply to the logout call is not read; the request is only made.
                new XmlApiClient(2).fetch(logoutUrl);
                Log.e("callLogout", hideSession(logoutUrl));
                return null;
            }
            default: {
                // Both extras come from the Intent that started the player. A null TYPE makes the
                // String switch below throw NullPointerException.
                String code = player.getIntent().getStringExtra("CODE");
                String type = player.getIntent().getStringExtra("TYPE");
                String url;
                // Each TYPE builds a different query. "vip" sends vod_type=xxx with no subs
                // parameter. "vod" sends the CODE extra as a movie. "series" and "serie" send
                // player.episodeId instead of CODE. Any other TYPE requests an empty URL.
                switch (type) {
                    case "vip":
                        // With CODE "42", soundCode "en" and resolution "720", this branch yields
                        // the API prefix followed by
                        // vod/play/?user_loggedsession=<session>&vod_type=xxx&vod_content_id=42&vod_sound=en&res=720.
                        url = VodPlayer2.apiServer + player.getResources().getString(R.string.api_path)
                                + "vod/play/?user_loggedsession=" + VodPlayer2.session
                                + "&vod_type=xxx&vod_content_id=" + code
                                + "&vod_sound=" + player.soundCode
                                + "&res=" + player.resolution;
                        break;
                    case "vod":
                        url = VodPlayer2.apiServer + player.getResources().getString(R.string.api_path)
                                + "vod/play/?user_loggedsession=" + VodPlayer2.session
                                + "&vod_type=movie&vod_content_id=" + code
                                + "&vod_sound=" + player.soundCode
                                + "&res=" + player.resolution
                                + "&subs=" + player.subsCode;
                        break;
                    case "series":
                    case "serie":
                        url = VodPlayer2.apiServer + player.getResources().getString(R.string.api_path)
                                + "vod/play/?user_loggedsession=" + VodPlayer2.session
                                + "&vod_type=series&vod_content_id=" + player.episodeId
                                + "&vod_sound=" + player.soundCode
                                + "&res=" + player.resolution
                                + "&subs=" + player.subsCode;
                        break;
                    default:
                        url = "";
                        break;
                }

                // The URL is logged before the request, so an empty URL from an unknown TYPE also
                // appears in the log.
                Log.e("callurl", hideSession(url));
                String xml = new XmlApiClient(2).fetch(url);
                Log.e("XML", xml);
                Document document = null;
                try {
                    // Only DOMException is caught here; in that case the null document skips every
                    // field assignment below.
                    document = XmlApiClient.parse(xml);
                } catch (DOMException e) {
                    // an unparsable reply leaves the document null
                }

                // With no document, the player keeps whatever values its fields already held, and
                // onPostExecute works on those.
                if (document != null) {
                    // Each user element overwrites hasPackage, so with several elements the last
                    // one's value is kept.
                    NodeList users = document.getElementsByTagName("user");
                    for (int i = 0; i < users.getLength(); i++) {
                        Element user = (Element) users.item(i);
                        player.hasPackage = XmlApiClient.getValue(user, "has_package");
                        XmlApiClient.getValue(user, "ip");
                    }

                    // Each movie element overwrites all eleven fields, so with several movies the
                    // last one wins; with none, the fields keep their earlier values.
                    NodeList movies = document.getElementsByTagName("movie");
                    for (int i = 0; i < movies.getLength(); i++) {
                        Element movie = (Element) movies.item(i);
                        player.title = XmlApiClient.getValue(movie, "title");
                        player.subTitle = XmlApiClient.getValue(movie, "sub_title");
                        player.lastPos = XmlApiClient.getValue(movie, "lastpos");
                        player.cryptUrl = XmlApiClient.getValue(movie, "crypt_url");
                        player.resolutions = XmlApiClient.getValue(movie, "res");
                        player.selectedResolution = XmlApiClient.getValue(movie, "res_selected");
                        player.audioCodes = XmlApiClient.getValue(movie, "audio");
                        player.audioFullList = XmlApiClient.getValue(movie, "audio_full");
                        player.selectedAudio = XmlApiClient.getValue(movie, "audio_selected");
                        player.subsAvailable = XmlApiClient.getValue(movie, "subs_available");
                        player.selectedSubs = XmlApiClient.getValue(movie, "subs_selected");
                    }
                }
                return null;
            }
        }
    }

    /**
     * This runs on the UI thread after doInBackground returns. The logout mode does nothing beyond
     * the superclass call.
     */
    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0:
                super.onPostExecute(result);
                return;
            default: {
                VodPlayer2 player = this.player;
                super.onPostExecute(result);
                try {
                    // A has_package of "0" stops here with a toast and closes the player before
                    // any decryption or list setup.
                    if (player.hasPackage.equals("0")) {
                        Toast.makeText(player.getApplicationContext(),
                                player.getResources().getString(R.string.txt_content_not_allow), Toast.LENGTH_SHORT).show();
                        player.finish();
                        return;
                    }

                    // If the block below leaves through IllegalStateException, streamUrl keeps the
                    // last value assigned to it, which is "" or the cleaned Base64 text, and
                    // playback still starts with it.
                    String streamUrl = "";
                    try {
                        String cryptUrl = player.cryptUrl;
                        Log.d("crypt_link", cryptUrl);
                        // crypt_url may arrive XML-escaped or wrapped in CDATA markers. These are
                        // stripped so only Base64 text reaches the decoder. For example,
                        // "ab&amp;cd" becomes "ab&cd".
                        streamUrl = cryptUrl.replace("&amp;", "&");
                        streamUrl = streamUrl.replace("<![CDATA[", "");
                        streamUrl = streamUrl.replace("]]>", "");
                        // The payload is a 16-byte IV followed by the AES ciphertext.
                        byte[] payload = Base64.decode(streamUrl, Base64.DEFAULT);
                        String nativeKey = VodPlayer2.getNativeKey();
                        // The key's UTF-8 bytes are used directly as the AES key. A length other
                        // than 16, 24 or 32 bytes makes init throw InvalidKeyException, which is
                        // caught and printed below.
                        SecretKeySpec keySpec = new SecretKeySpec(nativeKey.getBytes(StandardCharsets.UTF_8), "AES");
                        // A 48-byte payload gives an IV from bytes 0 to 15 and 32 bytes of
                        // ciphertext from bytes 16 to 47.
                        byte[] iv = Arrays.copyOfRange(payload, 0, 16);
                        byte[] cipherText = Arrays.copyOfRange(payload, 16, payload.length);
                        IvParameterSpec ivSpec = new IvParameterSpec(iv);
                        Cipher cipher;
                        try {
                            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                            e.printStackTrace();
                            cipher = null;
                        }
                        try {
                            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                            e.printStackTrace();
                        }
                        // Starting from an empty array means a padding or block-size failure
                        // yields an empty stream URL instead of stopping.
                        byte[] plain = new byte[0];
                        try {
                            plain = cipher.doFinal(cipherText);
                        } catch (BadPaddingException | IllegalBlockSizeException e) {
                            e.printStackTrace();
                        }
                        // The decrypted bytes are read with the platform default charset, which is
                        // UTF-8 on Android.
                        streamUrl = new String(plain);
                    } catch (IllegalStateException e) {
                        if (!player.errorShown) {
                            Toast.makeText(player.getApplicationContext(), "Video link Error", Toast.LENGTH_SHORT).show();
                            player.finish();
                        }
                        player.errorShown = true;
                    }

                    try {
                        // A list with no comma holds one track, so the audio label is hidden.
                        if (!player.audioCodes.contains(",")) {
                            player.audioButton.setVisibility(View.GONE);
                        }
                    } catch (IllegalStateException e) {
                        if (!player.errorShown) {
                            Toast.makeText(player.getApplicationContext(), "Multiple Audio Error", Toast.LENGTH_SHORT).show();
                            player.finish();
                        }
                        player.errorShown = true;
                    }

                    try {
                        // The label shows the server's selected track even when the button was
                        // hidden above.
                        player.audioButton.setText("Audio: " + player.selectedAudio);
                    } catch (IllegalStateException e) {
                        if (!player.errorShown) {
                            Toast.makeText(player.getApplicationContext(), "Selected Audio Error", Toast.LENGTH_SHORT).show();
                            player.finish();
                        }
                        player.errorShown = true;
                    }

                    String audioCodes;
                    try {
                        audioCodes = player.audioCodes;
                    } catch (IllegalStateException e) {
                        if (!player.errorShown) {
                            Toast.makeText(player.getApplicationContext(), "Available Audio Code Error", Toast.LENGTH_SHORT).show();
                            player.finish();
                        }
                        player.errorShown = true;
                        audioCodes = "";
                    }
                    // Splitting "en,de" gives two codes; an empty string gives one empty entry, so
                    // the list always has at least one row.
                    String[] audioCodeList = audioCodes.split(",");

                    String audioNames;
                    try {
                        audioNames = player.audioFullList;
                    } catch (IllegalStateException e) {
                        // Unlike the other handlers, a "vip" TYPE suppresses this toast and
                        // finish, though the flag is still set.
                        if (!player.getIntent().getStringExtra("TYPE").equals("vip") && !player.errorShown) {
                            Toast.makeText(player.getApplicationContext(), "Available Language Error", Toast.LENGTH_SHORT).show();
                            player.finish();
                        }
                        player.errorShown = true;
                        audioNames = "";
                    }
                    // The names shown in the list come from audio_full, while the listener
                    // receives the codes from audio, so the two comma lists are split separately.
                    String[] audioNameList = audioNames.split(",");

                    // Each row is a one-key map whose value SimpleAdapter binds into R.id.item1 of
                    // the grid_item layout.
                    ArrayList audioItems = new ArrayList<>();
                    for (String audioName : audioNameList) {
                        HashMap item = new HashMap<>();
                        item.put("audiocode", audioName);
                        audioItems.add(item);
                    }
                    String[] audioFrom = new String[]{"audiocode"};
                    int[] audioTo = new int[]{R.id.item1};
                    SimpleAdapter audioAdapter = new SimpleAdapter(player.getApplicationContext(), audioItems,
                            R.layout.grid_item, audioFrom, audioTo);
                    player.audioList.setAdapter(audioAdapter);
                    // The listener gets this controller, the code array and the number 0; the
                    // subtitle and quality lists below pass 1 and 2.
                    player.audioList.setOnItemClickListener(new VodTrackItemClickListener(this, audioCodeList, 0));

                    // An empty subs_available skips the whole subtitle menu, so its label and list
                    // are neither shown nor filled here.
                    if (!"".equals(player.subsAvailable)) {
                        try {
                            // The label is only shown when subtitles exist.
                            player.subsMenu.setVisibility(View.VISIBLE);
                            player.subsMenu.setText("Subtitles: " + player.selectedSubs);
                        } catch (IllegalStateException e) {
                            if (!player.errorShown) {
                                Toast.makeText(player.getApplicationContext(), "Selected Subs Error", Toast.LENGTH_SHORT).show();
                                player.finish();
                            }
                            player.errorShown = true;
                        }

                        String subs;
                        try {
                            subs = player.subsAvailable;
                        } catch (IllegalStateException e) {
                            if (!player.errorShown) {
                                Toast.makeText(player.getApplicationContext(),
                                        "Data cannot be loaded (ERR CODE 1108)", Toast.LENGTH_SHORT).show();
                                player.finish();
                            }
                            player.errorShown = true;
                            subs = "";
                        }
                        // A value such as "en,fr" gives two rows; the same array is handed to the
                        // listener, so row positions match array indexes.
                        String[] subsList = subs.split(",");
                        ArrayList subsItems = new ArrayList<>();
                        for (int i = 0; i < subsList.length; i++) {
                            HashMap item = new HashMap<>();
                            item.put("subs", subsList[i]);
                            subsItems.add(item);
                        }
                        String[] subsFrom = new String[]{"subs"};
                        int[] subsTo = new int[]{R.id.item1};
                        SimpleAdapter subsAdapter = new SimpleAdapter(player.getApplicationContext(), subsItems,
                                R.layout.grid_item, subsFrom, subsTo);
                        player.subsList.setAdapter(subsAdapter);
                        player.subsList.setOnItemClickListener(new VodTrackItemClickListener(this, subsList, 1));
                    }

                    try {
                        // The label shows res_selected as sent by the server, whether or not it
                        // appears in the res list.
                        player.qualityButton.setText("Quality: " + player.selectedResolution);
                    } catch (IllegalStateException e) {
                        if (!player.errorShown) {
                            Toast.makeText(player.getApplicationContext(), "Selected Resolution Error", Toast.LENGTH_SHORT).show();
                            player.finish();
                        }
                        player.errorShown = true;
                    }

                    // The empty default means a failed read still gives one empty row after the
                    // split.
                    String resolutions = "";
                    try {
                        resolutions = player.resolutions;
                    } catch (IllegalStateException e) {
                        if (!player.errorShown) {
                            Toast.makeText(player.getApplicationContext(),
                                    "Data cannot be loaded (ERR CODE 1108)", Toast.LENGTH_SHORT).show();
                            player.finish();
                        }
                        player.errorShown = true;
                    }
                    // A res value of "480,720,1080" gives three rows, and the same array goes to
                    // the listener with the number 2.
                    String[] resolutionList = resolutions.split(",");
                    ArrayList resolutionItems = new ArrayList<>();
                    for (int i = 0; i < resolutionList.length; i++) {
                        HashMap item = new HashMap<>();
                        item.put("res", resolutionList[i]);
                        resolutionItems.add(item);
                    }
                    String[] resolutionFrom = new String[]{"res"};
                    int[] resolutionTo = new int[]{R.id.item1};
                    SimpleAdapter resolutionAdapter = new SimpleAdapter(player.getApplicationContext(),
                            resolutionItems, R.layout.grid_item, resolutionFrom, resolutionTo);
                    player.qualityList.setAdapter(resolutionAdapter);
                    player.qualityList.setOnItemClickListener(new VodTrackItemClickListener(this, resolutionList, 2));

                    try {
                        // Both text views are set in one try, so an exception on the title also
                        // skips the subtitle line.
                        player.titleText.setText(player.title);
                        player.subTitleText.setText(player.subTitle);
                    } catch (IllegalStateException e) {
                        if (!player.errorShown) {
                            Toast.makeText(player.getApplicationContext(),
                                    "Data cannot be loaded (ERR CODE 1109)", Toast.LENGTH_SHORT).show();
                            player.finish();
                        }
                        player.errorShown = true;
                    }

                    // A value that fails to parse leaves this at 0, which the choice below treats
                    // as no saved position.
                    Integer apiPosition = 0;
                    try {
                        apiPosition = Integer.parseInt(player.lastPos);
                    } catch (IllegalStateException e) {
                        if (!player.errorShown) {
                            Toast.makeText(player.getApplicationContext(),
                                    "Data cannot be loaded (ERR CODE 1112)", Toast.LENGTH_SHORT).show();
                            player.finish();
                        }
                        player.errorShown = true;
                    } catch (NumberFormatException e) {
                        // An empty or missing lastpos, as for content never watched, keeps 0.
                    }

                    Log.d("lastpos_api", String.valueOf(apiPosition));
                    Log.d("lastpos_player", String.valueOf(player.playPosition));
                    // The server's position is used only when the player has none of its own.
                    if (player.playPosition.intValue() == 0 && apiPosition.intValue() == 0) {
                        player.playPosition = 0;
                    } else if (player.playPosition.intValue() == 0 && apiPosition.intValue() > 0) {
                        player.playPosition = apiPosition;
                    }
                    Log.d("lastpos_final", String.valueOf(player.playPosition));
                    Log.d("furl", streamUrl);
                    // Playback starts only after the lists, labels and position are set, because
                    // startPlayback receives the player in its final state.
                    VodPlayer2.startPlayback(player, streamUrl);
                    return;
                } catch (IllegalStateException e) {
                    // handled as a failed session below
                }

                // This is reached only when an IllegalStateException escapes the main try;
                // errorShown keeps an earlier error from repeating the toast and logout.
                if (!player.errorShown) {
                    Toast.makeText(player.getApplicationContext(), "Error Session Failed , Please Login Again.", Toast.LENGTH_LONG).show();
                    // A new controller in logout mode runs on the thread pool executor so the
                    // request does not wait behind other AsyncTasks on the serial executor; the
                    // player is passed as its parameter.
                    new VodPlayerController(player, MODE_LOGOUT).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, player);
                    Activity activity;
                    // A TYPE of "movie" also closes the MovieDetails instance and "serie" the
                    // SerieDetails instance; any other TYPE closes only the player.
                    if (player.getIntent().getStringExtra("TYPE").equals("movie")) {
                        activity = MovieDetails.instance;
                        activity.finish();
                    } else if (player.getIntent().getStringExtra("TYPE").equals("serie")) {
                        activity = SerieDetails.instance;
                        activity.finish();
                    }
                    player.finish();
                    // The main screen is started from the player after it is told to finish, so
                    // the user lands back on MainActivity.
                    player.startActivity(new Intent(player.getApplicationContext(), MainActivity.class));
                }
                // The flag is set even when the block above was skipped, so later failures stay
                // silent.
                player.errorShown = true;
                return;
            }
        }
    }
}
