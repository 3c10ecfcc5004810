/*
 * Drives the main screen's background checks against a test server: each test signs in, edits the
 * server's records, then pauses and resumes the activity so the checks run again. The first test
 * raises the company's version and then its minimum version, and expects first the optional and
 * then the mandatory update dialog. The second checks the device record the app registered and the
 * time-zone banner shown after a unit is picked. The third makes the server refuse a unit, then
 * cuts and restores the network, and checks the error dialog and the connection banners. Dialogs
 * and banners are found by their visible text.
 */
package com.belratro.mobile.android.ess.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ParentActivityTest extends StandInTest {

	@Test
	public void returningToTheAppChecksForUpdates() throws Exception {
		CalendarListActivity main = signIn();
		// Waits until the app has stored a ping time, so the first check has run before the
		// company record changes.
		waitFor("the first background check", () -> ESSPreferences.LastPingDeviceUpdateTime() != null);
		// Edits to the server's records are made while holding the server object's monitor, the
		// same lock the tests take before reading those records.
		synchronized (server) {
			server.find("Companies", "Name", "acme").put("Version", "4.7");
		}
		returnTo(main);
		waitFor("the optional update dialog", () -> dialogText().contains(main.getString(R.string.update_app_dialog_title)));
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// Turning the optional update down with the negative button records that the message was
		// shown.
		assertTrue(ESSPreferences.updateMessageShown());
		synchronized (server) {
			server.find("Companies", "Name", "acme").put("MinVersion", "9.0");
		}
		returnTo(main);
		waitFor("the mandatory update dialog", () -> dialogText().contains(main.getString(R.string.mandatory_update_app_dialog_title)));
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// With a minimum version above the app's own, the update is mandatory, and turning it down
		// finishes the main screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void backgroundCheckRegistersTheDeviceAndWarnsOfTimeZones() throws Exception {
		CalendarListActivity main = signIn();
		waitFor("the device to be registered", () -> ESSPreferences.LastPingDeviceUpdateTime() != null);
		synchronized (server) {
			JSONObject device = server.find("Devices", "EmployeeID", "e0000000-0000-4000-8000-000000000001");
			// The device ID the app stored must equal the ID of the server's device record for the
			// signed-in employee.
			assertEquals(device.getString("ID"), ESSPreferences.DeviceID().toString());
			assertTrue(device.has("LastPing"));
		}
		DialogFragment picker = openPicker(main);
		ListView units = picker.requireView().findViewById(R.id.organizational_unit_picker_dialog_fragment_listview);
		// Row 2 is the third of the three units that openPicker waits for; the save button then
		// stores it.
		units.performItemClick(null, 2, units.getItemIdAtPosition(2));
		picker.requireView().findViewById(R.id.organizational_unit_picker_dialog_fragment_save_button).performClick();
		waitFor("the picker to close", () -> !picker.isAdded());
		returnTo(main);
		String conflict = main.getString(R.string.parent_activity_organizational_unit_timezone_conflict_message);
		// After the resume, the conflict message shows as a banner on the activity's window;
		// tapping it opens the unit picker again and removes the banner.
		waitFor("the time-zone banner", () -> banner(main, conflict) != null);
		tap(banner(main, conflict));
		waitFor("the unit picker", () -> main.getSupportFragmentManager().findFragmentByTag("OrganizationalUnitPickerDialogFragment") != null);
		waitFor("the banner to go", () -> banner(main, conflict) == null);
	}

	@Test
	public void serverErrorsAndLostConnectionsShowOnTheMainScreen() throws Exception {
		CalendarListActivity main = signIn();
		DialogFragment picker = openPicker(main);
		synchronized (server) {
			// Limiting the employee to a single unit before the save makes the server refuse the
			// pick with the message awaited below.
			server.find("Employees", "UserName", "jdoe").put("Units", new JSONArray().put("0a000000-0000-4000-8000-000000000001"));
		}
		ListView units = picker.requireView().findViewById(R.id.organizational_unit_picker_dialog_fragment_listview);
		units.performItemClick(null, 2, units.getItemIdAtPosition(2));
		View save = picker.requireView().findViewById(R.id.organizational_unit_picker_dialog_fragment_save_button);
		save.performClick();
		waitFor("the server's message", () -> dialogText().contains("You cannot select that organizational unit."));
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network reported as disconnected, the same save leads to the offline
		// banner.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		save.performClick();
		String offline = main.getString(R.string.parent_activity_no_connection_message);
		waitFor("the offline banner", () -> banner(main, offline) != null);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Saving once the network is back shows the back-online banner, and the offline banner
		// must be gone.
		save.performClick();
		waitFor("the back-online banner", () -> banner(main, main.getString(R.string.parent_activity_back_online_message)) != null);
		assertNull(banner(main, offline));
	}

	/** The user switches away and back: the activity pauses and resumes. */
	private static void returnTo(CalendarListActivity main) {
		// callActivityOnResume runs only onResume, so the protected onPostResume is called by
		// reflection to finish the resume as the system does.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		ReflectionHelpers.callInstanceMethod(main, "onPostResume");
	}

	private static DialogFragment openPicker(CalendarListActivity main) {
		openSideMenu(main, R.id.side_menu_organizational_unit_picker_label);
		DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("OrganizationalUnitPickerDialogFragment");
		ListView units = picker.requireView().findViewById(R.id.organizational_unit_picker_dialog_fragment_listview);
		// The list fills after the activity asks for it, so the picker is returned only once all
		// three units are in it.
		waitFor("the units", () -> units.getCount() == 3);
		return picker;
	}

	/** The banner showing that text on the activity's window, or null. */
	private static TextView banner(CalendarListActivity main, String text) {
		return find(main.getWindow().getDecorView(), text);
	}

	private static TextView find(View view, String text) {
		// Searches depth-first, each parent before its children; the first view whose whole text
		// equals the string wins, and null means no such view.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps a banner: its click listener sits on the banner's frame around the text. */
	private static void tap(View view) {
		// The text view itself has no listener, so the climb goes up through the parents until it
		// reaches one that has a listener.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static String dialogText() {
		// Gives empty text when no dialog is showing, so the contains checks inside waitFor keep
		// polling instead of throwing.
		return latestDialog() == null || !latestDialog().isShowing() ? "" : texts(latestDialog().getWindow().getDecorView());
	}
}
