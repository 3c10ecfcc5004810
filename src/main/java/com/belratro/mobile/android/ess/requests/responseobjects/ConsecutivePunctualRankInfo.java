/*
 * Carries a rank, a group and a percentage read from JSON, and can be passed through a Parcel.
 * writeToParcel writes rank, group and percentage, and the Parcel constructor reads them back in
 * that same order.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ConsecutivePunctualRankInfo implements Parcelable {

    /**
     * Private Member Variables
     */
    private double mPercentage;
    private int mRank, mGroup;

    public ConsecutivePunctualRankInfo() {
    }

    public ConsecutivePunctualRankInfo(JSONObject jsonObject) throws Exception {
        deserializeFromJson(jsonObject);
    }

    /**
     * The read order must match writeToParcel, since a Parcel stores values by position, not by
     * name.
     */
    protected ConsecutivePunctualRankInfo(Parcel in) {
        mRank = in.readInt();
        mGroup = in.readInt();
        mPercentage = in.readDouble();
    }

    public static final Creator<ConsecutivePunctualRankInfo> CREATOR = new Creator<ConsecutivePunctualRankInfo>() {
        @Override
        public ConsecutivePunctualRankInfo createFromParcel(Parcel in) {
            return new ConsecutivePunctualRankInfo(in);
        }

        @Override
        public ConsecutivePunctualRankInfo[] newArray(int size) {
            return new ConsecutivePunctualRankInfo[size];
        }
    };

    public int getRank() {
        return mRank;
    }

    public void setRank(int _rank) {
        mRank = _rank;
    }

    public int getGroup() {
        return mGroup;
    }

    public void setGroup(int _group) {
        mGroup = _group;
    }

    public double getPercentage() {
        return mPercentage;
    }

    public void setPercentage(double _percentage) {
        mPercentage = _percentage;
    }

    /**
     * Deserializing from JSON.
     */
    public void deserializeFromJson(JSONObject jsonObject) throws Exception {

        // optInt gives 0 for a missing or non-numeric Rank or Group, so no JSON error escapes
        // despite the throws clause.
        mRank = jsonObject.optInt("Rank");
        mGroup = jsonObject.optInt("Group");
        // optDouble returns NaN, not 0, when Percentage is missing, and NaN is then what
        // getPercentage returns.
        mPercentage = jsonObject.optDouble("Percentage");

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRank);
        dest.writeInt(mGroup);
        dest.writeDouble(mPercentage);
    }
}
