package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.app.carinquiry.Dashboard;

/**
 * Share button of an inquiry row: draws the row into an image and shares it, asking for the storage
 * permission first when needed (request code 70, resumed in Dashboard.onRequestPermissionsResult).
 */
public class ShareInquiryClickListener implements View.OnClickListener {
    public final Dashboard.InquiryAdapter adapter;
    public final CarDetail inquiry;

    public ShareInquiryClickListener(Dashboard.InquiryAdapter adapter, CarDetail inquiry) {
        this.adapter = adapter;
        this.inquiry = inquiry;
    }

    @Override
    public void onClick(View v) {
        Dashboard dashboard = adapter.getDashboard();
        // The whole row of the tapped button, on a white background (JPEG has no transparency).
        View row = dashboard.inquiryList.findContainingItemView(v);
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        row.draw(canvas);
        dashboard.shareBitmap = bitmap;
        dashboard.shareFileName = "inquiry_" + inquiry.id + "_";
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(dashboard.getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            dashboard.pendingRequestCode = 70;
            ActivityCompat.requestPermissions(dashboard.getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 70);
        } else {
            dashboard.saveAndShareImage(dashboard.shareBitmap, dashboard.shareFileName);
        }
    }
}
