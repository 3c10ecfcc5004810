/*
 * Holds an organizational unit's ID and name, filled from a JSON object or rebuilt from a Parcel.
 * JSON input goes through deserializeFromJson, while writeToParcel and the Parcel constructor must
 * write and read the ID and then the name in the same order.
 */
package com.belratro.mobile.android.ess.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datamodel class for an Organizationalunit
 *
 */
public class OrganizationalUnit implements Parcelable{

    private UUID mOrganizationalUnitID;
    private String mOrganizationalUnitName;

    public OrganizationalUnit(){

    }

    public OrganizationalUnit(JSONObject json) throws JSONException {

        deserializeFromJson(json);
    }

    public OrganizationalUnit(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; swapping either side
        // would mix up ID and name.
        mOrganizationalUnitID = UUID.fromString(in.readString());
        mOrganizationalUnitName = in.readString();
    }

    /**
     * Lets Android recreate instances, and arrays of them, when a parcel is unpacked.
     */
    public static final Parcelable.Creator<OrganizationalUnit> CREATOR =
            new Parcelable.Creator<OrganizationalUnit>() {
                public OrganizationalUnit createFromParcel(Parcel in) {
                    return new OrganizationalUnit(in);
                }

                public OrganizationalUnit[] newArray(int size) {
                    return new OrganizationalUnit[size];
                }
            };

    public UUID getOrganizationalUnitID() {
        return mOrganizationalUnitID;
    }

    public void setOrganizationalUnitID(UUID organizationalUnitID) {
        mOrganizationalUnitID = organizationalUnitID;
    }

    public String getOrganizationalUnitName() {
        return mOrganizationalUnitName;
    }

    public void setOrganizationalUnitName(String organizationalUnitName) {
        mOrganizationalUnitName = organizationalUnitName;
    }

    @Override
    public String toString() {
        return (mOrganizationalUnitName != null ? mOrganizationalUnitName : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ID must be set before parceling, since calling toString on a null ID throws
        // NullPointerException.
        dest.writeString(mOrganizationalUnitID.toString());
        dest.writeString(mOrganizationalUnitName);
    }

    public void deserializeFromJson(JSONObject json) throws JSONException {

        if (json == null) return;

        // A missing ID key yields an empty string, which UUID.fromString rejects with
        // IllegalArgumentException; a missing Name becomes an empty string.
        mOrganizationalUnitID = UUID.fromString(json.optString("ID"));
        mOrganizationalUnitName = json.optString("Name");

    }
}
