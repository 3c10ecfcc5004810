/*
 * Footer row model that closes one day in the ad hoc volunteering list and keeps that day's
 * calendar-day start. AdHocVolunteeringFragment reads this date to open the add screen and to find
 * where the next page begins.
 */
package com.belratro.mobile.android.ess.activities.adhocvolunteering;

import android.view.LayoutInflater;
import android.view.View;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;

import org.joda.time.DateTime;

public class AdHocVolunteeringListFooterView implements CalendarListItem {

	private final DateTime date;

	public AdHocVolunteeringListFooterView(LayoutInflater layoutInflater, DateTime date){
		this.date = date;
	}

	@Override public int getViewType() { return CalendarListAdapter.RowType.FOOTER_ITEM.ordinal(); }

	/**
	 * Inflates a new view on every call; convertView is not reused.
	 */
	@Override public View getView(LayoutInflater inflater, View convertView) {
		return inflater.inflate(R.layout.ad_hoc_volunteering_fragment_list_footer_view, null);
	}

	public DateTime getDate(){
		return this.date;
	}

}
