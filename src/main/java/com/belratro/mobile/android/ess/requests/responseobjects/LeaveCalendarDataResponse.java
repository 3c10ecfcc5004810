/*
 * Reads a leave calendar from a JSON object: the time up to which the schedule is posted, the days
 * whose quota is full, and the calendar events. Filled-quota entries are parsed as date-times,
 * then cut down to calendar dates.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import com.belratro.mobile.android.ess.datamodel.Event;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveCalendarDataResponse {

    private ArrayList<Event> mCalendarEvents;
    private DateTime mSchedulePostedUpTo;
    private ArrayList<LocalDate> mFilledQuotaDays;

    public LeaveCalendarDataResponse(JSONObject json) throws Exception {
        deserializeFromJson(json);
    }

    public ArrayList<Event> getCalendarEvents() {
        return mCalendarEvents;
    }

    public DateTime getSchedulePostedUpTo() {
        return mSchedulePostedUpTo;
    }

    public ArrayList<LocalDate> getFilledQuotaDays() {
        return mFilledQuotaDays;
    }

    /**
     * Expects "FilledQuotaDays" and "Data" to be arrays; entries from both are kept in array
     * order.
     */
    public void deserializeFromJson (JSONObject json) throws Exception
    {
        // isNull is true for a missing key and for JSON null, so in both cases the posted time
        // stays null.
        if(!json.isNull("PostedTo")) {
            mSchedulePostedUpTo = SSDateUtils.ssStringtoDateTime(json.getString("PostedTo"));
        }

        JSONArray fqdays = json.optJSONArray("FilledQuotaDays");
        mFilledQuotaDays = new ArrayList<LocalDate>();

        for(int i=0; i<fqdays.length(); i++){
            DateTime dt = SSDateUtils.ssStringtoDateTime(fqdays.getString(i));
            // Keeps only the year, month and day of the parsed value, in that value's own zone. A
            // late-evening time therefore still maps to its own day, with the time dropped.
            LocalDate ld = new LocalDate(dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth());
            mFilledQuotaDays.add(ld);
        }

        // Each object in "Data" becomes one Event; a non-object element makes getJSONObject throw.
        JSONArray adms = json.optJSONArray("Data");
        mCalendarEvents = new ArrayList<Event>();

        for(int i = 0; i < adms.length(); i++){
            mCalendarEvents.add(new Event(adms.getJSONObject(i)));
        }
    }
}
