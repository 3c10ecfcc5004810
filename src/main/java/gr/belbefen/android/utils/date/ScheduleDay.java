package gr.belbefen.android.utils.date;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A span from From to the exclusive To; the two-argument constructor and setters store values
 * unchecked.
 */
public class ScheduleDay implements Parcelable {
	
	private DateTime mFrom;
	private DateTime mTo;
	
	public ScheduleDay(DateTime startDate, DateTime endDate) {
		mFrom = startDate;
		mTo = endDate;
	}

	/**
	 * To is derived from From, so it is the following schedule-day start.
	 */
	public ScheduleDay(DateTime dayThatContainsSchedule, DateTimeZone scheduleTimeZone, int minutesFirstShiftStartsFromMidnight) {
		mFrom = SSDateUtils.startOfDay(dayThatContainsSchedule, scheduleTimeZone, minutesFirstShiftStartsFromMidnight);
		mTo = SSDateUtils.endOfDay(mFrom, scheduleTimeZone, minutesFirstShiftStartsFromMidnight);
	}

	public DateTime From() {
		return mFrom;
	}

	public void setFrom(DateTime from) {
		mFrom = from;
	}

	public DateTime To() {
		return mTo;
	}

	public void setTo(DateTime to) {
		mTo = to;
	}


	@Override
	public boolean equals(Object object) {
		boolean sameSame = true;

	    if (object == this) {
	        return true;
	    }

	    if (!(object instanceof ScheduleDay)) {
	        return false;
	    }

	    ScheduleDay rhs = (ScheduleDay) object;
	    // Compares instants with isEqual, so the same moments in different zones count as equal.
	    if(!rhs.From().isEqual(this.From()) || !rhs.To().isEqual(this.To())) {
	    	sameSame = false;
	    }

	    return sameSame;
	}

	@Override
	public int hashCode() {
		long from = mFrom == null ? 0L : mFrom.getMillis();
		long to = mTo == null ? 0L : mTo.getMillis();
		return 31 * (int) (from ^ (from >>> 32)) + (int) (to ^ (to >>> 32));
	}
	
	/**
	 * Describe the kinds of special objects contained in this Parcelable's
	 * marshaled representation
	 * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Flatten this object in to a Parcel
	 * @param dest The Parcel in which the object should be written.
	 * @param flags Additional flags about how the object should be written.
	* May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the reading constructor: From, then To.
		dest.writeSerializable(mFrom);
		dest.writeSerializable(mTo);
	}
	
	public static final Parcelable.Creator<ScheduleDay> CREATOR = new Parcelable.Creator<ScheduleDay>() {
		@Override
		public ScheduleDay createFromParcel(Parcel source) {
			return new ScheduleDay(source);
		}
		
		@Override
		public ScheduleDay[] newArray(int size) {
			return new ScheduleDay[size];
		}
	};
	
	/**
     * Reconstruct from the Parcel
     * @param source
     */
    public ScheduleDay(Parcel source) {
    	// Reads in the order writeToParcel wrote.
    	mFrom = new DateTime(source.readSerializable());
    	mTo = new DateTime(source.readSerializable());
    }


	@Override
	public String toString() {
		return "";
	}
	
}
