/*
 * Opens the inquiry form for one Dashboard row in edit mode: the mode and the inquiry id go
 * through static fields, then the form starts with the right-in animation and the Dashboard is
 * finished.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.app.carinquiry.Dashboard;
import com.app.carinquiry.R;
import com.app.carinquiry.add_inquiry_form_activity;

/**
 * Edit button of an inquiry row: opens the inquiry form in edit mode for that inquiry.
 */
public class EditInquiryClickListener implements View.OnClickListener {
    public final Dashboard.InquiryAdapter adapter;
    public final CarDetail inquiry;

    public EditInquiryClickListener(Dashboard.InquiryAdapter adapter, CarDetail inquiry) {
        this.adapter = adapter;
        this.inquiry = inquiry;
    }

    @Override
    public void onClick(View v) {
        Dashboard dashboard = adapter.getDashboard();
        // The form reads its mode from inquiryFormMode and loads the inquiry by inquiryId.
        ApiEndpoints.inquiryFormMode = "edit";
        add_inquiry_form_activity.inquiryId = inquiry.id;
        Intent intent = new Intent(dashboard.getActivity(), add_inquiry_form_activity.class);
        dashboard.startActivity(intent);
        dashboard.overridePendingTransition(R.animator.rightin, R.animator.rightout);
        // Finishing removes the Dashboard from the back stack once the form has been started.
        dashboard.finish();
    }
}
