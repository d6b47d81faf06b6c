package com.app.carinquiry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.app.carinquiry.generalclass.AppController;

import unnamed.CarItem;

/**
 * Row delete button: checks the network, then asks for confirmation before deleting.
 */
public class DeleteClickListener implements View.OnClickListener {
	public final com.app.carinquiry.CarListAdapter adapter;
	public final CarItem item;

	public DeleteClickListener(com.app.carinquiry.CarListAdapter adapter, CarItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		AppController.hideKeyboard(v);
		// the adapter is always created with the car list activity as its context
		add_car_activity activity = (add_car_activity) adapter.context;
		// Without a network no dialog opens; only a message is shown.
		if (AppController.isNetworkAvailable(activity.getActivity())) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity.getActivity());
			dialog.setTitle(R.string.app_name);
			dialog.setMessage("Do you want to delete this car?");
			// Only "Yes" proceeds, via ConfirmDeleteListener; "No" just closes the dialog.
			dialog.setPositiveButton("Yes", new ConfirmDeleteListener(this));
			dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog.create().show();
		} else {
			activity.helper.showMessage(activity.getActivity(), "Check your internet connection!");
		}
	}
}
