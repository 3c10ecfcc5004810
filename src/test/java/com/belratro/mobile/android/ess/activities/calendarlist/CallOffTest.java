/*
 * Calls off the signed-in user's next shift through its schedule row's context menu, picks an
 * excuse in the call-off panel and submits. The test then checks the leave in the server's
 * "Leaves" data and in the schedule text. The list helpers come from CalendarListTest. The second
 * test calls off the same shift twice and expects the second attempt to be refused with a dialog.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.excuses;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.nextShift;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.row;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.rows;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.scheduleList;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.tap;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;

import org.json.JSONObject;
import org.junit.Test;

public class CallOffTest extends StandInTest {

	/** The leave the server holds for a call-off of the assignment, or null. */
	JSONObject callOff(String assignmentId) {
		synchronized (server) {
			try {
				// A call-off is stored as a leave whose CallOffAssignmentID names the assignment;
				// null when none exists yet.
				return server.find("Leaves", "CallOffAssignmentID", assignmentId);
			} catch (Exception e) {
				// Any failure becomes an AssertionError, so the method can be called inside
				// waitFor conditions without checked exceptions.
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void callingOffTheNextShiftStoresTheLeaveAndShowsItOnThatDay() throws Exception {
		CalendarListActivity main = signIn();
		ListView list = scheduleList(main);
		String shift = nextShift(server);
		tap(list, row(list, shift));
		choose("Call off");
		// Excuse 0 is expected to store the sick leave type, whose ID is checked below.
		tap(excuses(main), 0);
		main.findViewById(R.id.calendar_list_call_off_submit_button).performClick();
		waitFor("the called-off day to show the leave", () -> rows(list).contains("Sick leave"));
		assertEquals("1e000000-0000-4000-8000-000000000002", callOff(shift).getString("LeaveTypeID"));
	}

	@Test
	public void aCustomExcuseSendsItsTextAndASecondCallOffIsRefused() throws Exception {
		CalendarListActivity main = signIn();
		ListView list = scheduleList(main);
		String shift = nextShift(server);
		tap(list, row(list, shift));
		choose("Call off");
		((EditText) tap(excuses(main), 2).findViewById(R.id.list_cell_with_edit_text_layout_editText)).setText("Car broke down");
		main.findViewById(R.id.calendar_list_call_off_submit_button).performClick();
		waitFor("the call-off to be stored", () -> callOff(shift) != null);
		assertEquals("Car broke down", callOff(shift).getJSONArray("Annotations").getString(0));

		// The second attempt starts only after the first panel has closed, so its tap opens a
		// fresh menu for the same shift.
		waitFor("the panel to close", () -> main.getSupportFragmentManager().findFragmentByTag(CalendarListFragment.CALENDAR_LIST_CALL_OFF_FRAGMENT) == null);
		tap(list, row(list, shift));
		choose("Call off");
		tap(excuses(main), 0);
		main.findViewById(R.id.calendar_list_call_off_submit_button).performClick();
		waitFor("the refusal", () -> latestDialog() != null && latestDialog().isShowing()
				&& texts(latestDialog().getWindow().getDecorView()).contains("This shift is already called off."));
	}
}
