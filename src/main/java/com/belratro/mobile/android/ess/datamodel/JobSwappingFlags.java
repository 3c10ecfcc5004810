/*
 * Holds four optional values read from a JSON object: AdjustedStart, AdjustedEnd,
 * PeriodRestriction and the CanSearchFurther flag. Each value is set only when its key is present
 * and parses. Any of the four can therefore stay null, and callers must check for it.
 */
package com.belratro.mobile.android.ess.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import gr.belbefen.android.utils.date.SSDateUtils;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class JobSwappingFlags implements Parcelable {

    private DateTime AdjustedStart;
    private DateTime AdjustedEnd;
    private DateTime PeriodRestriction;
    private Boolean CanSearchFurther;

    public DateTime getAdjustedStart() {
        return AdjustedStart;
    }

    public void setAdjustedStart(DateTime adjustedStart) {
        AdjustedStart = adjustedStart;
    }

    public DateTime getAdjustedEnd() {
        return AdjustedEnd;
    }

    public void setAdjustedEnd(DateTime adjustedEnd) {
        AdjustedEnd = adjustedEnd;
    }

    public DateTime getPeriodRestriction() {
        return PeriodRestriction;
    }

    public void setPeriodRestriction(DateTime periodRestriction) {
        PeriodRestriction = periodRestriction;
    }

    public Boolean getCanSearchFurther() {
        return CanSearchFurther;
    }

    public void setCanSearchFurther(Boolean canSearchFurther) {
        CanSearchFurther = canSearchFurther;
    }

    /**
     * These nulls match Java's defaults. The JSON constructor relies on those defaults for any key
     * it does not find.
     */
    public JobSwappingFlags() {
        this.AdjustedStart = null;
        this.AdjustedEnd = null;
        this.PeriodRestriction = null;
        this.CanSearchFurther = null;
    }

    public JobSwappingFlags(JSONObject jsonObject) {
        deserializeFromJson(jsonObject);
    }

    public static final Parcelable.Creator<JobSwappingFlags> CREATOR = new Parcelable.Creator<JobSwappingFlags>() {

        @Override
        public JobSwappingFlags createFromParcel(Parcel parcel) {
            return null;
        }

        @Override
        public JobSwappingFlags[] newArray(int i) {
            return null;
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    /**
     * Does nothing for a null object. When called again on the same instance, it overwrites only
     * the values whose keys are present.
     */
    public void deserializeFromJson(JSONObject jsonObject) {

        if (jsonObject != null) {

            // Each key is read in its own try block, so a bad AdjustedStart does not stop
            // AdjustedEnd, PeriodRestriction or CanSearchFurther from being read. Failures are
            // only printed.
            try {
                if (jsonObject.has("AdjustedStart")) {
                    setAdjustedStart(SSDateUtils.ssStringtoDateTime(jsonObject.optString("AdjustedStart")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (jsonObject.has("AdjustedEnd")) {
                    setAdjustedEnd(SSDateUtils.ssStringtoDateTime(jsonObject.optString("AdjustedEnd")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (jsonObject.has("PeriodRestriction")) {
                    setPeriodRestriction(SSDateUtils.ssStringtoDateTime(jsonObject.optString("PeriodRestriction")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (jsonObject.has("CanSearchFurther")) {
                    // getBoolean accepts a JSON boolean or the strings true and false in any case.
                    // Anything else throws JSONException and leaves the flag unchanged.
                    setCanSearchFurther(jsonObject.getBoolean("CanSearchFurther"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
