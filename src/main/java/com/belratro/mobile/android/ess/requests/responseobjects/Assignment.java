/*
 * Models one work assignment parsed from a JSON object: an ID, start and end times, a
 * straight-time or overtime flag, several display names, and a composite description built from
 * the Composites array. The JSON constructor runs deserializeFromJson, which fills every field and
 * calls setCompositeDescription last. The class is Parcelable, but writeToParcel and the Parcel
 * constructor carry only the seven string fields, in the same order. A copy rebuilt from a Parcel
 * therefore has a null ID, null times and a null overtime type.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.belratro.mobile.android.ess.preferences.AssignmentAssignableUnits;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Assignment implements Parcelable {


    /**
     * Constants
     */

    public enum OverTimeType {

        // Declare the consts here with their values
        StraightTime(0),
        OverTime(1);

        // Value
        private final int id;

        /**
         * Constructors.
         *
         * @param id Value of the OverTimeType
         */
        OverTimeType(int id) {
            this.id = id;
        }

        /**
         * Static Method to return the value from the index.
         *
         * @param index Index of OverTimeType
         * @return OverTimeType object with the index
         */
        public static OverTimeType valueOf(int index) {

            // Maps the wire integer to a constant. Only 0 and 1 are accepted; any other number
            // throws a RuntimeException, which aborts deserializeFromJson.
            switch (index) {
                case 0:
                    return StraightTime;
                case 1:
                    return OverTime;
                default:
                    throw new RuntimeException("Unrecognized Assignment Overtime Type.");
            }
        }

        /**
         * Getter of the Value.
         *
         * @return Value of the OverTimeType object.
         */
        public int getValue() {
            return id;
        }
    }

    /**
     * Private Member Variables
     */
    private UUID mID;
    /**
     * Start and end are parsed by SSDateUtils.ssStringtoDateTime from the Start and End strings.
     */
    private DateTime mStartTime, mEndTime;
    private OverTimeType mOverTimeType;
    private String mDemandSetName, mPostName, mLocationName, mShiftName, mCommodityName, mJobName, mCompositeDescription;

    /**
     * Constructors
     */
    public Assignment() {}

    public Assignment(JSONObject jsonObject) throws Exception {
        deserializeFromJson(jsonObject);
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; reordering either side
     * swaps field values.
     */
    protected Assignment(Parcel in) {
        mDemandSetName = in.readString();
        mPostName = in.readString();
        mLocationName = in.readString();
        mShiftName = in.readString();
        mCommodityName = in.readString();
        mJobName = in.readString();
        mCompositeDescription = in.readString();
    }

    /**
     * Getters / Setters
     */
    public UUID getID() {
        return mID;
    }

    public void setID(UUID _id) {
        mID = _id;
    }

    public DateTime getStartTime() {
        return mStartTime;
    }

    public void setStartTime(DateTime startTime) {
        mStartTime = startTime;
    }

    public DateTime getEndTime() {
        return mEndTime;
    }

    public void setEndTime(DateTime endTime) {
        mEndTime = endTime;
    }

    public OverTimeType getOverTimeType() {
        return mOverTimeType;
    }

    public void setOverTimeType(OverTimeType overTimeType) {
        mOverTimeType = overTimeType;
    }

    public String getDemandSetName() {
        return mDemandSetName;
    }

    public void setDemandSetName(String demandSetName) {
        mDemandSetName = demandSetName;
    }

    public String getPostName() {
        return mPostName;
    }

    public void setPostName(String postName) {
        mPostName = postName;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(String locationName) {
        mLocationName = locationName;
    }

    public String getShiftName() {
        return mShiftName;
    }

    public void setShiftName(String shiftName) {
        mShiftName = shiftName;
    }

    public String getCommodityName() {
        return mCommodityName;
    }

    public void setCommodityName(String commodityName) {
        mCommodityName = commodityName;
    }

    public String getJobName() {
        return mJobName;
    }

    public void setJobName(String jobName) {
        mJobName = jobName;
    }

    public String getCompositeDescription() {
        return mCompositeDescription;
    }

    /**
     * Builds a comma-separated list of composite names and stores it, rather than taking a string.
     * An entry counts only if its DefinitionID parses to a UUID found among the keys of
     * AssignmentAssignableUnits.Composites() and its Name is non-empty. Example: entries (A,
     * North), (B, Night), (C, Day) with A and C known give "North, Day".
     */
    public void setCompositeDescription(JSONObject json) {

        try {

            JSONArray data = json.optJSONArray("Composites");

            String finalName = "";
            // A missing or non-array Composites value gives null here, leaving the description
            // empty.
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {

                    // An empty or malformed DefinitionID makes UUID.fromString throw
                    // IllegalArgumentException. The JSONException catch does not handle it, so it
                    // propagates to the caller.
                    if (AssignmentAssignableUnits.Composites().containsKey(UUID.fromString(data.getJSONObject(i).optString("DefinitionID")))) {

                        if (data.getJSONObject(i).optString("Name").length() > 0) {
                            // The separator goes in only once a name is already present, so the
                            // result never starts with a comma.
                            if (finalName.length() > 0) {
                                finalName += ", ";
                            }
                            finalName += data.getJSONObject(i).optString("Name");
                        }
                    }
                }
            }
            mCompositeDescription = finalName;

        } catch (JSONException e) {
            // On a JSON read error any partial list is dropped and the description falls back to
            // an empty string.
            e.printStackTrace();
            mCompositeDescription = "";
        }

    }

    /**
     * Deserializing from JSON.
     */
    public void deserializeFromJson(JSONObject jsonObject) throws Exception {
        // optString yields an empty string for a missing ID, which UUID.fromString rejects with an
        // exception, so an ID is effectively required.
        mID = UUID.fromString(jsonObject.optString("ID"));
        mStartTime = SSDateUtils.ssStringtoDateTime(jsonObject.optString("Start"));
        mEndTime = SSDateUtils.ssStringtoDateTime(jsonObject.optString("End"));

        // optInt returns 0 when OverTime is missing or not numeric, so such input becomes
        // StraightTime.
        mOverTimeType = OverTimeType.valueOf(jsonObject.optInt("OverTime"));
        mDemandSetName = jsonObject.optString("DemandSetName");
        mPostName = jsonObject.optString("PostName");
        mLocationName = jsonObject.optString("LocationName");
        mShiftName = jsonObject.optString("ShiftName");
        mCommodityName = jsonObject.optString("CommodityName");
        mJobName = jsonObject.optString("JobName");
        // Runs last, after the plain fields, and reads the same JSON object's Composites array.
        setCompositeDescription(jsonObject);
    }

    /**
     * Parcelable methods
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the seven strings are written; this order is the contract with the Parcel
        // constructor.
        dest.writeString(mDemandSetName);
        dest.writeString(mPostName);
        dest.writeString(mLocationName);
        dest.writeString(mShiftName);
        dest.writeString(mCommodityName);
        dest.writeString(mJobName);
        dest.writeString(mCompositeDescription);
    }

    public static final Creator<Assignment> CREATOR = new Creator<Assignment>() {
        @Override
        public Assignment createFromParcel(Parcel in) {
            return new Assignment(in);
        }

        @Override
        public Assignment[] newArray(int size) {
            return new Assignment[size];
        }
    };
}
