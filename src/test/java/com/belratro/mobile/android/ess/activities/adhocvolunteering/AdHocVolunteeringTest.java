/*
 * Exercises the ad hoc availability screen against a test server where the signed-in employee
 * already has one availability entry. The tests add one for tomorrow, add an overnight one, build
 * a weekly one through the form's checks, and remove the existing entry. Each test opens the list
 * from the side menu, taps a day's footer row to reach the add form, fills the form through the
 * platform's time and date pickers, and submits. Results are checked on the server through mine()
 * and on the list by counting its Event items.
 */
package com.belratro.mobile.android.ess.activities.adhocvolunteering;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.datamodel.Event;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

public class AdHocVolunteeringTest extends StandInTest {

	/**
	 * Taken in UTC because the server's Start and End values are compared below with UTC
	 * timestamps built from these dates.
	 */
	private final LocalDate today = LocalDate.now(ZoneOffset.UTC);

	@Test
	public void addingAvailabilityForADay() {
		CalendarListActivity main = signIn();
		ListView list = open(main);
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		View form = addOn(main, list, today.plusDays(1));
		Spinner jobs = form.findViewById(R.id.add_ad_hoc_volunteering_fragment_job_spinner);
		// The job spinner lists a blank entry before the four jobs, so position 2, chosen below,
		// is Stocker.
		assertEquals(" \nCashier\nStocker\nSupervisor\nStore staff\n", items(jobs));
		assertEquals("Department", ((TextView) form.findViewById(R.id.add_ad_hoc_volunteering_fragment_composite_dimension_value_label)).getText().toString());
		assertEquals(" \nBakery\nDairy\nFood\n", items(form.findViewById(R.id.add_ad_hoc_volunteering_fragment_composite_dimension_value_spinner)));
		jobs.setSelection(2);
		pickTime(form, R.id.add_ad_hoc_volunteering_fragment_start_time_row, 18);
		pickTime(form, R.id.add_ad_hoc_volunteering_fragment_end_time_row, 21);
		form.findViewById(R.id.add_ad_hoc_volunteering_fragment_submit_button).performClick();
		// Two entries are the one already there plus the new one, which the test reads at index 1.
		waitFor("the availability on the server", () -> mine().size() == 2);
		JSONObject added = mine().get(1);
		assertEquals(today.plusDays(1) + "T18:00:00.000Z", added.optString("Start"));
		assertEquals(today.plusDays(1) + "T21:00:00.000Z", added.optString("End"));
		assertEquals("10b00000-0000-4000-8000-000000000002", added.optString("JobID"));
		waitFor("the list with it", () -> front(main) instanceof AdHocVolunteeringFragment && entries(list) == 2);
	}

	@Test
	public void anEndBeforeTheStartIsTheNextMorning() {
		CalendarListActivity main = signIn();
		ListView list = open(main);
		View form = addOn(main, list, today.plusDays(1));
		pickTime(form, R.id.add_ad_hoc_volunteering_fragment_start_time_row, 22);
		// An end hour of 6 after a start of 22 puts the end on the following day: tomorrow at
		// 22:00 to the day after at 06:00.
		pickTime(form, R.id.add_ad_hoc_volunteering_fragment_end_time_row, 6);
		form.findViewById(R.id.add_ad_hoc_volunteering_fragment_submit_button).performClick();
		waitFor("the night on the server", () -> mine().size() == 2);
		assertEquals(today.plusDays(1) + "T22:00:00.000Z", mine().get(1).optString("Start"));
		assertEquals(today.plusDays(2) + "T06:00:00.000Z", mine().get(1).optString("End"));
	}

	@Test
	public void theFormAsksForWhatIsMissingThenRepeatsWeekly() {
		CalendarListActivity main = signIn();
		ListView list = open(main);
		View form = addOn(main, list, today.plusDays(1));
		View submit = form.findViewById(R.id.add_ad_hoc_volunteering_fragment_submit_button);
		// Each submit stops at the first missing field in turn: start time, end time, then, once
		// the recurrence row is tapped, start date, end date and weekdays.
		submit.performClick();
		assertEquals("Please select a start time.", message());
		pickTime(form, R.id.add_ad_hoc_volunteering_fragment_start_time_row, 6);
		submit.performClick();
		assertEquals("Please select an end time.", message());
		pickTime(form, R.id.add_ad_hoc_volunteering_fragment_end_time_row, 8);
		form.findViewById(R.id.add_ad_hoc_volunteering_fragment_recurrence_row).performClick();
		submit.performClick();
		assertEquals("Please select a start date.", message());
		pickDate(form, R.id.add_ad_hoc_volunteering_fragment_start_date_row, today.plusDays(1));
		submit.performClick();
		assertEquals("Please select an end date.", message());
		// After the end date, the recurrence type is set to position 1, the weekly kind, which
		// asks for weekdays.
		pickDate(form, R.id.add_ad_hoc_volunteering_fragment_end_date_row, today.plusDays(14));
		((Spinner) form.findViewById(R.id.add_ad_hoc_volunteering_fragment_recurrence_type_spinner)).setSelection(1);
		shadowOf(getMainLooper()).idle();
		submit.performClick();
		assertEquals("Please select at least one weekday.", message());
		form.findViewById(R.id.add_ad_hoc_volunteering_fragment_weekdays_row).performClick();
		AlertDialog weekdays = (AlertDialog) latestDialog();
		// Ticks the second weekday in the list, which the checks below show to be Monday.
		weekdays.getListView().performItemClick(weekdays.getListView().getChildAt(1), 1, 1);
		weekdays.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		submit.performClick();
		// The fourteen days from tomorrow to fourteen days from today hold exactly two Mondays, so
		// the server holds the existing entry plus two new ones.
		waitFor("the Monday mornings on the server", () -> mine().size() == 3);
		for (JSONObject v : mine().subList(1, 3)) {
			assertEquals(java.time.DayOfWeek.MONDAY, LocalDate.parse(v.optString("Start").substring(0, 10)).getDayOfWeek());
			assertTrue(v.optString("Start").endsWith("T06:00:00.000Z") && v.optString("End").endsWith("T08:00:00.000Z"));
		}
	}

