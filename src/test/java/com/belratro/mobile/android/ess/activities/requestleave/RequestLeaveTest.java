/*
 * Tests the leave calendar. A test selects day cells, picks a leave type, may add a note and
 * submits, then reads the resulting Leaves records back from the server. Other tests cover
 * validation dialogs, the permission that hides the side-menu entry, a day's details with a
 * cancellation request, the quota screen, and recovery after a failed refresh. Days are offsets
 * from the server's today. cell() pages the calendar forward to that day's month and searches its
 * cell views. loaded() reads the fragment's private mLoadedData by reflection to tell when the
 * shown month's data has arrived, and most steps wait on it before touching cells. Several helpers
 * are public static so that other tests can share them.
 */
package com.belratro.mobile.android.ess.activities.requestleave;

import static com.belratro.mobile.android.ess.activities.calendarlist.ModifyLeaveTest.ANNUAL;
import static com.belratro.mobile.android.ess.activities.calendarlist.ModifyLeaveTest.JDOE;
import static com.belratro.mobile.android.ess.activities.calendarlist.ModifyLeaveTest.SICK;
import static com.belratro.mobile.android.ess.activities.calendarlist.ModifyLeaveTest.permission;
import static com.belratro.mobile.android.ess.activities.calendarlist.ModifyLeaveTest.tapType;
import static com.belratro.mobile.android.ess.activities.calendarlist.ModifyLeaveTest.validation;
import static com.belratro.mobile.android.ess.activities.calendarlist.RequestCancellationTest.APPROVED;
import static com.belratro.mobile.android.ess.activities.calendarlist.RequestCancellationTest.requested;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerStaticView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

public class RequestLeaveTest extends StandInTest {

	@Test
	public void requestingLeaveWithANoteForTwoDays() throws Exception {
		// Offset 2 or 3, chosen so that both selected days fall in one month.
		int first = twoDaysInOneMonth();
		CalendarListActivity main = signIn();
		openCalendar(main);
		cell(main, first).performClick();
		// Waiting for the leave types, which includes the progress overlay going away, lets the
		// first selection settle before the second tap.
		leaveTypes(main);
		cell(main, first + 1).performClick();
		assertEquals("2 days selected", ((TextView) main.findViewById(R.id.request_leave_selected_dates)).getText().toString());
		tapType(leaveTypes(main), "Sick leave");
		main.findViewById(R.id.request_leave_note_button).performClick();
		((EditText) main.findViewById(R.id.request_leave_view_note_text)).setText("Dentist");
		main.findViewById(R.id.request_leave_submit_button).performClick();
		waitFor("the stored leaves", () -> leaves(SICK).size() == 2);
		// Each selected day is stored as its own leave, with IStatus 0 and the note as its first
		// annotation.
		for (JSONObject l : leaves(SICK)) {
			assertEquals(0, l.getInt("IStatus"));
			assertEquals("Dentist", l.getJSONArray("Annotations").getString(0));
		}
		// After a successful submit the selection text empties and the submit button is hidden.
		waitFor("the cleared selection", () -> ((TextView) main.findViewById(R.id.request_leave_selected_dates)).getText().length() == 0);
		assertEquals(View.GONE, main.findViewById(R.id.request_leave_submit_button).getVisibility());
	}

	@Test
	public void requestingLeaveInASixWeekMonth() throws Exception {
		// The 15th of the first month after this one whose grid, from Sunday on, has six weeks.
		LocalDate month = server.today.withDayOfMonth(1).plusMonths(1);
		// getDayOfWeek runs from Monday 1 to Sunday 7, so the value modulo 7 is the number of
		// blank cells before the 1st in a grid that starts on Sunday. The grid needs six weeks
		// when blanks plus days exceed 35. For example, a 31-day month starting on a Friday gives
		// 5 + 31 = 36, which is six weeks, while a 30-day month starting on a Sunday gives 0 + 30
		// = 30, which is five weeks.
		while (month.getDayOfWeek().getValue() % 7 + month.lengthOfMonth() <= 35) {
			month = month.plusMonths(1);
		}
		// Offset from today to the 15th of that month, which is what cell() expects.
		int day = (int) ChronoUnit.DAYS.between(server.today, month.withDayOfMonth(15));
		CalendarListActivity main = signIn();
		openCalendar(main);
		cell(main, day).performClick();
		tapType(leaveTypes(main), "Sick leave");
		main.findViewById(R.id.request_leave_submit_button).performClick();
		waitFor("the stored leave", () -> leaves(SICK).size() == 1);
		// The stored start is midnight of the chosen day, in the server's ISO form.
		assertEquals(StandInServer.iso(server.at(day, "00:00")), leaves(SICK).get(0).getString("LeaveStartDate"));
	}

