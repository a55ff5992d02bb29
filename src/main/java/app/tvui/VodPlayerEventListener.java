package app.tvui;

import android.view.View;

import com.melvizo.tvapp.VodPlayer2;
import com.google.android.exoplayer2.Player;

/**
 * Only player state changes are acted on. Every other callback is left empty.
 */
public final class VodPlayerEventListener implements Player.Listener {

    public VodPlayerEventListener(VodPlayer2 player) {
        this.player = player;
    }

    public final VodPlayer2 player;

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playerState) {
        switch (playerState) {
            // State 1 shows the overlay, then falls through with state 3 to hide the loading view.
            case 1:
                player.showOverlay();
            case 3:
                break;
            // State 4 cancels the timer and releases the player before choosing what comes next.
            case 4:
                player.bufferLoader.setVisibility(View.GONE);
                if (player.timer != null) {
                    player.timer.cancel();
                }
                player.releasePlayer();
                // A TYPE of "serie" or "series" moves on to the next episode, and any other type
                // closes the player. A missing TYPE extra throws NullPointerException here.
                if (player.getIntent().getStringExtra("TYPE").equals("serie") || player.getIntent().getStringExtra("TYPE").equals("series")) {
                    player.playNextEpisode();
                    return;
                } else {
                    player.finish();
                    return;
                }
            // State 2 shows the loading view. Unknown states leave it as it is.
            case 2:
                player.bufferLoader.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
        player.bufferLoader.setVisibility(View.GONE);
    }


}
