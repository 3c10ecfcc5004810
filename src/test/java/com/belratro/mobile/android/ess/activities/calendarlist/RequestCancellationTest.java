/*
 * Drives the calendar list through requesting cancellation of approved leave and checks the result
 * in the server's Leaves records under different leave preferences. A test may first change the
 * Full profile's LeavePreferences with leavePreference. It then signs in, taps an event and picks
 * "Request cancellation" from the event's menu. period creates three leaves sharing one random
 * group before sign-in. requested reads CancellationRequestTime back under the server's lock, and
 * confirmation waits for the multi-day dialog whose buttons decide which days are cancelled.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import static com.belratro.mobile.android.ess.activities.calendarlist.ModifyLeaveTest.ANNUAL;
import static com.belratro.mobile.android.ess.activities.calendarlist.ModifyLeaveTest.leave;
import static com.belratro.mobile.android.ess.activities.calendarlist.ModifyLeaveTest.tapEvent;
import static com.belratro.mobile.android.ess.activities.calendarlist.ModifyLeaveTest.tapRow;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;

import org.json.JSONException;
import org.junit.Test;

import java.util.UUID;

import standin.StandInServer;

public class RequestCancellationTest extends StandInTest {

	/**
	 * The leave's ID is compared case-insensitively with the app's event IDs, so a difference in
	 * letter case between server and app does not matter.
	 */
	public static final String APPROVED = "1ea00000-0000-4000-8000-000000000001";

	@Test
	public void requestingTheCancellationOfAnApprovedLeave() throws Exception {
		CalendarListActivity main = signIn();
		tapEvent(main, APPROVED);
		choose("Request cancellation");
		// The second tap below can only find its row once the server records the request, so this
		// wait comes first.
		waitFor("the request", () -> requested(server, APPROVED));
		// The row must match the ID and also carry a non-null CancellationRequestTime. The tap
		// therefore lands only after the list has reloaded with the request, and this time it
		// should open the details instead of the menu.
		tapRow(main, e -> APPROVED.equalsIgnoreCase(String.valueOf(e.getEventID())) && !e.getEventMetadata().isNull("CancellationRequestTime"));
		waitFor("the event details instead of the menu", () -> front(main) instanceof EventDetailsFragment);
	}

	@Test
	public void withoutCancellationRequestsAnApprovedLeaveShowsItsDetails() throws Exception {
		leavePreference("EnableLeaveCancellationRequest", false);
		CalendarListActivity main = signIn();
		tapEvent(main, APPROVED);
		waitFor("the event details", () -> front(main) instanceof EventDetailsFragment);
		// With the preference off, tapping the leave opens its details directly, and no
		// cancellation reaches the server.
		assertFalse(requested(server, APPROVED));
	}

	@Test
	public void dayPolicyCancelsTheChosenDayAtOnce() throws Exception {
		String[] days = period();
		// Policy 0 cancels only the tapped day, with no confirmation dialog.
		leavePreference("RequestPartCancellationPolicyType", 0);
		CalendarListActivity main = signIn();
		request(main, days[0]);
		waitFor("the request", () -> requested(server, days[0]));
		assertFalse(requested(server, days[1]) || requested(server, days[2]));
	}

	@Test
	public void entirePeriodPolicyAsksAndCancelsEveryDay() throws Exception {
		String[] days = period();
		leavePreference("RequestPartCancellationPolicyType", 1);
		CalendarListActivity main = signIn();
		request(main, days[1]);
		// The negative button dismisses without sending anything, so the assertion below needs no
		// wait.
		confirmation().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(requested(server, days[1]));
		request(main, days[1]);
		confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the requests", () -> requested(server, days[0]) && requested(server, days[1]) && requested(server, days[2]));
	}

	@Test
	public void dayOrEntirePeriodPolicyLetsTheUserChoose() throws Exception {
		// The policy preference is left as the profile holds it. The dialog then offers three
		// choices: negative dismisses, positive cancels only the selected day, and neutral covers
		// the rest of the period. In this test days[0] is already requested before the neutral
		// button is used.
		String[] days = period();
		CalendarListActivity main = signIn();
		request(main, days[0]);
		AlertDialog dialog = confirmation();
		// The dialog's decor view is searched for the "Selected day" wording, which the
		// entire-period test does not check.
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Selected day"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		request(main, days[0]);
		confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the day's request", () -> requested(server, days[0]));
		assertFalse(requested(server, days[1]) || requested(server, days[2]));
		request(main, days[1]);
		confirmation().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor("the other days' requests", () -> requested(server, days[1]) && requested(server, days[2]));
	}

	/** Three approved days of one leave: the IDs of its leaves on days 2, 3 and 6. */
	private String[] period() throws Exception {
		// A fresh random group per call ties the three leaves into one period that no other test
		// shares.
		String group = UUID.randomUUID().toString();
		return new String[] {leave(server, 2, 3, ANNUAL, group), leave(server, 3, 3, ANNUAL, group), leave(server, 6, 3, ANNUAL, group)};
	}

	/**
	 * Shared by the policy tests: opens the event's menu and picks the cancellation item, which
	 * may or may not bring up the confirmation.
	 */
	private static void request(CalendarListActivity main, String id) {
		tapEvent(main, id);
		choose("Request cancellation");
	}

	private static AlertDialog confirmation() {
		// latestDialog is read again at each check because a newer dialog can replace it while
		// waiting.
		waitFor("the confirmation", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
				&& texts(latestDialog().getWindow().getDecorView()).contains("This leave spans several days."));
		return (AlertDialog) latestDialog();
	}

	/** Whether the leave's cancellation is requested on the server. */
	public static boolean requested(StandInServer server, String id) {
		// Reads under the server's monitor, as every access to the server's data in these tests
		// does.
		synchronized (server) {
			try {
				return !server.find("Leaves", "ID", id).isNull("CancellationRequestTime");
			} catch (JSONException e) {
				// The checked JSONException becomes unchecked, so waitFor conditions can call this
				// method.
				throw new IllegalStateException(e);
			}
		}
	}

	private void leavePreference(String name, Object value) throws Exception {
		// Tests call this before signIn, and put overwrites any value the profile already holds
		// under that name.
		synchronized (server) {
			server.data.getJSONObject("Profiles").getJSONObject("Full").getJSONObject("LeavePreferences").put(name, value);
		}
	}
}
