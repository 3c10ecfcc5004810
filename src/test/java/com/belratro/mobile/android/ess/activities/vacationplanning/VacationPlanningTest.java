/*
 * Tests vacation planning across the plan overview, request mode, the calendar's pop-up menus and
 * day details, and checks the server's Leaves afterwards. Tests seed the server under its lock,
 * through addRequest or direct edits to plans and profiles, before signIn, so the app loads the
 * seeded data. open must run before openOverview, tap or loaded, since it brings up the calendar.
 * Two helpers read private state by reflection: loaded reads the fragment's mLoadedMonths map to
 * know how many months are in, and popup reads WindowManagerGlobal's mViews to reach pop-up
 * windows. addRequest and status share one ID scheme, so a request's group can be turned into the
 * IDs of its daily leaves.
 */
package com.belratro.mobile.android.ess.activities.vacationplanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.squareup.timessquare.CalendarCellView;

import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

public class VacationPlanningTest extends StandInTest {

	/**
	 * PLAN and FIRST_CHOICE are used both to seed leaves and to filter Leaves when reading them
	 * back.
	 */
	private static final String PLAN = "7d000000-0000-4000-8000-000000000001", FIRST_CHOICE = "7d300000-0000-4000-8000-000000000001";
	private static final String JDOE = "e0000000-0000-4000-8000-000000000001";

	@Test
	public void requestingAVacationInAPlanSlot() throws Exception {
		CalendarListActivity main = signIn();
		View calendar = open(main);
		// Slot 0 starts with three empty preferences, each shown as "Free".
		DragSortListView slot = openOverview(main, 0);
		assertEquals("Free\nFree\nFree\n", texts(slot));
		slot.performItemClick(slot.getChildAt(0), 0, 0);
		// Item 0 of the slot's menu enters request mode, which shows the header with the plan kind
		// and leave type.
		menuDialog().getListView().performItemClick(null, 0, 0);
		TextView header = main.findViewById(R.id.vacation_planning_fragment_header_textView);
		waitFor("the request mode", () -> front(main) instanceof VacationPlanningFragment && header.getVisibility() == View.VISIBLE);
		assertEquals("Requesting Summer Annual leave leave", header.getText().toString());

		tap(calendar, 1);
		// In request mode a selectable day offers both Details and Request.
		assertEquals(List.of("Details", "Request"), popupItems());
		chooseInPopup("Request");
		// One request is expected to create five leaves in the first slot. The first starts
		// tomorrow, with order 0 and status 0.
		waitFor("the request on the server", () -> requests().length() == 5);
		JSONObject first = requests().getJSONObject(0);
		assertEquals(server.at(1, "00:00"), StandInServer.instant(first.getString("LeaveStartDate")));
		assertEquals(0, first.getInt("Order"));
		assertEquals(0, first.getInt("IStatus"));
		waitFor("the request mode ended", () -> header.getVisibility() == View.GONE);
	}

	@Test
	public void inRequestModeDaysThatCannotBeRequestedOfferNoRequest() throws Exception {
		// A seeded request from day 3 fills preference 0, so preference 1 is chosen below to enter
		// request mode.
		addRequest(3, 0);
		CalendarListActivity main = signIn();
		View calendar = open(main);
		DragSortListView slot = openOverview(main, 0);
		slot.performItemClick(slot.getChildAt(1), 1, 0);
		menuDialog().getListView().performItemClick(null, 0, 0);
		waitFor("the calendar", () -> front(main) instanceof VacationPlanningFragment);
		// Going to the next month and back, then waiting for two loaded months, lets request
		// mode's loads of invalid days finish before the cell is checked.
		calendar.findViewById(R.id.month_view_next_button).performClick();
		loaded(calendar, 2);
		calendar.findViewById(R.id.month_view_previous_button).performClick();
		// The test expects tomorrow to become unselectable, and its pop-up to offer only Details.
		waitFor("the day disabled", () -> !cell(calendar, server.today.plusDays(1)).isSelectable());
		tap(calendar, 1);
		assertEquals(List.of("Details"), popupItems());
	}

