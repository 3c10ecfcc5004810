/*
 * Parses one day's leave-quota snapshot, which holds the At timestamp reduced to a date and one
 * LeaveQuotaStatus per element of the LeaveQuotas array. Parsing happens in the constructor, so
 * one bad element makes construction of the whole object fail.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveQuotaDayStatistics {

    private LocalDate mAt;

    private List<LeaveQuotaStatus> mLeaveQuotaStatuses;

    public LeaveQuotaDayStatistics(JSONObject pJsonObject) throws JSONException {
        deserializeFromJson(pJsonObject);
    }

    public List<LeaveQuotaStatus> getLeaveQuotaStatuses() {
        return mLeaveQuotaStatuses;
    }

    public LocalDate getAt() {
        return this.mAt;
    }

    public void deserializeFromJson(JSONObject pJsonObject) throws JSONException {
        // Only the date part of the parsed timestamp is kept, and the time of day is dropped.
        mAt = SSDateUtils.ssStringtoDateTime(pJsonObject.getString("At")).toLocalDate();
        JSONArray quotaArray = pJsonObject.optJSONArray("LeaveQuotas");
        // The list is replaced on every call, so calling deserializeFromJson again discards the
        // earlier statuses.
        mLeaveQuotaStatuses = new ArrayList<>();
        for (int i = 0; i < quotaArray.length(); i++) {
            mLeaveQuotaStatuses.add(new LeaveQuotaStatus(quotaArray.getJSONObject(i)));
        }
    }
}
