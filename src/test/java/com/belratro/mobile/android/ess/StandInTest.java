package com.belratro.mobile.android.ess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.login.LoginScreenActivity;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.preferences.AdHocVolunteeringAssignableUnits;
import com.belratro.mobile.android.ess.preferences.AssignmentAssignableUnits;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.LeavePreferences;
import com.belratro.mobile.android.ess.preferences.OrganizationalUnitPreferences;
import com.belratro.mobile.android.ess.preferences.VolunteeringAssignableUnits;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Shared frame of the app's tests: a fresh stand-in server per test, the app driven from its
 * launcher as a user drives it, and the main looper idled until the expected state appears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
		// What FirebaseInitProvider does on a device; Robolectric does not run providers.
		FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
	}

	/** The app keeps its settings, database and HTTP handler in static fields; the next test starts clean. */
	@After
	public void stopServer() throws Exception {
		server.stop();
		FirebaseApp.getInstance().delete();
		for (Class<?> c : new Class<?>[] {ESSPreferences.class, LeavePreferences.class, OrganizationalUnitPreferences.class,
				AssignmentAssignableUnits.class, VolunteeringAssignableUnits.class, AdHocVolunteeringAssignableUnits.class,
				ESSDatabaseManager.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Field handler = ESSApplication.class.getDeclaredField("mHTTPRequestsHandler");
		handler.setAccessible(true);
		handler.set(null, null);
	}

	/** Idles the main looper until the condition holds, failing after 20 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20_000;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			SystemClock.sleep(10);
		}
	}

	/** Starts the launcher and types the stand-in's URL (five taps reveal the field) and the company. */
	protected LoginScreenActivity enterCompany(String company) {
		LoginScreenActivity login = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
		View root = login.findViewById(R.id.domain_validation_fragment_root_view);
		for (int i = 0; i < 5; i++) {
			long now = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
		((EditText) login.findViewById(R.id.domain_validation_fragment_url_editText)).setText(server.url());
		((EditText) login.findViewById(R.id.domain_validation_fragment_company_name_editText)).setText(company);
		login.findViewById(R.id.domain_validation_fragment_next_button).performClick();
		return login;
	}

	/** Signs in through the company and credential screens and opens the main screen it starts. */
	protected CalendarListActivity signIn(String company, String user, String password) {
		LoginScreenActivity login = enterCompany(company);
		waitFor("the credential screen", () -> login.findViewById(R.id.login_button) != null);
		((EditText) login.findViewById(R.id.credential_login_fragment_username_editText)).setText(user);
		((EditText) login.findViewById(R.id.credential_login_fragment_password_editText)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		waitFor("the main screen to start", () -> shadowOf(login).peekNextStartedActivity() != null);
		return openStarted(login, CalendarListActivity.class);
	}

	protected CalendarListActivity signIn() {
		return signIn("acme", "jdoe", "secret");
	}

	/** Creates the activity that the given one started, as the system would. */
	protected static <T extends Activity> T openStarted(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a side-menu row and returns the fragment then in front. */
	protected static Fragment openSideMenu(CalendarListActivity main, int rowId) {
		main.findViewById(rowId).performClick();
		shadowOf(getMainLooper()).idle();
		return front(main);
	}

	/** The fragment shown in the main screen's content area. */
	protected static Fragment front(CalendarListActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.calendar_list_activity_root_layout);
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Every text shown under the view, one per line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
