package com.belratro.mobile.android.ess.activities.volunteeringmanagement;

import static com.belratro.mobile.android.ess.activities.calendarlist.ModifyLeaveTest.permission;
import static com.belratro.mobile.android.ess.activities.calendarlist.ModifyLeaveTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

import standin.StandInServer;

public class VolunteeringManagementTest extends StandInTest {

	/**
	 * WEEKEND_SALE is the ID of the main user's existing volunteering that the server lookups
	 * check, and OPPORTUNITY is the ID given to the opportunity that addOpportunity adds.
	 */
	private static final String OPPORTUNITY = "0f000000-0000-4000-8000-0000000000aa", WEEKEND_SALE = "0e000000-0000-4000-8000-000000000001";

	@Test
	public void volunteeringAndOrderingTheDaysVolunteerings() throws Exception {
		addOpportunity();
		CalendarListActivity main = open();
		ListView available = main.findViewById(R.id.volunteering_management_available_listView);
		ListView selected = main.findViewById(R.id.volunteering_management_selected_listView);
		// The Description of the added opportunity becomes its row title, and it is the only row
		// in the available list.
		assertEquals("Shelf restock\n", rowTitles(available));
		tap(available);
		choose("Volunteer");
		// Both conditions are needed: the new volunteering joins the selected list, and the test
		// expects the available list to be hidden once its only opportunity has been taken.
		waitFor("the new volunteering", () -> selected.getCount() == 2 && available.getVisibility() == View.GONE);
		assertEquals("Weekend sale\nShelf restock\n", rowTitles(selected));
		// mDropListener is private, so reflection is the way to reach the listener a finished drag
		// would call.
		Field drop = DragSortListView.class.getDeclaredField("mDropListener");
		drop.setAccessible(true);
		// The list's drop listener gets what a drag of the second row to the top ends with.
		((DragSortListView.DropListener) drop.get(selected)).drop(1, 0);
		main.findViewById(R.id.volunteering_management_save_order_button).performClick();
		// Weekend sale moves from the top to the second row, so its stored Order becomes 2; the
		// test's expected value treats the order as 1-based.
		waitFor("the stored order", () -> order(WEEKEND_SALE) == 2);
		assertEquals("Shelf restock\nWeekend sale\n", rowTitles(selected));
	}

	@Test
	public void removingAVolunteering() throws Exception {
		CalendarListActivity main = open();
		ListView selected = main.findViewById(R.id.volunteering_management_selected_listView);
		// With no opportunity added, the first selected row is Weekend sale, the day's only
		// volunteering, so removing it empties the list and hides it.
		tap(selected);
		choose("Remove volunteering");
		waitFor("the list without it", () -> selected.getVisibility() == View.GONE);
		synchronized (server) {
			assertNull(server.find("Volunteerings", "ID", WEEKEND_SALE));
		}
	}

	@Test
	public void withoutTheRightToVolunteerAnOpportunityShowsItsDetails() throws Exception {
		addOpportunity();
		// With this right turned off, the same tap opens the opportunity's details instead of
		// offering a choice.
		permission(server, "CanVolunteerForOvertimeOpportunities", false);
		CalendarListActivity main = open();
		ListView available = main.findViewById(R.id.volunteering_management_available_listView);
		tap(available);
		waitFor("the event details", () -> front(main) instanceof EventDetailsFragment);
	}

	/** Signs in and taps the volunteering row of day 5, which has the main user's volunteering "Weekend sale". */
	private CalendarListActivity open() {
		CalendarListActivity main = signIn();
		// Midnight of day 5 in epoch milliseconds, so it can be compared with each row's start
		// time.
		long day = server.at(5, "00:00").toEpochMilli();
		// The row to tap must have type -1 and start exactly at that millisecond.
		tapRow(main, e -> e.getType() == -1 && e.getStarts().getMillis() == day);
		waitFor("the volunteering screen", () -> front(main) instanceof VolunteeringManagementFragment);
		return main;
	}

	/** An afternoon opportunity on day 5 at the main user's unit. */
	private void addOpportunity() throws Exception {
		synchronized (server) {
			// The opportunity runs from 13:00 to 17:00 on day 5, the same day that open() shows.
			server.list("VolunteeringOpportunities").put(new JSONObject().put("ID", OPPORTUNITY).put("UnitID", "0a000000-0000-4000-8000-000000000001")
					.put("Start", StandInServer.iso(server.at(5, "13:00"))).put("End", StandInServer.iso(server.at(5, "17:00")))
					.put("JobID", "10b00000-0000-4000-8000-000000000002").put("LocationID", "10c00000-0000-4000-8000-000000000001")
					.put("Description", "Shelf restock").put("IsEmployment", 0));
		}
	}

	private int order(String id) {
		synchronized (server) {
			try {
				// A missing record makes find return null and getInt then throws, as does a
				// missing Order key; either case is rethrown unchecked.
				return server.find("Volunteerings", "ID", id).getInt("Order");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Taps the first row of a list once it is laid out. */
	private static void tap(ListView list) {
		// Rows exist only after layout, and performItemClick needs the row's view.
		waitFor("the row", () -> list.getChildAt(0) != null);
		list.performItemClick(list.getChildAt(0), 0, 0);
	}

	private static String rowTitles(ListView list) {
		StringBuilder out = new StringBuilder();
		// Each item's toString is followed by a newline, so an empty list gives "" and one item
		// "X" gives "X\n".
		for (int i = 0; i < list.getCount(); i++) {
			out.append(list.getItemAtPosition(i)).append('\n');
		}
		return out.toString();
	}
}
