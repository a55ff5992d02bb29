/*
 * Handles taps and long presses on entries of a channel list whose rows are HashMaps. On a tap,
 * the mode chosen at construction decides the branch. Most branches copy the entry's code, name
 * and icon into Tv_Home's static lastChannel fields, set the row index and a mode-specific
 * catPosition on holder.home, and then call playLastChannel. Mode 0 instead shows details, or a
 * refusal toast, when the tapped code differs from the stored lastChannel. Long presses ignore the
 * mode.
 */
package app.tvui;

import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.Tv_Home;

import java.util.ArrayList;
import java.util.HashMap;

import it.sephiroth.android.library.widget.OnItemClickListener;
import it.sephiroth.android.library.widget.OnItemLongClickListener;

/**
 * Each entry in channels is a HashMap with the keys channel_code, channel_name, channel_icon,
 * have_package and channel_screenshot. Odd modes and 0 and 10 act on click, each setting its
 * own catPosition; the long-click modes all toggle the entry's code as a favourite.
 */
public final class ChannelSelectListener implements OnItemClickListener, OnItemLongClickListener
{
    /**
     * Fixed for the listener's lifetime. It selects the branch in onItemClick, and for a tap it is
     * the only input besides the row index that changes which catPosition is written.
     */
    public final int mode;
    /**
     * Gives access to the home screen through holder.home. Every branch writes subCatPosition and
     * catPosition on that object or calls methods on it.
     */
    public final TvHomeLoadTask holder;
    /**
     * Raw list indexed by the position the widget reports. Each element is cast to HashMap and its
     * values to String, so any other element type fails with a ClassCastException at tap time.
     */
    public final ArrayList channels;

    /**
     * The list is stored as given, not copied, so later changes to it by the caller are seen by
     * later taps.
     */
    public ChannelSelectListener(TvHomeLoadTask holder, ArrayList al, int i){
        mode=i;
        this.holder=holder;
        channels=al;
    }


