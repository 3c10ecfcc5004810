/*
 * Holds one pay-period day, its timestamp plus the time entries recorded for it, and moves both
 * through an Android Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order, date first and then the typed entry list. CREATOR uses that order to rebuild instances.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class PayPeriodDayResponse implements Parcelable {
    private DateTime at;
    private ArrayList<PayPeriodDayTimeEntryResponse> payPeriodDayTimeEntriesList;

    public PayPeriodDayResponse() {

    }

    public PayPeriodDayResponse(Parcel in) {
        // The DateTime travels as a Serializable. A null date comes back as null instead of being
        // wrapped in a new DateTime.
        java.io.Serializable date = in.readSerializable();
        this.at = date == null ? null : new DateTime(date);
        // createTypedArrayList rebuilds each entry through PayPeriodDayTimeEntryResponse.CREATOR,
        // which matches writeTypedList in writeToParcel.
        this.payPeriodDayTimeEntriesList = in.createTypedArrayList(PayPeriodDayTimeEntryResponse.CREATOR);
    }

    public DateTime getPayPeriodDayResponseDate() {
        return this.at;
    }

    public void setPayPeriodDayResponseDate(DateTime at) {
        this.at = at;
    }

    public ArrayList<PayPeriodDayTimeEntryResponse> getPayPeriodDayResponseTimeEntries() {
        return this.payPeriodDayTimeEntriesList;
    }

    public void setPayPeriodDayResponseTimeEntries(ArrayList<PayPeriodDayTimeEntryResponse> payPeriodDayTimeEntriesList) {
        this.payPeriodDayTimeEntriesList = payPeriodDayTimeEntriesList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(at);
        parcel.writeTypedList(payPeriodDayTimeEntriesList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PayPeriodDayResponse> CREATOR = new Parcelable.Creator<PayPeriodDayResponse>() {
        @Override
        public PayPeriodDayResponse createFromParcel(Parcel in) {
            return new PayPeriodDayResponse(in);
        }

        @Override
        public PayPeriodDayResponse[] newArray(int size) {
            return new PayPeriodDayResponse[size];
        }
    };
}
