/*
 * Displays one stored Message and settles its read state. onCreateView takes the Message from the
 * arguments and fills the sender, recipient, local time, subject and body. It then checks isUnread
 * and needsResponse to choose between marking the message read at once, showing one or two
 * server-backed response buttons, or showing a plain OK button. Every path that marks the message
 * read goes through markMessageAsRead, which updates the database, the in-memory Message, the
 * hosting CalendarListActivity's unread count and the server, in that order. Because of the casts
 * there, the dialog has to be shown from a CalendarListActivity.
 */
package com.belratro.mobile.android.ess.activities.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.Message;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.sql.SQLException;

import org.json.JSONObject;

/**
 * Shows the message passed in the "message" argument over the current screen. An unread message
 * that needs no response is marked read when shown. One that needs a response offers its response
 * buttons, and answering marks it read and closes the dialog.
 */
public class MessagesDialogFragment extends DialogFragment {
    /**
     * Set in onCreateView and hidden by markMessageAsRead, so markMessageAsRead must not run
     * before the view exists.
     */
    private LinearLayout mButtonsLayout;

    public MessagesDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_details_fragment_layout, container, false);

        TextView fromTextView = (TextView) view.findViewById(R.id.message_details_fragment_from_text_view);
        TextView toTextView = (TextView) view.findViewById(R.id.message_details_fragment_to_text_view);
        TextView timeTextView = (TextView) view.findViewById(R.id.message_details_fragment_time_text_view);
        TextView subjectTextView = (TextView) view.findViewById(R.id.message_details_fragment_subject_text_view);
        TextView bodyTextView = (TextView) view.findViewById(R.id.message_details_fragment_body_text_view);
        mButtonsLayout = (LinearLayout) view.findViewById(R.id.message_details_fragment_buttons_layout);

        // The arguments must hold a Message under "message"; without one the getters below throw.
        final Message message = getArguments().getParcelable("message");

        fromTextView.setText(message.getSenderName());
        toTextView.setText(message.getRecipientName());

        try {
            // The submission time is stored in UTC and shown in the organizational unit's time
            // zone, for example "3:05 PM, Jan 7 ". If the conversion fails, the time view keeps
            // its inflated text and the rest of the dialog still fills.
            timeTextView.setText(SSDateUtils.UTCTimeToLocalTime(message.getSubmissionTime(), ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a, MMM d "));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty subject or body shows a placeholder string instead of a blank line.
        subjectTextView.setText(message.getSubject().length() > 0 ? message.getSubject() : getString(R.string.message_details_fragment_empty_subject));
        bodyTextView.setText(message.getBody().length() > 0 ? message.getBody() : getString(R.string.message_details_fragment_empty_body));

        // A message that is already read gets no buttons wired and sends nothing to the server.
        if (message.isUnread()) {
            if (message.needsResponse()) {
                mButtonsLayout.setVisibility(View.VISIBLE);

                // With one entry in the set only button0 is wired, and entries past the second are
                // never offered.
                if (message.getResponseValueSet() != null && message.getResponseValueSet().length() > 0) {
                    // The index sent to the server ("0" or "1") is the entry's position in the set.
                    setUpResponseButton((TextView) view.findViewById(R.id.message_details_fragment_button0), message, 0);
                    if (message.getResponseValueSet().length() >= 2) {
                        setUpResponseButton((TextView) view.findViewById(R.id.message_details_button1), message, 1);
                    }
                } else {
                    // With no response values there is nothing to send, so OK only marks the
                    // message read and closes the dialog.
                    TextView okButton = (TextView) view.findViewById(R.id.message_details_fragment_button0);
                    okButton.setText(getString(R.string.message_details_fragment_button_ok));
                    okButton.setVisibility(View.VISIBLE);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markMessageAsRead(message);
                            dismiss();
                        }
                    });
                }
            } else {
                markMessageAsRead(message);
            }
        }

        return view;
    }

    /**
     * Labels the button with the "Value" of the set's entry at responseIndex, which is an empty
     * string when the key is absent. The listener captures the index, so each button sends its own
     * position.
     */
    private void setUpResponseButton(TextView button, final Message message, final int responseIndex) {
        button.setText(message.getResponseValueSet().optJSONObject(responseIndex).optString("Value"));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ESSParentActivity) getActivity()).showProgressDialog();

                // The index goes out as text, so the second button sends "1".
                ESSApplication.getHTTPRequestsHandler().respondToMessage(message.getUniqueID(), Integer.toString(responseIndex),
                        new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // A failed response leaves the buttons in place.
                                boolean responded = JSONResponseHelper.processRespondToMessageResponse(response);
                                // The callback can arrive after the dialog was dismissed. The
                                // isAdded checks stop getActivity from returning null here.
                                if (isAdded()) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                if (responded && isAdded()) {
                                    markMessageAsRead(message);
                                    dismiss();
                                }
                            }

                            @Override
                            public void onFailure() {
                                if (isAdded()) ((ESSParentActivity) getActivity()).hideProgressDialog();
                            }
                        });
            }
        });
    }

    /**
     * Marks the message read locally, lowers the unread badge by one and tells the server.
     */
    private void markMessageAsRead(Message message) {
        // A database failure is reported, but the steps after it still run, so the badge and the
        // server are updated anyway.
        try {
            ESSDatabaseManager.getInstance().markMessageAsRead(message.getUniqueID());
        } catch (SQLException e) {
            e.printStackTrace();

            ESSApplication.notifyForError(null);
        }
        // Stamps the in-memory copy with the current UTC time as well.
        message.setAccessTime(SSDateUtils.getNowInUTC());
        // Hides the buttons, then lowers the host's unread count by one from its current value,
        // for example from 5 to 4.
        mButtonsLayout.setVisibility(View.GONE);

        ((CalendarListActivity) getActivity()).updateUnreadNotificationsCount(
                ((CalendarListActivity) getActivity()).getUnreadNotificationsCount() - 1);

        // Only a successful reply is processed. There is no failure handler, so a failed call
        // leaves the message read locally and nothing retries it.
        ESSApplication.getHTTPRequestsHandler().markMessageAsRead(message.getUniqueID(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONResponseHelper.processMarkMessageAsReadResponse(response);
            }
        });
    }
}
