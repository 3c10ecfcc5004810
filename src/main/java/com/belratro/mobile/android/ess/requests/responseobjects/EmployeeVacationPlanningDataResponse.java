/*
 * Builds a list of Event objects for vacation planning, one for each element of a JSON array, in
 * array order.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import com.belratro.mobile.android.ess.datamodel.Event;

import java.util.ArrayList;

import org.json.JSONArray;

public class EmployeeVacationPlanningDataResponse {

    private ArrayList<Event> mEvents;

    public EmployeeVacationPlanningDataResponse()
    {

    }
    public EmployeeVacationPlanningDataResponse(JSONArray data) throws Exception {
        deserializeFromJson(data);
    }

    public ArrayList<Event> getEvents() {
        return mEvents;
    }

    /**
     * The list is reset first, so a null array gives an empty list, not null. Each element must be
     * a JSON object, or getJSONObject throws.
     */
    public void deserializeFromJson(JSONArray json) throws Exception
    {
        mEvents = new ArrayList<Event>();
        if(json!=null){
            for(int i=0; i<json.length(); i++){
                mEvents.add(new Event(json.getJSONObject(i)));
            }
        }
    }

    @Override
    public String toString() {
        return "";
    }
}
