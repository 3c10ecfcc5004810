/*
 * One vacation slot with a UUID, a display name and an integer key, parsed from the required "ID",
 * "Name" and "Key" keys. A malformed ID makes UUID.fromString throw IllegalArgumentException.
 * toString returns the name, and the setters allow a slot to be built without JSON.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VacationLeaveTypeSlot {

    private UUID mSlotID;
    private String mSlotName;
    private Integer mSlotKey;


    public VacationLeaveTypeSlot(){}

    public VacationLeaveTypeSlot(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    public UUID getSlotID() {return mSlotID;}

    public void setSlotID(UUID id) {mSlotID = id;}

    public String getSlotName() {return mSlotName;}

    public void setSlotName(String slotName) {mSlotName = slotName;}

    public Integer getSlotKey() {return mSlotKey;}

    public void setSlotKey(Integer slotKey) {mSlotKey = slotKey;}

    @Override
    public String toString() {
        return mSlotName;
    }

    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
        mSlotID = UUID.fromString(jsonObject.getString("ID"));
        mSlotName = jsonObject.getString("Name");
        // getInt throws JSONException when "Key" is missing or cannot be converted to an int.
        mSlotKey = jsonObject.getInt("Key");
    }
}
