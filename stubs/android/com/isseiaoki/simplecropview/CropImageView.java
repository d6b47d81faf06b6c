/*
 * Stand-in for com.isseiaoki.simplecropview.CropImageView from the SimpleCropView library
 * (IsseiAoki/SimpleCropView), which no package registry the build can reach serves.
 * Only what the app uses is here: it is an ImageView (setImageBitmap is inherited) and
 * getCroppedBitmap() returns the crop of the shown bitmap: its centered square (the library's
 * square crop frame left where it starts). No interactive crop frame.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The centered square of the shown bitmap, or null when no bitmap is shown. */
    public Bitmap getCroppedBitmap() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        if (source == null) {
            return null;
        }
        // The crop is always this fixed centered square rather than a user-moved frame as in the
        // library: a 300x200 bitmap gives side 200, left 50 and top 0.
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        return Bitmap.createBitmap(source, left, top, side, side);
    }
}
