/*
 * Lets the user pick a leave type for one schedule day, optionally add a note, and submit a
 * home-shift leave request inside a parent pager fragment. onCreateView builds the list and note
 * views and fetches the allowed leave types into mLeaveTypesList and the adapter. onPageSelected
 * and the row-click handler set up the parent's title, submit and note buttons. Submitting goes
 * through sendEmployeeLeaveRequest, which can open a validation dialog and resubmit after it
 * passes. On success it notifies the parent's dismiss listener and backs out. A ViewFlipper
 * toggles between the list and the note page, and several methods read its displayed child and the
 * list's checked position.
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

import org.json.JSONObject;

/**
 * Runs all of its work through the parent CalendarListRequestLeaveViewPagerFragment, so
 * getParentFragment() must be that type or the casts throw ClassCastException.
 */
public class CalendarListHomeShiftRequestLeaveFragment extends ESSParentFragment {

    /**
     * Holds the leave-type list page and the note page; child 0 is the page for which the note
     * button keeps its "note" title.
     */
    private ViewFlipper mViewFlipper;

    /**
     * Kept in the same order as the adapter, so a checked list position is also an index into this
     * list.
     */
    private List<EmployeeLeaveType> mLeaveTypesList;
    private ListView mLeaveTypesListView;
    private LeaveTypesArrayAdapter mLeaveTypesListViewAdapter;
    private EditText mNoteText;
    private TextView mNoteTitle;

