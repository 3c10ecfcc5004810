/*
 * Builds an editable screen for one preference form from its definition and posts the user's
 * selections back to the server. onCreate reads the definition, the existing form and the edit
 * flag from the arguments. onCreateView then either draws at once for a new form or first fetches
 * the definition of an existing form. drawEditor adds a title view per preference and one row per
 * option, and fills each row with a field method chosen by the option type. Rows whose choices
 * come from the server start their own requests, and showLoader and hideLoader share a count so
 * one progress dialog stays up until every pending request has answered. The save menu item walks
 * the same rows, reads each field from the row's second child and sends the collected selections.
 */
package com.belratro.mobile.android.ess.activities.preferenceforms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.datamodel.Asset;
import com.belratro.mobile.android.ess.datamodel.Commodity;
import com.belratro.mobile.android.ess.datamodel.CompositeDimensionValue;
import com.belratro.mobile.android.ess.datamodel.Job;
import com.belratro.mobile.android.ess.datamodel.Location;
import com.belratro.mobile.android.ess.datamodel.OrganizationalUnit;
import com.belratro.mobile.android.ess.datamodel.Shift;
import com.belratro.mobile.android.ess.datamodel.Skill;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.PreferenceForm;
import com.belratro.mobile.android.ess.requests.responseobjects.PreferenceFormDefinition;
import com.belratro.mobile.android.ess.requests.responseobjects.PreferenceFormDefinitionOption;
import com.belratro.mobile.android.ess.requests.responseobjects.PreferenceFormDefinitionPreference;
import com.belratro.mobile.android.ess.requests.responseobjects.PreferenceFormOptionSelection;
import com.belratro.mobile.android.ess.requests.responseobjects.ValueSet;
import com.belratro.mobile.android.ess.requests.responseobjects.ValueSetDefinitionValueOption;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.controls.datetime.DatePickerFragment;
import gr.belbefen.android.utils.controls.datetime.TimePickerFragment;
import gr.belbefen.android.utils.controls.filterseditor.DateTimePickerFragment;
import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host must be castable both to CalendarListActivity, for the toolbar and side menu calls, and
 * to ESSParentActivity, for the progress dialog. The resume, loader and save paths each make one
 * of those casts on getActivity.
 */
public class PreferenceFormEditorFragment extends ESSParentFragment {

    public static final String NAME = "PREFERENCE_FORM_EDITOR_FRAGMENT";

    /**
     * NEW posts a form without an ID and takes its validity window from the definition's time
     * frame. EDIT sends the existing form's ID and dates, and leaves the screen after a successful
     * save.
     */
    enum Mode {
        NEW,
        EDIT
    }

    /**
     * Supplies the preferences and options that drive every row. It is null until fetched when
     * only a form was passed in.
     */
    private PreferenceFormDefinition mPreferenceFormDefinition;
    /**
     * Existing form whose value selections prefill the fields; null when a new form is being
     * created.
     */
    private PreferenceForm mPreferenceForm;

    /**
     * When false, fields are disabled or left without click listeners, title taps open nothing for
     * spinner, number and picker fields, and the save menu item is hidden.
     */
    private Boolean mCanEdit;

    /**
     * Called only from the save response after the server reports success; it may stay null and
     * saving still works.
     */
    private PreferenceFormChangedListener mPreferenceFormChangedListener;

    /**
     * Receives, in order, each preference title view followed by that preference's option rows;
     * the save path walks its children in that same order.
     */
    private LinearLayout mEditorLinearLayout;

    /**
     * Count of requests started through showLoader that have not yet been released. The progress
     * dialog appears when it leaves zero and closes when it returns to zero.
     */
    private int mLoadersQueue = 0;

    /**
     * Starts as NEW and becomes EDIT only when the definition has to be fetched for an existing
     * form.
     */
    private Mode mMode = Mode.NEW;

