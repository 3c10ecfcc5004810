/*
 * Describes a pay-period frame: its start and end timestamps, its total time and total wage as
 * display text, and whether it is attested. It moves between Android components as a Parcel.
 * writeToParcel and the Parcel constructor share one field order, and CREATOR rebuilds instances
 * from it.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class PayPeriodFrameResponse implements Parcelable{

    private DateTime start;
    private DateTime end;
    private String time;
    private String wage;
    /**
     * Boxed, so it can hold null as well as true or false.
     */
    private Boolean IsAttested;

    public PayPeriodFrameResponse(){

    }

    /**
     * Reads in the order writeToParcel writes: start, end, time, wage, attestation flag.
     */
    public PayPeriodFrameResponse(Parcel in){
        // Each deserialized value is wrapped in a new Joda DateTime, and that constructor accepts
        // another DateTime instance.
        this.start = new DateTime(in.readSerializable());
        this.end = new DateTime(in.readSerializable());
        this.time = in.readString();
        this.wage = in.readString();
        // readValue pairs with writeValue, so a null attestation flag comes back as null rather
        // than false.
        this.IsAttested = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public DateTime getPayPeriodFrameStart() {
        return this.start;
    }

    public void setPayPeriodFrameStart(DateTime start){
        this.start = start;
    }

    public DateTime getPayPeriodFrameEnd() {
        return this.end;
    }

    public void setPayPeriodFrameEnd(DateTime end) {
        this.end = end;
    }

    public String getPayPeriodFrameTotalTime() {
        return this.time;
    }

    public void setPayPeriodFrameTotalTime(String time){
        this.time = time;
    }

    public String getPayPeriodFrameTotalWage(){
        return this.wage;
    }

    public void setPayPeriodFrameTotalWage(String wage){
        this.wage = wage;
    }

    public Boolean getPayPeriodFrameIsAttested()
    {
        return this.IsAttested;
    }

    public void setPayPeriodFrameIsAttested(Boolean isAttested) {
        this.IsAttested = isAttested;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Joda DateTime is Serializable, which lets writeSerializable carry it.
        parcel.writeSerializable(start);
        parcel.writeSerializable(end);
        parcel.writeString(time);
        parcel.writeString(wage);
        parcel.writeValue(IsAttested);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PayPeriodFrameResponse> CREATOR = new Parcelable.Creator<PayPeriodFrameResponse>() {
        @Override
        public PayPeriodFrameResponse createFromParcel(Parcel in) {
            return new PayPeriodFrameResponse(in);
        }

        @Override
        public PayPeriodFrameResponse[] newArray(int size) {
            return new PayPeriodFrameResponse[size];
        }
    };

}
