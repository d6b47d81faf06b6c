/*
 * Handles the offer button of one inquiry row. It records the row's inquiry id on the Dashboard,
 * shows the offer popup, and, when the network is up, shows the progress layer and starts the
 * Dashboard's LoadOffersTask.
 */
package unnamed;

import android.view.View;

import com.app.carinquiry.Dashboard;
import com.app.carinquiry.generalclass.AppController;

/**
 * Offer button of an inquiry row: opens the offer popup for that inquiry and loads its offers.
 */
public class OfferClickListener implements View.OnClickListener {
    public final Dashboard.InquiryAdapter adapter;
    public final CarDetail inquiry;

    public OfferClickListener(Dashboard.InquiryAdapter adapter, CarDetail inquiry) {
        this.adapter = adapter;
        this.inquiry = inquiry;
    }

    @Override
    public void onClick(View v) {
        Dashboard dashboard = adapter.getDashboard();
        // sid is the inquiry the offer list is loaded for and new offers are saved to.
        dashboard.sid = inquiry.id;
        dashboard.offerPricePopup.setVisibility(View.VISIBLE);
        // Without a network the popup still opens, but nothing is loaded and only a Toast says
        // why.
        if (AppController.isNetworkAvailable(dashboard.getActivity())) {
            dashboard.progressLayout.setVisibility(View.VISIBLE);
            dashboard.new LoadOffersTask().execute(new Void[0]);
        } else {
            MessageHelper.showMessage(dashboard.getActivity(), "Check your internet connection!");
        }
    }
}
