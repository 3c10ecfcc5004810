/*
 * Tests the modify-leave panel. Each test writes a full-day leave into the server's "Leaves" data
 * and may also change leave types, blackout days or profile permissions. Only then does it sign
 * in, so the first load sees the changes. It taps the leave's row, chooses "Modify leave" and
 * picks a type. Outcomes are checked on the server (LeaveTypeID, IStatus), in the schedule text
 * and in the validation dialog. The public static helpers let other tests seed leaves, set
 * permissions and drive the same panel.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.EmployeeLeaveType;
import com.belratro.mobile.android.ess.datamodel.Event;

import org.json.JSONObject;
import org.junit.Test;

import java.util.UUID;
import java.util.function.Predicate;

import standin.StandInServer;

public class ModifyLeaveTest extends StandInTest {

	/**
	 * ID of the signed-in employee, who owns every leave written by leave().
	 */
	public static final String JDOE = "e0000000-0000-4000-8000-000000000001";
	/**
	 * IDs of the leave types the tests switch between, matched against LeaveTypeID on the server.
	 */
	public static final String ANNUAL = "1e000000-0000-4000-8000-000000000001", SICK = "1e000000-0000-4000-8000-000000000002";
	public static final String UNPAID = "1e000000-0000-4000-8000-000000000003";

	@Test
	public void changingTheTypeOfALeaveRequest() throws Exception {
		String id = leave(server, 2, 0, SICK, UUID.randomUUID().toString());
		CalendarListActivity main = signIn();
		tapEvent(main, id);
		choose("Modify leave");
		ListView types = panelTypes(main);
		// While the leave's own type is checked, the submit button reads Remove.
		assertEquals("Remove", ((Button) main.findViewById(R.id.calendar_list_modify_leave_submit_button)).getText().toString());
		tapType(types, "Unpaid leave");
		main.findViewById(R.id.calendar_list_modify_leave_submit_button).performClick();
		waitFor("the panel to close", () -> main.findViewById(R.id.calendar_list_modify_leave_listView) == null);
		synchronized (server) {
			// The panel closing means the request is done, so the server already holds the new
			// type.
			assertEquals(UNPAID, server.find("Leaves", "ID", id).getString("LeaveTypeID"));
		}
		assertTrue(texts(main.findViewById(R.id.calendar_list_pull_to_refresh_list)).contains("Unpaid leave"));
	}

	@Test
	public void modifyingIsValidated() throws Exception {
		// warned sits on day 2 and blocked on day 3. Annual leave with Days 0 leads the test to
		// expect a warning for warned, and the blackout from day 3 to day 4 makes changing blocked
		// an error.
		String warned = leave(server, 2, 0, SICK, UUID.randomUUID().toString()), blocked = leave(server, 3, 0, SICK, UUID.randomUUID().toString());
		synchronized (server) {
			server.find("LeaveTypes", "ID", ANNUAL).put("Days", 0);
			server.list("LeaveBlackoutDays").put(new JSONObject().put("Start", StandInServer.iso(server.at(3, "00:00"))).put("End", StandInServer.iso(server.at(4, "00:00"))));
		}
		CalendarListActivity main = signIn();
		modify(main, blocked, "Annual leave");
		Dialog dialog = validation("Validation");
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("No leave can be taken on"));
		// The error dialog hides save and leaves only cancel.
		assertEquals(View.GONE, dialog.findViewById(R.id.validation_dialog_fragment_save_button).getVisibility());
		dialog.findViewById(R.id.validation_dialog_fragment_cancel_button).performClick();
		main.onBackPressed();
		modify(main, warned, "Annual leave");
		dialog = validation("Warning");
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("days are left."));
		dialog.findViewById(R.id.validation_dialog_fragment_cancel_button).performClick();
		waitFor("the panel to close", () -> main.findViewById(R.id.calendar_list_modify_leave_listView) == null);
		// After both dialogs, blocked keeps the sick type, and warned is expected to hold the
		// annual type.
		synchronized (server) {
			assertEquals(SICK, server.find("Leaves", "ID", blocked).getString("LeaveTypeID"));
			assertEquals(ANNUAL, server.find("Leaves", "ID", warned).getString("LeaveTypeID"));
		}
	}

	@Test
	public void cancellingAWarningKeepsTheLeave() throws Exception {
		String id = leave(server, 2, 0, SICK, UUID.randomUUID().toString());
		synchronized (server) {
			server.find("LeaveTypes", "ID", ANNUAL).put("Days", 0);
		}
		CalendarListActivity main = signIn();
		modify(main, id, "Annual leave");
		// After save is tapped on the warning, the event must still be in the local database under
		// the same ID.
		validation("Warning").findViewById(R.id.validation_dialog_fragment_save_button).performClick();
		assertNotNull(ESSDatabaseManager.getInstance().getEventWithUniqueID(UUID.fromString(id)));
		main.onBackPressed();
		// Reopening waits until the panel has loaded and checked a type, then Back closes it
		// without sending anything.
		tapEvent(main, id);
		choose("Modify leave");
		panelTypes(main);
		main.onBackPressed();
		synchronized (server) {
			assertEquals(SICK, server.find("Leaves", "ID", id).getString("LeaveTypeID"));
		}
	}

	@Test
	public void removingALeaveRequestWithoutTheRightToModify() throws Exception {
		String id = leave(server, 2, 0, SICK, UUID.randomUUID().toString());
		// Without CanModifyLeave, picking another type hides the submit button, and reselecting
		// the leave's own type brings back Remove.
		permission(server, "CanModifyLeave", false);
		CalendarListActivity main = signIn();
		tapEvent(main, id);
		choose("Modify leave");
		ListView types = panelTypes(main);
		View button = main.findViewById(R.id.calendar_list_modify_leave_submit_button);
		tapType(types, "Annual leave");
		assertEquals(View.GONE, button.getVisibility());
		tapType(types, "Sick leave");
		assertEquals("Remove", ((Button) button).getText().toString());
		button.performClick();
		waitFor("the panel to close", () -> main.findViewById(R.id.calendar_list_modify_leave_listView) == null);
		synchronized (server) {
			// Removal leaves the leave on the server with IStatus 4 instead of deleting it, and
			// the schedule no longer shows the sick leave.
			assertEquals(4, server.find("Leaves", "ID", id).getInt("IStatus"));
		}
		assertFalse(texts(main.findViewById(R.id.calendar_list_pull_to_refresh_list)).contains("Sick leave"));
	}

	@Test
	public void withoutModifyOrCancelRightsTheLeaveShowsItsDetails() throws Exception {
		String id = leave(server, 2, 0, SICK, UUID.randomUUID().toString());
		permission(server, "CanModifyLeave", false);
		permission(server, "CanCancelLeave", false);
		CalendarListActivity main = signIn();
		tapEvent(main, id);
		waitFor("the event details", () -> front(main) instanceof EventDetailsFragment);
		// With neither right, the tap goes to the details, and no list dialog such as the context
		// menu may be showing.
		assertFalse(latestDialog() instanceof AlertDialog && latestDialog().isShowing() && ((AlertDialog) latestDialog()).getListView() != null);
	}

	/** Opens the modify panel of a leave, picks another type and taps Modify. */
	private static void modify(CalendarListActivity main, String id, String type) {
		tapEvent(main, id);
		choose("Modify leave");
		tapType(panelTypes(main), type);
		main.findViewById(R.id.calendar_list_modify_leave_submit_button).performClick();
	}

	/** The validation dialog shown, with that title. */
	public static Dialog validation(String title) {
		waitFor("the validation dialog", () -> latestDialog() != null && latestDialog().isShowing()
				&& latestDialog().findViewById(R.id.validation_dialog_fragment_title_textView) != null);
		Dialog dialog = latestDialog();
		assertEquals(title, ((TextView) dialog.findViewById(R.id.validation_dialog_fragment_title_textView)).getText().toString());
		return dialog;
	}

	/** Sets a permission of the main user's profile for the next sign-in. */
	public static void permission(StandInServer server, String name, Object value) throws Exception {
		synchronized (server) {
			server.data.getJSONObject("Profiles").getJSONObject("Full").getJSONObject("EmployeeSSPreferences").put(name, value);
		}
	}

	/** Stores a full-day leave of jdoe on a day from today and returns its ID. */
	public static String leave(StandInServer server, int day, int status, String type, String group) throws Exception {
		// Each leave gets a fresh random ID and spans midnight of the day to midnight of the next.
		// For example, day 2 covers today+2 00:00 to today+3 00:00. group is only stored as
		// LeaveGroupID.
		String id = UUID.randomUUID().toString();
		synchronized (server) {
			server.list("Leaves").put(new JSONObject().put("ID", id).put("LeaveGroupID", group).put("EmployeeID", JDOE).put("LeaveTypeID", type)
					.put("LeaveStartDate", StandInServer.iso(server.at(day, "00:00"))).put("LeaveEndDate", StandInServer.iso(server.at(day + 1, "00:00")))
					.put("IStatus", status));
		}
		return id;
	}

	/** Taps the schedule row of an event once it is loaded, scrolling it into view. */
	public static void tapEvent(CalendarListActivity main, String id) {
		tapRow(main, e -> id.equalsIgnoreCase(String.valueOf(e.getEventID())));
	}

	/** Taps the first schedule row whose event matches once it is loaded, scrolling it into view. */
	public static void tapRow(CalendarListActivity main, Predicate<Event> match) {
		ListView list = main.findViewById(R.id.calendar_list_pull_to_refresh_list);
		// showRow is given position as the lookup and returns the found position; the child index
		// is that position minus the first visible position.
		int position = showRow(list, () -> position(list, match));
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
	}

	private static int position(ListView list, Predicate<Event> match) {
		// Counts every adapter row, headers included, skipping non-Event items; -1 means no match
		// has loaded yet.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Event && match.test((Event) list.getItemAtPosition(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The leave types of the modify panel, once loaded and the leave's own type checked. */
	public static ListView panelTypes(CalendarListActivity main) {
		waitFor("the modify panel", () -> main.findViewById(R.id.calendar_list_modify_leave_listView) != null);
		ListView types = main.findViewById(R.id.calendar_list_modify_leave_listView);
		// Both items and a checked position are awaited, since the leave's own type is checked
		// only after the types load.
		waitFor("the leave types", () -> types.getCount() > 0 && types.getCheckedItemPosition() != ListView.INVALID_POSITION);
		return types;
	}

	/**
	 * Every item is cast to EmployeeLeaveType. Names must match exactly, and the test fails if
	 * none does.
	 */
	public static void tapType(ListView types, String name) {
		for (int i = 0; i < types.getCount(); i++) {
			if (((EmployeeLeaveType) types.getItemAtPosition(i)).getLeaveTypeName().equals(name)) {
				// The child is found by its offset from the first visible position, the same way
				// tapRow finds a schedule row.
				types.performItemClick(types.getChildAt(i - types.getFirstVisiblePosition()), i, 0);
				return;
			}
		}
		fail("no leave type " + name);
	}
}
