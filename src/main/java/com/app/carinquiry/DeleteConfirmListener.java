/*
 * Runs when the dialog button it is attached to is clicked: closes the dialog, copies the chosen
 * row's id into the hosting add_fuel_activity, shows its spinner and starts its delete task.
 */
package com.app.carinquiry;

import android.content.DialogInterface;
import android.view.View;

public class DeleteConfirmListener implements DialogInterface.OnClickListener{

    public final DeleteClickListener clickListener;

    public DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        dialog.dismiss();
        add_fuel_activity activity = (add_fuel_activity) clickListener.fuelAdapter.context;
        activity.fuel_id = clickListener.item.id;

        activity.spinner.setVisibility(View.VISIBLE);
        activity.new DeleteCompanyTask().execute();

    }
}
