/*
 * Renders each VacationPlanning as one text row showing its period as a date range. Rows come from
 * the stock single-text layout and are restyled on every bind. Each bound row gets its colour,
 * gravity and background again, so a recycled view never keeps a stale look.
 */
package com.belratro.mobile.android.ess.activities.vacationplanning;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.datamodel.VacationPlanning;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.List;

public class VacationPlanningActivePlansListViewAdapter extends ArrayAdapter<VacationPlanning> {

	public VacationPlanningActivePlansListViewAdapter(Context context, List<VacationPlanning> objects) {
		super(context, android.R.layout.simple_list_item_1, objects);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so ids are not stable when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VacationPlanning item = this.getItem(position);

		// The stock simple_list_item_1 layout's root is a TextView, which is what makes this cast
		// hold; passing convertView lets the superclass reuse recycled rows.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setTextColor(getContext().getResources().getColor(R.color.belratro_blue));
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// setBackground only exists from API 16, so older devices use the deprecated
		// setBackgroundDrawable with the same selector drawable.
		if (Build.VERSION.SDK_INT < 16) {
			tv.setBackgroundDrawable(ESSApplication.getAppContext().getResources().getDrawable(R.drawable.vacation_planning_fragment_list_view_item_selector));
		} else {
			tv.setBackground(ESSApplication.getAppContext().getResources().getDrawable(R.drawable.vacation_planning_fragment_list_view_item_selector));
		}
		// Both ends are converted from schedule-day starts to calendar-day starts with the unit's
		// time zone and day offset. One day is then taken off the end, so an end that is the start
		// of the following day shows the last covered day instead.
		tv.setText(SSDateUtils.scheduleDayStartToCalendarDayStart(item.getPeriodStart(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).toString("MMM, d YYY") + " - " +
				SSDateUtils.scheduleDayStartToCalendarDayStart(item.getPeriodEnd(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).minusDays(1).toString("MMM, d YYY"));
		return tv;
	}

}
