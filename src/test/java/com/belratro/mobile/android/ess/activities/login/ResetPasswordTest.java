/*
 * Tests the forgot-password dialog opened from the credential screen. A valid company and user
 * create a PasswordResets record on the server, while empty fields and an unknown user are
 * reported in the dialog and create none. openResetDialog walks from company entry to the dialog
 * fragment, reset fills both fields and clicks reset, and dialogText reads whatever the newest
 * showing dialog displays.
 */
package com.belratro.mobile.android.ess.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;

import org.junit.Test;

public class ResetPasswordTest extends StandInTest {

	@Test
	public void forgottenPasswordIsResetForTheUser() throws Exception {
		View dialog = openResetDialog();
		reset(dialog, "acme", "jdoe");
		waitFor("the success message", () -> dialogText().contains(dialog.getContext().getString(R.string.reset_password_dialog_fragment_success_message)));
		synchronized (server) {
			// The first reset record must name the signed-in employee's ID.
			assertEquals("e0000000-0000-4000-8000-000000000001", server.each("PasswordResets").get(0).getString("EmployeeID"));
		}
	}

	@Test
	public void resetNeedsCompanyAndUserTheServerKnows() throws Exception {
		View dialog = openResetDialog();
		reset(dialog, "", "jdoe");
		// Empty fields are reported without waiting, so the message is already showing when the
		// click returns.
		assertTrue(dialogText().contains(dialog.getContext().getString(R.string.login_screen_empty_company_name)));
		reset(dialog, "acme", "");
		assertTrue(dialogText().contains(dialog.getContext().getString(R.string.login_screen_empty_usermane)));
		reset(dialog, "acme", "nobody");
		// The unknown user is rejected only after the server replies, so this check waits.
		waitFor("the server's message", () -> dialogText().contains("There is no such user."));
		synchronized (server) {
			assertEquals(0, server.each("PasswordResets").size());
		}
	}

	/** The credential screen's "Forgot password" opens the reset dialog. */
	private View openResetDialog() {
		// The company must be entered before the credential screen with its forgot-password button
		// appears.
		LoginScreenActivity login = enterCompany("acme");
		waitFor("the credential screen", () -> login.findViewById(R.id.login_button) != null);
		login.findViewById(R.id.credential_login_fragment_forgot_password_button).performClick();
		waitFor("the reset dialog", () -> login.getSupportFragmentManager().findFragmentByTag("RESET_PASSWORD_DIALOG_FRAGMENT") != null);
		// requireView throws if the dialog fragment has no view yet.
		return ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("RESET_PASSWORD_DIALOG_FRAGMENT")).requireView();
	}

	private static void reset(View dialog, String company, String user) {
		((EditText) dialog.findViewById(R.id.reset_password_dialog_fragment_company_name_editText)).setText(company);
		((EditText) dialog.findViewById(R.id.reset_password_dialog_fragment_username_editText)).setText(user);
		dialog.findViewById(R.id.reset_password_dialog_fragment_reset_button).performClick();
	}

	private static String dialogText() {
		// An empty string when no dialog is showing keeps contains checks false instead of failing
		// on null.
		return latestDialog() == null || !latestDialog().isShowing() ? "" : texts(latestDialog().getWindow().getDecorView());
	}
}
