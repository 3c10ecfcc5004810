/*
 * Models one punch record received as JSON: who punched and when, the attendance type, whether the
 * action succeeded or was blocked, an optional reason, the assignments that follow, special pay
 * types and optional statistics. deserializeFromJson fills all fields and then adjusts the
 * attendance type through PunchManager using the reason ID. The class is also Parcelable for
 * passing between Android components.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActual;
import com.belratro.mobile.android.ess.managers.PunchManager;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class Punch implements Parcelable,Serializable {

    // Fields
    private UUID mID;
    private String mFirstName;
    private String mLastName;
    private String mEmployeeName;
    private UUID mEmployeeID;
    private AttendanceActual.AttendanceActualType mAttendanceActualType;
    private DateTime mTime;
    private ActionType mActionType;
    private UUID mReasonID;
    private ArrayList<Assignment> mNextAssignments;
    private ArrayList<SpecialPayType> mSpecialPayTypes;
    private String mPunchImageFilename;
    private PunchStatistics mPunchStatistics;


    /**
     * Leaves every field null, for callers that fill in the punch through setters.
     */
    public Punch(){
    }

    public Punch(JSONObject jsonObject) throws Exception{
        this.deserializeFromJson(jsonObject);
    }

    /**
     * Reads must mirror writeToParcel exactly in order: employee name, first name, last name,
     * image filename, statistics, then next assignments.
     */
    protected Punch(Parcel in) {
        mEmployeeName = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mPunchImageFilename = in.readString();
        mPunchStatistics = in.readParcelable(PunchStatistics.class.getClassLoader());
        mNextAssignments = in.createTypedArrayList(Assignment.CREATOR);
    }

    public static final Creator<Punch> CREATOR = new Creator<Punch>() {
        @Override
        public Punch createFromParcel(Parcel in) {
            return new Punch(in);
        }

        @Override
        public Punch[] newArray(int size) {
            return new Punch[size];
        }
    };

    public UUID getID() {
        return mID;
    }

    public String getEmployeeName() {
        return mEmployeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.mEmployeeName = employeeName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public AttendanceActual.AttendanceActualType getAttendanceActualType() {
        return mAttendanceActualType;
    }

    public void setAttendanceActualType(AttendanceActual.AttendanceActualType attendanceActualType) {
        this.mAttendanceActualType = attendanceActualType;
    }

    public DateTime getTime() {
        return mTime;
    }

    public void setTime(DateTime time) {
        this.mTime = time;
    }

    public ActionType getActionType() {
        return mActionType;
    }

    public void setActionType(ActionType actionType) {
        this.mActionType = actionType;
    }

    public UUID getReasonID() {
        return mReasonID;
    }

    public void setReasonID(UUID reasonID) {
        this.mReasonID = reasonID;
    }

    public UUID getEmployeeID() {
        return mEmployeeID;
    }

    public String getPunchImageFilename() {
        return mPunchImageFilename;
    }

    public void setPunchImageFilename(String mPunchImageFilename) {
        this.mPunchImageFilename = mPunchImageFilename;
    }

    public PunchStatistics getPunchStatistics() {
        return mPunchStatistics;
    }

    public void setPunchStatistics(PunchStatistics mPunchStatistics) {
        this.mPunchStatistics = mPunchStatistics;
    }

    public ArrayList<Assignment> getNextAssignments() {
        return mNextAssignments;
    }

    public void setNextAssignments(ArrayList<Assignment> assignments) {
        this.mNextAssignments = assignments;
    }

    public ArrayList<SpecialPayType> getSpecialPayTypes() {
        return mSpecialPayTypes;
    }

    public void deserializeFromJson(JSONObject jsonObject) throws Exception {

            // ID must be present and a valid UUID, or UUID.fromString throws; Type and Time are
            // likewise required.
            this.mID = UUID.fromString(jsonObject.optString("ID"));
            this.mEmployeeName = jsonObject.optString("EmployeeName");
            this.mFirstName = jsonObject.optString("FirstName");
            this.mLastName = jsonObject.optString("LastName");
            this.mAttendanceActualType = AttendanceActual.AttendanceActualType.valueOf(jsonObject.getInt("Type"));
            this.mTime = SSDateUtils.ssStringtoDateTime(jsonObject.getString("Time"));
            // optInt returns 0 when ActionType is missing or not a number, and 0 maps to Success.
            this.mActionType = ActionType.valueOf(jsonObject.optInt("ActionType"));
            // A JSON null and an empty string both leave the ID null; any other text must parse as
            // a UUID.
            this.mReasonID = jsonObject.isNull("ReasonID") || jsonObject.getString("ReasonID").isEmpty() ? null : UUID.fromString(jsonObject.getString("ReasonID"));
            this.mEmployeeID = jsonObject.isNull("EmployeeID") || jsonObject.getString("EmployeeID").isEmpty() ? null : UUID.fromString(jsonObject.getString("EmployeeID"));
            if(!jsonObject.isNull("PunchImageFilename"))
                this.mPunchImageFilename = jsonObject.getString("PunchImageFilename");
            if(!jsonObject.isNull("Statistics"))
                this.mPunchStatistics = new PunchStatistics(jsonObject.getJSONObject("Statistics"));
            // This must run after mReasonID is set, because the conversion takes the reason ID
            // into account; the value read from Type above is only an intermediate.
            this.mAttendanceActualType = PunchManager.convertAttendanceActualType(this.mAttendanceActualType,this.mReasonID);

            // NextAssignments is required here, since getJSONArray throws if it is absent.
            // SpecialPayTypes below is optional and stays null when missing.
            JSONArray assignmentsJsonArray = jsonObject.getJSONArray("NextAssignments");
            this.mNextAssignments = new ArrayList<>();
            for(int i = 0;i<assignmentsJsonArray.length();i++){
                this.mNextAssignments.add(new Assignment(assignmentsJsonArray.getJSONObject(i)));
            }

            if(!jsonObject.isNull("SpecialPayTypes"))
                this.mSpecialPayTypes = SpecialPayType.deserializeFromJsonArray(jsonObject.getJSONArray("SpecialPayTypes"));

    }

    /**
     * The outcome of a punch as coded by the server: 0 for Success, 1 for Block.
     */
    public enum ActionType{

        Success(0),
        Block(1);

        private final int id;

        ActionType(int id){
            this.id = id;
        }

        /**
         * Overloads the built-in name-based valueOf with an integer lookup. Any code other than 0
         * or 1 throws a RuntimeException, which propagates out of deserializeFromJson.
         */
        public static ActionType valueOf(int status) {
            switch (status) {
                case 1: return Block;
                case 0: return Success;
                default: throw new RuntimeException("Unrecognized Punch Action Type.");
            }
        }

        public int getValue(){
            return this.id;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEmployeeName);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mPunchImageFilename);
        dest.writeParcelable(mPunchStatistics,flags);
        dest.writeTypedList(mNextAssignments);
    }
}
