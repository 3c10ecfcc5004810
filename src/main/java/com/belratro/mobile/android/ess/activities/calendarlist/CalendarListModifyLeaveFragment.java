/*
 * Shows a half-screen panel for changing the leave type of an existing leave event, or for
 * removing it. onCreateView gets the event from the fragment arguments, either as a parcelled
 * event or as an ID looked up in the local database. It then wires the list and buttons and
 * requests the employee's leave types for the leave's start date. refreshList merges that response
 * with the event's own type, and the current type is checked. The submit button's label picks the
 * action: a cancel request, or modifyEmployeeLeaveRequest with its optional validation round.
 * Either success notifies the dismiss listener with the leave's start date and then leaves through
 * the activity's back handling.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.ValidationDialogFragment;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.EmployeeLeaveType;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.ValidateAndRequestLeaveResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.Enums;
import com.belratro.mobile.android.ess.utils.LeaveTypesArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * The host activity is cast to ESSParentActivity throughout and to CalendarListActivity in
 * onResume. The dismiss listener is called without a null check on both success paths, so it must
 * be set before a submit can succeed.
 */
public class CalendarListModifyLeaveFragment extends ESSParentFragment {

    private View barView;
    private ListView listView;
    private Button submitButton;
    private View topTransparentView;
    private LeaveTypesArrayAdapter adapter;
    private List<EmployeeLeaveType> leaveTypesList;
    /**
     * The leave being edited. It stays null when the arguments cannot be resolved, and the view is
     * then returned unwired.
     */
    private Event currentLeave;
    /**
     * Index in leaveTypesList of the event's current leave type. It keeps its default of 0 when no
     * match is found. After refreshList that index is the event's own type whenever the server
     * list lacked it.
     */
    private int currentLeaveTypeLocation;
    private OnModifyLeaveHalfScreenFragmentDismissListener modifyLeaveHalfScreenFragmentDismiss;

    public interface OnModifyLeaveHalfScreenFragmentDismissListener {
        /**
         * Receives the start date of the edited leave so the caller can refresh what it displays.
         */
        void OnModifyLeaveHalfScreenFragmentDismiss(DateTime currentlyDisplayedDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.calendar_list_modify_leave_fragment, container, false);

        try {
            // A parcelled event takes priority, and the currentLeaveID string is used only when it
            // is absent. A missing or malformed ID throws inside the try and is reported through
            // notifyForError.
            currentLeave = getArguments().getParcelable("currentLeave");
            if (currentLeave == null) {
                UUID eventID = UUID.fromString(getArguments().getString("currentLeaveID"));
                currentLeave = ESSDatabaseManager.getInstance().getEventWithUniqueID(eventID);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        // With no event, the inflated layout is returned with no listeners or request, so nothing
        // can be submitted.
        if (currentLeave == null) {
            return linearLayout;
        }
        else {
            listView = linearLayout.findViewById(R.id.calendar_list_modify_leave_listView);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Initialize List Adapter
            leaveTypesList = new ArrayList<>();
            // The adapter starts empty and is filled only by refreshList once the leave types
            // response arrives.
            adapter = new LeaveTypesArrayAdapter(getActivity(), leaveTypesList);

            View emptyView = linearLayout.findViewById(R.id.calendar_list_modify_leave_listView_empty_view);
            emptyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Intentionally do nothing - consumes clicks on the empty view
                }
            });

            // The empty view stands in for the list while the leave types request is pending or
            // when the adapter has no rows.
            listView.setEmptyView(emptyView);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (ESSLog.DEBUG)
                        Log.i("ESS.Android", "Leave Type Selected: " + getCheckedListItemPosition());

                    checkListItemAtPosition(position);


