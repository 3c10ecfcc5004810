/*
 * Tests writing a message from the inbox's composer and sending it from the toolbar's Send item,
 * checking what the server stores. `compose` opens the composer, waits for the recipient list,
 * selects the recipient by name and types the fields; `send` returns the Send item's action view,
 * which is what gets clicked. An empty subject, body or both brings up a confirmation: declining
 * keeps the message unsent, and accepting sends it with the empty field. `sentTo` reads the
 * server's first message for a recipient under the server's lock, or null if none.
 */
package com.belratro.mobile.android.ess.activities.messages.messagesinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ComposeMessageTest extends StandInTest {

	/**
	 * Server ID of the recipient the composer selects in every test.
	 */
	private static final String SSMITH = "5d000000-0000-4000-8000-000000000002";

	/** Robolectric's own spinner selection tells the listener no selected row view, as a device never does. */
	@Before
	public void realSpinnerSelection() {
		// Set before each test, so the spinner reports a real selected view to the composer.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinnerSelection() {
		// Cleared after each test so other test classes keep Robolectric's default.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void sendingAMessageReachesTheRecipient() throws Exception {
		CalendarListActivity main = signIn();
		compose(main, "Swap on Friday", "Can you take my Friday shift?");
		send(main).performClick();
		// After a successful send the composer closes and the inbox is in front again.
		waitFor("the inbox again", () -> front(main) instanceof MessagesInboxFragment);
		JSONObject sent = sentTo(SSMITH);
		assertEquals("Swap on Friday", sent.getString("Subject"));
		assertEquals("Can you take my Friday shift?", sent.getString("Body"));
		assertEquals("5d000000-0000-4000-8000-000000000001", sent.getString("SenderID"));
		// A newly sent message has no access time, meaning the recipient has not read it.
		assertTrue(sent.isNull("AccessTime"));
	}

	@Test
	public void anEmptySubjectOrTextAsksFirst() throws Exception {
		CalendarListActivity main = signIn();
		ComposeMessageFragment compose = compose(main, "", "");
		send(main).performClick();
		// With both fields empty there is one combined prompt; declining leaves the composer open.
		answer(R.string.compose_message_fragment_no_subject_and_body_alert, AlertDialog.BUTTON_NEGATIVE);
		((EditText) compose.getView().findViewById(R.id.compose_message_fragment_body_editText)).setText("See you there.");
		send(main).performClick();
		// With only the subject empty the prompt names just the subject.
		answer(R.string.compose_message_fragment_no_subject_alert, AlertDialog.BUTTON_NEGATIVE);
		// Neither declined prompt sent anything.
		assertNull(sentTo(SSMITH));

		((EditText) compose.getView().findViewById(R.id.compose_message_fragment_subject_editText)).setText("Meeting");
		((EditText) compose.getView().findViewById(R.id.compose_message_fragment_body_editText)).setText("");
		send(main).performClick();
		// Accepting the empty-body prompt sends anyway, and the server stores an empty body.
		answer(R.string.compose_message_fragment_no_body_alert, AlertDialog.BUTTON_POSITIVE);
		waitFor("the message on the server", () -> sentTo(SSMITH) != null);
		assertEquals("", sentTo(SSMITH).getString("Body"));
	}

	/** Opens the composer from the inbox, picks Sam Smith and types the subject and text. */
	private ComposeMessageFragment compose(CalendarListActivity main, String subject, String body) {
		MessagesInboxFragment inbox = (MessagesInboxFragment) openSideMenu(main, R.id.side_menu_messages_inbox_label);
		inbox.getView().findViewById(R.id.messages_inbox_fragment_compose_message_button_view).performClick();
		waitFor("the composer", () -> front(main) instanceof ComposeMessageFragment);
		ComposeMessageFragment compose = (ComposeMessageFragment) front(main);
		Spinner recipients = compose.getView().findViewById(R.id.compose_message_fragment_recipient_spinner);
		// Position 0 is not a recipient, so the list counts as loaded once it holds more than one
		// entry.
		waitFor("the recipients", () -> recipients.getCount() > 1);
		// The Send item stays hidden until a recipient is chosen and the fields are filled.
		assertFalse(sendItem(main).isVisible());
		// Scans from position 1; if no entry matches, nothing is selected and the wait for Send
		// below times out.
		for (int i = 1; i < recipients.getCount(); i++)
			if (recipients.getItemAtPosition(i).toString().equals("Sam Smith"))
				recipients.setSelection(i);
		((EditText) compose.getView().findViewById(R.id.compose_message_fragment_subject_editText)).setText(subject);
		((EditText) compose.getView().findViewById(R.id.compose_message_fragment_body_editText)).setText(body);
		waitFor("the Send button", () -> sendItem(main).isVisible());
		return compose;
	}

	private static MenuItem sendItem(CalendarListActivity main) {
		// Send lives in the main screen's toolbar menu, not in the fragment's view.
		return ((Toolbar) main.findViewById(R.id.calendar_list_activity_toolbar)).getMenu().findItem(R.id.calendar_list_activity_send_menu_item);
	}

	private static View send(CalendarListActivity main) {
		// The item has its own action view, so tests click that view rather than the menu item.
		return sendItem(main).getActionView();
	}

	/** Checks the confirmation shown and presses one of its buttons. */
	private static void answer(int message, int button) {
		AlertDialog dialog = (AlertDialog) latestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's text must contain the expected prompt, so a wrong prompt fails before any
		// button is pressed.
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(dialog.getContext().getString(message)));
		dialog.getButton(button).performClick();
	}

	private JSONObject sentTo(String recipient) {
		synchronized (server) {
			try {
				return server.find("Messages", "RecipientID", recipient);
			} catch (JSONException e) {
				// Turns the checked JSON error into an unchecked one so this can be called inside
				// `waitFor` lambdas.
				throw new IllegalStateException(e);
			}
		}
	}
}
