/*
 * Runs a screen for filing a vacation request on one schedule day, read from the fragment
 * arguments under "scheduleDay". It fetches the leave types available for that day and drives a
 * chain of placeholder spinners: leave kind, an optional half-day part, leave type, an optional
 * child leave type, then slot. Each choice clears and disables the spinners below it and refills
 * the next one from the chosen item; picking a slot fetches that slot's other requests into a
 * drag-to-reorder list with one extra row for the new request. Submitting checks the choices in
 * the same order, sends the request with the chosen ordering, then notifies the listener and goes
 * back.
 */
package com.belratro.mobile.android.ess.activities.vacationplanning;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationLeaveType;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationLeaveTypeDefinition;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationLeaveTypeDefinitionLeaveType;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationLeaveTypeSlot;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.JSONUtils;
import com.belratro.mobile.android.ess.utils.TypeUtils;

import gr.belbefen.android.utils.controls.placeholderspinner.PlaceholderSpinner;
import gr.belbefen.android.utils.controls.placeholderspinner.PlaceholderSpinnerAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by a CalendarListActivity, because onResume and onFragmentResume cast to it, and
 * by an ESSParentActivity, because every request shows and hides its progress dialog. In every
 * spinner, row 0 is the placeholder label, so a selected position p maps to index p - 1 of that
 * spinner's backing item list.
 */
public class VacationRequestFragment extends ESSParentFragment {
    // Controls
    private TextView mSubmitButton;

    /**
     * All five are PlaceholderSpinner views; only the leave kind spinner is enabled from the
     * start, and the rest are enabled when the choice above them fills their list.
     */
    private PlaceholderSpinner mLeaveKindSpinner;
    private PlaceholderSpinner mHalfDayTypeSpinner;
    private PlaceholderSpinner mLeaveTypeSpinner;
    private PlaceholderSpinner mLeaveTypeChildSpinner;
    private PlaceholderSpinner mSlotSpinner;

    /**
     * Each ArrayAdapter is built over the matching item list below and is wrapped in a
     * PlaceholderSpinnerAdapter before it reaches a spinner, so an edited list must be followed by
     * notifyDataSetChanged on the inner adapter to show up.
     */
    private ArrayAdapter<VacationLeaveType> mLeaveKindSpinnerAdapter;
    private ArrayAdapter<VacationLeaveTypeDefinition> mLeaveTypeSpinnerAdapter;
    private ArrayAdapter<String> mHalfDayTypeSpinnerAdapter;
    private ArrayAdapter<VacationLeaveTypeDefinitionLeaveType> mLeaveTypeChildSpinnerAdapter;
    private ArrayAdapter<VacationLeaveTypeSlot> mSlotSpinnerAdapter;

    /**
     * Stays hidden until getOrderedSlotLeaveRequests gets a result, and is hidden again whenever a
     * choice higher in the chain changes.
     */
    private DragSortListView mSlotReorderingListView;
    private TextView mSlotReorderingListViewHeader;

    /**
     * Built over mReorderingListViewItems, and ArrayAdapter keeps the list it is given as its
     * storage, so remove and insert in the drop listener reorder that same list that
     * submitButtonAction later walks.
     */
    private ReorderingListAdapter mSlotReorderingListAdapter;


    // Arrays to hold spinner items
    private ArrayList<VacationLeaveType> mLeaveKindSpinnerItemsArray = new ArrayList<>();
    /**
     * Filled once in onCreateView with exactly two labels, the first half then the second half.
     */
    private ArrayList<String> mHalfDayTypeSpinnerItemsArray = new ArrayList<>();
    /**
     * Holds the leave type definitions of the leave kind currently chosen; it is refilled each
     * time the leave kind or half-day part changes.
     */
    private ArrayList<VacationLeaveTypeDefinition> mLeaveTypeSpinnerItemsArray = new ArrayList<>();
    private ArrayList<VacationLeaveTypeDefinitionLeaveType> mLeaveTypeChildSpinnerItemsArray = new ArrayList<>();
    /**
     * Holds the slots of the current leave type definition; the slot listener reads it with the
     * selected position minus one.
     */
    private ArrayList<VacationLeaveTypeSlot> mSlotSpinnerItemsArray = new ArrayList<>();

    // The vacation request fragment variables
    private ArrayList<Event>            mReorderingListViewItems = new ArrayList<>();
    /**
     * Holds the last server result; after a successful fetch it has the same entries in the same
     * order as mLeaveKindSpinnerItemsArray, so the leave kind position minus one indexes both.
     */
    private ArrayList<VacationLeaveType>mAvailableLeaveTypes = new ArrayList<>();

