/*
 * Runs time card periods and entries end to end against the server object inherited from
 * StandInTest. Each test opens a period and scrolls its day list. It opens the entry editor and
 * then checks both the rows shown and the server's TimeCardEntries. Every read or write of the
 * server's data holds the server's monitor, and reads copy JSON objects out so callers get a
 * snapshot. Entries are found in the view tree by their TimeCardEntry tag. The "add" labels are
 * matched by their DateTime tag against server.at(day, "00:00").
 */
package com.belratro.mobile.android.ess.activities.timecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.requests.responseobjects.TimeCardEntry;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class TimeCardsTest extends StandInTest {

	/**
	 * ID of a seeded entry, shown on day position 8 of period row 1.
	 */
	private static final String STOCK_COUNT = "7e000000-0000-4000-8000-000000000002";

	@Test
	public void editingAnEntryShowsInThePeriod() throws Exception {
		CalendarListActivity main = signIn();
		ListView days = openPeriod(main, 1, "23 hours & 34 minutes");
		// shown returns the list itself when the entry is not laid out, so "!= days" means the
		// entry row is on screen.
		waitFor("the entry", () -> shown(days, 8, STOCK_COUNT) != days);
		shown(days, 8, STOCK_COUNT).performClick();
		ListView codes = editor(main).findViewById(R.id.time_card_editor_fragment_labor_codes_list_view);
		waitFor("the labor codes", () -> codes.getCount() == 3 && codes.isItemChecked(0));
		// Row 0 starts checked, and clicking row 1 adds it. The server then holds two labor code
		// IDs, and the row reads "Inventory, Training".
		codes.performItemClick(null, 1, 0);
		((EditText) editor(main).findViewById(R.id.time_card_editor_fragment_note_edit_text)).setText("Stock count, aisle 4");
		editor(main).findViewById(R.id.time_card_editor_fragment_save_button).performClick();
		waitFor("the change on the server", () -> entry(STOCK_COUNT).optString("Note").equals("Stock count, aisle 4"));
		assertEquals(2, entry(STOCK_COUNT).getJSONArray("LaborCodeIDs").length());
		waitFor("the changed entry in the period", () -> front(main) instanceof TimeCardsFragment
				&& texts(shown(days, 8, STOCK_COUNT)).contains("Inventory, Training\nStock count, aisle 4\n"));
	}

	@Test
	public void addingAndDeletingAnEntry() throws Exception {
		CalendarListActivity main = signIn();
		ListView days = openPeriod(main, 1, "23 hours & 34 minutes");
		// Scrolling to position 9 lays out the row for five days ago. add returns null until that
		// row is a child of the list.
		days.setSelection(9);
		waitFor("the empty day", () -> add(days, -5) != null);
		add(days, -5).performClick();
		pickTime(editor(main).findViewById(R.id.time_card_editor_fragment_start_text_view), 7, 0);
		pickTime(editor(main).findViewById(R.id.time_card_editor_fragment_end_text_view), 12, 30);
		editor(main).findViewById(R.id.time_card_editor_fragment_save_button).performClick();
		waitFor("the new entry on the server", () -> entries(-5).length() == 1);
		JSONObject added = entries(-5).getJSONObject(0);
		// The start is compared as an instant with 07:00 on the day five days before today, as
		// computed by the server.
		assertEquals(server.at(-5, "07:00"), StandInServer.instant(added.getString("Start")));
		String id = added.getString("ID");
		// The new entry appears at day position 9. 7:00 AM to 12:30 PM gives the "5 hours & 30
		// minutes" total.
		waitFor("the new entry in the period", () -> front(main) instanceof TimeCardsFragment && shown(days, 9, id) != days
				&& texts(shown(days, 9, id)).contains("7:00 AM\n") && texts(shown(days, 9, id)).contains("12:30 PM\n") && texts(shown(days, 9, id)).contains("5 hours & 30 minutes"));

		shown(days, 9, id).performClick();
		editor(main).findViewById(R.id.time_card_editor_fragment_delete_button).performClick();
		waitFor("the entry deleted on the server", () -> entries(-5).length() == 0);
	}

	@Test
	public void anAttestedPeriodCannotBeChanged() {
		CalendarListActivity main = signIn();
		ListView days = openPeriod(main, 0, "8 hours");
		waitFor("the approved entry", () -> shown(days, 8, "7e000000-0000-4000-8000-000000000001") != days);
		View entry = shown(days, 8, "7e000000-0000-4000-8000-000000000001");
		assertEquals(View.VISIBLE, entry.findViewById(R.id.time_cards_fragment_item_details_approval_image_view).getVisibility());
		// The entry's third ancestor holds the day row's add layout. GONE means this attested day
		// offers no way to add time.
		assertEquals(View.GONE, ((View) entry.getParent().getParent().getParent()).findViewById(R.id.time_cards_fragment_day_item_add_layout).getVisibility());
		entry.performClick();
		// Clicking an attested entry must leave the period screen in front, without opening the
		// editor.
		assertTrue(front(main) instanceof TimeCardsFragment);
	}

	@Test
	public void theServerRefusesAnEntryWithoutStart() {
		CalendarListActivity main = signIn();
		ListView days = openPeriod(main, 1, "23 hours & 34 minutes");
		days.setSelection(9);
		waitFor("the empty day", () -> add(days, -5) != null);
		add(days, -5).performClick();
		// Saving without picking a start time sends the entry anyway. The test expects the
		// server's error text in a dialog, the editor still in front and nothing stored.
		editor(main).findViewById(R.id.time_card_editor_fragment_save_button).performClick();
		waitFor("the error", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
				&& texts(latestDialog().getWindow().getDecorView()).contains("Enter the start time."));
		assertTrue(front(main) instanceof TimeCardEditorFragment);
		assertEquals(0, entries(-5).length());
	}

	@Test
	public void noTimeCardPeriods() throws Exception {
		// An empty PayPeriods list is set before sign-in so that the first load already sees no
		// periods.
		synchronized (server) {
			server.data.put("PayPeriods", new JSONArray());
		}
		CalendarListActivity main = signIn();
		openSideMenu(main, R.id.side_menu_timesheet_anywhere_label);
		waitFor("the no-periods dialog", () -> latestDialog() != null && texts(latestDialog().getWindow().getDecorView()).contains("There are no time card periods to show."));
	}

	/** Opens the period in that row of the periods list, once the row shows its work time. */
	private static ListView openPeriod(CalendarListActivity main, int row, String worktime) {
		openSideMenu(main, R.id.side_menu_timesheet_anywhere_label);
		ListView periods = front(main).getView().findViewById(R.id.time_card_periods_list_fragment_pull_to_refresh_list_view);
		// Three periods are expected. The wait also requires the chosen row to show its work time,
		// so the row's totals are loaded before it is clicked.
		waitFor("the periods", () -> periods.getChildCount() == 3 && texts(periods.getChildAt(row)).contains(worktime));
		periods.performItemClick(periods.getChildAt(row), row, 0);
		// A period is expected to list 14 day rows.
		waitFor("the days", () -> front(main) instanceof TimeCardsFragment
				&& ((ListView) front(main).getView().findViewById(R.id.time_cards_fragment_list_view)).getCount() == 14);
		return front(main).getView().findViewById(R.id.time_cards_fragment_list_view);
	}

	private static View editor(CalendarListActivity main) {
		waitFor("the editor", () -> front(main) instanceof TimeCardEditorFragment);
		return front(main).getView();
	}

	private static void pickTime(View field, int hour, int minute) {
		field.performClick();
		waitFor("the time picker", () -> latestDialog() instanceof TimePickerDialog && latestDialog().isShowing());
		TimePickerDialog picker = (TimePickerDialog) latestDialog();
		// updateTime sets the picker's fields, and only the positive button passes them to the
		// field.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Scrolls the days to a position and returns the entry with that ID shown there, or the list itself. */
	private static View shown(ListView days, int position, String id) {
		days.setSelection(position);
		View entry = find(days, id);
		// Returning the list, not null, lets waitFor lambdas call texts or performClick on the
		// result without a null check.
		return entry == null ? days : entry;
	}

	/** The shown entry with that ID, or null. */
	private static View find(View view, String id) {
		// The search is depth-first, and the first view whose tag is a TimeCardEntry with this ID
		// wins.
		if (view.getTag() instanceof TimeCardEntry && ((TimeCardEntry) view.getTag()).getID().toString().equals(id))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The shown "add time" label of the day that many days from today, or null. */
	private View add(ListView days, int day) {
		for (int i = 0; i < days.getChildCount(); i++) {
			View label = days.getChildAt(i).findViewById(R.id.time_cards_fragment_day_item_add_label_text_view);
			// Only laid-out rows are checked, and each one's add label is expected to carry a
			// DateTime tag. Its millis are compared with the server's midnight for that day, so
			// day -5 means five days before the server's today.
			if (((DateTime) label.getTag()).getMillis() == server.at(day, "00:00").toEpochMilli())
				return label;
		}
		return null;
	}

	private JSONObject entry(String id) {
		synchronized (server) {
			try {
				// Rebuilding the object from its string gives a copy that stays valid after the
				// lock is released.
				return new JSONObject(server.find("TimeCardEntries", "ID", id).toString());
			} catch (JSONException e) {
				// The checked JSONException is wrapped so that waitFor lambdas can call this
				// method.
				throw new IllegalStateException(e);
			}
		}
	}

	/** The entries anchored on the day that many days from today. */
	private JSONArray entries(int day) {
		JSONArray out = new JSONArray();
		synchronized (server) {
			try {
				for (JSONObject e : server.each("TimeCardEntries"))
					if (StandInServer.instant(e.getString("AnchorDay")).equals(server.at(day, "00:00")))
						out.put(new JSONObject(e.toString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return out;
	}
}
