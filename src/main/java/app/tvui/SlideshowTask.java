/*
 * Advances the login-screen slideshow by one slide per run. It reads the shared index, starts
 * Glide loads of the matching background and poster into the off-screen child of each switcher,
 * and writes the following index back into the one-element array. Because that array belongs to
 * whoever created the task, the position carries over from one run to the next.
 */
package app.tvui;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.melvizo.tvapp.MainActivity;

/**
 * One step of the login screen's slideshow, posted to the main thread every 10 s by
 * HandlerPostTask. Each step loads the next background and poster into the hidden image of each
 * switcher; the background's ImageFlipListener then flips both switchers to show them.
 */
public final class SlideshowTask implements Runnable {
    public final RequestTask host;
    /**
     * backgrounds and posters are parallel arrays read with the same slide number, so each needs
     * at least 20 entries for index values 0 to 19.
     */
    public final String[] backgrounds;
    /** index[0] is the slide to show next; it wraps after the 20 slides. */
    public final int[] index;
    public final String[] posters;

    /** mode is a leftover id and carries no meaning. */
    public SlideshowTask(RequestTask host, String[] backgrounds, int[] index, String[] posters, int mode) {
        this.host = host;
        this.backgrounds = backgrounds;
        this.index = index;
        this.posters = posters;
    }

    @Override
    public final void run() {
        // host.context must be the MainActivity that owns the timer and both switchers, or this
        // cast throws.
        MainActivity activity = (MainActivity) host.context;
        // After login the screen is gone: stop the timer instead of loading into dead views.
        if (activity.isDestroyed()) {
            activity.timer.cancel();
            return;
        }
        int slide = index[0];
        // The hidden image of each switcher gets the next picture. Only the background's listener
        // (mode 0) flips, and it flips both switchers, so each step shows one new pair.
        ImageView background = (ImageView) activity.posterSwitcher2.getNextView();
        ImageView poster = (ImageView) activity.posterSwitcher.getNextView();
        // A hidden image is GONE and never gets a size to wait for, so it loads at the picture's own.
        Glide.with(activity).load(backgrounds[slide]).override(Target.SIZE_ORIGINAL).listener(new ImageFlipListener(host, 0)).into(background);
        Glide.with(activity).load(posters[slide]).override(Target.SIZE_ORIGINAL).listener(new ImageFlipListener(host, 1)).into(poster);
        // For example, slide 19 gives (19 + 1) % 20 = 0, so the next run starts over at the first
        // pair.
        index[0] = (slide + 1) % 20;
    }
}
