/*
 * Maps one attendance record to an ORMLite table and lets it travel between Android components as
 * a Parcelable. The string constants name the table and its columns and are reused by the field
 * annotations. Punch type, punch time and ID are required columns, and the rest may be null. The
 * dimension items exist twice: the persisted string column and a list that crosses Parcels but not
 * the database.
 */
package com.belratro.mobile.android.ess.datamodel.punching;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;

@DatabaseTable(tableName = AttendanceActual.TABLE_NAME)
public class AttendanceActual implements Parcelable {
    public static final String TABLE_NAME = "AttendanceActual";
    public static final String ID = "id";
    public static final String SOURCE_ID = "SourceID";
    public static final String REASON_ID = "ReasonID";
    public static final String ATTENDANCE_ACTUAL_TYPE = "AttendanceActualType";
    public static final String PUNCH_TIME = "PunchTime";
    public static final String FACE_PUNCH_IMAGE = "FacePunchImage";
    public static final String CREDENTIAL = "Credential";
    public static final String CREDENTIAL_ID = "CredentialId";
    public static final String DIMENSION_ITEMS = "DimensionItems";

    /**
     * ORMLite generates a UUID when a row is inserted without an ID. allowGeneratedIdInsert makes
     * it keep a UUID the caller has already set.
     */
    @DatabaseField(columnName = ID, dataType = DataType.UUID, allowGeneratedIdInsert = true, generatedId = true, canBeNull = false)
    private UUID mID;

    @DatabaseField(columnName = SOURCE_ID, dataType = DataType.UUID, canBeNull = true)
    private UUID mSourceID;

    @DatabaseField(columnName = REASON_ID, dataType = DataType.UUID, canBeNull = true)
    private UUID mReasonID;

    /**
     * ORMLite's ENUM_INTEGER stores the constant's ordinal. Here that equals getValue() (Undefined
     * 0, In 1, Out 2), so reordering the constants would change the meaning of existing rows.
     */
    @DatabaseField(columnName = ATTENDANCE_ACTUAL_TYPE, dataType = DataType.ENUM_INTEGER, canBeNull = false)
    private AttendanceActualType mAttendanceActualType;

    @DatabaseField(columnName = FACE_PUNCH_IMAGE, dataType = DataType.STRING, canBeNull = true)
    private String getPunchImageFilename;

    @DatabaseField(columnName = PUNCH_TIME, dataType = DataType.DATE_TIME, canBeNull = false)
    private DateTime mPunchTime;

    @DatabaseField(columnName = CREDENTIAL, dataType = DataType.STRING, canBeNull = true)
    private String mCredential;

    @DatabaseField(columnName = CREDENTIAL_ID, dataType = DataType.UUID, canBeNull = true)
    private UUID credentialID;

    /**
     * Only this string form of the dimension items is a database column.
     */
    @DatabaseField(columnName = DIMENSION_ITEMS, dataType = DataType.STRING, canBeNull = true)
    private String mDimensionItemsString;
    private List<DimensionItem> mDimensionItems;

    /**
     * ORMLite needs a no-argument constructor to create objects when reading rows.
     */
    public AttendanceActual() {

    }


    public List<DimensionItem> getDimensionItems() {
        return mDimensionItems;
    }

    public void setDimensionItems(List<DimensionItem> dimensionItems) {
        mDimensionItems = dimensionItems;
    }

    public UUID getCredentialID() {
        return credentialID;
    }

    public void setCredentialID(UUID credentialID) {
        this.credentialID = credentialID;
    }

    public UUID getID() {
        return mID;
    }

    public void setID(UUID ID) {
        mID = ID;
    }

    public UUID getSourceID() {
        return mSourceID;
    }

    public void setSourceID(UUID sourceID) {
        mSourceID = sourceID;
    }

    public UUID getReasonID() {
        return mReasonID;
    }

    public void setReasonID(UUID reasonID) {
        mReasonID = reasonID;
    }

    public AttendanceActualType getAttendanceActualType() {
        return mAttendanceActualType;
    }

    public void setAttendanceActualType(AttendanceActualType attendanceActualType) {
        mAttendanceActualType = attendanceActualType;
    }

    public String getGetPunchImageFilename() {
        return getPunchImageFilename;
    }

    public void setGetPunchImageFilename(String getPunchImageFilename) {
        this.getPunchImageFilename = getPunchImageFilename;
    }

    public DateTime getPunchTime() {
        return mPunchTime;
    }

    public void setPunchTime(DateTime punchTime) {
        mPunchTime = punchTime;
    }

    public String getCredential() {
        return mCredential;
    }

    public void setCredential(String credential) {
        mCredential = credential;
    }

    /**
     * Must mirror writeToParcel exactly: three strings, then the typed list, then six
     * serializables in the same order. A null list written with writeTypedList comes back as null
     * from createTypedArrayList.
     */
    protected AttendanceActual(Parcel in) {
        getPunchImageFilename = in.readString();
        mCredential = in.readString();
        mDimensionItemsString = in.readString();
        mDimensionItems = in.createTypedArrayList(DimensionItem.CREATOR);
        mID = (UUID) in.readSerializable();
        mSourceID = (UUID) in.readSerializable();
        mReasonID = (UUID) in.readSerializable();
        mAttendanceActualType = (AttendanceActualType) in.readSerializable();
        // Joda DateTime implements Serializable, which is why the punch time can go through
        // read/writeSerializable.
        mPunchTime = (DateTime) in.readSerializable();
        credentialID = (UUID) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getPunchImageFilename);
        dest.writeString(mCredential);
        dest.writeString(mDimensionItemsString);
        // Each DimensionItem writes itself through its own writeToParcel; the Parcel constructor
        // reads the items back with DimensionItem.CREATOR.
        dest.writeTypedList(mDimensionItems);
        dest.writeSerializable(mID);
        dest.writeSerializable(mSourceID);
        dest.writeSerializable(mReasonID);
        dest.writeSerializable(mAttendanceActualType);
        dest.writeSerializable(mPunchTime);
        dest.writeSerializable(credentialID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void deserializeFromJson(JSONObject attendanceActualObject) throws Exception {

    }

    public static final Creator<AttendanceActual> CREATOR = new Creator<AttendanceActual>() {
        @Override
        public AttendanceActual createFromParcel(Parcel in) {
            return new AttendanceActual(in);
        }

        @Override
        public AttendanceActual[] newArray(int size) {
            return new AttendanceActual[size];
        }
    };

    @Override
    public String toString() {
        return "";
    }

    /**
     * getValue() gives the integer code. valueOf(int) turns a code back into a constant and is an
     * overload separate from the built-in valueOf(String).
     */
    public enum AttendanceActualType {
        Undefined(0), In(1), Out(2);

        private final int id;
        private AttendanceActualType(int value) { id = value; }

        public int getValue() { return id; }

        /**
         * Accepts only codes 0 to 2. For example, valueOf(3) throws a RuntimeException rather than
         * returning Undefined.
         */
        public static AttendanceActualType valueOf(int id) {
            switch (id) {
                case 0:
                    return AttendanceActualType.Undefined;
                case 1:
                    return  AttendanceActualType.In;
                case 2:
                    return AttendanceActualType.Out;
                default:
                    throw new RuntimeException("Unrecognized Attendance Actual Type.");
            }
        }
    }
}
