/*
 * Handles a tap on a user row's delete control by casting the view's context to the user list
 * activity and showing a Yes/No dialog. Choosing Yes writes the user's id into the activity, shows
 * its progress layout and starts the activity's own DeleteUserTask, so the deletion works through
 * state shared on that activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.app.carinquiry.R;
import com.app.carinquiry.generalclass.AppController;
import com.app.carinquiry.user_master_activity;

/**
 * User row delete button: checks the network, asks for confirmation, then deletes the user.
 */
public class DeleteClickListener implements View.OnClickListener {
    public final user_master_activity.UserAdapter adapter;
    /**
     * Only this user's id is read, and only once Yes is chosen.
     */
    public final UserInfo user;

    public DeleteClickListener(user_master_activity.UserAdapter adapter, UserInfo user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        AppController.hideKeyboard(v);
        // rows are inflated with the list's context, which is the user list activity
        final user_master_activity activity = (user_master_activity) v.getContext();
        if (AppController.isNetworkAvailable(activity)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(R.string.app_name);
            dialog.setMessage("Do you want to delete this user?");
            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // DeleteUserTask reads selectedUserId in the background, so it is set first
                    activity.selectedUserId = user.id;
                    activity.progressLayout.setVisibility(View.VISIBLE);
                    // DeleteUserTask is an inner class of the activity, so it is created on this
                    // activity instance and sees the selectedUserId set above.
                    activity.new DeleteUserTask().execute();
                }
            });
            // Choosing No only closes the dialog and leaves the activity's state unchanged.
            dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        } else {
            // Without a network no dialog is shown, so no deletion can start.
            MessageHelper.showMessage(activity, "Check your internet connection!");
        }
    }
}
