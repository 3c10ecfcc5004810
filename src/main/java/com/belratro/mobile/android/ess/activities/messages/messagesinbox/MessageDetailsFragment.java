/*
 * Shows one message taken from the fragment arguments under the key "message" and offers buttons
 * to answer unread messages that need a response. With a response value set, up to two buttons are
 * labelled from the first two entries' "Value" fields and send the chosen index ("0" or "1") to
 * the server; without one, a single OK button is shown. An accepted answer, or a tap on OK, ends
 * in markMessageAsRead, which updates the local database, hides the buttons, informs the listener
 * and then tells the server. The host activity must be castable to both CalendarListActivity and
 * ESSParentActivity.
 */
package com.belratro.mobile.android.ess.activities.messages.messagesinbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.Message;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONObject;

public class MessageDetailsFragment extends ESSParentFragment {
    private TextView fromTextView;
    private TextView toTextView;
    private TextView timeTextView;
    private TextView subjectTextView;
    private TextView bodyTextView;
    private LinearLayout buttonsLayout;
    private TextView button0;
    private TextView button1;

    /**
     * Receives the message id once it is marked as read; markMessageAsRead calls it directly, so
     * it must be set before any button can be tapped.
     */
    private OnActionFromMessageDetailsCompletedListener actionFromMessageDetailsCompletedListener;

    public MessageDetailsFragment() {
    }

    public void setOnActionFromMessageDetailsCompletedListener(final OnActionFromMessageDetailsCompletedListener actionFromMessageDetailsCompletedListener) {
        this.actionFromMessageDetailsCompletedListener = actionFromMessageDetailsCompletedListener;
    }

    /**
     * Implemented by whoever shows this fragment; called once per completed action with the unique
     * id of the message just marked as read.
     */
    public interface OnActionFromMessageDetailsCompletedListener {
        public void OnActionFromMessageDetailsCompleted(final UUID messageUniqueID);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.message_details_fragment_layout, container, false);

