/*
 * Draws each GridItem's title into a recycled or newly inflated row; the items come from a list
 * the adapter holds itself, which setGridData swaps.
 */
package com.evdarel.myfieldwork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows GridItem names in a grid, each on the given row layout (gridview_row).
 */
public class GridViewAdapterNew extends ArrayAdapter<GridItem> {
	private final int layoutResourceId;
	private ArrayList<GridItem> mGridData;

	public GridViewAdapterNew(Context context, int layoutResourceId, ArrayList<GridItem> mGridData) {
		// No list is given to ArrayAdapter, so its own list stays empty; getCount and getItem are
		// overridden to read mGridData instead.
		super(context, layoutResourceId);
		this.layoutResourceId = layoutResourceId;
		this.mGridData = mGridData;
	}

	public void setGridData(ArrayList<GridItem> mGridData) {
		this.mGridData = mGridData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGridData.size();
	}

	@Override
	public GridItem getItem(int position) {
		return mGridData.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// convertView is a row that has scrolled off screen, and a new row is inflated only when
		// there is none.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		((TextView) row.findViewById(R.id.textView1)).setText(getItem(position).getTitle());
		return row;
	}
}
