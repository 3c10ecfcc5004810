/*
 * Exercises the attestation screen against the test server. Each test signs in, opens the
 * pay-period list from the side menu and acts on a row, then polls the server's "Attestations"
 * data and the row's views until both show the change. Rows are addressed by child index. After
 * open, the tests treat row 0 as the attested period that began 28 days ago, row 1 as the ended
 * period from 14 days ago and row 2 as the running one. Seed data is changed under the server's
 * lock before signIn, so the app's first load sees it.
 */
package com.belratro.mobile.android.ess.activities.attestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class AttestationTest extends StandInTest {

	@Test
	public void attestingAnEndedPayPeriod() {
		CalendarListActivity main = signIn();
		ListView list = open(main);
		assertTrue(texts(list.getChildAt(1)).contains("Hours: 23.6\n\nTotal: 353.50"));
		// Approve-all only opens a confirmation dialog; the attestation is sent by its positive
		// button.
		list.getChildAt(1).findViewById(R.id.attestation_pay_period_list_view_item_approve_all_button).performClick();
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server is checked before the screen: the period starting 14 days before today must
		// now have an attestation.
		waitFor("the attestation on the server", () -> attestation(-14) != null);
		waitFor("the attested row", () -> list.getChildAt(1).findViewById(R.id.attestation_pay_period_list_view_item_approved_image_view).getVisibility() == View.VISIBLE);
	}

	@Test
	public void onlyAttestedPeriodsOfferCancellation() {
		CalendarListActivity main = signIn();
		ListView list = open(main);
		View running = list.getChildAt(2);
		assertEquals(View.GONE, running.findViewById(R.id.attestation_pay_period_list_view_item_approve_all_button).getVisibility());
		assertEquals(View.GONE, running.findViewById(R.id.attestation_pay_period_list_view_item_approved_image_view).getVisibility());
		// A running period offers no menu, so either no dialog exists or the latest one is no
		// longer showing.
		list.performItemClick(running, 2, 0);
		assertTrue(latestDialog() == null || !latestDialog().isShowing());

		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog menu = (AlertDialog) latestDialog();
		assertEquals("Cancel attestation", menu.getListView().getAdapter().getItem(0).toString());
		// Item 0 is the cancel action checked above; clicking it should remove the attestation of
		// the period that began 28 days ago.
		menu.getListView().performItemClick(null, 0, 0);
		waitFor("the attestation cancelled on the server", () -> attestation(-28) == null);
		waitFor("the row waiting for attestation", () -> list.getChildAt(0).findViewById(R.id.attestation_pay_period_list_view_item_approve_all_button).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aPayPeriodsDaysAndTimeEntries() {
		CalendarListActivity main = signIn();
		open(main).getChildAt(1).findViewById(R.id.attestation_pay_period_list_view_item_details).performClick();
		// The details fragment replaces the list asynchronously, so the wait checks both its type
		// and that all 14 days of the period are listed.
		waitFor("the days", () -> front(main) instanceof PayPeriodDetailsFragment && ((ListView) front(main).getView()
				.findViewById(R.id.attestation_pay_period_details_fragment_list_view)).getCount() == 14);
		ListView days = front(main).getView().findViewById(R.id.attestation_pay_period_details_fragment_list_view);
		// Each selection scrolls a day into view, and the text checks wait because that day's rows
		// are filled in after the selection.
		days.setSelection(8);
		waitFor("the day with a break", () -> texts(days).contains("7:00 AM\n") && texts(days).contains("Inventory\n") && texts(days).contains("Break\n"));
		days.setSelection(10);
		waitFor("the special pay", () -> texts(days).contains("Mileage:\n12.5\n") && texts(days).contains("Call-back mileage (km)\n"));
	}

	@Test
	public void noPayPeriods() throws Exception {
		// An empty "PayPeriods" array, set under the lock before sign-in, makes the app's first
		// load find no periods.
		synchronized (server) {
			server.data.put("PayPeriods", new JSONArray());
		}
		CalendarListActivity main = signIn();
		openSideMenu(main, R.id.side_menu_attestation_label);
		waitFor("the no-periods dialog", () -> latestDialog() != null && texts(latestDialog().getWindow().getDecorView()).contains("There are no pay periods to attest."));
	}

	private static ListView open(CalendarListActivity main) {
		openSideMenu(main, R.id.side_menu_attestation_label);
		ListView list = front(main).getView().findViewById(R.id.attestation_pay_periods_fragment_pull_to_refresh_list_view);
		// Returns only once three rows are laid out, so callers can index children 0 to 2
		// directly.
		waitFor("the pay periods", () -> list.getChildCount() == 3);
		return list;
	}

	/** The employee's attestation of the pay period starting that many days from today, or null. */
	private JSONObject attestation(int day) {
		// The server's lock keeps the scan from overlapping requests that change the same data.
		// Starts are compared as instants, not as text, against midnight of that day.
		synchronized (server) {
			try {
				for (JSONObject a : server.each("Attestations"))
					if (StandInServer.instant(a.getString("Start")).equals(server.at(day, "00:00")))
						return a;
				return null;
			} catch (JSONException e) {
				// Wrapping the checked exception keeps the method usable inside the waitFor
				// conditions.
				throw new IllegalStateException(e);
			}
		}
	}
}
