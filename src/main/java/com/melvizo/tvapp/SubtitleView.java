/*
 * A TextView that polls on the UI thread while attached. It posts itself every 300 ms from
 * onAttachedToWindow, each run reposts itself, and onDetachedFromWindow removes the pending
 * callback to end the loop. setPlayer supplies the MediaPlayer that run checks for.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.TextView;

public class SubtitleView extends TextView implements Runnable {

    public MediaPlayer mediaPlayer;

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final void run() {
        if(mediaPlayer != null) {
        }

        //repeat every 300 ms
        postDelayed(this, 300);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(this, 300);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }
}
