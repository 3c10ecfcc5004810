/*
 * Holds one key/value pair that can be read from JSON, written back to JSON under the same "Key"
 * and "Value" names, and passed through a Parcel as two strings, value first.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainRegistrationField implements Parcelable {

    private String mValue;
    private String mKey;

    public DomainRegistrationField(String value, String key) {
        mValue = value;
        mKey = key;
    }

    public DomainRegistrationField(JSONObject json) throws JSONException {
        deserializeFromJson(json);
    }

    /**
     * Reads value before key, the order writeToParcel uses; swapping either side would exchange
     * the two fields.
     */
    public DomainRegistrationField(Parcel in) {
        mValue = in.readString();
        mKey = in.readString();
    }

    public String getValue() {
		return mValue;
	}

    public void setValue(String mValue) {
		this.mValue = mValue;
	}

    public String getKey() {
		return mKey;
	}

    public static final Parcelable.Creator<DomainRegistrationField> CREATOR = new Parcelable.Creator<DomainRegistrationField>() {
        public DomainRegistrationField createFromParcel(Parcel in) {
            return new DomainRegistrationField(in);
        }

        public DomainRegistrationField[] newArray(int size) {
            return new DomainRegistrationField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mValue);
        parcel.writeString(mKey);
    }
    /**
     * optString gives an empty string for a missing key. A null json leaves both fields as they
     * were.
     */
    public void deserializeFromJson(JSONObject json) throws JSONException {
        if (json != null) {
            mValue = json.optString("Value");
            mKey = json.optString("Key");
        }
    }

    /**
     * Uses the names deserializeFromJson reads, so a non-null key and value survive a round trip;
     * JSONObject.put with a null value drops that key instead.
     */
    public JSONObject serializeToJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Value", mValue);
        json.put("Key", mKey);
        return json;
    }
}
