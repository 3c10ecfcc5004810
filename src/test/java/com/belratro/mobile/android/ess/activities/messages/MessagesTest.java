/*
 * Tests the app's message features after a normal sign-in: the unread badge, the messages list and
 * one message's answer buttons, a pushed message, and how the list opens and closes. Server data
 * is read or changed under the server's lock; UI results are polled with `waitFor` because the app
 * reloads in the background. The push test edits an assignment and adds a matching message on the
 * server, then passes a `RemoteMessage` straight to `FCMHandler`, as the push service would. It
 * then checks that the day is refetched, the badge grows and the notification's tap intent carries
 * the message through the login screen to the main screen.
 */
package com.belratro.mobile.android.ess.activities.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.login.LoginScreenActivity;
import com.belratro.mobile.android.ess.datamodel.Message;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesTest extends StandInTest {

	/**
	 * The source ID that marks a message about a changed assignment; the same value goes into the
	 * server's message and the push, so the two match.
	 */
	private static final String ASSIGNMENT_MODIFIED = "76AA2D67-5479-44F3-B801-453229DBAD5F";

	@Test
	public void messagesIconListsTheMessagesAndOpensOne() throws Exception {
		CalendarListActivity main = signIn();
		// Three unread messages in the starting data show as "3" on the badge.
		TextView badge = waitForBadge(main, "3");
		((View) badge.getParent()).performClick();
		waitFor("the messages list", () -> main.getSupportFragmentManager().findFragmentByTag("messagesListFragment") != null);
		ListView list = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("messagesListFragment")).requireView()
				.findViewById(R.id.messages_list_dialog_fragment_list_view);
		// The list holds all four messages, read and unread, with the newest first.
		assertEquals(4, list.getCount());
		assertEquals("Team meeting", ((Message) list.getItemAtPosition(0)).getSubject());
		// Clicking the first row opens that message in a dialog tagged "messageDialog".
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		waitFor("the message", () -> main.getSupportFragmentManager().findFragmentByTag("messageDialog") != null);
		View message = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("messageDialog")).requireView();
		// `texts` joins the dialog's texts with newlines, so the body is followed by the two
		// button labels.
		assertTrue(texts(message).contains("Can you join the team meeting on Friday?\nAccept\nDecline\n"));
		// Pressing the first button records "Accept" on the server and marks the message read,
		// dropping the badge from 3 to 2.
		message.findViewById(R.id.message_details_fragment_button0).performClick();
		waitFor("the badge to drop", () -> badge.getText().toString().equals("2"));
		synchronized (server) {
			assertEquals("Accept", server.find("Messages", "ID", "3e000000-0000-4000-8000-000000000004").getString("Response"));
		}
	}

	@Test
	public void pushedMessageRefreshesItsDayCountsAndNotifies() throws Exception {
		CalendarListActivity main = signIn();
		View schedule = main.findViewById(R.id.calendar_list_activity_root_layout);
		waitFor("today's shift", () -> texts(schedule).contains("7:00 AM - 3:00 PM"));
		TextView badge = waitForBadge(main, "3");
		synchronized (server) {
			// Picks the employee's assignment starting today; if several match, the last one wins.
			JSONObject today = null;
			for (JSONObject a : server.each("Assignments")) {
				if (a.getString("EmployeeID").equals("e0000000-0000-4000-8000-000000000001") && a.getString("Start").startsWith(server.today.toString())) {
					today = a;
				}
			}
			// Moves the end from 15:00 to 16:00 on the server only, so the new time can appear
			// only after the app refetches that day.
			today.put("End", today.getString("End").replace("T15:", "T16:"));
			// The new message points at the changed assignment through `Metadata.AssignmentID` and
			// shares its start time as its submission time.
			server.list("Messages").put(new JSONObject().put("ID", "3e000000-0000-4000-8000-000000000005").put("SourceID", ASSIGNMENT_MODIFIED)
					.put("Type", 0).put("SenderID", "5d000000-0000-4000-8000-000000000003").put("RecipientID", "5d000000-0000-4000-8000-000000000001")
					.put("Subject", "Shift changed").put("Body", "Your shift today ends at 4 PM.").put("SubmissionTime", today.getString("Start"))
					.put("Metadata", new JSONObject().put("AssignmentID", today.getString("ID"))));
		}
		// The test is Firebase: it hands the push to the app's messaging service.
		Robolectric.setupService(FCMHandler.class).onMessageReceived(new RemoteMessage.Builder("ess@fcm.googleapis.com")
				.addData("message", "3e000000-0000-4000-8000-000000000005").addData("sourceID", ASSIGNMENT_MODIFIED)
				.addData("title", "Shift changed").addData("body", "Your shift today ends at 4 PM.").build());
		// Seeing 4:00 PM proves the push made the app reload the day named by the message.
		waitFor("the day to be refreshed", () -> texts(schedule).contains("7:00 AM - 4:00 PM"));
		// The pushed message is unread, raising the badge from 3 to 4.
		waitFor("the badge to count it", () -> "4".contentEquals(badge.getText()));
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted for this push is the first one the manager holds.
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Shift changed", shadowOf(shown).getContentTitle().toString());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		// Tapping the notification starts the login screen, carrying the message and source IDs as
		// extras.
		assertEquals(LoginScreenActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("3e000000-0000-4000-8000-000000000005", tap.getStringExtra("messageID"));
		assertEquals(ASSIGNMENT_MODIFIED, tap.getStringExtra("sourceID"));
		// Tapping it starts the app, which hands the message on to the main screen.
		Intent forwarded = shadowOf(Robolectric.buildActivity(LoginScreenActivity.class, tap).setup().get()).getNextStartedActivity();
		// With a signed-in session, the login screen forwards to the main screen and passes the
		// message ID on.
		assertEquals(CalendarListActivity.class.getName(), forwarded.getComponent().getClassName());
		assertEquals("3e000000-0000-4000-8000-000000000005", forwarded.getStringExtra("messageID"));
	}

	@Test
	public void messagesIconTogglesTheListAndBackClosesItFirst() {
		CalendarListActivity main = signIn();
		View icon = (View) waitForBadge(main, "3").getParent();
		icon.performClick();
		waitFor("the messages list", () -> main.getSupportFragmentManager().findFragmentByTag("messagesListFragment") != null);
		// A second tap on the same icon closes the open list instead of opening another.
		icon.performClick();
		waitFor("the list to close", () -> main.getSupportFragmentManager().findFragmentByTag("messagesListFragment") == null);
		icon.performClick();
		waitFor("the messages list", () -> main.getSupportFragmentManager().findFragmentByTag("messagesListFragment") != null);
		// Back closes the list first; the main screen must not finish.
		main.onBackPressed();
		waitFor("the list to close", () -> main.getSupportFragmentManager().findFragmentByTag("messagesListFragment") == null);
		assertFalse(main.isFinishing());
	}

	private static TextView waitForBadge(CalendarListActivity main, String count) {
		// The badge view may not exist yet, so both its presence and its text are polled.
		waitFor("the unread badge", () -> main.findViewById(R.id.action_bar_messages_badge_textview) != null
				&& ((TextView) main.findViewById(R.id.action_bar_messages_badge_textview)).getText().toString().equals(count));
		return main.findViewById(R.id.action_bar_messages_badge_textview);
	}
}
