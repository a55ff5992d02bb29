/*
 * Glide starts loading the URL when the animator starts, not when it ends, so the image arrives
 * while the fade is still running. It cross-fades into the view, and DiskCacheStrategy.ALL keeps
 * both the downloaded data and the decoded result on disk.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.melvizo.tvapp.Tv_Home;

/**
 * Listener of the hero background fade in Tv_Home. Kind 2 (the only one built, by showHero) loads
 * the channel screenshot url into pageBackground when the fade starts.
 */
public final class HeroAnimListener extends AnimatorListenerAdapter {

    public final int kind;
    public final Tv_Home home;
    public final String url;

    public HeroAnimListener(int kind, Tv_Home home, String url) {
        this.kind = kind;
        this.home = home;
        this.url = url;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Every other kind passes through with no effect.
        if (kind == 2) {
            Glide.with(home.getApplicationContext()).load(url).transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(home.pageBackground);
        }
    }
}
