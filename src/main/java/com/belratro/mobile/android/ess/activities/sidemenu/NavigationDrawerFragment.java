/*
 * Builds the side navigation menu from the side_menu layout and shows each optional entry only
 * when the matching ESSPreferences permission allows it. Every tap is forwarded to the hosting
 * activity through NavigationDrawerCallbacks, which onAttach requires the activity to implement.
 * The activity must call setUp with the drawer container id and its DrawerLayout before
 * setDrawerLockMode, closeDrawer, setDrawerIndicatorEnabled, onConfigurationChanged or
 * onOptionsItemSelected, all of which use the fields setUp fills. setUp ties an
 * ActionBarDrawerToggle to the activity's toolbar. Whether the user has ever opened the drawer is
 * kept in default shared preferences, and the selected position survives recreation through the
 * saved instance state.
 */
package com.belratro.mobile.android.ess.activities.sidemenu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.OrganizationalUnitPreferences;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends ESSParentFragment implements View.OnClickListener {

    /**
     * Bundle key under which mCurrentSelectedPosition is saved and restored.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Shared preferences key, set to true the first time the drawer is opened and never cleared in
     * this class.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Hosting activity seen as its callback interface; null after detach, which makes onClick drop
     * taps.
     */
    private NavigationDrawerCallbacks mCallbacks;

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    /**
     * Inflated menu root, which is also the view this fragment returns and whose children carry
     * the click listeners.
     */
    private LinearLayout mDrawerListView;
    /**
     * Drawer child view inside mDrawerLayout, looked up in setUp and used to ask whether the
     * drawer is open.
     */
    private View mFragmentContainerView;

    /**
     * Saved in onSaveInstanceState and restored in onCreate; defaults to 0 on a fresh start.
     */
    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;

    public NavigationDrawerFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flag is read here so onDrawerOpened knows whether it still has to persist the first
        // opening.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment would not receive onOptionsItemSelected, and the toggle below
        // would never see home-button taps.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout root must be a LinearLayout, or this cast throws.
        mDrawerListView = (LinearLayout) inflater.inflate(R.layout.side_menu, container, false);

        TextView displayName = mDrawerListView.findViewById(R.id.side_menu_display_name);
        displayName.setText(ESSPreferences.EmployeeName());

        // Display name is always shown, but taps reach the activity only when the profile
        // permission is granted.
        if (ESSPreferences.CanSeeEmployeeProfile()){
            displayName.setOnClickListener(this);
        }

        // Schedule entry is always active. Each optional entry below either gets this fragment as
        // its listener or is set to GONE, so hidden entries take no space in the menu.
        mDrawerListView.findViewById(R.id.side_menu_schedule_label).setOnClickListener(this);

        if (ESSPreferences.CanCallOff()) {
            mDrawerListView.findViewById(R.id.side_menu_call_off_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_call_off_label).setVisibility(View.GONE);
        }

        if (ESSPreferences.CanRequestLeave()) {
            mDrawerListView.findViewById(R.id.side_menu_request_leave_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_request_leave_label).setVisibility(View.GONE);
        }

        if (ESSPreferences.CanPunch()){
            mDrawerListView.findViewById(R.id.side_menu_punch_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_punch_label).setVisibility(View.GONE);
        }

        if (ESSPreferences.CanSeeBidLines()){
            mDrawerListView.findViewById(R.id.side_menu_bid_lines_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_bid_lines_label).setVisibility(View.GONE);
        }

        if (ESSPreferences.CanSeeTeamSchedule()){
            mDrawerListView.findViewById(R.id.side_menu_team_schedule_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_team_schedule_label).setVisibility(View.GONE);
        }

        if (ESSPreferences.CanSeeTeamActivity()){
            mDrawerListView.findViewById(R.id.side_menu_team_activity_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_team_activity_label).setVisibility(View.GONE);
        }

        if (ESSPreferences.CanSeeAttestation()){
            mDrawerListView.findViewById(R.id.side_menu_attestation_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_attestation_label).setVisibility(View.GONE);
        }

        // Picker visibility combines the permission with the number of organizational units; see
        // canSeeOrganizationalUnitPicker.
        if (canSeeOrganizationalUnitPicker()){
            mDrawerListView.findViewById(R.id.side_menu_organizational_unit_picker_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_organizational_unit_picker_label).setVisibility(View.GONE);
        }

        if (ESSPreferences.CanSeeVacationPlanning()){
            mDrawerListView.findViewById(R.id.side_menu_vacation_planning_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_vacation_planning_label).setVisibility(View.GONE);
        }

        if (ESSPreferences.CanSeeMessagesInbox()){
            mDrawerListView.findViewById(R.id.side_menu_messages_inbox_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_messages_inbox_label).setVisibility(View.GONE);
        }

        if (ESSPreferences.CanSeeJobSwapping()){
            mDrawerListView.findViewById(R.id.side_menu_job_swapping_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_job_swapping_label).setVisibility(View.GONE);
        }

        if (ESSPreferences.CanSeeAdHocVolunteering()){
            mDrawerListView.findViewById(R.id.side_menu_ad_hoc_volunteering_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_ad_hoc_volunteering_label).setVisibility(View.GONE);
        }

        if (ESSPreferences.CanSeePreferenceForms()){
            mDrawerListView.findViewById(R.id.side_menu_preference_forms_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_preference_forms_label).setVisibility(View.GONE);
        }

        if (ESSPreferences.CanSeeTimesheetAnywhere()){
            mDrawerListView.findViewById(R.id.side_menu_timesheet_anywhere_label).setOnClickListener(this);
        } else {
            mDrawerListView.findViewById(R.id.side_menu_timesheet_anywhere_label).setVisibility(View.GONE);
        }

        // Help, logout and about entries are always active regardless of permissions.
        mDrawerListView.findViewById(R.id.side_menu_help_label).setOnClickListener(this);
        mDrawerListView.findViewById(R.id.side_menu_logout_label).setOnClickListener(this);
        mDrawerListView.findViewById(R.id.side_menu_about_label).setOnClickListener(this);

        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, when mDrawerLayout is still null.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void setDrawerLockMode(int lockMode){
        mDrawerLayout.setDrawerLockMode(lockMode);
    }

    private void selectItem(int position) {
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Container id is looked up in the activity, not in this fragment's view, because the
        // drawer child belongs to the activity layout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        (mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, (Toolbar) getActivity().findViewById(R.id.calendar_list_activity_toolbar), R.string.calendar_list_call_off_mode_ok_button, R.string.calendar_list_call_off_mode_no_events_to_call_off) {

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity
                // would be null; the guard returns before using it.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // First manual opening is persisted with commit, which writes synchronously, so
                // later launches start with the flag already true.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).commit();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        }).setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Registers the toggle so it receives open, close and slide events and can run the
        // overrides above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void onAttach(Activity activity) throws ClassCastException {
        super.onAttach(activity);
        try {
            // Throws a ClassCastException with a clearer message when the activity does not
            // implement the callbacks.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later taps are ignored instead of reaching an activity that is no longer
        // attached.
        mCallbacks = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Forwarded so the toggle can adjust its icon to the new configuration.
        mDrawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps that open or close the drawer; other items fall
        // through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        // Cast requires an AppCompatActivity host.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onClick(View view) {
        if (mCallbacks != null) {
            // A single handler serves every entry; the activity tells entries apart by the view it
            // is given.
            mCallbacks.onNavigationDrawerItemSelected(view);
        }
    }

    /**
     * The picker is shown when the selector permission is granted, unless exactly one unit is
     * available and it is selected. With the permission, one selected of one available gives
     * false, and one selected of three available gives true. Without the permission it is always
     * false.
     */
    public boolean canSeeOrganizationalUnitPicker(){
        if (ESSPreferences.CanSeeOrganizationalUnitSelector()){
            if (OrganizationalUnitPreferences.SelectedOrganizationalUnits().size() == 1 && OrganizationalUnitPreferences.AvailableOrganizationalUnits().size() == 1){
                return false;
            }
            return true;
        }
        return false;
    }

    public void setDrawerIndicatorEnabled(boolean isEnabled) {
        mDrawerToggle.setDrawerIndicatorEnabled(isEnabled);
        // syncState redraws the navigation icon at once after the indicator is switched.
        mDrawerToggle.syncState();
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawers();
    }

    /**
     * Implemented by the hosting activity; receives the tapped menu view for every click this
     * fragment handles.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(View view);
    }
}