	@Test
	public void reorderingSlotPreferences() throws Exception {
		// Two seeded requests start with orders 0 and 1. Dragging row 0 onto row 1 swaps them, so
		// after Done the first (summer) has order 1 and the second (autumn) has order 0.
		String summer = addRequest(20, 0), autumn = addRequest(40, 1);
		CalendarListActivity main = signIn();
		open(main);
		DragSortListView slot = openOverview(main, 0);
		// Two date ranges then one free preference: the regex asserts that layout without fixing
		// the dates.
		assertTrue(texts(slot), texts(slot).matches("\\w+ \\d+ - \\w+ \\d+\n\\w+ \\d+ - \\w+ \\d+\nFree\n"));
		String second = texts(slot.getChildAt(1));
		drag(slot, 0, 1);
		waitFor("the moved preference", () -> texts(slot.getChildAt(0)).equals(second));
		done(main);
		waitFor("the new order on the server", () -> order(summer) == 1);
		assertEquals(0, order(autumn));

		DragSortListView reopened = openOverview(main, 0);
		assertEquals(second, texts(reopened.getChildAt(0)));
		// The autumn request's order is changed on the server behind the app. The assertion after
		// Done expects the untouched overview not to write its own order back.
		synchronized (server) {
			server.find("Leaves", "LeaveGroupID", autumn).put("Order", 2);
		}
		done(main);
		assertEquals(2, order(autumn));
	}

	@Test
	public void aSlotOfSeveralLeaveTypesOffersEach() throws Exception {
		synchronized (server) {
			// Adding a second leave type to the plan's first kind record makes the slot's menu
			// list two types.
			server.find("VacationPlans", "ID", PLAN).getJSONArray("Kinds").getJSONObject(0).getJSONArray("LeaveKindRecords").getJSONObject(0)
					.getJSONArray("LeaveTypeIDs").put("1e000000-0000-4000-8000-000000000003");
		}
		CalendarListActivity main = signIn();
		open(main);
		// The slot at index 1 is used here, and its third preference (index 2) is tapped.
		DragSortListView slot = openOverview(main, 1);
		slot.performItemClick(slot.getChildAt(2), 2, 0);
		AlertDialog menu = menuDialog();
		assertEquals("Annual leave", menu.getListView().getAdapter().getItem(0).toString());
		assertEquals("Unpaid leave", menu.getListView().getAdapter().getItem(1).toString());
		menu.getListView().performItemClick(null, 1, 0);
		TextView header = main.findViewById(R.id.vacation_planning_fragment_header_textView);
		waitFor("the request mode", () -> header.getVisibility() == View.VISIBLE);
		assertEquals("Requesting Summer Unpaid leave leave", header.getText().toString());
	}

	@Test
	public void removingARequestedLeaveInTheDayDetails() throws Exception {
		String request = addRequest(1, 0);
		CalendarListActivity main = signIn();
		tap(open(main), 1);
		assertEquals(List.of("Details"), popupItems());
		chooseInPopup("Details");
		tapLeave(main);
		AlertDialog menu = menuDialog();
		assertEquals("Remove leave", menu.getListView().getAdapter().getItem(0).toString());
		menu.getListView().performItemClick(null, 0, 0);
		// Removing the leave is expected to set status 4 on the first day's leave only, leaving
		// the second day at 0.
		waitFor("the leave withdrawn on the server", () -> status(request, 1) == 4);
		assertEquals(0, status(request, 2));
		waitFor("back on the calendar", () -> front(main) instanceof VacationPlanningFragment);
	}

	@Test
	public void withoutTheRightToCancelALeaveOpensItsDetails() throws Exception {
		synchronized (server) {
			// Without CanCancelLeave, tapping the leave opens its details instead of the remove
			// menu, and no status changes.
			server.data.getJSONObject("Profiles").getJSONObject("Full").getJSONObject("EmployeeSSPreferences").put("CanCancelLeave", false);
		}
		String request = addRequest(1, 0);
		CalendarListActivity main = signIn();
		tap(open(main), 1);
		chooseInPopup("Details");
		tapLeave(main);
		waitFor("the leave's details", () -> front(main) instanceof EventDetailsFragment);
		assertEquals(0, status(request, 1));
	}

	@Test
	public void noActiveVacationPlan() throws Exception {
		synchronized (server) {
			// An empty VacationPlans list makes the screen show its no-plan dialog in place of a
			// calendar.
			server.data.put("VacationPlans", new JSONArray());
		}
		CalendarListActivity main = signIn();
		openSideMenu(main, R.id.side_menu_vacation_planning_label);
		waitFor("the no-plan dialog", () -> latestDialog() != null && latestDialog().isShowing()
				&& texts(latestDialog().getWindow().getDecorView()).contains("There is no active vacation plan."));
	}

	/** Opens the screen and returns its calendar once the plan is listed. */
	private static View open(CalendarListActivity main) {
		openSideMenu(main, R.id.side_menu_vacation_planning_label);
		ListView plans = main.findViewById(R.id.vacation_planning_fragment_available_plans_listView);
		// One plan is expected, already checked, before the calendar is returned.
		waitFor("the plan", () -> plans.getChildCount() == 1 && plans.isItemChecked(0));
		return main.findViewById(R.id.vacation_planning_fragment_calendar);
	}

