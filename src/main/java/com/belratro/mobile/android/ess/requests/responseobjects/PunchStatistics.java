/*
 * Holds punctuality statistics attached to a punch: a count of consecutive punctual days plus rank
 * information. They are parsed from JSON or restored from a parcel in the same order they are
 * written.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PunchStatistics implements Parcelable {

    private int mConsequtivePunctualDays;
    private ConsecutivePunctualRankInfo mConsecutivePunctualRankInfo;

    public PunchStatistics(){}

    public PunchStatistics(JSONObject jsonObject) throws Exception{
        this.deserializeFromJson(jsonObject);
    }

    /**
     * Read order, an int and then the rank info, must match writeToParcel.
     */
    protected PunchStatistics(Parcel in) {
        mConsequtivePunctualDays = in.readInt();
        mConsecutivePunctualRankInfo = in.readParcelable(ConsecutivePunctualRankInfo.class.getClassLoader());
    }

    public static final Creator<PunchStatistics> CREATOR = new Creator<PunchStatistics>() {
        @Override
        public PunchStatistics createFromParcel(Parcel in) {
            return new PunchStatistics(in);
        }

        @Override
        public PunchStatistics[] newArray(int size) {
            return new PunchStatistics[size];
        }
    };

    public int getConsequtivePunctualDays() {
        return mConsequtivePunctualDays;
    }

    public void setConsequtivePunctualDays(int mConsequtivePunctualDays) {
        this.mConsequtivePunctualDays = mConsequtivePunctualDays;
    }

    public ConsecutivePunctualRankInfo getConsecutivePunctualRankInfo() {
        return mConsecutivePunctualRankInfo;
    }

    public void setConsecutivePunctualRankInfo(ConsecutivePunctualRankInfo mConsecutivePunctualRankInfo) {
        this.mConsecutivePunctualRankInfo = mConsecutivePunctualRankInfo;
    }

    public void deserializeFromJson(JSONObject jsonObject) throws Exception{
        // optInt yields 0 when the count is missing. The rank info object is required, and
        // getJSONObject throws if its key is absent. Both keys are read exactly as spelled here
        // and must match the incoming JSON.
        this.mConsequtivePunctualDays = jsonObject.optInt("ConsequtivePunctualDays");
        this.mConsecutivePunctualRankInfo = new ConsecutivePunctualRankInfo(jsonObject.getJSONObject("ConsequtivePunctuaRankInfo"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mConsequtivePunctualDays);
        dest.writeParcelable(mConsecutivePunctualRankInfo,flags);
    }
}
