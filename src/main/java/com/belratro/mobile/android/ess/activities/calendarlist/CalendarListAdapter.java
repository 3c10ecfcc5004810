/*
 * Feeds a list view from a list of CalendarListItem objects, each of which chooses its own row
 * type and builds its own row view. The adapter only forwards each position to its item and
 * reports how many row kinds exist, so that recycled views are matched by type.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class CalendarListAdapter extends ArrayAdapter<CalendarListItem> {

	public static enum RowType {
		EVENT_ITEM,
		HEADER_ITEM,
		NO_SCHEDULE_ITEM,
		FOOTER_ITEM,
		JOB_SWAPPING_ITEM,
		SUB_HEADER_ITEM,
		PACKAGED_JOB_SWAPPING_ITEM,
	}

	Context context;

	List<CalendarListItem> eventList = new ArrayList<CalendarListItem>();

	private LayoutInflater mInflater;

	int layoutResourceId;

	public CalendarListAdapter(Context c, List<CalendarListItem> objects) {
		super(c, 0, objects);
		this.context = c;
		this.eventList = objects;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getViewTypeCount() {
		// Android requires each value that getItemViewType returns to lie between 0 and this count
		// minus one, so items must return values within the RowType range.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return eventList.get(position).getViewType();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return eventList.get(position).getView(mInflater, convertView);
	}

}
