/*
 * Opens the player screen for a chosen channel when a view in the dialog is clicked, then closes
 * the dialog. The channel is stored in the shared static HomeActivity.lastChannelId and passed as
 * the LASTCHANNEL extra to TvExoPlayerActivityNative. Mode 0 and every other mode run the same
 * steps.
 */
package app.tvui;

import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.SaulDialogActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;

public final class LastChannelClickListener implements View.OnClickListener {
    public final int mode;
    public final SaulDialogActivity activity;
    public final String channel;

    public LastChannelClickListener(SaulDialogActivity activity, String channel, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // The static HomeActivity.lastChannelId is set before it is read into the
                // "LASTCHANNEL" extra, so both hold the same channel.
                HomeActivity.lastChannelId = channel;
                Intent intent = new Intent(activity.getApplicationContext(), TvExoPlayerActivityNative.class);
                intent.putExtra("LASTCHANNEL",HomeActivity.lastChannelId);
                activity.startActivity(intent);
                // finish runs after startActivity, so the dialog leaves the back stack and Back
                // from the player does not return to it.
                activity.finish();
                break;

            default:
                HomeActivity.lastChannelId = channel;
                Intent intent2 = new Intent(activity.getApplicationContext(), TvExoPlayerActivityNative.class);
                intent2.putExtra("LASTCHANNEL",HomeActivity.lastChannelId);
                activity.startActivity(intent2);
                activity.finish();
                break;


        }
    }
}
