/*
 * Represents a saved preference form for an employee. It holds its own ID, the employee and
 * definition IDs, the definition name, a validity window and the option selections, all parsed
 * from JSON, with the selections taken from the nested Value object. toPeriodString turns the
 * validity window into a local-date range using the organizational unit's time zone and
 * schedule-day offset from ESSPreferences. Parceling carries only the definition name, so a copy
 * rebuilt through CREATOR has every other field null.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceForm implements Parcelable {

    private UUID mID;

    private UUID mEmployeeID;

    private UUID mDefinitionID;

    private String mDefinitionName;

    private DateTime mValidFrom;

    /**
     * Null means the form has no end date, and toPeriodString then shows the forever label.
     */
    private DateTime mValidTo;

    private List<PreferenceFormOptionSelection> mSelections;

    public PreferenceForm(JSONObject pJsonObject) throws JSONException {
        deserializeFromJson(pJsonObject);
    }

    /**
     * Reads back the single string that writeToParcel writes, so the two must change together.
     */
    protected PreferenceForm(Parcel in) {
        mDefinitionName = in.readString();
    }

    public static final Creator<PreferenceForm> CREATOR = new Creator<PreferenceForm>() {
        @Override
        public PreferenceForm createFromParcel(Parcel in) {
            return new PreferenceForm(in);
        }

        @Override
        public PreferenceForm[] newArray(int size) {
            return new PreferenceForm[size];
        }
    };

    public UUID getID() {
        return this.mID;
    }

    public void setID(UUID id) {
        this.mID = id;
    }

    public UUID getEmployeeID() {
        return this.mEmployeeID;
    }

    public void setEmployeeID(UUID employeeID) {
        this.mEmployeeID = employeeID;
    }

    public UUID getDefinitionID() {
        return this.mDefinitionID;
    }

    public void setDefinitionID(UUID definitionID) {
        this.mDefinitionID = definitionID;
    }

    public String getDefinitionName() {
        return this.mDefinitionName;
    }

    public void setDefinitionName(String name) {
        this.mDefinitionName = name;
    }

    public DateTime getValidFrom() {
        return mValidFrom;
    }

    public void setValidFrom(DateTime pValidFrom) {
        this.mValidFrom = pValidFrom;
    }

    public DateTime getValidTo() {
        return mValidTo;
    }

    public void setValidTo(DateTime pValidTo) {
        this.mValidTo = pValidTo;
    }

    public List<PreferenceFormOptionSelection> getValueSelections() {
        return mSelections;
    }

    public void setValueSelections(List<PreferenceFormOptionSelection> pSelections) {
        this.mSelections = pSelections;
    }

    @Override
    public String toString() {
        // Never returns null. A missing name gives an empty string.
        return this.mDefinitionName == null ? "" : this.mDefinitionName;
    }

    public String toPeriodString() {
        // Each bound is first shifted from the schedule-day start to the calendar-day start, using
        // the unit's zone and the schedule-day offset. It is then converted from UTC to that
        // zone's local time and formatted with the pattern MMM dd, YYYY.
        String to = this.mValidTo == null ? ESSApplication.getAppContext().getString(R.string.preference_forms_fragment_forever_label) : SSDateUtils.UTCTimeToLocalTime(SSDateUtils.scheduleDayStartToCalendarDayStart(this.mValidTo, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone()).toString("MMM dd, YYYY");
        // Joins the two formatted bounds with a spaced hyphen, giving the start followed by either
        // the end date or the forever label.
        return SSDateUtils.UTCTimeToLocalTime(SSDateUtils.scheduleDayStartToCalendarDayStart(this.mValidFrom, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone()).toString("MMM dd, YYYY") + " - " + to;
    }

    public void deserializeFromJson(JSONObject pJsonObject) throws JSONException {
        // ID, EmployeeID, DefinitionID, DefinitionName and ValidFrom are required. A missing key
        // throws JSONException, and a malformed UUID throws IllegalArgumentException.
        mID = UUID.fromString(pJsonObject.getString("ID"));
        mEmployeeID = UUID.fromString(pJsonObject.getString("EmployeeID"));
        mDefinitionID = UUID.fromString(pJsonObject.getString("DefinitionID"));
        mDefinitionName = pJsonObject.getString("DefinitionName");
        mValidFrom = SSDateUtils.ssStringtoDateTime(pJsonObject.getString("ValidFrom"));
        // ValidTo may be absent or JSON null, which leaves mValidTo null as an open end.
        if (!pJsonObject.isNull("ValidTo")) {
            mValidTo = SSDateUtils.ssStringtoDateTime(pJsonObject.getString("ValidTo"));
        }
        // Value is required, but its Selections array is optional, and without it the list stays
        // empty.
        JSONObject jsonObject = pJsonObject.getJSONObject("Value");
        JSONArray selections = jsonObject.optJSONArray("Selections");
        mSelections = new ArrayList<>();
        for (int i = 0; selections != null && i < selections.length(); i++) {
            mSelections.add(new PreferenceFormOptionSelection(selections.getJSONObject(i)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDefinitionName);
    }
}
