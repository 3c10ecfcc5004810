/*
 * Pairs a quota status code with the leave quota it applies to, both read from one JSON object.
 * The integer QuotaStatus is mapped to the Status enum. Status.toString looks up a localized label
 * through the application context, so that context must be available whenever a status is turned
 * into text.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveQuotaStatus {

    private Status mStatus;

    private LeaveQuota mLeaveQuota;

    public LeaveQuotaStatus(JSONObject pJsonObject) throws JSONException {
        deserializeFromJson(pJsonObject);
    }

    public LeaveQuota getLeaveQuota() {
        return mLeaveQuota;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void deserializeFromJson(JSONObject pJsonObject) throws JSONException {
        // Status.valueOf throws RuntimeException for any code other than 0 or 1, which fails the
        // whole parse.
        mStatus = Status.valueOf(pJsonObject.getInt("QuotaStatus"));
        mLeaveQuota = new LeaveQuota(pJsonObject.getJSONObject("ApplyingLeaveQuota"));
    }

    /**
     * Each constant carries the integer code used in the JSON, and getValue returns that code.
     */
    public enum Status {
        HasRoom(0),

        Filled(1);

        private final int id;

        Status(int id) {
            this.id = id;
        }

        public int getValue() {
            return this.id;
        }

        /**
         * This overloads the implicit valueOf(String) to map wire codes, so for example 1 gives
         * Filled.
         */
        public static Status valueOf(int id) {
            switch (id) {
                case 0:
                    return HasRoom;

                case 1:
                    return Filled;

                default:
                    throw new RuntimeException("Unable to find status!");
            }
        }

        @Override
        public String toString() {
            // The switch is on the stored id rather than on the constant, so a constant with any
            // other id falls back to Enum.toString, which returns the constant's name.
            switch (this.id) {
                case 0:
                    return ESSApplication.getAppContext().getString(R.string.quota_day_details_fragment_leave_quota_status_has_room);
                case 1:
                    return ESSApplication.getAppContext().getString(R.string.quota_day_details_fragment_leave_quota_status_filled);
                default:
                    return super.toString();
            }
        }
    }

}
