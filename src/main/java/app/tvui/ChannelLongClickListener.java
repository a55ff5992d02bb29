/*
 * Handles a long press on the channel list. It reads the channel code of the gallery's currently
 * selected entry and starts an ActivityApiTask for that code on the shared thread pool.
 */
package app.tvui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.TvExoPlayerActivityNative;

import java.util.HashMap;

public final class ChannelLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ChannelLoadTask parent;

    public ChannelLongClickListener(ChannelLoadTask channelLoadTask) {
        this.parent = channelLoadTask;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long j) {
        TvExoPlayerActivityNative tvExoPlayerActivityNative = this.parent.activity;
        // The code comes from the gallery's current selection, not from the pressed position
        // argument. An entry without a "channel_code" key yields null.
        String channelCode = (String) ((HashMap) tvExoPlayerActivityNative.channelList.get(tvExoPlayerActivityNative.channelGallery.getSelectedItemPosition())).get("channel_code");
        new ActivityApiTask(tvExoPlayerActivityNative, channelCode, new String[1], 23).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{tvExoPlayerActivityNative});
        // Returning true marks the long click as consumed.
        return true;
    }
}
