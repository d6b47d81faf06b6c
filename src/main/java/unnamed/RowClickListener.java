/*
 * Stores the tapped report row's position on the all_car_detail_activity adapter and rebinds every
 * row, so only the stored row is highlighted.
 */
package unnamed;

import android.view.View;

import com.app.carinquiry.all_car_detail_activity;

/**
 * Tap on a report result row: highlights that row (the adapter paints selectedPosition orange).
 */
public class RowClickListener implements View.OnClickListener {
    public final all_car_detail_activity.CarDetailAdapter adapter;
    public final int position;

    public RowClickListener(all_car_detail_activity.CarDetailAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
    }
}
