/*
 * Walks from the company step of the login screen to the registration screen. It fills the
 * six-field form and checks two things: a successful request stored in the server's
 * AccessRequests, and the two validation messages that stop a request from being sent. Fields are
 * set by their position in the form layout, in the order hints() reports them.
 */
package com.belratro.mobile.android.ess.activities.registration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.login.LoginScreenActivity;

import org.json.JSONObject;
import org.junit.Test;

public class RegistrationTest extends StandInTest {

	@Test
	public void registrationRequestReachesTheCompany() throws Exception {
		RegistrationScreenActivity registration = openRegistration();
		LinearLayout form = registration.findViewById(R.id.registration_user_info_fragment_linearLayout);
		// fill() relies on this field order.
		assertEquals("Username\nPassword\nConfirm password\nFirst name\nLast name\nEmployee number\n", hints(form));
		fill(form, "mlopez", "pw1", "pw1", "Maria", "Lopez", "1234");
		registration.findViewById(R.id.registration_user_info_fragment_register_button).performClick();
		// dialogText() yields an empty string while no dialog is showing, so the wait simply keeps
		// polling.
		waitFor("the thank-you dialog", () -> dialogText().contains(registration.getString(R.string.registration_user_info_fragment_success_message)));
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Running the main looper lets the dialog's button handler run, and that handler finishes
		// the activity.
		shadowOf(getMainLooper()).idle();
		assertTrue(registration.isFinishing());
		synchronized (server) {
			JSONObject request = server.each("AccessRequests").get(0);
			assertEquals("mlopez", request.getString("UserName"));
			assertEquals("pw1", request.getString("Password"));
			// Data holds key/value pairs; index 2 is the employee number, keyed by the same label
			// the field shows as its hint.
			assertEquals("{\"Value\":\"1234\",\"Key\":\"Employee number\"}", request.getJSONArray("Data").getJSONObject(2).toString());
		}
	}

	@Test
	public void registrationNeedsEveryFieldAndMatchingPasswords() throws Exception {
		RegistrationScreenActivity registration = openRegistration();
		LinearLayout form = registration.findViewById(R.id.registration_user_info_fragment_linearLayout);
		// An empty last name must trigger the fields message.
		fill(form, "mlopez", "pw1", "pw1", "Maria", "", "1234");
		registration.findViewById(R.id.registration_user_info_fragment_register_button).performClick();
		// The validation dialog is already showing right after the click, with no wait needed.
		assertTrue(dialogText().contains(registration.getString(R.string.registration_user_info_fragment_validation)));
		fill(form, "mlopez", "pw1", "pw2", "Maria", "Lopez", "1234");
		registration.findViewById(R.id.registration_user_info_fragment_register_button).performClick();
		// Passwords that differ must trigger their own message.
		assertTrue(dialogText().contains(registration.getString(R.string.registration_user_info_fragment_passwords_validation)));
		synchronized (server) {
			// Neither rejected attempt may reach the server.
			assertEquals(0, server.each("AccessRequests").size());
		}
	}

	/** The credential screen's "Register" opens the form the company asks for. */
	private RegistrationScreenActivity openRegistration() {
		LoginScreenActivity login = enterCompany("acme");
		waitFor("the credential screen", () -> login.findViewById(R.id.login_button) != null);
		login.findViewById(R.id.credential_login_fragment_register_button).performClick();
		// openStarted returns the registration activity that the login screen launched.
		RegistrationScreenActivity registration = openStarted(login, RegistrationScreenActivity.class);
		waitFor("the registration form", () -> registration.findViewById(R.id.registration_user_info_fragment_register_button) != null);
		return registration;
	}

	private static String hints(LinearLayout form) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < form.getChildCount(); i++) {
			out.append(((EditText) form.getChildAt(i)).getHint()).append('\n');
		}
		return out.toString();
	}

	/**
	 * Only as many fields as values given are set; any further fields keep their text.
	 */
	private static void fill(LinearLayout form, String... values) {
		for (int i = 0; i < values.length; i++) {
			((EditText) form.getChildAt(i)).setText(values[i]);
		}
	}

	private static String dialogText() {
		// A dialog that is missing or dismissed counts as no text.
		return latestDialog() == null || !latestDialog().isShowing() ? "" : texts(latestDialog().getWindow().getDecorView());
	}
}
