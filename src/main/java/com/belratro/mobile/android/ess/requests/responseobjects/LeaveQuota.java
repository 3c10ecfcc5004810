/*
 * Builds a leave quota's identity and display name from a JSON object; the constructor does
 * nothing but delegate to deserializeFromJson.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveQuota {

    private UUID mID;

    private String mName;

    public LeaveQuota(JSONObject pJsonObject) throws JSONException {
        deserializeFromJson(pJsonObject);
    }

    public String getName() {
        return this.mName;
    }

    public UUID getID() {
        return mID;
    }

    public void deserializeFromJson(JSONObject pJsonObject) throws JSONException {
        // A missing ID or Name throws JSONException, and a malformed ID string makes
        // UUID.fromString throw IllegalArgumentException.
        mID = UUID.fromString(pJsonObject.getString("ID"));
        mName = pJsonObject.getString("Name");
    }
}
