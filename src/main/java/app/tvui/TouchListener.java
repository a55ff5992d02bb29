/*
 * Turns a touch on a view into one action chosen by the mode given at construction. The target
 * must have the class that mode expects: an XmlLoadTask whose context is an IntroActivity, one of
 * three player activities, or anything else treated as a VodPlayer2.
 */
package app.tvui;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.melvizo.tvapp.IntroActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.RerunPlayerActivity2;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.melvizo.tvapp.VodPlayer2;

public final class TouchListener implements View.OnTouchListener{
    public final int mode;
    public final Object target;

    public TouchListener(int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch(mode){
            // Starts MainActivity from the intro screen's application context and then finishes
            // the intro.
            case 0:
                XmlLoadTask task = (XmlLoadTask) target;
                IntroActivity intro = (IntroActivity) task.context;
                Context appContext = intro.getApplicationContext();
                Intent intent = new Intent(appContext, MainActivity.class);
                intro.startActivity(intent);
                intro.finish();
                // Returns false, so this touch is not consumed and the view still handles it.
                return false;
            case 1:
                RerunPlayerActivity2 rerunPlayer = (RerunPlayerActivity2) target;
                rerunPlayer.showControls();
                // The player modes return true, which consumes the touch.
                return true;
            case 2:
                TvExoPlayerActivityNative tvPlayer= (TvExoPlayerActivityNative) target;
                tvPlayer.toggleControls(Boolean.FALSE);
                return true;
            // Any mode other than 0, 1 or 2 lands here and casts the target to VodPlayer2.
            default:
                VodPlayer2 vodPlayer= (VodPlayer2) target;
                vodPlayer.showOverlay();
                return true;
        }
    }
}
