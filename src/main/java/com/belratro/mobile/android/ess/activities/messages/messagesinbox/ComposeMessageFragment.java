/*
 * Lets the user write a text message to one recipient and send it to the server. When the view is
 * built, the recipient list is fetched and copied into the list that the spinner's adapter already
 * wraps. Picking a real recipient (any row after the placeholder at position 0) sets
 * mSendButtonEnabled and rebuilds the options menu, which then shows the send action. Tapping send
 * runs sendEvent, which checks the recipient, subject and body and may ask for confirmation before
 * sendTextMessage posts the message. After a send the server accepts, the fragment backs out of
 * itself; the host activity must be castable to both CalendarListActivity and ESSParentActivity.
 */
package com.belratro.mobile.android.ess.activities.messages.messagesinbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.datamodel.SecurityIdentity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.controls.placeholderspinner.PlaceholderSpinner;
import gr.belbefen.android.utils.controls.placeholderspinner.PlaceholderSpinnerAdapter;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class ComposeMessageFragment extends ESSParentFragment {
    /**
     * Shared with mRecipientSpinnerAdapter, which reads this same list, and filled in place by
     * getAvailableSecurityIdentities, so it must be mutated rather than replaced. Index i here
     * matches spinner position i + 1, because position 0 is the placeholder.
     */
    private ArrayList<SecurityIdentity> mAvailableSecurityIdentities;
    private ArrayAdapter<SecurityIdentity> mRecipientSpinnerAdapter;
    private PlaceholderSpinner mRecipientSpinner;
    private EditText mSubjectEditText;
    private EditText mBodyEditText;

    /**
     * Read by onCreateOptionsMenu to show or hide the send item; true only while a recipient other
     * than the placeholder is selected.
     */
    private boolean mSendButtonEnabled;

    public ComposeMessageFragment() {
        mAvailableSecurityIdentities = new ArrayList<SecurityIdentity>();

        // Starts false so the send action stays hidden until a recipient is chosen.
        mSendButtonEnabled = false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.compose_message_fragment_layout, container, false);

        mRecipientSpinner = (PlaceholderSpinner) view.findViewById(R.id.compose_message_fragment_recipient_spinner);
        mSubjectEditText = (EditText) view.findViewById(R.id.compose_message_fragment_subject_editText);
        mBodyEditText = (EditText) view.findViewById(R.id.compose_message_fragment_body_editText);

        // The adapter is built over mAvailableSecurityIdentities itself, so later clear/addAll
        // calls on that list appear after notifyDataSetChanged without a new adapter.
        mRecipientSpinnerAdapter = new ArrayAdapter<SecurityIdentity>(getActivity(), R.layout.compose_message_fragment_spinner_layout, mAvailableSecurityIdentities);
        // The placeholder wrapper gets an empty placeholder text, and the code throughout treats
        // spinner position 0 as "no recipient".
        mRecipientSpinner.setAdapter(new PlaceholderSpinnerAdapter(mRecipientSpinnerAdapter, R.layout.compose_message_fragment_spinner_layout, "", getActivity()));
        mRecipientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the placeholder; for example, selecting position 2 enables
                // sending, and sendTextMessage later uses list index 1. The cast assumes the row
                // layout's root is a TextView.
                if (position != 0) {
                    ((TextView) selectedItemView).setTextColor(getResources().getColor(R.color.compose_message_fragment_edit_text_color));

                    mSendButtonEnabled = true;

                    // Either call makes the activity rebuild its menu, which reruns
                    // onCreateOptionsMenu with the new mSendButtonEnabled value; without it the
                    // send item would keep its old visibility.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        getActivity().invalidateOptionsMenu();
                    } else {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                } else {
                    mSendButtonEnabled = false;

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        getActivity().invalidateOptionsMenu();
                    } else {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Runs on every view creation, so coming back to this screen fetches the recipients again.
        getAvailableSecurityIdentities();

        // Needed for onCreateOptionsMenu to be called for this fragment, which hides the messages
        // item and wires the send item.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Sends from the current user's identity (ESSPreferences.SecurityIdentityID()) to the single
     * selected recipient, with the raw subject and body text, either of which may be empty if the
     * user confirmed that in sendEvent.
     */
    private void sendTextMessage() {
        try {
            ((ESSParentActivity) getActivity()).showProgressDialog();

            ArrayList<UUID> recipients = new ArrayList<>();
            // Spinner position minus one maps back into mAvailableSecurityIdentities; position 0
            // would give index -1 and throw, which the catch below handles.
            recipients.add(mAvailableSecurityIdentities.get(mRecipientSpinner.getSelectedItemPosition() - 1).getSecurityIdentityID());

            ESSApplication.getHTTPRequestsHandler().sendTextMessage(ESSPreferences.SecurityIdentityID(), recipients, mSubjectEditText.getEditableText().toString(), mBodyEditText.getEditableText().toString(),
                    new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // Only a response that processSendTextMessageResponse accepts closes
                            // the composer. The isAdded check covers the fragment being detached
                            // while the request was in flight.
                            if (JSONResponseHelper.processSendTextMessageResponse(response)) {
                                if (ComposeMessageFragment.this.isAdded()) {
                                    // Backing out leaves the composer; the progress dialog is then
                                    // hidden through the same activity.
                                    getActivity().onBackPressed();
                                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            // The null check covers a failure that arrives after the fragment is
                            // detached.
                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    }
            );
        } catch (Exception e) {
            // Any exception while building or issuing the request is logged and reported through
            // the app-wide error notifier.
            e.printStackTrace();

            ESSApplication.notifyForError(null);
        }
    }

    private void getAvailableSecurityIdentities() {
        ((ESSParentActivity) getActivity()).showProgressDialog();

        ESSApplication.getHTTPRequestsHandler().getSecurityIdentities(null, null,
                new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ArrayList<SecurityIdentity> availableSecurityIdentities = null;

                        availableSecurityIdentities = JSONResponseHelper.processGetSecurityIdentitiesResponse(response);

                        // A null parse result leaves the current recipient list untouched.
                        if (availableSecurityIdentities != null) {
                            if (ComposeMessageFragment.this.isAdded()) {
                                // Clearing before addAll replaces the entries rather than
                                // appending them, so repeated fetches never duplicate recipients.
                                mAvailableSecurityIdentities.clear();

                                mAvailableSecurityIdentities.addAll(availableSecurityIdentities);

                                // Needed because the list changed underneath the adapter; the
                                // spinner shows the new entries only after this.
                                mRecipientSpinnerAdapter.notifyDataSetChanged();

                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                });
    }

    /**
     * Checks the draft before sending. With no recipient, it shows an alert and sends nothing. An
     * empty subject and/or body asks for confirmation, where Yes sends and Cancel returns to
     * editing; otherwise it sends at once. The checks run in order, so an empty subject and body
     * gets the combined prompt, not the subject-only one.
     */
    private void sendEvent() {
        if (mRecipientSpinner.getSelectedItemPosition() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.compose_message_fragment_no_recipients_alert));
            // Not cancelable, so the alert closes only through its button.
            builder.setCancelable(false);
            builder.setNeutralButton(getString(R.string.compose_message_fragment_alert_ok_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.create().show();
        } else {
            // Length checks use the raw text, so a subject of only spaces counts as filled.
            if (mSubjectEditText.getEditableText().toString().length() == 0 && mBodyEditText.getEditableText().toString().length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.compose_message_fragment_no_subject_and_body_alert));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.compose_message_fragment_alert_yes_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                sendTextMessage();
                            }
                        }
                );
                builder.setNegativeButton(getString(R.string.compose_message_fragment_alert_cancel_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
                builder.create().show();
            } else if (mSubjectEditText.getEditableText().toString().length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.compose_message_fragment_no_subject_alert));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.compose_message_fragment_alert_yes_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                sendTextMessage();
                            }
                        }
                );
                builder.setNegativeButton(getString(R.string.compose_message_fragment_alert_cancel_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
                builder.create().show();
            } else if (mBodyEditText.getEditableText().toString().length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.compose_message_fragment_no_body_alert));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.compose_message_fragment_alert_yes_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                sendTextMessage();
                            }
                        }
                );
                builder.setNegativeButton(getString(R.string.compose_message_fragment_alert_cancel_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
                builder.create().show();
            } else {
                sendTextMessage();
            }
        }
    }

    /**
     * Works on items already in the menu instead of inflating new ones. It hides the messages item
     * and shows the send item only when mSendButtonEnabled is true, and it reruns each time the
     * spinner listener invalidates the menu.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menu_inflater) {
        super.onCreateOptionsMenu(menu, menu_inflater);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem menu_item = menu.getItem(i);

            if (menu_item.getItemId() == R.id.calendar_list_activity_messages_menu_item) {
                menu_item.setVisible(false);
            }

            if (menu_item.getItemId() == R.id.calendar_list_activity_send_menu_item) {
                menu_item.setVisible(mSendButtonEnabled);

                // The send item uses a custom action view, so its click is wired on that view and
                // routed to sendEvent; a fresh listener is attached on every rebuild.
                View menu_item_view = MenuItemCompat.getActionView(menu_item);

                menu_item_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEvent();
                    }
                });
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the body field is not
        // covered. The casts that follow set the title, a back-only action bar and a disabled side
        // menu, and they require a CalendarListActivity host.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.compose_message_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonOnly();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard when leaving the screen; any view in the fragment's window carries
        // the same window token, so the body field's token serves whichever field had focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mBodyEditText.getWindowToken(), 0);

    }
}
