/*
 * Describes one time card period: its start and end dates, whether it is approved, and its total
 * work time. deserializeFromJson reads these from a JSON object, and the JSON constructor calls
 * it. All four keys are required; a missing key or a value of the wrong type makes getString,
 * getBoolean or getInt throw JSONException.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import gr.belbefen.android.utils.date.SSDateUtils;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeCardPeriodFrame implements Parcelable {


    private DateTime mStart;
    private DateTime mEnd;
    /**
     * The boxed Boolean and Integer stay null on a frame built with the no-argument constructor,
     * so callers that unbox them need to check for null first.
     */
    private Boolean mIsApproved;
    private Integer mWorkTime;

    public TimeCardPeriodFrame() {
    }

    public TimeCardPeriodFrame(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    protected TimeCardPeriodFrame(Parcel in) { }

    public Integer getWorkTime() {
        return mWorkTime;
    }

    public void setWorkTime(Integer workTime) {
        mWorkTime = workTime;
    }

    public Boolean getApproved() {
        return mIsApproved;
    }

    public void setApproved(Boolean approved) {
        mIsApproved = approved;
    }

    public DateTime getTimeCardPeriodFrameStart() {
        return mStart;
    }

    public void setTimeCardPeriodFrameStart(DateTime start) {
        mStart = start;
    }

    public DateTime getTimeCardPeriodFrameEnd() {
        return mEnd;
    }

    public void setTimeCardPeriodFrameEnd(DateTime end) {
        mEnd = end;
    }

    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
        mStart = SSDateUtils.ssStringtoDateTime(jsonObject.getString("Start"));
        mEnd = SSDateUtils.ssStringtoDateTime(jsonObject.getString("End"));

        // The keys are case-sensitive. This one is "Approved" and the next is "Worktime", with a
        // lower-case t, unlike the "TotalTime" key that TimeCardEntry reads.
        mIsApproved = jsonObject.getBoolean("Approved");
        // The int from getInt is autoboxed into the Integer field.
        mWorkTime = jsonObject.getInt("Worktime");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * createFromParcel goes through the protected Parcel constructor, so anything written in
     * writeToParcel must be read back there in the same order.
     */
    public static final Creator<TimeCardPeriodFrame> CREATOR = new Creator<TimeCardPeriodFrame>() {
        @Override
        public TimeCardPeriodFrame createFromParcel(Parcel in) {
            return new TimeCardPeriodFrame(in);
        }

        @Override
        public TimeCardPeriodFrame[] newArray(int size) {
            return new TimeCardPeriodFrame[size];
        }
    };
}
