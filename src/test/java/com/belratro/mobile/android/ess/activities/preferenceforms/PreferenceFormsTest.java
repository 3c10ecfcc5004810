/*
 * Drives the preference-forms screens of the main activity against the test server that
 * StandInTest provides. A test signs in, opens the forms list from the side menu, opens an editor,
 * changes its controls and saves through the toolbar. It then reads the stored form back from the
 * server's data. The editor's controls are found by row: each row is a ViewGroup whose second
 * child is the control, and the row constants index the editor's linear layout. Every read or
 * change of server data is done while holding the server object's lock.
 */
package com.belratro.mobile.android.ess.activities.preferenceforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import standin.StandInServer;

public class PreferenceFormsTest extends StandInTest {

	/**
	 * Option IDs from the form definitions; value() matches them against each selection's "Option"
	 * field.
	 */
	private static final String JOB = "9f200000-0000-4000-8000-000000000001", WEEKEND = "9f200000-0000-4000-8000-000000000003",
			DAYS = "9f200000-0000-4000-8000-000000000004", COMMENTS = "9f200000-0000-4000-8000-000000000005";
	// The editor's rows: a title per preference, then one row per option.
	private static final int JOB_ROW = 1, WEEKEND_ROW = 4, DAYS_ROW = 5, COMMENTS_ROW = 6;

	@Test
	public void fillingInANewForm() throws Exception {
		CalendarListActivity main = signIn();
		PreferenceFormsFragment forms = openForms(main);
		forms.getView().findViewById(R.id.preference_forms_fragment_layout_add_button).performClick();
		// The add screen must list both definitions before the tap on position 1, or the click
		// would hit a list that is still empty.
		waitFor("the definitions", () -> front(main) instanceof AddPreferenceFormFragment && list(front(main), R.id.add_preference_form_fragment_layout_list_view).getCount() == 2);
		list(front(main), R.id.add_preference_form_fragment_layout_list_view).performItemClick(null, 1, 0);
		ViewGroup editor = openEditor(main);
		select(editor, JOB_ROW, "Stocker");
		((Spinner) control(editor, WEEKEND_ROW)).setSelection(2);
		select(editor, DAYS_ROW, "Weekends");
		((EditText) control(editor, COMMENTS_ROW)).setText("Happy to cover");
		save(main);
		// Saving returns to the same fragment instance, and the list grows from the two forms that
		// openForms waits for to three.
		waitFor("the list with the new form", () -> front(main) == forms && list(forms, R.id.preference_forms_fragment_layout_list_view).getCount() == 3);

		// The new form is appended to the server's list, so it is at index 2.
		JSONObject form = forms().get(2);
		// The period is checked as midnight of the days 61 and 151 days from the server's today,
		// in the server's ISO form.
		assertEquals(StandInServer.iso(server.at(61, "00:00")), form.getString("ValidFrom"));
		assertEquals(StandInServer.iso(server.at(151, "00:00")), form.getString("ValidTo"));
		// The job option stores an ID, not the "Stocker" label chosen in the spinner.
		assertEquals("10b00000-0000-4000-8000-000000000002", value(form, JOB));
		assertEquals("true", value(form, WEEKEND));
		assertEquals("weekends", value(form, DAYS));
		assertEquals("Happy to cover", value(form, COMMENTS));
	}

	@Test
	public void editingAFormAndAnEndedOne() throws Exception {
		CalendarListActivity main = signIn();
		PreferenceFormsFragment forms = openForms(main);
		list(forms, R.id.preference_forms_fragment_layout_list_view).performItemClick(null, 0, 0);
		ViewGroup editor = openEditor(main);
		// The job's selection can arrive after the rows exist, so it is polled rather than
		// asserted at once.
		waitFor("the chosen job", () -> "Cashier".equals(String.valueOf(((Spinner) control(editor, JOB_ROW)).getSelectedItem())));
		assertEquals("Yes", ((Spinner) control(editor, WEEKEND_ROW)).getSelectedItem());
		EditText comments = (EditText) control(editor, COMMENTS_ROW);
		assertEquals("No night shifts", comments.getText().toString());
		comments.setText("Evenings only");
		save(main);
		// The server is checked first, then the return to the list; both are waits because the
		// save runs asynchronously.
		waitFor("the stored form", () -> "Evenings only".equals(value(forms().get(0), COMMENTS)));
		waitFor("the list again", () -> front(main) == forms);
		assertEquals("true", value(forms().get(0), WEEKEND));

		// Row 1 is the ended form; its editor shows the stored comment with every control disabled
		// and no Save item.
		list(forms, R.id.preference_forms_fragment_layout_list_view).performItemClick(null, 1, 0);
		ViewGroup ended = openEditor(main);
		waitFor("the stored comment", () -> "Mornings only".equals(((EditText) control(ended, COMMENTS_ROW)).getText().toString()));
		for (int row : new int[] {JOB_ROW, WEEKEND_ROW, DAYS_ROW, COMMENTS_ROW})
			assertFalse(control(ended, row).isEnabled());
		assertFalse(toolbarMenu(main).findItem(R.id.calendar_list_activity_preference_forms_save_menu_item).isVisible());
	}

