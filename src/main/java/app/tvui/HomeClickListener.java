/*
 * Handles clicks on the home screen by action id. Id 0 starts XmlLoadTask mode 4 with an empty
 * list. Id 1 toggles the hero item's favourite state through XmlLoadTask mode 3. Any other id
 * opens TrailerActivity. Both tasks run on the shared thread-pool executor, with the activity
 * passed as the execute argument.
 */
package app.tvui;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.TrailerActivity;

import java.util.ArrayList;

public final class HomeClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final int action;

    public HomeClickListener(HomeActivity homeActivity, int i) {
        this.action = i;
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        String op;
        ArrayList<String> payload;
        switch (this.action) {
            case 0: {
                payload = new ArrayList<>();
                new XmlLoadTask(this.activity, payload, 4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.activity);
                return;
            }
            case 1:
                // Sends "rem" when heroIsFavourite is true and "add" otherwise. A null heroIsFavourite throws on
                // unboxing.
                if (this.activity.heroIsFavourite.booleanValue()) {
                    op = "rem";
                } else {
                    op = "add";
                }
                new XmlLoadTask(this.activity, op, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.activity);
                return;
            default: {
                intent = new Intent(this.activity, TrailerActivity.class);
                // trailerId is read at click time, so the trailer opened is whatever the activity
                // holds then, not at construction.
                intent.putExtra("movie_youtubeid", this.activity.trailerId);
                this.activity.startActivity(intent);
                return;
            }
        }
    }
}
