/*
 * Tests the schedule list and supplies static helpers that CallOffTest imports. Where a helper
 * must see rows that may be off screen, it reads the adapter instead of the laid-out children:
 * rows builds each row's view afresh, and days and header count section headers. Tests cover the
 * posted-up-to date, day notes, appending a week at the end, pull-to-refresh and the call-off
 * side-menu mode. nextShift reads the server's assignments under its lock to find the row a
 * call-off test should tap.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.datamodel.Event;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import standin.StandInServer;

public class CalendarListTest extends StandInTest {

	/** Every text of every row the list's adapter holds, one per line. */
	public static String rows(ListView list) {
		// Views built from the adapter include rows scrolled off screen, so a text is found
		// anywhere in the loaded schedule.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	/**
	 * One section header per day, so the count is the number of loaded days: 10 after sign-in and
	 * 17 once a week is appended.
	 */
	static int days(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			n += list.getAdapter().getItem(i) instanceof CalendarListSectionHeader ? 1 : 0;
		}
		return n;
	}

	/** The row of the list's adapter that is the given day's header (days from today). */
	static int header(ListView list, int day) {
		// d starts at -1 so the first header makes it 0: header(list, 1) returns the adapter index
		// of the second header, which is tomorrow's.
		for (int i = 0, d = -1; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof CalendarListSectionHeader && ++d == day) {
				return i;
			}
		}
		throw new AssertionError("no day " + day);
	}

	/** The schedule list once the server's reply is shown. */
	public static ListView scheduleList(CalendarListActivity main) {
		ListView list = main.findViewById(R.id.calendar_list_pull_to_refresh_list);
		// "1 available" only appears once the server's schedule is drawn, so returning means the
		// list holds the server's data.
		waitFor("the schedule from the server", () -> rows(list).contains("1 available"));
		return list;
	}

	/** Taps a row of the list as a finger does: it is scrolled into view and clicked. */
	public static View tap(ListView list, int position) {
		// Selecting scrolls the position into view and idling lets layout run, so the row is found
		// by its offset from the first visible position. For example, position 40 with first
		// visible 37 is child 3.
		list.setSelection(position);
		shadowOf(getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// The second idle runs what the click posted, so anything it opens exists before the
		// caller continues.
		shadowOf(getMainLooper()).idle();
		return row;
	}

	/** The row of the list that shows the event with that ID. */
	public static int row(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// IDs are compared ignoring case, so an ID in upper case still matches.
			if (item instanceof Event && String.valueOf(((Event) item).getEventID()).equalsIgnoreCase(id)) {
				return i;
			}
		}
		throw new AssertionError("no row for " + id);
	}

	/** Picks the item with that title in the context menu shown. */
	/** The ID of the signed-in user's first shift that has not started. */
	public static String nextShift(StandInServer server) throws Exception {
		synchronized (server) {
			String next = null, start = null;
			// Keeps the earliest future assignment of that employee. Start strings are ordered as
			// text, which matches time order only while all share one ISO format.
			for (JSONObject a : server.each("Assignments")) {
				if (a.getString("EmployeeID").equals("e0000000-0000-4000-8000-000000000001") && StandInServer.instant(a.getString("Start")).isAfter(Instant.now())
						&& (start == null || a.getString("Start").compareTo(start) < 0)) {
					next = a.getString("ID");
					start = a.getString("Start");
				}
			}
			// Null when the employee has no shift that has not started.
			return next;
		}
	}

	/** The call-off panel's excuse list once loaded. */
	public static ListView excuses(CalendarListActivity main) {
		// The panel appears after the tap, so the wait first checks the view exists and then that
		// its three excuses are loaded.
		waitFor("the excuses", () -> main.findViewById(R.id.calendar_list_call_off_listView) != null
				&& ((ListView) main.findViewById(R.id.calendar_list_call_off_listView)).getAdapter().getCount() == 3);
		return main.findViewById(R.id.calendar_list_call_off_listView);
	}

	/** Waits until the app's requests in flight are answered, so that none of them fails against a stopped server in the next test. */
	@Test
	public void scheduleShowsPostedDateNotesAndVolunteeringAndAppendsAWeekAtTheEnd() {
		CalendarListActivity main = signIn();
		ListView list = scheduleList(main);
		assertEquals(10, days(list));
		assertTrue(rows(list).contains("1 selected"));
		// The label is expected to show the date 21 days after today in MM.dd.yyyy form.
		String posted = server.today.plusDays(21).format(DateTimeFormatter.ofPattern("MM.dd.yyyy"));
		assertEquals("Posted up to " + posted, ((TextView) main.findViewById(R.id.calendar_list_fragment_posted_up_to_label_textView)).getText().toString());

		// Tomorrow's header carries a note, so its indicator opens the notes dialog with that
		// text.
		list.getAdapter().getView(header(list, 1), null, list).findViewById(R.id.calendar_list_section_header_indicator_imageview).performClick();
		waitFor("the notes dialog", () -> latestDialog() != null && texts(latestDialog().getWindow().getDecorView()).contains("Stock count after closing."));

		latestDialog().dismiss();
		// Scrolling to the last row loads seven more days, taking 10 days to 17.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor("a week more", () -> days(list) == 17);
	}

	@Test
	public void swipingDownShowsWhatTheServerNowHolds() throws Exception {
		CalendarListActivity main = signIn();
		ListView list = scheduleList(main);
		synchronized (server) {
			// The note written straight into the server's data covers day 3, so after the pull day
			// 3's header should show the indicator.
			server.data.getJSONArray("EmployeePeriodNotes").put(new JSONObject().put("ID", "9e000000-0000-4000-8000-000000000002")
					.put("EmployeeID", "e0000000-0000-4000-8000-000000000001").put("PayLoad", "Bring the keys.")
					.put("ValidFrom", StandInServer.iso(server.at(3, "00:00"))).put("ValidTo", StandInServer.iso(server.at(4, "00:00"))));
		}
		pull(main.findViewById(R.id.calendar_list_fragment_swipe_refresh_layout));
		waitFor("the new note's indicator", () -> list.getAdapter().getView(header(list, 3), null, list)
				.findViewById(R.id.calendar_list_section_header_indicator_imageview).getVisibility() == View.VISIBLE);
	}

	@Test
	public void callOffModeOpensTheCallOffOfTheNextShiftOrSaysThereIsNone() throws Exception {
		CalendarListActivity main = signIn();
		scheduleList(main);
		openSideMenu(main, R.id.side_menu_call_off_label);
		waitFor("the call-off panel", () -> main.getSupportFragmentManager().findFragmentByTag(CalendarListFragment.CALENDAR_LIST_CALL_OFF_FRAGMENT) != null);

		synchronized (server) {
			JSONArray assignments = server.data.getJSONArray("Assignments");
			// Walking backwards keeps removals from shifting indexes not yet checked. Every
			// assignment starting before midnight two days from now is dropped, and the test then
			// expects no event to call off.
			for (int i = assignments.length() - 1; i >= 0; i--) {
				if (assignments.getJSONObject(i).getString("Start").compareTo(StandInServer.iso(server.at(2, "00:00"))) < 0) {
					assignments.remove(i);
				}
			}
		}
		// Back closes the open panel, so choosing the menu entry again starts call-off mode over
		// with the reduced data.
		main.onBackPressed();
		openSideMenu(main, R.id.side_menu_call_off_label);
		waitFor("the no-shift dialog", () -> latestDialog() != null && latestDialog().isShowing()
				&& texts(latestDialog().getWindow().getDecorView()).contains("There are no events to call off."));
	}
}
