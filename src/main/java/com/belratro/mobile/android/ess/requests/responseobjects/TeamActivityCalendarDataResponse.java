/*
 * Top level of the team activity calendar parse. Each element of the response's JSON array is one
 * day and becomes a TeamActivityCalendarDataDayStub, in array order; each day stub then parses its
 * employees and their events.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;

public class TeamActivityCalendarDataResponse {

    private DateTime mSchedulePostedUpTo;
    private List<TeamActivityCalendarDataDayStub> mDayStubs = new ArrayList<>();


    /**
     * The no-argument constructor keeps the initialised empty list, so getDayStubs returns an
     * empty list, not null, until deserializeFromJson runs.
     */
    public TeamActivityCalendarDataResponse() {
    }

    public TeamActivityCalendarDataResponse(JSONArray jsonArray) throws Exception {
        deserializeFromJson(jsonArray);
    }

    public List<TeamActivityCalendarDataDayStub> getDayStubs() {
        return mDayStubs;
    }

    public DateTime getSchedulePostedUpToDate() {
        return mSchedulePostedUpTo;
    }

    public void deserializeFromJson(JSONArray jsonArray) throws Exception {
        // TODO: Scheduled posted up to

        mDayStubs = new ArrayList<>();
        // If a day fails to parse, the exception leaves this loop at once, and mDayStubs holds
        // only the days before it.
        for (int i=0; i < jsonArray.length(); i++) {
            mDayStubs.add(new TeamActivityCalendarDataDayStub(jsonArray.getJSONObject(i)));
        }

    }

}
