/*
 * Feeds a grid of punch reasons, one Action per cell, into the punch grid cell layout: each cell
 * shows the action's name and an icon that ReasonUtils picks from the action's icon and direction,
 * with the pending-count label hidden. getView keeps a ViewHolder in each cell's tag so recycled
 * cells skip the view lookups.
 */
package com.belratro.mobile.android.ess.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.punching.ReasonUtils;
import com.belratro.mobile.android.ess.datamodel.punching.Action;

import java.util.List;

public class PunchListReasonsAdapter extends BaseAdapter {

	private LayoutInflater li;
	private Context cxt;
	private List<Action> data;

	/**
	 * Caches a cell's child views; one is created for each inflated cell and read back through
	 * getTag when the cell is reused.
	 */
	private class ViewHolder {
		public TextView txtPending;
		public TextView txtReason;
		public ImageView imgReason;
		public RelativeLayout relRoot;
	}

	public PunchListReasonsAdapter (Context cxt, List<Action> data) {
		this.cxt = cxt;
		this.data = data;
		this.li = LayoutInflater.from(cxt);
	}

	@Override
	public int getCount() {
		return data!=null? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View rowView = convertView;

		if (rowView == null) 
		{
			// Inflating against the parent with attachToRoot false gives the cell the parent's
			// layout params without adding it, since the grid adds the returned view itself.
			rowView = li.inflate(R.layout.punch_grid_view_cell, parent, false);
			holder = new ViewHolder();

			holder.relRoot = (RelativeLayout)rowView.findViewById(R.id.rel_gridCell);
			holder.imgReason = (ImageView) rowView.findViewById(R.id.img_gridCellBackground);
			holder.txtPending = (TextView) rowView.findViewById(R.id.txt_gridCellPendingPunches);
			holder.txtReason = (TextView) rowView.findViewById(R.id.lbl_gridCellPunchName);

			rowView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) rowView.getTag();
		}

		Action a = data.get(position);

		// Pending punch counts are not shown in this list
		holder.txtPending.setVisibility(View.GONE);

		holder.imgReason.setImageResource(ReasonUtils.getIconResource(a.getIcon(), a.getDirection()));

		holder.txtReason.setText(a.getName());
		return rowView;
	}

}
