/*
 * Makes the Dashboard's main menu layout visible; CloseMenuClickListener hides it again.
 */
package unnamed;

import android.view.View;

import com.app.carinquiry.Dashboard;

/**
 * Menu button (show_homemenu): opens the main menu (rel_main_menu) over the list.
 */
public class HomeMenuClickListener implements View.OnClickListener {
    public final Dashboard dashboard;

    public HomeMenuClickListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        dashboard.mainMenuLayout.setVisibility(View.VISIBLE);
    }
}
