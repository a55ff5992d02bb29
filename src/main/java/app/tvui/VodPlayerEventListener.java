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
            // Idle shows the overlay, then falls through with ready to hide the loading view.
            case Player.STATE_IDLE:
                player.showOverlay();
            case Player.STATE_READY:
                break;
            // Ended cancels the timer and releases the player before choosing what comes next.
            case Player.STATE_ENDED:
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
            // Buffering shows the loading view. Unknown states leave it as it is.
            case Player.STATE_BUFFERING:
                player.bufferLoader.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
        player.bufferLoader.setVisibility(View.GONE);
    }


}
