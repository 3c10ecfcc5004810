/*
 * Drives the team activity screen in Robolectric, from sign-in through the filters to the list of
 * the team's events. Each test opens the filters with openFilters first, because pickDate, check
 * and message all act on the filters view it returns or on the latest dialog. The first test sets
 * a date range, checks one event type and applies it, then counts the days shown. It counts days
 * by the section headers in the list's adapter. The second test applies incomplete filters and
 * reads the dialog message each time.
 */
package com.belratro.mobile.android.ess.activities.teamactivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListSectionHeader;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneOffset;

public class TeamActivityTest extends StandInTest {

	/**
	 * Dates are picked relative to this value. It is computed in UTC when each test instance is
	 * created.
	 */
	private final LocalDate today = LocalDate.now(ZoneOffset.UTC);

	@Test
	public void theTeamsShiftsDayByDay() {
		CalendarListActivity main = signIn();
		View filters = openFilters(main);
		pickDate(filters, R.id.team_activity_filters_fragment_from_value_textview, today);
		// The range from today to today plus 11 spans twelve days, which is why the final wait
		// expects twelve day headers.
		pickDate(filters, R.id.team_activity_filters_fragment_to_value_textview, today.plusDays(11));
		// Position 0 is "Shifts", going by the order that openFilters asserts.
		check(filters, 0);
		filters.findViewById(R.id.team_activity_filters_fragment_action_button).performClick();
		waitFor("the team activity list", () -> front(main) instanceof TeamActivityFragment);
		ListView list = front(main).getView().findViewById(R.id.team_activity_fragment_pull_to_refresh_list);
		// Only nine of the twelve days are expected at first. The remaining three are expected
		// only after scrolling to the last row.
		waitFor("the first nine days", () -> days(list) == 9);
		String shown = texts(list);
		// The shown text is passed as the assertion message, so a failure prints the whole list.
		assertTrue(shown, shown.contains("Jane Doe:\n7:00 AM - 3:00 PM") && shown.contains("Sam Smith:\n3:00 PM - 11:00 PM"));
		list.setSelection(list.getCount() - 1);
		waitFor("the last three days", () -> days(list) == 12);
	}

	@Test
	public void theFiltersMustBeComplete() {
		CalendarListActivity main = signIn();
		View filters = openFilters(main);
		View apply = filters.findViewById(R.id.team_activity_filters_fragment_action_button);
		// Each click shows one message for the first missing or invalid filter, so the filters are
		// filled in one at a time to reach each message in turn.
		apply.performClick();
		assertEquals("Please select a start date.", message());
		pickDate(filters, R.id.team_activity_filters_fragment_from_value_textview, today.plusDays(2));
		apply.performClick();
		assertEquals("Please select an end date.", message());
		// An end date of today falls before the start date of today plus 2, which triggers the
		// ordering message.
		pickDate(filters, R.id.team_activity_filters_fragment_to_value_textview, today);
		apply.performClick();
		assertEquals("The end date must be after the start date.", message());
		pickDate(filters, R.id.team_activity_filters_fragment_to_value_textview, today.plusDays(3));
		apply.performClick();
		assertEquals("Please select at least one event type.", message());
		// With no event type checked, applying must not move on to the activity list.
		assertFalse(front(main) instanceof TeamActivityFragment);
	}

	/** Opens team activity, which opens its filters, and waits for the event types. */
	private static View openFilters(CalendarListActivity main) {
		openSideMenu(main, R.id.side_menu_team_activity_label);
		waitFor("the filters", () -> front(main) instanceof TeamActivityFiltersFragment);
		View filters = front(main).getView();
		ListView types = filters.findViewById(R.id.team_activity_filters_fragment_event_types_listview);
		// The filter screen must show all five event types before the test asserts their text.
		waitFor("the event types", () -> types.getChildCount() == 5);
		assertEquals("Shifts\nLeaves\nLeave requests\nVolunteering opportunities\nVolunteering\n", texts(types));
		return filters;
	}

	private static void pickDate(View filters, int label, LocalDate day) {
		filters.findViewById(label).performClick();
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		// DatePickerDialog months are zero-based while LocalDate months run from 1 to 12, so March
		// (3) is passed as 2.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work lets the picker's result reach the filter fragment
		// before the next step.
		shadowOf(getMainLooper()).idle();
	}

	private static void check(View filters, int position) {
		ListView types = filters.findViewById(R.id.team_activity_filters_fragment_event_types_listview);
		// getChildAt returns a row only once it is laid out, so position must be on screen. The
		// item id 0 is not read here.
		types.performItemClick(types.getChildAt(position), position, 0);
	}

	private static String message() {
		return texts(latestDialog().findViewById(android.R.id.message)).trim();
	}

	private static int days(ListView list) {
		int days = 0;
		// The loop counts over the adapter's items, not the visible children, so it counts days
		// loaded but scrolled off screen. Each section header marks one day.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof CalendarListSectionHeader)
				days++;
		return days;
	}
}
