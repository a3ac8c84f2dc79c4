package com.alvorio.dailyhoroscope.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {
    /**
     * Sizes a ListView to the full height of its rows, so it can sit inside a scrolling parent
     * without scrolling itself.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Once the list has a width, rows are measured at most that wide, so wrapping text counts
        // its full height; before the first layout they are measured unconstrained.
        int desiredWidth = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Inflates every row with no recycling, so the cost grows with the adapter count.
            view = listAdapter.getView(i, null, listView);
                view.measure(
                        desiredWidth,
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds dividers between rows plus 10 px of slack; with 3 rows of 50 and a divider of 2,
        // the height is 150 + 4 + 10 = 164. An empty adapter gives -divider + 10.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 10;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
