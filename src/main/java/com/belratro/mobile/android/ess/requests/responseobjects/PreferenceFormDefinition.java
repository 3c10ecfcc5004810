/*
 * Parses a preference form definition from JSON into an ID, a name and a list of preferences, and
 * each preference in turn builds its own options. The time frame is not read from the JSON; the
 * caller supplies it. toPeriodString turns that time frame into a display range, using the
 * organizational unit time zone and the schedule day offset from ESSPreferences.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.TimeFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceFormDefinition implements Parcelable{

    private UUID mID;
    private String mName;
    private List<PreferenceFormDefinitionPreference> mPreferences;
    /**
     * Not part of the JSON; it comes from the constructor or setTimeFrame, and toPeriodString
     * reads it.
     */
    private TimeFrame mTimeFrame;

    /**
     * The JSON fields are parsed first and the time frame is set afterwards, because
     * deserializeFromJson never touches it; a later deserializeFromJson call therefore keeps the
     * existing time frame.
     */
    public PreferenceFormDefinition(JSONObject jsonObject,TimeFrame timeFrame) throws JSONException {
        deserializeFromJson(jsonObject);
        this.mTimeFrame = timeFrame;
    }

    /**
     * Reads must stay in the same order and count as the writes in writeToParcel.
     */
    protected PreferenceFormDefinition(Parcel in) {
        mName = in.readString();
    }

    public TimeFrame getTimeFrame() {
        return mTimeFrame;
    }

    public void setTimeFrame(TimeFrame timeFrame) {
        this.mTimeFrame = timeFrame;
    }

    public UUID getID() {
        return mID;
    }

    public void setID(UUID ID) {
        this.mID = ID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public List<PreferenceFormDefinitionPreference> getPreferences() {
        return mPreferences;
    }

    public void setPreferences(List<PreferenceFormDefinitionPreference> preferences) {
        this.mPreferences = preferences;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Builds "start - end" text. Each bound is shifted from schedule day start to calendar day
     * start using the unit's time zone and schedule day offset, converted from UTC to local time
     * in that zone, and formatted with the pattern MMM dd, YYYY.
     */
    public String toPeriodString(){

        String end;
        // A null end means an open-ended time frame, so the localized forever label takes the
        // place of a date; the result is then the formatted start date, " - ", and that label.
        if(mTimeFrame.getEnd()!=null)
            end = SSDateUtils.UTCTimeToLocalTime
                    (SSDateUtils.scheduleDayStartToCalendarDayStart(mTimeFrame.getEnd(),ESSPreferences.OrganizationalUnitTimeZone(),ESSPreferences.ScheduleDayOffset()),
                            ESSPreferences.OrganizationalUnitTimeZone()).toString("MMM dd, YYYY");
        else{
            end = ESSApplication.getAppContext().getString(R.string.preference_forms_fragment_forever_label);
        }

        return SSDateUtils.UTCTimeToLocalTime
                (SSDateUtils.scheduleDayStartToCalendarDayStart(mTimeFrame.getStart(),ESSPreferences.OrganizationalUnitTimeZone(),ESSPreferences.ScheduleDayOffset()),
                        ESSPreferences.OrganizationalUnitTimeZone()).toString("MMM dd, YYYY") + " - " + end;
    }

    /**
     * ID and Name are required: getString throws JSONException when a key is missing, and
     * UUID.fromString rejects a malformed ID.
     */
    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
        this.mID = UUID.fromString(jsonObject.getString("ID"));
        this.mName = jsonObject.getString("Name");

        // optJSONArray returns null when Definition is missing or is not an array; the loop guard
        // then stops at once, and the form gets an empty, non-null preference list.
        JSONArray definition = jsonObject.optJSONArray("Definition");
        this.mPreferences = new ArrayList<>();
        for(int i = 0;definition != null && i<definition.length();i++){
            this.mPreferences.add(new PreferenceFormDefinitionPreference(definition.getJSONObject(i)));
        }
    }

    public static final Creator<PreferenceFormDefinition> CREATOR = new Creator<PreferenceFormDefinition>() {
        @Override
        public PreferenceFormDefinition createFromParcel(Parcel in) {
            return new PreferenceFormDefinition(in);
        }

        @Override
        public PreferenceFormDefinition[] newArray(int size) {
            return new PreferenceFormDefinition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
    }
}
