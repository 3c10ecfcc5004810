/*
 * Builds and submits a form that asks for an ad hoc volunteering entry on the schedule day passed
 * in the fragment's arguments. onCreateView binds the views and fills the target-type spinners. It
 * fetches jobs, locations, shifts and composite values only for the units that
 * AdHocVolunteeringAssignableUnits enables, and always fetches organizational units. A shared
 * counter, driven by showLoader and hideLoader, keeps one progress dialog up while any of those
 * requests is in flight. The time and date rows open picker dialogs that are created on first tap
 * and that store mStartTime, mEndTime, mStartDate and mEndDate. submitButtonAction validates those
 * fields, builds a JSON body with an optional recurrence, posts it, and on success notifies the
 * registered listener and navigates back.
 */
package com.belratro.mobile.android.ess.activities.adhocvolunteering;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.datamodel.CompositeDimensionDefinition;
import com.belratro.mobile.android.ess.datamodel.CompositeDimensionValue;
import com.belratro.mobile.android.ess.datamodel.Job;
import com.belratro.mobile.android.ess.datamodel.Location;
import com.belratro.mobile.android.ess.datamodel.OrganizationalUnit;
import com.belratro.mobile.android.ess.datamodel.Shift;
import com.belratro.mobile.android.ess.preferences.AdHocVolunteeringAssignableUnits;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.Enums;

import gr.belbefen.android.utils.controls.multiselectspinner.MultiSelectSpinner;
import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;
import gr.belbefen.android.utils.date.TimeFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requires a host activity that is an ESSParentActivity for the progress dialog and a
 * CalendarListActivity for the toolbar setup in onResume and onFragmentResume, since both are
 * reached by unchecked casts.
 */
public class AddAdHocVolunteeringFragment extends ESSParentFragment {

    /**
     * Ids run from 0 for Sunday to 6 for Saturday, the same order as the labels given to
     * mWeekDaysSpinner, so a selected weekday index equals the matching getValue.
     */
    public enum Weekday{
        Sunday(0),
        Monday(1),
        Tuesday(2),
        Wednesday(3),
        Thursday(4),
        Friday(5),
        Saturday(6);

        /**
         * The fixed id behind getValue, set once by the constructor.
         */
        private final int id;

