/*
 * Covers how the app copes with lapsed server state. An expired session is renewed by a silent
 * sign-in. A failed silent sign-in and a rejected re-login both end at LoginScreenActivity. A
 * lapsed sign-in token brings up a password dialog, and the logout menu entry ends the server
 * session. Each test expires tokens with server.expire and then triggers a server call by opening
 * the organizational unit picker through openUnits. holdsLiveSession matches the app's stored
 * session cookie against the server's tokens, and liveSessions counts the tokens whose Kind is
 * session.
 */
package com.belratro.mobile.android.ess.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.cookie.Cookie;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class SessionTest extends StandInTest {

	@Test
	public void expiredSessionIsRenewedSilently() throws Exception {
		CalendarListActivity main = signIn();
		// Only the session lapses; the sign-in token stays valid for the silent renewal.
		server.expire("session");
		ListView units = openUnits(main);
		// Three units listing means the call went through after the renewal.
		waitFor("the units after the silent sign-in", () -> units.getCount() == 3);
		assertTrue(ESSPreferences.IsLoggedIn());
		assertTrue(holdsLiveSession());
	}

	@Test
	public void failedSilentSignInLogsOut() throws Exception {
		CalendarListActivity main = signIn();
		synchronized (server) {
			// The company's Version is blanked before the session lapses, and the test expects the
			// silent sign-in that follows to fail.
			server.find("Companies", "Name", "acme").put("Version", "");
		}
		server.expire("session");
		openUnits(main);
		waitFor("the login screen", () -> main.isFinishing());
		// Logging out finishes this activity and starts LoginScreenActivity as the next activity.
		assertEquals(LoginScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ESSPreferences.IsLoggedIn());
	}

	@Test
	public void expiredSignInAsksForThePasswordAgain() throws Exception {
		CalendarListActivity main = signIn();
		DialogFragment dialog = expireSignIn(main);
		relogin(dialog, "acme", "jdoe", "secret");
		// The dialog leaves the fragment manager once the new sign-in succeeds, and the activity
		// keeps running.
		waitFor("the dialog to close", () -> !dialog.isAdded());
		assertFalse(main.isFinishing());
		assertTrue(ESSPreferences.IsLoggedIn());
		assertTrue(holdsLiveSession());
	}

	@Test
	public void signInDialogChecksItsFieldsAndTheUser() throws Exception {
		CalendarListActivity main = signIn();
		DialogFragment dialog = expireSignIn(main);
		relogin(dialog, "", "jdoe", "secret");
		// Each empty field is reported by a toast before anything is sent, so no wait is needed.
		assertEquals(main.getString(R.string.login_screen_empty_company_name), ShadowToast.getTextOfLatestToast());
		relogin(dialog, "acme", "", "secret");
		assertEquals(main.getString(R.string.login_screen_empty_usermane), ShadowToast.getTextOfLatestToast());
		// With the company blank but the user written as user@company, the complaint concerns the
		// password, not the company.
		relogin(dialog, "", "jdoe@acme", "");
		assertEquals(main.getString(R.string.login_screen_empty_password), ShadowToast.getTextOfLatestToast());
		// A user the server does not know fails the re-login, which logs out.
		relogin(dialog, "acme", "ssmith", "secret");
		waitFor("the login screen", () -> main.isFinishing());
		assertEquals(LoginScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ESSPreferences.IsLoggedIn());
	}

	@Test
	public void logoutEndsTheSessionAndShowsTheCompanyScreen() throws Exception {
		CalendarListActivity main = signIn();
		main.findViewById(R.id.side_menu_logout_label).performClick();
		waitFor("the login screen", () -> main.isFinishing());
		assertEquals(LoginScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ESSPreferences.IsLoggedIn());
		// Ending the server session happens after the screen change, so it is waited for
		// separately.
		waitFor("the server session to end", () -> liveSessions() == 0);
	}

	/** Lets session and sign-in token lapse; the next call brings up the sign-in dialog. */
	private DialogFragment expireSignIn(CalendarListActivity main) throws Exception {
		// Both the session and the sign-in token must lapse for the dialog to appear; with only
		// the session gone, the renewal is silent.
		server.expire("session");
		server.expire("login");
		openUnits(main);
		waitFor("the sign-in dialog", () -> main.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG_FRAGMENT") != null);
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG_FRAGMENT");
	}

	private static ListView openUnits(CalendarListActivity main) {
		openSideMenu(main, R.id.side_menu_organizational_unit_picker_label);
		// requireView below throws if the picker fragment has not been shown.
		Fragment picker = main.getSupportFragmentManager().findFragmentByTag("OrganizationalUnitPickerDialogFragment");
		return picker.requireView().findViewById(R.id.organizational_unit_picker_dialog_fragment_listview);
	}

	private static void relogin(DialogFragment dialog, String company, String user, String password) {
		((EditText) dialog.requireView().findViewById(R.id.login_dialog_fragment_credentials_company_name_editText)).setText(company);
		((EditText) dialog.requireView().findViewById(R.id.login_dialog_fragment_credentials_username_editText)).setText(user);
		((EditText) dialog.requireView().findViewById(R.id.login_dialog_fragment_credentials_password_editText)).setText(password);
		// All three fields are filled on every call, so each call replaces the previous attempt's
		// values.
		dialog.requireView().findViewById(R.id.login_dialog_fragment_login_button).performClick();
	}

	/** Whether the session cookie the app keeps is live on the server. */
	private boolean holdsLiveSession() {
		// A new PersistentCookieStore on the application reads the cookies the app stored.
		for (Cookie c : new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies()) {
			if (c.getName().equals(StandInServer.SESSION_COOKIE)) {
				synchronized (server) {
					// The cookie's value must match a live server token of kind session.
					return server.token(c.getValue(), "session") != null;
				}
			}
		}
		// No session cookie at all counts as no live session.
		return false;
	}

	/** Live sessions on the server. */
	private int liveSessions() {
		synchronized (server) {
			int n = 0;
			for (JSONObject t : server.tokens.values()) {
				// optString gives an empty string when Kind is absent, so such tokens are not
				// counted.
				n += t.optString("Kind").equals("session") ? 1 : 0;
			}
			return n;
		}
	}
}
