/*
 * A calendar list row that shows a label as a sub-header and carries an arbitrary object for the
 * caller. Its view type lets the adapter recycle it only with other sub-header rows.
 */
package com.belratro.mobile.android.ess.activities.teamactivity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;

/**
 * {@link com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem} implementation
 * for the Team Activity screen, where it represents a sub-header of a calendar.
 */
public class CalendarListSubHeaderItem implements CalendarListItem {

    private String mLabel = "";
    /**
     * Payload that may be null; it is returned unchanged by getObject and not otherwise read here.
     */
    private Object mObject = null;

    public CalendarListSubHeaderItem(String label, Object object) {
        mLabel = label;
        mObject = object;
    }

    /**
     * @return the mObject
     */
    public Object getObject() {
        return mObject;
    }

    @Override
    public int getViewType() {
        // The ordinal serves as the view type id, so any recycled convertView comes from a row of
        // the same kind.
        return CalendarListAdapter.RowType.SUB_HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.calendar_list_sub_heaader_item, null);
        } else {
            view = convertView;
        }

        // The layout's root view must itself be a TextView, or this cast fails.
        TextView text = (TextView) view;
        // A colon is appended, e.g. the label "Managers" is shown as "Managers:".
        text.setText(mLabel + ":");

        return view;
    }
}
