/*
 * Lets the user pick a leave type for one schedule day and request it as full-day leave, with an
 * optional note typed on a second page of a view flipper. onCreateView reads the day from the
 * arguments, builds the list, and asks the server for the leave types available that day; the
 * reply fills mLeaveTypesList and, through refreshList, the adapter. onPageSelected sets up the
 * parent pager fragment's submit and note buttons. Submitting calls sendEmployeeLeaveRequest,
 * which may show a validation dialog and then resend with validated set to true. Every cast to
 * CalendarListRequestLeaveViewPagerFragment means the fragment only works as a child of that
 * fragment.
 */
package com.belratro.mobile.android.ess.activities.calendarlist.requestleave;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentManager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.ValidationDialogFragment;
import com.belratro.mobile.android.ess.datamodel.EmployeeLeaveType;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.LeavePreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.ValidateAndRequestLeaveResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.Enums;
import com.belratro.mobile.android.ess.utils.KeyboardUtils;
import com.belratro.mobile.android.ess.utils.LeaveTypesArrayAdapter;

import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Expects a "currentDate" ScheduleDay in its arguments. It drives the parent fragment's shared bar
 * buttons instead of owning its own submit control.
 */
public class CalendarListFullDayRequestLeaveFragment extends ESSParentFragment {