    /**
     * The day being requested; its From and To bound both the leave-type query and the submitted
     * request, and From gives the note title's date.
     */
    private ScheduleDay mCurrentScheduleDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.calendar_list_request_home_shift_leave_fragment, container, false);

        try{
            // Expects a ScheduleDay under "currentDate"; missing arguments throw here and fall
            // into the catch below, which still returns the inflated view.
            mCurrentScheduleDay = getArguments().getParcelable("currentDate");

            mLeaveTypesListView = (ListView)v.findViewById(R.id.calendar_list_request_home_shift_leave_fragment_listView);
            mLeaveTypesList = new ArrayList<EmployeeLeaveType>();
            mLeaveTypesListViewAdapter = new LeaveTypesArrayAdapter(getActivity(), mLeaveTypesList);

            mViewFlipper = (ViewFlipper) v.findViewById(R.id.calendar_list_request_home_shift_leave_view_flipper);
            // The same slide animations run for both flips, from the list to the note and back.
            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_animation));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_animation));

            mNoteText = (EditText)v.findViewById(R.id.calendar_list_request_home_shift_leave_note_text);
            mNoteTitle = (TextView)v.findViewById(R.id.calendar_list_request_home_shift_leave_note_title);

            View emptyView = v.findViewById(R.id.calendar_list_request_home_shift_leave_fragment_listView_empty_view);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            mLeaveTypesListView.setEmptyView(emptyView);
            // Single choice means at most one row is checked, which the single index reads in
            // onPageSelected and setNoteTitleText depend on.
            mLeaveTypesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mLeaveTypesListView.setAdapter(mLeaveTypesListViewAdapter);
            mLeaveTypesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Shows the submit and note buttons only on the first click that leaves a row
                    // checked while the parent's action button is still hidden; later clicks skip
                    // this block and just change the checked row.
                    if(mLeaveTypesListView.getCheckedItemPositions().size() > 0 && !((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).isActionButtonShown()) {
                        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(true);

                        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(true);
                        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonVisible(true);
                        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonTitle(getString(R.string.calendar_list_request_leave_view_note_button));
                        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // showNext wraps after the last child, so the same button flips to
                                // the note and back; the title and the note heading are then
                                // updated to match the new page.
                                mViewFlipper.showNext();
                                AdjustNoteBackButton();
                                setNoteTitleText();
                            }
                        });
                    }
                }
            });


            ((ESSParentActivity)getActivity()).showProgressDialog();
            // Asks for the leave types allowed in the day's From–To range for the current employee
            // and the home-shift duration, passing an all-zero UUID; the progress dialog shown
            // just above is hidden in every branch that still has the fragment attached.
            ESSApplication.getHTTPRequestsHandler().getEmployeeLeaveTypesForEmployee(mCurrentScheduleDay.From(), mCurrentScheduleDay.To(), ESSPreferences.EmployeeID(), Enums.LeaveRequestDurationType.HomeShift, new UUID(0,0),true, true, new HTTPResponseHandler(){
                @Override
                public void onSuccess(JSONObject response) {

                    // A null result is replaced with an empty list so later get() calls on
                    // mLeaveTypesList don't hit null; the isAdded check skips view work when the
                    // response arrives after the fragment is detached.
                    mLeaveTypesList = JSONResponseHelper.processEmployeeLeaveTypesResponse(response);
                    if (mLeaveTypesList != null && isAdded()) {
                        // Runs only after mLeaveTypesList has been replaced with the parsed list,
                        // so the adapter is filled with the fetched types.
                        refreshList();
                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                    else{
                        mLeaveTypesList = new ArrayList<EmployeeLeaveType>();
                        if (isAdded()) {
                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (isAdded()) {
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                    }
                }
            });

            // When home shift is the default duration, the parent's bar is set up during creation;
            // otherwise it is set up only when onPageSelected is called.
            if(LeavePreferences.DefaultLeaveRequestDurationType() == Enums.LeaveRequestDurationType.HomeShift){
                onPageSelected();
            }
        }
        catch(Exception ex){
            // Any failure during setup is printed and reported through notifyForError, leaving a
            // partly wired view on screen.
            ex.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        return v;
    }

    /**
     * Empties the adapter and copies mLeaveTypesList into it item by item, so adapter positions
     * and list indices stay equal; for example, row 2 in the view is mLeaveTypesList.get(2).
     */
    private void refreshList(){
        mLeaveTypesListViewAdapter.clear();
        for(int i = 0 ; i < mLeaveTypesList.size() ; i++){
            mLeaveTypesListViewAdapter.add(mLeaveTypesList.get(i));
        }
        mLeaveTypesListViewAdapter.notifyDataSetChanged();
    }

    /**
     * performAllValidations is false on the first submit and true on a resubmit after the
     * validation dialog passes; the same arguments are carried unchanged into that second call.
     */
    private void sendEmployeeLeaveRequest(final ScheduleDay currentDate, UUID leaveTypeID, UUID employeeID, String annotation, final boolean performAllValidations){
        // Hides the keyboard first, so it doesn't stay over the validation dialog or the screen
        // left after backing out.
        CloseNoteKeyboard();

        ((ESSParentActivity)getActivity()).showProgressDialog();
        // An empty or null note chooses the endpoint without notes; GetNoteIfExists gives an empty
        // string when nothing was typed, so an untouched note takes this branch.
        if(annotation == null || annotation.equals("")) {
            ESSApplication.getHTTPRequestsHandler().storeEmployeeLeaveRequest(currentDate.From(), currentDate.To(), leaveTypeID, employeeID, Enums.LeaveRequestDurationType.HomeShift, new UUID(0, 0), performAllValidations, new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    final ValidateAndRequestLeaveResponse validateAndRequestLeaveResponse = JSONResponseHelper.processStoreEmployeeLeaveRequestResponse(response);
                    if (validateAndRequestLeaveResponse.wasSuccessfull() && isAdded()) {

                        // A successful response that still lists validation methods needs user
                        // confirmation: a null or empty list counts as a final success, and one or
                        // more methods opens the dialog.
                        boolean continueWithDialogValidation = validateAndRequestLeaveResponse.getValidationMethods() != null && validateAndRequestLeaveResponse.getValidationMethods().size() > 0;

                        if (continueWithDialogValidation) {

                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                            ValidationDialogFragment validationDialogFragment = new ValidationDialogFragment();

                            FragmentManager fm = getFragmentManager();
                            Bundle args = new Bundle();
                            // The dialog receives the top error level and the method list, so it
                            // can decide whether the user may pass.
                            args.putInt("topErrorLevel", validateAndRequestLeaveResponse.getTopErrorLevel());
                            args.putParcelableArrayList("validationMethods", validateAndRequestLeaveResponse.getValidationMethods());
                            validationDialogFragment.setArguments(args);
                            validationDialogFragment.setOnValidationDialogFragmentDismissListener(new ValidationDialogFragment.OnValidationDialogFragmentDismissListener() {
                                @Override
                                public void OnValidationDialogFragmentDismiss(int validationResult, String validationMessage) {
                                    if (validationResult == ValidationDialogFragment.VALIDATION_RESULT_PASSED) {
                                        // Resubmits only when the dialog reports
                                        // VALIDATION_RESULT_PASSED; any other result leaves the
                                        // fragment open with the progress dialog already hidden.
                                        CalendarListHomeShiftRequestLeaveFragment.this.sendEmployeeLeaveRequest(currentDate, leaveTypeID, employeeID, annotation, true);
                                    }
                                }
                            });
                            validationDialogFragment.show(fm, "VALIDATION_DIALOG_FRAGMENT");
                        } else {

                            try {
                                ((ESSParentActivity) getActivity()).hideProgressDialog();

                                ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).getOnRequestLeaveHalfScreenFragmentDismissListener().OnRequestLeaveHalfScreenFragmentDismiss(mCurrentScheduleDay);
                                // The parent's listener is told which day changed before
                                // onBackPressed closes the request screen; an exception in either
                                // is caught and reported.
                                getActivity().onBackPressed();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                ESSApplication.notifyForError(null);
                            }
                        }
                    }
                    else if (isAdded()) {
                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                        // Reached when the server call returned but the parsed response was not
                        // successful; the same branch is skipped silently once the fragment is
                        // detached.
                        ESSApplication.notifyForError(null);
                    }
                }

                @Override
                public void onFailure() {
                    // Tests getActivity() instead of isAdded(), so the progress dialog is hidden
                    // whenever an activity is still reachable; no error is reported on this path.
                    if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                }

            });
        }
        else{
            // Same flow as the branch above, except that the note is sent as the annotation
            // through the with-notes endpoint.
            ESSApplication.getHTTPRequestsHandler().storeEmployeeLeaveRequestWithNotes(currentDate.From(), currentDate.To(), leaveTypeID, employeeID, Enums.LeaveRequestDurationType.HomeShift, new UUID(0,0), annotation, performAllValidations, new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    final ValidateAndRequestLeaveResponse validateAndRequestLeaveResponse = JSONResponseHelper.processStoreEmployeeLeaveRequestResponse(response);
                    if(validateAndRequestLeaveResponse.wasSuccessfull() && isAdded()){

                        boolean continueWithDialogValidation = validateAndRequestLeaveResponse.getValidationMethods() != null && validateAndRequestLeaveResponse.getValidationMethods().size() > 0;

                        if(continueWithDialogValidation){

                            ((ESSParentActivity)getActivity()).hideProgressDialog();
                            ValidationDialogFragment validationDialogFragment = new ValidationDialogFragment();

                            FragmentManager fm = getFragmentManager();
                            Bundle args = new Bundle();
                            args.putInt("topErrorLevel", validateAndRequestLeaveResponse.getTopErrorLevel());
                            args.putParcelableArrayList("validationMethods", validateAndRequestLeaveResponse.getValidationMethods());
                            validationDialogFragment.setArguments(args);
                            validationDialogFragment.setOnValidationDialogFragmentDismissListener(new ValidationDialogFragment.OnValidationDialogFragmentDismissListener() {
                                @Override
                                public void OnValidationDialogFragmentDismiss(int validationResult, String validationMessage) {
                                    if (validationResult == ValidationDialogFragment.VALIDATION_RESULT_PASSED) {
                                        // The resubmit keeps the annotation, so it goes back
                                        // through this with-notes branch.
                                        CalendarListHomeShiftRequestLeaveFragment.this.sendEmployeeLeaveRequest(currentDate, leaveTypeID, employeeID, annotation, true);
                                    }
                                }
                            });
                            validationDialogFragment.show(fm, "VALIDATION_DIALOG_FRAGMENT");
                        }
                        else{

                            try{
                                ((ESSParentActivity) getActivity()).hideProgressDialog();

                                ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).getOnRequestLeaveHalfScreenFragmentDismissListener().OnRequestLeaveHalfScreenFragmentDismiss(mCurrentScheduleDay);
                                getActivity().onBackPressed();
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                                ESSApplication.notifyForError(null);
                            }
                        }
                    }
                    else if(isAdded()){
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                        ESSApplication.notifyForError(null);
                    }
                }

                @Override
                public void onFailure() {
                    if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                }

            });

        }
    }


    /**
     * Called when this page becomes current; it points the parent's title and submit button at
     * this fragment and shows the submit and note buttons only if a row is already checked.
     */
    public void onPageSelected(){
        ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setBarTitle(getString(R.string.calendar_list_request_leave_view_title));
        ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionButtonTitle(getString(R.string.calendar_list_request_leave_view_submit_button));
        ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ESSLog.DEBUG)Log.i("ESS.Android", "Leave Type Selected: " + mLeaveTypesListView.getCheckedItemPosition());

                ((ESSParentActivity) getActivity()).showProgressDialog();
                // Uses the checked position as an index into mLeaveTypesList, which holds because
                // refreshList keeps adapter and list in the same order; the submit button is
                // visible only while a row is checked.
                EmployeeLeaveType leaveType = mLeaveTypesList.get(mLeaveTypesListView.getCheckedItemPosition());
                sendEmployeeLeaveRequest(mCurrentScheduleDay, leaveType.getLeaveTypeID(), ESSPreferences.EmployeeID(), GetNoteIfExists(), false);
            }
        });

        // Checking the size keeps the buttons in step with the selection when the user returns to
        // this page, for example after swiping away with a row checked.
        if(mLeaveTypesListView.getCheckedItemPositions().size() > 0) {
            ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionButtonVisible(true);
            ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionNoteButtonVisible(true);
            ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionNoteButtonTitle(getString(R.string.calendar_list_request_leave_view_note_button));
            ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionNoteButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewFlipper.showNext();
                    AdjustNoteBackButton();
                    setNoteTitleText();
                }
            });
        }
        else{
            ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionButtonVisible(false);
            ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionNoteButtonVisible(false);
        }

        ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setBackButtonVisible(false);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Hides the keyboard, then sets the note button title from the page now shown: child 0 gets
     * the "note" label and any other child gets the "back" label.
     */
    public void AdjustNoteBackButton(){

        CloseNoteKeyboard();

        if (mViewFlipper.getDisplayedChild() == 0) {
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonTitle(getString(R.string.calendar_list_request_leave_view_note_button));
        }
        else{
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonTitle(getString(R.string.calendar_list_request_leave_view_note_back_button));
        }
    }

    public void setNoteTitleText(){
        // Converts the day's UTC start into the organizational unit's time zone and formats it as
        // month/day without zero padding, so month 3 and day 7 render as "3/7".
        String title = SSDateUtils.UTCTimeToLocalTime(mCurrentScheduleDay.From(), ESSPreferences.OrganizationalUnitTimeZone()).toString("M/d");
        if(mLeaveTypesListView.getCheckedItemPositions().size() > 0) {
            // keyAt(0) is the single checked position in single-choice mode; the title becomes the
            // leave type's name, a space, and the date text.
            mNoteTitle.setText(mLeaveTypesList.get(mLeaveTypesListView.getCheckedItemPositions().keyAt(0)).getLeaveTypeName() + " " + title);
        }
        else{
            // With no row checked, the heading is cleared instead of keeping a stale leave type
            // name.
            mNoteTitle.setText("");
        }
    }

    public void CloseNoteKeyboard(){
        // Acts only once the note field has been bound in onCreateView, so calls made before that
        // do nothing.
        if(mNoteText != null){
            KeyboardUtils.HideKeyboard(getActivity());
        }
    }

    public String GetNoteIfExists(){
        // Returns the note's current text, possibly empty; its value chooses the endpoint in
        // sendEmployeeLeaveRequest.
        return mNoteText.getText().toString();
    }
}
