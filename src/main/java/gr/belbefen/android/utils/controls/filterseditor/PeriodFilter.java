/*
 * Filter that carries a date period. The start and end labels and a time zone are fixed at
 * construction. The start and end DateTime values stay null until their setters are called. The
 * OnPeriodSetListener is only stored and handed back here and is never invoked by this class, so
 * whoever changes the period must call it. toString gives the filter name, which adapters that
 * rely on toString display.
 */
package gr.belbefen.android.utils.controls.filterseditor;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PeriodFilter extends Filter {
	
	private String mPeriodStartLabel;
	private String mPeriodEndLabel;
	
	private DateTime mPeriodStart;
	private DateTime mPeriodEnd;
	/**
	 * The setters do not apply this zone to mPeriodStart or mPeriodEnd; each value keeps whatever
	 * zone it was created with.
	 */
	private DateTimeZone mPeriodDateTimeZone;
	
	private OnPeriodSetListener mPeriodSetListener;
	
	public PeriodFilter(String filter_name, String startLabel, String endLabel, DateTimeZone timeZone, OnFilterRemovedListener filter_removed_listener, OnPeriodSetListener onPeriodSetListener) {
		super(filter_name, filter_removed_listener);
		mPeriodStartLabel = startLabel;
		mPeriodEndLabel = endLabel;
		mPeriodDateTimeZone = timeZone;
		mPeriodSetListener = onPeriodSetListener;
	}
	
	@Override
	public String toString() {
		return getFilterName();
	}
	
	public String getPeriodStartLabel() {
		return mPeriodStartLabel;
	}
	
	public String getPeriodEndLabel() {
		return mPeriodEndLabel;
	}
	
	public DateTimeZone getTimeZone() {
		return mPeriodDateTimeZone;
	}
	
	public DateTime getPeriodStart() {
		return mPeriodStart;
	}
	
	public void setPeriodStart(DateTime periodStart) {
		mPeriodStart = periodStart;
	}
	
	public DateTime getPeriodEnd() {
		return mPeriodEnd;
	}
	
	public void setPeriodEnd(DateTime periodEnd) {
		mPeriodEnd = periodEnd;
	}
	
	public void setOnPeriodSetListener(OnPeriodSetListener onPeriodSetListener) {
		mPeriodSetListener = onPeriodSetListener;
	}
	
	public OnPeriodSetListener getPeriodSetListener() {
		return mPeriodSetListener;
	}
	
	/**
	 * The {@link PeriodFilter.OnPeriodSetListener} interface for handling the change of 
	 * a {@link PeriodFilter}'s period.
	 */
	public interface OnPeriodSetListener {
		/**
		 * Method to be called when a {@link PeriodFilter}'s period changes. 
		 * Receives the period start and end as its parameters.
		 */
		public void OnPeriodSet(DateTime dateTimeStart, DateTime dateTimeEnd);
	}
}
