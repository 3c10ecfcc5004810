/*
 * Holds a shift's ID and name, read from a JSON object and written back as just its ID string.
 */
package com.belratro.mobile.android.ess.datamodel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Datamodel class of a shift
 * 
 *
 */
public class Shift {

    private UUID mShiftID;
    private String mShiftName;

    public Shift() {
    }

    public Shift(JSONObject jsonObject) {
        deserializeFromJson(jsonObject);
    }

    public Shift(UUID uniqueID, String name) {
        mShiftID = uniqueID;
        mShiftName = name;
    }

    public UUID getUniqueID() {
        return mShiftID;
    }

    public void setUniqueID(UUID shiftID) {
        mShiftID = shiftID;
    }

    public String getName() {
        return mShiftName;
    }

    public void setName(String shiftName) {
        mShiftName = shiftName;
    }

    @Override
    public String toString() {
        return mShiftName;
    }

    public void deserializeFromJson(JSONObject json) throws NullPointerException, IllegalArgumentException {

        if (json != null) {

            // optString returns an empty string for a missing ID, which UUID.fromString rejects
            // with IllegalArgumentException, so the name stays unset.
            mShiftID = UUID.fromString(json.optString("ID"));
            mShiftName = json.optString("Name");
        }

    }

    /**
     * Produces the bare UUID text rather than a JSON object; an unset ID yields the all-zero UUID
     * string instead of null.
     */
    public String serializeToJson() {

        if (mShiftID != null) {
            return mShiftID.toString();
        } else {
            return new UUID(0, 0).toString();
        }
    }

}
