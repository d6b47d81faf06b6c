/*
 * Opens the detail screen for one report row: it passes the inquiry id through
 * car_detail_activity's static carId, starts that screen with the right-in animation and finishes
 * the report screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.app.carinquiry.R;
import com.app.carinquiry.all_car_detail_activity;
import com.app.carinquiry.car_detail_activity;

/**
 * Detail button of a report result row: opens car_detail_activity for that inquiry.
 */
public class DetailClickListener implements View.OnClickListener {
    public final all_car_detail_activity.CarDetailAdapter adapter;
    /**
     * The row's inquiry, captured when the row is bound.
     */
    public final CarDetail carDetail;

    public DetailClickListener(all_car_detail_activity.CarDetailAdapter adapter, CarDetail carDetail) {
        this.adapter = adapter;
        this.carDetail = carDetail;
    }

    @Override
    public void onClick(View v) {
        // The adapter keeps no Context; the row was inflated with the activity's.
        Activity activity = (Activity) v.getContext();
        // The detail screen loads EditCarseller?id= with this inquiry id.
        car_detail_activity.carId = carDetail.id;
        // The id has to be set before this start, because the detail screen reads the static field
        // when it loads.
        activity.startActivity(new Intent(activity, car_detail_activity.class));
        activity.overridePendingTransition(R.animator.rightin, R.animator.rightout);
        activity.finish();
    }
}
