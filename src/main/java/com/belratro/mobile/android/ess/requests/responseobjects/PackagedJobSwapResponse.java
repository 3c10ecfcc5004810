/*
 * Wraps a list of JobSwapResponse objects parsed from the SwapListData array and presents them as
 * one calendar list row. The combined state queries read only the first two entries and return
 * true only when both of them agree, so they need at least two entries. getJobSwappingIDs collects
 * the swapping ID of every entry in list order.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackagedJobSwapResponse implements Parcelable, CalendarListItem {

    /**
     * Stays null until deserializeFromJson runs with a non-null object or setSwapListData is
     * called.
     */
    private ArrayList<JobSwapResponse> SwapListData;

    /**
     * SwapListData must be set before this is called. For a two-entry package it returns two IDs,
     * in the same order as the list.
     */
    public ArrayList<UUID> getJobSwappingIDs() {
        ArrayList<UUID> arrayList = new ArrayList<UUID>();
        for (JobSwapResponse jobSwapResponse : this.getSwapListData()) {
            arrayList.add(jobSwapResponse.getJobSwapping().getJobSwappingID());
        }
        return arrayList;
    }

    public PackagedJobSwapResponse() {
    }

    public PackagedJobSwapResponse(JSONObject pJsonObject) throws Exception {
        deserializeFromJson(pJsonObject);
    }

    public ArrayList<JobSwapResponse> getSwapListData() {
        return SwapListData;
    }

    public void setSwapListData(ArrayList<JobSwapResponse> swapListData) {
        SwapListData = swapListData;
    }

    @Override
    public int getViewType() {
        // Returns the ordinal of PACKAGED_JOB_SWAPPING_ITEM, so reordering that enum changes the
        // value reported here.
        return CalendarListAdapter.RowType.PACKAGED_JOB_SWAPPING_ITEM.ordinal();
    }

    public void deserializeFromJson(JSONObject pJsonObject) throws Exception {

        // A null object leaves SwapListData as it was, so any earlier data survives.
        if (pJsonObject != null) {
            this.SwapListData = new ArrayList<JobSwapResponse>();
            // getJSONArray throws when SwapListData is absent. An element that fails to parse
            // stops the loop, and the entries added before it stay in the new list.
            JSONArray myReturnableList = pJsonObject.getJSONArray("SwapListData");
            for (int i = 0; i < myReturnableList.length(); i++) {
                this.SwapListData.add(new JobSwapResponse(myReturnableList.getJSONObject(i)));
            }
        }
    }

    public Boolean isOffered() {
        // Both of the first two entries must report offered. With fewer than two entries, get
        // throws IndexOutOfBoundsException.
        return ((SwapListData.get(0).isOffered() && SwapListData.get(1).isOffered()));
    }

    /**
     * Uses the same two-entry conjunction as isOffered, here applied to counter offers.
     */
    public Boolean HasCounterOffers() {
        return (SwapListData.get(0).HasCounterOffers() && SwapListData.get(1).HasCounterOffers());
    }

    public Boolean HasAcceptedCounterOffers() {
        return (SwapListData.get(0).HasAcceptedCounterOffers() && SwapListData.get(1).HasAcceptedCounterOffers());
    }

    public Boolean IHaveOffered() {
        return (SwapListData.get(0).IHaveOffered() && SwapListData.get(1).IHaveOffered());
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public PackagedJobSwapResponse(Parcel in) {

    }

    public static final Creator<PackagedJobSwapResponse> CREATOR = new Creator<PackagedJobSwapResponse>() {
        @Override
        public PackagedJobSwapResponse createFromParcel(Parcel in) {
            return new PackagedJobSwapResponse(in);
        }

        @Override
        public PackagedJobSwapResponse[] newArray(int size) {
            return new PackagedJobSwapResponse[size];
        }
    };

    @Override
    public View getView(LayoutInflater pInflator, View pConvertView) {
        return null;
    }
}
