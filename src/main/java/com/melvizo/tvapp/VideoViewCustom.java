/*
 * Lets a video fill whatever box its layout assigns, stretching the picture rather than
 * letterboxing it. The constructors only forward to VideoView, so the view can be built in code or
 * inflated from XML.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the size its layout gives it instead of keeping the video's aspect ratio,
 * so the aspect layouts of RerunPlayerActivity2 stretch the picture.
 */
public class VideoViewCustom extends VideoView {

    public VideoViewCustom(Context context) {
        super(context);
    }

    public VideoViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With an UNSPECIFIED spec, getDefaultSize returns the 0 passed here, so that axis measures
     * zero.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full measured size from the parent and ignores the video's own size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
