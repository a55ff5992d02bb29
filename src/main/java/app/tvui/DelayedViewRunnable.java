/*
 * Runnable that performs one deferred UI step when it runs, chosen by kind: it either clears the
 * phone payment screen's loading bar and error text, or restores and focuses the saved position in
 * an episode list. target is cast inside run, so its type must match the kind. 16 is the only
 * special value, and everything else is treated as the episode case.
 */
package app.tvui;

import android.content.Context;
import android.view.View;

import com.melvizo.tvapp.ActivityPay_phone;
import com.melvizo.tvapp.SerieEpisodes;

/**
 * Delayed UI steps posted by two screens; kind selects which.
 */
public final class DelayedViewRunnable implements Runnable {
    /**
     * 16: a MovieLinkTask whose activity is an ActivityPay_phone; hides the TrueMoney result.
     * 18: a SerieEpisodes; selects the saved season in episodeMenu and focuses it.
     */
    public final int kind;
    public final Object target;

    public DelayedViewRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 16:
                // The payment screen is reached through the task's activity field, so whoever
                // posts this passes the MovieLinkTask, not the activity.
                ActivityPay_phone payActivity = (ActivityPay_phone) ((MovieLinkTask) target).activity;
                payActivity.loadingBar.setVisibility(View.GONE);
                payActivity.trueMoneyErrorText.setVisibility(View.GONE);
                return;
            default:
                SerieEpisodes episodes = (SerieEpisodes) target;
                // the position saveScrollPos stored when a season was last chosen
                int position = episodes.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("eps_scroll_pos", 0);
                // With no stored value getInt returns 0, so the first row is selected; focus is
                // requested only after the selection is set.
                episodes.episodeMenu.setSelection(position);
                episodes.episodeMenu.requestFocus();
                return;
        }
    }
}
