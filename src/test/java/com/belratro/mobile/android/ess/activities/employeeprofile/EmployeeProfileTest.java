/*
 * Covers the employee profile opened from the side menu's display name, and the permission flags
 * that hide it and other menu entries. The first test reads the four contact rows, edits the
 * editable mobile number, registers, and checks the EmployeeContacts record on the server. The
 * second turns off three flags in the Full profile's EmployeeSSPreferences before signIn and
 * checks that the screens stay out of reach.
 */
package com.belratro.mobile.android.ess.activities.employeeprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;

import org.json.JSONObject;
import org.junit.Test;

public class EmployeeProfileTest extends StandInTest {

	@Test
	public void editingMyContacts() throws Exception {
		CalendarListActivity main = signIn();
		EmployeeProfileFragment profile = (EmployeeProfileFragment) openSideMenu(main, R.id.side_menu_display_name);
		ViewGroup rows = profile.getView().findViewById(R.id.employee_profile_fragment_linearLayout);
		// Rows arrive with the server's reply, so the test waits until exactly four are present.
		waitFor("the contacts", () -> rows.getChildCount() == 4);
		assertEquals("+30 210 555 0101", ((EditText) rows.getChildAt(0)).getText().toString());
		// The second row's label shows as its hint.
		assertEquals("Mobile phone", ((EditText) rows.getChildAt(1)).getHint().toString());
		// The e-mail may only be seen and the address not even that: neither can be edited.
		assertFalse(rows.getChildAt(2) instanceof EditText);
		assertFalse(rows.getChildAt(3) instanceof EditText);
		assertTrue(texts(rows).contains("jane.doe@acme.example"));

		((EditText) rows.getChildAt(1)).setText("+30 690 000 0001");
		// Registering sends the edit and closes the profile; the server record is checked only
		// after it closes.
		profile.getView().findViewById(R.id.employee_profile_fragment_register_button).performClick();
		waitFor("the profile to close", () -> !(front(main) instanceof EmployeeProfileFragment));
		synchronized (server) {
			// The mobile number is looked up by its contact ID and must hold the value typed
			// above.
			JSONObject mobile = server.find("EmployeeContacts", "ID", "c0000000-0000-4000-8000-000000000002");
			assertEquals("+30 690 000 0001", mobile.getString("Value"));
		}
	}

	@Test
	public void screensWithoutTheirPermission() throws Exception {
		synchronized (server) {
			JSONObject permissions = server.data.getJSONObject("Profiles").getJSONObject("Full").getJSONObject("EmployeeSSPreferences");
			permissions.put("CanSeeEmployeeProfile", false).put("CanSeeMessagesInbox", false).put("CanSeePreferenceForms", false);
		}
		CalendarListActivity main = signIn();
		// The side menu entry can still be tapped, but without the permission the profile fragment
		// never comes to the front.
		assertFalse(openSideMenu(main, R.id.side_menu_display_name) instanceof EmployeeProfileFragment);
		assertEquals(View.GONE, main.findViewById(R.id.side_menu_messages_inbox_label).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.side_menu_preference_forms_label).getVisibility());
	}
}
