/*
 * Describes the row that closes one day's section in the calendar list and builds its view. It
 * uses the full footer layout when leave requests are allowed outside team schedule mode, and a
 * plain separator otherwise.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import android.view.LayoutInflater;
import android.view.View;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;

import org.joda.time.DateTime;

public class CalendarListSectionFooter implements CalendarListItem
{
    private final DateTime date;
    private final boolean mInTeamScheduleMode;


    public CalendarListSectionFooter(LayoutInflater inflater, DateTime date, boolean isInTeamScheduleView)
    {
        this.date = date;
        this.mInTeamScheduleMode = isInTeamScheduleView;
    }

    @Override
    public int getViewType()
    {
        return CalendarListAdapter.RowType.FOOTER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView)
    {
        View view;

        // The condition is checked on every getView call, so a change to the leave permission
        // shows on the next bind. convertView is not reused, and each call inflates a new view.
        if (ESSPreferences.CanRequestLeave() && !mInTeamScheduleMode)
        {
            view = inflater.inflate(R.layout.calendar_list_section_footer_cell_layout, null);
        }
        else
        {
            view = inflater.inflate(R.layout.calendar_list_section_footer_cell_only_separator_layout, null);

            // The empty listener makes the separator clickable, so taps on it stay on the row view
            // itself.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
        }

        return view;
    }

    public DateTime getDate()
    {
        return this.date;
    }
}
