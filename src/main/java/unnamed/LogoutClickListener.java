/*
 * Clears the three stored login values, then replaces the Dashboard with first_screen_activity
 * using the app's right-slide transition. The values are cleared before the new screen starts, so
 * it already sees them empty.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.app.carinquiry.Dashboard;
import com.app.carinquiry.R;
import com.app.carinquiry.first_screen_activity;
import com.app.carinquiry.generalclass.AppController;

/**
 * Dashboard menu entry: forgets the stored login and returns to the role choice (first_screen_activity).
 */
public class LogoutClickListener implements View.OnClickListener {
    public final Dashboard dashboard;

    public LogoutClickListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        // first_screen_activity skips the role choice while "UserName" is set.
        AppController.savePreference("UserName", "");
        // "Userid" and "Mobileno" are cleared along with the name, while "type" is left as it is.
        AppController.savePreference("Userid", "");
        AppController.savePreference("Mobileno", "");
        Intent intent = new Intent(dashboard.getActivity(), first_screen_activity.class);
        dashboard.startActivity(intent);
        dashboard.overridePendingTransition(R.animator.rightin, R.animator.rightout);
        // finish() removes the Dashboard from the back stack, so pressing back on the first screen
        // does not return to it.
        dashboard.finish();
    }
}
