/*
 * Holds a list of registration fields built from a JSON array of objects, and carries that list
 * across Android parcels. The JSON path builds one field per array element. The parcel path writes
 * the list as a typed list and reads it back the same way, which relies on
 * DomainRegistrationField.CREATOR matching that class's writeToParcel order.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DomainRegistrationDataResponse implements Parcelable {

    /**
     * Null after the no-argument constructor or after deserializing a null array; otherwise one
     * entry per array element, in array order.
     */
    private ArrayList<DomainRegistrationField> mRegistrationFields;

    public DomainRegistrationDataResponse() {

    }

    public DomainRegistrationDataResponse(Parcel in) {
        mRegistrationFields = new ArrayList<DomainRegistrationField>();
        // readTypedList fills the new list from the parcel, matching the writeTypedList call in
        // writeToParcel.
        in.readTypedList(mRegistrationFields, DomainRegistrationField.CREATOR);
    }

    public DomainRegistrationDataResponse(JSONArray json) throws JSONException {
        deserializeFromJson(json);
    }

    public ArrayList<DomainRegistrationField> getRegistrationFields() {
        return mRegistrationFields;
    }

    public static final Parcelable.Creator<DomainRegistrationDataResponse> CREATOR = new Parcelable.Creator<DomainRegistrationDataResponse>() {
        public DomainRegistrationDataResponse createFromParcel(Parcel in) {
            return new DomainRegistrationDataResponse(in);
        }

        public DomainRegistrationDataResponse[] newArray(int size) {
            return new DomainRegistrationDataResponse[size];
        }
    };

    @Override
    public String toString() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(mRegistrationFields);
    }

    /**
     * A null json leaves the list unchanged, and an empty array gives an empty list. The list is
     * assigned before the loop, so a non-object element makes getJSONObject throw JSONException
     * with the earlier entries already added.
     */
    public void deserializeFromJson(JSONArray json) throws JSONException {

        if (json != null) {
            mRegistrationFields = new ArrayList<DomainRegistrationField>();
            for (int i = 0; i < json.length(); i++) {
                mRegistrationFields.add(new DomainRegistrationField(json.getJSONObject(i)));
            }
        }
    }

}