	/** Opens the plan overview from the toolbar and returns the preferences of a slot (rows: kind, record, slots). */
	private static DragSortListView openOverview(CalendarListActivity main, int slot) {
		Toolbar toolbar = main.findViewById(R.id.calendar_list_activity_toolbar);
		waitFor("the overview item", () -> toolbar.getMenu().findItem(R.id.calendar_list_activity_vacation_planning_overview_menu_item).isVisible());
		toolbar.getMenu().performIdentifierAction(R.id.calendar_list_activity_vacation_planning_overview_menu_item, 0);
		waitFor("the overview", () -> front(main) instanceof VacationPlanningPlanOverviewFragment);
		ListView rows = front(main).getView().findViewById(R.id.vacation_planning_plan_overview_fragment_listview);
		// A one-element array holds the result, because the lambda can only capture effectively
		// final locals.
		DragSortListView[] preferences = new DragSortListView[1];
		waitFor("the slot", () -> {
			// Rows 0 and 1 are the kind and the record, and slots start at row 2. Each try scrolls
			// that row into view, then maps it to a child index. For example, slot 1 with the
			// first visible row at 2 gives child 1.
			rows.setSelection(2 + slot);
			View row = rows.getChildAt(2 + slot - rows.getFirstVisiblePosition());
			preferences[0] = row == null || slots(row).isEmpty() ? null : slots(row).get(0);
			// The slot counts as ready only when its first preference list has three laid-out
			// rows.
			return preferences[0] != null && preferences[0].getChildCount() == 3;
		});
		return preferences[0];
	}

	/** Drags a preference by its handle onto another row, as a finger does, and lets the drop animation end. */
	private static void drag(DragSortListView list, int from, int to) {
		View grip = list.getChildAt(from).findViewById(R.id.vacation_request_fragment_reordering_listview_item_reorder_handle);
		int[] origin = new int[2], at = new int[2];
		list.getLocationOnScreen(origin);
		grip.getLocationOnScreen(at);
		// x and y are the grip's centre in screen coordinates. dy is the distance between the two
		// rows' tops.
		float x = at[0] + grip.getWidth() / 2f, y = at[1] + grip.getHeight() / 2f, dy = list.getChildAt(to).getTop() - list.getChildAt(from).getTop();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			// Twelve events are sent: DOWN at step 0, MOVE at steps 1 to 10, and UP at step 11.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events are 20 ms apart. y moves by a tenth of dy per step, capped at step 10, so the
			// UP lands on the target row.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, y + dy * Math.min(i, 10) / 10, 0);
			// dispatchTouchEvent takes coordinates relative to the list, so the list's screen
			// origin is subtracted.
			e.offsetLocation(-origin[0], -origin[1]);
			list.dispatchTouchEvent(e);
		}
		// Advancing the clock by one second lets the drop animation run to its end before the
		// order is read.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	/** Taps Done in the overview and waits for the calendar. */
	private static void done(CalendarListActivity main) {
		front(main).getView().findViewById(R.id.vacation_planning_plan_overview_fragment_submit_button).performClick();
		waitFor("the overview closed", () -> front(main) instanceof VacationPlanningFragment);
	}

