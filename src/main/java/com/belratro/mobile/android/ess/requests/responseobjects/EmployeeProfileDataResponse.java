/*
 * Collects an employee's contact entries from the "ContactInfos" array of a JSON object, building
 * one EmployeeContactResponseObject per element, in array order.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeProfileDataResponse {

    /**
     * Starts empty, so the getter returns a list and not null after the no-argument constructor.
     */
    private List<EmployeeContactResponseObject> mEmployeeContactInfos = new ArrayList<EmployeeContactResponseObject>();

    public EmployeeProfileDataResponse() {

    }

    public EmployeeProfileDataResponse(JSONObject json) throws JSONException {
        deserializeFromJson(json);
    }

    public List<EmployeeContactResponseObject> getEmployeeContactInfos() {
        return mEmployeeContactInfos;
    }

    @Override
    public String toString() {

        return "";
    }
    
    /**
     * The list is replaced even when "ContactInfos" is missing or not an array, which leaves it
     * empty. An element that fails to parse throws and stops the loop, and the entries already
     * added are kept.
     */
    public void deserializeFromJson(JSONObject json) throws JSONException {

        JSONArray contacts = json.optJSONArray("ContactInfos");

        mEmployeeContactInfos = new ArrayList<EmployeeContactResponseObject>();

        if (contacts != null) {
            for (int i = 0; i < contacts.length(); i++) {
                mEmployeeContactInfos.add(new EmployeeContactResponseObject(contacts.getJSONObject(i)));
            }
        }
    }
}
