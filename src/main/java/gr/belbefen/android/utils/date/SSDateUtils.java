/*
 * Converts between instants and a "schedule day", a span whose start is shifted from local
 * midnight by a signed minute offset (positive later, negative into the previous evening), and
 * handles ISO string round trips. getScheduleDayStart does the core work: startOfDay and endOfDay
 * wrap it, and the month methods feed it the first or last day of a month. ScheduleDay objects
 * built through startOfDay then drive placeTimeInDay, dateOfScheduleDay and
 * getPreviousScheduleDay. All methods are static and keep no state, and the timeZone argument
 * decides which local calendar a moment is read in.
 */
package gr.belbefen.android.utils.date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.ISODateTimeFormat;

public class SSDateUtils {


	public static DateTime ssStringtoDateTime(String dateStr) {
		// A null, empty or literal "null" string yields null instead of a parse error; any other
		// non-ISO 8601 text makes Joda throw IllegalArgumentException.
		if (dateStr == null || dateStr.length() == 0 || "null".equals(dateStr)) return null; 

		// Any offset in the string is honoured and the instant is returned in UTC, e.g. 02:00 at
		// offset +02:00 becomes 00:00 UTC.
		return ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(dateStr);
	}

	public static String dateTimeToSSString(DateTime dateTime) {
		// Full ISO form with milliseconds and the value's own offset, which ssStringtoDateTime
		// reads back; null maps to an empty string, which ssStringtoDateTime maps back to null.
		if (dateTime != null) {
			return dateTime.toString(ISODateTimeFormat.dateTime());
		} else {
			return "";
		}
	}

	public static DateTime startOfDay(DateTime day, DateTimeZone timeZone, int CompanyStartsNewDayInMinutesOfDay) {
		return new DateTime(getScheduleDayStart(day, timeZone, CompanyStartsNewDayInMinutesOfDay), DateTimeZone.UTC);
	}

	public static DateTime endOfDay(DateTime day, DateTimeZone timeZone, int CompanyStartsNewDayInMinutesOfDay) {
		// plusDays runs in the schedule zone, so the wall-clock start is kept and a day spanning a
		// DST change lasts 23 or 25 hours.
		return LocalTimeToUTCTime(getScheduleDayStart(day, timeZone, CompanyStartsNewDayInMinutesOfDay)
				.plusDays(1));
	}

	private static DateTime getScheduleDayStart(DateTime day, DateTimeZone timeZone, 
			int CompanyStartsNewDayInMinutesOfDay) {

		// Reading the moment in the schedule zone puts the candidate below on its local calendar
		// date.
		DateTime localtime = new DateTime(day).withZone(timeZone);
		DateTime localClosestDayStart = localtime.withTimeAtStartOfDay();	
		DateTime closestDayStart = null;		

		// A non-negative offset is a time on the same local date, e.g. 390 gives 06:30; Joda
		// rejects a wall time inside a DST gap, which sends control to the retry.
		if (CompanyStartsNewDayInMinutesOfDay >= 0) {
			try {
				closestDayStart = new DateTime(localClosestDayStart.getYear(), 
						localClosestDayStart.getMonthOfYear(), 
						localClosestDayStart.getDayOfMonth(),
						CompanyStartsNewDayInMinutesOfDay/60, 
						CompanyStartsNewDayInMinutesOfDay%60, 
						timeZone);
			} catch (Exception e) {
				// In case it maps to timeskew day start try one minute one hour forward  
				closestDayStart = new DateTime(localClosestDayStart.getYear(), 
						localClosestDayStart.getMonthOfYear(), 
						localClosestDayStart.getDayOfMonth(),
						CompanyStartsNewDayInMinutesOfDay/60+1, 
						CompanyStartsNewDayInMinutesOfDay%60+1, 
						timeZone).plusMinutes(-1).plusHours(-1);
			}
		} else {
			DateTime localClosestDayStartOfPreviousDay = localClosestDayStart.minusDays(1);
			// Division and remainder truncate toward zero: for -90, asHours = 24 + (-1) = 23 and
			// asMinutesOfHour = 90 % 60 = 30, and the borrow turns 23:30 into 22:30, 90 minutes
			// before midnight; for -60 the remainder is 0, giving 23:00.
			int asHours = 24 + CompanyStartsNewDayInMinutesOfDay/60;
			int asMinutesOfHour = -CompanyStartsNewDayInMinutesOfDay%60;
			if (asMinutesOfHour != 0) {
				asHours = asHours-1; 
				asMinutesOfHour = 60 - asMinutesOfHour;
			}
			try {
				closestDayStart = new DateTime(localClosestDayStartOfPreviousDay.getYear(), 
						localClosestDayStartOfPreviousDay.getMonthOfYear(), 
						localClosestDayStartOfPreviousDay.getDayOfMonth(),
						asHours, 
						asMinutesOfHour, 
						timeZone);
			}
			catch (Exception e) {
				// In case it maps to timeskew day start try one minute one hour forward  
				closestDayStart = new DateTime(localClosestDayStartOfPreviousDay.getYear(), 
						localClosestDayStartOfPreviousDay.getMonthOfYear(), 
						localClosestDayStartOfPreviousDay.getDayOfMonth(),
						asHours+1, 
						asMinutesOfHour+1, 
						timeZone).plusMinutes(-1).plusHours(-1);
			}
		}				

		// The candidate sits on the moment's local date, which need not be the schedule day
		// holding it; the checks below shift it by one day so that start <= localtime < next
		// start.
		DateTime closestDayStartNextDay = closestDayStart.plusDays(1);
		boolean isInPast = true;

		if ((closestDayStart.isBefore(localtime) || closestDayStart.isEqual(localtime)) && closestDayStartNextDay.isAfter(localtime));
		else isInPast = false;

		// With offset 360 and local time 03:00, that day's 06:00 is still ahead, so the previous
		// day's 06:00 becomes the start.
		if (closestDayStart.isAfter(localtime)) 			//cute hack to deal with timeskews 
			closestDayStart = closestDayStart.minusDays(1);

		// With offset -90 and local time 23:00, the candidate is the previous evening's 22:30 and
		// today's 22:30 has passed, so today's 22:30 becomes the start.
		if (closestDayStartNextDay.isBefore(localtime) || closestDayStartNextDay.isEqual(localtime))
			closestDayStart = closestDayStart.plusDays(1);
		
		return closestDayStart;
	}


