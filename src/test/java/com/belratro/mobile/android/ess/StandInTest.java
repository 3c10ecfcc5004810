package com.belratro.mobile.android.ess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.login.LoginScreenActivity;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.preferences.AdHocVolunteeringAssignableUnits;
import com.belratro.mobile.android.ess.preferences.AssignmentAssignableUnits;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.LeavePreferences;
import com.belratro.mobile.android.ess.preferences.OrganizationalUnitPreferences;
import com.belratro.mobile.android.ess.preferences.VolunteeringAssignableUnits;
import com.belratro.mobile.android.ess.requests.HTTPRequestsHandler;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.google.firebase.FirebaseApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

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

	@After
	public void stopServer() throws Exception {
		endProcess();
		server.stop();
		FirebaseApp.getInstance().delete();
	}

	/**
	 * Requests in flight end against this test's server, and the activities end as the system would end
	 * them when it ends the process. The app keeps its settings, database, HTTP handler and broadcast
	 * receivers in static fields, which start empty again; shared preferences and the database stay.
	 */
	protected static void endProcess() throws Exception {
		awaitRequests();
		for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STOPPED}) {
			for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
				close(activity);
			}
		}
		awaitRequests();
		Crouton.cancelAllCroutons();
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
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
		ReflectionHelpers.setStaticField(ESSApplication.class, "mHTTPRequestsHandler", null);
	}

	/** Idles the main looper until the condition holds, failing after 60 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 60_000;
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

	/**
	 * Signs in through the company and credential screens and opens the main screen it starts, once
	 * its first loads (one of them starts 200 ms after its view) have ended, as a user waits for them.
	 */
	protected CalendarListActivity signIn(String company, String user, String password) {
		LoginScreenActivity login = enterCompany(company);
		waitFor("the credential screen", () -> login.findViewById(R.id.login_button) != null);
		((EditText) login.findViewById(R.id.credential_login_fragment_username_editText)).setText(user);
		((EditText) login.findViewById(R.id.credential_login_fragment_password_editText)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		waitFor("the main screen to start", () -> shadowOf(login).peekNextStartedActivity() != null);
		CalendarListActivity main = openStarted(login, CalendarListActivity.class);
		waitFor("the login screen to finish", login::isFinishing);
		close(login);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		awaitRequests();
		return main;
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

	/**
	 * Pauses the activity, as the system would; a finishing one is stopped and destroyed, the others
	 * leave the screen.
	 */
	protected static void close(Activity activity) {
		Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
		if (stage == Stage.RESUMED) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		}
		if (activity.isFinishing()) {
			if (stage == Stage.RESUMED || stage == Stage.PAUSED) {
				InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
			}
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
		} else if (activity.getWindow().getDecorView().isAttachedToWindow()) {
			activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
		}
	}

	/**
	 * Waits until the app's HTTP requests have ended and their replies are handled; loopj parses a JSON
	 * reply on a thread of its own before it hands it to the main looper.
	 */
	protected static void awaitRequests() {
		AsyncHttpClient client = ReflectionHelpers.getStaticField(HTTPRequestsHandler.class, "client");
		if (client == null) {
			return;
		}
		Map<Context, List<RequestHandle>> requests = ReflectionHelpers.getField(client, "requestMap");
		waitFor("the requests in flight", () -> {
			synchronized (requests) {
				for (List<RequestHandle> handles : requests.values()) {
					for (RequestHandle handle : new ArrayList<>(handles)) {
						if (!handle.isFinished()) {
							return false;
						}
					}
				}
			}
			return !parsing() && shadowOf(getMainLooper()).isIdle();
		});
	}

	private static boolean parsing() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey().isDaemon() || thread.getKey() == Thread.currentThread()) {
				continue;
			}
			// A thread that has just started has no frames yet.
			if (thread.getValue().length == 0) {
				return true;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith(JsonHttpResponseHandler.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scrolls the list until the row at the position the supplier gives shows, and returns that
	 * position; a page load that a scroll starts moves the list to its end, and a reload can move the row.
	 */
	protected static int showRow(ListView list, IntSupplier row) {
		int[] position = {-1};
		waitFor("the row", () -> {
			position[0] = row.getAsInt();
			if (position[0] < 0) {
				return false;
			}
			if (list.getChildAt(position[0] - list.getFirstVisiblePosition()) != null) {
				return true;
			}
			list.setSelection(position[0]);
			return false;
		});
		return position[0];
	}

	/** Swipes the layout down, as a user asks for a refresh. */
	protected static void pull(SwipeRefreshLayout swipe) {
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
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

	/** Picks the item with that title in the context menu the app shows. */
	protected static void choose(String title) {
		waitFor("a menu with " + title, () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
				&& ((AlertDialog) latestDialog()).getListView() != null);
		ListView items = ((AlertDialog) latestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItemAtPosition(i).toString().equals(title)) {
				items.performItemClick(null, i, 0);
				shadowOf(getMainLooper()).idle();
				return;
			}
		}
		fail("no menu item " + title);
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
