/*
 * Handles a dialog button by starting ApiTask on the thread pool, storing autologin as "nope" in
 * the user-info preferences, and opening MainActivity with the activities above it cleared.
 */
package app.tvui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.OtherSetting_Phone;

public final class ReturnToMainListener implements DialogInterface.OnClickListener {
    public final OtherSetting_Phone settingsActivity;

    public ReturnToMainListener(OtherSetting_Phone settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OtherSetting_Phone context = this.settingsActivity;
        // The task is started without waiting for it, so it runs alongside the switch to the login
        // screen.
        ApiTask task = new ApiTask(6, context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
        // As the other logouts do: the login screen must not sign the user in again by itself.
        context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit().putString("autologin", "nope").commit();

        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes activities above an existing MainActivity instead of stacking a new
        // one on them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
