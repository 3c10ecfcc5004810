/*
 * Tests the messages inbox after sign-in: marking a message read, answering messages that need a
 * response, and loading the second page on scroll. Messages added to the server before `signIn`
 * show up in the inbox's unread and total counts, and the server's `AccessTime` and `Response`
 * fields show what the app sent back. `openInbox` opens the inbox from the side menu and waits for
 * the count text; `tap` clicks the visible row with a subject and waits for the details fragment.
 * Server data is read and written under the server's lock.
 */
package com.belratro.mobile.android.ess.activities.messages.messagesinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ListView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class MessagesInboxTest extends StandInTest {

	/**
	 * Server IDs of the signed-in user and of the sender of added messages.
	 */
	private static final String JDOE = "5d000000-0000-4000-8000-000000000001", ABROWN = "5d000000-0000-4000-8000-000000000003";

	@Test
	public void tappingAMessageMarksItRead() throws Exception {
		CalendarListActivity main = signIn();
		// The starting data gives 3 unread of 4 messages.
		MessagesInboxFragment inbox = openInbox(main, "3 unread • 4 total");
		tap(inbox, "Leave approved");
		// Opening a plain message sets its access time on the server, which marks it read.
		waitFor("the message read on the server", () -> !message("3e000000-0000-4000-8000-000000000003").isNull("AccessTime"));
		assertTrue(texts(front(main).getView()).contains("Your annual leave is approved."));
		// The main screen's unread count drops from 3 to 2.
		assertEquals(2, main.getUnreadNotificationsCount());
	}

	@Test
	public void messagesThatNeedAResponse() throws Exception {
		// A type 2 message dated today is added before sign-in, giving 4 unread of 5.
		addMessage("3e000000-0000-4000-8000-000000000005", 2, "New dress code", 0);
		CalendarListActivity main = signIn();
		MessagesInboxFragment inbox = openInbox(main, "4 unread • 5 total");
		tap(inbox, "Team meeting");
		View details = front(main).getView();
		// Opening a message that needs an answer does not mark it read by itself.
		assertTrue(message("3e000000-0000-4000-8000-000000000004").isNull("AccessTime"));
		// The second button declines; the answer and the read mark reach the server together.
		details.findViewById(R.id.message_details_button1).performClick();
		waitFor("the answer on the server", () -> !message("3e000000-0000-4000-8000-000000000004").isNull("AccessTime"));
		assertEquals("Decline", message("3e000000-0000-4000-8000-000000000004").getString("Response"));
		// Once answered, the message hides its answer buttons.
		assertEquals(View.GONE, details.findViewById(R.id.message_details_fragment_buttons_layout).getVisibility());

		main.onBackPressed();
		tap(inbox, "New dress code");
		View ok = front(main).getView().findViewById(R.id.message_details_fragment_button0);
		assertTrue(message("3e000000-0000-4000-8000-000000000005").isNull("AccessTime"));
		// Pressing the single confirm button on the type 2 message marks it read.
		ok.performClick();
		waitFor("the confirmation on the server", () -> !message("3e000000-0000-4000-8000-000000000005").isNull("AccessTime"));
	}

	@Test
	public void scrollingLoadsTheNextPage() throws Exception {
		// Adds 21 messages, IDs ending 10 to 30, dated 10 to 30 days back so they sort after the
		// starting ones: 4 + 21 = 25 in total, 3 + 21 = 24 unread.
		for (int i = 10; i < 31; i++)
			addMessage("3e000000-0000-4000-8000-0000000000" + i, 1, "Notice " + i, -i);
		CalendarListActivity main = signIn();
		MessagesInboxFragment inbox = openInbox(main, "24 unread • 25 total");
		ListView list = inbox.getView().findViewById(R.id.messages_inbox_fragment_pull_to_refresh_list);
		// The first page shows 20 messages plus one footer row for the page still to load.
		assertEquals(20 + 1, list.getCount());
		// Selecting position 20 brings the footer into view, which asks for the next page.
		list.setSelection(20);
		waitFor("the second page", () -> list.getCount() == 25);
		// With all 25 loaded, the footer is removed.
		assertEquals(0, list.getFooterViewsCount());
	}

	private MessagesInboxFragment openInbox(CalendarListActivity main, String count) {
		MessagesInboxFragment inbox = (MessagesInboxFragment) openSideMenu(main, R.id.side_menu_messages_inbox_label);
		waitFor("the inbox count", () -> texts(inbox.getView()).contains(count));
		return inbox;
	}

	/** Taps the inbox row with that subject. */
	private static void tap(MessagesInboxFragment inbox, String subject) {
		ListView list = inbox.getView().findViewById(R.id.messages_inbox_fragment_pull_to_refresh_list);
		// Only rows currently laid out are searched, and a row's list position is its child index
		// plus the first visible position.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(subject)) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				waitFor("the message details", () -> inbox.getActivity().getSupportFragmentManager().findFragmentByTag("messageDetailsFragment") != null);
				return;
			}
		// Fails when no laid-out row shows that subject, even if the list holds it further down.
		fail("no row " + subject);
	}

	private JSONObject message(String id) {
		synchronized (server) {
			try {
				return server.find("Messages", "ID", id);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** An unread message from Alex Brown to Jane Doe, sent that many days from today at 07:00. */
	private void addMessage(String id, int type, String subject, int day) throws Exception {
		synchronized (server) {
			// Type, subject and date are chosen per call; the body is the subject with a full
			// stop, and the access time is left unset so the message counts as unread.
			server.list("Messages").put(new JSONObject().put("ID", id).put("SourceID", "A3C66A2A-7CAF-4337-8A3D-CC130FE5E106").put("Type", type)
					.put("SenderID", ABROWN).put("RecipientID", JDOE).put("Subject", subject).put("Body", subject + ".")
					.put("SubmissionTime", StandInServer.iso(server.at(day, "07:00"))));
		}
	}
}
