/*
 * Runs a two-step leave request for one shift on one schedule day. The user first picks a shift
 * from a spinner that a server call fills, then picks a leave type from a list fetched for that
 * shift, and submits it. The fragment has no bar of its own: onPageSelected and
 * showLeaveTypesListLayout rewire the parent pager fragment's action, note and back buttons each
 * time the step changes. A view flipper swaps the leave list for a note editor. Whether the note
 * is empty decides which store call is used, and a validation dialog can trigger a resend with the
 * passed flag set.
 */
package com.belratro.mobile.android.ess.activities.calendarlist.requestleave;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentManager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.ValidationDialogFragment;
import com.belratro.mobile.android.ess.datamodel.EmployeeLeaveType;
import com.belratro.mobile.android.ess.datamodel.Shift;
import com.belratro.mobile.android.ess.preferences.AssignmentAssignableUnits;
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

import gr.belbefen.android.utils.date.ScheduleDay;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Every cast in this class assumes the parent fragment is a
 * CalendarListRequestLeaveViewPagerFragment and the host activity is an ESSParentActivity, so it
 * can only be hosted inside that pager.
 */
public class CalendarListShiftRequestLeaveFragment extends ESSParentFragment {

    private Spinner mShiftSpinner = null;
    /**
     * Stays null until the first shift response arrives while the fragment is attached. The
     * spinner listener indexes it by position, so it must be the same list the spinner adapter was
     * built on.
     */
    private List<Shift> mShifts = null;

    private RelativeLayout mShiftPickerLayout = null;
    private RelativeLayout mLeaveTypesListRelativeLayout = null;

    private TextView mLeaveTypesListHeaderTextView = null;
    private ListView mLeaveTypesListView = null;
    /**
     * Replaced outright by each leave type response. refreshList mirrors its items into the
     * adapter, and the submit handlers look up the checked list position in this list, so both
     * must keep the same order.
     */
    private List<EmployeeLeaveType> mLeaveTypesList = null;
    private LeaveTypesArrayAdapter mLeaveTypesListViewAdapter = null;

    private ViewFlipper mViewFlipper;
    private EditText mNoteText;
    private TextView mNoteTitle;

    /**
     * Day read from the "currentDate" argument. Its From and To bound both the leave type lookup
     * and the stored request, and From supplies the date in the note heading.
     */
    private ScheduleDay mCurrentScheduleDay;
    /**
     * The shift last chosen in the spinner. It is kept when the user goes back to the shift step,
     * so getShifts can reselect the matching shift by unique ID.
     */
    private Shift mSelectedShift = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View theView = inflater.inflate(R.layout.calendar_list_request_shift_leave_fragment, container, false);