    /**
     * Raised from the save response once the server reports success, in both modes.
     */
    public interface PreferenceFormChangedListener {
        void onPreferenceFormChange();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs on every resume: sets the toolbar title by mode, reduces the action bar to a back
     * button and disables the side menu while the editor shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The title depends on whether the fragment was created for a new form.
        if (mMode == Mode.NEW)
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.preference_form_editor_fragment_title_new));
        else
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.preference_form_editor_fragment_title_edit));
        // Resizing the window for the soft keyboard lets fields low on the screen move above the
        // keyboard while they are typed into.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ((CalendarListActivity)this.getActivity()).setActionBarWithBackButtonOnly();
        ((CalendarListActivity) this.getActivity()).setSideMenuEnabled(false);
    }

    /**
     * Repeats the toolbar setup of onResume without touching the soft input mode; its timing is
     * decided by the ESSParentFragment base class.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The mode is read here too, so a fragment that switched to EDIT in onCreateView shows the
        // edit title.
        if (mMode == Mode.NEW)
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.preference_form_editor_fragment_title_new));
        else
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.preference_form_editor_fragment_title_edit));
        ((CalendarListActivity)this.getActivity()).setActionBarWithBackButtonOnly();
        ((CalendarListActivity) this.getActivity()).setSideMenuEnabled(false);
    }

    /**
     * Hides the soft keyboard when the fragment pauses, using the window token of the fragment's
     * own view.
     */
    @Override
    public void onPause() {
        super.onPause();
        // A missing activity or view makes these calls throw; the exception is printed and
        // swallowed so it does not propagate out of onPause.
        try {
            InputMethodManager inputManager =
                    (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reads the arguments before any view exists, so onCreateView can pick the mode from which
     * parcelable is null. getArguments must be non-null here or these calls throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either parcelable may be absent; which of the two is present decides what onCreateView
        // draws.
        mPreferenceFormDefinition = getArguments().getParcelable("preferenceFormDefinition");
        mPreferenceForm = getArguments().getParcelable("preferenceForm");

        // A missing canEdit key counts as editable.
        mCanEdit = getArguments().getBoolean("canEdit", true);

    }

    /**
     * Inflates the container and handles three cases. With only a form, the definition is fetched
     * first and the mode becomes EDIT. With only a definition, rows are drawn at once for a new
     * form. With both, nothing is drawn here. The view is returned before any request answers, so
     * server-filled rows fill in later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preference_form_editor_fragment_layout, container, false);

        // Every title and option row is appended to this container, and the save path reads the
        // fields back from it.
        mEditorLinearLayout = (LinearLayout)v.findViewById(R.id.preference_form_editor_fragment_linear_layout);

        // Turns on options menu callbacks so onCreateOptionsMenu can show the save item and
        // onOptionsItemSelected can handle it.
        setHasOptionsMenu(true);
        // Only a form was passed in, so its definition must be fetched by ID before anything can
        // be drawn.
        if (mPreferenceFormDefinition == null) {
            mMode = Mode.EDIT;
            // Counts this fetch as one pending request, showing the progress dialog if nothing
            // else was pending.
            showLoader();

            // The request takes a list of IDs; here it holds only the definition ID of the form
            // being edited.
            List<java.util.UUID> ids = new ArrayList<>();
            ids.add(mPreferenceForm.getDefinitionID());

            // The callbacks arrive after onCreateView has returned, possibly after the fragment
            // has left the screen, which is why onSuccess checks isAdded before touching the
            // activity.
            ESSApplication.getHTTPRequestsHandler().getPreferenceFormDefinitionsByIDs(ids, new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    List<PreferenceFormDefinition> definitions = JSONResponseHelper.processGetPreferenceFormDefinitionsByIDsResponse(response);
                    // The fragment may have been detached while the request ran. getActivity
                    // would then be null, so only the count is lowered.
                    if (isAdded()) {
                        // A null or empty result draws nothing, but the loader is still closed.
                        if ((definitions != null) && (definitions.size() > 0)) {
                            // Only the first definition returned is used.
                            mPreferenceFormDefinition = definitions.get(0);
                            // The inflater comes from the activity's system service because the
                            // one passed to onCreateView is not kept.
                            drawEditor((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                        }
                        // Released only after drawEditor has started the per-row requests. With
                        // one row fetching assets, the count goes 1, then 2, then back to 1 here,
                        // so the dialog stays up until that row answers instead of closing and
                        // reopening.
                        hideLoader();
                    }
                    else
                        mLoadersQueue--;
                }

                @Override
                public void onFailure() {
                    // A failed fetch leaves the container empty and releases only this request's
                    // loader entry.
                    hideLoader();
                }
            });
        } else {
            // With no form there is nothing to prefill, so drawEditor runs immediately with every
            // field empty.
            if (mPreferenceForm == null) {
                mMode = Mode.NEW;
                drawEditor((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            }
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Appends the whole editor in definition order: a title view per preference, then one row per
     * option, tagged with its option and holding the field as its second child. The save path
     * relies on that layout. It needs mPreferenceFormDefinition set and appends without clearing,
     * so a second call adds a second copy of every row. Any exception stops drawing, keeps the
     * rows already added and reports a generic error.
     */
    public void drawEditor(LayoutInflater inflater) {
        try {
            // Option titles are capped at 90 percent of half the screen width. On a 1080 pixel
            // screen, 1080/2 is 540 and 540 times 0.9 gives 486. The halving is integer division
            // before the cast, so a 1081 pixel screen also gives 486.
            final int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            final int titleTextViewMaxWidth = (int)( (screenWidth/2) * .90 ) ; //90%

            // Preferences and options are walked by index in definition order, which becomes the
            // order of views in the container and the order of selections sent on save.
            for(int i = 0 ; i < mPreferenceFormDefinition.getPreferences().size() ; i++) {

                final PreferenceFormDefinitionPreference preference = mPreferenceFormDefinition.getPreferences().get(i);

                // Inflated against the container for its layout parameters but not attached; the
                // explicit parameters passed to addView below are the ones used.
                TextView preferenceTitleTextView =
                        (TextView)inflater.inflate(R.layout.preference_form_editor_fragment_preference_title_item_layout, mEditorLinearLayout, false);

                preferenceTitleTextView.setText(preference.getTitle());
                // The preference ID sits on the title view's tag, while the save path recognises
                // title views by the view ID from their layout instead.
                preferenceTitleTextView.setTag(preference.getID());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Titles span the full width and wrap their content height.
                mEditorLinearLayout.addView(preferenceTitleTextView, params);

                for(int k = 0; k < preference.getOptions().size(); k++) {

                    // Not attached yet, so the row can receive its field before it is added at the
                    // end of this iteration.
                    final LinearLayout optionLinearLayout =
                            (LinearLayout)inflater.inflate(R.layout.preference_form_editor_fragment_preference_item_layout, mEditorLinearLayout, false);

                    final PreferenceFormDefinitionOption option = preference.getOptions().get(k);

                    //check if we have a preference form instance
                    //if we have try to load previous values
                    java.lang.Object previousValue = null;
                    if (mPreferenceForm != null) {
                        // The first selection whose option ID matches wins. With no form, or no
                        // match, the field starts empty.
                        for(PreferenceFormOptionSelection selection : mPreferenceForm.getValueSelections()) {
                            if (selection.getOptionID().equals(option.getID())) {
                                // Kept as a plain Object here and converted per option type in the
                                // switch below.
                                previousValue = selection.getValue();
                                break;
                            }
                        }
                    }

                    final TextView optionTitleTextView =
                            (TextView)optionLinearLayout.findViewById(R.id.preference_form_editor_fragment_preference_item_textView);
                    // The visible label comes from the option's toString.
                    optionTitleTextView.setText(option.toString());
                    optionTitleTextView.setMaxWidth(titleTextViewMaxWidth);
                    optionTitleTextView.setSelected(true); //to make marquee work
                    // The tag holds the option so onOptionsItemSelected can tell how to read the
                    // field in this row.
                    optionLinearLayout.setTag(option);

                    // Value sets receive the stored value as text. Every other handled type casts
                    // it to String and parses a UUID, so a non-string or malformed value throws
                    // and ends drawing in the outer catch. An option type not listed here gets no
                    // field.
                    switch (option.getOptionType()) {
                        case ValueSet: {
                            ValueSet valueSet = option.getValueSet();
                            // The value set travels with the option, and the stored value is
                            // turned into text so each value-set type can compare or parse it.
                            drawValueSetFieldRow(inflater, optionLinearLayout, optionTitleTextView, option,
                                    valueSet, ( (previousValue == null) ? null : previousValue.toString() ));
                        }
                        break;
                        case Asset: {
                            drawAssetFieldRow(inflater, optionLinearLayout, optionTitleTextView, option,
                                    ( (previousValue == null) ? null : UUID.fromString((String)previousValue)));
                        }
                        break;
                        case Commodity: {
                            drawCommodityFieldRow(inflater, optionLinearLayout, optionTitleTextView, option,
                                    ( (previousValue == null) ? null : UUID.fromString((String)previousValue)));
                        }
                        break;
                        case Job: {
                            drawJobFieldRow(inflater, optionLinearLayout, optionTitleTextView, option,
                                    ( (previousValue == null) ? null : UUID.fromString((String)previousValue)));
                        }
                        break;
                        case Location: {
                            drawLocationFieldRow(inflater, optionLinearLayout, optionTitleTextView, option,
                                    ( (previousValue == null) ? null : UUID.fromString((String)previousValue)));
                        }
                        break;
                        case Shift: {
                            drawShiftFieldRow(inflater, optionLinearLayout, optionTitleTextView, option,
                                    ( (previousValue == null) ? null : UUID.fromString((String)previousValue)));
                        }
                        break;
                        case Skill: {
                            drawSkillFieldRow(inflater, optionLinearLayout, optionTitleTextView, option,
                                    ( (previousValue == null) ? null : UUID.fromString((String)previousValue)));
                        }
                        break;
                        case Composite: {
                            drawCompositeFieldRow(inflater, optionLinearLayout, optionTitleTextView, option,
                                    ( (previousValue == null) ? null : UUID.fromString((String)previousValue)));
                        }
                        break;
                        case OrganizationalUnit: {
                            drawOrganizationalUnitFieldRow(inflater, optionLinearLayout, optionTitleTextView, option,
                                    ( (previousValue == null) ? null : UUID.fromString((String)previousValue)));
                        }
                        break;
                    }

                    // The counter restarts for each preference, so the first, third and fifth
                    // options under every title turn white and the others keep the row layout's
                    // own background.
                    if (k % 2 == 0)
                        optionLinearLayout.setBackgroundColor(getResources().getColor(R.color.white));

                    // Added after its field is in place. Server-backed fields are still empty at
                    // this point and fill in when their response arrives.
                    mEditorLinearLayout.addView(optionLinearLayout);
                }
            }
        } catch (Exception e) {
            // The error is reported without detail, and rows added before the failure stay on
            // screen.
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

    }

    /**
     * Adds a spinner of assets to the row, fills it from a request filtered by the option's entity
     * types and preselects the asset whose ID equals assetID. The loader entry is taken before the
     * request and given back in the callback.
     */
    private void drawAssetFieldRow(
            final LayoutInflater inflater,
            final LinearLayout linearLayout,
            final TextView titleTextView,
            final PreferenceFormDefinitionOption option,
            final UUID assetID) {

        // Inflated without attaching so it can be configured before being appended to the row.
        final PreferenceFormSpinner preferenceFormDimensionSpinner =
                (PreferenceFormSpinner) inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

        // Starts empty and is passed to the adapter; the response later adds its assets to this
        // same list object.
        final ArrayList<Asset> spinnerItems = new ArrayList<>();

        PreferenceFormSpinnerAdapter adapter =
                new PreferenceFormSpinnerAdapter(
                        this.getActivity(),
                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                        spinnerItems);

        preferenceFormDimensionSpinner.setAdapter(adapter);

        // Counted before the request so the progress dialog covers the wait for this row.
        showLoader();
        // The option's entity types restrict which assets the request asks for.
        ESSApplication.getHTTPRequestsHandler().getAssets(option.getEntityTypes(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<Asset> assets =
                        JSONResponseHelper.processGetAssetsResponse(response);

                // A null parse result or a detached fragment skips filling and selecting.
                if (assets != null) {
                    if (isAdded()) {
                        spinnerItems.addAll(assets);

                        if (assetID != null) {
                            // The index in the list is shifted by one for the spinner's null
                            // option: the third asset, at index 2, is selected at position 3. A
                            // stored ID not in the list leaves the default selection.
                            for(int i = 0 ; i < spinnerItems.size() ; i++) {
                                if (spinnerItems.get(i).getAssetID().equals(assetID)) {
                                    preferenceFormDimensionSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }
                        // Released after the list is filled and the stored asset selected.
                        hideLoader();
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failed request leaves the spinner without items and only releases the loader
                // entry.
                hideLoader();
            }
        });

        // Tapping the option title opens the spinner as if the spinner itself were tapped. In
        // read-only mode the spinner is disabled and the title gets no listener.
        if (mCanEdit) {
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preferenceFormDimensionSpinner.performClick();
                }
            });
        }
        else
            preferenceFormDimensionSpinner.setEnabled(false);

        // Appended after the title view from the row layout, which makes the spinner the row's
        // second child, where the save path reads it.
        linearLayout.addView(preferenceFormDimensionSpinner);
    }

    /**
     * Same flow as the asset row, listing commodities filtered by the option's entity types and
     * preselecting the one whose ID equals commodityID.
     */
    private void drawCommodityFieldRow(
            final LayoutInflater inflater,
            final LinearLayout linearLayout,
            final TextView titleTextView,
            final PreferenceFormDefinitionOption option,
            final UUID commodityID) {

        final PreferenceFormSpinner preferenceFormDimensionSpinner =
                (PreferenceFormSpinner) inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

        final ArrayList<Commodity> spinnerItems = new ArrayList<>();

        PreferenceFormSpinnerAdapter adapter =
                new PreferenceFormSpinnerAdapter(
                        this.getActivity(),
                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                        spinnerItems);

        preferenceFormDimensionSpinner.setAdapter(adapter);

        showLoader();
        // The entity types come from the option, as for every dimension request in this class
        // except organizational units.
        ESSApplication.getHTTPRequestsHandler().getCommodities(option.getEntityTypes(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<Commodity> commodities =
                        JSONResponseHelper.processGetCommoditiesResponse(response);

                // Filling and selection happen only for a parsed list while the fragment is
                // attached.
                if (commodities != null) {
                    if (isAdded()) {
                        spinnerItems.addAll(commodities);

                        if (commodityID != null) {
                            // Matches on commodity ID and adds one for the null option, so the
                            // first commodity, at index 0, becomes position 1.
                            for(int i = 0 ; i < spinnerItems.size() ; i++) {
                                if (spinnerItems.get(i).getCommodityID().equals(commodityID)) {
                                    preferenceFormDimensionSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }
                        hideLoader();
                    }
                }
            }

            @Override
            public void onFailure() {
                // On failure the spinner stays empty and the loader entry is released.
                hideLoader();
            }
        });

        // Editable forms get the title-tap shortcut; read-only forms get a disabled spinner.
        if (mCanEdit) {
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preferenceFormDimensionSpinner.performClick();
                }
            });
        }
        else
            preferenceFormDimensionSpinner.setEnabled(false);

        // The spinner becomes the row's second child, which the save path reads for Commodity
        // options.
        linearLayout.addView(preferenceFormDimensionSpinner);
    }

    /**
     * Same flow as the asset row, listing jobs filtered by the option's entity types and
     * preselecting the one whose ID equals jobID.
     */
    private void drawJobFieldRow(
            final LayoutInflater inflater,
            final LinearLayout linearLayout,
            final TextView titleTextView,
            final PreferenceFormDefinitionOption option,
            final UUID jobID) {

        final PreferenceFormSpinner preferenceFormDimensionSpinner =
                (PreferenceFormSpinner) inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

        final ArrayList<Job> spinnerItems = new ArrayList<>();

        PreferenceFormSpinnerAdapter adapter =
                new PreferenceFormSpinnerAdapter(
                        this.getActivity(),
                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                        spinnerItems);

        preferenceFormDimensionSpinner.setAdapter(adapter);

        showLoader();
        // Jobs are requested with the option's entity types as the filter.
        ESSApplication.getHTTPRequestsHandler().getJobs(option.getEntityTypes(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<Job> jobs =
                        JSONResponseHelper.processGetJobsResponse(response);

                // A null result or a detached fragment leaves the spinner untouched.
                if (jobs != null) {
                    if (isAdded()) {
                        spinnerItems.addAll(jobs);

                        if (jobID != null) {
                            // The matching index plus one skips the null option at the top of the
                            // spinner.
                            for(int i = 0 ; i < spinnerItems.size() ; i++) {
                                if (spinnerItems.get(i).getJobID().equals(jobID)) {
                                    preferenceFormDimensionSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }
                        hideLoader();
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failed job request only releases the loader entry.
                hideLoader();
            }
        });

        // The title forwards taps to the spinner only while editing is allowed.
        if (mCanEdit)  {
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preferenceFormDimensionSpinner.performClick();
                }
            });
        }
        else
            preferenceFormDimensionSpinner.setEnabled(false);

        // Appended as the row's second child, matching what the save path expects for Job options.
        linearLayout.addView(preferenceFormDimensionSpinner);
    }

    /**
     * Same flow as the asset row, listing locations filtered by the option's entity types and
     * preselecting the one whose ID equals locationID.
     */
    private void drawLocationFieldRow(
            final LayoutInflater inflater,
            final LinearLayout linearLayout,
            final TextView titleTextView,
            final PreferenceFormDefinitionOption option,
            final UUID locationID) {

        final PreferenceFormSpinner preferenceFormDimensionSpinner =
                (PreferenceFormSpinner) inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

        final ArrayList<Location> spinnerItems = new ArrayList<>();

        PreferenceFormSpinnerAdapter adapter =
                new PreferenceFormSpinnerAdapter(
                        this.getActivity(),
                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                        spinnerItems);

        preferenceFormDimensionSpinner.setAdapter(adapter);

        showLoader();
        // Locations are requested with the option's entity types.
        ESSApplication.getHTTPRequestsHandler().getLocations(option.getEntityTypes(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<Location> results =
                        JSONResponseHelper.processGetLocationsResponse(response);

                // Results are used only when parsed and while the fragment is attached.
                if (results != null) {
                    if (isAdded()) {
                        spinnerItems.addAll(results);

                        if (locationID != null) {
                            // Selection uses the list index plus one for the null option; the loop
                            // stops at the first matching location.
                            for(int i = 0 ; i < spinnerItems.size() ; i++) {
                                if (spinnerItems.get(i).getLocationID().equals(locationID)) {
                                    preferenceFormDimensionSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }
                        hideLoader();
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failed request leaves no locations and releases the loader entry.
                hideLoader();
            }
        });

        // Title taps open the spinner while editable; otherwise the spinner is disabled.
        if (mCanEdit)  {
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preferenceFormDimensionSpinner.performClick();
                }
            });
        }
        else
            preferenceFormDimensionSpinner.setEnabled(false);

        // Appended as the row's second child, where the save path reads Location options.
        linearLayout.addView(preferenceFormDimensionSpinner);
    }

    /**
     * Same flow as the asset row for shifts. Shifts are matched on their unique ID, the same
     * getter the save path uses to write the value back.
     */
    private void drawShiftFieldRow(
            final LayoutInflater inflater,
            final LinearLayout linearLayout,
            final TextView titleTextView,
            final PreferenceFormDefinitionOption option,
            final UUID shiftID) {

        final PreferenceFormSpinner preferenceFormDimensionSpinner =
                (PreferenceFormSpinner) inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

        final ArrayList<Shift> spinnerItems = new ArrayList<>();

        PreferenceFormSpinnerAdapter adapter =
                new PreferenceFormSpinnerAdapter(
                        this.getActivity(),
                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                        spinnerItems);

        preferenceFormDimensionSpinner.setAdapter(adapter);

        showLoader();
        // Shifts are requested with the option's entity types.
        ESSApplication.getHTTPRequestsHandler().getShifts(option.getEntityTypes(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<Shift> results =
                        JSONResponseHelper.processGetShiftsResponse(response);

                if (results != null) {
                    if (isAdded()) {
                        spinnerItems.addAll(results);

                        if (shiftID != null) {
                            for(int i = 0 ; i < spinnerItems.size() ; i++) {
                                // The unique ID is compared, and the spinner position is the index
                                // plus one for the null option.
                                if (spinnerItems.get(i).getUniqueID().equals(shiftID)) {
                                    preferenceFormDimensionSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }

                        hideLoader();
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failed shift request only releases the loader entry.
                hideLoader();
            }
        });

        // Read-only mode disables the spinner instead of wiring the title.
        if (mCanEdit)  {
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preferenceFormDimensionSpinner.performClick();
                }
            });
        }
        else
            preferenceFormDimensionSpinner.setEnabled(false);

        // Appended as the row's second child for the save path.
        linearLayout.addView(preferenceFormDimensionSpinner);
    }

    /**
     * Same flow as the asset row, listing skills filtered by the option's entity types and
     * preselecting the one whose ID equals skillID.
     */
    private void drawSkillFieldRow(
            final LayoutInflater inflater,
            final LinearLayout linearLayout,
            final TextView titleTextView,
            final PreferenceFormDefinitionOption option,
            final UUID skillID) {

        final PreferenceFormSpinner preferenceFormDimensionSpinner =
                (PreferenceFormSpinner) inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

        final ArrayList<Skill> spinnerItems = new ArrayList<>();

        PreferenceFormSpinnerAdapter adapter =
                new PreferenceFormSpinnerAdapter(
                        this.getActivity(),
                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                        spinnerItems);

        preferenceFormDimensionSpinner.setAdapter(adapter);

        showLoader();
        // Skills are requested with the option's entity types.
        ESSApplication.getHTTPRequestsHandler().getSkills(option.getEntityTypes(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<Skill> results =
                        JSONResponseHelper.processGetSkillsResponse(response);

                // Only a parsed list is added, and only while the fragment is attached.
                if (results != null) {
                    if (isAdded()) {
                        spinnerItems.addAll(results);

                        if (skillID != null) {
                            // Matching skill IDs are selected at their index plus one, skipping
                            // the null option.
                            for(int i = 0 ; i < spinnerItems.size() ; i++) {
                                if (spinnerItems.get(i).getSkillID().equals(skillID)) {
                                    preferenceFormDimensionSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }

                        hideLoader();
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failed request leaves no skills and releases the loader entry.
                hideLoader();
            }
        });

        // Title taps reach the spinner only when editing is allowed.
        if (mCanEdit)  {
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preferenceFormDimensionSpinner.performClick();
                }
            });
        }
        else
            preferenceFormDimensionSpinner.setEnabled(false);

        // Appended as the row's second child for the save path.
        linearLayout.addView(preferenceFormDimensionSpinner);
    }

    /**
     * Same flow as the asset row for composite dimension values, matched by value ID against
     * compositeDimensionValueID.
     */
    private void drawCompositeFieldRow(
            final LayoutInflater inflater,
            final LinearLayout linearLayout,
            final TextView titleTextView,
            final PreferenceFormDefinitionOption option,
            final UUID compositeDimensionValueID) {

        final PreferenceFormSpinner preferenceFormDimensionSpinner =
                (PreferenceFormSpinner) inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

        final ArrayList<CompositeDimensionValue> spinnerItems = new ArrayList<>();

        PreferenceFormSpinnerAdapter adapter =
                new PreferenceFormSpinnerAdapter(
                        this.getActivity(),
                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                        spinnerItems);

        preferenceFormDimensionSpinner.setAdapter(adapter);

        showLoader();
        // Besides the entity types, the request carries the definition ID of the option's
        // composite dimension definition, which must be present on the option.
        ESSApplication.getHTTPRequestsHandler().getCompositeDimensionValues(
                option.getEntityTypes(),
                option.getCompositeDimensionDefinition().getDefinitionID(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<CompositeDimensionValue> results =
                        JSONResponseHelper.processGetCompositeDimensionValuesResponse(response);

                // Results are used only when parsed and while the fragment is attached.
                if (results != null) {
                    if (isAdded()) {
                        spinnerItems.addAll(results);

                        if (compositeDimensionValueID != null) {
                            for(int i = 0 ; i < spinnerItems.size() ; i++) {
                                // Value IDs are compared, and the spinner position is the index
                                // plus one for the null option.
                                if (spinnerItems.get(i).getValueID().equals(compositeDimensionValueID)) {
                                    preferenceFormDimensionSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }

                        hideLoader();
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failed request releases the loader entry and leaves the spinner empty.
                hideLoader();
            }
        });

        // Read-only forms get a disabled spinner and no title shortcut.
        if (mCanEdit)  {
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preferenceFormDimensionSpinner.performClick();
                }
            });
        }
        else
            preferenceFormDimensionSpinner.setEnabled(false);

        // Appended as the row's second child for the save path.
        linearLayout.addView(preferenceFormDimensionSpinner);
    }

    /**
     * Same flow as the asset row for organizational units, preselecting the one whose ID equals
     * organizationalUnitID.
     */
    private void drawOrganizationalUnitFieldRow(
            final LayoutInflater inflater,
            final LinearLayout linearLayout,
            final TextView titleTextView,
            final PreferenceFormDefinitionOption option,
            final UUID organizationalUnitID) {

        final PreferenceFormSpinner preferenceFormDimensionSpinner =
                (PreferenceFormSpinner) inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

        final ArrayList<OrganizationalUnit> spinnerItems = new ArrayList<>();

        PreferenceFormSpinnerAdapter adapter =
                new PreferenceFormSpinnerAdapter(
                        this.getActivity(),
                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                        spinnerItems);

        preferenceFormDimensionSpinner.setAdapter(adapter);

        showLoader();
        // Unlike the other dimension requests, this one takes no entity types from the option.
        ESSApplication.getHTTPRequestsHandler().getOrganizationalUnits(new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<OrganizationalUnit> results =
                        JSONResponseHelper.processGetOrganizationalUnitsResponse(response);

                // Units are added only from a parsed list while the fragment is attached.
                if (results != null) {
                    if (isAdded()) {
                        spinnerItems.addAll(results);

                        if (organizationalUnitID != null) {
                            for(int i = 0 ; i < spinnerItems.size() ; i++) {
                                // Matching unit IDs are selected at their index plus one for the
                                // null option.
                                if (spinnerItems.get(i).getOrganizationalUnitID().equals(organizationalUnitID)) {
                                    preferenceFormDimensionSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }

                        hideLoader();
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failed request releases the loader entry and leaves no units.
                hideLoader();
            }
        });

        // The title opens the spinner only while editing is allowed.
        if (mCanEdit)  {
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preferenceFormDimensionSpinner.performClick();
                }
            });
        }
        else
            preferenceFormDimensionSpinner.setEnabled(false);

        // Appended as the row's second child for the save path.
        linearLayout.addView(preferenceFormDimensionSpinner);
    }

    /**
     * Picks the field for a value-set option from the set's type and whether it carries a list of
     * values. With a list, every type gets the same spinner of value options matched by ID
     * ignoring case. Without one, the type decides: text or number entry, a date, date-time or
     * time picker behind a text view, a two-item Boolean spinner, or a server-filled entity
     * spinner. valueSetSelectedValue is the stored value as text, or null.
     */
    private void drawValueSetFieldRow(
            final LayoutInflater inflater,
            final LinearLayout linearLayout,
            final TextView titleTextView,
            final PreferenceFormDefinitionOption option,
            final ValueSet valueSet,
            final String valueSetSelectedValue) {

        try {
            // Each case appends exactly one control to the row so it becomes the second child; the
            // save path repeats this same type and list test to know which cast to use.
            switch (valueSet.getType())
            {
                case String: {
                    // Disabled values are left out unless one is the stored value, so an old
                    // choice still shows. With A enabled, B disabled, C enabled and stored value
                    // b, the list is A, B, C and B is selected at position 2. With no stored value
                    // it is just A and C.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);
                        // Every value-set control gets this shared ID whichever case built it; the
                        // save path finds fields by child position, not by this ID.
                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            // equalsIgnoreCase with a null stored value is false, so without one
                            // only enabled values remain.
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        // The adapter receives only the filtered list, so positions follow that
                        // list and not the value set's full list.
                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        // The title opens the spinner while editing is allowed; otherwise the
                        // spinner is disabled.
                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        // Set after the adapter so the positions exist. A stored value missing
                        // from the filtered list leaves the default selection.
                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }
                        // Appended as the row's second child.
                        linearLayout.addView(valueSetSpinner);
                    }
                    else {
                        // Without a list the string is typed freely into an EditText built in
                        // code, with the editor's item padding and text colour.
                        EditText valueSetEditText = new EditText(getActivity());
                        valueSetEditText.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        valueSetEditText.setEms(10);
                        valueSetEditText.setId(R.id.preference_form_editor_fragment_value_set_field_editText);
                        valueSetEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        // No-suggestions flag only, so the keyboard does not offer completions for
                        // the typed value.
                        valueSetEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        valueSetEditText.setPadding(getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_preference_item_left_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_preference_item_top_bottom_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_preference_item_right_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_preference_item_top_bottom_padding));
                        valueSetEditText.setTextColor(getResources().getColor(R.color.preference_form_editor_fragment_edit_text_text_color));
                        // Read-only forms disable the field, but the title listener below is
                        // attached whatever mCanEdit is.
                        if (!mCanEdit)
                            valueSetEditText.setEnabled(false);

                        // A title tap moves focus into the text field.
                        titleTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                valueSetEditText.requestFocus();
                            }
                        });

                        // The stored text is shown as is; an empty field is later left out on
                        // save.
                        if (valueSetSelectedValue != null)
                            valueSetEditText.setText(valueSetSelectedValue);

                        // Appended as the row's second child, read back as an EditText on save.
                        linearLayout.addView(valueSetEditText);
                    }
                }
                break;
                case DateTime: {
                    // A listed date-time set is shown as the same spinner of value options as the
                    // string case.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);
                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are dropped unless they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        // The stored value is compared to option IDs ignoring case, then offset by
                        // one for the null option.
                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }
                        // Appended as the row's second child.
                        linearLayout.addView(valueSetSpinner);
                    }
                    else {
                        //show date time picker
                        final TextView valueSetTextView = new TextView(getActivity());
                        // The chosen moment lives in the view's tag as a DateTime in the
                        // organizational unit's time zone. The text is for display only, and save
                        // reads the tag.
                        valueSetTextView.setId(R.id.preference_form_editor_fragment_value_set_field_TextView);
                        valueSetTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        valueSetTextView.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        valueSetTextView.setPadding(
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding));
                        valueSetTextView.setTextColor(getResources().getColor(R.color.preference_form_editor_fragment_edit_text_text_color));

                        // In read-only mode no click listener is set, so the view just shows the
                        // stored value.
                        if (mCanEdit)  {

                            valueSetTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    DateTime dateTime;
                                    // An empty field opens the picker at the current time in the
                                    // organizational unit's zone; otherwise at the value already
                                    // chosen.
                                    if (valueSetTextView.getTag() == null)
                                        dateTime = SSDateUtils.getNowInLocalTime(ESSPreferences.OrganizationalUnitTimeZone());
                                    else
                                        dateTime = (DateTime) valueSetTextView.getTag();

                                    Bundle arguments = new Bundle();
                                    arguments.putInt("Year", dateTime.getYear());
                                    // The picker is given months counted from 0, so the month from
                                    // the DateTime (1 to 12) is lowered by one, March (3) being
                                    // passed as 2, and the callback adds the one back.
                                    arguments.putInt("Month", dateTime.getMonthOfYear() - 1);
                                    arguments.putInt("Day", dateTime.getDayOfMonth());
                                    arguments.putInt("Hour", dateTime.getHourOfDay());
                                    arguments.putInt("Minute", dateTime.getMinuteOfHour());

                                    // One combined picker sets date, hour and minute in a single
                                    // step.
                                    DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
                                    dateTimePickerFragment.setArguments(arguments);

                                    //Register a callback to be invoked when this date is set.
                                    dateTimePickerFragment.setOnDateTimeSelectedListener(
                                            new DateTimePickerFragment.OnDateTimeSelectedListener() {
                                                @Override
                                                public void onDateTimeSelected(int year, int month, int day, int hour, int minute) {
                                                    // Month 0 from the picker becomes January (1) here,
                                                    // and the value is built in the organizational
                                                    // unit's zone.
                                                    DateTime newDateTime = new DateTime(year, month+1, day, hour, minute, ESSPreferences.OrganizationalUnitTimeZone());
                                                    // Displays month/day and 12-hour time with AM or PM;
                                                    // the tag keeps the full value for saving.
                                                    valueSetTextView.setText(newDateTime.toString("MM/dd, h:mm a"));
                                                    valueSetTextView.setTag(newDateTime);
                                                }
                                            });
                                    dateTimePickerFragment.show(getActivity().getSupportFragmentManager(), "frag_date_time_picker");
                                }
                            });
                        }
                        // Tapping the title forwards to the value view, which opens the same
                        // picker.
                        if (mCanEdit) {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetTextView.performClick();
                                }
                            });
                        }

                        if (valueSetSelectedValue != null) {
                            // Stored values are server-format strings in UTC. They are parsed and
                            // moved into the organizational unit's zone before display, and save
                            // reverses both steps.
                            DateTime dateTime = SSDateUtils.ssStringtoDateTime(valueSetSelectedValue);
                            dateTime = SSDateUtils.UTCTimeToLocalTime(dateTime, ESSPreferences.OrganizationalUnitTimeZone());
                            valueSetTextView.setText(dateTime.toString("MM/dd, h:mm a"));
                            valueSetTextView.setTag(dateTime);
                        }
                        // Appended as the row's second child, read back through its tag on save.
                        linearLayout.addView(valueSetTextView);

                    }
                }
                break;
                case Date: {
                    // A listed date set uses the same spinner of value options as the other types.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);
                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are dropped unless they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        // The stored value is compared to option IDs ignoring case, and the
                        // selection skips the null option.
                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }
                        // Appended as the row's second child.
                        linearLayout.addView(valueSetSpinner);
                    }
                    else {
                        //show date picker
                        final TextView valueSetTextView = new TextView(getActivity());
                        // Same tag-based pattern as the date-time field, but only the day is
                        // picked.
                        valueSetTextView.setId(R.id.preference_form_editor_fragment_value_set_field_TextView);
                        valueSetTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        valueSetTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        valueSetTextView.setPadding(
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding));
                        valueSetTextView.setTextColor(getResources().getColor(R.color.preference_form_editor_fragment_edit_text_text_color));

                        // Without edit rights the view has no click listener and only displays the
                        // stored date.
                        if (mCanEdit)  {
                            valueSetTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DateTime startDateTime;

                                    if (valueSetTextView.getTag() == null)
                                        startDateTime = SSDateUtils.getNowInLocalTime(ESSPreferences.OrganizationalUnitTimeZone());
                                    else
                                        startDateTime = (DateTime) valueSetTextView.getTag();

                                    Bundle arguments = new Bundle();
                                    arguments.putInt("Year", startDateTime.getYear());
                                    // Month is lowered by one for the picker, as in the date-time
                                    // field; no hour or minute is passed.
                                    arguments.putInt("Month", startDateTime.getMonthOfYear() - 1);
                                    arguments.putInt("Day", startDateTime.getDayOfMonth());

                                    // The picker reports year, month and day through the listener
                                    // set below.
                                    DatePickerFragment datePickerFragment = new DatePickerFragment();
                                    datePickerFragment.setArguments(arguments);

                                    //Register a callback to be invoked when this date is set.
                                    datePickerFragment.setOnDateSelectedListener(
                                            new DatePickerFragment.OnDateSelectedListener() {
                                                @Override
                                                public void onDateSelected(int year, int month, int day) {
                                                    // A chosen day is stored as midnight in the
                                                    // organizational unit's time zone.
                                                    DateTime dateTime = new DateTime(year, month +1 , day, 0, 0, ESSPreferences.OrganizationalUnitTimeZone());
                                                    // Shown as abbreviated month name and day; the tag
                                                    // holds the full DateTime for saving.
                                                    valueSetTextView.setText(dateTime.toString("MMM dd"));
                                                    valueSetTextView.setTag(dateTime);
                                                }
                                            });
                                    datePickerFragment.show(getActivity().getSupportFragmentManager(), "frag_date_time_picker");
                                }
                            });
                        }
                        // The title tap forwards to the value view and opens the date picker.
                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetTextView.performClick();
                                }
                            });
                        }

                        if (valueSetSelectedValue != null) {
                            // The stored value goes through the same UTC-to-local conversion as
                            // the date-time field before only month and day are shown.
                            DateTime dateTime = SSDateUtils.ssStringtoDateTime(valueSetSelectedValue);
                            dateTime = SSDateUtils.UTCTimeToLocalTime(dateTime, ESSPreferences.OrganizationalUnitTimeZone());
                            valueSetTextView.setText(dateTime.toString("MMM dd"));
                            valueSetTextView.setTag(dateTime);
                        }

                        // Appended as the row's second child, read back through its tag on save.
                        linearLayout.addView(valueSetTextView);

                    }
                }
                break;
                case Time: {
                    // A listed time set uses the same spinner of value options.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);
                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are kept only when they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        // The matching option is selected at its index plus one for the null
                        // option.
                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }
                        // Appended as the row's second child.
                        linearLayout.addView(valueSetSpinner);
                    }
                    else {
                        //show custom time picker
                        final TextView valueSetTextView = new TextView(getActivity());
                        // The tag holds a LocalTime with no date or zone. Save places it on
                        // today's date in the organizational unit's zone before converting to UTC.
                        valueSetTextView.setId(R.id.preference_form_editor_fragment_value_set_field_TextView);
                        valueSetTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        valueSetTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        valueSetTextView.setPadding(
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding));
                        valueSetTextView.setTextColor(getResources().getColor(R.color.preference_form_editor_fragment_edit_text_text_color));
                        // The picker opens only while editing is allowed.
                        if (mCanEdit)  {
                            valueSetTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    LocalTime time;
                                    // An empty field opens at the current hour and minute in the
                                    // organizational unit's zone.
                                    if (valueSetTextView.getTag() == null)
                                        time = new LocalTime(SSDateUtils.getNowInLocalTime(ESSPreferences.OrganizationalUnitTimeZone()).getHourOfDay(),
                                                SSDateUtils.getNowInLocalTime(ESSPreferences.OrganizationalUnitTimeZone()).getMinuteOfHour());
                                    else
                                        time = (LocalTime) valueSetTextView.getTag();

                                    Bundle arguments = new Bundle();
                                    // The time picker takes only hour and minute, so no month
                                    // adjustment applies.
                                    arguments.putInt("Hour", time.getHourOfDay());
                                    arguments.putInt("Minute", time.getMinuteOfHour());

                                    TimePickerFragment timePickerFragment = new TimePickerFragment();
                                    timePickerFragment.setArguments(arguments);

                                    //Register a callback to be invoked when this time is set.
                                    timePickerFragment.setOnTimeSelectedListener(
                                            new TimePickerFragment.OnTimeSelectedListener() {
                                                @Override
                                                public void onTimeSelected(int hour, int minute) {
                                                    // The picked time replaces the tag; its text uses
                                                    // 12-hour format with AM or PM.
                                                    LocalTime time = new LocalTime(hour, minute);
                                                    valueSetTextView.setText(time.toString("h:mm a"));
                                                    valueSetTextView.setTag(time);
                                                }
                                            });

                                    timePickerFragment.show(getActivity().getSupportFragmentManager(), "frag_time_time_picker");


                                }
                            });
                        }
                        // Only the hour and minute of the stored UTC moment are kept, read after
                        // moving it into the organizational unit's zone.
                        if (valueSetSelectedValue != null) {
                            DateTime dateTime = SSDateUtils.ssStringtoDateTime(valueSetSelectedValue);
                            dateTime = SSDateUtils.UTCTimeToLocalTime(dateTime, ESSPreferences.OrganizationalUnitTimeZone());
                            // Dropping the date gives the tag the same LocalTime form the picker
                            // callback stores.
                            LocalTime time = new LocalTime(dateTime.getHourOfDay(), dateTime.getMinuteOfHour());
                            valueSetTextView.setText(time.toString("h:mm a"));
                            valueSetTextView.setTag(time);
                        }
                        // The title tap forwards to the value view and opens the time picker.
                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetTextView.performClick();
                                }
                            });
                        }

                        linearLayout.addView(valueSetTextView);
                    }
                }
                break;
                case Integer: {
                    // A listed integer set uses the same spinner of value options.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);
                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are kept only when they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        // The matching option is selected at its index plus one for the null
                        // option.
                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }
                        linearLayout.addView(valueSetSpinner);
                    }
                    else{
                        //show custom editText
                        final EditText valueSetEditText = new EditText(getActivity());
                        // Free integer entry; the text is sent as typed and is not parsed here.
                        valueSetEditText.setId(R.id.preference_form_editor_fragment_value_set_field_editText);
                        valueSetEditText.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        valueSetEditText.setEms(10);
                        valueSetEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        // Number class without sign or decimal flags, so the keyboard offers
                        // digits only.
                        valueSetEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        valueSetEditText.setPadding(
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding));
                        valueSetEditText.setTextColor(getResources().getColor(R.color.preference_form_editor_fragment_edit_text_text_color));

                        // The title focuses the field while editable; otherwise the field is
                        // disabled.
                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetEditText.requestFocus();
                                }
                            });
                        }
                        else
                            valueSetEditText.setEnabled(false);

                        // The stored text is placed in the field unchanged.
                        if (valueSetSelectedValue != null)
                            valueSetEditText.setText(valueSetSelectedValue);

                        linearLayout.addView(valueSetEditText);

                    }
                }
                break;
                case Decimal: {
                    // A listed decimal set uses the same spinner of value options.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);
                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are kept only when they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        // The matching option is selected at its index plus one for the null
                        // option.
                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }
                        linearLayout.addView(valueSetSpinner);
                    }
                    else {
                        //show custom editText
                        final EditText valueSetEditText = new EditText(getActivity());
                        // Free decimal entry, built like the integer field; the text is sent as
                        // typed.
                        valueSetEditText.setId(R.id.preference_form_editor_fragment_value_set_field_editText);
                        valueSetEditText.setEms(10);
                        valueSetEditText.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        valueSetEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        // The decimal flag lets the keyboard enter a decimal point; without the
                        // signed flag no minus sign is offered.
                        valueSetEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        valueSetEditText.setPadding(
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding),
                                getResources().getDimensionPixelSize(R.dimen.preference_form_editor_fragment_edit_text_padding));
                        valueSetEditText.setTextColor(getResources().getColor(R.color.preference_form_editor_fragment_edit_text_text_color));

                        // The title focuses the field while editable; otherwise the field is
                        // disabled.
                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetEditText.requestFocus();
                                }
                            });
                        }
                        else
                            valueSetEditText.setEnabled(false);

                        // The stored text is placed in the field unchanged.
                        if (valueSetSelectedValue != null)
                            valueSetEditText.setText(valueSetSelectedValue);

                        linearLayout.addView(valueSetEditText);
                    }
                }
                break;
                case Boolean: {
                    // A listed Boolean set uses the same spinner of value options instead of the
                    // fixed No and Yes pair.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);
                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are kept only when they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        // The matching option is selected at its index plus one for the null
                        // option.
                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }

                        linearLayout.addView(valueSetSpinner);
                    }
                    else {
                        //show boolean spinner
                        final PreferenceFormSpinner booleanSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        // Without a list, Boolean uses a two-item spinner with the same shared ID
                        // as the other value-set spinners.
                        booleanSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        // No is added before Yes, and the selection code below depends on that
                        // order.
                        final ArrayList<String> spinnerItems = new ArrayList<>();
                        spinnerItems.add(getString(R.string.preference_form_editor_fragment_boolean_spinner_no_text));
                        spinnerItems.add(getString(R.string.preference_form_editor_fragment_boolean_spinner_yes_text));

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, spinnerItems);

                        booleanSpinner.setAdapter(adapter);

                        // The title opens the spinner while editable; otherwise the spinner is
                        // disabled.
                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    booleanSpinner.performClick();
                                }
                            });
                        }
                        else
                            booleanSpinner.setEnabled(false);

                        // A stored value reading true, ignoring case, selects Yes at position 2;
                        // any other text selects No at position 1. With none stored the spinner
                        // keeps its default.
                        if (valueSetSelectedValue != null) {
                            if (Boolean.parseBoolean(valueSetSelectedValue))
                                booleanSpinner.setSelection(2); //for the null option
                            else
                                booleanSpinner.setSelection(1); //for the null option
                        }
                        linearLayout.addView(booleanSpinner);
                    }
                }
                break;
                case AssetDimension: {

                    // A listed asset-dimension set uses the same spinner of value options and
                    // never asks the server for assets.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are kept only when they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        // The matching option is selected at its index plus one for the null
                        // option.
                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }

                        linearLayout.addView(valueSetSpinner);
                    }
                    else {

                        // Without a list the field becomes a server-filled asset spinner like
                        // drawAssetFieldRow, counted as pending before the request starts.
                        showLoader();

                        //show asset spinner
                        final PreferenceFormSpinner assetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        // Shares the value-set spinner ID, although it lists assets rather than
                        // value options.
                        assetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<Asset> assetSpinnerItems = new ArrayList<>();

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(
                                        this.getActivity(),
                                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                                        assetSpinnerItems);

                        assetSpinner.setAdapter(adapter);

                        // Assets are requested with the option's entity types.
                        ESSApplication.getHTTPRequestsHandler().getAssets(option.getEntityTypes(), new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                ArrayList<Asset> assets =
                                        JSONResponseHelper.processGetAssetsResponse(response);

                                // Only a parsed list is added, and only while the fragment is
                                // attached.
                                if (assets != null) {
                                    if (isAdded()) {
                                        assetSpinnerItems.addAll(assets);

                                        if (valueSetSelectedValue != null) {
                                            // The parse runs later in the callback, so this
                                            // method's catch does not cover a malformed stored
                                            // value.
                                            UUID assetID = UUID.fromString(valueSetSelectedValue);
                                            for (int i = 0 ; i < assetSpinnerItems.size() ; i++) {
                                                if (assetSpinnerItems.get(i).getAssetID().equals(assetID)) {
                                                    assetSpinner.setSelection(i+1); //for the null option
                                                    break;
                                                }
                                            }
                                        }
                                        hideLoader();
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                // A failed request releases the loader entry and leaves no assets.
                                hideLoader();
                            }
                        });

                        // The title opens the spinner while editable; otherwise the spinner is
                        // disabled.
                        if (mCanEdit) {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    assetSpinner.performClick();
                                }
                            });
                        }
                        else
                            assetSpinner.setEnabled(false);

                        // Appended as the row's second child; save reads its selected Asset.
                        linearLayout.addView(assetSpinner);

                    }
                }
                break;
                case CommodityDimension: {
                    // A listed commodity-dimension set uses the spinner of value options with no
                    // server request.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are kept only when they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }

                        linearLayout.addView(valueSetSpinner);
                    }
                    else {

                        // Without a list the field becomes a server-filled commodity spinner,
                        // counted as pending first.
                        showLoader();

                        //show commodity spinner
                        final PreferenceFormSpinner commoditySpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        commoditySpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<Commodity> commoditySpinnerItems = new ArrayList<>();

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(
                                        this.getActivity(),
                                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                                        commoditySpinnerItems);

                        commoditySpinner.setAdapter(adapter);

                        // Commodities are requested with the option's entity types.
                        ESSApplication.getHTTPRequestsHandler().getCommodities(option.getEntityTypes(), new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                ArrayList<Commodity> commodities =
                                        JSONResponseHelper.processGetCommoditiesResponse(response);

                                if (commodities != null) {
                                    if (isAdded()) {
                                        commoditySpinnerItems.addAll(commodities);

                                        if (valueSetSelectedValue != null) {
                                            // The stored text must be a UUID string; the match
                                            // adds one for the null option.
                                            UUID commodityID = UUID.fromString(valueSetSelectedValue);
                                            for (int i = 0 ; i < commoditySpinnerItems.size() ; i++) {
                                                if (commoditySpinnerItems.get(i).getCommodityID().equals(commodityID)) {
                                                    commoditySpinner.setSelection(i+1); //for the null option
                                                    break;
                                                }
                                            }
                                        }

                                        hideLoader();
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                // A failed request releases the loader entry.
                                hideLoader();
                            }
                        });

                        // The title opens the spinner while editable; otherwise the spinner is
                        // disabled.
                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    commoditySpinner.performClick();
                                }
                            });
                        }
                        else
                            commoditySpinner.setEnabled(false);

                        linearLayout.addView(commoditySpinner);

                    }
                }
                break;
                case JobDimension: {
                    // A listed job-dimension set uses the spinner of value options with no server
                    // request.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are kept only when they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }

                        linearLayout.addView(valueSetSpinner);
                    }
                    else {

                        // Without a list the field becomes a server-filled job spinner, counted as
                        // pending first.
                        showLoader();

                        //show job spinner
                        final PreferenceFormSpinner jobSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        jobSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<Job> jobSpinnerItems = new ArrayList<>();

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(
                                        this.getActivity(),
                                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                                        jobSpinnerItems);

                        jobSpinner.setAdapter(adapter);

                        // Jobs are requested with the option's entity types.
                        ESSApplication.getHTTPRequestsHandler().getJobs(option.getEntityTypes(), new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                ArrayList<Job> jobs =
                                        JSONResponseHelper.processGetJobsResponse(response);

                                if (jobs != null) {
                                    if (isAdded()) {
                                        jobSpinnerItems.addAll(jobs);

                                        if (valueSetSelectedValue != null) {
                                            // The stored text is parsed as a job UUID and matched
                                            // at its index plus one.
                                            UUID jobID = UUID.fromString(valueSetSelectedValue);
                                            for (int i = 0 ; i < jobSpinnerItems.size() ; i++) {
                                                if (jobSpinnerItems.get(i).getJobID().equals(jobID)) {
                                                    jobSpinner.setSelection(i+1); //for the null option
                                                    break;
                                                }
                                            }
                                        }

                                        hideLoader();
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                // A failed request releases the loader entry.
                                hideLoader();
                            }
                        });

                        // The title opens the spinner while editable; otherwise the spinner is
                        // disabled.
                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    jobSpinner.performClick();
                                }
                            });
                        }
                        else
                            jobSpinner.setEnabled(false);

                        linearLayout.addView(jobSpinner);

                    }
                }
                break;
                case LocationDimension: {
                    // A listed location-dimension set uses the spinner of value options with no
                    // server request.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are kept only when they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }

                        linearLayout.addView(valueSetSpinner);
                    }
                    else {

                        // Without a list the field becomes a server-filled location spinner,
                        // counted as pending first.
                        showLoader();

                        //show location spinner
                        final PreferenceFormSpinner locationSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        locationSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<Location> locationSpinnerItems = new ArrayList<>();

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(
                                        this.getActivity(),
                                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                                        locationSpinnerItems);

                        locationSpinner.setAdapter(adapter);

                        // Locations are requested with the option's entity types.
                        ESSApplication.getHTTPRequestsHandler().getLocations(option.getEntityTypes(), new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                ArrayList<Location> locations =
                                        JSONResponseHelper.processGetLocationsResponse(response);

                                if (locations != null) {
                                    if (isAdded()) {
                                        locationSpinnerItems.addAll(locations);

                                        if (valueSetSelectedValue != null) {
                                            // The stored text is parsed as a location UUID and
                                            // matched at its index plus one.
                                            UUID locationID = UUID.fromString(valueSetSelectedValue);
                                            for (int i = 0 ; i < locationSpinnerItems.size() ; i++) {
                                                if (locationSpinnerItems.get(i).getLocationID().equals(locationID)) {
                                                    locationSpinner.setSelection(i+1); //for the null option
                                                    break;
                                                }
                                            }
                                        }

                                        hideLoader();
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                // A failed request releases the loader entry.
                                hideLoader();
                            }
                        });

                        // The title opens the spinner while editable; otherwise the spinner is
                        // disabled.
                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    locationSpinner.performClick();
                                }
                            });
                        }
                        else
                            locationSpinner.setEnabled(false);

                        linearLayout.addView(locationSpinner);

                    }
                }
                break;
                case ShiftDimension: {
                    // A listed shift-dimension set uses the spinner of value options with no
                    // server request.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are kept only when they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }

                        linearLayout.addView(valueSetSpinner);
                    }
                    else {

                        // Without a list the field becomes a server-filled shift spinner, counted
                        // as pending first.
                        showLoader();

                        //show shift spinner
                        final PreferenceFormSpinner shiftSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        shiftSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<Shift> shiftSpinnerItems = new ArrayList<>();

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(
                                        this.getActivity(),
                                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                                        shiftSpinnerItems);

                        shiftSpinner.setAdapter(adapter);

                        // Shifts are requested with the option's entity types.
                        ESSApplication.getHTTPRequestsHandler().getShifts(option.getEntityTypes(), new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                ArrayList<Shift> shifts =
                                        JSONResponseHelper.processGetShiftsResponse(response);

                                if (shifts != null) {
                                    if (isAdded()) {
                                        shiftSpinnerItems.addAll(shifts);

                                        if (valueSetSelectedValue != null) {
                                            // The stored text is parsed as a UUID and compared
                                            // with each shift's unique ID, the same ID the save
                                            // path writes.
                                            UUID shiftID = UUID.fromString(valueSetSelectedValue);
                                            for (int i = 0 ; i < shiftSpinnerItems.size() ; i++) {
                                                if (shiftSpinnerItems.get(i).getUniqueID().equals(shiftID)) {
                                                    shiftSpinner.setSelection(i+1); //for the null option
                                                    break;
                                                }
                                            }
                                        }

                                        hideLoader();
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                // A failed request releases the loader entry.
                                hideLoader();
                            }
                        });

                        // The title opens the spinner while editable; otherwise the spinner is
                        // disabled.
                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    shiftSpinner.performClick();
                                }
                            });
                        }
                        else
                            shiftSpinner.setEnabled(false);

                        linearLayout.addView(shiftSpinner);
                    }

                }
                break;
                case SkillDimension: {
                    // A listed skill-dimension set uses the spinner of value options with no
                    // server request.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are kept only when they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }

                        linearLayout.addView(valueSetSpinner);
                    }
                    else {

                        // Without a list the field becomes a server-filled skill spinner, counted
                        // as pending first.
                        showLoader();

                        //show skill spinner
                        final PreferenceFormSpinner skillSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        skillSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<Skill> skillSpinnerItems = new ArrayList<>();

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(
                                        this.getActivity(),
                                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                                        skillSpinnerItems);

                        skillSpinner.setAdapter(adapter);

                        // Skills are requested with the option's entity types.
                        ESSApplication.getHTTPRequestsHandler().getSkills(option.getEntityTypes(), new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                ArrayList<Skill> skills =
                                        JSONResponseHelper.processGetSkillsResponse(response);

                                if (skills != null) {
                                    if (isAdded()) {
                                        skillSpinnerItems.addAll(skills);

                                        if (valueSetSelectedValue != null) {
                                            // The stored text is parsed as a skill UUID and
                                            // matched at its index plus one.
                                            UUID skillID = UUID.fromString(valueSetSelectedValue);
                                            for (int i = 0 ; i < skillSpinnerItems.size() ; i++) {
                                                if (skillSpinnerItems.get(i).getSkillID().equals(skillID)) {
                                                    skillSpinner.setSelection(i+1); //for the null option
                                                    break;
                                                }
                                            }
                                        }

                                        hideLoader();
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                // A failed request releases the loader entry.
                                hideLoader();
                            }
                        });

                        // The title opens the spinner while editable; otherwise the spinner is
                        // disabled.
                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    skillSpinner.performClick();
                                }
                            });
                        }
                        else
                            skillSpinner.setEnabled(false);

                        linearLayout.addView(skillSpinner);
                    }

                }
                break;
                case Composite: {
                    // A listed composite set uses the spinner of value options with no server
                    // request.
                    if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                        //drawValueSetFieldRow using the ids
                        final PreferenceFormSpinner valueSetSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        valueSetSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<ValueSetDefinitionValueOption> adapterValues = new ArrayList<>();

                        // Disabled values are kept only when they match the stored value.
                        for (ValueSetDefinitionValueOption value : valueSet.getValues()) {
                            if (value.getIsEnabled() || value.getID().equalsIgnoreCase(valueSetSelectedValue))
                                adapterValues.add(value);
                        }

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(this.getActivity(), R.layout.preference_form_editor_fragment_spinner_item_layout, adapterValues);

                        valueSetSpinner.setAdapter(adapter);

                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    valueSetSpinner.performClick();
                                }
                            });
                        }
                        else
                            valueSetSpinner.setEnabled(false);

                        if (valueSetSelectedValue != null) {
                            for(int i = 0 ; i < adapterValues.size() ; i++) {
                                if (adapterValues.get(i).getID().equalsIgnoreCase(valueSetSelectedValue)) {
                                    valueSetSpinner.setSelection(i+1); //for the null option
                                    break;
                                }
                            }
                        }

                        linearLayout.addView(valueSetSpinner);
                    }
                    else {

                        // Without a list the field becomes a server-filled composite value
                        // spinner, counted as pending first.
                        showLoader();

                        //show composite dimension value spinner
                        final PreferenceFormSpinner compositeDimensionValueSpinner =
                                (PreferenceFormSpinner)inflater.inflate(R.layout.preference_form_editor_fragment_dimension_spinner_layout, linearLayout, false);

                        compositeDimensionValueSpinner.setId(R.id.preference_form_editor_fragment_value_set_field_spinner);

                        final ArrayList<CompositeDimensionValue> compositeDimensionValueSpinnerItems = new ArrayList<>();

                        PreferenceFormSpinnerAdapter adapter =
                                new PreferenceFormSpinnerAdapter(
                                        this.getActivity(),
                                        R.layout.preference_form_editor_fragment_spinner_item_layout,
                                        compositeDimensionValueSpinnerItems);

                        compositeDimensionValueSpinner.setAdapter(adapter);

                        // For composite value sets the subtype string is parsed as the composite
                        // definition ID. A non-UUID subtype throws here, before the request is
                        // sent, and lands in this method's catch with the loader entry still
                        // counted.
                        ESSApplication.getHTTPRequestsHandler().getCompositeDimensionValues(option.getEntityTypes(), UUID.fromString(valueSet.getSubType()), new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                ArrayList<CompositeDimensionValue> compositeDimensionValues =
                                        JSONResponseHelper.processGetCompositeDimensionValuesResponse(response);

                                if (compositeDimensionValues != null) {
                                    if (isAdded()) {
                                        compositeDimensionValueSpinnerItems.addAll(compositeDimensionValues);

                                        if (valueSetSelectedValue != null) {
                                            // The stored text is parsed as a value UUID and
                                            // matched at its index plus one.
                                            UUID compositeDimensionValueID = UUID.fromString(valueSetSelectedValue);
                                            for (int i = 0 ; i < compositeDimensionValueSpinnerItems.size() ; i++) {
                                                if (compositeDimensionValueSpinnerItems.get(i).getValueID().equals(compositeDimensionValueID)) {
                                                    compositeDimensionValueSpinner.setSelection(i+1); //for the null option
                                                    break;
                                                }
                                            }
                                        }

                                        hideLoader();
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                // A failed request releases the loader entry.
                                hideLoader();
                            }
                        });

                        // The title opens the spinner while editable; otherwise the spinner is
                        // disabled.
                        if (mCanEdit)  {
                            titleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    compositeDimensionValueSpinner.performClick();
                                }
                            });
                        }
                        else
                            compositeDimensionValueSpinner.setEnabled(false);

                        linearLayout.addView(compositeDimensionValueSpinner);
                    }
                }
                break;
            }

        } catch (Exception e) {
            // The error is reported generically, and any control not yet appended is missing from
            // the row.
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications after saves.
     */
    public void setPreferenceFormChangedListener(PreferenceFormChangedListener preferenceFormChangedListener) {
        mPreferenceFormChangedListener = preferenceFormChangedListener;
    }

    /**
     * Handles only the save item. It builds a JSON body from the form header and the current
     * fields, then posts it. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch(id) {
            // The progress dialog is shown directly rather than through showLoader, so the loader
            // count is not changed by saving.
            case R.id.calendar_list_activity_preference_forms_save_menu_item: {
                ((ESSParentActivity) this.getActivity()).showProgressDialog();

                // Built step by step; any exception while building, such as a failed cast of a row
                // child, jumps to the catch and nothing is sent.
                final JSONObject jsonObject = new JSONObject();

                try {
                    // Only an existing form sends its ID; a new form goes without one.
                    if (mMode == Mode.EDIT)
                        jsonObject.put("ID", mPreferenceForm.getID().toString());

                    // The definition ID is sent in both modes.
                    jsonObject.put("DefinitionID", mPreferenceFormDefinition.getID().toString());
                    // The employee comes from the stored preferences, not from the form.
                    jsonObject.put("EmployeeID", ESSPreferences.EmployeeID().toString());
                    // A new form takes its validity window from the definition's time frame; an
                    // edited form keeps its own dates. Both are written in the server's string
                    // format.
                    jsonObject.put("ValidFrom", SSDateUtils.dateTimeToSSString((mMode == Mode.NEW ? mPreferenceFormDefinition.getTimeFrame().getStart() : mPreferenceForm.getValidFrom())));
                    jsonObject.put("ValidTo", SSDateUtils.dateTimeToSSString((mMode == Mode.NEW ? mPreferenceFormDefinition.getTimeFrame().getEnd() : mPreferenceForm.getValidTo())));

                    // Holds the Selections array built by the loop below.
                    JSONObject value = new JSONObject();
                    JSONArray valueSelections = new JSONArray();

                    // Walks the container's children in draw order. Each is either a preference
                    // title or an option row tagged with its option.
                    for(int k = 0 ; k < mEditorLinearLayout.getChildCount() ; k++) {
                        View child = mEditorLinearLayout.getChildAt(k);

                        // Title views are recognised by the ID their layout gives them. drawEditor
                        // never sets that ID itself, so it has to stay in the title layout.
                        if (child.getId() == R.id.preference_form_editor_fragment_preference_title_textView) //preference title
                            continue;

                        // Every non-title child is cast to a row, so any other view in the
                        // container would fail this cast and end the save in the catch.
                        LinearLayout optionLayout = (LinearLayout) child;
                        // The tag set in drawEditor tells which control type sits in the row.
                        PreferenceFormDefinitionOption option = (PreferenceFormDefinitionOption) optionLayout.getTag();

                        // Stays null when the field holds nothing, and the option is then left out
                        // of the selections.
                        java.lang.String selectedOptionValue = null;

                        // Each field is read from the row's second child, where drawEditor's field
                        // methods appended it.
                        switch (option.getOptionType())
                        {
                            case ValueSet: {
                                ValueSet valueSet = option.getValueSet();
                                // Uses the same type and list test as drawValueSetFieldRow,
                                // because the cast applied to the second child depends on which
                                // control was drawn.
                                switch (valueSet.getType())
                                {
                                    case String: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            // A list-backed field sends the chosen value option's
                                            // ID when the spinner reports a valid position.
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // Free text is sent only when it is not empty.
                                            if (((EditText)optionLayout.getChildAt(1)).getText().toString().length() > 0)
                                                selectedOptionValue = ((EditText)optionLayout.getChildAt(1)).getText().toString();
                                        }
                                    }
                                    break;
                                    case DateTime: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // The DateTime in the tag is moved back to UTC and
                                            // written in the server's string format; an untouched
                                            // field has no tag and is omitted.
                                            if (optionLayout.getChildAt(1).getTag() != null)
                                                selectedOptionValue = SSDateUtils.dateTimeToSSString(SSDateUtils.LocalTimeToUTCTime(((DateTime)optionLayout.getChildAt(1).getTag())));
                                        }
                                    }
                                    break;
                                    case Date: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // Dates follow the same path from the midnight
                                            // DateTime kept in the tag.
                                            if (optionLayout.getChildAt(1).getTag() != null)
                                                selectedOptionValue = SSDateUtils.dateTimeToSSString(SSDateUtils.LocalTimeToUTCTime((((DateTime)optionLayout.getChildAt(1).getTag()))));
                                        }
                                    }
                                    break;
                                    case Time: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // The LocalTime is first placed on today's date in the
                                            // organizational unit's zone, then converted to UTC. A
                                            // time picked as 9:30 is saved as 9:30 local on the
                                            // day of saving.
                                            if (optionLayout.getChildAt(1).getTag() != null)
                                                selectedOptionValue = SSDateUtils.dateTimeToSSString(SSDateUtils.LocalTimeToUTCTime(((LocalTime)optionLayout.getChildAt(1).getTag()).toDateTimeToday(ESSPreferences.OrganizationalUnitTimeZone())));
                                        }
                                    }
                                    break;
                                    case Integer: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // An empty field counts as no value, so the option is
                                            // omitted rather than sent as an empty string.
                                            if ((optionLayout.getChildAt(1) != null) && (((EditText)optionLayout.getChildAt(1)).getText().toString().length() > 0))
                                                selectedOptionValue = ((EditText)optionLayout.getChildAt(1)).getText().toString();
                                        }
                                    }
                                    break;
                                    case Decimal: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // Decimal text is sent as typed when not empty, with
                                            // no parsing or range check here.
                                            if ((optionLayout.getChildAt(1) != null) && (((EditText)optionLayout.getChildAt(1)).getText().toString().length() > 0))
                                                selectedOptionValue = ((EditText)optionLayout.getChildAt(1)).getText().toString();
                                        }
                                    }
                                    break;
                                    case Boolean: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            // A list-backed Boolean sends the chosen value
                                            // option's ID.
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // The two-item Boolean spinner sends its selected
                                            // position written as a number, not the item text.
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = Integer.toString(((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition());
                                        }
                                    }
                                    break;
                                    case AssetDimension: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // An asset-dimension spinner sends the selected
                                            // asset's ID as a string; a null selected item sends
                                            // nothing.
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem() != null)
                                                selectedOptionValue = ((Asset)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getAssetID().toString();
                                        }
                                    }
                                    break;
                                    case CommodityDimension: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // A commodity-dimension spinner sends the selected
                                            // commodity's ID; a null selected item sends nothing.
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem() != null)
                                                selectedOptionValue = ((Commodity)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getCommodityID().toString();
                                        }
                                    }
                                    break;
                                    case JobDimension: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // A job-dimension spinner sends the selected job's ID;
                                            // a null selected item sends nothing.
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem() != null)
                                                selectedOptionValue = ((Job)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getJobID().toString();
                                        }
                                    }
                                    break;
                                    case LocationDimension: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // A location-dimension spinner sends the selected
                                            // location's ID; a null selected item sends nothing.
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem() != null)
                                                selectedOptionValue = ((Location)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getLocationID().toString();
                                        }
                                    }
                                    break;
                                    case ShiftDimension: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // A shift-dimension spinner sends the shift's unique
                                            // ID, matching what the draw path compared against.
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem() != null)
                                                selectedOptionValue = ((Shift)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getUniqueID().toString();
                                        }
                                    }
                                    break;
                                    case SkillDimension: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // A skill-dimension spinner sends the selected skill's
                                            // ID; a null selected item sends nothing.
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem() != null)
                                                selectedOptionValue = ((Skill)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getSkillID().toString();
                                        }
                                    }
                                    break;
                                    case Composite: {
                                        if ((valueSet.getValues() != null) && (valueSet.getValues().size() != 0)) {
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                                selectedOptionValue = ((ValueSetDefinitionValueOption)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getID();
                                        }
                                        else {
                                            // A composite spinner sends the selected value's ID; a
                                            // null selected item sends nothing.
                                            if (((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem() != null)
                                                selectedOptionValue = ((CompositeDimensionValue)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem()).getValueID().toString();
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                            case Asset: {
                                // Entity rows drawn by the type-specific field methods send the
                                // selected entity's ID, or nothing when no entity is selected.
                                Asset selectedValue = ((Asset)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem());
                                if (selectedValue != null)
                                    selectedOptionValue = selectedValue.getAssetID().toString();
                            }
                            break;
                            case Commodity: {
                                // Commodity rows send the commodity ID of the selected item.
                                Commodity selectedValue = ((Commodity)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem());
                                if (selectedValue != null)
                                    selectedOptionValue = selectedValue.getCommodityID().toString();
                            }
                            break;
                            case Job: {
                                // Job rows send the job ID of the selected item.
                                Job selectedValue = ((Job)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem());
                                if (selectedValue != null)
                                    selectedOptionValue = selectedValue.getJobID().toString();
                            }
                            break;
                            case Location: {
                                // Location rows send the location ID of the selected item.
                                Location selectedValue = ((Location)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem());
                                if (selectedValue != null)
                                    selectedOptionValue = selectedValue.getLocationID().toString();
                            }
                            break;
                            case Shift: {
                                // Shift rows send the unique ID, the same value drawShiftFieldRow
                                // matched against.
                                Shift selectedValue = ((Shift)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem());
                                if (selectedValue != null)
                                    selectedOptionValue = selectedValue.getUniqueID().toString();
                            }
                            break;
                            case Skill: {
                                // Skill rows send the skill ID of the selected item.
                                Skill selectedValue = ((Skill)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem());
                                if (selectedValue != null)
                                    selectedOptionValue = selectedValue.getSkillID().toString();
                            }
                            break;
                            case Composite: {
                                // Composite rows send the value ID of the selected composite
                                // dimension value.
                                CompositeDimensionValue selectedValue = ((CompositeDimensionValue)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem());
                                if (selectedValue != null)
                                    selectedOptionValue = selectedValue.getValueID().toString();
                            }
                            break;
                            case OrganizationalUnit: {
                                // Organizational unit rows send the unit ID of the selected item.
                                OrganizationalUnit selectedValue = ((OrganizationalUnit)((PreferenceFormSpinner)optionLayout.getChildAt(1)).getSelectedItem());
                                if (selectedValue != null)
                                    selectedOptionValue = selectedValue.getOrganizationalUnitID().toString();
                            }
                            break;
                        }

                        // Only fields with a value produce an entry, so cleared fields are not
                        // sent at all. Each entry pairs the option ID with the value string.
                        if (selectedOptionValue != null) {
                            JSONObject selectionObject = new JSONObject();
                            selectionObject.put("Option", option.getID().toString());
                            selectionObject.put("Value", selectedOptionValue);
                            valueSelections.put(selectionObject);
                        }
                    }

                    // The selections are nested under Value, giving a body with ID when editing,
                    // DefinitionID, EmployeeID, ValidFrom, ValidTo, and Value holding the
                    // Selections array.
                    value.put("Selections", valueSelections);
                    jsonObject.put("Value", value);

                    // The progress dialog shown at the start stays up until one of these callbacks
                    // closes it.
                    ESSApplication.getHTTPRequestsHandler().storePreferenceForm(jsonObject, new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Boolean success = JSONResponseHelper.processStorePreferenceFormResponse(response);

                            // The dialog is closed on this path while the fragment is still
                            // attached, whether or not the server reports success.
                            if (success) {
                                // isAdded guards each use of getActivity because the response can
                                // arrive after the fragment has gone.
                                if (isAdded()) {
                                    ((ESSParentActivity)getActivity()).hideProgressDialog();

                                    // A new form keeps the editor open after the listener is told;
                                    // an edited form notifies and then goes back.
                                    if (mMode == Mode.NEW) {
                                        if (mPreferenceFormChangedListener != null) {
                                            mPreferenceFormChangedListener.onPreferenceFormChange();
                                        }
                                    }
                                    else {
                                        if (mPreferenceFormChangedListener != null) {
                                            mPreferenceFormChangedListener.onPreferenceFormChange();
                                        }

                                        // Leaves the editor through the activity's back handling
                                        // once the edit is stored.
                                        getActivity().onBackPressed();
                                    }
                                }
                            }
                            else if (isAdded())
                                ((ESSParentActivity)getActivity()).hideProgressDialog();
                        }

                        @Override
                        public void onFailure() {
                            // Only a null activity is checked before closing the dialog, and the
                            // listener is not told of the failure.
                            if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                        }
                    });

                } catch (Exception e) {
                    // Building errors are reported generically and no request is sent.
                    e.printStackTrace();
                    ESSApplication.notifyForError(null);
                }

            }
            break;
            // Items other than save are passed to the superclass implementation.
            default: {
                return super.onOptionsItemSelected(item);
            }
        }

        // Returning true marks the save item as consumed.
        return true;
    }

    /**
     * Adjusts a menu built by others: the save item is shown only when editing is allowed, and
     * every other item is hidden while this editor shows.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The fragment adds no items of its own; it only changes the visibility of those already
        // in the menu.
        for(int i = 0 ; i < menu.size() ; i++) {
            MenuItem item = menu.getItem(i);
            int id = item.getItemId();

            switch(id) {
                case R.id.calendar_list_activity_preference_forms_save_menu_item: {
                    // The save item's visibility follows mCanEdit, so read-only forms offer no
                    // save.
                    if (mCanEdit)
                        item.setVisible(true);
                    else
                        item.setVisible(false);
                }
                break;
                // Any other item in the menu is hidden.
                default: {
                    item.setVisible(false);
                }
            }
        }
    }

    /**
     * Releases one pending request. The dialog closes only when the count reaches exactly zero, so
     * it stays up while other requests are outstanding; the activity must still be attached at
     * that moment.
     */
    private void hideLoader() {
        mLoadersQueue--;
        // With two pending requests the first release leaves 1 and keeps the dialog; the second
        // leaves 0 and closes it.
        if (mLoadersQueue == 0)
            ((ESSParentActivity) getActivity()).hideProgressDialog();
    }

    /**
     * Shows the dialog only for the first outstanding request. With three rows fetching, the count
     * rises 0, 1, 2, 3 and only the first call shows the dialog; three hideLoader calls bring it
     * back to 0 and close it.
     */
    private void showLoader() {
        if (mLoadersQueue == 0)
            ((ESSParentActivity) getActivity()).showProgressDialog();
        // Raised after the zero check, so the dialog is shown only on the change from zero to one.
        mLoadersQueue++;
    }
}