	@Test
	public void aListThatCannotBeReadLeavesTheNextPullWorking() throws Exception {
		CalendarListActivity main = signIn();
		PreferenceFormsFragment forms = openForms(main);
		JSONObject form = forms().get(0);
		String validFrom = form.getString("ValidFrom");
		synchronized (server) {
			// A ValidFrom that is not a date makes the next pull fail to read the list, which must
			// show the generic error dialog.
			form.put("ValidFrom", "soon");
		}
		pull(forms.getView().findViewById(R.id.preference_forms_fragment_layout_swipe_refresh_layout));
		// The failing pull must finish before the data is restored, or the restore could race the
		// request.
		awaitRequests();
		assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Something went wrong."));
		synchronized (server) {
			form.put("ValidFrom", validFrom);
			// With the date restored and the second form removed, a further pull must succeed and
			// show one row, proving that the failed pull did not block later ones.
			server.data.getJSONArray("PreferenceForms").remove(1);
		}
		pull(forms.getView().findViewById(R.id.preference_forms_fragment_layout_swipe_refresh_layout));
		waitFor("the list without the ended form", () -> list(forms, R.id.preference_forms_fragment_layout_list_view).getCount() == 1);
	}

	private PreferenceFormsFragment openForms(CalendarListActivity main) {
		PreferenceFormsFragment forms = (PreferenceFormsFragment) openSideMenu(main, R.id.side_menu_preference_forms_label);
		// The server starts with two forms, and the header text must be present.
		waitFor("the forms", () -> list(forms, R.id.preference_forms_fragment_layout_list_view).getCount() == 2);
		assertTrue(texts(forms.getView()).contains("Shift preferences"));
		return forms;
	}

	/** The editor's rows once the jobs list has arrived. */
	private static ViewGroup openEditor(CalendarListActivity main) {
		waitFor("the editor", () -> front(main) instanceof PreferenceFormEditorFragment);
		ViewGroup editor = front(main).getView().findViewById(R.id.preference_form_editor_fragment_linear_layout);
		// The editor counts as ready when all seven rows exist and the job spinner holds more than
		// one entry, that is, once the jobs list has filled it.
		waitFor("the editor's rows", () -> editor.getChildCount() == 7 && ((Spinner) control(editor, JOB_ROW)).getAdapter().getCount() > 1);
		return editor;
	}

	private static View control(ViewGroup editor, int row) {
		return ((ViewGroup) editor.getChildAt(row)).getChildAt(1);
	}

	private static void select(ViewGroup editor, int row, String text) {
		Spinner spinner = (Spinner) control(editor, row);
		// Scans from position 1; if several items match, the last one stays selected, and if none
		// matches the assertion below fails.
		for (int i = 1; i < spinner.getAdapter().getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(text))
				spinner.setSelection(i);
		assertEquals(text, spinner.getSelectedItem().toString());
	}

	private static void save(CalendarListActivity main) {
		// The Save item is hidden until the editor allows saving, so it is waited for before the
		// action is fired.
		waitFor("the Save button", () -> toolbarMenu(main).findItem(R.id.calendar_list_activity_preference_forms_save_menu_item).isVisible());
		toolbarMenu(main).performIdentifierAction(R.id.calendar_list_activity_preference_forms_save_menu_item, 0);
	}

	private static Menu toolbarMenu(CalendarListActivity main) {
		return ((Toolbar) main.findViewById(R.id.calendar_list_activity_toolbar)).getMenu();
	}

	private static ListView list(Fragment fragment, int id) {
		return fragment.getView().findViewById(id);
	}

	private List<JSONObject> forms() {
		synchronized (server) {
			try {
				// The JSONException is wrapped so that this can be called from waitFor lambdas.
				return server.each("PreferenceForms");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The value the form holds for an option, or null. */
	private String value(JSONObject form, String option) {
		synchronized (server) {
			// Walks the form's Value.Selections array and returns the first selection whose Option
			// equals the ID, or null when none does.
			JSONArray selections = form.optJSONObject("Value").optJSONArray("Selections");
			for (int i = 0; i < selections.length(); i++)
				if (selections.optJSONObject(i).optString("Option").equals(option))
					return selections.optJSONObject(i).optString("Value");
			return null;
		}
	}
}
