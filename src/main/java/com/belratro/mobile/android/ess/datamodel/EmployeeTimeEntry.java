package com.belratro.mobile.android.ess.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * A class representing a unit of time that has been logged for an employee
 */
public class EmployeeTimeEntry implements Parcelable {

    private String ID;
    private DateTime start;
    private DateTime end;
    private int type;
    private DateTime approval;
    /**
     * The special-pay flag, short name and quantity are written to the parcel after the approval.
     */
    private boolean mIsSpecialPay;
    private String mSpecialPayShortName;
    private String mQuantity;

    public EmployeeTimeEntry() {
    }

    /**
     * Reads in writeToParcel order: ID, start, end, type, approval, special-pay flag, short name,
     * quantity. Joda treats a null instant as the current time, so an unset start or end comes
     * back as "now"; an unset approval stays null.
     */
    public EmployeeTimeEntry(Parcel in) {
        this.ID = in.readString();
        this.start = new DateTime(in.readSerializable());
        this.end = new DateTime(in.readSerializable());
        this.type = in.readInt();
        this.approval = (DateTime) in.readSerializable();
        this.mIsSpecialPay = in.readInt() != 0;
        this.mSpecialPayShortName = in.readString();
        this.mQuantity = in.readString();
    }

    /**
     * Returns the time entry ID
     * @return Returns the time entry ID
     */
    public String getID() {
        return ID;
    }

    /**
     * Sets the time entry ID of the specific time entry
     * @param timeEntryID The ID to use for the time entry
     */
    public void setTimeEntryID(String timeEntryID) {
        this.ID = timeEntryID;
    }

    /**
     * Returns the start of this time entry
     * @return Returns the start of this time entry
     */
    public DateTime getStart() {
        return start;
    }

    /**
     * Sets the start date time for this time entry
     * @param start The start date time of this time entry
     */
    public void setStart(DateTime start) {
        this.start = start;
    }

    /**
     * Returns the end date time for this time entry
     * @return Returns the end date time for this time entry
     */
    public DateTime getEnd() {
        return end;
    }

    /**
     * Sets the end date time for this time entry
     * @param end The end date time of this time entry
     */
    public void setEnd(DateTime end) {
        this.end = end;
    }

    /**
     * Returns the type of this time entry
     * @return Returns the type of this time entry
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the type of time entry
     * @param type The type of the time entry
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the date of approval of this time entry, if it is already approved
     * @return The approval date time
     */
    public DateTime getApprovalDate() {
        return approval;
    }

    /**
     * Sets the approval date time of this time entry
     * @param approval The approval date time
     */
    public void setApprovalDate(DateTime approval) {
        this.approval = approval;
    }

    /**
     * Returns true if this time entry is a payment
     * @return Returns true if this time entry is a payment
     */
    public boolean getIsSpecialPay(){
        return mIsSpecialPay;
    }

    /**
     * Sets if this time entry is a payment
     * @param mIsSpecialPay True if this time entry is a payment
     */
    public void setIsSpecialPay(boolean mIsSpecialPay) {
        this.mIsSpecialPay = mIsSpecialPay;
    }

    /**
     * Gets the short name of the special pay of this time entry
     * @return Returns the short name of the special pay of this time entry
     */
    public String getSpecialPayShortName() {
        return mSpecialPayShortName;
    }

    /**
     * Sets the special pay short name for this time entry
     * @param mSpecialPayShortName The special pay short name for the time entry
     */
    public void setSpecialPayShortName(String mSpecialPayShortName) {
        this.mSpecialPayShortName = mSpecialPayShortName;
    }

    /**
     * Returns the quantity of the time entry if it is special pay
     * @return Returns the quantity of the time entry if it is special pay
     */
    public String getQuantity() {
        return mQuantity;
    }

    /**
     * Sets the quantity of this time entry
     * @param mQuantity The quantity of this time entry
     */
    public void setQuantity(String mQuantity) {
        this.mQuantity = mQuantity;
    }

    public static final Creator<EmployeeTimeEntry> CREATOR = new Creator<EmployeeTimeEntry>() {
        public EmployeeTimeEntry createFromParcel(Parcel in) {
            return new EmployeeTimeEntry(in);
        }

        @Override
        public EmployeeTimeEntry[] newArray(int size) {
            return new EmployeeTimeEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must match the Parcel constructor. Changing one side without the other
        // shifts every later field.
        parcel.writeString(ID);
        parcel.writeSerializable(start);
        parcel.writeSerializable(end);
        parcel.writeInt(type);
        parcel.writeSerializable(approval);
        parcel.writeInt(mIsSpecialPay ? 1 : 0);
        parcel.writeString(mSpecialPayShortName);
        parcel.writeString(mQuantity);
    }

}
