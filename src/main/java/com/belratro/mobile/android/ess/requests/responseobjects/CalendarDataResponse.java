/*
 * Bundles one calendar fetch result: the list of events, the date up to which the schedule is
 * posted, and the employee period notes.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import com.belratro.mobile.android.ess.datamodel.EmployeePeriodNote;
import com.belratro.mobile.android.ess.datamodel.Event;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class CalendarDataResponse {

    private ArrayList<Event> mCalendarEvents;
    private DateTime mSchedulePostedUpTo;
    private ArrayList<EmployeePeriodNote> mEmployeePeriodNotes;

    /**
     * Stores the passed references as given, so the caller's lists and this object share the same
     * instances.
     */
    public CalendarDataResponse(ArrayList<Event> calendarEvents, DateTime schedulePostedUpToDate, ArrayList<EmployeePeriodNote> employeePeriodNotes) {
        mCalendarEvents = calendarEvents;
        mSchedulePostedUpTo = schedulePostedUpToDate;
        mEmployeePeriodNotes = employeePeriodNotes;
    }

    public ArrayList<Event> getCalendarEvents() {
        return mCalendarEvents;
    }

    public DateTime getSchedulePostedUpToDate() {
        return mSchedulePostedUpTo;
    }

    public ArrayList<EmployeePeriodNote> getEmployeePeriodNotes() {
        return mEmployeePeriodNotes;
    }
}
