/*
 * Represents a calendar event type with a label and an integer ID, read from JSON and passed
 * between Android components as a Parcelable. The Parcel constructor reads the label, then a
 * presence byte that decides whether an ID integer follows, matching what writeToParcel writes.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEventType implements Parcelable {

    /**
     * Private Member Variables
     */
    private String mLabel;
    /**
     * Boxed so that a parceled copy can carry a missing ID as null.
     */
    private Integer mID;

    /**
     * Constructors
     */
    public CalendarEventType(JSONObject jsonObject) throws JSONException{
        deserializeFromJson(jsonObject);
    }

    protected CalendarEventType(Parcel in) {
        mLabel = in.readString();
        // A 0 byte means no ID was written and no integer follows; any other byte means the next
        // int is the ID.
        if (in.readByte() == 0) {
            mID = null;
        } else {
            mID = in.readInt();
        }
    }

    /**
     * Getters / Setters
     */
    public String getLabel() {
        return mLabel;
    }
    public Integer getID() {
        return mID;
    }

    /**
     * Overriding toString() for displaying as a spinner's dynamic data.
     */
    @Override
    public String toString() {return mLabel == null ? "" : mLabel;}

    /**
     * Deserializing from JSON.
     */
    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
        // getString and getInt throw JSONException when a key is missing, and getInt also throws
        // when ID is not numeric, so after JSON parsing mID is never null.
        mLabel = jsonObject.getString("Label");
        mID = jsonObject.getInt("ID");
    }

    /**
     * Parcelable methods
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
        // Presence flag read back by the Parcel constructor
        if (mID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mID);
        }
    }

    public static final Creator<CalendarEventType> CREATOR = new Creator<CalendarEventType>() {
        @Override
        public CalendarEventType createFromParcel(Parcel in) {
            return new CalendarEventType(in);
        }

        @Override
        public CalendarEventType[] newArray(int size) {
            return new CalendarEventType[size];
        }
    };
}
