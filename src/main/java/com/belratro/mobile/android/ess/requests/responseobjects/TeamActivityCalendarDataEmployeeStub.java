/*
 * Parses one employee's entry in a team calendar day. The "ID" string becomes a UUID, "Name" is
 * kept as text, and each object in the "Events" array becomes an Event, in the array's order.
 * TeamActivityCalendarDataDayStub builds one of these for each employee, and the constructor
 * parses straight away.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import com.belratro.mobile.android.ess.datamodel.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamActivityCalendarDataEmployeeStub {

    private UUID mEmployeeID;
    private String mEmployeeName;
    private List<Event> mEvents = new ArrayList<>();

    public TeamActivityCalendarDataEmployeeStub(JSONObject jsonObject) throws Exception {
        deserializeFromJson(jsonObject);
    }

    public List<Event> getEvents() {
        return mEvents;
    }

    public UUID getEmployeeID() {
        return mEmployeeID;
    }

    public String getEmployeeName() {
        return mEmployeeName;
    }

    public void deserializeFromJson(JSONObject jsonObject) throws Exception {
        // getString throws JSONException when "ID" or "Name" is missing, and UUID.fromString
        // throws IllegalArgumentException on a malformed ID. Either exception propagates out of
        // the enclosing day stub's constructor, so the whole day fails to parse.
        mEmployeeID = UUID.fromString(jsonObject.getString("ID"));
        mEmployeeName = jsonObject.getString("Name");

        JSONArray data = jsonObject.optJSONArray("Events");

        mEvents = new ArrayList<>();
        for (int i=0; i < data.length(); i++) {
            mEvents.add(new Event(data.getJSONObject(i)));
        }
    }
}
