/*
 * Holds a location's UUID and name, read from a JSON object with ID and Name keys and written back
 * as just the ID string. toString gives the name, or an empty string when there is none, for
 * display.
 */
package com.belratro.mobile.android.ess.datamodel;

import java.util.UUID;

import org.json.JSONObject;

public class Location {

    private UUID mLocationID;
    private String mLocationName;


    public Location(UUID locationID, String locationName) {
        mLocationID = locationID;
        mLocationName = locationName;
    }

    public Location(JSONObject jsonObject) {
        deserializeFromJson(jsonObject);
    }

    public Location() {
    }


    public UUID getLocationID() {
        return mLocationID;
    }

    public String getLocationName() {
        return mLocationName;
    }

    @Override
    public String toString() {
        if (mLocationName != null) return mLocationName;
        return "";
    }


    public void deserializeFromJson(JSONObject jsonObject) throws NullPointerException, IllegalArgumentException {
        if (jsonObject != null) {
            // A missing ID gives an empty string here, which UUID.fromString rejects with
            // IllegalArgumentException.
            this.mLocationID = UUID.fromString(jsonObject.optString("ID"));
            this.mLocationName = jsonObject.optString("Name");
        }

    }

    public String serializeToJson() {
        // Falls back to the string of the all-zero UUID when no ID is set.
        if (mLocationID != null) return mLocationID.toString();
        return (new UUID(0L, 0L)).toString();
    }
}
