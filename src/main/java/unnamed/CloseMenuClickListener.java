/*
 * Sets the Dashboard's main menu layout to GONE; HomeMenuClickListener makes it visible again.
 */
package unnamed;

import android.view.View;

import com.app.carinquiry.Dashboard;

/**
 * Close button of the main menu (img_close_menu): hides the menu.
 */
public class CloseMenuClickListener implements View.OnClickListener {
    public final Dashboard dashboard;

    public CloseMenuClickListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        dashboard.mainMenuLayout.setVisibility(View.GONE);
    }
}
