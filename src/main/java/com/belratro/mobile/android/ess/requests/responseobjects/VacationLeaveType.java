/*
 * Parses one leave kind from JSON. It reads a "Name", an integer "Type" stored as the duration
 * type, a "Count", and a "LeaveTypes" array. Each object in that array becomes a
 * VacationLeaveTypeDefinition, which parses its own slots and leave types. toString returns the
 * name, so anything that displays the object through toString shows that name.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VacationLeaveType {

    private String mLeavekindName;
    private Integer mLeaveDurationType;
    private Integer mLeaveKindCount;

    private ArrayList<VacationLeaveTypeDefinition> mLeaveTypes;


    /**
     * The no-argument constructor leaves every field null, so toString then returns null.
     */
    public VacationLeaveType(){}

    public VacationLeaveType(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    public String getLeaveKindName() {
        return mLeavekindName;
    }

    public Integer getLeaveDurationType() {
        return mLeaveDurationType;
    }

    public Integer getLeaveKindCount() {
        return mLeaveKindCount;
    }

    public ArrayList<VacationLeaveTypeDefinition> getLeaveTypes() { return mLeaveTypes; }

    @Override
    public String toString() {
        return mLeavekindName;
    }

    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
        mLeavekindName = jsonObject.getString("Name");
        mLeaveDurationType = jsonObject.getInt("Type");
        mLeaveKindCount = jsonObject.getInt("Count");

        JSONArray data = jsonObject.optJSONArray("LeaveTypes");

        // A fresh list on each call keeps definitions from an earlier parse from piling up.
        mLeaveTypes = new ArrayList<>();
        for (int i=0; i < data.length(); i++) {
            mLeaveTypes.add(new VacationLeaveTypeDefinition(data.getJSONObject(i)));
        }
    }
}
