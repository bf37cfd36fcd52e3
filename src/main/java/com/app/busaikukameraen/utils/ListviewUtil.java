/*
 * Sets a GridView's layout height to the sum of one measured item per row, so the grid shows every
 * row without scrolling.
 */
package com.app.busaikukameraen.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * グリッドの高さを全行分に合わせるユーティル
 */
public class ListviewUtil {

	public static void setListViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		int numColumns = gridView.getNumColumns();
		if (numColumns <= 0) {
			// Not measured yet (AUTO_FIT); the callers set one column per item, so one row.
			numColumns = adapter.getCount();
		}
		// An empty adapter leaves the height at 0.
		int totalHeight = 0;
		// Only the first item of each row is measured, taking it as the row's height. With 7 items
		// in 3 columns, items 0, 3 and 6 are measured.
		for (int i = 0; i < adapter.getCount(); i += numColumns) {
			View item = adapter.getView(i, null, gridView);
			// Spec 0 is UNSPECIFIED, so each item takes its natural size.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}
}
