/*
 * Holds one named, typed dimension item that can cross component boundaries as a Parcelable, be
 * Java-serialized, or convert to and from JSON. Reading JSON fills only the ID and the name; the
 * dimension type is always supplied by the caller. Writing JSON emits ID, Name and the type's
 * integer value. Items can be ordered by name, ignoring case, with CompareTo.
 */
package com.belratro.mobile.android.ess.datamodel.punching;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DimensionItem  implements Parcelable, Serializable {
    private UUID mID;
    private String mName;
    private SelfCodingDimension.DimensionType mDimensionType;

    public DimensionItem() {

    }

    public DimensionItem(UUID ID, String name, SelfCodingDimension.DimensionType dimensionType) {
        mID = ID;
        mName = name;
        mDimensionType = dimensionType;
    }

    /**
     * The type is passed separately because deserializeFromJson reads only ID and Name. It is
     * assigned after the JSON read.
     */
    public DimensionItem(JSONObject jsonObject, SelfCodingDimension.DimensionType dimensionType) throws JSONException {
        deserializeFromJson(jsonObject);
        mDimensionType = dimensionType;
    }

    /**
     * Read order (ID, name, type) must match writeToParcel.
     */
    protected DimensionItem(Parcel in) {
        mID = (UUID) in.readSerializable();
        mName = in.readString();
        mDimensionType = (SelfCodingDimension.DimensionType) in.readSerializable();
    }

    public UUID getID() {
        return mID;
    }

    public void setID(UUID ID) {
        mID = ID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * getString throws JSONException when a key is missing. An ID that is not a valid UUID makes
     * UUID.fromString throw IllegalArgumentException.
     */
    public void deserializeFromJson(JSONObject dimensionItemObject) throws JSONException {
        mID = UUID.fromString(dimensionItemObject.getString("ID"));
        mName = dimensionItemObject.getString("Name");
    }

    public JSONObject serializeToJson() {
        JSONObject dimensionItemJsonObject = new JSONObject();
        try {
            // Only JSONException is caught here. A null mID or mDimensionType raises
            // NullPointerException out of this method. The type is written as getValue(), not as
            // its name.
            dimensionItemJsonObject.put("ID", mID.toString());
            dimensionItemJsonObject.put("Name", mName);
            dimensionItemJsonObject.put("Type", mDimensionType.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  dimensionItemJsonObject;
    }

    public static final Creator<DimensionItem> CREATOR = new Creator<DimensionItem>() {
        @Override
        public DimensionItem createFromParcel(Parcel in) {
            return new DimensionItem(in);
        }

        @Override
        public DimensionItem[] newArray(int size) {
            return new DimensionItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mID);
        dest.writeString(mName);
        dest.writeSerializable(mDimensionType);
    }

    /**
     * Orders by name, ignoring case, so "apple" sorts before "Banana". The result is negative,
     * zero or positive, and a null name on either side throws.
     */
    public int CompareTo(DimensionItem dimensionItem) {
        return getName().compareToIgnoreCase(dimensionItem.getName());
    }
}
