/*
 * Shows each Employee of the list passed in as a one-text-view row holding its toString text. Rows
 * are recycled through an EventHolder kept in the view tag, so a reused view skips inflating and
 * the view lookup.
 */
package com.belratro.mobile.android.ess.activities.teamschedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.datamodel.Employee;

import java.util.ArrayList;
import java.util.List;

public class TeamScheduleFragmentListAdapter extends ArrayAdapter<Employee> {

	/**
	 * A single row type, so getViewTypeCount returns 1.
	 */
	public enum RowType {
		LIST_ITEM
	}

	private Context context;
	private List<Employee> employeeList = new ArrayList<Employee>();

	static class EventHolder {
		TextView titleTextView;
	}

	public TeamScheduleFragmentListAdapter(Context context,
										   List<Employee> eventList) {
		super(context, 0, eventList);
		this.context = context;
		// Holds the same list the caller passed in, so rows added to it appear after
		// notifyDataSetChanged.
		this.employeeList = eventList;
	}

	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View row = view;
		EventHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		Employee item = this.employeeList.get(position);
		// A null view means no recycled row is available, so one is inflated and its holder is
		// stored in the tag.
		if (row == null) {
			row = inflater.inflate(R.layout.team_schedule_fragment_listview_item_layout, null);
			holder = new EventHolder();
			holder.titleTextView = (TextView) row.findViewById(R.id.team_schedule_fragment_listview_item_title_textView);
			row.setTag(holder);
		} else {
			holder = (EventHolder) row.getTag();
		}

		holder.titleTextView.setText(item.toString());

		return row;
	}

}
