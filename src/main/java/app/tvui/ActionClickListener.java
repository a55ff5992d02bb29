/*
 * Turns a view click into one screen action, chosen by the integer given at construction, and
 * casts the target object to the screen that action expects. Action 0 checks the account form's
 * password fields and, if they pass, starts an XmlRequestTask. Action 1 focuses the search box and
 * raises the soft keyboard. Action 2 resumes a series episode, either through PlayTask or by
 * launching VodPlayer2. Action 3 closes the episodes screen, and any other value toggles a
 * favourite through XmlLoadTask. The listener keeps no state beyond its two final fields.
 */
package app.tvui;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melvizo.tvapp.AccountActivity;
import com.melvizo.tvapp.SearchActivity;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SerieEpisodes;
import com.melvizo.tvapp.Tv_Home;
import com.melvizo.tvapp.VodPlayer2;

import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Its runtime type must match the action: a mismatch fails with ClassCastException only when
     * the view is clicked.
     */
    public final Object target;

    public ActionClickListener(int actionId, Object targetObj) {
        this.action = actionId;
        this.target = targetObj;
    }

    @Override
    public final void onClick(View view) {
        ArrayList<String> payload;
        String op;
        switch (this.action) {
            case 0:
                AccountActivity accountActivity = (AccountActivity) this.target;
                // Clears any message left by an earlier attempt before the fields are read again.
                accountActivity.errorText.setText("");
                String phone = accountActivity.phoneText.getText().toString();
                String email = accountActivity.emailEdit.getText().toString();
                String oldPass = accountActivity.oldPassEdit.getText().toString();
                String newPass = accountActivity.newPassEdit.getText().toString();
                String confirmPass = accountActivity.confirmPassEdit.getText().toString();

                // With all three filled, only a new/confirm mismatch stops the request; with all
                // three blank the checks are skipped and the request below is also sent.
                if (!oldPass.equals("") && !newPass.equals("") && !confirmPass.equals("")) {
                    if (!newPass.equals(confirmPass)) {
                        accountActivity.confirmPassEdit.setError("Password is not match ");
                        return;
                    }
                } else if (!oldPass.equals("") || !newPass.equals("") || !confirmPass.equals("")) {
                    // only some of the password fields are filled in
                    if (newPass.equals("") || !confirmPass.equals("")) {
                        // Covers a filled confirm with a blank new password whatever old holds,
                        // e.g. old "", new "", confirm "x" flags the new field.
                        if (newPass.equals("") && !confirmPass.equals("")) {
                            accountActivity.newPassEdit.setError("Password is empty");
                            return;
                        }
                        if (oldPass.equals("") || !newPass.equals("") || !confirmPass.equals("")) {
                            if (oldPass.equals("") || newPass.equals("") || !confirmPass.equals("")) {
                                if (!oldPass.equals("") && newPass.equals("") && !confirmPass.equals("")) {
                                    accountActivity.confirmPassEdit.setError("Password is not match ");
                                    return;
                                }
                                // Old blank while new and confirm are both filled: the
                                // old-password field gets the message.
                                if (oldPass.equals("") && !newPass.equals("") && !confirmPass.equals("")) {
                                    accountActivity.oldPassEdit.setError("Password is not match ");
                                    return;
                                }
                                return;
                            }
                            accountActivity.newPassEdit.setError("Password is empty");
                            return;
                        }
                        // old password given without a new one: both new fields are flagged
                        accountActivity.newPassEdit.setError("Password is empty");
                    }
                    // Also reached straight from the outer check when new is filled but confirm is
                    // blank, e.g. old "a", new "b", confirm "".
                    accountActivity.confirmPassEdit.setError("Password is empty");
                    return;
                }
                payload = new ArrayList<>();
                // The task runs on the shared thread-pool executor rather than AsyncTask's default
                // serial one, so it does not queue behind other running tasks.
                new XmlRequestTask(accountActivity, phone, email, oldPass, newPass, confirmPass, payload, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountActivity);
                return;
            case 1:
                SearchActivity searchActivity = (SearchActivity) this.target;
                // The box must be focusable in touch mode and hold focus before showSoftInput will
                // attach the keyboard to it.
                searchActivity.txtSearch.setFocusable(true);
                searchActivity.txtSearch.setFocusableInTouchMode(true);
                searchActivity.txtSearch.requestFocus();
                searchActivity.getApplicationContext();
                ((InputMethodManager) searchActivity.getSystemService("input_method")).showSoftInput(searchActivity.txtSearch, InputMethodManager.SHOW_IMPLICIT);
                return;
            case 2:
                // Here the target is an XmlLoadTask, and the series screen is reached through its
                // context field.
                SerieDetails serieDetails = (SerieDetails) ((XmlLoadTask) this.target).context;
                String code = serieDetails.resumeSerieCode;
                // Falls back to "na" when the launching intent has no series name.
                String name = serieDetails.getIntent().getExtras().getString("serie_name", "na");
                String season = serieDetails.resumeSeason;
                String episode = serieDetails.resumeEpisode;
                String episodeId = serieDetails.resumeEpisodeId;
                String lastPosId = serieDetails.resumePosition;
                if (serieDetails.externalPlayer) {
                    // Three one-element arrays, each starting as an empty string, are handed to
                    // PlayTask (mode 3) in place of opening the built-in player.
                    String[] firstResult = new String[]{""};
                    String[] secondResult = new String[]{""};
                    String[] thirdResult = new String[]{""};
                    PlayTask playTask = new PlayTask(serieDetails, episodeId, thirdResult, firstResult, secondResult, name, 3);
                    playTask.execute();
                    return;
                }
                Intent intent = new Intent(serieDetails.getApplicationContext(), VodPlayer2.class);
                intent.putExtra("TYPE", "serie");
                intent.putExtra("CODE", code);
                // The server is copied from the intent that opened the details screen, not from
                // the resume fields.
                intent.putExtra("SERVER", serieDetails.getIntent().getStringExtra("SERVER"));
                intent.putExtra("SEASON", season);
                intent.putExtra("EPISODE", episode);
                intent.putExtra("EPISODE_ID", episodeId);
                intent.putExtra("LASTPOS_ID", lastPosId);
                serieDetails.startActivity(intent);
                return;
            case 3:
                SerieEpisodes serieEpisodes = (SerieEpisodes) this.target;
                serieEpisodes.finish();
                return;
            default:
                Tv_Home home = (Tv_Home) this.target;
                // Sends "rem" when isFavorite is true and "add" otherwise. A null flag throws on
                // unboxing.
                if (home.isFavorite.booleanValue()) {
                    op = "rem";
                } else {
                    op = "add";
                }
                // Mode 16 with the chosen operation; the home activity is also passed as the
                // task's execute argument.
                new XmlLoadTask(home, op, 16).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, home);
                return;
        }
    }
}