	public static DateTime startOfMonth(DateTime day, DateTimeZone timeZone, int CompanyStartsNewDayInMinutesOfDay) {		
		// withMinimumValue keeps day's time of day and zone, so the first of the month is picked
		// in day's own zone before the containing schedule day is found.
		return startOfDay(day.dayOfMonth().withMinimumValue(), timeZone, CompanyStartsNewDayInMinutesOfDay); 	
	}

	public static DateTime endOfMonth(DateTime day, DateTimeZone timeZone, int CompanyStartsNewDayInMinutesOfDay) {
		// The end is the start of the schedule day after the one holding the month's last calendar
		// day.
		return endOfDay(day.dayOfMonth().withMaximumValue(), timeZone, CompanyStartsNewDayInMinutesOfDay);}

	public static DateTime getNowInLocalTime(DateTimeZone timeZone) {
		return getNowInUTC().withZone(timeZone);
	}

	public static DateTime getNowInUTC() {
		return new DateTime(DateTimeZone.UTC);
	}

	public static DateTime UTCTimeToLocalTime(DateTime time, DateTimeZone timeZone) {
		return time.withZone(timeZone);	//Convert absolute moment into any local date, time
	}

	public static DateTime LocalTimeToUTCTime(DateTime time) {
		return time.withZone(DateTimeZone.UTC);	//Convert absolute moment into UTC date, time
	}

	public static DateTime ScheduleDayStartPlusScheduleDays(DateTime from, DateTimeZone timeZone, int daysPlus) {
		// plusDays in the local zone keeps the wall-clock time across DST changes rather than
		// adding fixed 24-hour blocks.
		return LocalTimeToUTCTime((new DateTime(from).withZone(timeZone)).plusDays(daysPlus));
	}

	public static DateTime scheduleDayStartToCalendarDayStart(DateTime time, DateTimeZone timeZone, int CompanyStartsNewDayInMinutesOfDay) {
		LocalDateTime localtime = time.withZone(timeZone).toLocalDateTime();
		LocalDateTime localNewtime = localtime.plusMinutes(-CompanyStartsNewDayInMinutesOfDay);
		// The shifted local fields are rebuilt in UTC, not converted, so with offset 360 a start
		// at 06:00 local gives 00:00 UTC on that local date, a label rather than the same instant.
		return new DateTime(localNewtime.getYear(), 
				localNewtime.getMonthOfYear(), 
				localNewtime.getDayOfMonth(), 
				localNewtime.getHourOfDay(), 
				localNewtime.getMinuteOfHour(), 
				localNewtime.getSecondOfMinute(), 
				DateTimeZone.UTC);
	}
	
	public static LocalDate dateOfScheduleDay(ScheduleDay scheduleDay, DateTimeZone timeZone, int CompanyStartsNewDayInMinutesOfDay) {
		LocalDateTime localtime = scheduleDay.From().withZone(timeZone).toLocalDateTime();
		// Undoing the offset maps the start onto its calendar date, e.g. 22:30 with offset -90
		// becomes 00:00 next day, so an evening-started day counts as the following date.
		LocalDateTime localNewtime = localtime.plusMinutes(-CompanyStartsNewDayInMinutesOfDay);

		return new LocalDate(localNewtime.getYear(), 
				localNewtime.getMonthOfYear(), 
				localNewtime.getDayOfMonth());
	}