	/**
	 * Collects every DragSortListView in the tree depth-first, including the view itself.
	 */
	private static List<DragSortListView> slots(View view) {
		List<DragSortListView> out = new ArrayList<>();
		if (view instanceof DragSortListView)
			out.add((DragSortListView) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			out.addAll(slots(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/** Taps the leave in the day details. */
	private static void tapLeave(CalendarListActivity main) {
		waitFor("the day details", () -> front(main) instanceof VacationPlanningDayDetailsFragment);
		ListView events = front(main).getView().findViewById(R.id.vacation_planning_day_details_fragment_list_view);
		waitFor("the leave", () -> texts(events).contains("Annual leave"));
		for (int i = 0; i < events.getChildCount(); i++)
			if (texts(events.getChildAt(i)).contains("Annual leave")) {
				// performItemClick takes an adapter position, so the child index is offset by the
				// first visible position.
				events.performItemClick(events.getChildAt(i), events.getFirstVisiblePosition() + i, 0);
				return;
			}
	}

	/** Taps the calendar cell of the day that many days from today once its month is loaded, and waits for its pop-up menu. */
	private void tap(View calendar, int day) {
		loaded(calendar, 1);
		cell(calendar, server.today.plusDays(day)).performClick();
		waitFor("the day's menu", () -> popup() != null);
	}

	/**
	 * Waits until at least that many months are loaded, no progress dialog shows and the loads that
	 * follow (a month's invalid days in request mode) have ended: the last reply sets the days shown.
	 */
	private static void loaded(View calendar, int months) {
		waitFor("the month's events", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog && d.isShowing())
					return false;
			try {
				// The map is read from the fragment that owns the calendar view, and its size
				// counts the loaded months.
				Field loaded = VacationPlanningFragment.class.getDeclaredField("mLoadedMonths");
				loaded.setAccessible(true);
				return ((Map<?, ?>) loaded.get(FragmentManager.findFragment(calendar))).size() >= months;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		awaitRequests();
	}

	private static CalendarCellView cell(View view, LocalDate date) {
		// Cells match by year and day of year, and the first match found depth-first is returned.
		if (view instanceof CalendarCellView && ((CalendarCellView) view).getDate().getYear() == date.getYear()
				&& ((CalendarCellView) view).getDate().getDayOfYear() == date.getDayOfYear())
			return (CalendarCellView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CalendarCellView found = cell(((ViewGroup) view).getChildAt(i), date);
			if (found != null)
				return found;
		}
		return null;
	}

	private static AlertDialog menuDialog() {
		waitFor("the menu", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing() && ((AlertDialog) latestDialog()).getListView() != null);
		return (AlertDialog) latestDialog();
	}

	/** The list of the pop-up menu shown (a window of its own), or null. */
	@SuppressWarnings("unchecked")
	private static ListView popup() {
		try {
			Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			Field views = windows.getClass().getDeclaredField("mViews");
			views.setAccessible(true);
			// The window roots are copied so that windows opening or closing do not change the
			// list while it is scanned.
			List<View> roots = new ArrayList<>((List<View>) views.get(windows));
			// Roots are scanned from last to first so the newest window wins. A root is the pop-up
			// only if its first ListView is shown, non-empty and holds MenuItem items.
			for (int i = roots.size() - 1; i >= 0; i--) {
				ListView list = list(roots.get(i));
				if (list != null && list.isShown() && list.getCount() > 0 && list.getAdapter().getItem(0) instanceof MenuItem)
					return list;
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ListView list(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	private static List<String> popupItems() {
		ListAdapter items = popup().getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++)
			out.add(items.getItem(i).toString());
		return out;
	}

	private static void chooseInPopup(String title) {
		popup().performItemClick(null, popupItems().indexOf(title), 0);
	}

	/** Adds a requested leave of five days from that day in the first slot of the plan, and returns its group. */
	private String addRequest(int day, int order) throws JSONException {
		// The group ID ends with 10 plus day, so day 1 ends in "11". This keeps two digits for
		// days 0 to 89, which status relies on.
		String group = "16000000-0000-4000-8000-0000000001" + (10 + day);
		synchronized (server) {
			for (int i = 0; i < 5; i++)
				server.list("Leaves").put(new JSONObject().put("ID", "1ea00000-0000-4000-8000-000000001" + (10 + day) + i).put("LeaveGroupID", group)
						.put("EmployeeID", JDOE).put("LeaveTypeID", "1e000000-0000-4000-8000-000000000001")
						.put("LeaveStartDate", StandInServer.iso(server.at(day + i, "00:00"))).put("LeaveEndDate", StandInServer.iso(server.at(day + i + 1, "00:00")))
						.put("IStatus", 0).put("VacationPlanID", PLAN).put("SlotID", FIRST_CHOICE).put("Order", order));
		}
		return group;
	}

	/** The leaves in the first slot of the plan. */
	private JSONArray requests() {
		JSONArray out = new JSONArray();
		synchronized (server) {
			try {
				for (JSONObject l : server.each("Leaves"))
					if (FIRST_CHOICE.equals(l.optString("SlotID")))
						out.put(new JSONObject(l.toString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return out;
	}

	private int order(String group) {
		synchronized (server) {
			try {
				return server.find("Leaves", "LeaveGroupID", group).getInt("Order");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The status of the n-th day (from 1) of a request added by addRequest. */
	private int status(String group, int n) {
		synchronized (server) {
			try {
				// The group prefix is 34 characters long, so substring(34) is the two-digit
				// suffix. For day 1 and n equal to 1, the leave ID ends in "110".
				return server.find("Leaves", "ID", "1ea00000-0000-4000-8000-000000001" + group.substring(34) + (n - 1)).getInt("IStatus");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
