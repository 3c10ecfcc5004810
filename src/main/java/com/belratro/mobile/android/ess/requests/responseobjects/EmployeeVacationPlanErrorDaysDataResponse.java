/*
 * Turns the "InvalidLeaveDays" string array of a JSON object into a list of date-times, parsing
 * each entry with SSDateUtils.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeVacationPlanErrorDaysDataResponse {
    /**
     * Null until a non-null object has been deserialized.
     */
    private ArrayList<DateTime> mInvalidDays;


    public EmployeeVacationPlanErrorDaysDataResponse()
    {

    }

    public EmployeeVacationPlanErrorDaysDataResponse(JSONObject json) throws Exception {
        deserializeFromJson(json);
    }



    public ArrayList<DateTime> getInvalidDays() {
        return mInvalidDays;
    }

    /**
     * getJSONArray throws before the list is created when the key is missing, so the list keeps
     * its earlier value. A null json also leaves it unchanged.
     */
    public void deserializeFromJson(JSONObject json) throws Exception
    {
        if(json!=null){
            JSONArray errdays = json.getJSONArray("InvalidLeaveDays");
            mInvalidDays = new ArrayList<DateTime>();
            for(int i=0; i<errdays.length(); i++){
                mInvalidDays.add(SSDateUtils.ssStringtoDateTime(errdays.getString(i)));
            }
        }
    }

    @Override
    public String toString() {
        return "";
    }
}
