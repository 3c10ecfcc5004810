/*
 * Holds a dated text note with a unique ID and a validity range. It is stored as an OrmLite row in
 * the employeeperiodnote table, filled from a JSON object, and passed between Android components
 * as a Parcelable. The JSON path goes through deserializeFromJson. The parcel path pairs
 * writeToParcel with the Parcel constructor through CREATOR, and both use the same field order.
 * The database id is separate from the unique ID and is carried in neither the parcel nor the
 * JSON.
 */
package com.belratro.mobile.android.ess.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "employeeperiodnote")
public class EmployeePeriodNote implements Parcelable {

    /**
     * Column names that the annotated fields below map to.
     */
    public static final String UNIQUEID_FIELD_NAME = "uniqueID";
    public static final String PAYLOAD_FIELD_NAME = "payLoad";
    public static final String VALID_FROM_FIELD_NAME = "validFrom";
    public static final String VALID_TO_FIELD_NAME = "validTo";

    /**
     * OrmLite assigns this key when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(columnName = UNIQUEID_FIELD_NAME)
    private UUID mUniqueID;
    @DatabaseField(columnName = PAYLOAD_FIELD_NAME)
    private String mPayLoad;
    @DatabaseField(columnName = VALID_FROM_FIELD_NAME)
    private DateTime mValidFrom;
    @DatabaseField(columnName = VALID_TO_FIELD_NAME)
    private DateTime mValidTo;

    public EmployeePeriodNote() {
    }

    public EmployeePeriodNote(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    public EmployeePeriodNote(Parcel in) {
        // Reads in writeToParcel order. Any failure, such as a null ID string making
        // UUID.fromString throw, is printed and reported through notifyForError, and the fields
        // not yet read stay null.
        try {
            this.mUniqueID = UUID.fromString(in.readString());
            this.mPayLoad = in.readString();
            this.mValidFrom = (DateTime) in.readSerializable();
            this.mValidTo = (DateTime) in.readSerializable();
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    public UUID getUniqueID() {
        return mUniqueID;
    }

    public void setUniqueID(UUID uniqueID) {
        mUniqueID = uniqueID;
    }

    public String getPayLoad() {
        return mPayLoad;
    }

    public void setPayLoad(String payLoad) {
        mPayLoad = payLoad;
    }

    public DateTime getValidFrom() {
        return mValidFrom;
    }

    public void setValidFrom(DateTime mValidFrom) {
        this.mValidFrom = mValidFrom;
    }

    public DateTime getValidTo() {
        return mValidTo;
    }

    public void setValidTo(DateTime mValidTo) {
        this.mValidTo = mValidTo;
    }

    @Override
    public String toString() {
        if (mPayLoad != null) return mPayLoad;
        return "";
    }

    public static final Creator<EmployeePeriodNote> CREATOR = new Creator<EmployeePeriodNote>() {
        public EmployeePeriodNote createFromParcel(Parcel in) {
            return new EmployeePeriodNote(in);
        }

        @Override
        public EmployeePeriodNote[] newArray(int size) {
            return new EmployeePeriodNote[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The unique ID must be set before parceling, since toString is called on it directly.
        parcel.writeString(mUniqueID.toString());
        parcel.writeString(mPayLoad);
        parcel.writeSerializable(mValidFrom);
        parcel.writeSerializable(mValidTo);
    }

    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // optString gives an empty string for a missing key, so an absent ID makes
            // UUID.fromString throw IllegalArgumentException. A null argument leaves all fields
            // unchanged.
            this.mUniqueID = UUID.fromString(jsonObject.optString("ID"));
            this.mPayLoad = jsonObject.optString("PayLoad");
            this.mValidFrom = SSDateUtils.ssStringtoDateTime(jsonObject.optString("ValidFrom"));
            this.mValidTo = SSDateUtils.ssStringtoDateTime(jsonObject.optString("ValidTo"));
        }
    }
}