        // Any failure while wiring views is reported through notifyForError, such as missing
        // arguments or a parent that is not the pager fragment, and the partly wired view is still
        // returned.
        try {
            mCurrentScheduleDay = getArguments().getParcelable("currentDate");

            mLeaveTypesListView = (ListView) theView.findViewById(R.id.calendar_list_request_shift_leave_fragment_listView);

            mShiftPickerLayout = (RelativeLayout) theView.findViewById(R.id.calendar_list_request_shift_leave_fragment_shift_picker_relative_layout);

            mLeaveTypesListRelativeLayout = (RelativeLayout) theView.findViewById(R.id.calendar_list_request_shift_leave_fragment_leave_type_picker_relative_layout);

            mShiftSpinner = (Spinner) theView.findViewById(R.id.calendar_list_request_shift_leave_fragment_shift_spinner);

            mLeaveTypesListHeaderTextView = (TextView) theView.findViewById(R.id.calendar_list_request_shift_leave_fragment_listview_header_textview);

            mViewFlipper = (ViewFlipper) theView.findViewById(R.id.calendar_list_request_shift_leave_view_flipper);

            // Set in and out flipping animation
            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_animation));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_animation));

            mNoteText = (EditText) theView.findViewById(R.id.calendar_list_request_shift_leave_note_text);
            mNoteTitle = (TextView) theView.findViewById(R.id.calendar_list_request_home_shift_leave_note_title);

            // Starts empty. It is only filled after a shift is chosen and the Next button fetches
            // the leave types for it.
            mLeaveTypesList = new ArrayList<EmployeeLeaveType>();
            mLeaveTypesListViewAdapter = new LeaveTypesArrayAdapter(getActivity() , mLeaveTypesList);
            // The list shows this view while the adapter has no rows. Giving it a click listener,
            // even one that does nothing, makes it clickable, so taps on it are consumed there.
            View emptyView = theView.findViewById(R.id.calendar_list_request_shift_leave_fragment_listView_empty_view);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            mLeaveTypesListView.setEmptyView(emptyView);
            // Single choice means getCheckedItemPositions holds at most the one checked row. Later
            // code relies on this when it reads keyAt(0) as the chosen leave type.
            mLeaveTypesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mLeaveTypesListView.setAdapter(mLeaveTypesListViewAdapter);
            mLeaveTypesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a row reveals the submit and note buttons. The check on
                    // isActionButtonShown keeps repeated taps from setting them again once they
                    // are visible.
                    if (mLeaveTypesListView.getCheckedItemPositions().size() > 0) {
                        if(!((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).isActionButtonShown())
                        {
                            ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionButtonVisible(true);
                            ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionNoteButtonVisible(true);
                        }
                    }
                }
            });

            // Puts the fragment on the shift step and starts the shift download before any bar
            // setup below.
            showShiftPickerLayout();

            ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionNoteButtonListener( new AdapterView.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // The note button flips between the leave list and the note editor. It then
                    // retitles itself for the side now shown and rebuilds the note heading from
                    // the current choice.
                    mViewFlipper.showNext();
                    AdjustNoteBackButton();
                    setNoteTitleText();
                }
            });

            // When shift requests are the default duration type, this page is the one shown first,
            // so its bar is configured now. Otherwise bar setup waits for a later onPageSelected
            // call.
            if (LeavePreferences.DefaultLeaveRequestDurationType() == Enums.LeaveRequestDurationType.Shift) {
                onPageSelected();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        return theView;
    }

    /**
     * Switches to the shift step, reinstalls the spinner listener and refetches the shifts each
     * time it runs, including when the back button returns here from the leave list.
     */
    private void showShiftPickerLayout() {
        mShiftPickerLayout.setVisibility(View.VISIBLE);
        mLeaveTypesListRelativeLayout.setVisibility(View.GONE);

        mShiftSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Positions map straight into mShifts because getShifts builds the spinner adapter
                // on that same list.
                mSelectedShift = mShifts.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        getShifts();
    }

    /**
     * Reached from Next only when mSelectedShift is set. Shows the leave step headed by the shift
     * name, requests the leave types for this day, employee and shift, and switches the bar to
     * submit mode with the back button shown.
     */
    private void showLeaveTypesListLayout() {
        mLeaveTypesListRelativeLayout.setVisibility(View.VISIBLE);
        mShiftPickerLayout.setVisibility(View.GONE);

        mLeaveTypesListHeaderTextView.setText(mSelectedShift.getName());

        ((ESSParentActivity) getActivity()).showProgressDialog();
        // The progress dialog opened just above is closed in every callback branch. On success it
        // is closed only while the fragment is attached, and on failure only while an activity is
        // present.
        ESSApplication.getHTTPRequestsHandler().getEmployeeLeaveTypesForEmployee(mCurrentScheduleDay.From(), mCurrentScheduleDay.To(), ESSPreferences.EmployeeID(), Enums.LeaveRequestDurationType.Shift, mSelectedShift.getUniqueID(), true, true, new HTTPResponseHandler() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                mLeaveTypesList = JSONResponseHelper.processEmployeeLeaveTypesResponse(jsonObject);

                // When the response fails to parse, or the fragment has detached, the list becomes
                // an empty one and the adapter is left untouched. The list view then keeps its
                // empty view.
                if (mLeaveTypesList != null && isAdded()) {
                    refreshList();
                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                } else {
                    mLeaveTypesList = new ArrayList<EmployeeLeaveType>();
                    if (isAdded()) {
                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
            }
        });

        // Bar definitions
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonTitle(getString(R.string.calendar_list_request_leave_view_submit_button));
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(false);
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ESSLog.DEBUG) Log.i("ESS.Android", "Leave Type Selected: " + mLeaveTypesListView.getCheckedItemPosition());
                ((ESSParentActivity) getActivity()).showProgressDialog();
                // The submit button starts hidden and only appears once a row is checked, so the
                // checked position indexes a loaded leave type. This is the first attempt, so
                // validation passed is false, and the current note text rides along.
                EmployeeLeaveType anEmployeeLeaveType = mLeaveTypesList.get(mLeaveTypesListView.getCheckedItemPosition());
                sendEmployeeLeaveRequest(mCurrentScheduleDay, anEmployeeLeaveType.getLeaveTypeID(), ESSPreferences.EmployeeID(), mSelectedShift.getUniqueID(), GetNoteIfExists(), false);
            }
        });

        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBackButtonVisible(true);
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBackButtonListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showShiftPickerLayout must run before onPageSelected, because onPageSelected
                // picks its branch by testing whether the shift picker is visible. CloseNotes and
                // ClearChoices reset the flipper and the list in between.
                showShiftPickerLayout();
                CloseNotes();
                ClearChoices();
                onPageSelected();
            }
        });
    }

    /**
     * Clears the adapter, then adds each item in order, so adapter position i always holds
     * mLeaveTypesList element i, which is what the submit handlers depend on.
     */
    private void refreshList() {
        mLeaveTypesListViewAdapter.clear();
        for (int i = 0; i < mLeaveTypesList.size(); i++) {
            mLeaveTypesListViewAdapter.add(mLeaveTypesList.get(i));
        }
        mLeaveTypesListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the leave request for the shift. A null or empty note selects
     * storeEmployeeLeaveRequest, otherwise storeEmployeeLeaveRequestWithNotes, and the two
     * callbacks behave the same way. The parameters are final so the validation dialog listener
     * can resend them unchanged.
     */
    private void sendEmployeeLeaveRequest(final ScheduleDay theDateParam, final java.util.UUID theLeaveTypeIDParam,
                                          final java.util.UUID theEmployeeIDParam,
                                          final java.util.UUID theShiftIDParam,
                                          final String theNote, final boolean theValidationPassedParam) {


        // Hides the soft keyboard before a dialog or navigation can replace the screen.
        CloseNoteKeyboard();

        ((ESSParentActivity)getActivity()).showProgressDialog();
        if(theNote == null || theNote.equals("")) {
            ESSApplication.getHTTPRequestsHandler().storeEmployeeLeaveRequest(theDateParam.From(), theDateParam.To(),
                    theLeaveTypeIDParam, theEmployeeIDParam, Enums.LeaveRequestDurationType.Shift,
                    theShiftIDParam, theValidationPassedParam, new HTTPResponseHandler() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // When wasSuccessfull is false, the fragment, if still attached, hides
                            // the progress dialog and reports a generic error.
                            ValidateAndRequestLeaveResponse response = JSONResponseHelper
                                    .processStoreEmployeeLeaveRequestResponse(jsonObject);

                            if (response.wasSuccessfull()) {
                                if (isAdded()) {
                                    // A successful response may still carry validation methods.
                                    // They go to ValidationDialogFragment together with the top
                                    // error level, and nothing is stored yet.
                                    if (response.getValidationMethods() != null && response.getValidationMethods().size() > 0) {
                                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                                        ValidationDialogFragment validationDialogFragment = new ValidationDialogFragment();
                                        FragmentManager fragmentManager = getFragmentManager();

                                        Bundle bundle = new Bundle();
                                        bundle.putInt("topErrorLevel", response.getTopErrorLevel());
                                        bundle.putParcelableArrayList("validationMethods", response.getValidationMethods());
                                        validationDialogFragment.setArguments(bundle);

                                        validationDialogFragment.setOnValidationDialogFragmentDismissListener(new ValidationDialogFragment.OnValidationDialogFragmentDismissListener() {
                                            @Override
                                            public void OnValidationDialogFragmentDismiss(int result, String text) {
                                                if (result == ValidationDialogFragment.VALIDATION_RESULT_PASSED) {
                                                    // Resends with validation passed true. The note is
                                                    // read again at dismiss time, so an emptied note
                                                    // switches the resend to the plain store call.
                                                    sendEmployeeLeaveRequest(theDateParam, theLeaveTypeIDParam, theEmployeeIDParam, theShiftIDParam, GetNoteIfExists(), true);
                                                }
                                            }
                                        });

                                        validationDialogFragment.show(fragmentManager, "VALIDATION_DIALOG_FRAGMENT");
                                    } else {
                                        // No validation methods means the request was stored. The
                                        // parent's dismiss listener is told the day first, then
                                        // onBackPressed leaves the screen, and any exception on
                                        // the way becomes a generic error.
                                        try {
                                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                                            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).
                                                    getOnRequestLeaveHalfScreenFragmentDismissListener().OnRequestLeaveHalfScreenFragmentDismiss(mCurrentScheduleDay);
                                            getActivity().onBackPressed();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ESSApplication.notifyForError(null);
                                        }
                                    }
                                }
                            } else if (isAdded()) {
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                                ESSApplication.notifyForError(null);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    });
        }
        else {
            // Same flow as the branch above, except that the note text is sent with the request.
            ESSApplication.getHTTPRequestsHandler().storeEmployeeLeaveRequestWithNotes(theDateParam.From(), theDateParam.To(),
                    theLeaveTypeIDParam, theEmployeeIDParam, Enums.LeaveRequestDurationType.Shift,
                    theShiftIDParam, theNote, theValidationPassedParam,  new HTTPResponseHandler() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            ValidateAndRequestLeaveResponse response = JSONResponseHelper
                                    .processStoreEmployeeLeaveRequestResponse(jsonObject);

                            if (response.wasSuccessfull()) {
                                if (isAdded()) {
                                    // Validation methods returned here go to the same dialog, and
                                    // passing it resends through sendEmployeeLeaveRequest with the
                                    // flag set.
                                    if (response.getValidationMethods() != null && response.getValidationMethods().size() > 0) {
                                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                                        ValidationDialogFragment validationDialogFragment = new ValidationDialogFragment();
                                        FragmentManager fragmentManager = getFragmentManager();

                                        Bundle bundle = new Bundle();
                                        bundle.putInt("topErrorLevel", response.getTopErrorLevel());
                                        bundle.putParcelableArrayList("validationMethods", response.getValidationMethods());
                                        validationDialogFragment.setArguments(bundle);

                                        validationDialogFragment.setOnValidationDialogFragmentDismissListener(new ValidationDialogFragment.OnValidationDialogFragmentDismissListener() {
                                            @Override
                                            public void OnValidationDialogFragmentDismiss(int result, String text) {
                                                if (result == ValidationDialogFragment.VALIDATION_RESULT_PASSED) {
                                                    sendEmployeeLeaveRequest(theDateParam, theLeaveTypeIDParam, theEmployeeIDParam, theShiftIDParam, GetNoteIfExists(), true);
                                                }
                                            }
                                        });

                                        validationDialogFragment.show(fragmentManager, "VALIDATION_DIALOG_FRAGMENT");
                                    } else {
                                        // Stored with its note: the parent listener is notified,
                                        // then the screen is closed with a back press.
                                        try {
                                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                                            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).
                                                    getOnRequestLeaveHalfScreenFragmentDismissListener().OnRequestLeaveHalfScreenFragmentDismiss(mCurrentScheduleDay);
                                            getActivity().onBackPressed();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ESSApplication.notifyForError(null);
                                        }
                                    }
                                }
                            } else if (isAdded()) {
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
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
     * Fetches shifts for the assignable shift entity types. Each successful, attached response
     * builds a fresh mShifts and a new spinner adapter, then restores the earlier choice if it
     * still exists.
     */
    private void getShifts() {
        ((ESSParentActivity) getActivity()).showProgressDialog();
        ESSApplication.getHTTPRequestsHandler().getShifts(AssignmentAssignableUnits.ShiftEntityTypes(), new HTTPResponseHandler() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                ArrayList<Shift> shifts = JSONResponseHelper.processGetShiftsResponse(jsonObject);

                if (shifts != null) {
                    if (isAdded()) {
                        mShifts = new ArrayList<Shift>();
                        mShifts.addAll(shifts);

                        // ArrayAdapter draws each Shift in this row layout using the Shift's
                        // toString.
                        mShiftSpinner.setAdapter(new ArrayAdapter<Shift>(getActivity(), R.layout.calendar_list_request_leave_shift_spinner_row_layout, mShifts));

                        // Matching is by unique ID, not by object. For example, if the earlier
                        // shift now sits at index 2, the spinner is set to 2, and its listener
                        // then stores the new Shift object in mSelectedShift.
                        if (mSelectedShift != null) {
                            for (int i = 0; i < mShifts.size(); i++) {
                                if (mShifts.get(i).getUniqueID().equals(mSelectedShift.getUniqueID())) {
                                    mShiftSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The progress dialog is closed even when the response could not be parsed, as
                // long as the fragment is attached.
                if (isAdded()) {
                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                }
            }

            @Override
            public void onFailure() {
                if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
            }
        });
    }

    /**
     * Re-establishes the parent's bar for whichever step is visible: the title and note button
     * listener first, then the step-specific buttons. It is also called from the back handler
     * after showShiftPickerLayout.
     */
    public void onPageSelected() {
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).
                setBarTitle(getString(R.string.calendar_list_request_leave_view_title));

        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonListener( new AdapterView.OnClickListener() {
            @Override
            public void onClick( View v ) {
                mViewFlipper.showNext();
                AdjustNoteBackButton();
                setNoteTitleText();
            }
        });

        // On the shift step the action button reads Next, and the note and back buttons are
        // hidden. Next does nothing until the spinner has set mSelectedShift.
        if (mShiftPickerLayout.getVisibility() == View.VISIBLE) {

            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonTitle(getString(R.string.calendar_list_shift_request_leave_fragment_next_button));
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(true);

            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonTitle(getString(R.string.calendar_list_request_leave_view_note_button));
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonVisible(false);

            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonListener(new AdapterView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a selected shift there is nothing to fetch leave types for, so the
                    // tap is ignored.
                    if (mSelectedShift != null) {
                        showLeaveTypesListLayout();
                    }
                }
            });

            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBackButtonVisible(false);
        }
        else {
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonTitle(getString(R.string.calendar_list_request_leave_view_submit_button));
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonListener(new AdapterView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ESSLog.DEBUG) Log.i("ESS.Android", "Leave Type Selected: " + mLeaveTypesListView.getCheckedItemPosition());
                    ((ESSParentActivity) getActivity()).showProgressDialog();
                    EmployeeLeaveType anEmployeeLeaveType = mLeaveTypesList.get(mLeaveTypesListView.getCheckedItemPosition());
                    sendEmployeeLeaveRequest(mCurrentScheduleDay, anEmployeeLeaveType.getLeaveTypeID(), ESSPreferences.EmployeeID(), mSelectedShift.getUniqueID(), GetNoteIfExists(), false);
                }
            });

            // On the leave step the note button title must match the flipper's current page, which
            // may already be the note editor.
            AdjustNoteBackButton();

            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(true);
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBackButtonVisible(true);
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBackButtonListener(new AdapterView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShiftPickerLayout();
                    CloseNotes();
                    ClearChoices();
                    onPageSelected();
                }
            });

            // The action and note buttons end up visible only when a row is checked, overriding
            // the visible setting made a few lines above.
            if(mLeaveTypesListView.getCheckedItemPositions().size() > 0) {
                ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(true);
                ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonVisible(true);
            }
            else {
                ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(false);
                ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonVisible(false);
            }
        }
    }

    // Sets the note button title depending on whether the note page is shown
    public void AdjustNoteBackButton()
    {
        CloseNoteKeyboard();
        // Child 0 is the leave list and any other child is the note editor, so the button reads as
        // the note entry or as back from the note.
        if (mViewFlipper.getDisplayedChild() == 0)
        {
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonTitle(getString(R.string.calendar_list_request_leave_view_note_button));
        }
        else
        {
            ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionNoteButtonTitle(getString(R.string.calendar_list_request_leave_view_note_back_button));
        }
    }

    // Method to set the note title text
    public void setNoteTitleText()
    {
        // The pattern gives day then month. For example, a schedule day starting on 5 March is
        // formatted as "05/03".
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("dd/MM");
        String date = mCurrentScheduleDay.From().toString(dtfOut);

        if(mLeaveTypesListView.getCheckedItemPositions().size() > 0) {
            // keyAt(0) is the single checked position. The heading is built as the leave type
            // name, a space, the shift name, two spaces and the date.
            mNoteTitle.setText( mLeaveTypesList.get( mLeaveTypesListView.getCheckedItemPositions().keyAt(0)).getLeaveTypeName() + " " + mSelectedShift.getName() + "  " + date);
        }
        else
            mNoteTitle.setText("");
    }

    /**
     * Clears the checked row and empties both the backing list and the adapter, so the leave step
     * starts blank until the next leave type response refills it.
     */
    public void ClearChoices()
    {
        mLeaveTypesListView.clearChoices();

        mLeaveTypesList.clear();
        mLeaveTypesListViewAdapter.clear();
        mLeaveTypesListViewAdapter.notifyDataSetChanged();
        mLeaveTypesListView.refreshDrawableState();
    }

    public void CloseNotes()
    {
        // Child 0 is the leave list, so any open note editor is dismissed without erasing the
        // typed text.
        mViewFlipper.setDisplayedChild(0);
        CloseNoteKeyboard();
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonTitle(getString(R.string.calendar_list_request_leave_view_note_button));
    }

    public void CloseNoteKeyboard()
    {
        // Only hides the keyboard once onCreateView has bound the note field.
        if( mNoteText != null ) {
            KeyboardUtils.HideKeyboard(getActivity());
        }
    }

    // Method to retrieve the note
    public String GetNoteIfExists()
    {
        // An empty field yields an empty string, which sendEmployeeLeaveRequest treats as no note
        // and sends through the plain store call.
        return mNoteText.getText().toString();
    }

}