    /**
     * The day the request is for. Its From() is the only date submitted, and it also anchors the
     * note page title.
     */
    private ScheduleDay mCurrentScheduleDay;
    private ListView mLeavetypesListView;
    private LeaveTypesArrayAdapter mLeavetypesListViewAdapter;
    /**
     * Backing list for the leave types. Checked list positions index straight into it, so it must
     * stay in the same order as the adapter's contents, which refreshList keeps true.
     */
    private List<EmployeeLeaveType> mLeaveTypesList;
    /**
     * Displayed child 0 is the page where the note button reads "note". Any other child makes
     * AdjustNoteBackButton switch that button to its back title.
     */
    private ViewFlipper mViewFlipper;
    private EditText mNoteText;
    private TextView mNoteTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.calendar_list_request_day_leave_fragment, container, false);
        // Any setup failure, such as missing arguments, is printed and reported through
        // notifyForError. The inflated root is still returned, so the screen appears partly
        // initialised rather than crashing.
        try {
            mCurrentScheduleDay = getArguments().getParcelable("currentDate");
            mLeavetypesListView = root.findViewById(R.id.calendar_list_request_day_leave_fragment_listView);
            mLeaveTypesList = new ArrayList<>();
            // The adapter starts on an empty list. The server reply later replaces the field, and
            // refreshList copies its items into the adapter.
            mLeavetypesListViewAdapter = new LeaveTypesArrayAdapter(this.getActivity(), mLeaveTypesList);
            mViewFlipper = root.findViewById(R.id.calendar_list_request_day_leave_fragment_view_flipper);
            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_up_animation));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_down_animation));
            mNoteText = root.findViewById(R.id.calendar_list_request_day_leave_fragment_note_text);
            mNoteTitle = root.findViewById(R.id.calendar_list_request_day_leave_fragment_top_title_text);
            // The empty view swallows taps so nothing reaches the list area behind it while no
            // leave types are shown.
            View emptyView = root.findViewById(R.id.calendar_list_request_day_leave_fragment_listView_empty_view);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //do nothing, just block the customer from clicking the listview behind where no items are shown
                }
            });
            mLeavetypesListView.setEmptyView(emptyView);
            // Single choice keeps at most one row checked. The submit handler and setNoteTitleText
            // both read that one checked position.
            mLeavetypesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mLeavetypesListView.setAdapter(mLeavetypesListViewAdapter);
            mLeavetypesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The first check reveals the submit and note buttons. The isActionButtonShown
                    // guard stops later taps from registering the note listener again.
                    if (mLeavetypesListView.getCheckedItemPositions().size() > 0) {
                        if (!((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).isActionButtonShown()) {
                            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(true);
                            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonVisible(true);
                            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // ViewFlipper.showNext wraps around after the last child, so
                                    // the same note button moves to the note page and back. The
                                    // button label and title are then refreshed to match.
                                    mViewFlipper.showNext();
                                    AdjustNoteBackButton();
                                    setNoteTitleText();
                                }
                            });
                        }
                    }
                }
            });
            ((ESSParentActivity) getActivity()).showProgressDialog();
            // Requests the leave types for this day's From and To range with the full-day duration
            // type. The list stays empty and the progress dialog stays up until one of the
            // callbacks below runs.
            ESSApplication.getHTTPRequestsHandler().getEmployeeLeaveTypesForEmployee(mCurrentScheduleDay.From(),
                    mCurrentScheduleDay.To(), ESSPreferences.EmployeeID(), Enums.LeaveRequestDurationType.FullDay,
                    new UUID(0, 0), true, true, new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // The parsed reply replaces the list outright. A null result is
                            // handled in the else branch.
                            mLeaveTypesList = JSONResponseHelper.processEmployeeLeaveTypesResponse(response);
                            // The reply may arrive after the fragment is detached. Then
                            // getActivity would be null, so both refreshing and hiding the dialog
                            // require isAdded.
                            if ((mLeaveTypesList != null) && (isAdded() == true)) {
                                refreshList();
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                            } else {
                                // A null result, or a detached fragment, leaves an empty list
                                // rather than null, so later size and get calls don't hit a null
                                // reference. The adapter is not refreshed on this path.
                                mLeaveTypesList = new ArrayList<EmployeeLeaveType>();
                                if (isAdded()) {
                                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (isAdded()) {
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                            }
                        }
                    });
            // When the stored default duration is full day, the parent's buttons are set up for
            // this page now instead of waiting for a page change.
            if (LeavePreferences.DefaultLeaveRequestDurationType() == Enums.LeaveRequestDurationType.FullDay) {
                onPageSelected();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ESSApplication.notifyForError(null);
        }
        return root;
    }

    /**
     * Clears the adapter and re-adds each item in order, so row i in the list view is
     * mLeaveTypesList.get(i). It redraws once at the end.
     */
    private void refreshList() {
        mLeavetypesListViewAdapter.clear();
        for (int i = 0; i < mLeaveTypesList.size(); i++) {
            mLeavetypesListViewAdapter.add(mLeaveTypesList.get(i));
        }
        mLeavetypesListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Two-phase submission. The first call passes validated=false. If the server answers with
     * validation methods, a dialog lists them, and only a VALIDATION_RESULT_PASSED dismissal
     * resends the same dates, type and employee with validated=true. A reply with no validation
     * methods counts as accepted and closes the screen.
     */
    private void sendEmployeeLeaveRequest(final List<DateTime> dates, final UUID leaveTypeID, final UUID employeeID, final String note, final boolean validated) {
        CloseNoteKeyboard();
        ((ESSParentActivity) getActivity()).showProgressDialog();
        // A null or empty note takes the endpoint without notes. Any other text, even whitespace
        // only, goes through the WithNotes call in the else branch.
        if (note == null || note.equals("")) {
            ESSApplication.getHTTPRequestsHandler().validateAndSendEmployeeLeaveRequest(dates,
                    leaveTypeID, employeeID, validated, new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            ValidateAndRequestLeaveResponse leaveResponse = JSONResponseHelper.processValidateAndSendEmployeeLeaveRequestResponse(response);
                            // A reply that arrives after the fragment is detached is ignored
                            // here.
                            if (leaveResponse.wasSuccessfull() && isAdded()) {
                                // A non-empty list of validation methods means the request needs
                                // confirmation, so the progress dialog is hidden before the dialog
                                // appears.
                                if (leaveResponse.getValidationMethods() != null && leaveResponse.getValidationMethods().size() > 0) {
                                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                                    ValidationDialogFragment validationDialogFragment = new ValidationDialogFragment();
                                    FragmentManager fm = getFragmentManager();
                                    Bundle args = new Bundle();
                                    // The dialog gets the highest error level and the validation
                                    // method list through its arguments bundle.
                                    args.putInt("topErrorLevel", leaveResponse.getTopErrorLevel());
                                    args.putParcelableArrayList("validationMethods", leaveResponse.getValidationMethods());
                                    validationDialogFragment.setArguments(args);
                                    validationDialogFragment.setOnValidationDialogFragmentDismissListener(new ValidationDialogFragment.OnValidationDialogFragmentDismissListener() {
                                        @Override
                                        public void OnValidationDialogFragmentDismiss(int dismissValue, String validationMethodCodesString) {
                                            if (dismissValue == ValidationDialogFragment.VALIDATION_RESULT_PASSED) {
                                                // The resend reads the note field again at dismissal
                                                // time. Text edited after the first submit is what
                                                // gets sent, and a note cleared in the meantime
                                                // switches the resend to the endpoint without notes.
                                                sendEmployeeLeaveRequest(dates, leaveTypeID, employeeID, GetAnnotationIfExists(), true);
                                            }
                                        }
                                    });
                                    validationDialogFragment.show(fm, "VALIDATION_DIALOG_FRAGMENT");
                                } else {
                                    try {
                                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                                        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).getOnRequestLeaveHalfScreenFragmentDismissListener().OnRequestLeaveHalfScreenFragmentDismiss(mCurrentScheduleDay);
                                        getActivity().onBackPressed();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        ESSApplication.notifyForError(null);
                                    }
                                }
                            } else if (isAdded()) {
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                                // An unsuccessful reply while still attached hides the dialog and
                                // shows the generic error notification.
                                ESSApplication.notifyForError(null);
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A transport failure only hides the progress dialog. No error is
                            // shown, and the user can press submit again.
                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    });
        } else {
            // Same flow as the branch above, except the note text goes with the request.
            ESSApplication.getHTTPRequestsHandler().validateAndSendEmployeeLeaveRequestWithNotes(dates,
                    leaveTypeID, employeeID, note, validated, new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            ValidateAndRequestLeaveResponse leaveResponse = JSONResponseHelper.processValidateAndSendEmployeeLeaveRequestResponse(response);
                            if (leaveResponse.wasSuccessfull() && isAdded()) {
                                // A non-empty list of validation methods means confirmation is
                                // needed, so the dialog replaces the progress indicator.
                                if (leaveResponse.getValidationMethods() != null && leaveResponse.getValidationMethods().size() > 0) {
                                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                                    ValidationDialogFragment validationDialogFragment = new ValidationDialogFragment();
                                    FragmentManager fm = getFragmentManager();
                                    Bundle args = new Bundle();
                                    args.putInt("topErrorLevel", leaveResponse.getTopErrorLevel());
                                    args.putParcelableArrayList("validationMethods", leaveResponse.getValidationMethods());
                                    validationDialogFragment.setArguments(args);
                                    validationDialogFragment.setOnValidationDialogFragmentDismissListener(new ValidationDialogFragment.OnValidationDialogFragmentDismissListener() {
                                        @Override
                                        public void OnValidationDialogFragmentDismiss(int dismissValue, String validationMethodCodesString) {
                                            if (dismissValue == ValidationDialogFragment.VALIDATION_RESULT_PASSED) {
                                                // As in the branch without notes, a passing
                                                // validation resends with the current note field and
                                                // validated=true.
                                                sendEmployeeLeaveRequest(dates, leaveTypeID, employeeID, GetAnnotationIfExists(), true);
                                            }
                                        }
                                    });
                                    validationDialogFragment.show(fm, "VALIDATION_DIALOG_FRAGMENT");
                                } else {
                                    try {
                                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                                        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).getOnRequestLeaveHalfScreenFragmentDismissListener().OnRequestLeaveHalfScreenFragmentDismiss(mCurrentScheduleDay);
                                        getActivity().onBackPressed();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        ESSApplication.notifyForError(null);
                                    }
                                }
                            } else if (isAdded()) {
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                                // An unsuccessful server reply while still attached ends in the
                                // generic error notification.
                                ESSApplication.notifyForError(null);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Sets the parent's shared bar from this page's state whenever the page becomes current:
     * title, submit label and listener, note button visibility, and the note button label.
     */
    public void onPageSelected() {
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonTitle(getString(R.string.calendar_list_request_leave_view_submit_button));
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBarTitle(getString(R.string.calendar_list_request_leave_view_title));
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonTitle(getString(R.string.calendar_list_request_leave_view_submit_button));
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the checked row only in debug builds.
                if (ESSLog.DEBUG == true) {
                    Log.i("ESS.Android", "Leave Type Selected: " + mLeavetypesListView.getCheckedItemPosition());
                }
                ((ESSParentActivity) getActivity()).showProgressDialog();
                // The checked position is used directly as an index into mLeaveTypesList. The
                // submit button is only made visible once some row has been checked.
                EmployeeLeaveType leaveType = mLeaveTypesList.get(mLeavetypesListView.getCheckedItemPosition());
                // A full-day request sends a single date, the day's From() value, as a one-element
                // list.
                List<DateTime> scheduleDays = new ArrayList<>();
                scheduleDays.add(mCurrentScheduleDay.From());
                sendEmployeeLeaveRequest(scheduleDays, leaveType.getLeaveTypeID(),
                        ESSPreferences.EmployeeID(), GetAnnotationIfExists(), false);
            }
        });
        // Restores the buttons to match the current selection, so returning to this page with a
        // row already checked shows submit and note straight away.
        if (mLeavetypesListView.getCheckedItemPositions().size() > 0) {
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(true);
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonVisible(true);
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewFlipper.showNext();
                    AdjustNoteBackButton();
                    setNoteTitleText();
                }
            });
        } else {
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(false);
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonVisible(false);
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBackButtonVisible(false);
        // Keeps the note button label in step with whichever flipper page is showing when the page
        // is reselected.
        AdjustNoteBackButton();
    }

    /**
     * Builds the note page title: "<leave type name>  <from> 12:00 AM - <to> 12:00 AM". From is
     * this day's From() converted to the organisational unit's time zone, and to is the same
     * instant one day later. Both use the unpadded M/d pattern, so month 3 day 4 prints as "3/4".
     */
    public void setNoteTitleText() {
        String fromNoteTitleText;
        String toNoteTitleText;
        String noteTitleText;

        fromNoteTitleText = SSDateUtils.UTCTimeToLocalTime(mCurrentScheduleDay.From(),
                ESSPreferences.OrganizationalUnitTimeZone()).toString("M/d");
        toNoteTitleText = SSDateUtils.UTCTimeToLocalTime(mCurrentScheduleDay.From().plusDays(1),
                ESSPreferences.OrganizationalUnitTimeZone()).toString("M/d");
        // The clock text is a fixed suffix and is not taken from the converted times.
        fromNoteTitleText = fromNoteTitleText + " 12:00 AM";
        toNoteTitleText = toNoteTitleText + " 12:00 AM";
        noteTitleText = fromNoteTitleText + " - " + toNoteTitleText;
        // keyAt(0) is the first key of the checked-position array, which in single-choice mode is
        // the selected row. With no selection the title is cleared.
        if (mLeavetypesListView.getCheckedItemPositions().size() > 0) {
            mNoteTitle.setText(mLeaveTypesList.get(mLeavetypesListView.getCheckedItemPositions().keyAt(0)).getLeaveTypeName() + "  " + noteTitleText);
        } else {
            mNoteTitle.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Hides the keyboard first, then labels the note button by the page on screen: the note title
     * on child 0 and the back title on any other child.
     */
    public void AdjustNoteBackButton() {
        CloseNoteKeyboard();
        if (mViewFlipper.getDisplayedChild() == 0) {
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonTitle(getString(R.string.calendar_list_request_leave_view_note_button));
        } else {
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonTitle(getString(R.string.calendar_list_request_leave_view_note_back_button));
        }
    }

    /**
     * Returns the raw note text, which is an empty string when nothing was typed.
     * sendEmployeeLeaveRequest treats that empty string as no note.
     */
    public String GetAnnotationIfExists() {
        return mNoteText.getText().toString();
    }

    public void CloseNoteKeyboard() {
        // The null check covers calls made before onCreateView has assigned the note field.
        if (mNoteText != null) {
            KeyboardUtils.HideKeyboard(getActivity());
        }
    }


}
