/*
 * Contract for a calendar list row: it reports its row type and builds or reuses its own view.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import android.view.LayoutInflater;
import android.view.View;

public interface CalendarListItem {

    public int getViewType();

    public View getView(LayoutInflater inflater, View convertView);

}
