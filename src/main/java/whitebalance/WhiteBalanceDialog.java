/*
 * Shows the white balance modes as a translucent ListView added to a caller's container. A tap
 * removes the list and passes the adapter's item at that position to the listener, if one is set.
 * Each show call adds a new list.
 */
package whitebalance;

import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Lists the white balance modes in a container over the preview. Tapping a row removes the list
 * and hands that mode to the listener.
 */
public class WhiteBalanceDialog {

    public interface SelectionListener {
        void onSelected(WhiteBalanceItem item);
    }

    /**
     * Null means a tap only closes the list.
     */
    private SelectionListener selectionListener;

    public void show(final ViewGroup container, final WhiteBalanceAdapter adapter) {
        final ListView list = new ListView(container.getContext());
        list.setBackgroundColor(0xCC000000);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The list is removed before the callback runs, so the listener already sees the
            // container without it.
            container.removeView(list);
            if (selectionListener != null) {
                selectionListener.onSelected(adapter.getItem(position));
            }
        });
        container.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
