/*
 * Replaces the Dashboard with user_master_activity: it starts the user list, applies the
 * right-slide transition, then finishes the Dashboard.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.app.carinquiry.Dashboard;
import com.app.carinquiry.R;
import com.app.carinquiry.user_master_activity;

/**
 * Dashboard menu entry: opens the user list (user_master_activity) in place of the Dashboard, which it returns to on back.
 */
public class UserMasterClickListener implements View.OnClickListener {
    public final Dashboard dashboard;

    public UserMasterClickListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(dashboard.getActivity(), user_master_activity.class);
        dashboard.startActivity(intent);
        dashboard.overridePendingTransition(R.animator.rightin, R.animator.rightout);
        // Once finished, this Dashboard instance is gone, so any way back to a Dashboard has to
        // start a new one.
        dashboard.finish();
    }
}
