/*
 * Drives the bid-lines screen. One test selects a line, drags rows into a new order and saves,
 * then checks each activation's Selected and Order fields on the server. Another opens a line's
 * details and leaves by Back and then through the side menu. A third empties the activations and
 * removes the bid right before sign-in. open waits for six child views, and rows are addressed by
 * view index.
 */
package com.belratro.mobile.android.ess.activities.bidlines;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.help.HelpFragment;

import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

public class BidLinesTest extends StandInTest {

	/**
	 * An activation's ID is this prefix followed by one digit, so activation(3) looks up the
	 * prefix plus "3".
	 */
	private static final String ACTIVATION = "ba000000-0000-4000-8000-00000000000";

	@Test
	public void selectingReorderingAndSavingBids() throws Exception {
		CalendarListActivity main = signIn();
		DragSortListView list = open(main);
		assertTrue(texts(list).contains("Early week\nLate week\nWeekend mix\n"));
		// The click selects a line and moveItem drags a row up; afterwards Weekend mix is expected
		// first, ahead of Early week and Late week.
		list.performItemClick(list.getChildAt(1), 1, 0);
		list.moveItem(3, 1);
		front(main).getView().findViewById(R.id.bid_lines_fragment_save_button).performClick();
		// The wait ends when activation 1 is selected. Orders 1 and 2 then belong to activations 1
		// and 2, and activation 3 stays unselected.
		waitFor("the bid on the server", () -> activation(1).optBoolean("Selected"));
		assertEquals(1, activation(1).getInt("Order"));
		assertEquals(2, activation(2).getInt("Order"));
		assertFalse(activation(3).getBoolean("Selected"));
		waitFor("the saved order", () -> texts(list).contains("Weekend mix\nEarly week\nLate week\n"));
	}

	@Test
	public void aLinesDetails() {
		CalendarListActivity main = signIn();
		DragSortListView list = open(main);
		list.getChildAt(2).findViewById(R.id.bid_lines_listview_item_details_image_button).performClick();
		waitFor("the details", () -> front(main) instanceof BidLineDetailsFragment && texts(front(main).getView()).contains("Closing duties on Fridays."));
		String shown = texts(front(main).getView());
		assertTrue(shown, shown.contains("Late week") && shown.contains("Main Store") && shown.contains("Bids\n2") && shown.contains("Evening"));
		// Leaving sends no request of its own, by Back or through the side menu (no transition).
		main.onBackPressed();
		// Idling the main looper lets the Back transition finish before the test waits for
		// requests.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitRequests();
		assertTrue(front(main) instanceof BidLinesFragment);
		list.getChildAt(2).findViewById(R.id.bid_lines_listview_item_details_image_button).performClick();
		waitFor("the details again", () -> front(main) instanceof BidLineDetailsFragment && texts(front(main).getView()).contains("Closing duties on Fridays."));
		// openSideMenu returns the fragment it shows, so leaving the details through the menu is
		// checked by that fragment's type.
		assertTrue(openSideMenu(main, R.id.side_menu_help_label) instanceof HelpFragment);
	}

	@Test
	public void noLinesAndNoRightToBid() throws Exception {
		// Both changes are made before sign-in, so the first load already has no lines and no
		// right to bid.
		synchronized (server) {
			server.data.put("BidLineActivations", new JSONArray());
			server.data.getJSONObject("Profiles").getJSONObject("Full").getJSONObject("EmployeeSSPreferences").put("CanBidForJobBiddings", false);
		}
		CalendarListActivity main = signIn();
		openSideMenu(main, R.id.side_menu_bid_lines_label);
		waitFor("the no-lines dialog", () -> latestDialog() != null && texts(latestDialog().getWindow().getDecorView()).contains("There are no bid lines available."));
		// Without the bid right, the save button is gone as well as the lines.
		assertEquals(View.GONE, front(main).getView().findViewById(R.id.bid_lines_fragment_save_button).getVisibility());
	}

	private static DragSortListView open(CalendarListActivity main) {
		openSideMenu(main, R.id.side_menu_bid_lines_label);
		ListView list = front(main).getView().findViewById(R.id.bid_lines_fragment_listview);
		waitFor("the bid lines", () -> list.getChildCount() == 6);
		// The cast fails the test if the layout's list is not a DragSortListView; returning that
		// type lets tests call moveItem.
		return (DragSortListView) list;
	}

	private JSONObject activation(int n) {
		synchronized (server) {
			try {
				return server.find("BidLineActivations", "ID", ACTIVATION + n);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
