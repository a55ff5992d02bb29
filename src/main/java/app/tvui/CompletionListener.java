/*
 * Runs when a MediaPlayer finishes playing. Depending on kind, it either moves from the intro
 * screen to the main screen or closes a rerun player screen; target holds the object each kind
 * needs and is cast only at completion.
 */
package app.tvui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import com.melvizo.tvapp.IntroActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.RerunPlayerActivity2;

//
// This class represents the listener which runs when on completion of a media player.
//
public final class CompletionListener implements MediaPlayer.OnCompletionListener {

    /**
     * 0 expects target to be an XmlLoadTask whose context is an IntroActivity; any other value
     * expects a RerunPlayerActivity2.
     */
    public final int kind;

    public final Object target;

    public CompletionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind)
        {
            case 0:
                XmlLoadTask xmlLoadTask = (XmlLoadTask) target;
                Activity activity = (IntroActivity) xmlLoadTask.context;
                // The next screen is started before finish(), so the intro activity is still alive
                // when it launches it.
                activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
                activity.finish();
                return;
            default:
                RerunPlayerActivity2 rerunPlayerActivity2 = (RerunPlayerActivity2) target;
                rerunPlayerActivity2.finish();
                return;
        }
    }
}
