/*
 * Groups the time card entries of one anchor day. deserializeFromJson parses the "AnchorDay" date
 * and builds a TimeCardEntry from each object in the "Entries" array, keeping the array's order.
 * The JSON constructor runs that parse straight away.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeCardEntryDayView {

    private DateTime mAt;
    private List<TimeCardEntry> mTimeCardEntries;

    /**
     * The no-argument constructor leaves both the date and the entry list null until the setters
     * or deserializeFromJson fill them.
     */
    public TimeCardEntryDayView() {
    }

    public TimeCardEntryDayView(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    public List<TimeCardEntry> getTimeCardEntries() {
        return mTimeCardEntries;
    }

    public void setTimeCardEntries(List<TimeCardEntry> entries) {
        mTimeCardEntries = entries;
    }

    public DateTime getAt() {
        return mAt;
    }

    public void setAt(DateTime at) {
        mAt = at;
    }

    /*
     * It only handles the "AnchorDay" and the "Entries" parts of the JSONObject
     */
    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {

        mAt = SSDateUtils.ssStringtoDateTime(jsonObject.getString("AnchorDay"));

        mTimeCardEntries = new ArrayList<>();

        // getJSONArray throws JSONException when "Entries" is missing or is not an array, and an
        // empty array gives an empty list. A JSONException from any entry's constructor also
        // propagates, so the method fails as a whole.
        JSONArray events = jsonObject.getJSONArray("Entries");

        for (int i=0; i < events.length(); i++) {
            mTimeCardEntries.add(new TimeCardEntry(events.getJSONObject(i)));
        }
    }

    @Override
    public String toString() {
        return "";
    }
}
