/*
 * Maps an attendance reason to an ORMLite table whose six columns are all non-null, and builds
 * reasons from JSON. deserializeFromJson reads the keys ID, Name, ShortName, Domain, Order and
 * IType. The JSON constructor and the no-argument constructor ORMLite uses both end up with fully
 * populated fields. The three-argument constructor sets only ID, name and type.
 */
package com.belratro.mobile.android.ess.datamodel.punching;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

import org.json.JSONObject;

@DatabaseTable(tableName = "AttendanceActualReason")
public class AttendanceActualReason {

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String SHORT_NAME = "shortName";
    public static final String DOMAIN = "domain";
    public static final String ORDER = "order";
    public static final String I_TYPE = "iType";

    @DatabaseField(columnName = ID, dataType = DataType.UUID, allowGeneratedIdInsert = true, generatedId = true, canBeNull = false)
    private UUID mID;

    @DatabaseField(columnName = NAME, dataType = DataType.STRING, canBeNull = false)
    private String mName;

    @DatabaseField(columnName = SHORT_NAME, dataType = DataType.STRING, canBeNull = false)
    private String mShortName;

    @DatabaseField(columnName = DOMAIN, dataType = DataType.UUID, canBeNull = false)
    private UUID mDomain;

    @DatabaseField(columnName = ORDER, dataType = DataType.INTEGER, canBeNull = false)
    private int mOrder;

    /**
     * Stored as the enum's ordinal under ENUM_INTEGER. This matches IType.getValue() only while
     * the constants keep their current order.
     */
    @DatabaseField(columnName = I_TYPE, dataType = DataType.ENUM_INTEGER, canBeNull = false)
    private IType mType;

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public IType getType() {
        return mType;
    }

    public void setType(IType type) {
        mType = type;
    }

    public UUID getDomain() {
        return mDomain;
    }

    public void setDomain(UUID domain) {
        mDomain = domain;
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String shortName) {
        mShortName = shortName;
    }

    public AttendanceActualReason() {

    }

    /**
     * Short name and domain stay null and order stays 0 with this constructor.
     */
    public AttendanceActualReason(UUID ID, String name, IType type) {
        mID = ID;
        mName = name;
        mType = type;
    }

    /**
     * Any failure in deserializeFromJson, such as a malformed UUID or an unknown IType, propagates
     * out of the constructor.
     */
    public AttendanceActualReason(JSONObject jsonObject) throws Exception {
        deserializeFromJson(jsonObject);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public UUID getID() {
        return mID;
    }

    public void setID(UUID ID) {
        mID = ID;
    }

    @Override
    public String toString() {
        // Returns an empty string instead of null for a reason without a name.
        return mName == null ? "" : mName;
    }

    public void deserializeFromJson(JSONObject attendanceActualReasonObject) throws Exception {
        // optString returns "" for a missing key, so a missing ID or Domain makes UUID.fromString
        // throw. A missing Name or ShortName becomes "". A missing Order becomes 0, and a missing
        // IType reads as 0, which is Default.
        mID = UUID.fromString(attendanceActualReasonObject.optString("ID"));
        mName = attendanceActualReasonObject.optString("Name");
        mShortName = attendanceActualReasonObject.optString("ShortName");
        mDomain = UUID.fromString(attendanceActualReasonObject.optString("Domain"));
        mOrder = attendanceActualReasonObject.optInt("Order");
        mType  = IType.valueOf(attendanceActualReasonObject.optInt("IType"));
    }

    public enum IType {
        Default(0), MidDayPunch(1), CallOff(2);

        private final int id;
        private IType(int value) { id = value; }

        public int getValue() { return id; }

        /**
         * Maps codes 0 to 2 to constants. Any other code throws, so a JSON IType of 5 aborts the
         * whole deserialization.
         */
        public static IType valueOf(int id) {
            switch (id) {
                case 0:
                    return IType.Default;
                case 1:
                    return IType.MidDayPunch;
                case 2:
                    return IType.CallOff;
                default:
                    throw new RuntimeException("Unrecognized Attendance Actual Reason type.");
            }
        }
    }
}