    /**
     * Uses position as a direct index into channels. A position outside the list throws
     * IndexOutOfBoundsException from ArrayList.get before any static field is changed.
     */
    @Override
    public final void onItemClick(int position)
    {
        // Modes 1, 3, 5, 7, 9, 10, 13, 15 and 17 map to catPosition 7, 6, 8, 9, 10, 1, 3, 2 and 5,
        // and the default uses 4. For example, a listener built with mode 13 that receives a tap
        // on row 2 stores row 2's channel data, sets subCatPosition 2 and catPosition 3, and then
        // plays.
        switch(mode) {
            case 0:
                // same channel as the last one: play it again, otherwise show its details
                if (Tv_Home.lastChannel.equals(((HashMap) channels.get(position)).get("channel_code"))) {
                    // The code is rewritten with the value it already equals, but name and icon
                    // are refreshed from this row.
                    Tv_Home.lastChannel    =  (String) ((HashMap) channels.get(position)).get("channel_code");
                    Tv_Home.lastChannelName =  (String) ((HashMap) channels.get(position)).get("channel_name");
                    Tv_Home.lastChannelIcon =  (String) ((HashMap) channels.get(position)).get("channel_icon");
                    // Both positions are set before playLastChannel, so that call runs after the
                    // tapped row and category have been recorded on home.
                    holder.home.subCatPosition = position;
                    holder.home.catPosition = 0;
                    holder.home.playLastChannel();
                } else {
                    // The three static fields are written before the have_package check, so a row
                    // that ends in the refusal toast still becomes the stored last channel. A
                    // second tap on it then takes the play branch above.
                    Tv_Home.lastChannel    =  (String) ((HashMap) channels.get(position)).get("channel_code");
                    Tv_Home.lastChannelName =  (String) ((HashMap) channels.get(position)).get("channel_name");
                    Tv_Home.lastChannelIcon =  (String) ((HashMap) channels.get(position)).get("channel_icon");
                    // Only the exact string "1" counts. Any other value, such as "0" or an empty
                    // string, goes to the toast branch.
                    if (((String) ((HashMap)channels.get(position)).get("have_package")).equals("1") ) {
                        holder.home.subCatPosition = position;
                        holder.home.catPosition=0;
                        // Passes the row's code, name, icon and channel_screenshot values in that
                        // order. In this branch the static fields already hold the first three.
                        holder.home.showHero((String)((HashMap)channels.get(position)).get("channel_code"), (String)((HashMap)channels.get(position)).get("channel_name"),(String)((HashMap)channels.get(position)).get("channel_icon"),(String)((HashMap)channels.get(position)).get("channel_screenshot"));
                    } else {
                        // In this branch subCatPosition and catPosition are left unchanged, and
                        // nothing is played.
                        Toast.makeText(holder.home.getApplicationContext(), holder.home.getResources().getString(R.string.txt_content_not_allow), Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            // Each playing case repeats the same five steps and differs only in the catPosition
            // constant. A new mode needs its own case, or it falls through to the default with
            // catPosition 4.
            case 1:
                Tv_Home.lastChannel    =  (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName =  (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon =  (String) ((HashMap) channels.get(position)).get("channel_icon");
                holder.home.subCatPosition = position;
                holder.home.catPosition = 7;
                holder.home.playLastChannel();
                return;
            case 3:
                Tv_Home.lastChannel    =  (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName =  (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon =  (String) ((HashMap) channels.get(position)).get("channel_icon");
                holder.home.subCatPosition = position;
                holder.home.catPosition = 6;
                holder.home.playLastChannel();
                return;
            case 5:
                Tv_Home.lastChannel    =  (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName =  (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon =  (String) ((HashMap) channels.get(position)).get("channel_icon");
                holder.home.subCatPosition = position;
                holder.home.catPosition = 8;
                holder.home.playLastChannel();
                return;
            case 7:
                Tv_Home.lastChannel    =  (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName =  (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon =  (String) ((HashMap) channels.get(position)).get("channel_icon");
                holder.home.subCatPosition = position;
                holder.home.catPosition = 9;
                holder.home.playLastChannel();
                return;
            case 9:
                Tv_Home.lastChannel    =  (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName =  (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon =  (String) ((HashMap) channels.get(position)).get("channel_icon");
                holder.home.subCatPosition = position;
                holder.home.catPosition = 10;
                holder.home.playLastChannel();
                return;
            case 10:
                Tv_Home.lastChannel    =  (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName =  (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon =  (String) ((HashMap) channels.get(position)).get("channel_icon");
                holder.home.subCatPosition = position;
                holder.home.catPosition = 1;
                holder.home.playLastChannel();
                return;
            case 13:
                Tv_Home.lastChannel    =  (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName =  (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon =  (String) ((HashMap) channels.get(position)).get("channel_icon");
                holder.home.subCatPosition = position;
                holder.home.catPosition = 3;
                holder.home.playLastChannel();
                return;
            case 15:
                Tv_Home.lastChannel    =  (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName =  (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon =  (String) ((HashMap) channels.get(position)).get("channel_icon");
                holder.home.subCatPosition = position;
                holder.home.catPosition = 2;
                holder.home.playLastChannel();
                return;
            case 17:
                Tv_Home.lastChannel    =  (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName =  (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon =  (String) ((HashMap) channels.get(position)).get("channel_icon");
                holder.home.subCatPosition = position;
                holder.home.catPosition = 5;
                holder.home.playLastChannel();
                return;
            default:
                // Any mode not listed, including the long-click modes if they are ever clicked, plays
                // with catPosition 4.
                Tv_Home.lastChannel    =  (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName =  (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon =  (String) ((HashMap) channels.get(position)).get("channel_icon");
                holder.home.subCatPosition = position;
                holder.home.catPosition = 4;
                holder.home.playLastChannel();
        }
    }


    /**
     * The long-press path reads only channel_code from the row. Like onItemClick, it throws
     * IndexOutOfBoundsException if the position falls outside channels.
     */
    @Override
    public final void onItemLongClick(int position) {
        switch(mode) {
            case 2:
                // Every long-click mode does the same thing, toggling the pressed entry's
                // channel_code as a favourite. The mode only matters in onItemClick.
                Tv_Home.startApiTask(holder.home, (String)((HashMap)channels.get(position)).get("channel_code"));
                return;
            case 4:
                Tv_Home.startApiTask(holder.home, (String)((HashMap)channels.get(position)).get("channel_code"));
                return;
            case 6:
                Tv_Home.startApiTask(holder.home, (String)((HashMap)channels.get(position)).get("channel_code"));
                return;
            case 8:
                Tv_Home.startApiTask(holder.home, (String)((HashMap)channels.get(position)).get("channel_code"));
                return;
            case 11:
                Tv_Home.startApiTask(holder.home, (String)((HashMap)channels.get(position)).get("channel_code"));
                return;
            case 12:
                Tv_Home.startApiTask(holder.home, (String)((HashMap)channels.get(position)).get("channel_code"));
                return;
            case 14:
                Tv_Home.startApiTask(holder.home, (String)((HashMap)channels.get(position)).get("channel_code"));
                return;
            case 16:
                Tv_Home.startApiTask(holder.home, (String)((HashMap)channels.get(position)).get("channel_code"));
                return;
            case 18:
                Tv_Home.startApiTask(holder.home, (String)((HashMap)channels.get(position)).get("channel_code"));
                return;
            // Every mode not listed, including 0 and the tap modes, reaches this branch. It makes
            // the same startApiTask call with holder.home and the row's code.
            default:
                Tv_Home.startApiTask(holder.home, (String)((HashMap)channels.get(position)).get("channel_code"));
        }
    }
}