	public static DateTime calendarDayStartToScheduleDayStart(DateTime fromOneMinuteAfterMidnight, DateTimeZone timeZone, int CompanyStartsNewDayInMinutesOfDay) {
		// Adds the offset in the input's own zone, then reads the fields as wall-clock time in
		// timeZone before converting to UTC, roughly reversing scheduleDayStartToCalendarDayStart.
		DateTime newtime = new DateTime (fromOneMinuteAfterMidnight.plusMinutes(CompanyStartsNewDayInMinutesOfDay));

		return new DateTime(newtime.getYear(), 
				newtime.getMonthOfYear(), 
				newtime.getDayOfMonth(), 
				newtime.getHourOfDay(), 
				newtime.getMinuteOfHour(), 
				newtime.getSecondOfMinute(), 
				timeZone)  //This is the local moment in time...
				.withZone(DateTimeZone.UTC); //Convert moment into corresponding UTC date, time
	}
	
	public static String daySuffix(int nDay)
	{
		// 11, 12 and 13 take "th" before the last-digit rule, so 12 gives "th" while 22 gives
		// "nd".
		if (nDay >= 11 && nDay <= 13)
			return "th";

		switch (nDay % 10)
		{
		case 1:
			return "st";
		case 2:
			return "nd";
		case 3:
			return "rd";
		default:
			return "th";

		}
	}

	public static TimeFrame placeTimeInDay(ScheduleDay roomSchedule,
			Period time, Period duration, DateTimeZone timeZone) {

		TimeFrame tf = new TimeFrame();

		DateTime dt = UTCTimeToLocalTime(roomSchedule.From(), timeZone);

		// Only hour and minute of the schedule start are compared; seconds are dropped.
		Period pd = new Period(dt.getHourOfDay(), dt.getMinuteOfHour(), 0, 0);

		if (pd.toStandardMinutes().getMinutes() == time.toStandardMinutes().getMinutes()) {
			tf.setStart(roomSchedule.From());
		} else if (pd.toStandardMinutes().isGreaterThan(time.toStandardMinutes())) {
			// A target earlier than the day start wraps to the next day: start 06:00 and time
			// 04:30 add 24h minus 1h 30m, i.e. 22h 30m, landing on 04:30 next day.
			dt = dt.plus(Period.hours(24).minus(pd.minus(time)));
			tf.setStart(LocalTimeToUTCTime(dt));
		} else if (pd.toStandardMinutes().isLessThan(time.toStandardMinutes())) {
			// A later target adds the gap, e.g. start 06:00 and time 09:30 add 210 minutes.
			dt = dt.plusMinutes(Math.abs(pd.minus(time).toStandardMinutes().getMinutes()));
			tf.setStart(LocalTimeToUTCTime(dt));
		}


		// Duration is added to the chosen start, so a long frame may run past the schedule day's
		// end.
		tf.setEnd(tf.getStart().plus(duration));

		return tf;
	}

	public static TimeFrame placeTimeInDay(ScheduleDay roomSchedule,
			LocalTime time, Period duration, DateTimeZone timeZone) {

		TimeFrame tf = new TimeFrame();

		DateTime dt = UTCTimeToLocalTime(roomSchedule.From(), timeZone);

		// Same placement as the Period overload, using LocalTime comparisons and a time-only
		// period for the gap.
		LocalTime localTime = new LocalTime(dt.getHourOfDay(), dt.getMinuteOfHour());

		if (localTime.isEqual(time)) {
			tf.setStart(roomSchedule.From());
		} else if (localTime.isAfter(time)) {
			dt = dt.plus(Period.hours(24).minus(new Period(time, localTime, PeriodType.time())));
			tf.setStart(LocalTimeToUTCTime(dt));
		} else if (localTime.isBefore(time)) {
			dt = dt.plus(new Period(localTime, time, PeriodType.time()));
			tf.setStart(LocalTimeToUTCTime(dt));
		}

		tf.setEnd(tf.getStart().plus(duration));

		return tf;
	}

	/**
	 * 
	 * @param scheduleDay
	 * @param timeZone
	 * @param CompanyStartsNewDayInMinutesOfDay
	 * @return The previous schedule day
	 * 
	 */
	public static ScheduleDay getPreviousScheduleDay(ScheduleDay scheduleDay, DateTimeZone timeZone, int CompanyStartsNewDayInMinutesOfDay) {
		// Stepping four hours back from From lands inside the preceding schedule day when that day
		// exceeds four hours, and the constructor finds its bounds.
		return new ScheduleDay(scheduleDay.From().minusHours(4), timeZone, CompanyStartsNewDayInMinutesOfDay);
	}
}
