/*
 * The click only sets the Dashboard's menu layout visible again, so a tap on the backdrop is used
 * up without closing the menu.
 */
package unnamed;

import android.view.View;

import com.app.carinquiry.Dashboard;

/**
 * Backdrop behind the open menu (not_clik_menu): a tap there keeps the menu open and does not reach the list.
 */
public class OpenMenuClickListener implements View.OnClickListener {
    public final Dashboard dashboard;

    public OpenMenuClickListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        dashboard.mainMenuLayout.setVisibility(View.VISIBLE);
    }
}
