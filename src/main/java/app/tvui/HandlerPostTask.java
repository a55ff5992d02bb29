/*
 * Bridges a java.util.Timer to a Handler: each time the timer fires on its own thread, run posts
 * the slideshow task so that it executes on the Handler's thread instead.
 */
package app.tvui;

import android.os.Handler;

import java.util.TimerTask;

public final class HandlerPostTask extends TimerTask {
    public final Handler handler;
    public final Runnable task;

    public HandlerPostTask(Handler handler, SlideshowTask slideshowTask) {
        this.handler = handler;
        this.task = slideshowTask;
    }

    @Override
    public final void run() {
        handler.post(task);
    }
}
