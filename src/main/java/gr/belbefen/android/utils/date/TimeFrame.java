package gr.belbefen.android.utils.date;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * Start and end stay null after the no-argument constructor until set, as placeTimeInDay does.
 */
public class TimeFrame implements Parcelable {
	
	private DateTime mStart;
	private DateTime mEnd;
	
	public TimeFrame() {
		mStart = null;
		mEnd = null;
	}

	public TimeFrame(DateTime from, DateTime to) {
		mStart = from;
		mEnd = to;
	}
	
	public DateTime getStart() {
		return mStart;
	}
	
	public void setStart(DateTime start) {
		mStart = start;
	}
	
	public DateTime getEnd() {
		return mEnd;
	}
	
	public void setEnd(DateTime end) {
		mEnd = end;
	}
	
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
		// Start is written before end; the parcel constructor reads in this order.
		dest.writeSerializable(mStart);
		dest.writeSerializable(mEnd);
	}
	
	public static final Creator<TimeFrame> CREATOR = new Creator<TimeFrame>() {

		@Override
		public TimeFrame createFromParcel(Parcel source) {
			return new TimeFrame(source);
		}

		@Override
		public TimeFrame[] newArray(int size) {
			return new TimeFrame[size];
		}
	};
	
	protected TimeFrame(Parcel source) {
		// The casts require that DateTime values were written.
		mStart = (DateTime) source.readSerializable();
		mEnd = (DateTime) source.readSerializable();
	}
	
}