	@Test
	public void removingAvailability() {
		CalendarListActivity main = signIn();
		ListView list = open(main);
		// Type 11 marks the existing availability entry, whose row reads Cashier, Store 1.
		int p = position(list, o -> o instanceof Event && ((Event) o).getType() == 11);
		assertTrue(texts(list.getChildAt(p - list.getFirstVisiblePosition())).contains("Cashier, Store 1"));
		list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, p);
		shadowOf(getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) latestDialog();
		assertEquals("Remove", menu.getListView().getAdapter().getItem(0).toString());
		menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
		waitFor("the availability gone from the server", () -> mine().isEmpty());
		// The list keeps rows that are not entries, so it must have zero entries yet still more
		// than one row.
		waitFor("the list without it", () -> entries(list) == 0 && list.getAdapter().getCount() > 1);
	}

	private static ListView open(CalendarListActivity main) {
		openSideMenu(main, R.id.side_menu_ad_hoc_volunteering_label);
		ListView list = front(main).getView().findViewById(R.id.ad_hoc_volunteering_fragment_list_view);
		waitFor("the availability list", () -> list.getAdapter() != null && entries(list) == 1);
		// A refresh asked while a page load runs is skipped, so the loads end before the test acts.
		awaitRequests();
		return list;
	}

	/** Taps the footer of a day and waits for the form's look-ups. */
	private static View addOn(CalendarListActivity main, ListView list, LocalDate day) {
		int p = position(list, o -> o instanceof AdHocVolunteeringListFooterView
				&& ((AdHocVolunteeringListFooterView) o).getDate().toLocalDate().toString().equals(day.toString()));
		list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, p);
		waitFor("the form", () -> front(main) instanceof AddAdHocVolunteeringFragment);
		View form = front(main).getView();
		// The job and department spinners count their blank entry, so more than one row means
		// their look-ups arrived; the unit spinner only needs one row.
		waitFor("the look-ups", () -> ((Spinner) form.findViewById(R.id.add_ad_hoc_volunteering_fragment_job_spinner)).getCount() > 1
				&& ((Spinner) form.findViewById(R.id.add_ad_hoc_volunteering_fragment_composite_dimension_value_spinner)).getCount() > 1
				&& ((Spinner) form.findViewById(R.id.add_ad_hoc_volunteering_fragment_organizational_unit_spinner)).getCount() > 0);
		return form;
	}

	private static void pickTime(View form, int row, int hour) {
		form.findViewById(row).performClick();
		TimePickerDialog picker = (TimePickerDialog) latestDialog();
		// Sets the hour on the hour; the positive button hands the time to the form, and idling
		// runs the work the form posts.
		picker.updateTime(hour, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void pickDate(View form, int row, LocalDate day) {
		form.findViewById(row).performClick();
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		// DatePickerDialog counts months from 0, so March, month 3, is passed as 2.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static String message() {
		// Trimmed so that the newline texts appends after each line is dropped.
		return texts(latestDialog().findViewById(android.R.id.message)).trim();
	}

	private static String items(Spinner spinner) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++)
			out.append(spinner.getItemAtPosition(i)).append('\n');
		return out.toString();
	}

	/** The position of the first list item that passes the test, scrolled into view. */
	private static int position(ListView list, java.util.function.Predicate<Object> which) {
		// setSelection scrolls the row into view and idling lays it out, so callers reach its view
		// with getChildAt(p - getFirstVisiblePosition()); no match throws AssertionError.
		for (int p = 0; p < list.getAdapter().getCount(); p++)
			if (which.test(list.getAdapter().getItem(p))) {
				list.setSelection(p);
				shadowOf(getMainLooper()).idle();
				return p;
			}
		throw new AssertionError("no such row");
	}

	/**
	 * Counts only Event items, skipping the footer rows and any other non-entry rows.
	 */
	private static int entries(ListView list) {
		int n = 0;
		for (int p = 0; p < list.getAdapter().getCount(); p++)
			if (list.getAdapter().getItem(p) instanceof Event)
				n++;
		return n;
	}

	/** The signed-in employee's ad hoc availability on the server. */
	private List<JSONObject> mine() {
		synchronized (server) {
			// mine() is called inside waitFor lambdas, which cannot throw the checked
			// JSONException, so it is rethrown unchecked.
			try {
				List<JSONObject> out = new ArrayList<>();
				// Keeps only the signed-in employee's entries, read under the server's monitor
				// like every edit to its records.
				for (JSONObject v : server.each("AdHocVolunteerings"))
					if (v.getString("EmployeeID").equals("e0000000-0000-4000-8000-000000000001"))
						out.add(v);
				return out;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
