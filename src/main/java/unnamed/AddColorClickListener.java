/*
 * Starts the colour list activity with the right-in slide animation, then finishes the Dashboard,
 * which removes it from the back stack.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.app.carinquiry.Dashboard;
import com.app.carinquiry.R;
import com.app.carinquiry.add_color_activity;

/**
 * Dashboard menu entry: opens the colour list (add_color_activity) in place of the Dashboard, which it returns to on back.
 */
public class AddColorClickListener implements View.OnClickListener {
    public final Dashboard dashboard;

    public AddColorClickListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        // The Dashboard supplies the Context, since the listener itself has none.
        Intent intent = new Intent(dashboard.getActivity(), add_color_activity.class);
        dashboard.startActivity(intent);
        dashboard.overridePendingTransition(R.animator.rightin, R.animator.rightout);
        dashboard.finish();
    }
}
