/*
 * Click handler for a home-screen play button that plays one fixed channel. The channel code, name
 * and icon captured at construction are written into Tv_Home's static last-channel fields, and
 * then playLastChannel is called on the stored home screen. That call takes no arguments, so the
 * statics are the only channel data this click supplies and they must be set first.
 */
package app.tvui;

import android.view.View;

import com.melvizo.tvapp.Tv_Home;

//
// Sets global variables prior to calling playlastchannel on tv_home.
//
public final class HeroPlayClickListener implements View.OnClickListener {

    /**
     * Channel code, name and icon are captured when the listener is built and applied on click.
     */
    public final String channelCode;

    public final Tv_Home home;

    public final String channelName;

    public final String channelIcon;

    public HeroPlayClickListener(Tv_Home home, String channelCode, String channelName, String channelIcon) {
        this.home = home;
        this.channelCode = channelCode;
        this.channelName = channelName;
        this.channelIcon = channelIcon;
    }

    @Override
    public final void onClick(View view) {
        Tv_Home home = this.home;
        String channelCode = this.channelCode;
        String channelName = this.channelName;
        String channelIcon = this.channelIcon;
        // Stored in static fields, so they outlive this activity instance and overwrite any
        // previously stored channel before playLastChannel runs.
        Tv_Home.lastChannel = channelCode;
        Tv_Home.lastChannelName = channelName;
        Tv_Home.lastChannelIcon = channelIcon;
        home.playLastChannel();
    }
}
