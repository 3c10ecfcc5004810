package com.belratro.mobile.android.ess.requests.responseobjects;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the VacationPlanOverviewResponse object.
 */

public class VacationPlanOverviewResponse {
    /**
     * The VacationPlanOverviewResponse vacation plan start date.
     */
    private DateTime mVacationPlanStart;

    /**
     * The VacationPlanOverviewResponse vacation plan end date.
     */
    private DateTime mVacationPlanEnd;

    /**
     * The VacationPlanOverviewResponse leave kinds.
     */
    private List<VacationPlanOverviewLeaveKind> mLeaveKinds = new ArrayList<>();

    /**
     * VacationPlanOverviewResponse basic constructor.
     */
    public VacationPlanOverviewResponse() {}

    /**
     * VacationPlanOverviewResponse constructor from JSONObject
     * @param jsonResponseVacationPlanOverviewResponse the JSON data for the VacationPlanOverviewResponse
     * @throws JSONException
     */
    public VacationPlanOverviewResponse(JSONObject jsonResponseVacationPlanOverviewResponse) throws JSONException {
        // "Start" and "End" are required, and a missing one throws JSONException before any leave
        // kind is read.
        deserializeFromJson(jsonResponseVacationPlanOverviewResponse);
    }

    /**
     * Gets the vacation plan start date.
     * @return the vacation plan start date.
     */
    public DateTime getVacationPlanStart() {
        return mVacationPlanStart;
    }

    /**
     * Sets the vacation plan start date.
     * @param mVacationPlanStart the vacation plan start date.
     */
    public void setVacationPlanStart(DateTime mVacationPlanStart) {
        this.mVacationPlanStart = mVacationPlanStart;
    }

    /**
     * Gets the vacation plan end date.
     * @return the vacation plan end date.
     */
    public DateTime getVacationPlanEnd() {
        return mVacationPlanEnd;
    }

    /**
     * Sets the vacation plan end date.
     * @param mVacationPlanEnd the vacation plan end date.
     */
    public void setVacationPlanEnd(DateTime mVacationPlanEnd) {
        this.mVacationPlanEnd = mVacationPlanEnd;
    }


    /**
     * Gets the leave kinds.
     * @return the leave kinds.
     */
    public List<VacationPlanOverviewLeaveKind> getLeaveKinds() {
        return mLeaveKinds;
    }

    /**
     * Sets the leave kinds.
     * @param mLeaveKinds the leave kinds.
     */
    public void setLeaveKinds(List<VacationPlanOverviewLeaveKind> mLeaveKinds) {
        this.mLeaveKinds = mLeaveKinds;
    }

    /**
     * Sets the fields of the VacationPlanOverviewResponse.
     *
     * @param jsonResponseVacationPlanOverviewResponse the JSON data for the VacationPlanOverviewResponse
     *
     * @throws JSONException
     */
    public void deserializeFromJson(JSONObject jsonResponseVacationPlanOverviewResponse) throws JSONException {
        // Set the VacationPlanOverviewResponse vacation plan start date
        mVacationPlanStart = SSDateUtils.ssStringtoDateTime(jsonResponseVacationPlanOverviewResponse.getString("Start"));
        // Set the VacationPlanOverviewResponse vacation plan end date
        mVacationPlanEnd = SSDateUtils.ssStringtoDateTime(jsonResponseVacationPlanOverviewResponse.getString("End"));
        // Set the VacationPlanOverviewResponse kinds array (array)
        JSONArray leaveKindsJSONArray = jsonResponseVacationPlanOverviewResponse.optJSONArray("Kinds");
        // The list is replaced rather than cleared. A missing or non-array "Kinds" yields an empty
        // list, not null.
        mLeaveKinds = new ArrayList<VacationPlanOverviewLeaveKind>();

        if (leaveKindsJSONArray != null)
        {
            for (int i = 0; i < leaveKindsJSONArray.length(); i++) {
                // Each kind parses its records, slots and preferences in turn, so one malformed
                // entry at any depth aborts the whole response with an exception.
                mLeaveKinds.add(new VacationPlanOverviewLeaveKind(leaveKindsJSONArray.getJSONObject(i)));
            }
        }
    }

    /**
     * Returns an empty string.
     * @return an empty string.
     */
    @Override
    public String toString() {
        // Returns an empty string rather than a description, so logging or displaying this object
        // shows nothing.
        return "";
    }
}
