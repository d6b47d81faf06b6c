package com.app.carinquiry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.app.carinquiry.generalclass.AppController;

import unnamed.CarItem;

/**
 * This listener is set on delete button on adapter view
 * Shows alert dialog with confirmation message for deleting a fuel record
 *
 */
public class DeleteClickListener implements View.OnClickListener {

    /**
     * The adapter is kept to reach the activity, and the item is the one captured when its row was
     * built.
     */
    public final com.app.carinquiry.FuelAdapter adapter;
    public final CarItem item;

    public DeleteClickListener(com.app.carinquiry.FuelAdapter adapter, CarItem item)
    {

        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v)
    {
        AppController.hideKeyboard(v);

        // the adapter is always created with the owning activity as its context
        add_fuel_activity activity = (add_fuel_activity) adapter.context;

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

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else
        {
            activity.message.showMessage(activity.getActivity(),"Check your internet connection!");
        }
    }
}
