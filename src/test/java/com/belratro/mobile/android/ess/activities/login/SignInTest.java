/*
 * Runs the app's sign-in flows end to end under Robolectric against the local HTTP server held in
 * the inherited `server` field: company and server entry, version checks, credential checks, and
 * SAML and OpenID sign-in. Each test edits the server's JSON data under its lock before the app
 * reads it. The app answers through background work, so results are polled with `waitFor` rather
 * than asserted at once. In the SAML and OpenID tests the test makes the browser's HTTP requests
 * itself and hands the results back through the WebView client or AppAuth's activity.
 */
package com.belratro.mobile.android.ess.activities.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.constants.ServerConstants;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInTest extends StandInTest {

	@Test
	public void credentialSignInLandsOnTheSchedule() {
		CalendarListActivity main = signIn();
		assertTrue(ESSPreferences.IsLoggedIn());
		// The shift text appears only after the schedule has loaded in the background, so it is
		// polled rather than checked straight after `signIn`.
		waitFor("today's shift", () -> texts(main.findViewById(R.id.calendar_list_activity_root_layout)).contains("7:00 AM - 3:00 PM"));
	}

	@Test
	public void companyAndServerLeadToTheCredentialScreen() {
		LoginScreenActivity login = enterCompany("acme");
		waitFor("the credential screen", () -> login.findViewById(R.id.login_button) != null);
		// Both URLs come from the entered server: the root is the server URL as typed, and for the
		// company acme the installation URL is that root plus `/c/acme`.
		assertEquals(server.url(), ESSPreferences.RootURL());
		assertEquals(server.url() + "/c/acme", ESSPreferences.InstallationURL());
		assertEquals("acme", ESSPreferences.DomainName());
		// With the company's default data the register button shows;
		// `credentialScreenChecksItsFields` turns registration off and expects it hidden.
		assertEquals(View.VISIBLE, login.findViewById(R.id.credential_login_fragment_register_button).getVisibility());
	}

	@Test
	public void serverFieldShowsAfterFiveTapsAndResets() {
		LoginScreenActivity login = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
		EditText url = login.findViewById(R.id.domain_validation_fragment_url_editText);
		// Four taps on the root view leave the server field hidden and the fifth shows it, so the
		// threshold is exactly five.
		tap(login, 4);
		assertEquals(View.GONE, url.getVisibility());
		tap(login, 1);
		assertEquals(View.VISIBLE, url.getVisibility());
		// Any other address is replaced by the reset button with the default from
		// `ServerConstants`, and a toast confirms the restore.
		url.setText("http://elsewhere");
		login.findViewById(R.id.domain_validation_fragment_url_editText_reset_button).performClick();
		assertEquals(ServerConstants.getWebServer(), url.getText().toString());
		assertEquals(login.getString(R.string.login_screen_url_restore_toast_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void companyScreenRejectsEmptyFieldsAndUnknownCompanies() throws Exception {
		LoginScreenActivity login = enterCompany("");
		assertEquals(login.getString(R.string.login_screen_empty_company_name), ShadowToast.getTextOfLatestToast());
		// Both fields are checked: an empty URL with a filled company gives its own toast.
		next(login, "", "acme");
		assertEquals(login.getString(R.string.login_screen_empty_url), ShadowToast.getTextOfLatestToast());
		// An unknown company passes the local checks, so the rejection arrives from the server as
		// a dialog and must be polled.
		next(login, server.url(), "nosuch");
		waitFor("the unknown-company dialog", () -> dialogText().contains(login.getString(R.string.domain_validation_fragment_company_field_not_valid)));
		synchronized (server) {
			// Blanking the company's Version leaves nothing to compare, which ends on the settings
			// error dialog instead of the credential screen.
			server.find("Companies", "Name", "acme").put("Version", "");
		}
		next(login, server.url(), "acme");
		waitFor("the unreadable-versions dialog", () -> dialogText().contains(login.getString(R.string.settings_activity_error_alert_message)));
	}

	@Test
	public void olderVersionsAskForAnUpdate() throws Exception {
		synchronized (server) {
			// An older version than the app expects gives an optional update prompt that can be
			// dismissed.
			server.find("Companies", "Name", "acme").put("Version", "4.7");
		}
		LoginScreenActivity login = enterCompany("acme");
		waitFor("the optional update dialog", () -> dialogText().contains(login.getString(R.string.update_app_dialog_title)));
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dismissing the optional prompt still continues to the credential screen and records that
		// the message was shown.
		waitFor("the credential screen", () -> login.findViewById(R.id.login_button) != null);
		assertTrue(ESSPreferences.updateMessageShown());

		LoginScreenActivity legacy = enterCompany("legacycorp");
		// This company's data leads to the mandatory prompt, whose only way forward is the store.
		waitFor("the mandatory update dialog", () -> dialogText().contains(legacy.getString(R.string.mandatory_update_app_dialog_title)));
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's work is posted to the main looper, so it is drained before the started
		// activity is read.
		shadowOf(getMainLooper()).idle();
		// Accepting opens a `market:` URI and finishes the login screen, so the app can't be used
		// without updating.
		assertEquals("market", shadowOf(legacy).getNextStartedActivity().getData().getScheme());
		assertTrue(legacy.isFinishing());
	}

	@Test
	public void credentialScreenChecksItsFields() throws Exception {
		synchronized (server) {
			// Turning registration off for the company must hide the register button on the next
			// screen.
			server.find("Companies", "Name", "acme").put("UserRegistrationEnabled", false);
		}
		LoginScreenActivity login = enterCompany("acme");
		waitFor("the credential screen", () -> login.findViewById(R.id.login_button) != null);
		assertEquals(View.GONE, login.findViewById(R.id.credential_login_fragment_register_button).getVisibility());
		// A user name of one space is reported as empty.
		credentials(login, " ", "secret");
		assertEquals(login.getString(R.string.login_screen_empty_usermane), ShadowToast.getTextOfLatestToast());
		credentials(login, "jdoe", "");
		assertEquals(login.getString(R.string.login_screen_empty_password), ShadowToast.getTextOfLatestToast());
		credentials(login, "jdoe", "wrong");
		// The wrong-password text comes from the server's reply, and the logged-in flag must stay
		// false.
		waitFor("the wrong-password dialog", () -> dialogText().contains("Wrong user name or password."));
		assertFalse(ESSPreferences.IsLoggedIn());
	}

	@Test
	public void samlSignInTakesTheSessionOfTheSignInPage() throws Exception {
		LoginScreenActivity login = enterCompany("samlcorp");
		waitFor("the SAML page", () -> login.findViewById(R.id.saml_sso_login_webView) != null);
		WebView web = login.findViewById(R.id.saml_sso_login_webView);
		// The test is the browser: it posts the page's form and keeps the cookie it gets.
		URL page = new URL(shadowOf(web).getLastLoadedUrl());
		// The first `action="..."` attribute in the page is taken as the form's target.
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(read(page));
		assertTrue(action.find());
		// The action may be relative, so it is resolved against the page's own URL.
		URL consumer = new URL(page, action.group(1));
		HttpURLConnection post = (HttpURLConnection) consumer.openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write("user=klee&password=secret".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, post.getResponseCode());
		// The session cookie goes into the CookieManager under the consumer URL, where the app
		// reads it after the page finishes.
		CookieManager.getInstance().setCookie(consumer.toString(), post.getHeaderField("Set-Cookie"));
		// Robolectric's WebView loads nothing, so the client's `onPageFinished` is called by hand
		// for the consumer page.
		shadowOf(web).getWebViewClient().onPageFinished(web, consumer.toString());
		waitFor("the main screen to start", () -> shadowOf(login).peekNextStartedActivity() != null);
		openStarted(login, CalendarListActivity.class);
		assertEquals("Kim Lee", ESSPreferences.EmployeeName());
		// A SAML session is not flagged as the new infrastructure, unlike OpenID sign-in.
		assertFalse(ESSPreferences.IsNewInfra());
	}

	@Test
	public void openIdSignInExchangesTheCodeAndSignsInWithTheToken() throws Exception {
		openIdSignIn();
		assertEquals("Pat Kim", ESSPreferences.EmployeeName());
		assertTrue(ESSPreferences.IsNewInfra());
		assertNotNull(ESSPreferences.AuthState().getAccessToken());
	}

	@Test
	public void openIdLogoutRevokesTheTokens() throws Exception {
		CalendarListActivity main = openIdSignIn();
		main.findViewById(R.id.side_menu_logout_label).performClick();
		// Logout finishes the main screen first; the token checks follow separately.
		waitFor("the login screen", () -> main.isFinishing());
		// The revocations run on a background task after the main screen has finished.
		waitFor("the tokens to be revoked", () -> {
			synchronized (server) {
				// Done once the server holds no token of kind access or refresh; other kinds may
				// remain.
				return server.tokens.values().stream().noneMatch(t -> t.optString("Kind").equals("access") || t.optString("Kind").equals("refresh"));
			}
		});
	}

	/** Signs in at oidcorp as the identity server's user, playing the browser AppAuth opens. */
	private CalendarListActivity openIdSignIn() throws Exception {
		// Must run before the company step, because AppAuth looks for a browser when it starts the
		// authorization request.
		installBrowser();
		LoginScreenActivity login = enterCompany("oidcorp");
		// AppAuth starts its management activity for a result, which Robolectric records instead
		// of running.
		waitFor("the identity server's sign-in", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		// Cleared so the later wait for a started activity sees only the main screen.
		shadowOf(login).clearNextStartedActivities();
		assertEquals(AuthorizationManagementActivity.class.getName(), request.getComponent().getClassName());
		// Created with the recorded request, the activity launches the browser intent, whose data
		// is the authorization URL.
		ActivityController<AuthorizationManagementActivity> auth = Robolectric.buildActivity(AuthorizationManagementActivity.class, request).setup();
		Uri authorize = shadowOf(auth.get()).getNextStartedActivity().getData();
		// The server reads the user and password from the query, so the test appends them to the
		// authorization URL.
		HttpURLConnection c = (HttpURLConnection) new URL(authorize + "&user=pkim&password=secret").openConnection();
		// Redirects are not followed, so the 302 and its Location, the app's redirect URI with the
		// code, can be read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		// The redirect reaches AppAuth's activity again, which hands the response back to the app.
		auth.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(login, Uri.parse(c.getHeaderField("Location")))).resume();
		assertEquals(Activity.RESULT_OK, shadowOf(auth.get()).getResultCode());
		// Delivers AppAuth's result to the login screen as the system would, which starts the
		// token exchange.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(auth.get()).getResultIntent());
		waitFor("the main screen to start", () -> shadowOf(login).peekNextStartedActivity() != null);
		return openStarted(login, CalendarListActivity.class);
	}

	/**
	 * Each pass dispatches one ACTION_DOWN at (1, 1) stamped with the current uptime; the login
	 * screen counts one tap per such event.
	 */
	private static void tap(LoginScreenActivity login, int times) {
		View root = login.findViewById(R.id.domain_validation_fragment_root_view);
		for (int i = 0; i < times; i++) {
			long now = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
	}

	/**
	 * Sets both fields even when empty, so the validation tests can feed blank input, then presses
	 * Next.
	 */
	private static void next(LoginScreenActivity login, String url, String company) {
		((EditText) login.findViewById(R.id.domain_validation_fragment_url_editText)).setText(url);
		((EditText) login.findViewById(R.id.domain_validation_fragment_company_name_editText)).setText(company);
		login.findViewById(R.id.domain_validation_fragment_next_button).performClick();
	}

	private static void credentials(LoginScreenActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.credential_login_fragment_username_editText)).setText(user);
		((EditText) login.findViewById(R.id.credential_login_fragment_password_editText)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	private static String dialogText() {
		// Returns an empty string when there is no dialog or it is hidden, so the `contains` polls
		// stay false until a dialog is on screen.
		return latestDialog() == null || !latestDialog().isShowing() ? "" : texts(latestDialog().getWindow().getDecorView());
	}

	private static String read(URL url) throws Exception {
		try (InputStream in = url.openStream()) {
			// Reads the whole body and decodes it as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** AppAuth opens the sign-in page in a browser; the device needs one. */
	private static void installBrowser() {
		// A package record with one signature is installed, then given an activity that answers
		// web links.
		PackageInfo browser = new PackageInfo();
		browser.packageName = "org.example.browser";
		browser.signatures = new Signature[] {new Signature("0102")};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
		ComponentName activity = new ComponentName(browser.packageName, browser.packageName + ".Browser");
		// The filter takes VIEW intents for http and https with the BROWSABLE and DEFAULT
		// categories, so a query for an activity that opens web links matches it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		// The activity must be registered before a filter can be attached to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
	}
}
