/*
 * Exercises the punch screen. A test opens it from the side menu, taps one of its six tiles and
 * confirms, then checks the result dialogs together with the punches and time-card entries the
 * server stores. Failure paths are made by changing the server's data under its lock between
 * punches (removing a reason, turning off CanPunch, emptying Devices or PunchConfigurations) and
 * restoring it before a retry. waitForDialog polls the dialogs Robolectric records as shown,
 * newest first, for a showing one whose text contains the given string.
 */
package com.belratro.mobile.android.ess.activities.punching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class PunchTest extends StandInTest {

	/**
	 * The signed-in employee's ID; openEntry matches time-card entries on it.
	 */
	private static final String JDOE = "e0000000-0000-4000-8000-000000000001";

	@Test
	public void punchingInShowsTheGreetingAndStreak() throws Exception {
		CalendarListActivity main = signIn();
		GridView grid = open(main);
		// The tile order fixes the positions the tests pass to punch(): 0 punches in, 1 punches
		// out, 2 starts the lunch break and 4 is the call-back.
		assertTrue(texts(grid), texts(grid).startsWith("Punch in\nPunch out\nBreak in Lunch\nBreak out Lunch\nCall back in Call back\n"));
		punch(grid, 0, "Punch in");
		Dialog done = waitForDialog("Welcome!");
		assertTrue(texts(done.getWindow().getDecorView()).contains("Jane!"));
		// The greeting dialog carries the employee's streak figures as lines of text.
		assertTrue(texts(done.getWindow().getDecorView()).contains("2 days\n"));
		assertTrue(texts(done.getWindow().getDecorView()).contains("2 out of 3\n"));
		// A time-card entry with a Start and no End shows that the punch in reached the server.
		assertNotNull(openEntry());
	}

	@Test
	public void aPunchTheStateDoesNotAllowIsBlocked() throws Exception {
		CalendarListActivity main = signIn();
		punch(open(main), 1, "Punch out");
		waitForDialog("You are not allowed to punch at this time.");
		synchronized (server) {
			// The blocked punch-out is checked against the server's punch list at index 5.
			assertEquals(1, server.list("Punches").getJSONObject(5).getInt("ActionType"));
		}
	}

	@Test
	public void specialPayAfterACallBack() throws Exception {
		CalendarListActivity main = signIn();
		punch(open(main), 4, "Call back in Call back");
		Dialog pay = waitForDialog("Call-back mileage (km)");
		EditText amount = pay.findViewById(R.id.etxt_special_pay);
		// An empty amount and then "." are each rejected with an error on the field while the
		// dialog stays open; "12.5" is accepted and closes it.
		pay.findViewById(R.id.btn_special_pay).performClick();
		assertEquals("Please enter an amount.", amount.getError().toString());
		amount.setText(".");
		pay.findViewById(R.id.btn_special_pay).performClick();
		assertEquals("Please enter a valid amount.", amount.getError().toString());
		amount.setText("12.5");
		pay.findViewById(R.id.btn_special_pay).performClick();
		waitForDialog("Welcome!");
		assertFalse(pay.isShowing());
		synchronized (server) {
			JSONArray entries = server.list("TimeCardEntries");
			// The last time-card entry holds the amount as the string "12.5".
			assertEquals("12.5", entries.getJSONObject(entries.length() - 1).getString("Quantity"));
		}
	}

	@Test
	public void errorsThePunchRepliesCarry() throws Exception {
		CalendarListActivity main = signIn();
		GridView grid = open(main);
		JSONObject lunch;
		synchronized (server) {
			// The first reason is removed from the list while the lunch record is kept, so it can
			// be put back for the next punch.
			lunch = server.find("PunchReasons", "Name", "Lunch");
			server.list("PunchReasons").remove(0);
		}
		punch(grid, 2, "Break in Lunch");
		close(waitForDialog("The selected reason is no longer available."));

		JSONObject prefs;
		synchronized (server) {
			server.list("PunchReasons").put(lunch);
			// put returns the preferences object, which is kept so that CanPunch can be switched
			// back on.
			prefs = server.data.getJSONObject("Profiles").getJSONObject("Full").getJSONObject("EmployeeSSPreferences").put("CanPunch", false);
		}
		punch(grid, 0, "Punch in");
		close(waitForDialog("Your credentials are not valid."));

		JSONArray devices;
		synchronized (server) {
			prefs.put("CanPunch", true);
			devices = server.list("Devices");
			// An empty device list makes the punch fail with a retry offer; the devices are
			// restored before the positive button is pressed, so the retry succeeds.
			server.data.put("Devices", new JSONArray());
		}
		punch(grid, 0, "Punch in");
		AlertDialog retry = (AlertDialog) waitForDialog("The punch could not be recorded. Try again?");
		synchronized (server) {
			server.data.put("Devices", devices);
		}
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDialog("Welcome!");
		assertNotNull(openEntry());
	}

	@Test
	public void theOpeningChainOffersARetry() throws Exception {
		JSONArray configurations;
		synchronized (server) {
			configurations = server.list("PunchConfigurations");
			// With no configurations the chain that opens the screen fails and offers a retry.
			server.data.put("PunchConfigurations", new JSONArray());
		}
		CalendarListActivity main = signIn();
		openSideMenu(main, R.id.side_menu_punch_label);
		AlertDialog retry = (AlertDialog) waitForDialog("The punch reasons could not be updated. Try again?");
		// Declining closes the punch screen; opening it again gives the same offer, and accepting
		// it after the data is restored loads the tiles.
		retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the punch screen closed", () -> !(front(main) instanceof PunchListFragment));

		openSideMenu(main, R.id.side_menu_punch_label);
		AlertDialog again = (AlertDialog) waitForDialog("The punch reasons could not be updated. Try again?");
		synchronized (server) {
			server.data.put("PunchConfigurations", configurations);
		}
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GridView grid = front(main).getView().findViewById(R.id.punch_gridView);
		waitFor("the punch tiles", () -> grid.getChildCount() == 6);
	}

	private static GridView open(CalendarListActivity main) {
		openSideMenu(main, R.id.side_menu_punch_label);
		GridView grid = front(main).getView().findViewById(R.id.punch_gridView);
		// The screen is ready when all six tiles are laid out as children.
		waitFor("the punch tiles", () -> grid.getChildCount() == 6);
		return grid;
	}

	/** Taps a tile and confirms the punch. */
	private static void punch(GridView grid, int position, String label) {
		grid.performItemClick(grid.getChildAt(position), position, 0);
		// The confirmation dialog quotes the tile's label.
		AlertDialog confirm = (AlertDialog) waitForDialog("Do you want to record \"" + label + "\"?");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The showing dialog, latest first, with that text. */
	private static Dialog waitForDialog(String text) {
		// A one-element array lets the lambda hand its match back.
		Dialog[] found = new Dialog[1];
		waitFor("a dialog with " + text, () -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// Walks from the newest dialog back and stops at the first showing one whose text
			// matches.
			for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--)
				if (shown.get(i).isShowing() && texts(shown.get(i).getWindow().getDecorView()).contains(text))
					found[0] = shown.get(i);
			return found[0] != null;
		});
		return found[0];
	}

	private static void close(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
	}

	/** The employee's time-card entry a punch In opened and no punch Out closed, or null. */
	private JSONObject openEntry() throws JSONException {
		synchronized (server) {
			for (JSONObject e : server.each("TimeCardEntries"))
				if (e.getString("EmployeeID").equals(JDOE) && e.has("Start") && !e.has("End"))
					return e;
			return null;
		}
	}
}