	@Test
	public void requestsAreValidated() throws Exception {
		int first = twoDaysInOneMonth();
		synchronized (server) {
			// The annual type gets Days set to 0, and a blackout period covers first+1 to first+2.
			// The first request lands in the blackout and the later one on the day before it.
			server.find("LeaveTypes", "ID", ANNUAL).put("Days", 0);
			server.list("LeaveBlackoutDays").put(new JSONObject().put("Start", StandInServer.iso(server.at(first + 1, "00:00")))
					.put("End", StandInServer.iso(server.at(first + 2, "00:00"))));
		}
		CalendarListActivity main = signIn();
		openCalendar(main);
		cell(main, first + 1).performClick();
		tapType(leaveTypes(main), "Annual leave");
		main.findViewById(R.id.request_leave_submit_button).performClick();
		Dialog dialog = validation("Validation");
		// The blackout yields a "Validation" dialog; it is cancelled and the selection cleared
		// before the next try.
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("No leave can be taken on"));
		dialog.findViewById(R.id.validation_dialog_fragment_cancel_button).performClick();
		main.findViewById(R.id.request_leave_clear_seletion_button).performClick();
		cell(main, first).performClick();
		tapType(leaveTypes(main), "Annual leave");
		main.findViewById(R.id.request_leave_submit_button).performClick();
		// For the day outside the blackout only a "Warning" appears; its cancel button is pressed,
		// and the leave is still stored.
		validation("Warning").findViewById(R.id.validation_dialog_fragment_cancel_button).performClick();
		waitFor("the stored leave", () -> leaves(ANNUAL).size() == 1);
		assertEquals(StandInServer.iso(server.at(first, "00:00")), leaves(ANNUAL).get(0).getString("LeaveStartDate"));
	}

	@Test
	public void withoutTheRightToRequestLeaveTheSideMenuHidesIt() throws Exception {
		// permission() comes from ModifyLeaveTest and changes the server's profile before sign-in.
		permission(server, "CanRequestLeave", false);
		CalendarListActivity main = signIn();
		assertEquals(View.GONE, main.findViewById(R.id.side_menu_request_leave_label).getVisibility());
	}

	@Test
	public void aDaysDetailsListItsLeavesAndActOnThem() throws Exception {
		CalendarListActivity main = signIn();
		openCalendar(main);
		// Day 8 has two leave rows in its details, one of them annual leave; row 1 is the one
		// acted on.
		cell(main, 8).performClick();
		pick("Details");
		waitFor("the day details", () -> front(main) instanceof RequestLeaveDayDetailsFragment);
		ListView events = main.findViewById(R.id.request_leave_day_details_fragment_list_view);
		waitFor("the day's leave", () -> events.getChildCount() == 2);
		assertTrue(texts(events).contains("Annual leave"));
		events.performItemClick(events.getChildAt(1), 1, 0);
		choose("Request cancellation");
		// The day's details report the change when they close, once they show it.
		waitFor("the request in the day's details", () -> requested(server, APPROVED) && texts(events).contains("(cancellation requested)"));
		main.onBackPressed();
		// After going back, the calendar must colour day 8 with the cancellation-requested colour
		// once its month data has reloaded.
		int marked = main.getResources().getColor(R.color.calendar_cell_requested_cancellation);
		waitFor("the day marked on the calendar", () -> front(main) instanceof RequestLeaveFragment && loaded(main)
				&& ((ColorDrawable) cell(main, 8).getBackground()).getColor() == marked);
	}

	@Test
	public void aDaysQuotaFillsWithTheLeavesStored() throws Exception {
		CalendarListActivity main = signIn();
		openCalendar(main);
		cell(main, 2).performClick();
		// Before any request the day-2 quota has room.
		assertEquals("Has room\nStaff on leave\n", quota(main));
		// Back returns to the calendar with day 2 still selected, so the submit below requests
		// that day.
		main.onBackPressed();
		tapType(leaveTypes(main), "Sick leave");
		main.findViewById(R.id.request_leave_submit_button).performClick();
		waitFor("the stored leave", () -> leaves(SICK).size() == 1 && ((TextView) main.findViewById(R.id.request_leave_selected_dates)).getText().length() == 0);
		waitFor("the calendar again", () -> loaded(main));
		// Once the quota is filled, the day's cell can no longer be selected and its quota reads
		// "Filled".
		assertFalse(cell(main, 2).isSelectable());
		cell(main, 2).performClick();
		assertEquals("Filled\nStaff on leave\n", quota(main));
	}

	@Test
	public void aQuotaThatCannotBeReadLeavesTheNextPullWorking() throws Exception {
		CalendarListActivity main = signIn();
		openCalendar(main);
		cell(main, 2).performClick();
		assertEquals("Has room\nStaff on leave\n", quota(main));
		// The first quota's ID is kept so that it can be put back after the failing pull.
		JSONObject quota = server.data.getJSONArray("LeaveQuotas").getJSONObject(0);
		String id = quota.getString("ID");
		synchronized (server) {
			// An ID the app cannot match makes the next refresh fail to read the quota.
			quota.put("ID", "none");
		}
		// The front fragment's root view is the SwipeRefreshLayout, so it is pulled directly.
		pull((SwipeRefreshLayout) front(main).getView());
		awaitRequests();
		synchronized (server) {
			// Restoring the ID with a new name lets the second pull prove that refreshing still
			// works, by the renamed quota showing.
			quota.put("ID", id).put("Name", "Staff away");
		}
		pull((SwipeRefreshLayout) front(main).getView());
		waitFor("the renamed quota", () -> texts(front(main).getView()).contains("Staff away"));
	}

	/** The rows of the quota screen opened from the day pop-up shown, below its title. */
	private static String quota(CalendarListActivity main) {
		pick("Quota information");
		waitFor("the quota screen", () -> front(main) instanceof QuotaDayDetailsFragment
				&& texts(front(main).getView()).startsWith("Quota information\n"));
		// Drops the title line and returns the remaining lines.
		return texts(front(main).getView()).substring("Quota information\n".length());
	}

	/** Day from today of the first of two days in one month, both free of leaves. */
	private int twoDaysInOneMonth() {
		// If today+2 and today+3 share a month, 2 is returned. Otherwise today+3 is the 1st of the
		// next month and 3 is returned, so that days 3 and 4 share it.
		return server.today.plusDays(2).getMonth() == server.today.plusDays(3).getMonth() ? 2 : 3;
	}

	/** The main user's leave requests of a type stored after the sign-in, as the server holds them. */
	private List<JSONObject> leaves(String type) {
		List<JSONObject> out = new ArrayList<>();
		synchronized (server) {
			try {
				for (JSONObject l : server.each("Leaves")) {
					// The ID-prefix test leaves out the records the doc comment excludes, so the
					// sizes checked count only requests made by the test.
					if (l.getString("EmployeeID").equals(JDOE) && l.getString("LeaveTypeID").equals(type) && !l.getString("ID").startsWith("1ea00000")) {
						out.add(l);
					}
				}
			} catch (Exception e) {
				// Wrapped unchecked so that waitFor lambdas can call it.
				throw new IllegalStateException(e);
			}
		}
		return out;
	}

	/** Opens Request leave from the side menu once the month's leave data is in. */
	public static void openCalendar(CalendarListActivity main) {
		openSideMenu(main, R.id.side_menu_request_leave_label);
		waitFor("the leave calendar", () -> loaded(main));
	}

	/** Whether the leave calendar holds the leave data of the month it shows. */
	public static boolean loaded(CalendarListActivity main) {
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("requestLeaveFragment");
		CalendarPickerStaticView calendar = main.findViewById(R.id.request_leave_view_calendar);
		try {
			Field data = RequestLeaveFragment.class.getDeclaredField("mLoadedData");
			data.setAccessible(true);
			// false until the fragment with that tag, the calendar view and a data entry keyed by
			// the shown month all exist.
			return fragment != null && calendar != null && ((Map<?, ?>) data.get(fragment)).containsKey(calendar.getCurrentMonth());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The calendar cell of a day from today, moving on to its month first when needed. */
	public CalendarCellView cell(CalendarListActivity main, int day) {
		LocalDate date = server.today.plusDays(day);
		CalendarPickerStaticView calendar = main.findViewById(R.id.request_leave_view_calendar);
		// Pages forward one month at a time, comparing month numbers only, and waits for each
		// month's data before the next click.
		while (calendar.getCurrentMonth().getMonthOfYear() != date.getMonthValue()) {
			calendar.findViewById(R.id.month_view_next_button).performClick();
			waitFor("the next month", () -> loaded(main));
		}
		List<CalendarCellView> cells = new ArrayList<>();
		// The grid also holds cells of neighbouring months, so a cell must match both month and
		// day of month.
		collect(calendar, cells);
		for (CalendarCellView cell : cells) {
			if (cell.getDate().getMonthOfYear() == date.getMonthValue() && cell.getDate().getDayOfMonth() == date.getDayOfMonth()) {
				return cell;
			}
		}
		throw new AssertionError("no cell for " + date);
	}

	private static void collect(View view, List<CalendarCellView> out) {
		if (view instanceof CalendarCellView) {
			out.add((CalendarCellView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The leave types offered for the selected days, once loaded. */
	public static ListView leaveTypes(CalendarListActivity main) {
		ListView types = main.findViewById(R.id.request_leave_view_calendar_listView);
		// Ready once the adapter has items, the progress overlay is gone and rows are laid out as
		// children.
		waitFor("the leave types", () -> types.getCount() > 0 && main.findViewById(R.id.request_leave_view_progressBar_relative_layout).getVisibility() == View.GONE
				&& types.getChildCount() > 0);
		return types;
	}

	/** Picks the item with that title in the day's pop-up menu. */
	public static void pick(String title) {
		// The day pop-up is the latest PopupWindow Robolectric records for the application.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = list(popup.getContentView());
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItemAtPosition(i).toString().equals(title)) {
				items.performItemClick(null, i, 0);
				return;
			}
		}
		// Fails the test when no item has that title.
		fail("no pop-up item " + title);
	}

	private static ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		// Depth-first search that returns the first ListView found, or null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
