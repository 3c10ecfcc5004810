/*
 * Exercises the request-leave panel opened from a day's footer in the calendar list: its day,
 * hours and shift pages, the note field, validation dialogs, and the leave records that end up on
 * the server. requestLeave opens the panel on a chosen page and, when given a list ID, waits for
 * that page's leave types. The tests then tap a type and call submit, and they read back the
 * created leave with leave, which matches type and start time. answerValidation handles the dialog
 * that blocks or warns before a request is sent. Fixture edits are made under the server's lock
 * before signIn.
 */
package com.belratro.mobile.android.ess.activities.calendarlist.requestleave;

import static android.os.Looper.getMainLooper;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.rows;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.scheduleList;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListSectionFooter;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class RequestLeaveTest extends StandInTest {

	/**
	 * Leave type IDs, matched against each leave's LeaveTypeID by the leave helper.
	 */
	static final String ANNUAL = "1e000000-0000-4000-8000-000000000001", SICK = "1e000000-0000-4000-8000-000000000002";

	/** Taps the footer of a day (days from today) and returns the panel's list of leave types on the given page once loaded. */
	static ListView requestLeave(CalendarListActivity main, ListView schedule, int day, int page, int listId, int types) {
		// d counts the footers seen so far, starting at -1 so the first footer is day 0. For day 2
		// the third footer is tapped. If no footer matches, nothing is tapped and the panel wait
		// below never succeeds.
		for (int i = 0, d = -1; i < schedule.getAdapter().getCount(); i++) {
			if (schedule.getAdapter().getItem(i) instanceof CalendarListSectionFooter && ++d == day) {
				tap(schedule, i);
				break;
			}
		}
		// The pager exists only while the panel is open, so its appearance marks the tap as
		// handled.
		waitFor("the request-leave panel", () -> main.findViewById(R.id.calendar_list_request_leave_view_pager) != null);
		((ViewPager) main.findViewById(R.id.calendar_list_request_leave_view_pager)).setCurrentItem(page);
		// A listId of 0 means the page shows no leave types yet (the hours and chosen-shift
		// pages), so nothing is waited for and null is returned.
		if (listId != 0) {
			// types is the exact number of leave types the page must list before the caller taps
			// one by index.
			waitFor("the leave types", () -> ((ListView) main.findViewById(listId)).getAdapter().getCount() == types);
		}
		// The pager's pages next to this one load too; a reply after the panel closes reaches a detached page.
		awaitRequests();
		return listId == 0 ? null : main.findViewById(listId);
	}

	/**
	 * Every page uses the same submit button. On the hours and chosen-shift pages, the first click
	 * moves on to a list of leave types and a second click sends the request.
	 */
	static void submit(CalendarListActivity main) {
		main.findViewById(R.id.calendar_list_request_leave_view_pager_framgent_submit_button).performClick();
	}

	/** The employee's leave of the type that starts at the time, or null. */
	JSONObject leave(String type, int day, String time) {
		// Start dates are compared as exact ISO strings built from server.at(day, time), so the
		// format must match what the server stores. The first match in the Leaves order is
		// returned.
		synchronized (server) {
			try {
				for (JSONObject l : server.each("Leaves")) {
					if (l.getString("LeaveTypeID").equals(type) && l.getString("LeaveStartDate").equals(StandInServer.iso(server.at(day, time)))) {
						return l;
					}
				}
				return null;
			} catch (Exception e) {
				// Any failure becomes an AssertionError, so waitFor conditions can call this
				// method without declaring exceptions.
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the validation dialog showing the text and taps its right-hand button. */
	static void answerValidation(String text) {
		// The dialog is identified by its text, because a dialog that is showing but holds other
		// text must not be answered.
		waitFor("the validation dialog", () -> latestDialog() != null && latestDialog().isShowing()
				&& texts(latestDialog().getWindow().getDecorView()).contains(text));
		latestDialog().findViewById(R.id.validation_dialog_fragment_cancel_button).performClick();
	}

	@Test
	public void aDaysFooterRequestsFullDayLeaveWithANoteThatThenShowsOnTheDay() throws Exception {
		CalendarListActivity main = signIn();
		ListView list = scheduleList(main);
		// Day 2, page 0 (whole days), three types expected. Index 1 is the type the assertions
		// below read as SICK.
		tap(requestLeave(main, list, 2, 0, R.id.calendar_list_request_day_leave_fragment_listView, 3), 1);
		// The note button reveals the note field that the next line fills.
		main.findViewById(R.id.calendar_list_request_leave_view_pager_framgent_note_button).performClick();
		((EditText) main.findViewById(R.id.calendar_list_request_day_leave_fragment_note_text)).setText("Dentist");
		submit(main);
		waitFor("the day to show the request", () -> rows(list).contains("Sick leave (Requested)"));
		// A full-day leave on day 2 runs from 00:00 that day to 00:00 on day 3.
		assertEquals(StandInServer.iso(server.at(3, "00:00")), leave(SICK, 2, "00:00").getString("LeaveEndDate"));
		assertEquals("Dentist", leave(SICK, 2, "00:00").getJSONArray("Annotations").getString(0));
	}

	@Test
	public void aBlackoutDayBlocksTheRequestAndAShortBalanceWarnsBeforeSubmitting() throws Exception {
		synchronized (server) {
			// The ANNUAL type's Days is set to 2 to produce the short balance that the warning
			// below reports.
			server.find("LeaveTypes", "ID", ANNUAL).put("Days", 2);
			// The blackout runs from 00:00 on day 3 to 00:00 on day 4 and so covers exactly day 3.
			server.list("LeaveBlackoutDays").put(new JSONObject().put("Start", StandInServer.iso(server.at(3, "00:00"))).put("End", StandInServer.iso(server.at(4, "00:00"))));
		}
		CalendarListActivity main = signIn();
		ListView list = scheduleList(main);
		tap(requestLeave(main, list, 3, 0, R.id.calendar_list_request_day_leave_fragment_listView, 3), 1);
		submit(main);
		// The blackout message blocks the request: no SICK leave exists on day 3 afterwards.
		answerValidation("Validation");
		assertNull(leave(SICK, 3, "00:00"));

		// Back closes the panel so that another day's footer can be tapped.
		main.onBackPressed();
		tap(requestLeave(main, list, 2, 0, R.id.calendar_list_request_day_leave_fragment_listView, 3), 0);
		submit(main);
		// Unlike the blackout, the balance warning lets the request go on after the button is
		// clicked, as the wait below shows.
		answerValidation("This request takes 1 days of Annual leave; 0 days are left.");
		waitFor("the request despite the warning", () -> leave(ANNUAL, 2, "00:00") != null);
	}

	@Test
	public void theHoursPageRequestsLeaveForTheChosenTimesWithANote() {
		CalendarListActivity main = signIn();
		ListView list = scheduleList(main);
		// Page 1 is the hours page, and its list of types appears only after times are picked and
		// submitted once.
		requestLeave(main, list, 2, 1, 0, 0);
		// Each pair holds a time view's ID and the hour to set: 10:00 for from and 12:00 for to.
		int[][] times = {{R.id.calendar_list_request_hour_leave_fragment_from_value_textView, 10}, {R.id.calendar_list_request_hour_leave_fragment_to_value_textView, 12}};
		for (int[] time : times) {
			main.findViewById(time[0]).performClick();
			// Clicking a time view opens a TimePickerDialog, which becomes the newest dialog.
			TimePickerDialog picker = (TimePickerDialog) latestDialog();
			picker.updateTime(time[1], 0);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		submit(main);
		waitFor("the leave types for hours", () -> ((ListView) main.findViewById(R.id.calendar_list_request_hour_leave_fragment_listView)).getAdapter().getCount() == 2);
		tap(main.findViewById(R.id.calendar_list_request_hour_leave_fragment_listView), 1);
		main.findViewById(R.id.calendar_list_request_leave_view_pager_framgent_note_button).performClick();
		((EditText) main.findViewById(R.id.calendar_list_request_hour_leave_note_text)).setText("Dentist");
		submit(main);
		waitFor("the hours' leave", () -> leave(SICK, 2, "10:00") != null);
		// The leave starts at 10:00 on day 2 and ends at the chosen 12:00 on the same day.
		assertEquals(StandInServer.iso(server.at(2, "12:00")), leave(SICK, 2, "10:00").optString("LeaveEndDate"));
		assertEquals("Dentist", leave(SICK, 2, "10:00").optJSONArray("Annotations").optString(0));
	}

	@Test
	public void theShiftPagesRequestLeaveOverTheOwnOrTheChosenShift() {
		CalendarListActivity main = signIn();
		ListView list = scheduleList(main);
		// Page 2 is the own-shift page with two types. Index 1 yields a SICK leave starting at
		// 15:00, the day's evening shift.
		tap(requestLeave(main, list, 2, 2, R.id.calendar_list_request_home_shift_leave_fragment_listView, 2), 1);
		submit(main);
		waitFor("the leave over the evening shift", () -> leave(SICK, 2, "15:00") != null);

		// requestLeave waits for the pager to appear, so the old panel must be gone first or the
		// next call would find it at once.
		waitFor("the panel to close", () -> main.findViewById(R.id.calendar_list_request_leave_view_pager) == null);
		// Day 6, page 3 (chosen shift), again without a list to wait for.
		requestLeave(main, list, 6, 3, 0, 0);
		waitFor("the shifts", () -> ((Spinner) main.findViewById(R.id.calendar_list_request_shift_leave_fragment_shift_spinner)).getCount() == 2);
		((Spinner) main.findViewById(R.id.calendar_list_request_shift_leave_fragment_shift_spinner)).setSelection(1);
		// Runs the work queued on the main looper by the selection before submit reads the chosen
		// shift.
		shadowOf(getMainLooper()).idle();
		submit(main);
		waitFor("the leave types for the shift", () -> ((ListView) main.findViewById(R.id.calendar_list_request_shift_leave_fragment_listView)).getAdapter().getCount() == 2);
		tap(main.findViewById(R.id.calendar_list_request_shift_leave_fragment_listView), 1);
		submit(main);
		waitFor("the leave over the chosen shift", () -> leave(SICK, 6, "15:00") != null);
	}
}
