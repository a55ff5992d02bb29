/*
 * Handles clicks and long clicks on a list whose entries are string maps, read by the clicked
 * position. A long click starts a HomeDataTask for the entry's content_code. A click either stores
 * the entry as HomeActivity's last channel and plays it, or shows a not-allowed toast when the
 * entry lacks a package.
 */
package app.tvui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

import it.sephiroth.android.library.widget.OnItemClickListener;
import it.sephiroth.android.library.widget.OnItemLongClickListener;

public final class ContentItemListener implements OnItemClickListener, OnItemLongClickListener {

    /**
     * This is stored from the constructor, but both handlers have only a default branch, so every
     * value behaves the same.
     */
    public final int kind;
    public final CategoryLoader owner;
    public final ArrayList items;

    public ContentItemListener(CategoryLoader owner, ArrayList items, int nType) {
        kind = nType;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onItemLongClick(int position) {
        // Every kind loads the clicked content the same way
        switch (kind) {
        default:
            // The raw list is cast per element, so an entry that is not a HashMap throws
            // ClassCastException.
            String strClickContentCode = ((HashMap<String, String>)items.get(position)).get("content_code");

            HomeActivity home = owner.activity;
            new HomeDataTask(home, strClickContentCode, new String[1], 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, home);
            break;
        }
    }

    @Override
    public void onItemClick(int position) {
        switch (kind) {
        default:
            // Only the exact string "1" allows playing. The entry must contain have_package, since
            // a missing key gives null here.
            if (((HashMap<String, String>)items.get(position)).get("have_package").equals("1"))
            {
                // These fields are static, so they are shared by every HomeActivity instance and
                // are written before playLastChannel runs.
                HomeActivity.lastChannelId = ((HashMap<String, String>)items.get(position)).get("content_code");
                HomeActivity.lastChannelIcon = ((HashMap<String, String>)items.get(position)).get("content_poster");
                HomeActivity.lastChannelName = ((HashMap<String, String>)items.get(position)).get("content_name_en");

                owner.activity.subCategoryPos = position;
                owner.activity.playLastChannel();
            }
            else
            {
                Toast.makeText(owner.activity.getApplicationContext(), owner.activity.getResources().getString(R.string.txt_content_not_allow), Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
}
