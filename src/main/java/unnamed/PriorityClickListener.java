/*
 * Stores the tapped row's position on the Dashboard adapter and rebinds every row. Because only
 * one position is kept, only one row is highlighted at a time.
 */
package unnamed;

import android.view.View;

import com.app.carinquiry.Dashboard;

/**
 * Tap on an inquiry row: highlights that row (the adapter paints highlightedPosition orange).
 */
public class PriorityClickListener implements View.OnClickListener {
    public final Dashboard.InquiryAdapter adapter;
    public final int position;

    public PriorityClickListener(Dashboard.InquiryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.highlightedPosition = position;
        adapter.notifyDataSetChanged();
    }
}
