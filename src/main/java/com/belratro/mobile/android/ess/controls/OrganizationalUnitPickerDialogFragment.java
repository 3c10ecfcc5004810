/*
 * Shows a dialog that loads the available organizational units from the server, lists them for
 * multiple selection and pre-checks the IDs already held in OrganizationalUnitPreferences. On save
 * it sends the checked IDs to the server, and stores and persists them locally only when the
 * response helper accepts the reply. mOrganizationalUnits is the one list shared by the adapter
 * and the load callback, which refills it in place. onStart then makes the window full width and
 * half the screen tall. The host activity must be an ESSParentActivity, because both the save path
 * and onStart cast to it.
 */
package com.belratro.mobile.android.ess.controls;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.datamodel.OrganizationalUnit;
import com.belratro.mobile.android.ess.preferences.OrganizationalUnitPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class OrganizationalUnitPickerDialogFragment extends DialogFragment {
    private ListView mOrganizationalUnitsListView;
    private TextView mSaveButton;
    private ArrayList<OrganizationalUnit> mOrganizationalUnits;
    private ArrayAdapter<OrganizationalUnit> mOrganizationalUnitsListViewAdapter;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.organizational_unit_picker_dialog_fragment_layout, container, false);

        // The window background is made transparent, so only the inflated layout's own background
        // shows. The title feature is removed before the view is returned, because requestFeature
        // only takes effect before the dialog's content is set.
        getDialog().getWindow().
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        mOrganizationalUnitsListView = (ListView) view.findViewById(R.id.organizational_unit_picker_dialog_fragment_listview);
        // The adapter below wraps this same instance. Clearing and refilling it in the load
        // callback is what changes the rows shown.
        mOrganizationalUnits = new ArrayList<OrganizationalUnit>();

        mSaveButton = (TextView) view.findViewById(R.id.organizational_unit_picker_dialog_fragment_save_button);
        progressBar = (ProgressBar) view.findViewById(R.id.organizational_unit_picker_dialog_fragment_progress_bar);

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ESSParentActivity) getActivity()).showProgressDialog();
                // With nothing checked, no request is sent and a validation error is reported
                // instead.
                if (getCheckedItemCount(mOrganizationalUnitsListView) > 0) {

                    final ArrayList<UUID> unitsIDs = new ArrayList<UUID>();

                    // The sparse array can hold false entries for rows that were checked and then
                    // unchecked, so each value is tested. For example, keys {0,1,2} with values
                    // {true,false,true} yield the IDs of items 0 and 2.
                    SparseBooleanArray checked = mOrganizationalUnitsListView.
                            getCheckedItemPositions();
                    for (int i = 0; i < checked.size(); i++) {
                        if (checked.valueAt(i)) {
                            int pos = checked.keyAt(i);
                            unitsIDs.add(((OrganizationalUnit)
                                    mOrganizationalUnitsListView.getAdapter().getItem(pos)).getOrganizationalUnitID());
                        }

                    }
                    // unitsIDs is final so the callback can store exactly the list that was sent.
                    ESSApplication.getHTTPRequestsHandler().changeSelectedOrganizationalUnits(unitsIDs, new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // Only an accepted response updates and saves the preferences, clears
                            // pending croutons and closes the dialog. Otherwise only the progress
                            // dialog is hidden and the picker stays open.
                            if (JSONResponseHelper.processChangeSelectedOrganizationalUnitsResponse(response)) {
                                OrganizationalUnitPreferences.setSelectedOrganizationalUnits(unitsIDs);
                                OrganizationalUnitPreferences.save(getActivity());
                                Crouton.cancelAllCroutons();

                                dismiss();
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                            } else {
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // The callback can arrive after the fragment has left its activity, so
                            // the activity is checked before it is cast.
                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    });

                } else {
                    ESSApplication.notifyForError(getString(R.string.organizational_unit_picker_dialog_fragment_validation_text));
                }

            }
        });

        // Each row gets the checkable selector as its background so its checked state is visible.
        // Below API 16 the older setBackgroundDrawable is used, because setBackground was added in
        // API 16.
        mOrganizationalUnitsListViewAdapter = new ArrayAdapter<OrganizationalUnit>
                (getActivity(), R.layout.organizational_unit_picker_dialog_fragment_list_item, mOrganizationalUnits) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (Build.VERSION.SDK_INT < 16)
                    view.setBackgroundDrawable(getResources().getDrawable((R.drawable.half_screen_checkable_layout_selector)));
                else
                    view.setBackground((getResources().getDrawable((R.drawable.half_screen_checkable_layout_selector))));
                TextView titleTextView = (TextView) view.findViewById(R.id.organizational_unit_picker_dialog_fragment_list_item_text_view);
                titleTextView.setTextColor(getResources().getColor(R.color.belratro_blue));
                return view;
            }

        };
        // Multiple choice mode is what makes getCheckedItemPositions track several checked rows at
        // once.
        mOrganizationalUnitsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mOrganizationalUnitsListView.setAdapter(mOrganizationalUnitsListViewAdapter);

        // The progress bar stays visible until the load callback hides it, on both success and
        // failure.
        showProgressBar();
        ESSApplication.getHTTPRequestsHandler().getAvailableOrganizationalUnits(new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {

                ArrayList<OrganizationalUnit> organizationalUnits = JSONResponseHelper.
                        processGetAvailableOrganizationalUnitsResponse(response);

                // A null parse result leaves the current list and check states as they are.
                if (organizationalUnits != null) {
                    mOrganizationalUnits.clear();
                    mOrganizationalUnits.addAll(organizationalUnits);
                    mOrganizationalUnitsListViewAdapter.notifyDataSetChanged();



                   // Positions from the fetched list match list view positions, because
                   // mOrganizationalUnits was just filled with the same items in the same order.
                   for (OrganizationalUnit unit: organizationalUnits) {
                       if(OrganizationalUnitPreferences.SelectedOrganizationalUnits().contains(unit.getOrganizationalUnitID()))
                           mOrganizationalUnitsListView.setItemChecked(organizationalUnits.indexOf(unit),true);
                    }

                }
                hideProgressBar();
            }

            @Override
            public void onFailure() {
                hideProgressBar();
            }
        });

        return view;
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * From API 11 the ListView's own count is used. Older versions scan every position, so five
     * rows with rows 1 and 3 checked return 2.
     */
    public static int getCheckedItemCount(ListView listView) {
        if (Build.VERSION.SDK_INT >= 11) {
            return listView.getCheckedItemCount();
        } else {
            int count = 0;
            for (int i = listView.getCount() - 1; i >= 0; i--) {
                if (listView.isItemChecked(i)) {
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // DialogFragment has no dialog when it is not shown as a dialog, and then there is no
        // window to style.
        if (getDialog() == null)
            return;

        getDialog().getWindow().setWindowAnimations(R.style.OUAnimation);

        // The height is half of what the activity reports, so a screen height of 1920 gives 960.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ((ESSParentActivity) getActivity()).getScreenHeight() / 2);

    }
}
