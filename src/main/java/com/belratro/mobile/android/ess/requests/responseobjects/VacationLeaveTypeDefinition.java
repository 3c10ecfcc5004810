/*
 * Parses one definition inside a leave kind. It reads the vacation plan UUID, a week type and the
 * number of slot preferences, then builds a slot list from "SlotsDetails" and a leave type list
 * from "LeaveTypes". Slots are parsed first, so a failing slot stops the parse before any leave
 * type is read. toString joins the leave type names with ", ".
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VacationLeaveTypeDefinition {

    private List<VacationLeaveTypeDefinitionLeaveType> mLeaveTypes;
    private UUID mVacationPlanID;
    private Integer mWeekType;
    private Integer mSlotPreferencesNumber;
    private ArrayList<VacationLeaveTypeSlot> mSlots;

    public VacationLeaveTypeDefinition(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    public List<VacationLeaveTypeDefinitionLeaveType> getLeaveTypes() {
        return mLeaveTypes;
    }

    public UUID getVacationPlanID() {
        return mVacationPlanID;
    }

    public Integer getWeekType() {
        return mWeekType;
    }

    public Integer getSlotPreferencesNumber() {
        return mSlotPreferencesNumber;
    }

    public ArrayList<VacationLeaveTypeSlot> getSlots() {
        return mSlots;
    }

    @Override
    public String toString() {

        // The separator goes in only once the string already holds text. Names "Annual" and "Sick"
        // give "Annual, Sick", a single name gives just that name, and an empty list gives an
        // empty string.
        String leaveTypesString = "";

        for (VacationLeaveTypeDefinitionLeaveType vacationLeaveType : mLeaveTypes) {
            if (leaveTypesString.length() > 0)
                leaveTypesString += ", ";

            leaveTypesString += vacationLeaveType.getLeaveTypeName();
        }

        return leaveTypesString;
    }

    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
        // "VacationPlanID", "WeekType" and "SlotPreferences" are required. getString and getInt
        // throw JSONException when a key is missing, and a malformed plan ID makes UUID.fromString
        // throw IllegalArgumentException.
        mVacationPlanID = UUID.fromString(jsonObject.getString("VacationPlanID"));
        mWeekType = jsonObject.getInt("WeekType");
        // The JSON key "SlotPreferences" is stored as the number of slot preferences.
        mSlotPreferencesNumber = jsonObject.getInt("SlotPreferences");

        JSONArray slots = jsonObject.optJSONArray("SlotsDetails");
        mSlots = new ArrayList<>();
        for(int i=0; i<slots.length(); i++)
        {
            mSlots.add(new VacationLeaveTypeSlot(slots.getJSONObject(i)));
        }

        JSONArray data = jsonObject.optJSONArray("LeaveTypes");

        mLeaveTypes = new ArrayList<>();
        for (int i=0; i < data.length(); i++) {
            mLeaveTypes.add(new VacationLeaveTypeDefinitionLeaveType(data.getJSONObject(i)));
        }

    }
}
