package com.belratro.mobile.android.ess.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.login.LoginScreenActivity;
import com.belratro.mobile.android.ess.preferences.OrganizationalUnitPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OrganizationalUnitPickerTest extends StandInTest {

	/**
	 * Unit IDs expected in jdoe's stored SelectedUnits; the first test implies that WAREHOUSE is
	 * the unit at position 1.
	 */
	private static final String MAIN_STORE = "0a000000-0000-4000-8000-000000000001", WAREHOUSE = "0a000000-0000-4000-8000-000000000002";

	@Test
	public void pickedUnitsBecomeTheSelection() throws Exception {
		CalendarListActivity main = signIn();
		DialogFragment picker = openPicker(main);
		ListView units = picker.requireView().findViewById(R.id.organizational_unit_picker_dialog_fragment_listview);
		assertEquals("Main Store", units.getItemAtPosition(0).toString());
		assertEquals("Athens Office", units.getItemAtPosition(2).toString());
		// At sign-in only Main Store is checked, which the validation test also relies on when it
		// expects one stored unit.
		assertTrue(units.isItemChecked(0));
		// Tapping position 1 adds that unit while Main Store stays checked, which leaves two
		// selected units.
		tapAndSave(picker, 1);
		waitFor("the picker to close", () -> !picker.isAdded());
		assertEquals(2, OrganizationalUnitPreferences.SelectedOrganizationalUnits().size());
		synchronized (server) {
			// The arrays are compared as JSON text, so the stored order must be Main Store first
			// and then the warehouse.
			assertEquals(new JSONArray().put(MAIN_STORE).put(WAREHOUSE).toString(),
					server.find("Employees", "UserName", "jdoe").getJSONArray("SelectedUnits").toString());
		}
	}

	@Test
	public void reopeningTheAppKeepsTheSignInAndTheChosenUnits() throws Exception {
		CalendarListActivity main = signIn();
		DialogFragment picker = openPicker(main);
		// Each tap toggles a row: starting from {0}, tapping 0, 1 and 2 leaves {1, 2} checked.
		tapAndSave(picker, 0, 1, 2);
		waitFor("the picker to close", () -> !picker.isAdded());
		endProcess();
		// Runs the application's startup again after the process ends, as a fresh launch would.
		RuntimeEnvironment.getApplication().onCreate();
		// The new login screen is expected to lead on to the calendar list without signing in
		// again, which shows the sign-in was kept.
		CalendarListActivity reopened = openStarted(Robolectric.buildActivity(LoginScreenActivity.class).setup().get(), CalendarListActivity.class);
		ListView schedule = reopened.findViewById(R.id.calendar_list_pull_to_refresh_list);
		waitFor("the schedule", () -> schedule.getCount() > 0);
		ListView units = openPicker(reopened).requireView().findViewById(R.id.organizational_unit_picker_dialog_fragment_listview);
		assertFalse(units.isItemChecked(0));
		assertTrue(units.isItemChecked(1));
		assertTrue(units.isItemChecked(2));
	}

	@Test
	public void pickerNeedsOneCheckedUnit() throws Exception {
		CalendarListActivity main = signIn();
		DialogFragment picker = openPicker(main);
		// Unchecking the only checked unit leaves nothing checked, so Save has to be refused.
		tapAndSave(picker, 0);
		waitFor("the validation message", () -> latestDialog().isShowing()
				&& texts(latestDialog().getWindow().getDecorView()).contains(main.getString(R.string.organizational_unit_picker_dialog_fragment_validation_text)));
		assertTrue(picker.isAdded());
		synchronized (server) {
			// The refused save leaves the server's single stored unit as it was.
			assertEquals(1, server.find("Employees", "UserName", "jdoe").getJSONArray("SelectedUnits").length());
		}
	}

	@Test
	public void pickerIsHiddenFromSomeoneWithOneUnit() throws Exception {
		synchronized (server) {
			// Changed before signIn so that the app loads an employee with a single unit.
			server.find("Employees", "UserName", "jdoe").put("Units", new JSONArray().put(MAIN_STORE));
		}
		CalendarListActivity main = signIn();
		assertEquals(View.GONE, main.findViewById(R.id.side_menu_organizational_unit_picker_label).getVisibility());
	}

	/** Taps the units at those positions, which checks or unchecks them, then Save. */
	private static void tapAndSave(DialogFragment picker, int... positions) {
		ListView units = picker.requireView().findViewById(R.id.organizational_unit_picker_dialog_fragment_listview);
		for (int position : positions) {
			// The adapter's item ID is passed, so the click listener gets the same ID a real tap
			// would give.
			units.performItemClick(null, position, units.getItemIdAtPosition(position));
		}
		picker.requireView().findViewById(R.id.organizational_unit_picker_dialog_fragment_save_button).performClick();
	}

	/** Opens the picker from the side menu and waits for its units. */
	private static DialogFragment openPicker(CalendarListActivity main) {
		// Checked first so that a hidden menu entry fails here with a clear assertion rather than
		// later.
		assertEquals(View.VISIBLE, main.findViewById(R.id.side_menu_organizational_unit_picker_label).getVisibility());
		openSideMenu(main, R.id.side_menu_organizational_unit_picker_label);
		DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("OrganizationalUnitPickerDialogFragment");
		ListView units = picker.requireView().findViewById(R.id.organizational_unit_picker_dialog_fragment_listview);
		// Every test expects the picker to list three units for jdoe.
		waitFor("the units", () -> units.getCount() == 3);
		return picker;
	}
}
