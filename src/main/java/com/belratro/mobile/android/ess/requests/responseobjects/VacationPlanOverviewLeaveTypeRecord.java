package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A leave type listed in a vacation plan overview record.
 */
public class VacationPlanOverviewLeaveTypeRecord {

    private UUID mID;
    private String mName;

    /**
     * Both keys are required. A malformed ID throws IllegalArgumentException.
     */
    public VacationPlanOverviewLeaveTypeRecord(JSONObject jsonObject) throws JSONException {
        mID = UUID.fromString(jsonObject.getString("ID"));
        mName = jsonObject.getString("Name");
    }

    public UUID getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }
}