    // Fields for processing
    private OnVacationRequestSubmittedListener  mVacationRequestSubmittedListener;
    /**
     * Its From() time is the date of the leave type fetch, the "At" field of the submitted request
     * and the date passed to the submitted listener.
     */
    private ScheduleDay                         mRequestedScheduleDay;

    /* Event Listeners */
    private DragSortListView.DropListener onReorderDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            // A drop back onto the same row changes nothing. Otherwise the row is moved: with rows
            // [A, B, C], drop(0, 2) removes A to give [B, C] and inserts it at 2 to give [B, C,
            // A].
            if (from != to) {
                Event item = mSlotReorderingListAdapter.getItem(from);
                mSlotReorderingListAdapter.remove(item);
                mSlotReorderingListAdapter.insert(item, to);
            }

        }
    };

    /**
     * Reads the schedule day, finds the views, sets up the reorder list and the five spinners with
     * their listeners, then starts the leave type fetch. If the schedule day can't be read, the
     * error is reported and the bare layout is returned with no listeners set and no fetch
     * started.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.vacation_request_fragment_layout, container, false);

        // Read the requested schedule day from the arguments
        try {
            // A missing arguments bundle throws here and ends up in the catch below.
            mRequestedScheduleDay = getArguments().getParcelable("scheduleDay");
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
            return rootView;
        }

        // Initiate ui controls
        mSubmitButton = (TextView)rootView.findViewById(R.id.vacation_request_fragment_submit_button);

        // Each spinner is found by id in the inflated layout, so these ids must exist in that
        // layout or the later calls on the spinners fail.
        mLeaveKindSpinner        = (PlaceholderSpinner)rootView.findViewById(R.id.vacation_request_fragment_leave_kind_spinner);
        mHalfDayTypeSpinner      = (PlaceholderSpinner)rootView.findViewById(R.id.vacation_request_fragment_half_day_type_spinner);
        mLeaveTypeSpinner        = (PlaceholderSpinner)rootView.findViewById(R.id.vacation_request_fragment_leave_type_spinner);
        mLeaveTypeChildSpinner   = (PlaceholderSpinner)rootView.findViewById(R.id.vacation_request_fragment_leave_type_child_spinner);
        mSlotSpinner             = (PlaceholderSpinner)rootView.findViewById(R.id.vacation_request_fragment_slot_spinner);

        mSlotReorderingListView       = (DragSortListView)rootView.findViewById(R.id.vacation_request_fragment_slot_reordering_listView);
        mSlotReorderingListViewHeader = (TextView)rootView.findViewById(R.id.vacation_request_fragment_set_order_textview);

        // Setup Reordering DragSortListView
        mSlotReorderingListAdapter = new ReorderingListAdapter(getActivity(), mReorderingListViewItems);
        mSlotReorderingListView.setAdapter(mSlotReorderingListAdapter);

        // The same controller is both the float view manager and the touch listener, so it decides
        // where a drag may start and what view floats under the finger while the drop listener
        // applies the move.
        ReorderingController ctrl = new ReorderingController(mSlotReorderingListView);
        mSlotReorderingListView.setFloatViewManager(ctrl);
        mSlotReorderingListView.setOnTouchListener(ctrl);
        mSlotReorderingListView.setDragEnabled(true);
        mSlotReorderingListView.setDropListener(onReorderDrop);

        /**
         * Setup Leave Kind Spinner
         */
        // Create adapter for items' array
        mLeaveKindSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.vacation_request_fragment_placeholder_spinner_layout, mLeaveKindSpinnerItemsArray);
        // The wrapper adds the leave kind label as row 0, ahead of the items, which are only added
        // when the fetch returns.
        mLeaveKindSpinner.setAdapter(new PlaceholderSpinnerAdapter(mLeaveKindSpinnerAdapter, R.layout.vacation_request_fragment_placeholder_spinner_layout, getString(R.string.vacation_request_fragment_leave_kind_label), getActivity()));
        mLeaveKindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Position 0 is the placeholder, which the spinner also reports each time its
                // adapter is reset, so it is ignored here and nothing below it is changed.
                if (i != 0) {
                    try {
                        VacationLeaveType selectedLeaveKind = (VacationLeaveType) parent.getItemAtPosition(i);
                        // A leave kind with duration type 4 needs a half-day part first, so the
                        // leave type spinner is emptied and stays disabled until the half-day
                        // listener refills it; any other kind fills the leave type spinner at
                        // once.
                        if (selectedLeaveKind != null && selectedLeaveKind.getLeaveDurationType() == 4) {
                            // Show half day type spinner
                            mHalfDayTypeSpinner.setVisibility(View.VISIBLE);
                            // Going back to the placeholder makes the user pick the half-day part
                            // again, and that pick is what fills the leave type spinner.
                            mHalfDayTypeSpinner.setSelection(0);
                            // Disable leave type spinner
                            mLeaveTypeSpinnerItemsArray.clear();
                            // Each lower level is reset the same way: clear its list, tell its
                            // adapter, then re-wrap the adapter so the spinner shows the
                            // placeholder, and disable it so nothing stale can be picked.
                            mLeaveTypeSpinnerAdapter.notifyDataSetChanged();
                            resetLeaveTypeSpinnerAdapter();
                            mLeaveTypeSpinner.setEnabled(false);
                            // Disable leave type child spinner
                            mLeaveTypeChildSpinnerItemsArray.clear();
                            mLeaveTypeChildSpinnerAdapter.notifyDataSetChanged();
                            resetLeaveTypeChildSpinnerAdapter();
                            mLeaveTypeChildSpinner.setEnabled(false);
                            // Disable slot spinner
                            mSlotSpinnerItemsArray.clear();
                            mSlotSpinnerAdapter.notifyDataSetChanged();
                            resetSlotSpinnerAdapter();
                            mSlotSpinner.setEnabled(false);

                            // Hide re-ordering listView and header
                            mSlotReorderingListView.setVisibility(View.GONE);
                            mSlotReorderingListViewHeader.setVisibility(View.GONE);
                        }
                        else {
                            // Hide half day type spinner
                            mHalfDayTypeSpinner.setVisibility(View.GONE);
                            // Populate leave type spinner
                            mLeaveTypeSpinnerItemsArray.clear();
                            mLeaveTypeSpinnerAdapter.notifyDataSetChanged();
                            resetLeaveTypeSpinnerAdapter();
                            // The placeholder shifts positions by one: picking the second real
                            // leave kind gives i = 2 and reads index 1.
                            mLeaveTypeSpinnerItemsArray.addAll(mLeaveKindSpinnerItemsArray.get(i-1).getLeaveTypes());
                            mLeaveTypeSpinnerAdapter.notifyDataSetChanged();
                            // Set leave type enabled
                            mLeaveTypeSpinner.setEnabled(true);
                            // Hide leave type child spinner
                            mLeaveTypeChildSpinner.setVisibility(View.GONE);
                            // Disable leave type child spinner
                            mLeaveTypeChildSpinnerItemsArray.clear();
                            mLeaveTypeChildSpinnerAdapter.notifyDataSetChanged();
                            resetLeaveTypeChildSpinnerAdapter();
                            mLeaveTypeChildSpinner.setEnabled(false);
                            // Disable slot spinner
                            mSlotSpinnerItemsArray.clear();
                            mSlotSpinnerAdapter.notifyDataSetChanged();
                            resetSlotSpinnerAdapter();
                            mSlotSpinner.setEnabled(false);

                            // Hide re-ordering listView and header
                            mSlotReorderingListView.setVisibility(View.GONE);
                            mSlotReorderingListViewHeader.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // Any exception here, such as an index out of range, is logged and
                        // reported, and the spinners keep whatever state they had reached.
                        ESSApplication.notifyForError(null);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing...
            }
        });

        /**
         * Setup Half Day Type Spinner
         */
        mHalfDayTypeSpinnerItemsArray.add(TypeUtils.getVacationRequestHalfDayType(VacationRequestHalfDayType.VacationRequestHalfDayTypeFirstHalf));
        // The two labels are added in enum order, so the selected position minus one equals the
        // enum value: first half gives 0 and second half gives 1, which submit sends as
        // HalfDayPart.
        mHalfDayTypeSpinnerItemsArray.add(TypeUtils.getVacationRequestHalfDayType(VacationRequestHalfDayType.VacationRequestHalfDayTypeSecondHalf));
        // Create adapter for items' array
        mHalfDayTypeSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.vacation_request_fragment_placeholder_spinner_layout, mHalfDayTypeSpinnerItemsArray);
        // Both the half-day spinner and the leave kind spinner show the same list type but with
        // different placeholder labels.
        mHalfDayTypeSpinner.setAdapter(new PlaceholderSpinnerAdapter(mHalfDayTypeSpinnerAdapter, R.layout.vacation_request_fragment_placeholder_spinner_layout, getString(R.string.vacation_request_fragment_half_day_type_label), getActivity()));
        mHalfDayTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if (i != 0) {
                    try {
                        // Disable leave type spinner
                        mLeaveTypeSpinnerItemsArray.clear();
                        mLeaveTypeSpinnerAdapter.notifyDataSetChanged();
                        resetLeaveTypeSpinnerAdapter();
                        // Populate leave type spinner
                        mLeaveTypeSpinnerItemsArray.addAll(mLeaveKindSpinnerItemsArray.get(mLeaveKindSpinner.getSelectedItemPosition()-1).getLeaveTypes());
                        mLeaveTypeSpinnerAdapter.notifyDataSetChanged();
                        // Set leave type enabled
                        mLeaveTypeSpinner.setEnabled(true);

                        // Disable leave type child spinner
                        mLeaveTypeChildSpinnerItemsArray.clear();
                        mLeaveTypeChildSpinnerAdapter.notifyDataSetChanged();
                        resetLeaveTypeChildSpinnerAdapter();
                        mLeaveTypeChildSpinner.setEnabled(false);

                        // Disable slot spinner
                        mSlotSpinnerItemsArray.clear();
                        mSlotSpinnerAdapter.notifyDataSetChanged();
                        resetSlotSpinnerAdapter();
                        mSlotSpinner.setEnabled(false);

                        // Hide re-ordering listView and header
                        mSlotReorderingListView.setVisibility(View.GONE);
                        mSlotReorderingListViewHeader.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ESSApplication.notifyForError(null);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing...
            }
        });

        /**
         * Setup Leave Type Spinner
         */
        // Create adapter for items' array
        mLeaveTypeSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.vacation_request_fragment_placeholder_spinner_layout, mLeaveTypeSpinnerItemsArray);
        // Wrapping the empty list now shows only the placeholder, and the spinner stays disabled
        // until a leave kind or half-day part fills it.
        resetLeaveTypeSpinnerAdapter();
        mLeaveTypeSpinner.setEnabled(false);
        mLeaveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if (i != 0) {
                    try {
                        VacationLeaveTypeDefinition leaveTypeDefinition = (VacationLeaveTypeDefinition)parent.getItemAtPosition(i);
                        // A definition with more than one leave type needs a child choice before
                        // slots appear; with one or zero it goes straight to its slots.
                        if (leaveTypeDefinition.getLeaveTypes().size() > 1) {
                            // Show leave type child spinner
                            mLeaveTypeChildSpinner.setVisibility(View.VISIBLE);
                            // Populate leave type child spinner
                            mLeaveTypeChildSpinnerItemsArray.clear();
                            mLeaveTypeChildSpinnerItemsArray.addAll(leaveTypeDefinition.getLeaveTypes());
                            mLeaveTypeChildSpinnerAdapter.notifyDataSetChanged();
                            resetLeaveTypeChildSpinnerAdapter();
                            // Set leave type child enabled
                            mLeaveTypeChildSpinner.setEnabled(true);

                            // Disable slot spinner
                            mSlotSpinnerItemsArray.clear();
                            mSlotSpinnerAdapter.notifyDataSetChanged();
                            resetSlotSpinnerAdapter();
                            mSlotSpinner.setEnabled(false);

                            // Hide re-ordering listView and header
                            mSlotReorderingListView.setVisibility(View.GONE);
                            mSlotReorderingListViewHeader.setVisibility(View.GONE);

                        }
                        else {
                            // Hide leave type child spinner
                            mLeaveTypeChildSpinner.setVisibility(View.GONE);

                            // Populate slot spinner
                            mSlotSpinnerItemsArray.clear();
                            // The slots come from the definition at i - 1, which is the same item
                            // the spinner returned above.
                            mSlotSpinnerItemsArray.addAll(mLeaveTypeSpinnerItemsArray.get(i - 1).getSlots());
                            mSlotSpinnerAdapter.notifyDataSetChanged();
                            resetSlotSpinnerAdapter();
                            mSlotSpinner.setEnabled(true);

                            // Hide re-ordering listView and header
                            mSlotReorderingListView.setVisibility(View.GONE);
                            mSlotReorderingListViewHeader.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        ESSApplication.notifyForError(null);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing...
            }
        });

        /**
         * Setup Leave Type Child Spinner
         */
        // Create adapter for items' array
        mLeaveTypeChildSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.vacation_request_fragment_placeholder_spinner_layout, mLeaveTypeChildSpinnerItemsArray);
        resetLeaveTypeChildSpinnerAdapter();
        mLeaveTypeChildSpinner.setEnabled(false);
        mLeaveTypeChildSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if (i != 0) {
                    try {
                        // Populate slot spinner with the slots of the selected leave type
                        mSlotSpinnerItemsArray.clear();
                        // Slots belong to the parent leave type definition, so the child choice
                        // does not change them; the child only decides the LeaveTypeID at submit
                        // time.
                        mSlotSpinnerItemsArray.addAll(mLeaveTypeSpinnerItemsArray.get(mLeaveTypeSpinner.getSelectedItemPosition() - 1).getSlots());
                        mSlotSpinnerAdapter.notifyDataSetChanged();
                        resetSlotSpinnerAdapter();
                        mSlotSpinner.setEnabled(true);

                        // Hide re-ordering listView and header
                        mSlotReorderingListView.setVisibility(View.GONE);
                        mSlotReorderingListViewHeader.setVisibility(View.GONE);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        ESSApplication.notifyForError(null);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing...
            }
        });

        /**
         * Setup Slot Spinner
         */
        // Create adapter for items' array
        mSlotSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.vacation_request_fragment_placeholder_spinner_layout, mSlotSpinnerItemsArray);
        resetSlotSpinnerAdapter();
        mSlotSpinner.setEnabled(false);
        mSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if (i != 0) {
                    // Passes the chosen slot's id and the vacation plan id of the chosen leave
                    // type definition; the reorder list appears when the response arrives.
                    getOrderedSlotLeaveRequests(mSlotSpinnerItemsArray.get(i - 1).getSlotID(), mLeaveTypeSpinnerItemsArray.get(mLeaveTypeSpinner.getSelectedItemPosition()-1).getVacationPlanID());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // DO nothing...
            }
        });

        // Setup submit button listener
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitButtonAction();
            }
        });

        // Request available leave types for vacation planning
        getEmployeeAvailableLeaveTypesForVacationPlanning();

        return rootView;
    }

    /**
     * Sends the employee id and the start of the requested day, then fills the leave kind spinner
     * from the parsed response. The progress dialog shown here is hidden on failure, on a null
     * result and on a non-empty result.
     */
    private void getEmployeeAvailableLeaveTypesForVacationPlanning() {
        // Show progress dialog
        ((ESSParentActivity)getActivity()).showProgressDialog();

        // Send request
        ESSApplication.getHTTPRequestsHandler().getEmployeeAvailableLeaveTypesForVacationPlanning(ESSPreferences.EmployeeID(), mRequestedScheduleDay.From(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Process response
                mAvailableLeaveTypes = JSONResponseHelper.processGetEmployeeAvailableLeaveTypesForVacationPlanningsResponse(response);

                // The response may arrive after the fragment is detached; isAdded() is then false
                // and the else branch only resets the list.
                if (mAvailableLeaveTypes != null && isAdded()) {
                    // Check if available leave types are found
                    if (mAvailableLeaveTypes.size() == 0) {
                        // Show no leave types for vacation planning alert view
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // With no leave types there is nothing to request, so a dialog that can't
                        // be cancelled offers one button, which closes it and leaves the screen.
                        builder.setTitle(getString(R.string.vacation_request_fragment_no_leave_types_alert_view_title));
                        builder.setMessage(getString(R.string.vacation_request_fragment_no_leave_types_alert_view_message));
                        builder.setCancelable(false);
                        builder.setNegativeButton(getString(R.string.vacation_request_fragment_no_leave_types_alert_view_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel the dialog
                                dialog.cancel();

                                // Go back
                                getActivity().onBackPressed();
                            }
                        });
                        AlertDialog alertDialog = builder.create();

                        // Show alert
                        alertDialog.show();

                        // Returning here leaves the leave kind spinner with only its placeholder
                        // row.
                        return;
                    }

                    // Populate vacation kind leave types
                    mLeaveKindSpinnerItemsArray.addAll(mAvailableLeaveTypes);
                    // Notify adapter
                    mLeaveKindSpinnerAdapter.notifyDataSetChanged();

                    // Hide progress dialog
                    ((ESSParentActivity)getActivity()).hideProgressDialog();
                }
                else {
                    // Replacing null with an empty list keeps later get calls from failing on
                    // null; with no leave kinds shown, submit stops at its first check.
                    mAvailableLeaveTypes = new ArrayList<>();
                    if (isAdded())
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                }

            }

            @Override
            public void onFailure() {
                // Hide progress dialog
                if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
            }
        });
    }

    /**
     * Fetches the requests already made for one slot of one vacation plan and rebuilds the reorder
     * list from them, adding the new request as the last row.
     */
    private void getOrderedSlotLeaveRequests(UUID slotId, UUID vacationPlanID) {
        // Show progress dialog
        ((ESSParentActivity)getActivity()).showProgressDialog();

        // Send request
        ESSApplication.getHTTPRequestsHandler().getOrderedSlotLeaveRequests(ESSPreferences.EmployeeID(), slotId, vacationPlanID, null, new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Process response
                ArrayList<Event> orderedSlotLeaveRequests = JSONResponseHelper.processGetOrderedSlotLeaveRequestsResponse(response);

                // On a null result the list keeps its previous rows and stays in whatever
                // visibility it had; only the progress dialog is hidden.
                if (orderedSlotLeaveRequests != null && isAdded()) {
                    // Empty the listView items' arrayList
                    mReorderingListViewItems.clear();

                    // Populate requests to order list
                    mReorderingListViewItems.addAll(orderedSlotLeaveRequests);

                    // Add the vacation request item
                    Event request = new Event();
                    // Type -100 marks the row that stands for the request being made; the adapter
                    // shows it with its own label and submit turns its index into the Order field.
                    // Because it is added last, the new request starts in the last position.
                    request.setType(-100);
                    mReorderingListViewItems.add(request);

                    // Update re-ordering listView
                    mSlotReorderingListAdapter.notifyDataSetChanged();

                    // Show re-order listView and header
                    mSlotReorderingListView.setVisibility(View.VISIBLE);
                    mSlotReorderingListViewHeader.setVisibility(View.VISIBLE);

                    // Hide progress dialog
                    ((ESSParentActivity)getActivity()).hideProgressDialog();
                }
                else if (isAdded()) {
                    // Hide progress dialog
                    ((ESSParentActivity)getActivity()).hideProgressDialog();
                }

            }

            @Override
            public void onFailure() {
                // Hide progress dialog
                if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
            }
        });
    }

    /**
     * Checks that every needed choice is made, then builds the request JSON from the chosen items
     * and the reorder list and sends it. On success the listener gets the requested day and the
     * fragment goes back; any exception, including from building the JSON, is logged and reported.
     */
    private void submitButtonAction() {
        try {
            // Each check shows a dialog with one OK button and returns, and they run in chain
            // order, so only the first missing choice is reported.
            if (mLeaveKindSpinner.getSelectedItemPosition() < 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.vacation_request_fragment_empty_leave_kind));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.vacation_request_fragment_empty_field_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();

                alertDialog.show();

                return;
            }
            // The half-day check applies only to leave kinds with duration type 4, matching the
            // case that shows the half-day spinner.
            if (mAvailableLeaveTypes.get(mLeaveKindSpinner.getSelectedItemPosition() - 1).getLeaveDurationType() == 4 && mHalfDayTypeSpinner.getSelectedItemPosition() < 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.vacation_request_fragment_empty_half_day_type));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.vacation_request_fragment_empty_field_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();

                alertDialog.show();

                return;
            }
            if (mLeaveTypeSpinner.getSelectedItemPosition() < 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.vacation_request_fragment_empty_leave_type));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.vacation_request_fragment_empty_field_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();

                alertDialog.show();

                return;
            }
            // The chosen definition is needed here to know whether a child leave type is required.
            VacationLeaveType selectedLeaveKind = mAvailableLeaveTypes.get(mLeaveKindSpinner.getSelectedItemPosition() - 1);
            VacationLeaveTypeDefinition selectedLeaveType = selectedLeaveKind.getLeaveTypes().get(mLeaveTypeSpinner.getSelectedItemPosition() - 1);
            // A child choice is only required when the definition lists more than one leave type,
            // the same case that shows the child spinner.
            if (selectedLeaveType.getLeaveTypes().size() > 1 && mLeaveTypeChildSpinner.getSelectedItemPosition() < 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.vacation_request_fragment_empty_child_leave_type));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.vacation_request_fragment_empty_field_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();

                alertDialog.show();

                return;
            }
            // Without a slot no reorder list has been fetched, so the request would have no slot
            // and no order.
            if (mSlotSpinner.getSelectedItemPosition() < 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.vacation_request_fragment_empty_slot));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.vacation_request_fragment_empty_field_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();

                alertDialog.show();

                return;
            }

            // Show progress dialog
            ((ESSParentActivity)getActivity()).showProgressDialog();

            // Selections are read again from the spinner positions: leave kind position 1, leave
            // type position 3 and slot position 2 give mAvailableLeaveTypes[0], its leave types
            // [2] and that definition's slots [1].
            VacationLeaveType selectedLeaveKindType = mAvailableLeaveTypes.get(mLeaveKindSpinner.getSelectedItemPosition()-1);
            VacationLeaveTypeDefinition selectedLeaveTypeDefinitionType = selectedLeaveKindType.getLeaveTypes().get(mLeaveTypeSpinner.getSelectedItemPosition()-1);
            VacationLeaveTypeSlot selectedSlot = selectedLeaveTypeDefinitionType.getSlots().get(mSlotSpinner.getSelectedItemPosition()- 1);

            JSONObject vacationRequest = new JSONObject();
            vacationRequest.put("VacationPlanID", selectedLeaveTypeDefinitionType.getVacationPlanID().toString());

            // With one leave type the child spinner is hidden, so its only entry is used;
            // otherwise the child position minus one picks it, e.g. child position 2 gives entry
            // 1.
            UUID leaveType = selectedLeaveTypeDefinitionType.getLeaveTypes().size() == 1 ? selectedLeaveTypeDefinitionType.getLeaveTypes().get(0).getLeaveTypeID() : selectedLeaveTypeDefinitionType.getLeaveTypes().get(mLeaveTypeChildSpinner.getSelectedItemPosition() - 1).getLeaveTypeID();
            vacationRequest.put("LeaveTypeID", leaveType.toString());

            vacationRequest.put("EmployeeID", ESSPreferences.EmployeeID().toString());
            // The remaining fields come straight from the chosen slot, definition and leave kind,
            // plus the employee id and the day's start as an SS date string.
            vacationRequest.put("SlotID",selectedSlot.getSlotID());
            vacationRequest.put("PreferencesNumber", selectedLeaveTypeDefinitionType.getSlotPreferencesNumber());
            vacationRequest.put("At", SSDateUtils.dateTimeToSSString(mRequestedScheduleDay.From()));
            vacationRequest.put("WeekIType",selectedLeaveTypeDefinitionType.getWeekType());
            vacationRequest.put("Count",selectedLeaveKindType.getLeaveKindCount());
            vacationRequest.put("LeaveDurationType",selectedLeaveKindType.getLeaveDurationType());

            // Process half-day type if selected
            if (selectedLeaveKindType.getLeaveDurationType() == 4) {
                // Placeholder offset again: first half at position 1 sends 0, second half at
                // position 2 sends 1.
                vacationRequest.put("HalfDayPart",mHalfDayTypeSpinner.getSelectedItemPosition()-1);
            }

            // Build requests order list
            JSONArray requestsOrder = new JSONArray();
            // Positions count every row, the marker included. With rows [A, marker, B], Order is
            // "1" and RequestsOrder is [{Key: A's id, Value: "0"}, {Key: B's id, Value: "2"}];
            // with no other requests, Order is "0" and RequestsOrder is empty.
            for (int i = 0; i < mReorderingListViewItems.size(); i++) {
                Event item = mReorderingListViewItems.get(i);
                if (item.getType() == -100) {
                    vacationRequest.put("Order", Integer.toString(i));
                }
                else {
                    JSONObject requestOrderItem = new JSONObject();
                    requestOrderItem.put("Key",item.getEventID().toString());
                    requestOrderItem.put("Value",  Integer.toString(i));
                    requestsOrder.put(requestOrderItem);
                }
            }
            vacationRequest.put("RequestsOrder",requestsOrder);

            // Show progress dialog
            ((ESSParentActivity)getActivity()).showProgressDialog();

            // Send request
            ESSApplication.getHTTPRequestsHandler().storeVacationRequest(JSONUtils.createWSRequest(vacationRequest), new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Both a rejected response and a detached fragment skip the listener; the
                    // dialog is hidden only while the fragment is still added.
                    if (JSONResponseHelper.processStoreVacationRequestResponse(response) && isAdded()) {
                        if (mVacationRequestSubmittedListener != null)
                            mVacationRequestSubmittedListener.OnVacationRequestSubmitted(mRequestedScheduleDay.From());

                        getActivity().onBackPressed();
                    }
                    else if (isAdded()) {
                        // Hide progress dialog
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                    }
                }

                @Override
                public void onFailure() {
                    // Hide progress dialog
                    if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Setting a new wrapper on the spinner brings it back to the placeholder row; the same pattern
     * holds for the two reset methods below.
     */
    private void resetLeaveTypeSpinnerAdapter() {
        mLeaveTypeSpinner.setAdapter(new PlaceholderSpinnerAdapter(mLeaveTypeSpinnerAdapter, R.layout.vacation_request_fragment_placeholder_spinner_layout, getString(R.string.vacation_request_fragment_leave_type_label), getActivity()));
    }

    private void resetLeaveTypeChildSpinnerAdapter() {
        mLeaveTypeChildSpinner.setAdapter(new PlaceholderSpinnerAdapter(mLeaveTypeChildSpinnerAdapter, R.layout.vacation_request_fragment_placeholder_spinner_layout, getString(R.string.vacation_request_fragment_leave_type_child_label), getActivity()));
    }

    private void resetSlotSpinnerAdapter() {
        mSlotSpinner.setAdapter(new PlaceholderSpinnerAdapter(mSlotSpinnerAdapter, R.layout.vacation_request_fragment_placeholder_spinner_layout, getString(R.string.vacation_request_fragment_slot_label), getActivity()));
    }

    /*
    Getters/Setters
     */
    public void setOnVacationRequestSubmittedListener(OnVacationRequestSubmittedListener vacationRequestSubmittedListener) {
        // Only called back after the store request succeeds while the fragment is still added.
        mVacationRequestSubmittedListener = vacationRequestSubmittedListener;
    }


    /*
    Fragment Lifecycle
     */
    @Override
    public void onResume() {
        ((CalendarListActivity)getActivity()).setActionBarWithBackButtonAndMessagesButton();
        ((CalendarListActivity)getActivity()).setSideMenuEnabled(false);
        ((CalendarListActivity)getActivity()).setToolbarTitle(getActivity().getString(R.string.vacation_request_fragment_title));
        // Puts the host toolbar in back-button mode with this screen's title and turns the side
        // menu off each time the fragment resumes.
        super.onResume();
    }

    /**
     * Applies the same toolbar and side menu state as onResume.
     */
    @Override
    public void onFragmentResume() {
        ((CalendarListActivity)getActivity()).setActionBarWithBackButtonAndMessagesButton();
        ((CalendarListActivity)getActivity()).setSideMenuEnabled(false);
        ((CalendarListActivity)getActivity()).setToolbarTitle(getActivity().getString(R.string.vacation_request_fragment_title));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Gets the From() time of the requested day once the request has been stored.
     */
    public interface OnVacationRequestSubmittedListener {
        void OnVacationRequestSubmitted(DateTime onDate);
    }

    /**
     * Gives the two half-day parts their numeric values 0 and 1; the labels from TypeUtils are
     * added in this order.
     */
    public enum VacationRequestHalfDayType {
        VacationRequestHalfDayTypeFirstHalf(0),
        VacationRequestHalfDayTypeSecondHalf(1);

        private final int id;

        VacationRequestHalfDayType(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * A customized DragSortController to enable dragging of scroller's items for ordering.
     */
    private class ReorderingController extends DragSortController {

        DragSortListView mDragSortListView;

        /**
         * Drags are tied to the reorder handle view in each row, and the list view is kept so
         * float views can be built against it.
         */
        public ReorderingController(DragSortListView dragSortListView) {
            super(dragSortListView);
            setDragHandleId(R.id.vacation_request_fragment_reordering_listview_item_reorder_handle);
            setDragInitMode(0);
            mDragSortListView = dragSortListView;
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // Returns the row position only when the touch lands on the drag handle, so touches
            // elsewhere on a row do not start a drag.
            return super.dragHandleHitPosition(ev);
        }

        @Override
        public View onCreateFloatView(int position) {
            // A null convertView makes the adapter inflate a new row for the floating copy instead
            // of reusing a row on screen.
            return mSlotReorderingListAdapter.getView(position, null, mDragSortListView);
        }

        @Override
        public void onDestroyFloatView(View view) {
            //nothing to do
        }
    }

    /**
     * An ArrayAdapter for the events reordering listView.
     */
    class ReorderingListAdapter extends ArrayAdapter<Event> {

        /**
         * Points to the same list handed to the super constructor, so its positions match the
         * adapter's getItem and follow every drop.
         */
        List<Event> eventList = new ArrayList<>();
        Context context;
        private LayoutInflater mInflater;

        public ReorderingListAdapter(Context context, List<Event> list) {
            super(context, 0, list);
            this.context = context;
            this.eventList = list;
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // Takes the view type from each event, so rows are only recycled between events of the
            // same view type.
            return eventList.get(position).getViewType();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given; a recycled row just gets its
            // title set again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vacation_request_fragment_reording_listview_item_layout, parent, false);
            }

            // Setup title
            TextView title = (TextView)convertView.findViewById(R.id.vacation_request_fragment_reordering_listview_item_title_textview);
            // The marker row shows a fixed label for the current request instead of dates.
            if (eventList.get(position).getType() == -100) {
                title.setText(getString(R.string.vacation_request_fragment_current_vacation_request));
            }
            else {
                // Start and end are turned from UTC into the organisational unit's time zone
                // before formatting, so rows show local dates for that unit.
                String dateFrom = SSDateUtils.UTCTimeToLocalTime(eventList.get(position).getStarts(), ESSPreferences.OrganizationalUnitTimeZone()).toString("MMM, d YYY");
                String dateTo = SSDateUtils.UTCTimeToLocalTime(eventList.get(position).getEnds(), ESSPreferences.OrganizationalUnitTimeZone()).toString("MMM, d YYY");
                title.setText(dateFrom + " - " + dateTo);
            }

            return convertView;
        }
    }
}
