/*
 * Opens the user editor for one row of the user list in edit mode, passing the id through
 * add_edit_user_mstr's static userId and the shared masterFormMode, then finishes the list screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.app.carinquiry.R;
import com.app.carinquiry.add_edit_user_mstr;
import com.app.carinquiry.user_master_activity;

/**
 * User row edit button: hands the user's id to add_edit_user_mstr in edit mode and opens it.
 */
public class EditClickListener implements View.OnClickListener {
    public final user_master_activity.UserAdapter adapter;
    public final UserInfo user;

    public EditClickListener(user_master_activity.UserAdapter adapter, UserInfo user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        // rows are inflated with the list's context, which is the user list activity
        user_master_activity activity = (user_master_activity) v.getContext();
        add_edit_user_mstr.userId = user.id;
        // The field is static and shared by the master editors, so it stays "edit" until another
        // screen changes it.
        ApiEndpoints.masterFormMode = "edit";
        activity.startActivity(new Intent(activity, add_edit_user_mstr.class));
        activity.overridePendingTransition(R.animator.rightin, R.animator.rightout);
        activity.finish();
    }
}
