package app.tvui;

import android.view.View;

import com.melvizo.tvapp.VodPlayer2;
import playback.PlaybackError;
import playback.PlayerEventListener;
import playback.TrackInfo;

/**
 * Only player state changes are acted on. Every other callback is left empty.
 */
public final class VodPlayerEventListener implements PlayerEventListener {

    public VodPlayerEventListener(VodPlayer2 player) {
        this.player = player;
    }

    public final VodPlayer2 player;

    @Override
    public final void onTracksChanged(TrackInfo trackInfo) {
    }

    @Override
    public final void onBuffering() {
    }

    @Override
    public final void onLoad() {
    }

    @Override
    public final void onError(PlaybackError playbackException) {
    }

    @Override
    public final void onSeek() {
    }

    @Override
    public final void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            // State 1 runs handleIdle, then falls through with state 3 to hide the loading view.
            case 1:
                player.handleIdle();
            case 3:
                break;
            // State 4 cancels the timer and releases the player before choosing what comes next.
            case 4:
                player.loadingView.setVisibility(View.GONE);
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
                player.loadingView.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
        player.loadingView.setVisibility(View.GONE);
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onRelease() {

    }


}
