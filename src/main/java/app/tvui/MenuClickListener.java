/*
 * Turns a tap on a menu bar entry into navigation. MainMenu.setupMenu gives each listener a fixed
 * index, and onClick stores that entry's view id name in the shared MenuState before starting the
 * matching activity. The logo and the default case store null. The next screen's setupMenu reads
 * that name to highlight and focus the same entry. Home and the logo restart HomeActivity on a
 * cleared task, while the other entries start their activity on top of the current one.
 */
package app.tvui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MovieActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.PackagesActivity;
import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.RerunActivity;
import com.melvizo.tvapp.SearchActivity;
import com.melvizo.tvapp.SeriesActivity;
import com.melvizo.tvapp.SportActivity;
import com.melvizo.tvapp.Tv_Home;

// Handles clicks on the menu bar entries
public final class MenuClickListener implements View.OnClickListener {
    /**
     * 0 home, 1 packages, 2 account, 3 logo, 4 VOD, 5 series, 6 rerun, 7 xxx (PrivateActivity), 8
     * TV (Tv_Home), 9 search, 10 sport; any other value, such as 11 from the account icon, opens
     * OtherSetting.
     */
    public final int index;
    public final MainMenu menu;

    public MenuClickListener(MainMenu menu, int index) {
        this.index = index;
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        MainMenu menu = this.menu;
        switch (index) {
            case 0:
                // Stored before the activity starts so the new screen can read it, although
                // HomeActivity's setupMenu resets it to null anyway.
                menu.menuState.selected = "btnMenuHome";
                Activity activity = menu.activity;
                Context applicationContext = activity.getApplicationContext();
                Intent intent2 = new Intent(applicationContext, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the existing task, so
                // HomeActivity becomes its new root and Back no longer returns to earlier screens.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent2);
                return;
            case 1:
                menu.menuState.selected = "btnMenuPackage";
                // The current screen marks Packages as selected and clears all other entries, the
                // logo included, before PackagesActivity opens.
                UiHelpers.highlightMenuButton(menu.activity, menu.packageButton, true);
                UiHelpers.highlightMenuButton(menu.activity, menu.accountButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.searchButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.homeButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.tvButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.mainLogo, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.rerunButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.xxxButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.seriesButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.vodButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.sportButton, false);
                // Focus moves as well, so D-pad navigation starts from the entry just chosen.
                menu.packageButton.requestFocus();
                Activity activity2 = menu.activity;
                Context applicationContext2 = activity2.getApplicationContext();
                Intent intent3 = new Intent(applicationContext2, PackagesActivity.class);
                activity2.startActivity(intent3);
                return;
            case 2:
                menu.menuState.selected = "btnMenuAccount";
                // Same repaint as the packages case, with the account button as the selected one.
                UiHelpers.highlightMenuButton(menu.activity, menu.accountButton, true);
                UiHelpers.highlightMenuButton(menu.activity, menu.packageButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.searchButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.homeButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.tvButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.mainLogo, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.rerunButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.xxxButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.seriesButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.vodButton, false);
                UiHelpers.highlightMenuButton(menu.activity, menu.sportButton, false);
                menu.accountButton.requestFocus();
                Activity activity3 = menu.activity;
                Context applicationContext3 = activity3.getApplicationContext();
                Intent intent4 = new Intent(applicationContext3, OtherSetting.class);
                activity3.startActivity(intent4);
                return;
            case 3:
                // The logo does the same as home but stores no selection.
                menu.menuState.selected = null;
                Activity activity4 = menu.activity;
                Context applicationContext4 = activity4.getApplicationContext();
                Intent intent5 = new Intent(applicationContext4, HomeActivity.class);
                intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity4.startActivity(intent5);
                return;
            case 4:
                // Cases 4 to 10 only store the name; the highlight is drawn by the next screen's
                // setupMenu, not here.
                menu.menuState.selected = "btnMenuVod";
                Activity activity5 = menu.activity;
                Context applicationContext5 = activity5.getApplicationContext();
                Intent intent6 = new Intent(applicationContext5, MovieActivity.class);
                activity5.startActivity(intent6);
                return;
            case 5:
                menu.menuState.selected = "btnMenuSeries";
                Activity activity6 = menu.activity;
                Context applicationContext6 = activity6.getApplicationContext();
                Intent intent7 = new Intent(applicationContext6, SeriesActivity.class);
                activity6.startActivity(intent7);
                return;
            case 6:
                menu.menuState.selected = "btnMenuRerun";
                Activity activity7 = menu.activity;
                Context applicationContext7 = activity7.getApplicationContext();
                Intent intent8 = new Intent(applicationContext7, RerunActivity.class);
                activity7.startActivity(intent8);
                return;
            case 7:
                menu.menuState.selected = "btnMenuXxx";
                Activity activity8 = menu.activity;
                Context applicationContext8 = activity8.getApplicationContext();
                Intent intent9 = new Intent(applicationContext8, PrivateActivity.class);
                activity8.startActivity(intent9);
                return;
            case 8:
                menu.menuState.selected = "btnMenuTv";
                Activity activity9 = menu.activity;
                Context applicationContext9 = activity9.getApplicationContext();
                Intent intent10 = new Intent(applicationContext9, Tv_Home.class);
                activity9.startActivity(intent10);
                return;
            case 9:
                menu.menuState.selected = "btnMenuSearch";
                Activity activity10 = menu.activity;
                Context applicationContext10 = activity10.getApplicationContext();
                Intent intent11 = new Intent(applicationContext10, SearchActivity.class);
                activity10.startActivity(intent11);
                return;
            case 10:
                menu.menuState.selected = "btnMenuSport";
                Activity activity11 = menu.activity;
                Context applicationContext11 = activity11.getApplicationContext();
                Intent intent12 = new Intent(applicationContext11, SportActivity.class);
                activity11.startActivity(intent12);
                return;
            default:
                // Reached by the account icon: it opens the same OtherSetting screen as the
                // account button, but with no selection, so no entry is highlighted there.
                menu.menuState.selected = null;
                Activity activity12 = menu.activity;
                Context applicationContext12 = activity12.getApplicationContext();
                Intent intent13 = new Intent(applicationContext12, OtherSetting.class);
                activity12.startActivity(intent13);
                return;
        }
    }
}
