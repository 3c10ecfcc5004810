/*
 * Checks the calendar's month page: days with server events are marked, and tapping a day lists
 * its events with their actions. cell searches the view tree depth-first for a date's cell, marked
 * reads that cell's private hasEvents flag by reflection, and tapDay turns forward at most one
 * month before clicking the cell. The one test waits for a day outside the schedule list to be
 * marked, then calls off the next shift from the month's day list and waits for the leave to
 * appear there.
 */
package com.belratro.mobile.android.ess.activities.calendarmonthview;

import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.excuses;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.nextShift;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.row;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.rows;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.scheduleList;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.tap;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerStaticView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneOffset;

import standin.StandInServer;

public class CalendarMonthViewTest extends StandInTest {

	/** The day's cell in the month shown, or null. */
	static CalendarCellView cell(View view, LocalDate day) {
		// A cell that is not the wanted day ends this branch with null, so the search goes on to
		// the next sibling.
		if (view instanceof CalendarCellView) {
			CalendarCellView c = (CalendarCellView) view;
			// The cell's date type is not LocalDate, so year, month and day are compared field by
			// field.
			return c.getDate().getYear() == day.getYear() && c.getDate().getMonthOfYear() == day.getMonthValue()
					&& c.getDate().getDayOfMonth() == day.getDayOfMonth() ? c : null;
		}
		// The instanceof test in the loop condition skips leaf views. The first match in child
		// order is returned.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CalendarCellView c = cell(((ViewGroup) view).getChildAt(i), day);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/** Whether the month marks the day as one with events. */
	static boolean marked(CalendarPickerStaticView month, LocalDate day) {
		try {
			// hasEvents is private to CalendarCellView, so reflection with setAccessible is the
			// only way to read it.
			Field hasEvents = CalendarCellView.class.getDeclaredField("hasEvents");
			hasEvents.setAccessible(true);
			CalendarCellView c = cell(month, day);
			// A day without a cell in the shown month counts as unmarked, so waitFor keeps
			// waiting.
			return c != null && hasEvents.getBoolean(c);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the day, turning to the next month first when the day is in it. */
	static void tapDay(CalendarPickerStaticView month, LocalDate day) {
		// Only month numbers are compared, and at most one click on next is made. Days in the
		// shown month or the next one are therefore the only ones reached.
		if (day.getMonthValue() != month.getCurrentMonth().getMonthOfYear()) {
			month.findViewById(R.id.month_view_next_button).performClick();
		}
		// After turning the page the cells may not be built yet, so the wait comes before the
		// click.
		waitFor("the day's cell", () -> cell(month, day) != null);
		cell(month, day).performClick();
	}

	@Test
	public void monthMarksTheDaysFromTheServerAndTheDaysEventsOfferTheirActions() throws Exception {
		CalendarListActivity main = signIn();
		scheduleList(main);
		((ViewPager) main.findViewById(R.id.calendar_list_view_pager)).setCurrentItem(1);
		CalendarPickerStaticView month = main.findViewById(R.id.month_view_calendar);
		// The chosen day lies in the shown month but outside the list. Yesterday works unless
		// today is the 1st, where yesterday falls in the previous month. In that case the day 13
		// days ahead is used instead.
		LocalDate beyondTheList = server.today.getDayOfMonth() > 1 ? server.today.minusDays(1) : server.today.plusDays(13);
		waitFor("the month's shifts", () -> marked(month, beyondTheList));

		String shift = nextShift(server);
		LocalDate day;
		synchronized (server) {
			// The shift's start is read as an instant and turned into its UTC date to find the
			// cell to tap.
			day = StandInServer.instant(server.find("Assignments", "ID", shift).getString("Start")).atZone(ZoneOffset.UTC).toLocalDate();
		}
		tapDay(month, day);
		ListView list = main.findViewById(R.id.month_view_calendar_listView);
		tap(list, row(list, shift));
		choose("Call off");
		// The first excuse in the call-off list is chosen before submitting.
		tap(excuses(main), 0);
		main.findViewById(R.id.calendar_list_call_off_submit_button).performClick();
		waitFor("the month to reload and the day to show the leave", () -> {
			// The day is tapped again on every check, so the day list is rebuilt from whatever the
			// month has reloaded by then.
			tapDay(month, day);
			return rows(list).contains("Sick leave");
		});
		synchronized (server) {
			// The created leave links back to the shift through CallOffAssignmentID.
			assertNotNull(server.find("Leaves", "CallOffAssignmentID", shift));
		}
	}
}
