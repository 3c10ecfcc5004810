/*
 * Carries one time entry for a pay-period day, together with its wage text and its pay and labor
 * code arrays, and serializes them through a Parcel. The four fields are written and read in one
 * fixed order: entry, wage, pay codes, labor codes. Changing one side without the other misaligns
 * every later field.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.belratro.mobile.android.ess.datamodel.EmployeeTimeEntry;

public class PayPeriodDayTimeEntryResponse implements Parcelable {
    private EmployeeTimeEntry timeEntry;
    private String wage;
    private String[] payCodes;
    private String[] laborCodes;

    public PayPeriodDayTimeEntryResponse(){

    }

    public PayPeriodDayTimeEntryResponse(Parcel in){
        // The EmployeeTimeEntry class loader is passed so the nested Parcelable can be
        // instantiated when unparceling.
        this.timeEntry = in.readParcelable(EmployeeTimeEntry.class.getClassLoader());
        this.wage = in.readString();
        // createStringArray pairs with writeStringArray, so a null array that was written comes
        // back as null.
        this.payCodes = in.createStringArray();
        this.laborCodes = in.createStringArray();
    }

    public EmployeeTimeEntry getTimeEntry() {
        return timeEntry;
    }

    public void setTimeEntry(EmployeeTimeEntry timeEntry) {
        this.timeEntry = timeEntry;
    }

    public String getWage() {
        return wage;
    }

    public void setWage(String wage) {
        this.wage = wage;
    }

    public String[] getPayCodes() {
        return payCodes;
    }

    public void setPayCodes(String[] payCodes) {
        this.payCodes = payCodes;
    }

    public String[] getLaborCodes() {
        return laborCodes;
    }

    public void setLaborCodes(String[] laborCodes) {
        this.laborCodes = laborCodes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Passes flags 0 to the nested entry instead of forwarding the incoming flags.
        parcel.writeParcelable(timeEntry, 0);
        parcel.writeString(wage);
        parcel.writeStringArray(payCodes);
        parcel.writeStringArray(laborCodes);
    }

    public static final Parcelable.Creator<PayPeriodDayTimeEntryResponse> CREATOR = new Parcelable.Creator<PayPeriodDayTimeEntryResponse>() {
        @Override
        public PayPeriodDayTimeEntryResponse createFromParcel(Parcel in) {
            return new PayPeriodDayTimeEntryResponse(in);
        }

        @Override
        public PayPeriodDayTimeEntryResponse[] newArray(int size) {
            return new PayPeriodDayTimeEntryResponse[size];
        }
    };
}
