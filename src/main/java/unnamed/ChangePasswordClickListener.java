/*
 * Starts the change password activity with the right-in slide animation, then finishes the
 * Dashboard, which removes it from the back stack.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.app.carinquiry.Dashboard;
import com.app.carinquiry.R;
import com.app.carinquiry.change_password_activity;

/**
 * Dashboard menu entry: opens the change password screen (change_password_activity) in place of the Dashboard, which it returns to on back.
 */
public class ChangePasswordClickListener implements View.OnClickListener {
    public final Dashboard dashboard;

    public ChangePasswordClickListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        // The Dashboard supplies the Context, since the listener itself has none.
        Intent intent = new Intent(dashboard.getActivity(), change_password_activity.class);
        dashboard.startActivity(intent);
        dashboard.overridePendingTransition(R.animator.rightin, R.animator.rightout);
        dashboard.finish();
    }
}
