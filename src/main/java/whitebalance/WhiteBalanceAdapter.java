/*
 * Adapter for the white balance list: each row is a padded TextView showing an item's label, in
 * the active colour at the index given as selected and in white elsewhere. It holds the caller's
 * list as given.
 */
package whitebalance;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per white balance mode; the current one, at selected (-1: none), in the active colour.
 */
public class WhiteBalanceAdapter extends BaseAdapter {
    private static final int COLOR_ACTIVE = 0xFFFFD200;
    private final List<WhiteBalanceItem> items;
    private final int selected;

    public WhiteBalanceAdapter(List<WhiteBalanceItem> items, int selected) {
        this.items = items;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WhiteBalanceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the padding they were built with; only new rows set it.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(parent.getContext());
            // 12 dp converted to pixels: on a density-2 screen this gives 24 px of padding above
            // and below, and 48 px at the sides.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(2 * padding, padding, 2 * padding, padding);
        }
        row.setText(getItem(position).getLabel());
        // Any selected value outside 0..count-1, such as -1, leaves every row white.
        row.setTextColor(position == selected ? COLOR_ACTIVE : Color.WHITE);
        return row;
    }
}
