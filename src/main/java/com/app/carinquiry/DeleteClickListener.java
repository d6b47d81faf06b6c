package com.app.carinquiry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.app.carinquiry.generalclass.AppController;

import unnamed.CarItem;

/**
 * Row delete button of the car list and of the fuel list: checks the network, then asks for
 * confirmation before deleting. Exactly one of adapter (cars) and fuelAdapter (fuels) is set.
 */
public class DeleteClickListener implements View.OnClickListener {
	public final add_car_activity.CarListAdapter adapter;
	public final add_fuel_activity.FuelAdapter fuelAdapter;
	public final CarItem item;

	public DeleteClickListener(add_car_activity.CarListAdapter adapter, CarItem item) {
		this.adapter = adapter;
		this.fuelAdapter = null;
		this.item = item;
	}

	public DeleteClickListener(add_fuel_activity.FuelAdapter adapter, CarItem item) {
		this.adapter = null;
		this.fuelAdapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (fuelAdapter != null) {
			onFuelClick(v);
			return;
		}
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

	/**
	 * The fuel row's delete: the same steps with the fuel message and DeleteConfirmListener.
	 */
	public void onFuelClick(View v)
	{
		AppController.hideKeyboard(v);

		// the adapter is always created with the owning activity as its context
		add_fuel_activity activity = (add_fuel_activity) fuelAdapter.context;

		// The dialog only appears while a network is available. Otherwise a message is shown and
		// nothing is deleted.
		if(AppController.isNetworkAvailable(activity.getActivity()))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());
			builder.setTitle(R.string.app_name);
			builder.setMessage("Do you want to delete this fuel?");
			builder.setPositiveButton("Yes", new DeleteConfirmListener(this));
			// "No" only dismisses the dialog; nothing is changed.
			builder.setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}
		else
		{
			activity.message.showMessage(activity.getActivity(),"Check your internet connection!");
		}
	}
}
