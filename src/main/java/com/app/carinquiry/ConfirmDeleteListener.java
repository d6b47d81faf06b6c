/*
 * Handles the Yes button of the car delete dialog by closing the dialog, storing the row's id on
 * the car list activity, showing its spinner and starting DeleteCarTask.
 */
package com.app.carinquiry;

import android.content.DialogInterface;
import android.view.View;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {

	public final DeleteClickListener listener;

	public ConfirmDeleteListener(DeleteClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		add_car_activity context = (add_car_activity) listener.adapter.context;
		context.deleteId = listener.item.id;
		context.progressLayout.setVisibility(View.VISIBLE);
		context.new DeleteCarTask().execute();
	}
}
