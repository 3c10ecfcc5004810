/*
 * Tests the team schedule screen opened from the side menu. Choosing a colleague from the list
 * opens that colleague's calendar list and titles the toolbar with their name. Typing in the
 * search view narrows the list, and a query with no match shows a dialog. open returns the list
 * view of the fragment that openSideMenu returns.
 */
package com.belratro.mobile.android.ess.activities.teamschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListFragment;

import org.junit.Test;

public class TeamScheduleTest extends StandInTest {

	@Test
	public void choosingAColleagueShowsTheirSchedule() {
		CalendarListActivity main = signIn();
		ListView list = open(main);
		// The test checks the laid-out children as well as the count, because getChildAt(1) below
		// needs the row to exist.
		waitFor("the colleagues", () -> list.getCount() == 2 && list.getChildCount() == 2);
		assertEquals("Alex Brown\nSam Smith\n", texts(list));
		list.performItemClick(list.getChildAt(1), 1, 0);
		// Row 1 is Sam Smith, given the order asserted above. The wait ends once the calendar for
		// that colleague shows an event containing "Stocker".
		waitFor("Sam's schedule", () -> front(main) instanceof CalendarListFragment && texts(front(main).getView()).contains("Stocker"));
		assertFalse(texts(front(main).getView()).contains("Cashier"));
		assertEquals("Sam Smith's schedule", ((Toolbar) main.findViewById(R.id.calendar_list_activity_toolbar)).getTitle().toString());
	}

	@Test
	public void searchingByName() {
		CalendarListActivity main = signIn();
		ListView list = open(main);
		waitFor("the colleagues", () -> list.getCount() == 2);
		SearchView search = front(main).getView().findViewById(R.id.team_schedule_fragment_search_editText);
		search.setQuery("ale", false);
		// "ale" matches only one of the two colleagues, Alex Brown.
		waitFor("the match", () -> list.getCount() == 1 && texts(list).equals("Alex Brown\n"));
		search.setQuery("zed", false);
		waitFor("the no-match dialog", () -> latestDialog() != null && texts(latestDialog().getWindow().getDecorView()).contains("No employees match your search."));
		// After a query with no match, the list is empty, not left on the earlier match.
		assertEquals(0, list.getCount());
	}

	private static ListView open(CalendarListActivity main) {
		return openSideMenu(main, R.id.side_menu_team_schedule_label).getView().findViewById(R.id.team_schedule_fragment_pull_to_refresh_list);
	}
}
