/*
 * Holds a job swap's ID, anchor day, swap type and optional status, built from a JSON object and
 * passed between Android components as a Parcelable. The parcel carries only the ID, the anchor
 * day and the status, in that order. An object rebuilt through CREATOR therefore has a null swap
 * type.
 */
package com.belratro.mobile.android.ess.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class JobSwapping implements Parcelable {

    private UUID mJobSwappingID;
    private DateTime mAnchorDay;
    private Integer mSwapType;
    private Integer mStatus;

    public JobSwapping(){}

    public JobSwapping(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    public JobSwapping(Parcel in) {

        // Must mirror writeToParcel: the ID string, then the serialized anchor day, then the
        // status as a nullable value.
        this.mJobSwappingID = UUID.fromString(in.readString());
        this.mAnchorDay = (DateTime) in.readSerializable();
        this.mStatus = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public UUID getJobSwappingID() {
        return mJobSwappingID;
    }

    public DateTime getAnchorDay() {
        return mAnchorDay;
    }

    public void setAnchorDay(DateTime mAnchorDay) {
        this.mAnchorDay = mAnchorDay;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setStatus(Integer mStatus) {
        this.mStatus = mStatus;
    }

    public Integer getSwapType() {
        return mSwapType;
    }

    public void setSwapType(Integer mSwapType) {
        this.mSwapType = mSwapType;
    }

    public static final Parcelable.Creator<JobSwapping> CREATOR = new Parcelable.Creator<JobSwapping>() {
        public JobSwapping createFromParcel(Parcel in) {
            return new JobSwapping(in);
        }

        @Override
        public JobSwapping[] newArray(int size) {
            return new JobSwapping[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The ID must be set before parceling, since toString is called on it.
        parcel.writeString(mJobSwappingID.toString());
        parcel.writeSerializable(mAnchorDay);
        parcel.writeValue(mStatus);
    }

    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {

        if (jsonObject != null) {

            this.mJobSwappingID = UUID.fromString(jsonObject.optString("ID"));
            this.mAnchorDay = SSDateUtils.ssStringtoDateTime(jsonObject.optString("AnchorDay"));
            // A missing Status key makes getString throw JSONException. An empty string maps to
            // null, and a value such as 2 goes through getInt, giving 2.
            this.mStatus = (jsonObject.getString("Status").length() == 0) ? null : Integer.valueOf(jsonObject.getInt("Status"));
            // A missing or non-numeric SwapType becomes 0.
            this.mSwapType = jsonObject.optInt("SwapType", 0);
        }

    }

    @Override
    public String toString() {
        // Returns an empty string for every instance.
        return "";
    }
}
