/*
 * Wraps an Event with its job-swap record, four offer flags and an optional accept id, built from
 * a JSON object or from a Parcel. Both builders derive the green room info from the "Before" and
 * "After" objects in the event's "GreenRoom" metadata, so that info is never parcelled itself. The
 * object also serves as a calendar list row: it reports the job-swapping row type and hands view
 * creation to the event.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.datamodel.GreenRoomInfo;
import com.belratro.mobile.android.ess.datamodel.JobSwapping;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class JobSwapResponse implements Parcelable, CalendarListItem {

    /**
     * Built from the same top-level JSON object that holds the swap fields, not from a nested
     * object.
     */
    private Event mEvent;
    private JobSwapping mJobSwapping;
    private Boolean mIsOffered;
    private Boolean mHasCounterOffers;
    private Boolean mHasAcceptedCounterOffers;
    private Boolean mIHaveOffered;
    /**
     * Null when the JSON value is missing, JSON null or an empty string.
     */
    private UUID mJobSwappingAcceptID;
    /**
     * Null unless the event metadata has a "GreenRoom" entry.
     */
    public GreenRoomInfo mGreenRoomInfo;

    public JobSwapResponse() {

    }

    /**
     * Reads the event, the swap, four flag bytes and the accept id, in the order writeToParcel
     * writes them. The green room info is rebuilt from the event's metadata, which the event
     * parcels.
     */
    public JobSwapResponse(Parcel parcel) {
        mEvent = parcel.readParcelable(Event.class.getClassLoader());
        mJobSwapping = parcel.readParcelable(JobSwapping.class.getClassLoader());
        mIsOffered = (parcel.readByte() != 0);
        mHasCounterOffers = (parcel.readByte() != 0);
        mHasAcceptedCounterOffers = (parcel.readByte() != 0);
        mIHaveOffered = (parcel.readByte() != 0);
        // readSerializable gives back null when null was written, so an absent accept id stays
        // null after parcelling.
        mJobSwappingAcceptID = (UUID) parcel.readSerializable();
        // optJSONObject returns null when "GreenRoom" is absent or not an object, and then no info
        // is created. The JSON path tests has("GreenRoom") instead, so for a non-object value it
        // still creates an empty info.
        JSONObject greenRoom = (mEvent != null) ? mEvent.getEventMetadata().optJSONObject("GreenRoom") : null;
        if (greenRoom != null) {
            mGreenRoomInfo = new GreenRoomInfo();
            if (greenRoom.optJSONObject("Before") != null)
                mGreenRoomInfo.setGreenRoomBeforeMetadata(greenRoom.optJSONObject("Before"));
            if (greenRoom.optJSONObject("After") != null)
                mGreenRoomInfo.setGreenRoomAfterMetadata(greenRoom.optJSONObject("After"));
        }
    }

    public JobSwapResponse(JSONObject json) throws Exception {
        deserializeFromJson(json);
    }

    public Event getEvent() {
        return mEvent;
    }

    public JobSwapping getJobSwapping() {
        return mJobSwapping;
    }

    public Boolean isOffered() {
        return mIsOffered;
    }

    public Boolean HasCounterOffers() {
        return mHasCounterOffers;
    }

    public Boolean HasAcceptedCounterOffers() {
        return mHasAcceptedCounterOffers;
    }

    public Boolean IHaveOffered() {
        return mIHaveOffered;
    }

    public UUID getJobSwappingAcceptID() {
        return mJobSwappingAcceptID;
    }

    @Override
    public String toString() {

        return "";
    }

    public static final Parcelable.Creator<JobSwapResponse> CREATOR = new Parcelable.Creator<JobSwapResponse>() {
        public JobSwapResponse createFromParcel(Parcel in) {
            return new JobSwapResponse(in);
        }

        public JobSwapResponse[] newArray(int size) {
            return new JobSwapResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte, 1 or 0. The four flags must be non-null here, or
     * unboxing throws NullPointerException.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mEvent, 0);
        parcel.writeParcelable(mJobSwapping, 0);
        parcel.writeByte((byte) (mIsOffered ? 1 : 0));
        parcel.writeByte((byte) (mHasCounterOffers ? 1 : 0));
        parcel.writeByte((byte) (mHasAcceptedCounterOffers ? 1 : 0));
        parcel.writeByte((byte) (mIHaveOffered ? 1 : 0));
        parcel.writeSerializable(mJobSwappingAcceptID);
    }

    /**
     * A "JobSwapping" object is required, or getJSONObject throws. The four flags default to false
     * when missing.
     */
    public void deserializeFromJson(JSONObject json) throws Exception
    {
        if(json != null){
            mEvent = new Event(json);
            mJobSwapping = new JobSwapping(json.getJSONObject("JobSwapping"));
            mIsOffered = json.optBoolean("IsOffered");
            mHasCounterOffers = json.optBoolean("HasCounterOffers");
            mHasAcceptedCounterOffers = json.optBoolean("HasAcceptedCounterOffers");
            mIHaveOffered = json.optBoolean("IHaveOffered", false);
            // isNull is true for a missing key as well as JSON null, and both become the empty
            // string, which skips the UUID parse. A malformed non-empty string makes
            // UUID.fromString throw IllegalArgumentException.
            String jobSwappingAcceptID = json.isNull("JobSwappingAcceptID") ? "" : json.optString("JobSwappingAcceptID", "");
            if (jobSwappingAcceptID != null && !jobSwappingAcceptID.equals("")) {
                mJobSwappingAcceptID = UUID.fromString(jobSwappingAcceptID);
            }

            // Get GreenRoom Metadata
            if (mEvent != null) {
                JSONObject metadata = mEvent.getEventMetadata();
                // has is true even when the value is not an object. Then getJSONObject throws
                // inside the try blocks below, the trace is printed, and the info stays empty.
                if (metadata.has("GreenRoom")) {
                    mGreenRoomInfo = new GreenRoomInfo();

                    // Each half has its own try, so a bad "Before" entry does not stop "After"
                    // from being read.
                    try {
                        if (metadata.getJSONObject("GreenRoom").has("Before")) {
                            mGreenRoomInfo.setGreenRoomBeforeMetadata(metadata.getJSONObject("GreenRoom").getJSONObject("Before"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (metadata.getJSONObject("GreenRoom").has("After")) {
                            mGreenRoomInfo.setGreenRoomAfterMetadata(metadata.getJSONObject("GreenRoom").getJSONObject("After"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    @Override
    public int getViewType() {
        // Returns the enum ordinal, so reordering RowType changes this value.
        return CalendarListAdapter.RowType.JOB_SWAPPING_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // Needs a non-null event; the no-argument constructor leaves it null.
        return mEvent.getView(inflater, convertView);
    }
}
