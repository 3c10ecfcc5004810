/*
 * Holds a composite dimension value's UUID and name, set directly or read from JSON; toString
 * returns the name or an empty string.
 */
package com.belratro.mobile.android.ess.datamodel;

import java.util.UUID;

import org.json.JSONObject;

public class CompositeDimensionValue {

    private UUID mValueID;

    private String mValueName;


    public CompositeDimensionValue() {

    }

    public CompositeDimensionValue(UUID valueID, String valueName) {
        mValueID = valueID;
        mValueName = valueName;
    }

    public CompositeDimensionValue(JSONObject jsonObject) {
        deserializeFromJson(jsonObject);
    }

    public UUID getValueID() {

        return mValueID;
    }

    public String getValueName() {

        return mValueName;
    }

    @Override
    public String toString() {

        if (mValueName != null) {
            return mValueName;
        }
        return "";
    }

    public void deserializeFromJson(JSONObject jsonObject) throws NullPointerException, IllegalArgumentException {

        if (jsonObject != null) {
            // Keys are read only when present, so a missing "ID" or "Name" keeps the current field
            // value. A present "ID" that is not a valid UUID throws IllegalArgumentException.
            if (jsonObject.has("ID")) {

                mValueID = UUID.fromString(jsonObject.optString("ID"));
            }

            if (jsonObject.has("Name")) {

                mValueName = jsonObject.optString("Name");
            }
        }
    }
}
