/*
 * Tests the event details screen reached from calendar rows: the leave history, volunteering for
 * an overtime opportunity and withdrawing it, and the hidden action button when the permission is
 * missing. arrow scrolls a row into view and taps its details arrow, rowWith finds a row by its
 * text, details waits for the details fragment to show a given text, and volunteering opens
 * volunteering management from a day's summary row. volunteered looks up the opportunity in the
 * server's Volunteerings under its lock.
 */
package com.belratro.mobile.android.ess.activities.eventdetails;

import static android.os.Looper.getMainLooper;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.row;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.scheduleList;
import static com.belratro.mobile.android.ess.activities.calendarlist.CalendarListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.about.AboutFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;

import org.junit.Test;

public class EventDetailsTest extends StandInTest {

	static final String OPPORTUNITY = "0f000000-0000-4000-8000-000000000001";

	/** Taps the details arrow of a row of the list. */
	static void arrow(ListView list, int position) {
		// The row must be on screen, because only visible rows have child views to click.
		showRow(list, () -> position);
		// The ListView's children cover only the visible rows, so the child index is the position
		// minus the first visible one. Position 7 with row 5 first gives child 2.
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.calendar_list_event_cell_arrow_image_view).performClick();
		// Idling the main looper lets the click's posted work run before the caller looks for the
		// details.
		shadowOf(getMainLooper()).idle();
	}

	/** The first row of the list that shows the text. */
	static int rowWith(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no view to reuse, so rows off screen
			// are searched too.
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** The details screen in front once it shows the text. */
	static View details(CalendarListActivity main, String text) {
		// Both conditions are needed, because the fragment can come to the front before its
		// content has loaded the text.
		waitFor("the details with " + text, () -> front(main) instanceof EventDetailsFragment && texts(front(main).getView()).contains(text));
		return front(main).getView();
	}

	/** Opens volunteering management from a day's summary row and returns one of its lists. */
	static ListView volunteering(CalendarListActivity main, ListView schedule, String summary, int listId) {
		tap(schedule, rowWith(schedule, summary));
		// A child count above zero means rows are laid out, so arrow and tap can reach them.
		waitFor("volunteering management", () -> main.findViewById(listId) != null && ((ListView) main.findViewById(listId)).getChildCount() > 0);
		return main.findViewById(listId);
	}

	/** Whether the server holds a volunteering of the signed-in user for the opportunity. */
	boolean volunteered(String opportunity) {
		synchronized (server) {
			try {
				// Any record for the opportunity counts; a null from find means none.
				return server.find("Volunteerings", "OpportunityID", opportunity) != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void leaveDetailsShowTheDaysLeaveHistory() {
		CalendarListActivity main = signIn();
		ListView list = scheduleList(main);
		// The leave row is found by its event ID rather than by position.
		arrow(list, row(list, "1ea00000-0000-4000-8000-000000000001"));
		View details = details(main, "History");
		// The history must list both of the day's leaves, the approved one and the withdrawn one.
		waitFor("the day's leaves in the history", () -> texts(details).contains("Annual leave (Approved)") && texts(details).contains("Unpaid leave (Withdrawn)"));
		openSideMenu(main, R.id.side_menu_about_label);
		// The About screen opened from the side menu comes in front of the open details.
		waitFor("About over the details", () -> front(main) instanceof AboutFragment);
	}

	@Test
	public void volunteeringFromTheDetailsAndWithdrawingItChangeWhatTheServerHolds() {
		CalendarListActivity main = signIn();
		ListView list = scheduleList(main);
		// The first row of the available list is the opportunity the details below show.
		arrow(volunteering(main, list, "1 available", R.id.volunteering_management_available_listView), 0);
		// The details' action button sends the volunteering.
		details(main, "Inventory count").findViewById(R.id.event_details_fragment_action_button).performClick();
		waitFor("the volunteering", () -> volunteered(OPPORTUNITY));

		// After volunteering, the selected list must hold exactly one row before its arrow is
		// tapped.
		waitFor("the selected list", () -> main.findViewById(R.id.volunteering_management_selected_listView) != null
				&& ((ListView) main.findViewById(R.id.volunteering_management_selected_listView)).getChildCount() == 1);
		arrow(main.findViewById(R.id.volunteering_management_selected_listView), 0);
		// The same action button, now labelled for withdrawal, removes the volunteering.
		details(main, "Withdraw volunteering").findViewById(R.id.event_details_fragment_action_button).performClick();
		waitFor("the withdrawal", () -> !volunteered(OPPORTUNITY));
	}

	@Test
	public void withoutThePermissionToVolunteerTheDetailsOfferNoVolunteering() throws Exception {
		synchronized (server) {
			// The flag is changed before signIn and turns off volunteering for the signed-in
			// profile.
			server.data.getJSONObject("Profiles").getJSONObject("Full").getJSONObject("EmployeeSSPreferences").put("CanVolunteerForOvertimeOpportunities", false);
		}
		CalendarListActivity main = signIn();
		ListView list = scheduleList(main);
		// Tapping the row itself also opens the details here.
		tap(volunteering(main, list, "1 available", R.id.volunteering_management_available_listView), 0);
		assertEquals(View.GONE, details(main, "Inventory count").findViewById(R.id.event_details_fragment_action_button).getVisibility());
	}
}
