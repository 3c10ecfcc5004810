/*
 * Builds one day of the team activity calendar from a JSON object. The day's "Start" and "End"
 * become a ScheduleDay. Each object in the "Employees" array is handed to
 * TeamActivityCalendarDataEmployeeStub, which parses that employee's events in turn. The
 * constructor runs the whole parse, so a newly built object is already filled.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamActivityCalendarDataDayStub {

    private ScheduleDay mScheduleDay;
    private List<TeamActivityCalendarDataEmployeeStub> mEmployeeStubs = new ArrayList<>();

    public TeamActivityCalendarDataDayStub(JSONObject jsonObject) throws Exception {
        deserializeFromJson(jsonObject);
    }

    public List<TeamActivityCalendarDataEmployeeStub> getEmployeeStubs() {
        return mEmployeeStubs;
    }

    public ScheduleDay getScheduleDay() {
        return mScheduleDay;
    }

    public void deserializeFromJson(JSONObject jsonObject) throws Exception {

        mScheduleDay = new ScheduleDay(SSDateUtils.ssStringtoDateTime(jsonObject.optString("Start")),
                                       SSDateUtils.ssStringtoDateTime(jsonObject.optString("End")));

        JSONArray data = jsonObject.optJSONArray("Employees");

        // The list is replaced rather than appended to, so calling deserializeFromJson again
        // leaves only the employees from the latest JSON.
        mEmployeeStubs = new ArrayList<>();
        for (int i=0; i < data.length(); i++) {
            mEmployeeStubs.add(new TeamActivityCalendarDataEmployeeStub(data.getJSONObject(i)));
        }
    }
}
