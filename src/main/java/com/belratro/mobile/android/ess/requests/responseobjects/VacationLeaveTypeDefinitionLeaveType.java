/*
 * Holds one leave type's UUID and name, parsed from the required "ID" and "Name" keys of a JSON
 * object. toString returns the name, and VacationLeaveTypeDefinition joins these names to build
 * its own text.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VacationLeaveTypeDefinitionLeaveType {


    private UUID mLeaveTypeID;
    private String mLeaveTypeName;

    /**
     * The no-argument constructor leaves both fields null, so toString then returns null.
     */
    public VacationLeaveTypeDefinitionLeaveType() {
    }

    public VacationLeaveTypeDefinitionLeaveType(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    public UUID getLeaveTypeID() {
        return mLeaveTypeID;
    }

    public String getLeaveTypeName() {
        return mLeaveTypeName;
    }

    @Override
    public String toString() {
        return mLeaveTypeName;
    }

    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {

        mLeaveTypeID = UUID.fromString(jsonObject.getString("ID"));
        mLeaveTypeName = jsonObject.getString("Name");
    }
}
