package app.tvui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Applies a choice from a track list. Mode 0 sets audio, mode 1 sets subtitles, and any other mode
 * sets quality. The clicked position indexes mvi, so mvi must line up with the list rows.
 */
public final class VodTrackItemClickListener implements AdapterView.OnItemClickListener {

        public final int mode;

    public VodTrackItemClickListener(VodPlayerController controller, String[] mvi, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.mvi = mvi;
    }

    public final VodPlayerController controller;
    public final String[] mvi;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int astrack, long id) {
        switch (mode) {
            case 0:
                controller.player.audioTrackList.setVisibility(View.GONE);
                controller.player.audioTrack = mvi[astrack];
                // The position is read while mediaPlayer still exists, before releasePlayer. The
                // (int) cast keeps only the low 32 bits of the value.
                controller.player.playbackPosition = (int) controller.player.mediaPlayer.getCurrentPosition();
                controller.player.audioTrackIndex = astrack;
                controller.player.audioTrackButton.requestFocus();
                // The chosen track takes effect only by tearing the player down and building it
                // again. Release must come before initialize.
                controller.player.releasePlayer();
                controller.player.initializePlayer();
                break;
            case 1:
                int i = VodPlayerController.trackMode;
                String selected = mvi[astrack];
                controller.player.subtitleTrack = selected;
                controller.player.playbackPosition = (int) controller.player.mediaPlayer.getCurrentPosition();
                controller.player.subtitleButton.setText("Subtitles: " + controller.player.subtitleTrack);
                controller.player.subtitleList.setVisibility(View.GONE);
                controller.player.subtitleButton.requestFocus();
                controller.player.loadingView.setVisibility(View.VISIBLE);
                controller.player.releasePlayer();
                controller.player.initializePlayer();

                break;
            default:


                int j= VodPlayerController.trackMode;
                String quality = mvi[astrack];
                controller.player.quality = quality;
                controller.player.playbackPosition = (int) controller.player.mediaPlayer.getCurrentPosition();
                controller.player.qualityButton.setText("Quality: "+ controller.player.quality);
                controller.player.qualityList.setVisibility(View.GONE);
                controller.player.qualityButton.requestFocus();
                controller.player.loadingView.setVisibility(View.VISIBLE);
                controller.player.releasePlayer();
                controller.player.initializePlayer();
                break;
        }
    }




}
