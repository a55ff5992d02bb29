package app.tvui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Applies a choice from a track list. Mode 0 sets audio, mode 1 sets subtitles, and any other mode
 * sets quality. The clicked position indexes choices, so choices must line up with the list rows.
 */
public final class VodTrackItemClickListener implements AdapterView.OnItemClickListener {

        public final int mode;

    public VodTrackItemClickListener(VodPlayerController controller, String[] choices, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.choices = choices;
    }

    public final VodPlayerController controller;
    public final String[] choices;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                controller.player.audioList.setVisibility(View.GONE);
                controller.player.soundCode = choices[position];
                // The position is read while exoPlayer still exists, before releasePlayer. The
                // (int) cast keeps only the low 32 bits of the value.
                controller.player.playPosition = (int) controller.player.exoPlayer.getCurrentPosition();
                controller.player.selectedIndex = position;
                controller.player.audioButton.requestFocus();
                // The chosen track takes effect only by tearing the player down and building it
                // again. Release must come before initialize.
                controller.player.releasePlayer();
                controller.player.initializePlayer();
                break;
            case 1:
                String selected = choices[position];
                controller.player.subsCode = selected;
                controller.player.playPosition = (int) controller.player.exoPlayer.getCurrentPosition();
                controller.player.subsMenu.setText("Subtitles: " + controller.player.subsCode);
                controller.player.subsList.setVisibility(View.GONE);
                controller.player.subsMenu.requestFocus();
                controller.player.bufferLoader.setVisibility(View.VISIBLE);
                controller.player.releasePlayer();
                controller.player.initializePlayer();

                break;
            default:


                String quality = choices[position];
                controller.player.resolution = quality;
                controller.player.playPosition = (int) controller.player.exoPlayer.getCurrentPosition();
                controller.player.qualityButton.setText("Quality: "+ controller.player.resolution);
                controller.player.qualityList.setVisibility(View.GONE);
                controller.player.qualityButton.requestFocus();
                controller.player.bufferLoader.setVisibility(View.VISIBLE);
                controller.player.releasePlayer();
                controller.player.initializePlayer();
                break;
        }
    }




}
