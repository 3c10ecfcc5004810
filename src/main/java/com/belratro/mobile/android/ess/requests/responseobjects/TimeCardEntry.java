/*
 * Holds one time card entry read from JSON and written back to JSON. deserializeFromJson requires
 * the "ID", "Employee", "TimeCard", "AnchorDay" and "TotalTime" keys. It reads "Start", "End",
 * "ApprovalDate" and "Note" only when they are present and not null, and it parses any
 * "LaborCodes" array into LaborCode objects. It fills the special-pay fields only when a
 * special-pay type ID is present and is not the all-zero UUID. serializeToJson writes back the
 * IDs, dates, break flag and note, and skips the ones that are null.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeCardEntry implements Parcelable {

    public enum Kind {
        DAY,
        BREAK
    }

    private UUID mID;
    private UUID mEmployee;
    private UUID mTimeCard;
    private DateTime mStart;
    private DateTime mEnd;
    private DateTime mAnchorDay;
    private DateTime mApprovalDate;
    /**
     * Filled from the JSON key "TotalTime"; no key named "WorkTime" is read.
     */
    private Integer mWorkTime;
    private List<LaborCode> mLaborCodes;
    /**
     * Set only through setIsBreak; serializeToJson writes it as "IsBreak".
     */
    private boolean mIsBreak;
    private String mNote;
    private boolean mIsSpecialPay;
    /**
     * mSpecialPayShortName and mQuantity are filled only when mIsSpecialPay is true; otherwise
     * they keep their earlier values, which are null on a fresh object. The quantity stays the
     * string that was sent.
     */
    private String mSpecialPayShortName;
    private String mQuantity;


    /**
     * Starts with an empty labor code list, so getLaborCodes on a hand-built entry returns an
     * empty list, not null.
     */
    public TimeCardEntry() {
        mLaborCodes = new ArrayList<>();
    }

    public TimeCardEntry(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    /**
     * Reads fields in the same order that writeToParcel writes them; the two methods have to
     * change together.
     */
    protected TimeCardEntry(Parcel in) {
        mNote = in.readString();
    }

    public Integer getWorkTime() {
        return mWorkTime;
    }

    public void setWorkTime(Integer workTime) {
        mWorkTime = workTime;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public DateTime getAnchorDay() {
        return mAnchorDay;
    }

    public void setAnchorDay(DateTime anchorDay) {
        mAnchorDay = anchorDay;
    }

    public DateTime getApprovalDate() {
        return mApprovalDate;
    }

    public void setApprovalDate(DateTime approvalDate) {
        mApprovalDate = approvalDate;
    }

    public List<LaborCode> getLaborCodes() {
        return mLaborCodes;
    }

    public void setLaborCodes(List<LaborCode> laborCodes) {
        mLaborCodes = laborCodes;
    }

    public DateTime getEnd() {
        return mEnd;
    }

    public void setEnd(DateTime end) {
        mEnd = end;
    }

    public DateTime getStart() {
        return mStart;
    }

    public void setStart(DateTime start) {
        mStart = start;
    }

    public UUID getTimeCard() {
        return mTimeCard;
    }

    public void setTimeCard(UUID timeCard) {
        mTimeCard = timeCard;
    }

    public UUID getEmployee() {
        return mEmployee;
    }

    public void setEmployee(UUID employee) {
        mEmployee = employee;
    }

    public UUID getID() {
        return mID;
    }

    public void setID(UUID ID) {
        mID = ID;
    }

    public boolean getIsSpecialPay() {
        return mIsSpecialPay;
    }

    public void setIsSpecialPay(boolean isSpecialPay) {
        mIsSpecialPay = isSpecialPay;
    }

    public String getSpecialPayShortName() {
        return mSpecialPayShortName;
    }

    public void setSpecialPayShortName(String specialPayShortName) {
        mSpecialPayShortName = specialPayShortName;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public void setQuantity(String quantity) {
        mQuantity = quantity;
    }

    public boolean getIsBreak() {
        return mIsBreak;
    }

    public void setIsBreak(boolean isBreak) {
        mIsBreak = isBreak;
    }

    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {

        // getString throws JSONException for a missing key. UUID.fromString throws
        // IllegalArgumentException on a malformed value, which the throws clause does not declare.
        mID = UUID.fromString(jsonObject.getString("ID"));
        mEmployee = UUID.fromString(jsonObject.getString("Employee"));
        mTimeCard = UUID.fromString(jsonObject.getString("TimeCard"));

        // isNull is true both for a missing key and for JSON null. In either case the field keeps
        // its earlier value instead of being cleared.
        if (!jsonObject.isNull("Start"))
            mStart = SSDateUtils.ssStringtoDateTime(jsonObject.getString("Start"));

        if (!jsonObject.isNull("End"))
            mEnd = SSDateUtils.ssStringtoDateTime(jsonObject.getString("End"));

        if (!jsonObject.isNull("ApprovalDate"))
            mApprovalDate = SSDateUtils.ssStringtoDateTime(jsonObject.getString("ApprovalDate"));

        // Read without an isNull check, so a missing "AnchorDay" throws JSONException.
        mAnchorDay = SSDateUtils.ssStringtoDateTime(jsonObject.getString("AnchorDay"));

        if (!jsonObject.isNull("Note"))
            mNote = jsonObject.getString("Note");

        // getInt throws if "TotalTime" is missing or cannot be converted to an int.
        mWorkTime = Integer.valueOf(jsonObject.getInt("TotalTime"));

        // A fresh list on each call keeps labor codes from an earlier parse from piling up. A
        // missing or non-array "LaborCodes" leaves the list empty.
        mLaborCodes = new ArrayList<>();
        JSONArray labourCodes = jsonObject.optJSONArray("LaborCodes");
        if(labourCodes != null)
        {
            for (int i = 0; i < labourCodes.length(); i++) {
                mLaborCodes.add(new LaborCode(labourCodes.getJSONObject(i)));
            }
        }

        // Examples: a null or missing "SpecialPayTypeID" gives false, and the all-zero UUID gives
        // false. Any other valid UUID gives true, and then "SpecialPayType" and "Quantity" must
        // both be present, or getString throws.
        mIsSpecialPay = false;
        if(!jsonObject.isNull("SpecialPayTypeID"))
        {
            UUID specialPayID = UUID.fromString(jsonObject.getString("SpecialPayTypeID"));
            // equals compares the UUIDs by value, so any parsed all-zero ID matches this one.
            UUID emptyGuid = new UUID(0, 0);
            if(!specialPayID.equals(emptyGuid))
            {
                mIsSpecialPay = true;
            }
        }

        if(mIsSpecialPay)
        {
            mSpecialPayShortName = jsonObject.getString("SpecialPayType");
            mQuantity = jsonObject.getString("Quantity");
        }
    }

    /**
     * Null fields are left out instead of being written as JSON null. Work time, labor codes and
     * the special-pay fields are not written.
     */
    public JSONObject serializeToJson() {
        JSONObject jsonObject = new JSONObject();

        try {

            if (mID != null)
                jsonObject.put("ID", mID.toString());

            if (mEmployee != null)
                jsonObject.put("Employee", mEmployee.toString());

            if (mTimeCard != null)
                jsonObject.put("TimeCard", mTimeCard.toString());

            if (mStart != null)
                jsonObject.put("Start", SSDateUtils.dateTimeToSSString(mStart));

            if (mEnd != null)
                jsonObject.put("End", SSDateUtils.dateTimeToSSString(mEnd));

            if (mApprovalDate != null)
                jsonObject.put("ApprovalDate", SSDateUtils.dateTimeToSSString(mApprovalDate));

            // AnchorDay and IsBreak are written with no null check, unlike the other dates.
            jsonObject.put("AnchorDay", SSDateUtils.dateTimeToSSString(mAnchorDay));
            jsonObject.put("IsBreak", mIsBreak);

            if (mNote != null)
                jsonObject.put("Note", mNote);

            // TODO: Labor codes

        } catch (JSONException e) {
            // A JSONException from put is only logged, so the method returns the keys added before
            // the failure.
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNote);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel rebuilds an entry through the protected Parcel constructor, and newArray
     * gives the typed array that the Parcelable framework asks for.
     */
    public static final Creator<TimeCardEntry> CREATOR = new Creator<TimeCardEntry>() {
        @Override
        public TimeCardEntry createFromParcel(Parcel in) {
            return new TimeCardEntry(in);
        }

        @Override
        public TimeCardEntry[] newArray(int size) {
            return new TimeCardEntry[size];
        }
    };

    @Override
    public String toString() {
        return "";
    }
}