        fromTextView = (TextView) view.findViewById(R.id.message_details_fragment_from_text_view);
        toTextView = (TextView) view.findViewById(R.id.message_details_fragment_to_text_view);
        timeTextView = (TextView) view.findViewById(R.id.message_details_fragment_time_text_view);
        subjectTextView = (TextView) view.findViewById(R.id.message_details_fragment_subject_text_view);
        bodyTextView = (TextView) view.findViewById(R.id.message_details_fragment_body_text_view);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.message_details_fragment_buttons_layout);

        // The arguments must carry a Message parcel under "message"; every field below is filled
        // from it.
        final Message message = getArguments().getParcelable("message");

        fromTextView.setText(message.getSenderName());
        toTextView.setText(message.getRecipientName());

        try {
            // The submission time is converted from UTC to the organizational unit's time zone and
            // formatted with the pattern "h:mm a, MMM d ". If conversion or formatting throws, the
            // time field stays empty and the rest of the screen still renders.
            timeTextView.setText(SSDateUtils.UTCTimeToLocalTime(message.getSubmissionTime(), ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a, MMM d "));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty subject or body shows a placeholder string instead of a blank field.
        subjectTextView.setText(message.getSubject().length() > 0 ? message.getSubject() : getString(R.string.message_details_fragment_empty_subject));
        bodyTextView.setText((message.getBody().length() > 0 ? message.getBody() : getString(R.string.message_details_fragment_empty_body)));

        // Buttons are set up only for unread messages that need a response; in every other case
        // the buttons layout keeps the visibility it was given in the layout file.
        if (message.isUnread() == true) {
            if (message.needsResponse() == true) {
                buttonsLayout.setVisibility(View.VISIBLE);

                // A non-empty value set produces answer buttons; a null or empty set falls back to
                // the single OK button below.
                if (message.getResponseValueSet() != null && message.getResponseValueSet().length() > 0) {
                    // Only the first two entries are used, so a set of three still shows just two
                    // buttons.
                    if (message.getResponseValueSet().length() >= 1) {
                        button0 = (TextView) view.findViewById(R.id.message_details_fragment_button0);
                        // The label is the entry's "Value" field; optString gives an empty string
                        // when that field is absent.
                        button0.setText(message.getResponseValueSet().optJSONObject(0).optString("Value"));
                        button0.setVisibility(View.VISIBLE);

                        button0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The activity is captured at click time and used later to hide
                                // the dialog on success, even if the fragment has since been
                                // detached.
                                final ESSParentActivity activity = (ESSParentActivity) getActivity();
                                activity.showProgressDialog();

                                // The answer is sent as the index of the chosen entry, "0" here,
                                // not its label.
                                ESSApplication.getHTTPRequestsHandler().respondToMessage(message.getUniqueID(), "0",
                                        new HTTPResponseHandler() {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                // The message is marked as read only if the server
                                                // accepted the answer and the fragment is still
                                                // attached; the progress dialog is hidden in both
                                                // cases.
                                                if (JSONResponseHelper.processRespondToMessageResponse(response)) {
                                                    if (MessageDetailsFragment.this.isAdded()) {
                                                        markMessageAsRead(message.getUniqueID());
                                                    }
                                                }
                                                activity.hideProgressDialog();
                                            }

                                            @Override
                                            public void onFailure() {
                                                if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                            }
                                        }
                                );
                            }
                        });
                    }

                    if (message.getResponseValueSet().length() >= 2) {
                        // The second entry works like the first but answers with index "1".
                        button1 = (TextView) view.findViewById(R.id.message_details_button1);
                        button1.setText(message.getResponseValueSet().optJSONObject(1).optString("Value"));
                        button1.setVisibility(View.VISIBLE);

                        button1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                final ESSParentActivity activity = (ESSParentActivity) getActivity();
                                activity.showProgressDialog();

                                ESSApplication.getHTTPRequestsHandler().respondToMessage(message.getUniqueID(), "1",
                                        new HTTPResponseHandler() {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                if (JSONResponseHelper.processRespondToMessageResponse(response)) {
                                                    if (MessageDetailsFragment.this.isAdded()) {
                                                        markMessageAsRead(message.getUniqueID());
                                                    }
                                                }
                                                activity.hideProgressDialog();
                                            }

                                            @Override
                                            public void onFailure() {
                                                if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                            }
                                        }
                                );
                            }
                        });
                    }
                } else {
                    // Without a value set, OK only marks the message as read: no answer is sent to
                    // the server and no progress dialog is shown.
                    button0 = (TextView) view.findViewById(R.id.message_details_fragment_button0);
                    button0.setText(getString(R.string.message_details_fragment_button_ok));
                    button0.setVisibility(View.VISIBLE);

                    button0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            markMessageAsRead(message.getUniqueID());
                        }
                    });
                }
            }
        }

        return view;
    }

    /**
     * Marks the message read in the local database first, then hides the buttons so it cannot be
     * answered again, informs the listener and finally notifies the server. A database failure is
     * logged and reported but does not stop the later steps.
     */
    private void markMessageAsRead(final UUID messageUniqueID) {
        try {
            ESSDatabaseManager.getInstance().markMessageAsRead(messageUniqueID);
        } catch (SQLException e) {
            e.printStackTrace();

            ESSApplication.notifyForError(null);
        }

        // Hiding the whole layout removes both answer buttons at once.
        buttonsLayout.setVisibility(View.GONE);

        actionFromMessageDetailsCompletedListener.OnActionFromMessageDetailsCompleted(messageUniqueID);

        ESSApplication.getHTTPRequestsHandler().markMessageAsRead(messageUniqueID,
                new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (JSONResponseHelper.processMarkMessageAsReadResponse(response)) {
                            if (MessageDetailsFragment.this.isAdded()) {

                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onResume() {
        // Sets the title, a back-only action bar and a disabled side menu while the message is
        // shown; the casts require a CalendarListActivity host.
        super.onResume();

        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.message_details_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonOnly();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
    }
}
