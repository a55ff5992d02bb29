/*
 * Item click handler for two lists, with the branch chosen by kind. For kind 0, it turns the
 * clicked position into a payment choice and starts that screen, or a web page, from the
 * ActivityPay. For other kinds, it reads the clicked row from the player activity's channelList
 * and asks that activity to play it. target is cast at click time, not in the constructor.
 */
package app.tvui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.AccountPayBank;
import com.melvizo.tvapp.AccountPayCoupons;
import com.melvizo.tvapp.AccountPayTm;
import com.melvizo.tvapp.ActivityPay;
import com.melvizo.tvapp.TvExoPlayerActivityNative;

import java.util.HashMap;
import java.util.Objects;

//
// Item-click listener for the payment options list and the channel list.
//
public final class PayOrChannelClickListener implements AdapterView.OnItemClickListener {

    /**
     * With kind 0, target is an ActivityPay and the list holds payment options. Any other kind
     * expects a ChannelLoadTask, and the cast below throws ClassCastException otherwise.
     */
    public final int kind;

    public final Object target;

    public PayOrChannelClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind)
        {
            case 0:
                ActivityPay payActivity = (ActivityPay) target;
                Intent intent;
                // The position is made 1-based. Position 0 opens coupons, 1 opens bank, 2 opens
                // TM, and every other position opens the external page.
                int option = position + 1;
                // For example, position 1 gives option 2 and opens AccountPayBank with mode "b",
                // while position 3 gives option 4 and opens the web page.
                if (option == 1) {
                    intent = new Intent(payActivity, AccountPayCoupons.class);
                    intent.putExtra("mode", "c");
                } else if (option == 2) {
                    intent = new Intent(payActivity, AccountPayBank.class);
                    intent.putExtra("mode", "b");
                } else if (option != 3) {
                    // This is a plain VIEW intent, so it gets no "mode" extra, unlike the in-app
                    // screens.
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.paymentsite.example"));
                } else {
                    intent = new Intent(payActivity, AccountPayTm.class);
                    intent.putExtra("mode", "tm");
                }
                // Every branch assigns intent. For the web page, some installed app must handle
                // VIEW for the link, or startActivity throws ActivityNotFoundException.
                payActivity.startActivity(intent);
                return;
            default:
                ChannelLoadTask channelLoadTask = (ChannelLoadTask) target;
                TvExoPlayerActivityNative activity = channelLoadTask.activity;
                // Code, name and icon must all be present. requireNonNull throws
                // NullPointerException before playChannel when any is missing, so nothing starts
                // playing.
                String channelCode = (String) ((HashMap) activity.channelList.get(position)).get("channel_code");
                Objects.requireNonNull(channelCode);
                String channelName = (String) ((HashMap) activity.channelList.get(position)).get("channel_name");
                Objects.requireNonNull(channelName);
                String channelIcon = (String) ((HashMap) activity.channelList.get(position)).get("channel_icon");
                Objects.requireNonNull(channelIcon);
                activity.playChannel(channelCode, channelName, channelIcon);
                return;
        }
    }
}
