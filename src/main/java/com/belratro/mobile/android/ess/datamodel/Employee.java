/*
 * Holds an employee's UUID and display name as a Parcelable, writing the ID as a string followed
 * by the name and reading them back in that same order.
 */
package com.belratro.mobile.android.ess.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class Employee implements Parcelable {

    private UUID mEmployeeID;
    private String mEmployeeName;

    public Employee() {

    }

    /**
     * Reads fields in the order writeToParcel wrote them, so changing one side's order breaks the
     * other.
     */
    public Employee(Parcel in) {
        this.mEmployeeID = UUID.fromString(in.readString());
        this.mEmployeeName = in.readString();
    }

    public UUID getEmployeeID() {
        return mEmployeeID;
    }

    public void setEmployeeID(UUID mEmployeeID) {
        this.mEmployeeID = mEmployeeID;
    }

    public String getEmployeeName() {
        return mEmployeeName;
    }

    public void setEmployeeName(String mEmployeeName) {
        this.mEmployeeName = mEmployeeName;
    }

    /**
     * Returns an empty string when no name is set.
     */
    @Override
    public String toString() {
        if(mEmployeeName != null) {
            return mEmployeeName;
        } else {
            return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Needs a non-null ID, because its string form is written here and later parsed by
        // UUID.fromString.
        dest.writeString(mEmployeeID.toString());
        dest.writeString(mEmployeeName);
    }

    public static final Parcelable.Creator<Employee> CREATOR = new Parcelable.Creator<Employee>() {
        public Employee createFromParcel(Parcel in) {
            return new Employee(in);
        }

        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };
}
