/*
 * Holds a vacation planning period's ID, start and end, parsed from JSON, and formats the period
 * as a date range for display. toString passes both stored times through
 * SSDateUtils.scheduleDayStartToCalendarDayStart with the time zone and day offset read from
 * ESSPreferences.
 */
package com.belratro.mobile.android.ess.datamodel;

import com.belratro.mobile.android.ess.preferences.ESSPreferences;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datamodel class for a vacation planning period
 * 
 *
 */
public class VacationPlanning {

    private UUID mVacationPlanningID;
    private DateTime mPeriodStart;
    private DateTime mPeriodEnd;

    public VacationPlanning(){

    }

    public VacationPlanning(JSONObject json) throws JSONException {
        deserializeFromJson(json);
    }

    public UUID getVacationPlanningID() {
        return mVacationPlanningID;
    }

    public void setVacationPlanningID(UUID vacationPlanningID) {
        mVacationPlanningID = vacationPlanningID;
    }

    public DateTime getPeriodStart() {
        return mPeriodStart;
    }

    public DateTime getPeriodEnd() {
        return mPeriodEnd;
    }

    @Override
    public String toString() {
        // The end is shown one day before the converted PeriodEnd, so an end falling on the 15th
        // displays as the 14th; both halves reread the preferences on each call.
        return (SSDateUtils.scheduleDayStartToCalendarDayStart(mPeriodStart,
                ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).
                toString("MMM, d YYY")) + " - "
                + SSDateUtils.scheduleDayStartToCalendarDayStart(mPeriodEnd,
                ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).
                minusDays(1).toString("MMM, d YYY");
    }

    public void deserializeFromJson(JSONObject json) throws JSONException {

        if (json == null) return;

        mVacationPlanningID = UUID.fromString(json.optString("ID"));
        // Unlike the ID, the dates use getString, so a missing PeriodStart or PeriodEnd key throws
        // JSONException.
        mPeriodStart = SSDateUtils.ssStringtoDateTime(json.getString("PeriodStart"));
        mPeriodEnd = SSDateUtils.ssStringtoDateTime(json.getString("PeriodEnd"));

    }
}
