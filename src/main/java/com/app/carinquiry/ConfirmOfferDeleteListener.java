package com.app.carinquiry;

import android.content.DialogInterface;
import android.view.View;

public class ConfirmOfferDeleteListener implements android.content.DialogInterface.OnClickListener
{
       public final OfferDeleteClickListener clickListener;
        public ConfirmOfferDeleteListener(OfferDeleteClickListener clickListener)
        {
            this.clickListener = clickListener;
        }
        
        /**
         * The id is stored before execute because DeleteOfferTask reads offerIdToDelete on its
         * worker thread. offerPriceView is the price of the row whose delete was tapped.
         */
        public void onClick(DialogInterface dialog, int whichButton)
        {
            dialog.dismiss();
            clickListener.adapter.getDashboard().progressLayout.setVisibility(View.VISIBLE);
            clickListener.offerPriceView.setText("");
            clickListener.adapter.getDashboard().offerIdToDelete = clickListener.offer.id;
            clickListener.adapter.getDashboard().new DeleteOfferTask().execute(new Void[0]);
        }
}
