package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.belratro.mobile.android.ess.datamodel.Asset;
import com.belratro.mobile.android.ess.datamodel.Commodity;
import com.belratro.mobile.android.ess.datamodel.CompositeDimensionValue;
import com.belratro.mobile.android.ess.datamodel.Job;
import com.belratro.mobile.android.ess.datamodel.Location;
import com.belratro.mobile.android.ess.datamodel.Shift;
import com.belratro.mobile.android.ess.datamodel.Skill;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One selectable option of a value set. The raw Value string is turned into a typed object
 * according to the value type of the containing set.
 */
public class ValueSetDefinitionValueOption implements Parcelable{

    // Parcelable Creator
    public static final Creator<ValueSetDefinitionValueOption> CREATOR = new Creator<ValueSetDefinitionValueOption>() {
        @Override
        public ValueSetDefinitionValueOption createFromParcel(Parcel in) {
            return new ValueSetDefinitionValueOption(in);
        }

        @Override
        public ValueSetDefinitionValueOption[] newArray(int size) {
            return new ValueSetDefinitionValueOption[size];
        }
    };

    // Properties

    /**
     * The The unique ID of this option.
     */
    private String mID;
    /**
     * The value of this option.
     */
    private Object mValue;

    /**
     * The is Enabled value of this this option.
     */
    private Boolean mIsEnabled;

    /**
     * the Value Type of this ValueSet.
     */
    private ValueSet.ValueType mType;


    // Constructors

    public ValueSetDefinitionValueOption() {
    }

    /**
     * Creates an ValueSetDefinitionValueOption object from a json item.
     *
     * @param json : The json object that contains the option data.
     * @param type : The value type used to parse the option's value.
     */
    public ValueSetDefinitionValueOption(JSONObject json, ValueSet.ValueType type) throws NullPointerException, IllegalArgumentException, JSONException {
        // The type must be assigned before deserializing, because value parsing switches on it.
        // With a null type the switch throws, the error is swallowed, and the value stays null.
        mType = type;
        deserializeFromJson(json);
    }

    // Parcelable props
    protected ValueSetDefinitionValueOption(Parcel in) {
        // The ID, value (unless a dimension value), enabled flag and type travel through a parcel.
        mID = in.readString();
        mValue = in.readValue(ValueSetDefinitionValueOption.class.getClassLoader());
        mIsEnabled = (Boolean) in.readValue(ValueSetDefinitionValueOption.class.getClassLoader());
        mType = (ValueSet.ValueType) in.readSerializable();
    }

    // Getters - Setters

    /**
     * Gets the value of this ValueSetDefinitionValueOption
     */
    public Object getValue() {
        return mValue;
    }

    /**
     * Sets the Values of this ValueSetDefinitionValueOption.
     *
     * @param value The new value that this ValueSetDefinitionValueOption has.
     */
    public void setValue(Object value) {
        this.mValue = value;
    }

    /**
     * Gets the id of this ValueSetDefinitionValueOption
     */
    public String getID() {
        return mID;
    }

    /**
     * Sets the id of this ValueSetDefinitionValueOption.
     *
     * @param id The new id that this ValueSetDefinitionValueOption has.
     */
    public void setID(String id) {
        this.mID = id;
    }

    /**
     * Gets the is Enabled value of this ValueSetDefinitionValueOption
     */
    public Boolean getIsEnabled() {
        return mIsEnabled;
    }

    /**
     * Sets the Is Enabled value of this Value Set Definition Value Option.
     *
     * @param isEnabled The new is enabled that this ValueSetDefinitionValueOption has.
     */
    public void setIsEnabled(Boolean isEnabled) {
        this.mIsEnabled = isEnabled;
    }

    // Methods

