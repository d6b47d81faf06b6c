/*
 * Handles a tap on an offer row's delete button. With a network it asks for confirmation. "Yes"
 * passes this listener to ConfirmOfferDeleteListener, which reads its adapter, offer and
 * offerPriceView to start DeleteOfferTask, and "No" only dismisses the dialog. Without a network
 * it shows a message and nothing is deleted.
 */
package com.app.carinquiry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.app.carinquiry.generalclass.AppController;

import unnamed.MessageHelper;
import unnamed.OfferItem;

public class OfferDeleteClickListener implements View.OnClickListener {
	public final Dashboard.OfferAdapter adapter;
	public final OfferItem offer;
	// The price view of this listener's own row: getView sets offerPriceView before it makes the listener.
	public final TextView offerPriceView;

	public OfferDeleteClickListener(Dashboard.OfferAdapter adapter, OfferItem offer) {
		this.adapter = adapter;
		// The offer is captured when getView builds the row, so the id sent is that row's, even
		// after later rows are drawn.
		this.offer = offer;
		this.offerPriceView = adapter.offerPriceView;
	}

	public void onClick(View v) {
		if(AppController.isNetworkAvailable(adapter.getDashboard().getActivity())) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this.adapter.getDashboard().getActivity());
			alert.setTitle(R.string.app_name);
			alert.setMessage("Do you want to delete this Offer?");
			alert.setPositiveButton("Yes", new ConfirmOfferDeleteListener(this));
			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});

			alert.create().show();
		}else{
			MessageHelper.showMessage(this.adapter.getDashboard().getActivity(), "Check your internet connection!");
		}
	}
}
