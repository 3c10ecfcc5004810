/*
 * Holds a validation method's ID, name, error level and message list, and carries them between
 * Android components as a Parcelable. Values are set through setters; writeToParcel and the Parcel
 * constructor must keep the same field order: ID, name, error level, messages.
 */
package com.belratro.mobile.android.ess.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Datamodel class for a ValidationMethod
 * 
 *
 */
public class ValidationMethod implements Parcelable{

    private UUID mValidationMethodID;
    private String mValidationMethodName;
    /**
     * Boxed so it can be unset, but writeToParcel unboxes it, so it must be non-null before
     * parceling.
     */
    private Integer mErrorLevel;
    private List<String> mMessages;

    public ValidationMethod(){
    }

    public ValidationMethod(Parcel in){

        mValidationMethodID = UUID.fromString(in.readString());
        mValidationMethodName = in.readString();
        mErrorLevel = in.readInt();
        mMessages = new ArrayList<>();
        // Fills a fresh list; the null class loader is enough for plain String entries, and a list
        // written as null comes back empty.
        in.readList(mMessages, null);
    }

    /**
     * Used by Android to rebuild instances, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<ValidationMethod> CREATOR =
            new Parcelable.Creator<ValidationMethod>() {
                public ValidationMethod createFromParcel(Parcel in) {
                    return new ValidationMethod(in);
                }

                public ValidationMethod[] newArray(int size) {
                    return new ValidationMethod[size];
                }
            };

    public UUID getValidationMethodID() {
        return mValidationMethodID;
    }

    public void setValidationMethodID(UUID validationMethodID) {
        mValidationMethodID = validationMethodID;
    }

    public String getValidationMethodName() {
        return mValidationMethodName;
    }

    public void setValidationMethodName(String validationMethodName) {
        mValidationMethodName = validationMethodName;
    }

    public Integer getErrorLevel() {
        return mErrorLevel;
    }

    public void setErrorLevel(Integer errorLevel) {
        mErrorLevel = errorLevel;
    }

    public List<String> getMessages() {
        return mMessages;
    }

    public void setMessages(List<String> messages) {
        mMessages = messages;
    }

    @Override
    public String toString() {
        return (mValidationMethodName != null ? mValidationMethodName : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ID and error level must be set, or this method throws NullPointerException; the name
        // and the message list may be null.
        dest.writeString(mValidationMethodID.toString());
        dest.writeString(mValidationMethodName);
        dest.writeInt(mErrorLevel);
        dest.writeList(mMessages);
    }

}
