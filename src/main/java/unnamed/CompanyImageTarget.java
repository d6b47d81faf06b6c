/*
 * Receives the edit-mode company logo from Picasso and stores it, re-encoded, on the company
 * screen, so a later update can send it. The constructor registers the new target in the static
 * pending field, and either callback clears it, so only the newest load is held.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.app.carinquiry.add_edit_company_activity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target for the edit-mode company logo: re-encodes the loaded image into the screen's urlBitmap, like the add-mode target.
 */
public class CompanyImageTarget implements Target {
    /**
     * Picasso holds targets only weakly, so the pending one is kept here until it is called back.
     */
    public static CompanyImageTarget pending;

    public final add_edit_company_activity activity;

    public CompanyImageTarget(add_edit_company_activity.GetCompanyTask task) {
        this.activity = task.getActivity();
        pending = this;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // From here on the update sends the stored logo as base64 PNG instead of its URL.
        activity.urlBitmap = add_edit_company_activity.encodeActivityBitmap(activity, bitmap);
        pending = null;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // On failure, urlBitmap keeps whatever value it held before.
        pending = null;
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
