/*
 * Confirms and then deletes one inquiry from the Dashboard list. With a network it shows a Yes/No
 * dialog: Yes stores the row's id on the Dashboard, shows the progress overlay and starts the
 * Dashboard's DeleteInquiryTask, while No only closes the dialog. Without a network it shows a
 * message and asks nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.app.carinquiry.Dashboard;
import com.app.carinquiry.R;
import com.app.carinquiry.generalclass.AppController;

/**
 * Delete button of an inquiry row: asks for confirmation, then deletes the inquiry and reloads the list.
 */
public class DeleteInquiryClickListener implements View.OnClickListener {
    public final Dashboard.InquiryAdapter adapter;
    /**
     * Captured when the row is bound, so the dialog acts on the inquiry this row showed at that
     * time.
     */
    public final CarDetail inquiry;

    public DeleteInquiryClickListener(Dashboard.InquiryAdapter adapter, CarDetail inquiry) {
        this.adapter = adapter;
        this.inquiry = inquiry;
    }

    @Override
    public void onClick(View v) {
        final Dashboard dashboard = adapter.getDashboard();
        // The network is checked before the dialog opens, not again when Yes is pressed.
        if (AppController.isNetworkAvailable(dashboard.getActivity())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(dashboard.getActivity());
            alert.setTitle(R.string.app_name);
            alert.setMessage("Do you want to delete this Inquiry?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // DeleteInquiryTask reads inquiryId on its worker thread.
                    dashboard.inquiryId = inquiry.id;
                    dashboard.progressLayout.setVisibility(View.VISIBLE);
                    dashboard.new DeleteInquiryTask().execute(new Void[0]);
                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.create().show();
        } else {
            MessageHelper.showMessage(dashboard.getActivity(), "Check your internet connection!");
        }
    }
}
