package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value set definition read from JSON. Its options are parsed according to the set's value type.
 */
public class ValueSet  implements Parcelable{

    // Parcelable Creator
    public static final Creator<ValueSet> CREATOR = new Creator<ValueSet>() {
        @Override
        public ValueSet createFromParcel(Parcel in) {
            return new ValueSet(in);
        }

        @Override
        public ValueSet[] newArray(int size) {
            return new ValueSet[size];
        }
    };

    // Inner classes

    public enum ValueType{
        /**
         * The ids are given explicitly to match the numeric Type in JSON. getValue() returns this
         * id, not the ordinal, even though the two coincide here.
         */
        String(0),
        DateTime(1),
        Date(2),
        Time(3),
        Integer(4),
        Decimal(5),
        Boolean(6),
        AssetDimension(7),
        CommodityDimension(8),
        JobDimension(9),
        LocationDimension(10),
        ShiftDimension(11),
        SkillDimension(12),
        Composite(13);

        private final int id;
        ValueType(int id) { this.id = id; }
        public int getValue() { return id; }

        /**
         * Maps a JSON type id back to a constant. Unknown ids fall back to String instead of
         * throwing, so an unexpected server value still parses, as text.
         */
        public static ValueType valueOf(int value) {
            switch (value) {
                case 0:
                    return String;
                case 1:
                    return DateTime;
                case 2:
                    return Date;
                case 3:
                    return Time;
                case 4:
                    return Integer;
                case 5:
                    return Decimal;
                case 6:
                    return Boolean;
                case 7:
                    return AssetDimension;
                case 8:
                    return CommodityDimension;
                case 9:
                    return JobDimension;
                case 10:
                    return LocationDimension;
                case 11:
                    return ShiftDimension;
                case 12:
                    return SkillDimension;
                case 13:
                    return Composite;
                default:
                    return String;
            }
        }
    }

    // Properties

    /**
     * The unique id of this Value Set
     */
    private UUID mUniqueID;
    /**
     * The minimum value of this Value Set
     */
    private String mMinValue;
    /**
     * The maximum value of this Value Set
     */
    private String mMaxValue;
    /**
     * The sub type of this Value Set
     */
    private String mSubType;
    /**
     * The values that this value set contains
     */
    private ArrayList<ValueSetDefinitionValueOption> mValues;
    /**
     * The name that this value set has
     */
    private String mName;
    /**
     * The type of the property values
     */
    private ValueType mType;

    // Constructors

    public ValueSet() {
    }

    /**
     * Creates an ValueSet object from a json item.
     *
     * @param json : The json object that contains the value set data.
     */
    public ValueSet(JSONObject json) throws NullPointerException, IllegalArgumentException, JSONException {
        deserializeFromJson(json);
    }

    // Parcelable props
    protected ValueSet(Parcel in) {
        mUniqueID = UUID.fromString(in.readString());
        mMinValue = in.readString();
        mMaxValue = in.readString();
        mType = ValueType.valueOf(in.readInt());
        mSubType = in.readString();
        mValues = in.createTypedArrayList(ValueSetDefinitionValueOption.CREATOR);
        mName = in.readString();
    }

    // Getters - Setters

    /**
     * Gets the Values of this value set
     */
    public ArrayList<ValueSetDefinitionValueOption> getValues() {
        return mValues;
    }

    /**
     * Sets the Values of this value set.
     *
     * @param values The new values that this value set has.
     */
    public void setValues(ArrayList<ValueSetDefinitionValueOption> values) {
        this.mValues = values;
    }

    /**
     * Gets the name of this value set
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the name of this value set.
     *
     * @param name The new name that this value set has.
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Gets the unique id of this value set
     */
    public UUID getUniqueID() {
        return mUniqueID;
    }

    /**
     * Sets the id of this value set.
     *
     * @param uuid The new id that this value set has.
     */
    public void setUniqueID(UUID uuid) {
        this.mUniqueID = uuid;
    }

    /**
     * Gets the minimum value of this value set
     */
    public String getMinValue() {
        return mMinValue;
    }

    /**
     * Gets the maximum value of this value set
     */
    public String getMaxValue() {
        return mMaxValue;
    }

    /**
     * Gets the type of this value set
     */
    public ValueType getType() {
        return mType;
    }

    /**
     * Sets the type of this value set
     *
     * @param type The new value type for this value set.
     */
    public void setType(ValueType type) {
        this.mType = type;
    }

    /**
     * Gets the subType of this value set
     */
    public String getSubType() {
        return mSubType;
    }

    // Methods

    @Override
    public String toString() {
        // Always empty, whatever the set holds.
        return "";
    }

    // Parcelable methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Throws NullPointerException when the unique ID or the type is unset, as on a
        // default-constructed value set.
        parcel.writeString(mUniqueID.toString());
        parcel.writeString(mMinValue);
        parcel.writeString(mMaxValue);
        parcel.writeInt(mType.getValue());
        parcel.writeString(mSubType);
        parcel.writeTypedList(mValues);
        parcel.writeString(mName);
    }

    // Serializable methods

    /**
     * Parses and builds the ValueSet class with values taken from the json item.
     *
     * @param json : The json object that contains the value set data.
     */
    public void deserializeFromJson(JSONObject json) throws NullPointerException, IllegalArgumentException, JSONException {
        // A null json leaves every field as it was. A missing or malformed ID makes
        // UUID.fromString throw IllegalArgumentException.
        if (json != null) {
            // Unique ID
            mUniqueID = UUID.fromString(json.optString("ID"));

            // MinValue & MaxValue
            mMinValue = json.has("MinValue") ? json.getString("MinValue") : null;
            // Absent bounds and an absent sub type stay null. An absent name becomes an empty
            // string.
            mMaxValue = json.has("MaxValue") ? json.getString("MaxValue") : null;

            // Type
            mType = ValueType.valueOf(json.optInt("Type"));

            // SubType
            mSubType = json.has("SubType") ? json.getString("SubType") : null;

            // Values
            mValues = new ArrayList<>();
            // Values is required: getJSONArray throws when it is missing. The type must already be
            // parsed above, because every option parses its own value with it.
            JSONArray valuebjs = json.getJSONArray("Values");
            for (int i = 0; i < valuebjs.length(); i++) {
                // All options share the set's type. One option with a missing ID, IsEnabled or
                // Value aborts the whole set with a JSONException.
                ValueSetDefinitionValueOption option = new ValueSetDefinitionValueOption(valuebjs.getJSONObject(i), mType);
                mValues.add(option);
            }

            // Name
            mName = json.has("Name") ? json.getString("Name") : "";
        }
    }
}
