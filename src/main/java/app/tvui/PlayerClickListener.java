/*
 * Dispatches clicks on player views by the index fixed at construction: 0 exits the player, 1
 * forwards to the overlay handler, and any other index toggles the controls.
 */
package app.tvui;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.melvizo.tvapp.TvExoPlayerActivityNative;

public final class PlayerClickListener implements OnClickListener {

    public final int playerIndex;
    public final TvExoPlayerActivityNative player;

    public PlayerClickListener(TvExoPlayerActivityNative player, int index) {
        playerIndex =  index;
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        switch (playerIndex) {
            case 0:
                TvExoPlayerActivityNative.exitPlayer(player);
                break;
            case 1:
                TvExoPlayerActivityNative.onOverlayClick(player);
                break;
            default:
                Log.d("Click", "playerView");

                Boolean result;
                // Any visibility other than INVISIBLE passes true to toggleControls, including
                // GONE.
                if (player.overlay.getVisibility() != View.INVISIBLE)
                    result = true;
                else
                    result = false;
                player.toggleControls(result);
                break;
        }
    }
}