        Weekday(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Ids are one higher than the recurrence spinner position: the spinner lists Daily at position
     * 0 and Weekly at 1, and the item-selected listener compares position + 1 with Daily's id.
     */
    public enum AdHocVolunteeringRecurrenceType {
        Daily(1),
        Weekly(2);
        private final int id;

        AdHocVolunteeringRecurrenceType(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Called once after the server accepts a submission, with the same start and end that were
     * sent as From and To.
     */
    public interface OnAdHocVolunteeringAddedListener {
        void OnAdHocVolunteeringAdded(DateTime volunteeringStart, DateTime volunteeringEnd);
    }

    /**
     * Tapping it runs submitButtonAction.
     */
    private TextView mSubmitButton;
    /**
     * Read from the "scheduleDay" argument. Its From() gives the calendar day used to format
     * picked times, and placeTimeInDay uses it to place a non-recurring entry.
     */
    private ScheduleDay mSelectedDate;
    private Spinner mJobSpinner;
    /**
     * Stays null when jobs are not assignable, and submit reads a null adapter as no job chosen;
     * the location, shift and composite adapters follow the same rule.
     */
    private ArrayAdapter<Job> mJobSpinnerAdapter;
    /**
     * Backing list shared with mJobSpinnerAdapter. After a successful load it holds a blank
     * placeholder first and then the server's jobs.
     */
    private ArrayList<Job> mJobs;
    private Spinner mLocationSpinner;
    private ArrayAdapter<Location> mLocationSpinnerAdapter;
    private ArrayList<Location> mLocations;
    private Spinner mShiftSpinner;
    private ArrayAdapter<Shift> mShiftSpinnerAdapter;
    private ArrayList<Shift> mShifts;
    private Spinner mCompositeDimensionValueSpinner;
    private ArrayAdapter<CompositeDimensionValue> mCompositeDimensionValueSpinnerAdapter;
    /**
     * Filled only for the first composite definition key, after that definition has loaded.
     */
    private ArrayList<CompositeDimensionValue> mCompositeDimensionValues;
    private Spinner mOrganizationalUnitSpinner;
    private ArrayAdapter<OrganizationalUnit> mOrganizationalUnitSpinnerAdapter;
    /**
     * Unlike the other lists, it gets no placeholder, so the first unit the server returns is the
     * default selection.
     */
    private ArrayList<OrganizationalUnit> mOrganizationalUnits;
    /**
     * May stay null; submit checks for null before calling it.
     */
    private OnAdHocVolunteeringAddedListener mAdHocVolunteeringAddedListener;
    /**
     * Null until the start date row is first tapped. It is then set to the current
     * organizational-unit time, and after a pick it becomes midnight of the picked date in that
     * zone.
     */
    private DateTime mStartDate;
    /**
     * Follows the same lifecycle as mStartDate, driven by the end date row and its picker.
     */
    private DateTime mEndDate;
    /**
     * Null until the start time row is first tapped, which seeds it with the current local hour
     * and minute. From then on it passes validation even if the dialog is dismissed without a
     * choice.
     */
    private LocalTime mStartTime;
    /**
     * Same seeding and update rules as mStartTime, driven by the end time row.
     */
    private LocalTime mEndTime;
    private TextView mStartTimeValueTextView;
    private TextView mEndTimeValueTextView;
    private CheckBox mRecurrenceCheckBox;
    private Spinner mRecurrenceTypeSpinner;
    private ArrayAdapter<String> mRecurrenceTypeSpinnerAdapter;
    private TextView mStartDateValueTextView;
    private TextView mEndDateValueTextView;
    private MultiSelectSpinner mWeekDaysSpinner;
    /**
     * The picker dialogs are built once, on the first tap of their row, and reused. They are
     * rebuilt only while the dialog or its matching value is null.
     */
    private DatePickerDialog mStartDatePicker;
    private DatePickerDialog mEndDatePicker;
    private TimePickerDialog mStartTimePicker;
    private TimePickerDialog mEndTimePicker;
    private Spinner mJobTargetTypeSpinner;
    private Spinner mLocationTargetTypeSpinner;
    private Spinner mShiftTargetTypeSpinner;
    private Spinner mTargetOrganizationalUnitTypeSpinner;
    private Spinner mCompositeDimensionValueTargetTypeSpinner;
    /**
     * Set after the definitions request returns at least one definition. Submit adds DefinitionID
     * only when this is non-null.
     */
    private CompositeDimensionDefinition mCompositeDimensionDefinition;
    /**
     * List order matters: the organizational-unit listener switches on position 3 for Explicit,
     * and submit indexes this list with the spinner position.
     */
    private List<Enums.VolunteeringOrganizationalUnitTargetType> mTargetOrganizationalUnitTypes;
    /**
     * List order matters: the job, location, shift and composite listeners treat position 0 as
     * Explicit and positions 1 and 2 as Bid and BidClass. Submit maps each spinner position back
     * through this list.
     */
    private List<Enums.VolunteeringTargetType> mVolunteeringTargetTypes;

    /**
     * Number of data requests still in flight. The progress dialog shows when it rises from 0 to 1
     * and hides when it returns to 0.
     */
    private int mDimensionsLoaderCounter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before reading the arguments, so an empty, unwired view can still be returned
        // if the arguments fail.
        View view = inflater.inflate(R.layout.add_ad_hoc_volunteering_fragment_layout, container, false);

        try{
            // If the arguments are missing, the exception is caught, an error is reported and the
            // bare view is returned, with no listeners and no requests started.
            mSelectedDate = getArguments().getParcelable("scheduleDay");
        }
        catch(Exception e){
            e.printStackTrace();
            ESSApplication.notifyForError(null);
            return view;
        }

        mSubmitButton = (TextView) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_submit_button);
        mStartTimeValueTextView = (TextView) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_start_time_value_textview);
        mEndTimeValueTextView = (TextView) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_end_time_value_textview);
        mJobSpinner = (Spinner) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_job_spinner);
        mLocationSpinner = (Spinner) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_location_spinner);
        mShiftSpinner = (Spinner) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_shift_spinner);
        mCompositeDimensionValueSpinner = (Spinner) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_composite_dimension_value_spinner);
        mOrganizationalUnitSpinner = (Spinner) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_organizational_unit_spinner);
        mRecurrenceCheckBox = (CheckBox) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_recurrence_checkbox);
        mStartDateValueTextView = (TextView) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_start_date_value_textview);
        mEndDateValueTextView = (TextView) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_end_date_value_textview);
        mRecurrenceTypeSpinner = (Spinner) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_recurrence_type_spinner);
        mWeekDaysSpinner = (MultiSelectSpinner) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_weekdays_spinner);
        mJobTargetTypeSpinner = (Spinner) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_job_target_type_spinner);
        mLocationTargetTypeSpinner = (Spinner) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_location_target_type_spinner);
        mShiftTargetTypeSpinner = (Spinner) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_shift_target_type_spinner);
        mCompositeDimensionValueTargetTypeSpinner = (Spinner) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_composite_dimension_value_target_type_spinner);

        // Shared by all four unit target-type spinners, so their positions mean the same thing in
        // every listener and in submit.
        mVolunteeringTargetTypes = new ArrayList<>();
        mVolunteeringTargetTypes.add(Enums.VolunteeringTargetType.Explicit);
        mVolunteeringTargetTypes.add(Enums.VolunteeringTargetType.Bid);
        mVolunteeringTargetTypes.add(Enums.VolunteeringTargetType.BidClass);

        mTargetOrganizationalUnitTypeSpinner = (Spinner) view.findViewById(R.id.add_ad_hoc_volunteering_fragment_organizational_unit_target_type_spinner);
        mTargetOrganizationalUnitTypes = new ArrayList<>();
        mTargetOrganizationalUnitTypes.add(Enums.VolunteeringOrganizationalUnitTargetType.Any);
        mTargetOrganizationalUnitTypes.add(Enums.VolunteeringOrganizationalUnitTargetType.Primary);
        mTargetOrganizationalUnitTypes.add(Enums.VolunteeringOrganizationalUnitTargetType.Secondary);
        mTargetOrganizationalUnitTypes.add(Enums.VolunteeringOrganizationalUnitTargetType.Explicit);

        // Reset before the first showLoader so that the request counting starts from zero for this
        // view.
        mDimensionsLoaderCounter = 0;

        // Each unit row is shown only when that unit is assignable. Otherwise the row is hidden
        // and its adapter is never created.
        if(AdHocVolunteeringAssignableUnits.Job()){
            view.findViewById(R.id.add_ad_hoc_volunteering_fragment_job_row).setVisibility(View.VISIBLE);
            mJobs = new ArrayList<>();
            // The adapter wraps mJobs directly, so the later addAll plus notifyDataSetChanged is
            // enough to refresh the spinner.
            mJobSpinnerAdapter = new ArrayAdapter<Job>(getActivity(), R.layout.add_ad_hoc_volunteering_spinner_item_layout, mJobs);
            mJobSpinner.setAdapter(mJobSpinnerAdapter);

            mJobTargetTypeSpinner.setAdapter(new ArrayAdapter<Enums.VolunteeringTargetType>(getActivity(), R.layout.add_ad_hoc_volunteering_spinner_item_layout, mVolunteeringTargetTypes));
            mJobTargetTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only Explicit at position 0 needs a concrete job, so the job spinner is
                    // hidden for Bid and BidClass.
                    switch(position){
                        case 0:
                            mJobSpinner.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                        case 2:
                            mJobSpinner.setVisibility(View.GONE);
                            break;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The counter is raised before the request starts. Both the success and failure
            // callbacks lower it, which keeps showLoader and hideLoader paired.
            showLoader();
            ESSApplication.getHTTPRequestsHandler().getJobs(AdHocVolunteeringAssignableUnits.JobTypes(), new HTTPResponseHandler() {
                @Override
                public void onSuccess(final JSONObject response) {
                    // Process response
                    ArrayList<Job> jobs = JSONResponseHelper.processGetJobsResponse(response);
                    // isAdded guards against filling a list for a fragment that has already left.
                    // The placeholder with a blank label leads the list so the initial selection
                    // looks empty. Its non-null id is still what submit reads if the user leaves
                    // it selected.
                    if(jobs != null && isAdded()){
                        mJobs.add(new Job(new UUID(0, 0), " "));
                        mJobs.addAll(jobs);
                        mJobSpinnerAdapter.notifyDataSetChanged();
                    }
                    // Runs even when the response did not parse or the fragment is detached, so
                    // the counter stays balanced.
                    hideLoader();
                }
                @Override
                public void onFailure() {
                    // On failure the list stays empty, so the job spinner has no selection and
                    // submit sends no JobID.
                    hideLoader();
                }
            });
        }
        else{
            view.findViewById(R.id.add_ad_hoc_volunteering_fragment_job_row).setVisibility(View.GONE);
        }

        if(AdHocVolunteeringAssignableUnits.Location()){
            view.findViewById(R.id.add_ad_hoc_volunteering_fragment_location_row).setVisibility(View.VISIBLE);
            mLocations = new ArrayList<>();
            mLocationSpinnerAdapter = new ArrayAdapter<Location>(getActivity(), R.layout.add_ad_hoc_volunteering_spinner_item_layout, mLocations);
            mLocationSpinner.setAdapter(mLocationSpinnerAdapter);

            // Same target-type choices and listener logic as the job row, applied to the location
            // spinner.
            mLocationTargetTypeSpinner.setAdapter(new ArrayAdapter<Enums.VolunteeringTargetType>(getActivity(), R.layout.add_ad_hoc_volunteering_spinner_item_layout, mVolunteeringTargetTypes));
            mLocationTargetTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch(position){
                        case 0:
                            // Explicit shows the location list; Bid and BidClass hide it.
                            mLocationSpinner.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                        case 2:
                            mLocationSpinner.setVisibility(View.GONE);
                            break;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Counted like the job request: one showLoader here and one hideLoader on either
            // outcome.
            showLoader();
            ESSApplication.getHTTPRequestsHandler().getLocations(AdHocVolunteeringAssignableUnits.LocationTypes(), new HTTPResponseHandler() {
                @Override
                public void onSuccess(final JSONObject response) {
                    // Process response
                    ArrayList<Location> locations = JSONResponseHelper.processGetLocationsResponse(response);
                    // Adds the same kind of blank placeholder as jobs do, only while the fragment
                    // is still added.
                    if(locations != null && isAdded()){
                        mLocations.add(new Location(new UUID(0, 0), " "));
                        mLocations.addAll(locations);
                        mLocationSpinnerAdapter.notifyDataSetChanged();
                    }
                    hideLoader();
                }
                @Override
                public void onFailure() {
                    hideLoader();
                }
            });
        }
        else{
            view.findViewById(R.id.add_ad_hoc_volunteering_fragment_location_row).setVisibility(View.GONE);
        }

        if(AdHocVolunteeringAssignableUnits.Shift()){
            view.findViewById(R.id.add_ad_hoc_volunteering_fragment_shift_row).setVisibility(View.VISIBLE);
            mShifts = new ArrayList<>();
            mShiftSpinnerAdapter = new ArrayAdapter<Shift>(getActivity(), R.layout.add_ad_hoc_volunteering_spinner_item_layout, mShifts);
            mShiftSpinner.setAdapter(mShiftSpinnerAdapter);

            // Same pattern for shifts: shared target types, with the concrete shift list visible
            // only for Explicit.
            mShiftTargetTypeSpinner.setAdapter(new ArrayAdapter<Enums.VolunteeringTargetType>(getActivity(), R.layout.add_ad_hoc_volunteering_spinner_item_layout, mVolunteeringTargetTypes));
            mShiftTargetTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch(position){
                        case 0:
                            mShiftSpinner.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                        case 2:
                            mShiftSpinner.setVisibility(View.GONE);
                            break;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Counted in mDimensionsLoaderCounter alongside the other list loads.
            showLoader();
            ESSApplication.getHTTPRequestsHandler().getShifts(AdHocVolunteeringAssignableUnits.ShiftTypes(), new HTTPResponseHandler() {
                @Override
                public void onSuccess(final JSONObject response) {
                    // Process response
                    ArrayList<Shift> shifts = JSONResponseHelper.processGetShiftsResponse(response);
                    // The shift list gets a blank placeholder first, like the job and location
                    // lists.
                    if(shifts != null && isAdded()){
                        mShifts.add(new Shift(new UUID(0, 0), " "));
                        mShifts.addAll(shifts);
                        mShiftSpinnerAdapter.notifyDataSetChanged();
                    }
                    hideLoader();
                }
                @Override
                public void onFailure() {
                    hideLoader();
                }
            });
        }
        else{
            view.findViewById(R.id.add_ad_hoc_volunteering_fragment_shift_row).setVisibility(View.GONE);
        }

        // Composites() maps definition ids to their values. Only whether it is empty is tested
        // here, and only its first key is used below.
        if(AdHocVolunteeringAssignableUnits.Composites().size() > 0){
            view.findViewById(R.id.add_ad_hoc_volunteering_fragment_composite_dimension_value_row).setVisibility(View.VISIBLE);
            mCompositeDimensionValues = new ArrayList<>();
            mCompositeDimensionValueSpinnerAdapter = new ArrayAdapter<CompositeDimensionValue>(getActivity(), R.layout.add_ad_hoc_volunteering_spinner_item_layout, mCompositeDimensionValues);
            mCompositeDimensionValueSpinner.setAdapter(mCompositeDimensionValueSpinnerAdapter);

            mCompositeDimensionValueTargetTypeSpinner.setAdapter(new ArrayAdapter<Enums.VolunteeringTargetType>(getActivity(), R.layout.add_ad_hoc_volunteering_spinner_item_layout, mVolunteeringTargetTypes));
            mCompositeDimensionValueTargetTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch(position){
                        case 0:
                            mCompositeDimensionValueSpinner.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                        case 2:
                            mCompositeDimensionValueSpinner.setVisibility(View.GONE);
                            break;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // This load takes two chained requests: first the definition, then its values.
            showLoader();
            final ArrayList<UUID> individualCompositeDefinitionIds = new ArrayList<>();
            // Takes the first key in the map's key-set iteration order and wraps it in a list for
            // the by-IDs request.
            individualCompositeDefinitionIds.add((UUID) AdHocVolunteeringAssignableUnits.Composites().keySet().toArray()[0]);
            ESSApplication.getHTTPRequestsHandler().getCompositeDimensionDefinitionsByIDs(individualCompositeDefinitionIds, new HTTPResponseHandler() {
                @Override
                public void onSuccess(final JSONObject response) {
                    // Process response
                    hideLoader();
                    ArrayList<CompositeDimensionDefinition> compositeDimensionDefinitions = JSONResponseHelper.processGetCompositeDimensionDefinitionsByIDsResponse(response);
                    // Requires at least one definition and a live view, because it writes the
                    // definition name into the row label. Otherwise no value request is made and
                    // the value spinner stays empty.
                    if(compositeDimensionDefinitions != null && compositeDimensionDefinitions.size() > 0 && getView() != null){
                        ((TextView) getView().findViewById(R.id.add_ad_hoc_volunteering_fragment_composite_dimension_value_label)).setText(compositeDimensionDefinitions.get(0).getDefinitionName());
                        mCompositeDimensionDefinition = compositeDimensionDefinitions.get(0);

                        // hideLoader has already run at the top of this callback. If this was the
                        // only load left, the counter goes 1 to 0 and back to 1, so the dialog
                        // hides and shows again.
                        showLoader();
                        // The same first key is looked up again, and its map value is passed as
                        // the first argument of the values request.
                        final UUID definitionId = (UUID)(AdHocVolunteeringAssignableUnits.Composites().keySet().toArray()[0]);
                        ESSApplication.getHTTPRequestsHandler().getCompositeDimensionValues(AdHocVolunteeringAssignableUnits.Composites().get(definitionId), definitionId, new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(final JSONObject response) {
                                // Process response
                                ArrayList<CompositeDimensionValue> compositeDimensionValues = JSONResponseHelper.processGetCompositeDimensionValuesResponse(response);
                                // The composite values list also gets a blank placeholder first,
                                // like the other unit lists.
                                if(compositeDimensionValues != null && isAdded()){
                                    mCompositeDimensionValues.add(new CompositeDimensionValue(new UUID(0, 0), " "));
                                    mCompositeDimensionValues.addAll(compositeDimensionValues);
                                    mCompositeDimensionValueSpinnerAdapter.notifyDataSetChanged();
                                }
                                hideLoader();
                            }
                            @Override
                            public void onFailure() {
                                // This balances the showLoader made just before the values
                                // request.
                                hideLoader();
                            }
                        });
                    }
                }
                @Override
                public void onFailure() {
                    // This balances the showLoader made before the definitions request.
                    hideLoader();
                }
            });
        }
        else{
            view.findViewById(R.id.add_ad_hoc_volunteering_fragment_composite_dimension_value_row).setVisibility(View.GONE);
        }

        // The organizational-unit row has no assignability check, so it is always shown and always
        // fetched.
        view.findViewById(R.id.add_ad_hoc_volunteering_fragment_organizational_unit_row).setVisibility(View.VISIBLE);
        mOrganizationalUnits = new ArrayList<>();
        mOrganizationalUnitSpinnerAdapter = new ArrayAdapter<OrganizationalUnit>(getActivity(), R.layout.add_ad_hoc_volunteering_spinner_item_layout, mOrganizationalUnits);
        mOrganizationalUnitSpinner.setAdapter(mOrganizationalUnitSpinnerAdapter);

        mTargetOrganizationalUnitTypeSpinner.setAdapter(new ArrayAdapter<Enums.VolunteeringOrganizationalUnitTargetType>(getActivity(), R.layout.add_ad_hoc_volunteering_spinner_item_layout, mTargetOrganizationalUnitTypes));
        mTargetOrganizationalUnitTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only Explicit, at position 3, shows the unit spinner. Any, Primary and Secondary
                // need no concrete unit.
                switch(position){
                    case 0:
                    case 1:
                    case 2:
                        mOrganizationalUnitSpinner.setVisibility(View.GONE);
                        break;
                    case 3:
                        mOrganizationalUnitSpinner.setVisibility(View.VISIBLE);
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        showLoader();
        // The fifth possible load. With every unit enabled, showLoader runs five times here and in
        // the blocks above, and the dialog stays up until all five callbacks have run.
        ESSApplication.getHTTPRequestsHandler().getOrganizationalUnits(new HTTPResponseHandler() {
            @Override
            public void onSuccess(final JSONObject response) {
                // Process response
                ArrayList<OrganizationalUnit> organizationalUnits = JSONResponseHelper.processGetOrganizationalUnitsResponse(response);
                if(organizationalUnits != null && isAdded()){
                    // No placeholder is added, so after loading the spinner starts on the first
                    // real unit.
                    mOrganizationalUnits.addAll(organizationalUnits);
                    mOrganizationalUnitSpinnerAdapter.notifyDataSetChanged();
                }
                hideLoader();
            }
            @Override
            public void onFailure() {
                hideLoader();
            }
        });


        // Daily must stay at position 0 and Weekly at position 1. The type listener and the
        // recurrence JSON both decide by these positions.
        mRecurrenceTypeSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.add_ad_hoc_volunteering_spinner_item_layout,
                                            Arrays.asList(getString(R.string.add_ad_hoc_volunteering_fragment_recurrence_type_daily_label),
                                                          getString(R.string.add_ad_hoc_volunteering_fragment_recurrence_type_weekly_label)));
        mRecurrenceTypeSpinner.setAdapter(mRecurrenceTypeSpinnerAdapter);

        // Labels run from Sunday to Saturday so that each selected index matches the Weekday ids.
        // Submit sends those indices as WeekDay.
        mWeekDaysSpinner.setItems(Arrays.asList(
                                                                    getString(R.string.add_ad_hoc_volunteering_fragment_weekdays_sunday_label),
                                                                    getString(R.string.add_ad_hoc_volunteering_fragment_weekdays_monday_label),
                                                                    getString(R.string.add_ad_hoc_volunteering_fragment_weekdays_tuesday_label),
                                                                    getString(R.string.add_ad_hoc_volunteering_fragment_weekdays_wednesday_label),
                                                                    getString(R.string.add_ad_hoc_volunteering_fragment_weekdays_thursday_label),
                                                                    getString(R.string.add_ad_hoc_volunteering_fragment_weekdays_friday_label),
                                                                    getString(R.string.add_ad_hoc_volunteering_fragment_weekdays_saturday_label)));
        mWeekDaysSpinner.setDropDownViewResource(getActivity(), R.layout.add_ad_hoc_volunteering_spinner_item_layout);

        // The recurrence rows appear and disappear with the checkbox.
        mRecurrenceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    showRecurrenceEditor();
                }
                else{
                    hideRecurrenceEditor();
                }
            }
        });

        mRecurrenceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 plus 1 equals Daily's id of 1, so Daily hides the weekdays row.
                // Weekly clears any earlier weekday choices before showing the row, so each switch
                // to Weekly starts with none selected.
                if(position+1 == AdHocVolunteeringRecurrenceType.Daily.getValue()){
                    getView().findViewById(R.id.add_ad_hoc_volunteering_fragment_weekdays_row).setVisibility(View.GONE);
                }
                else{
                    mWeekDaysSpinner.clearSelections();
                    getView().findViewById(R.id.add_ad_hoc_volunteering_fragment_weekdays_row).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        view.findViewById(R.id.add_ad_hoc_volunteering_fragment_start_time_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built lazily on first tap. Later taps reuse it, so it opens on the
                // last chosen time.
                if(mStartTime == null || mStartTimePicker== null){
                    // The schedule day's start, turned into a calendar day in the organizational
                    // unit's zone. It is used only to build a formatted display time.
                    final DateTime calendarDayStart = SSDateUtils.scheduleDayStartToCalendarDayStart(mSelectedDate.From(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                    DateTime now = SSDateUtils.UTCTimeToLocalTime(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone());
                    // The current time in the organizational unit's zone becomes both the stored
                    // start time and the picker's first value. For example, opening at 14:07 local
                    // seeds 14:07.
                    mStartTime = new LocalTime(now.hourOfDay().get(), now.minuteOfHour().get());
                    // The final false argument in the constructor call asks for a 12-hour picker,
                    // which matches the "h:mm a" display format.
                    mStartTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            try{
                                // If the picked time falls in a daylight-saving gap on that day,
                                // Joda rejects it. The catch then reports an error, and mStartTime
                                // and the label keep their previous values.
                                DateTime startTime = new DateTime(calendarDayStart.getYear(), calendarDayStart.getMonthOfYear(), calendarDayStart.getDayOfMonth(),
                                        hourOfDay, minute, ESSPreferences.OrganizationalUnitTimeZone());

                                // The label shows something like "9:05 AM". The stored LocalTime
                                // below keeps only the hour and minute.
                                mStartTimeValueTextView.setText(startTime.toString("h:mm a"));
                                mStartTime = new LocalTime(hourOfDay, minute);
                            }
                            catch(Exception e){
                                e.printStackTrace();
                                ESSApplication.notifyForError(null);
                            }
                        }
                    }, mStartTime.getHourOfDay(), mStartTime.getMinuteOfHour(), false);
                    mStartTimePicker.setTitle(getString(R.string.add_ad_hoc_volunteering_fragment_start_time_label));
                }
                mStartTimePicker.show();
            }
        });

        view.findViewById(R.id.add_ad_hoc_volunteering_fragment_end_time_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazy construction as the start time picker, seeded with the current local
                // time.
                if(mEndTime == null || mEndTimePicker == null){
                    final DateTime calendarDayStart = SSDateUtils.scheduleDayStartToCalendarDayStart(mSelectedDate.From(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                    DateTime now = SSDateUtils.UTCTimeToLocalTime(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone());
                    mEndTime = new LocalTime(now.hourOfDay().get(), now.minuteOfHour().get());
                    mEndTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            try{
                                // As with the start time, a gap time throws here and leaves
                                // mEndTime and its label unchanged.
                                DateTime endTime = new DateTime(calendarDayStart.getYear(), calendarDayStart.getMonthOfYear(), calendarDayStart.getDayOfMonth(),
                                        hourOfDay, minute, ESSPreferences.OrganizationalUnitTimeZone());

                                mEndTimeValueTextView.setText(endTime.toString("h:mm a"));
                                // No ordering against mStartTime is checked. An end earlier than
                                // the start is later read as falling on the next day.
                                mEndTime = new LocalTime(hourOfDay, minute);
                            }
                            catch(Exception e){
                                e.printStackTrace();
                                ESSApplication.notifyForError(null);
                            }
                        }
                    }, mEndTime.getHourOfDay(), mEndTime.getMinuteOfHour(), false);
                    mEndTimePicker.setTitle(getString(R.string.add_ad_hoc_volunteering_fragment_end_time_label));
                }
                mEndTimePicker.show();
            }
        });

        // The whole row acts as the spinner's trigger, so a tap anywhere on it opens the job
        // dropdown; the next three rows do the same for their spinners.
        view.findViewById(R.id.add_ad_hoc_volunteering_fragment_job_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJobSpinner.performClick();
            }
        });

        view.findViewById(R.id.add_ad_hoc_volunteering_fragment_location_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLocationSpinner.performClick();
            }
        });

        view.findViewById(R.id.add_ad_hoc_volunteering_fragment_shift_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShiftSpinner.performClick();
            }
        });

        view.findViewById(R.id.add_ad_hoc_volunteering_fragment_composite_dimension_value_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCompositeDimensionValueSpinner.performClick();
            }
        });

        view.findViewById(R.id.add_ad_hoc_volunteering_fragment_recurrence_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling fires the checkbox's change listener, which shows or hides the
                // recurrence editor.
                mRecurrenceCheckBox.toggle();
            }
        });

        view.findViewById(R.id.add_ad_hoc_volunteering_fragment_start_date_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap seeds mStartDate with the current organizational-unit time. That
                // already satisfies the start-date check in submit even before a date is picked.
                if(mStartDate == null || mStartDatePicker == null){
                    DateTime now = SSDateUtils.UTCTimeToLocalTime(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone());
                    mStartDate = now;
                    // The initial month argument at the end of this call subtracts one from Joda's
                    // month, because DatePickerDialog months start at 0.
                    mStartDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            try{
                                // Converts the picker's zero-based month back with +1: picker
                                // month 0 becomes January (1). The time is set to midnight in the
                                // organizational unit's zone.
                                mStartDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, ESSPreferences.OrganizationalUnitTimeZone());

                                mStartDateValueTextView.setText(mStartDate.toString("MMM dd, YYYY"));
                            }
                            catch(Exception e){
                                e.printStackTrace();
                                ESSApplication.notifyForError(null);
                            }
                        }
                    }, mStartDate.getYear(), mStartDate.getMonthOfYear() - 1, mStartDate.getDayOfMonth());
                    mStartDatePicker.setTitle(getString(R.string.add_ad_hoc_volunteering_fragment_start_date_label));
                }
                mStartDatePicker.show();
            }
        });

        view.findViewById(R.id.add_ad_hoc_volunteering_fragment_end_date_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazy construction and seeding as the start date picker.
                if(mEndDate == null || mEndDatePicker == null){
                    DateTime now = SSDateUtils.UTCTimeToLocalTime(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone());
                    mEndDate = now;
                    mEndDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            try{
                                // Same conversion as for the start date: month plus one, midnight
                                // in the organizational unit's zone.
                                mEndDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, ESSPreferences.OrganizationalUnitTimeZone());

                                mEndDateValueTextView.setText(mEndDate.toString("MMM dd, YYYY"));
                            }
                            catch(Exception e){
                                e.printStackTrace();
                                ESSApplication.notifyForError(null);
                            }
                        }
                    }, mEndDate.getYear(), mEndDate.getMonthOfYear() - 1, mEndDate.getDayOfMonth());
                    mEndDatePicker.setTitle(getString(R.string.add_ad_hoc_volunteering_fragment_end_date_label));
                }
                mEndDatePicker.show();
            }
        });

        // Like the unit rows, this row and the weekdays row below forward taps to their spinners.
        view.findViewById(R.id.add_ad_hoc_volunteering_fragment_recurrence_type_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecurrenceTypeSpinner.performClick();
            }
        });

        view.findViewById(R.id.add_ad_hoc_volunteering_fragment_weekdays_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWeekDaysSpinner.performClick();
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButtonAction();
            }
        });

        return view;
    }

    /**
     * Pre-increments the counter and shows the dialog only on the step from 0 to 1. Further
     * concurrent loads just raise the count.
     */
    private void showLoader(){
        if((++mDimensionsLoaderCounter) == 1){
            ((ESSParentActivity) getActivity()).showProgressDialog();
        }
    }

    /**
     * The counter is always decremented, but the dialog is hidden only when the count reaches 0
     * and the activity is still attached. This way a late callback after detach cannot touch a
     * missing activity.
     */
    private void hideLoader(){
        if((--mDimensionsLoaderCounter) == 0 && getActivity() != null){
            ((ESSParentActivity) getActivity()).hideProgressDialog();
        }
    }

    /**
     * Resets the type to Daily. That matches the weekdays row, which hideRecurrenceEditor leaves
     * hidden.
     */
    private void showRecurrenceEditor(){
        mRecurrenceTypeSpinner.setSelection(0);
        getView().findViewById(R.id.add_ad_hoc_volunteering_fragment_start_date_row).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.add_ad_hoc_volunteering_fragment_end_date_row).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.add_ad_hoc_volunteering_fragment_recurrence_type_row).setVisibility(View.VISIBLE);
    }

    /**
     * Only the date labels are cleared. mStartDate, mEndDate and both date pickers keep their
     * values, so a reopened editor still passes the date checks and the pickers open on the old
     * dates.
     */
    private void hideRecurrenceEditor(){
        getView().findViewById(R.id.add_ad_hoc_volunteering_fragment_start_date_row).setVisibility(View.GONE);
        getView().findViewById(R.id.add_ad_hoc_volunteering_fragment_end_date_row).setVisibility(View.GONE);
        getView().findViewById(R.id.add_ad_hoc_volunteering_fragment_recurrence_type_row).setVisibility(View.GONE);
        getView().findViewById(R.id.add_ad_hoc_volunteering_fragment_weekdays_row).setVisibility(View.GONE);
        mStartDateValueTextView.setText("");
        mEndDateValueTextView.setText("");
    }

    /**
     * Validation checks run in a fixed order, and the first one that fails shows a non-cancelable
     * alert and sends nothing. The order is start time, end time, then start date, end date and
     * weekdays, the last three only when recurrence is on.
     */
    private void submitButtonAction(){
        try {
            // Parameter Validation
            if(mStartTime == null){
                // Each alert has a single button that cancels it and leaves the form as it was.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.add_ad_hoc_volunteering_fragment_empty_start_time));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.add_ad_hoc_volunteering_fragment_empty_field_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if(mEndTime == null){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.add_ad_hoc_volunteering_fragment_empty_end_time));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.add_ad_hoc_volunteering_fragment_empty_field_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if(mRecurrenceCheckBox.isChecked() && mStartDate == null){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.add_ad_hoc_volunteering_fragment_empty_start_date));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.add_ad_hoc_volunteering_fragment_empty_field_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if(mRecurrenceCheckBox.isChecked() && mEndDate == null){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.add_ad_hoc_volunteering_fragment_empty_end_date));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.add_ad_hoc_volunteering_fragment_empty_field_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if(mRecurrenceCheckBox.isChecked() && mRecurrenceTypeSpinner.getSelectedItemPosition() == 1 && mWeekDaysSpinner.getSelectedIndicies().isEmpty()){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.add_ad_hoc_volunteering_fragment_empty_weekdays));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.add_ad_hoc_volunteering_fragment_empty_field_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else{
                ((ESSParentActivity) getActivity()).showProgressDialog();

                // The duration is the time from start to end. 09:00 to 17:30 gives Hours 8 and
                // Minutes 30. An end before the start is on the next day, so 22:00 to 06:00 gives
                // Hours 8.
                Period relativeStartEnd = new Period(mStartTime, mEndTime, PeriodType.time()).plusHours(mEndTime.isBefore(mStartTime) ? 24 : 0).normalizedStandard(PeriodType.time());

                // Stays an empty JSON object when recurrence is off, and is sent under
                // "Recurrence" either way.
                JSONObject recurrence = new JSONObject();
                if(mRecurrenceCheckBox.isChecked()){
                    // Runs from the schedule-day start of the start date to the end of the
                    // schedule day that starts on the end date, both in the organizational unit's
                    // zone and using its day offset.
                    DateTime recurrenceStartTime = SSDateUtils.calendarDayStartToScheduleDayStart(mStartDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                    DateTime recurrenceEndTime = SSDateUtils.endOfDay(SSDateUtils.calendarDayStartToScheduleDayStart(mEndDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                    recurrence.put("ID", "");
                    // The name sent is the localized label of the chosen type, not an id.
                    recurrence.put("Name", mRecurrenceTypeSpinner.getSelectedItemPosition() == 0 ? getString(R.string.add_ad_hoc_volunteering_fragment_recurrence_type_daily_label) : getString(R.string.add_ad_hoc_volunteering_fragment_recurrence_type_weekly_label));
                    recurrence.put("DayType", 1);
                    recurrence.put("Start", SSDateUtils.dateTimeToSSString(recurrenceStartTime));
                    recurrence.put("End", SSDateUtils.dateTimeToSSString(recurrenceEndTime));
                    recurrence.put("Type", 0);

                    JSONArray recurrenceArray = new JSONArray();
                    JSONObject recurrenceChild = new JSONObject();
                    recurrenceChild.put("ID", "");
                    // The child's Type is chosen by spinner position alone: 2 for Daily at
                    // position 0 and 3 for Weekly.
                    recurrenceChild.put("Type", mRecurrenceTypeSpinner.getSelectedItemPosition() == 0 ? 2 : 3);

                    // Daily Volunteering Recurrence
                    if(mRecurrenceTypeSpinner.getSelectedItemPosition() == 0){
                        // A daily recurrence is one child whose Index carries the start hour and
                        // minute and whose Duration carries the span. For example, 09:15 to 17:45
                        // gives Index Hour 9, Minute 15 and Duration Hours 8, Minutes 30.
                        recurrenceChild.put("Unit", 1);
                        recurrenceChild.put("UnitCount", 1);

                        JSONObject index = new JSONObject();
                        index.put("Day", 1);
                        index.put("Hour", mStartTime.getHourOfDay());
                        index.put("Minute", mStartTime.getMinuteOfHour());
                        recurrenceChild.put("Index", index);

                        JSONObject duration = new JSONObject();
                        duration.put("Hours", relativeStartEnd.getHours());
                        duration.put("Minutes", relativeStartEnd.getMinutes());
                        recurrenceChild.put("Duration", duration);
                    }
                    // Weekly Volunteering Recurrence
                    else{
                        // A weekly recurrence nests one entry per selected weekday, each with the
                        // same start and duration. For example, picking Monday and Wednesday gives
                        // indices 1 and 3, so there are two entries with WeekDay 1 and 3.
                        JSONArray weeklyRecurrenceChildren = new JSONArray();
                        List<Integer> selectedDays = mWeekDaysSpinner.getSelectedIndicies();
                        for(int i=0;i<selectedDays.size();i++){
                            JSONObject weekDayRecurrence = new JSONObject();
                            weekDayRecurrence.put("ID", "");
                            weekDayRecurrence.put("Type", 2);
                            weekDayRecurrence.put("Unit", 2);
                            weekDayRecurrence.put("UnitCount", 1);

                            JSONObject weekDayIndex = new JSONObject();
                            weekDayIndex.put("Day", 1);
                            weekDayIndex.put("Hour", mStartTime.getHourOfDay());
                            weekDayIndex.put("Minute", mStartTime.getMinuteOfHour());
                            weekDayIndex.put("Week", 1);
                            // The index comes straight from the weekdays spinner, where 0 is
                            // Sunday, matching the Weekday enum ids.
                            weekDayIndex.put("WeekDay", selectedDays.get(i));
                            weekDayRecurrence.put("Index", weekDayIndex);

                            JSONObject duration = new JSONObject();
                            duration.put("Hours", relativeStartEnd.getHours());
                            duration.put("Minutes", relativeStartEnd.getMinutes());
                            weekDayRecurrence.put("Duration", duration);

                            weeklyRecurrenceChildren.put(weekDayRecurrence);
                        }

                        recurrenceChild.put("Children", weeklyRecurrenceChildren);
                    }

                    // Both daily and weekly data end up under a single child in the recurrence's
                    // Children array.
                    recurrenceArray.put(recurrenceChild);
                    recurrence.put("Children", recurrenceArray);
                }

                // These become the request's From and To, and they are also handed to the listener
                // on success.
                DateTime volunteeringStart;
                DateTime volunteeringEnd;
                if(mRecurrenceCheckBox.isChecked()){
                    // A recurring entry spans the same schedule-day range as the recurrence Start
                    // and End computed above.
                    volunteeringStart = SSDateUtils.calendarDayStartToScheduleDayStart(mStartDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                    volunteeringEnd = SSDateUtils.endOfDay(SSDateUtils.calendarDayStartToScheduleDayStart(mEndDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                }
                else{
                    // A one-off entry is placed on the selected schedule day at mStartTime, with
                    // the computed duration. placeTimeInDay returns the resulting time frame.
                    TimeFrame volunteeringFrame = SSDateUtils.placeTimeInDay(mSelectedDate, mStartTime, relativeStartEnd, ESSPreferences.OrganizationalUnitTimeZone());
                    volunteeringStart = volunteeringFrame.getStart();
                    volunteeringEnd = volunteeringFrame.getEnd();
                }

                // Parse Job, Shift, Composite, etc. values for request
                final UUID jobId = mJobSpinnerAdapter == null || mJobSpinner.getSelectedItem() == null ? null : ((Job) mJobSpinner.getSelectedItem()).getJobID();
                // An id is null when the unit is disabled (its adapter is null) or nothing is
                // selected. Otherwise it is the selected item's id, including the blank
                // placeholder's id.
                final UUID locationId = mLocationSpinnerAdapter == null || mLocationSpinner.getSelectedItem() == null ? null : ((Location) mLocationSpinner.getSelectedItem()).getLocationID();
                final UUID shiftId = mShiftSpinnerAdapter == null || mShiftSpinner.getSelectedItem() == null ? null : ((Shift) mShiftSpinner.getSelectedItem()).getUniqueID();
                final UUID compositeValueId = mCompositeDimensionValueSpinnerAdapter == null || mCompositeDimensionValueSpinner.getSelectedItem() == null ? null : ((CompositeDimensionValue) mCompositeDimensionValueSpinner.getSelectedItem()).getValueID();

                JSONObject requestBody = new JSONObject();
                requestBody.put("EmployeeID", ESSPreferences.EmployeeID().toString());
                // For each enabled unit, the target type value is always sent. The concrete id is
                // added only for Explicit with a non-null selection, so Bid and BidClass carry no
                // id.
                if(AdHocVolunteeringAssignableUnits.Job()){
                    requestBody.put("TargetJobType", mVolunteeringTargetTypes.get(mJobTargetTypeSpinner.getSelectedItemPosition()).getValue());
                    switch(mVolunteeringTargetTypes.get(mJobTargetTypeSpinner.getSelectedItemPosition())) {
                        case Explicit:
                            if(jobId != null){
                                requestBody.put("JobID", jobId.toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
                if(AdHocVolunteeringAssignableUnits.Shift()){
                    requestBody.put("TargetShiftType", mVolunteeringTargetTypes.get(mShiftTargetTypeSpinner.getSelectedItemPosition()).getValue());
                    switch(mVolunteeringTargetTypes.get(mShiftTargetTypeSpinner.getSelectedItemPosition())) {
                        case Explicit:
                            if(shiftId != null){
                                requestBody.put("ShiftID", shiftId.toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
                if(AdHocVolunteeringAssignableUnits.Location()){
                    requestBody.put("TargetLocationType", mVolunteeringTargetTypes.get(mLocationTargetTypeSpinner.getSelectedItemPosition()).getValue());
                    switch(mVolunteeringTargetTypes.get(mLocationTargetTypeSpinner.getSelectedItemPosition())) {
                        case Explicit:
                            if(locationId != null){
                                requestBody.put("LocationID", locationId.toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Besides the composite target type, DefinitionID is sent only when the definition
                // request succeeded.
                if(AdHocVolunteeringAssignableUnits.Composites().size() > 0){
                    requestBody.put("TargetCompositeType", mVolunteeringTargetTypes.get(mCompositeDimensionValueTargetTypeSpinner.getSelectedItemPosition()).getValue());
                    if(mCompositeDimensionDefinition != null){
                        requestBody.put("DefinitionID", mCompositeDimensionDefinition.getDefinitionID().toString());
                    }
                    switch(mVolunteeringTargetTypes.get(mCompositeDimensionValueTargetTypeSpinner.getSelectedItemPosition())) {
                        case Explicit:
                            if(compositeValueId != null){
                                requestBody.put("CompositeID", compositeValueId.toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The organizational-unit target type is sent whether or not any unit list exists.
                requestBody.put("TargetOrganizationalUnitType", mTargetOrganizationalUnitTypes.get(mTargetOrganizationalUnitTypeSpinner.getSelectedItemPosition()).getValue());
                switch(mTargetOrganizationalUnitTypes.get(mTargetOrganizationalUnitTypeSpinner.getSelectedItemPosition())) {
                    case Explicit:
                        // With no units loaded, the selected item is null. The call then throws,
                        // and the outer catch reports an error before anything is sent.
                        UUID selectedOrganizationalUnitId = ((OrganizationalUnit) mOrganizationalUnitSpinner.getSelectedItem()).getOrganizationalUnitID();
                        if(selectedOrganizationalUnitId != null){
                            requestBody.put("OrganizationalUnitID", selectedOrganizationalUnitId.toString());
                        }
                        break;
                    default:
                        break;
                }
                // dateTimeToSSString formats both ends for the request, whether they come from the
                // recurring range or the one-off frame.
                requestBody.put("From", SSDateUtils.dateTimeToSSString(volunteeringStart));
                requestBody.put("To", SSDateUtils.dateTimeToSSString(volunteeringEnd));
                requestBody.put("Recurrence", recurrence);

                requestBody.put("EmployeeID", ESSPreferences.EmployeeID().toString());

                // Final copies so the anonymous response handler can capture the times it passes
                // to the listener.
                final DateTime startDate = volunteeringStart;
                final DateTime endDate = volunteeringEnd;

                // The progress dialog shown before the duration calculation stays up until this
                // request's success or failure callback hides it.
                ESSApplication.getHTTPRequestsHandler().addEmployeeAdHocVolunteering(requestBody, new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(final JSONObject response) {
                        // Process response
                        boolean success = JSONResponseHelper.processAddEmployeeAdHocVolunteeringResponse(response);
                        // The dialog is hidden only while the fragment is attached. A false result
                        // from the response helper leaves the user on the form.
                        if (isAdded()) {
                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                        if (success && isAdded()) {
                            if(mAdHocVolunteeringAddedListener != null){
                                mAdHocVolunteeringAddedListener.OnAdHocVolunteeringAdded(startDate, endDate);
                            }
                            // After a successful add and the listener call, this pops back out of
                            // the form through the activity's back handling.
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Guards against a detached fragment, because the request may finish after
                        // the user has left.
                        if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while building the JSON or casting selected items ends up here and is
            // reported through notifyForError, with no request made.
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns the callback off, since submit checks for
     * null.
     */
    public void setOnAdHocVolunteeringAddedListener(OnAdHocVolunteeringAddedListener onAdHocVolunteeringAddedListener){
        mAdHocVolunteeringAddedListener = onAdHocVolunteeringAddedListener;
    }

    /**
     * Sets a back-only toolbar, turns off the side menu and sets the form title before calling
     * super. This needs the host to be a CalendarListActivity.
     */
    @Override
    public void onResume() {
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonOnly();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
        ((CalendarListActivity) getActivity()).setToolbarTitle(getActivity().getString(R.string.add_ad_hoc_volunteering_fragment_title));

        super.onResume();
    }

    /**
     * Repeats the onResume toolbar, side-menu and title setup without calling super, for when
     * ESSParentFragment reports this fragment as resumed.
     */
    @Override
    public void onFragmentResume() {
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonOnly();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
        ((CalendarListActivity) getActivity()).setToolbarTitle(getActivity().getString(R.string.add_ad_hoc_volunteering_fragment_title));
    }

    @Override
    public void onPause() {
        // Only delegates to the superclass; there is no form state to save or release here.
        super.onPause();
    }
}