                    // Re-selecting the event's current type offers removal, and any other type
                    // offers modification. Each is shown only if the matching preference permits
                    // it. The label set here is what the submit handler later compares, so it acts
                    // as the selected action.
                    if (getCheckedListItemPosition() == currentLeaveTypeLocation) {
                        if (ESSPreferences.CanCancelLeave()) {

                            submitButton.setText(getString(R.string.calendar_list_modify_leave_view_remove_button));
                            submitButton.setVisibility(View.VISIBLE);
                        }
                        else {

                            submitButton.setVisibility(View.GONE);
                        }


                    }
                    else {
                        if (ESSPreferences.CanModifyLeave()) {

                            submitButton.setText(getString(R.string.calendar_list_modify_leave_view_modify_button));
                            submitButton.setVisibility(View.VISIBLE);
                        }
                        else{

                            submitButton.setVisibility(View.GONE);
                        }

                    }
                }
            });

            TextView barTitle = linearLayout.findViewById(R.id.calendar_list_modify_leave_bar_title);
            barTitle.setText(getString(R.string.calendar_list_modify_leave_view_title));

            submitButton = linearLayout.findViewById(R.id.calendar_list_modify_leave_submit_button);
            // The initial state matches the current type being checked after loading. When removal
            // is not allowed, the button is hidden but still carries the modify label.
            if (ESSPreferences.CanCancelLeave()) {
                submitButton.setText(getString(R.string.calendar_list_modify_leave_view_remove_button));
                submitButton.setVisibility(View.VISIBLE);
            }
            else {
                submitButton.setText(getString(R.string.calendar_list_modify_leave_view_modify_button));
                submitButton.setVisibility(View.GONE);
            }

            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (ESSLog.DEBUG)
                        Log.i("ESS.Android", "Leave Type Selected: " + getCheckedListItemPosition());

                    // The action is chosen by comparing the button text with these two string
                    // resources. A label that matches neither does nothing.
                    if (submitButton.getText().equals(getString(R.string.calendar_list_modify_leave_view_remove_button))) {

                        ((ESSParentActivity)getActivity()).showProgressDialog();
                        // Cancels with the Day expansion behaviour. A non-null processed response
                        // counts as success.
                        ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(currentLeave.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // isAdded is checked because the response can arrive after the
                                // fragment is detached, when getActivity would return null.
                                if (JSONResponseHelper.processCancelEmployeeLeaveResponse(response, currentLeave.getEventID(), true) != null && isAdded()) {

                                    // Hide Progress Dialog
                                    ((ESSParentActivity)getActivity()).hideProgressDialog();

                                    // Refresh Leave
                                    modifyLeaveHalfScreenFragmentDismiss.OnModifyLeaveHalfScreenFragmentDismiss(currentLeave.getStarts());

                                    // Exit the Fragment
                                    exitFragment();
                                }
                                else if (isAdded()) {
                                    ((ESSParentActivity)getActivity()).hideProgressDialog();
                                }
                            }

                            @Override
                            public void onFailure() {
                                if (isAdded())
                                    ((ESSParentActivity)getActivity()).hideProgressDialog();
                            }
                        });
                    }
                    else if (submitButton.getText().equals(getString(R.string.calendar_list_modify_leave_view_modify_button))) {

                        ((ESSParentActivity)getActivity()).showProgressDialog();
                        // Get Selected Leave Type ID from List
                        EmployeeLeaveType employeeLeaveType;
                        // The checked position indexes leaveTypesList directly, which works
                        // because refreshList fills the adapter in the same order as that list.
                        employeeLeaveType = leaveTypesList.get(getCheckedListItemPosition());
                        // The first attempt never overrides validation. The override is sent only
                        // after the user passes the validation dialog.
                        modifyEmployeeLeaveRequest(currentLeave.getEventID(), employeeLeaveType.getLeaveTypeID(), false);
                    }
                }
            });

            topTransparentView = linearLayout.findViewById(R.id.calendar_list_modify_leave_tranparent_view);
            // Tapping the transparent area outside the panel dismisses it without any request.
            topTransparentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitFragment();
                }
            });

            barView = linearLayout.findViewById(R.id.calendar_list_modify_leave_bar_view);
            // Setting a listener makes the bar clickable, so taps on it are consumed by the bar.
            barView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Intentionally do nothing
                }
            });

            adapter.notifyDataSetChanged();
            ((ESSParentActivity)getActivity()).showProgressDialog();
            PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Leave types are requested for a single date, the leave's start.
            List<DateTime> dates = new ArrayList<>();
            dates.add(currentLeave.getStarts());
            ESSApplication.getHTTPRequestsHandler().getEmployeeLeaveTypes(dates, ESSPreferences.EmployeeID(), false, true, new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The response replaces the list reference. refreshList then rebuilds both the
                    // list and the adapter from it.
                    leaveTypesList = JSONResponseHelper.processEmployeeLeaveTypesResponse(response);

                    if (leaveTypesList != null && isAdded()){

                        refreshList();

                        // The search runs over the merged list, so the index found matches adapter
                        // positions.
                        for (int i = 0; i < leaveTypesList.size(); i++) {

                            EmployeeLeaveType employeeLeaveType = leaveTypesList.get(i);
                            UUID leaveTypeId = null;

                            try {
                                // A missing or malformed LeaveTypeID leaves leaveTypeId null.
                                // Nothing matches, and currentLeaveTypeLocation keeps its previous
                                // value.
                                leaveTypeId = UUID.fromString(currentLeave.getEventMetadata().optString("LeaveTypeID", null));
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (leaveTypeId != null) {
                                if (employeeLeaveType.getLeaveTypeID().equals(leaveTypeId)) {
                                    currentLeaveTypeLocation = i;
                                    break;
                                }
                            }
                        }

                        // The check is posted 50 ms later on this thread's looper. setItemChecked
                        // does not go through onItemClick, so the submit button keeps the state it
                        // was given when the view was built.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                checkListItemAtPosition(currentLeaveTypeLocation);
                            }
                        }, 50);

                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                    }
                    else if (isAdded()) {
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                        // A null parsed list is reported with the no-accounting-periods message,
                        // and the list stays empty.
                        ESSApplication.notifyForError(getString(R.string.calendar_list_modify_leave_no_accounting_periods_available_error));
                    }
                }

                @Override
                public void onFailure() {

                    // On failure only the progress dialog is closed. The panel stays open with the
                    // empty view showing.
                    if (isAdded())
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                }
            });

            // Animate the entrance of the layout
            animateEnter(linearLayout);

            return linearLayout;
        }
    }

    /**
     * Rebuilds leaveTypesList with the event's own type prepended when the server list lacks it.
     * For example, a server list [A, B] for an event of type C becomes [C, A, B], while [A, C]
     * stays [A, C]. The adapter is cleared and refilled in that same order, so list positions
     * index leaveTypesList.
     */
    private void refreshList() {

        adapter.clear();

        // Does the Current Leave Type exist in the new leave list?
        boolean leaveTypeExistsInList = false;
        for (EmployeeLeaveType employeeLeaveType : leaveTypesList) {

            UUID leaveTypeId = null;
            try {
                leaveTypeId = UUID.fromString(currentLeave.getEventMetadata().optString("LeaveTypeID", null));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // An unparseable LeaveTypeID counts as not found, so an entry built from the event's
            // metadata is prepended.
            if (leaveTypeId != null && employeeLeaveType.getLeaveTypeID().equals(leaveTypeId)) {
                leaveTypeExistsInList = true;
                break;
            }
        }

        List<EmployeeLeaveType> newLeaveTypesList = new ArrayList<>();

        if (!leaveTypeExistsInList) {

            // Add to the top of the list (Index 0)
            newLeaveTypesList.add(new EmployeeLeaveType(
                    currentLeave.getEventMetadata().optString("LeaveTypeName", ""),
                    UUID.fromString(currentLeave.getEventMetadata().optString("LeaveTypeID", new UUID(0L, 0L).toString()))));
        }

        // Add the rest of the list
        newLeaveTypesList.addAll(leaveTypesList);
        // The field now refers to the merged copy, which the submit handler and the location
        // search both index.
        leaveTypesList = newLeaveTypesList;

        for (int i = 0; i < leaveTypesList.size(); i++)
            adapter.add(leaveTypesList.get(i));
        adapter.notifyDataSetChanged();
    }

    public void setOnModifyLeaveHalfScreenFragmentDismissListener(OnModifyLeaveHalfScreenFragmentDismissListener listener) {

        // Replaces any earlier listener. Only one listener is held.
        this.modifyLeaveHalfScreenFragmentDismiss = listener;
    }

    /**
     * Leaves through the activity's back-press handling rather than through a fragment transaction
     * of its own.
     */
    private void exitFragment() {

        getActivity().onBackPressed();
    }

    /**
     * Sends a validate-and-modify request. When the response lists validation methods, a
     * ValidationDialogFragment is shown, and a passed result calls this method again with
     * allowValidationOverride set to true. Otherwise the change counts as done: the listener is
     * notified and the panel exits. Each call shows its own progress dialog and hides it on every
     * outcome while the fragment is still added.
     */
    private void modifyEmployeeLeaveRequest(final UUID leaveId, final UUID leaveTypeId, final boolean allowValidationOverride) {

        // Show Progress Dialog
        ((ESSParentActivity)getActivity()).showProgressDialog();

        // Request Validation for the Employee Leave Request
        ESSApplication.getHTTPRequestsHandler().validateAndModifyEmployeeLeaveRequestLeaveType(leaveId, leaveTypeId, allowValidationOverride, new HTTPResponseHandler() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                ValidateAndRequestLeaveResponse response = JSONResponseHelper.processValidateAndModifyEmployeeLeaveRequestLeaveType(jsonObject, leaveId);

                // An unsuccessful response, or a fragment that is no longer added, only hides the
                // dialog, and the panel stays as it was.
                if (response.wasSuccessfull() && isAdded()) {

                    // Check for Validation Errors
                    if (response.getValidationMethods() != null &&
                            response.getValidationMethods().size() > 0) {

                        // Hide current Progress Dialog
                        ((ESSParentActivity)getActivity()).hideProgressDialog();

                        // Initialize Validation Dialog Fragment
                        ValidationDialogFragment leaveRequestValidationDialogFragment = new ValidationDialogFragment();
                        // The dialog gets the top error level and the validation methods through
                        // its arguments bundle.
                        FragmentManager fragmentManager = getFragmentManager();
                        Bundle bundle = new Bundle();
                        bundle.putInt("topErrorLevel", response.getTopErrorLevel());
                        bundle.putParcelableArrayList("validationMethods", response.getValidationMethods());
                        leaveRequestValidationDialogFragment.setArguments(bundle);

                        // Listen for Dismiss to check if user accepted warnings (if any)
                        leaveRequestValidationDialogFragment.setOnValidationDialogFragmentDismissListener(new ValidationDialogFragment.OnValidationDialogFragmentDismissListener() {

                            @Override
                            public void OnValidationDialogFragmentDismiss(int validationResult, String validationMessage) {

                                // Any other result leaves the panel open and the leave type
                                // unchanged.
                                if (validationResult == ValidationDialogFragment.VALIDATION_RESULT_PASSED) {

                                    // Request the modification again but this time override Validations
                                    modifyEmployeeLeaveRequest(leaveId, leaveTypeId, true);
                                }
                            }
                        });

                        // Show validation dialog
                        leaveRequestValidationDialogFragment.show(fragmentManager, "VALIDATION_DIALOG_FRAGMENT");
                    }
                    else {

                        // Hide Progress Dialog
                        ((ESSParentActivity)getActivity()).hideProgressDialog();

                        // Refresh Leave
                        modifyLeaveHalfScreenFragmentDismiss.OnModifyLeaveHalfScreenFragmentDismiss(currentLeave.getStarts());

                        // Exit Fragment
                        exitFragment();
                    }
                }
                else if (isAdded()) {
                    ((ESSParentActivity)getActivity()).hideProgressDialog();
                }
            }

            @Override
            public void onFailure() {

                // Hide Progress Dialog
                if (isAdded())
                    ((ESSParentActivity)getActivity()).hideProgressDialog();
            }
        });
    }

    /**
     * In single-choice mode this unchecks the previously checked row. It does not invoke the item
     * click listener.
     */
    private void checkListItemAtPosition(final int position) {

        listView.setItemChecked(position, true);
    }

    /**
     * Returns ListView.INVALID_POSITION, which is -1, while no row is checked.
     */
    private int getCheckedListItemPosition() {

        return listView.getCheckedItemPosition();
    }

    /**
     * Slides the given view vertically from the activity's animation shift to its final place over
     * 200 ms. The overlay gets its dimming colour only when the slide ends, and onPause clears it
     * again.
     */
    private void animateEnter(final View v) {

        // Configure Animation
        Animation animation = new TranslateAnimation(0,
                0,
                ((ESSParentActivity)getActivity()).getAnimationShift(),
                0);
        animation.setDuration(200L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                topTransparentView.setBackgroundColor(getResources().getColor(R.color.calendar_list_half_screen_views_transparent_background_color));
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });

        v.startAnimation(animation);
    }

    @Override
    public void onResume() {

        // Disable ActionBar Buttons
        ((CalendarListActivity)getActivity()).setActionBarButtonsEnabled(false);

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();

        // The null check covers a pause after onCreateView returned early without looking up this
        // view.
        if (topTransparentView != null)
            topTransparentView.setBackgroundResource(android.R.color.transparent);
    }
}
