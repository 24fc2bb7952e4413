package no.dravanor.loyaltyapp.core.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public final class ListViewHelper {

    /**
     * Helper method to set height of a {@link ListView} to its content height.
     *
     * @param listView ListView to set the height of.
     */
    public static void fitHeightToContent(ListView listView) {
        // Without an adapter the height is left untouched.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int height = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                if (listItem instanceof ViewGroup) {
                    // Row groups get WRAP_CONTENT params so that measure() reports their natural
                    // size.
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                }
                listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                height += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers only sit between rows: 3 rows of 100px with 2px dividers give 304, no rows 0.
            params.height = height + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }
}