    /**
     * Parses the raw value according to the value type and stores it as this option's value.
     */
    private Object getValueFromString(String value) {
        // A parse failure, such as a bad number, bad date or invalid JSON for a dimension, is
        // caught and reported. mValue then keeps its previous value, which is null on first parse.
        // Boolean.parseBoolean never throws: anything but "true", in any case, gives false.
        try {
            switch (mType) {
                case String:
                    mValue = value;
                    break;
                // DateTime, Date and Time are parsed the same way. They differ only in how
                // toString() formats them.
                case DateTime:
                    mValue = SSDateUtils.ssStringtoDateTime(value);
                    break;
                case Date:
                    mValue = SSDateUtils.ssStringtoDateTime(value);
                    break;
                case Time:
                    mValue = SSDateUtils.ssStringtoDateTime(value);
                    break;
                case Integer:
                    mValue = Integer.parseInt(value);
                    break;
                case Decimal:
                    mValue = Double.parseDouble(value);
                    break;
                case Boolean:
                    mValue = Boolean.parseBoolean(value);
                    break;
                // Dimension types expect Value to hold JSON object text, not a plain name.
                case AssetDimension:
                    mValue = new Asset(new JSONObject(value));
                    break;
                case CommodityDimension:
                    mValue = new Commodity(new JSONObject(value));
                    break;
                case JobDimension:
                    mValue = new Job(new JSONObject(value));
                    break;
                case LocationDimension:
                    mValue = new Location(new JSONObject(value));
                    break;
                case ShiftDimension:
                    mValue = new Shift(new JSONObject(value));
                    break;
                case SkillDimension:
                    mValue = new Skill(new JSONObject(value));
                    break;
                case Composite:
                    mValue = new CompositeDimensionValue(new JSONObject(value));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
        // This both assigns mValue and returns it, so the caller's assignment stores the same
        // object.
        return mValue;
    }

    @Override
    public String toString() {
        // Formats by type. For 2:05 PM on 7 March, DateTime gives "03/07, 2:05 PM", Date gives
        // "Mar 07" and Time gives "2:05 PM", with the default locale deciding month and AM/PM
        // text.
        try {
            switch (mType) {
                case String:
                    return (String) mValue;
                case DateTime:
                    return ((DateTime) mValue).toString("MM/dd, h:mm a");
                case Date:
                    return ((DateTime) mValue).toString("MMM dd");
                case Time:
                    return ((DateTime) mValue).toString("h:mm a");
                case Integer:
                    return String.valueOf(mValue);
                case Decimal:
                    return String.valueOf(mValue);
                case Boolean:
                    return mValue.toString();
                case AssetDimension:
                    return mValue.toString();
                case CommodityDimension:
                    return mValue.toString();
                case JobDimension:
                    return mValue.toString();
                case LocationDimension:
                    return mValue.toString();
                case ShiftDimension:
                    return mValue.toString();
                case SkillDimension:
                    return mValue.toString();
                case Composite:
                    return mValue.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
        // Reached only after an exception, such as a null type, a null value, or a value whose
        // class does not match the type. Every switch case returns directly.
        return "";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay in step with the Parcel constructor, which reads back these in the same order.
        parcel.writeString(mID);
        // Dimension values (Asset, Job, ...) can't be written to a parcel; they are read back as null.
        parcel.writeValue(mValue instanceof java.io.Serializable ? mValue : null);
        parcel.writeValue(mIsEnabled);
        parcel.writeSerializable(mType);
    }

    // Serializable methods

    /**
     * Parses and builds the ValueSetDefinitionValueOption class with values taken from the json item.
     *
     * @param json : The json object that contains the option data.
     */

    public void deserializeFromJson(JSONObject json) throws NullPointerException, IllegalArgumentException, JSONException {
        // A null json leaves the option unchanged. ID, IsEnabled and Value are all required, and
        // each getter throws JSONException when its key is missing. IsEnabled also accepts the
        // strings "true" or "false".
        if (json != null) {
            // Unique ID
            mID = json.getString("ID");

            // is Enabled
            mIsEnabled = json.getBoolean("IsEnabled");

            // Value
            mValue = getValueFromString(json.getString("Value"));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
