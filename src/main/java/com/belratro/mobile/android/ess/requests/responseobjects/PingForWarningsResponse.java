/*
 * Parses the ScheduleDaySet array of a response into ScheduleDayConfig entries, each holding a
 * time zone and a day offset in minutes. A missing or null array yields an empty list, while a
 * null JSON object leaves the list as it was. ScheduleDayConfig is an inner, non-static class, so
 * creating one outside this class needs an enclosing PingForWarningsResponse instance.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.ArrayList;

import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingForWarningsResponse {
    private ArrayList<ScheduleDayConfig> mScheduleDayConfigs;

    public PingForWarningsResponse() {
    }

    public PingForWarningsResponse(JSONObject pJsonObject) throws JSONException {
        deserializeFromJson(pJsonObject);
    }

    public ArrayList<ScheduleDayConfig> getScheduleDayConfigs() {
        return mScheduleDayConfigs;
    }

    public void setScheduleDayConfigs(ArrayList<ScheduleDayConfig> scheduleDayConfig) {
        this.mScheduleDayConfigs = scheduleDayConfig;
    }

    public void deserializeFromJson(JSONObject pJsonObject) throws JSONException {
        if (pJsonObject != null) {

            JSONArray sdays = pJsonObject.optJSONArray("ScheduleDaySet");
            mScheduleDayConfigs = new ArrayList<>();
            // The null check inside the loop condition lets a missing array fall through to an
            // empty list.
            for (int i = 0; sdays != null && i < sdays.length(); i++) {
                mScheduleDayConfigs.add(new ScheduleDayConfig(sdays.getJSONObject(i)));
            }
        }
    }

    @Override
    public String toString() {
        return "";
    }

    public class ScheduleDayConfig {
        private int mDayOffsetInMins;
        private DateTimeZone mZone;

        public ScheduleDayConfig() {

        }

        public ScheduleDayConfig(JSONObject pJsonObject) throws JSONException {
            deserializeFromJson(pJsonObject);
        }

        public DateTimeZone getTimeZone() {
            return mZone;
        }

        public void setTimeZone(DateTimeZone hourForM) {
            this.mZone = hourForM;
        }

        public int getDayOffsetInMins() {
            return mDayOffsetInMins;
        }

        public void setDayOffsetInMins(int dayOffsetInMins) {
            this.mDayOffsetInMins = dayOffsetInMins;
        }

        public void deserializeFromJson(JSONObject pJsonObject) throws JSONException {
            if (pJsonObject != null) {
                // The zone ID is resolved by DateTimeZone.forID, which throws
                // IllegalArgumentException for an ID that Joda does not recognize.
                mZone = DateTimeZone.forID(pJsonObject.optString("TimeZoneTZDB"));
                // optInt reads a missing DOMin as 0.
                mDayOffsetInMins = pJsonObject.optInt("DOMin");
            }
        }

        @Override
        public String toString() {
            return "";
        }
    }
}
