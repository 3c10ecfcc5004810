/*
 * A calendar list row with no data of its own: it reports the NO_SCHEDULE_ITEM ordinal as its view
 * type and returns a recycled view as it is, or else inflates its fixed layout.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import android.view.LayoutInflater;
import android.view.View;

import com.belratro.mobile.android.ess.R;

public class CalendarListNoScheduleItem implements CalendarListItem {

    @Override
    public int getViewType() {
        return CalendarListAdapter.RowType.NO_SCHEDULE_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater layoutInflater, View convertView) {

        View view;

        if (convertView == null) {

            view = layoutInflater.inflate(R.layout.calendar_list_no_schedule_cell_layout, null);
        }
        else {
            view = convertView;
        }

        return view;
    }
}
