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
    public final String fieldValue1;

    public final Tv_Home home;

    public final String fieldValue2;

    public final String fieldValue3;

    public HeroPlayClickListener(Tv_Home tv_Home, String str, String str2, String str3) {
        this.home = tv_Home;
        this.fieldValue1 = str;
        this.fieldValue2 = str2;
        this.fieldValue3 = str3;
    }

    // from interface android.view.View$OnClickListener
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String session = Tv_Home.session;
        Tv_Home home = this.home;
        home.getClass();
        String str = this.fieldValue1;
        String str2 = this.fieldValue2;
        String str3 = this.fieldValue3;
        // Stored in static fields, so they outlive this activity instance and overwrite any
        // previously stored channel before playLastChannel runs.
        Tv_Home.lastChannel = str;
        Tv_Home.lastChannelName = str2;
        Tv_Home.lastChannelIcon = str3;
        home.playLastChannel();
    }
}
