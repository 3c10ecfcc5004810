package com.belratro.mobile.android.ess.activities.calendarlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.about.AboutFragment;
import com.belratro.mobile.android.ess.activities.adhocvolunteering.AdHocVolunteeringFragment;
import com.belratro.mobile.android.ess.activities.attestation.PayPeriodsFragment;
import com.belratro.mobile.android.ess.activities.bidlines.BidLinesFragment;
import com.belratro.mobile.android.ess.activities.employeeprofile.EmployeeProfileFragment;
import com.belratro.mobile.android.ess.activities.help.HelpFragment;
import com.belratro.mobile.android.ess.activities.login.LoginScreenActivity;
import com.belratro.mobile.android.ess.activities.messages.FCMHandler;
import com.belratro.mobile.android.ess.activities.messages.MessagesDialogFragment;
import com.belratro.mobile.android.ess.activities.messages.MessagesListDialogFragment;
import com.belratro.mobile.android.ess.activities.messages.messagesinbox.MessagesInboxFragment;
import com.belratro.mobile.android.ess.activities.preferenceforms.PreferenceFormsFragment;
import com.belratro.mobile.android.ess.activities.punching.PunchListFragment;
import com.belratro.mobile.android.ess.activities.requestleave.RequestLeaveFragment;
import com.belratro.mobile.android.ess.activities.sidemenu.NavigationDrawerFragment;
import com.belratro.mobile.android.ess.activities.swapping.JobSwappingViewPagerFragment;
import com.belratro.mobile.android.ess.activities.teamactivity.TeamActivityFragment;
import com.belratro.mobile.android.ess.activities.teamschedule.TeamScheduleFragment;
import com.belratro.mobile.android.ess.activities.timecards.TimeCardPeriodsListFragment;
import com.belratro.mobile.android.ess.activities.vacationplanning.VacationPlanningFragment;
import com.belratro.mobile.android.ess.constants.ESSConstants;
import com.belratro.mobile.android.ess.controls.OrganizationalUnitPickerDialogFragment;
import com.belratro.mobile.android.ess.datamodel.Message;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.OrganizationalUnitPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.GetMessagesResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.LogOutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.openid.appauth.AuthState;

import org.json.JSONObject;

/**
 * Purpose: The "Main Hub" of the application. Hosts the calendar, team schedule, job swapping etc.
 */
public class CalendarListActivity extends ESSParentActivity implements  NavigationDrawerFragment.NavigationDrawerCallbacks
{
    /**
     * These tag strings are also used as back-stack entry names; the drawer handler compares the
     * front entry's name against them, so a screen pushed under a different name is never seen as
     * already in front and gets stacked again.
     */
    public static final String CALENDAR_LIST_FRAGMENT = "calendarListFragment";
    public static final String CALENDAR_LIST_VIEW_PAGER_FRAGMENT = "calendarListViewPager";
    public static final String MESSAGES_INBOX_FRAGMENT = "messagesInboxFragment";

    private static final String AD_HOC_VOLUNTEERING_FRAGMENT = "adHocVolunteeringFragment";

    public static final String EVENT_DETAILS_FRAGMENT = "eventDetailsFragment";
    private static final String ABOUT_FRAGMENT = "aboutFragment";
    private static final String REQUEST_LEAVE_FRAGMENT = "requestLeaveFragment";
    private static final String BID_LINES_FRAGMENT = "bidLinesFragment";
    private static final String JOB_SWAPPING_FRAGMENT = "jobSwappingFragment";
    private static final String PUNCH_FRAGMENT = "punchFragment";
    private static final String HELP_FRAGMENT = "helpFragment";
    private static final String TEAM_SCHEDULE_FRAGMENT = "teamScheduleFragment";
    private static final String TEAM_ACTIVITY_FRAGMENT = "teamActivityFragment";
    private static final String PAY_PERIODS_FRAGMENT = "payPeriodsFragment";
    private static final String VACATION_PLANNING_FRAGMENT = "vacationPlanningFragment";

    public static final int AUTH_LOGOUT_CODE = 102;
    public static final String BID_LINE_DETAILS_FRAGMENT = "bidLineDetailsFragment";

    public static final String MESSAGES_LIST_FRAGMENT = "messagesListFragment";
    public static final String VOLUNTEERING_MANAGEMENT_FRAGMENT = "volunteeringManagementFragment";

    /**
     * Receives messages that presentMessage routes to the calendar while the view pager is in
     * front on its first page; while this is null, those messages are dropped and no dialog is
     * shown.
     */
    private OnMessageFromMessagesListSelectedListener messageFromMessagesListSelectedListener;

    /**
     * Called by getNotificationMessage when a fetched message is not to be presented, once its
     * assignment or leave data has loaded; while this is null that notification is skipped.
     */
    private OnPushNotificationReceivedListener pushNotificationReceivedListener;
    /**
     * Whether or not the messages icon on the action bar is supposed to be hidden (needed because the
     * onPrepareOptionsMenu method doesn't get called only when the options menu needs to be updated.
     */
    private boolean mMessagesIconHidden = false;


    /**
     * Found in onCreate from the layout; every action bar mode method, onBackPressed and the
     * drawer handler dereference it, so none of them may run before onCreate has set it.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Reassigned each time a new view pager is created in onCreate or from the drawer; it keeps
     * only the most recently created instance.
     */
    private CalendarListViewPager calendarListViewPager;
    /**
     * Created once in onCreate and reused for every show and dismiss from the messages icon and
     * from onBackPressed; messages picked in it are routed through presentMessage.
     */
    private MessagesListDialogFragment messagesListFragment;
    /**
     * Found in onCreateOptionsMenu and null until the menu is built; while null,
     * updateUnreadNotificationsCount only stores the count and getUnreadNotificationsCount returns
     * 0.
     */
    private TextView messagesBadgeTextView;
    /**
     * Shared by all navigation paths; each one begins a fresh transaction before adding to it,
     * because a committed transaction can't be reused.
     */
    private FragmentTransaction fragmentTransaction=null;
    private JobSwappingViewPagerFragment jobSwappingViewPagerFragment;
    private AdHocVolunteeringFragment adHocVolunteeringFragment;
    /**
     * Set in onCreate; setToolbarTitle dereferences it, so titles can only be set after onCreate.
     */
    private Toolbar mToolBar;

    /**
     * Keeps a single listener; a later call replaces the earlier one, and passing null turns
     * notification off.
     */
    public void setOnPushNotificationReceivedListener(OnPushNotificationReceivedListener pushNotificationReceivedListener)
    {
        this.pushNotificationReceivedListener = pushNotificationReceivedListener;
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one, and passing null makes
     * presentMessage drop calendar-bound messages.
     */
    public void setOnMessageFromMessagesListSelectedListener(OnMessageFromMessagesListSelectedListener messageFromMessagesListSelectedListener)
    {
        this.messageFromMessagesListSelectedListener = messageFromMessagesListSelectedListener;
    }

    /**
     * Sets up the toolbar, the navigation drawer and the first fragment, which depends on the message the activity
     * was opened for.
     *  @param bundle If the activity is being re-initialized after previously being shut down then this Bundle
*                contains the data it most recently supplied in onSaveInstanceState(Bundle). Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle bundle)
    {

        super.onCreate(bundle);
        // The AsyncTask reads the stored token timestamps off the main thread; the Firebase token
        // and the server registration arrive later through callbacks.
        new registerDeviceForNotifications().execute();
        // The dialog and its click listener are set up before any menu exists, so the messages
        // icon always has a dialog to show or dismiss.
        messagesListFragment = new MessagesListDialogFragment();
        messagesListFragment.setOnMessageFromMessageListClickedListener(new MessagesListDialogFragment.OnMessageFromMessageListClickedListener()
        {
            @Override
            public void OnMessageFromMessageListClicked(Message message)
            {
                presentMessage(message);
            }
        });
        // The layout has to be inflated before the toolbar, the drawer fragment and the drawer
        // layout below can be looked up.
        setContentView(R.layout.parent_activity);
        mToolBar = (Toolbar) findViewById(R.id.calendar_list_activity_toolbar);
        setSupportActionBar(mToolBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The default up arrow is swapped for the back-button drawable, tinted white with SRC_ATOP
        // so only its opaque pixels take the color.
        Drawable indicator = getResources().getDrawable(R.drawable.toolbar_back_button);
        indicator.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(indicator);

        // Set up the drawer.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Binds the drawer fragment to the DrawerLayout; the closeDrawer, lock mode and indicator
        // calls made later on this fragment depend on that binding.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));


        // The request is asynchronous; if the menu isn't built when it returns, the count is only
        // saved to preferences and shown later from onCreateOptionsMenu.
        getMessages(); //Get the unread messages count so we can show a badge on the messages icon on the action bar

        // One transaction is used by whichever branch below adds the first screen.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Both messageID and sourceID extras must be present to open from a message; if either one
        // is missing, the default calendar view pager is shown.
        if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().getString("messageID")!=null&&getIntent().getExtras().getString("sourceID")!=null)
        {
            try
            {
                // A malformed sourceID makes UUID.fromString throw, and that lands in the catch
                // below before this branch commits anything.
                UUID sourceId = UUID.fromString(getIntent().getExtras().getString("sourceID"));

                // A bid-line-activated message opens the bid lines screen directly; this path
                // doesn't set the toolbar title.
                if (sourceId.equals(ESSConstants.MESSAGE_SOURCE_ID_BID_LINE_ACTIVATED))
                {
                    BidLinesFragment bidLinesFragment = new BidLinesFragment();
                    fragmentTransaction.add(R.id.calendar_list_activity_root_layout, bidLinesFragment, BID_LINES_FRAGMENT);
                    fragmentTransaction.addToBackStack(BID_LINES_FRAGMENT);
                    fragmentTransaction.commit();
                }
                else
                {
                    calendarListViewPager = new CalendarListViewPager();
                    Bundle args = new Bundle();
                    // Only the message ID is forwarded to the view pager as an argument; the
                    // source ID is dropped here.
                    args.putString("messageID", getIntent().getExtras().getString("messageID"));
                    calendarListViewPager.setArguments(args);
                    fragmentTransaction.add(R.id.calendar_list_activity_root_layout, calendarListViewPager, CALENDAR_LIST_VIEW_PAGER_FRAGMENT);
                    fragmentTransaction.addToBackStack(CALENDAR_LIST_VIEW_PAGER_FRAGMENT);
                    setToolbarTitle(getString(R.string.calendar_list_title));
                    fragmentTransaction.commit();

                }
                // Removing both extras means later reads of getIntent() in this instance don't see
                // the message again.
                getIntent().removeExtra("messageID");
                getIntent().removeExtra("sourceID");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }
        else
        {
            // Default start when the activity wasn't opened for a message: the calendar view pager
            // on the back stack and the calendar title on the toolbar.
            calendarListViewPager = new CalendarListViewPager();
            fragmentTransaction.add(R.id.calendar_list_activity_root_layout, calendarListViewPager, CALENDAR_LIST_VIEW_PAGER_FRAGMENT);
            fragmentTransaction.addToBackStack(CALENDAR_LIST_VIEW_PAGER_FRAGMENT);
            setToolbarTitle(getString(R.string.calendar_list_title));
            fragmentTransaction.commit();
        }



    }

    /**
     * If there are previous fragments waiting in the navigation backstack, pops a fragment there and
     * moves back to the previous destination. Otherwise it simply exits the activity. Results of any activities
     * that were launched by this one are propagated forward.
     */
   public void onBackPressed()
    {
        // Back is handled in order: close an open drawer first, then dismiss a visible messages
        // list, and only then work on the back stack.
        if (mNavigationDrawerFragment.isDrawerOpen())
        {
            mNavigationDrawerFragment.closeDrawer();
        }
        else if(messagesListFragment.isVisible())
        {
            messagesListFragment.dismiss();
        }
        // Want to pop back to the last position in the calendar list ViewPager, not to the last calendar list fragment. Tricky stuff.
        else if (getSupportFragmentManager().getBackStackEntryCount() <= 1)
        {
            getSupportFragmentManager().popBackStack();

            super.onBackPressed();
        }
        else
        {
            // The second-to-last entry is the one that will be in front after the pop, and its
            // name is used as a tag lookup. Example: with a stack of [calendarListViewPager,
            // helpFragment] the count is 2, so index 0 gives the view pager.
            FragmentManager.BackStackEntry second_to_last_backstack = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2);
            // Relies on every fragment found under a back-stack name extending ESSParentFragment;
            // any other type makes this cast throw.
            ESSParentFragment frag = (ESSParentFragment)getSupportFragmentManager().findFragmentByTag(second_to_last_backstack.getName());
            // Null when no fragment carries that name as its tag; then the entry is simply popped
            // with no resume hook.
            if (frag != null)
            {
                getSupportFragmentManager().popBackStack();
                // popBackStack is asynchronous, so this hook runs before the pop has actually been
                // carried out.
                frag.onFragmentResume();
            }
            else
            {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Callback when user chooses an option from the navigation drawer.
     *  @param v View for the ListView item chosen.
     *
     * The view for the list item is passed in so we can extract the actual label of the text view inside the element (although not currently used).
     */
    public void onNavigationDrawerItemSelected(View v)
    {
        try
        {
            // The front screen is the last back-stack entry; with an empty stack, index -1 throws
            // and the catch below reports an error.
            FragmentManager.BackStackEntry inFrontFragment =
                    getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);

            // Most cases share one pattern: if the front entry already has the target name, only
            // close the drawer; otherwise place a new fragment under that tag and push it under
            // the same name.
            switch(v.getId())
            {
                case R.id.side_menu_about_label:
                {
                    // Names are compared ignoring case, so the tag constants must stay distinct
                    // apart from case.
                    if(inFrontFragment.getName().equalsIgnoreCase(ABOUT_FRAGMENT)) {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    AboutFragment aboutFragment = new AboutFragment();
                    // About is added on top rather than replacing, so the screen beneath stays
                    // attached with its view under it.
                    fragmentTransaction.add(R.id.calendar_list_activity_root_layout, aboutFragment, ABOUT_FRAGMENT);
                    fragmentTransaction.addToBackStack(ABOUT_FRAGMENT);
                    fragmentTransaction.commit();
                }
                    break;
                case R.id.side_menu_request_leave_label:

                    if(inFrontFragment.getName().equalsIgnoreCase(REQUEST_LEAVE_FRAGMENT))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    RequestLeaveFragment requestLeaveFrag = new RequestLeaveFragment();
                    // replace removes whatever is in the container, and popping this entry later
                    // brings that fragment back.
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, requestLeaveFrag,REQUEST_LEAVE_FRAGMENT);
                    fragmentTransaction.addToBackStack(REQUEST_LEAVE_FRAGMENT);
                    fragmentTransaction.commit();

                    break;
                case R.id.side_menu_vacation_planning_label:
                {
                    if (inFrontFragment.getName().equalsIgnoreCase(VACATION_PLANNING_FRAGMENT)) {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    VacationPlanningFragment vacationPlanningFragment = new VacationPlanningFragment();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, vacationPlanningFragment, VACATION_PLANNING_FRAGMENT);
                    fragmentTransaction.addToBackStack(VACATION_PLANNING_FRAGMENT);
                    fragmentTransaction.commit();
                }
                break;
                case R.id.side_menu_schedule_label:

                    if(inFrontFragment.getName().equalsIgnoreCase(CALENDAR_LIST_VIEW_PAGER_FRAGMENT))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // A new pager instance is created on each switch back to the schedule, and the
                    // field is updated to point at it.
                    calendarListViewPager = new CalendarListViewPager();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, calendarListViewPager,CALENDAR_LIST_VIEW_PAGER_FRAGMENT);
                    fragmentTransaction.addToBackStack(CALENDAR_LIST_VIEW_PAGER_FRAGMENT);
                    fragmentTransaction.commit();

                    break;
                case R.id.side_menu_bid_lines_label:

                    if(inFrontFragment.getName().equalsIgnoreCase(BID_LINES_FRAGMENT))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    BidLinesFragment bidLinesFragment = new BidLinesFragment();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, bidLinesFragment,BID_LINES_FRAGMENT);
                    fragmentTransaction.addToBackStack(BID_LINES_FRAGMENT);
                    fragmentTransaction.commit();

                    break;


                case R.id.side_menu_job_swapping_label:

                    if(inFrontFragment.getName().equalsIgnoreCase(JOB_SWAPPING_FRAGMENT))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    jobSwappingViewPagerFragment = new JobSwappingViewPagerFragment();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, jobSwappingViewPagerFragment, JOB_SWAPPING_FRAGMENT);
                    fragmentTransaction.addToBackStack(JOB_SWAPPING_FRAGMENT);
                    fragmentTransaction.commit();

                    break;
                case R.id.side_menu_ad_hoc_volunteering_label:
                    if(inFrontFragment.getName().equalsIgnoreCase(AD_HOC_VOLUNTEERING_FRAGMENT))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    adHocVolunteeringFragment = new AdHocVolunteeringFragment();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, adHocVolunteeringFragment, AD_HOC_VOLUNTEERING_FRAGMENT);
                    fragmentTransaction.addToBackStack(AD_HOC_VOLUNTEERING_FRAGMENT);
                    fragmentTransaction.commit();
                    break;

                // Unlike the other cases there is no check against the front entry, so each
                // selection pushes a new calendar list.
                case R.id.side_menu_call_off_label:
                    //In the calendar list, the call off mode isn't a separate mode in another fragment
                    // like punch, rather it just reloads the calendar list in call off mode.
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    CalendarListFragment calendarListFragment = new CalendarListFragment();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, calendarListFragment, CALENDAR_LIST_FRAGMENT);
                    // Set inCallOffMode to true so the fragment starts in call off mode.
                    Bundle args = new Bundle();
                    args.putBoolean("inCallOffMode", true);
                    // Arguments can still be set after replace because the fragment isn't created
                    // until the committed transaction runs.
                    calendarListFragment.setArguments(args);
                    fragmentTransaction.addToBackStack(CALENDAR_LIST_FRAGMENT);
                    fragmentTransaction.commit();
                    break;

                case R.id.side_menu_help_label:
                    if(inFrontFragment.getName().equalsIgnoreCase(HELP_FRAGMENT))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    HelpFragment helpFragment = new HelpFragment();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, helpFragment, HELP_FRAGMENT);
                    fragmentTransaction.addToBackStack(HELP_FRAGMENT);
                    fragmentTransaction.commit();

                    break;

                case R.id.side_menu_punch_label:

                    if(inFrontFragment.getName().equalsIgnoreCase(PUNCH_FRAGMENT))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                   }
                   fragmentTransaction = getSupportFragmentManager().beginTransaction();
                   PunchListFragment punchListFragment = new PunchListFragment();
                   fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, punchListFragment, PUNCH_FRAGMENT);
                   fragmentTransaction.addToBackStack(PUNCH_FRAGMENT);
                   fragmentTransaction.commit();

                 break;
                case R.id.side_menu_attestation_label:
                {
                    if (inFrontFragment.getName().equalsIgnoreCase(PAY_PERIODS_FRAGMENT)) {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    PayPeriodsFragment payPeriodsFragment = new PayPeriodsFragment();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, payPeriodsFragment, PAY_PERIODS_FRAGMENT);
                    fragmentTransaction.addToBackStack(PAY_PERIODS_FRAGMENT);
                    fragmentTransaction.commit();
                }
                break;
                case R.id.side_menu_messages_inbox_label:

                    if(inFrontFragment.getName().equalsIgnoreCase(MESSAGES_INBOX_FRAGMENT))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    MessagesInboxFragment messagesInboxFragment = new MessagesInboxFragment();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, messagesInboxFragment, MESSAGES_INBOX_FRAGMENT);
                    fragmentTransaction.addToBackStack(MESSAGES_INBOX_FRAGMENT);
                    fragmentTransaction.commit();

                break;
                case R.id.side_menu_logout_label:
                    // Logout runs on a background task; the closeDrawer call after the switch
                    // still runs right away.
                    new LogOutFromApplication().execute();
                break;
                case R.id.side_menu_display_name:

                    // This tag has no shared constant, so the literal here must match the one used
                    // for add and addToBackStack below exactly, apart from case.
                    if(inFrontFragment.getName().equalsIgnoreCase("EMPLOYEE_PROFILE_FRAGMENT"))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    EmployeeProfileFragment employeeProfileFragment = new EmployeeProfileFragment();
                    // Like About, the profile is added over the current screen rather than
                    // replacing it.
                    fragmentTransaction.add(R.id.calendar_list_activity_root_layout, employeeProfileFragment, "EMPLOYEE_PROFILE_FRAGMENT");
                    fragmentTransaction.addToBackStack("EMPLOYEE_PROFILE_FRAGMENT");
                    fragmentTransaction.commit();

                break;
                case R.id.side_menu_preference_forms_label:

                    if(inFrontFragment.getName().equalsIgnoreCase("PREFERENCE_FORMS_FRAGMENT"))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    PreferenceFormsFragment preferenceFormsFragment = new PreferenceFormsFragment();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, preferenceFormsFragment, "PREFERENCE_FORMS_FRAGMENT");
                    fragmentTransaction.addToBackStack("PREFERENCE_FORMS_FRAGMENT");
                    fragmentTransaction.commit();

                    break;
                case R.id.side_menu_team_schedule_label:

                    if(inFrontFragment.getName().equalsIgnoreCase(TEAM_SCHEDULE_FRAGMENT))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    TeamScheduleFragment teamScheduleFragment = new TeamScheduleFragment();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, teamScheduleFragment, TEAM_SCHEDULE_FRAGMENT);
                    fragmentTransaction.addToBackStack(TEAM_SCHEDULE_FRAGMENT);
                    fragmentTransaction.commit();

                break;
                case R.id.side_menu_team_activity_label:

                    if(inFrontFragment.getName().equalsIgnoreCase(TEAM_ACTIVITY_FRAGMENT))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    TeamActivityFragment teamActivityFragment = new TeamActivityFragment();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, teamActivityFragment, TEAM_ACTIVITY_FRAGMENT);
                    fragmentTransaction.addToBackStack(TEAM_ACTIVITY_FRAGMENT);
                    fragmentTransaction.commit();

                    break;
                case R.id.side_menu_timesheet_anywhere_label:

                    // The literal tag is checked here and used again for replace and
                    // addToBackStack, so all three must stay the same.
                    if(inFrontFragment.getName().equalsIgnoreCase("TimeCardPeriodsListFragment"))
                    {
                        mNavigationDrawerFragment.closeDrawer();
                        break;
                    }
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    TimeCardPeriodsListFragment timeCardPeriodsListFragment = new TimeCardPeriodsListFragment();
                    fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, timeCardPeriodsListFragment, "TimeCardPeriodsListFragment");
                    fragmentTransaction.addToBackStack("TimeCardPeriodsListFragment");
                    fragmentTransaction.commit();

                    break;
                case R.id.side_menu_organizational_unit_picker_label:
                    // Shown as a dialog instead of being placed in the container, so it gets no
                    // back-stack entry and skips the front-entry check.
                    OrganizationalUnitPickerDialogFragment organizationalUnitPickerDialogFragment = new OrganizationalUnitPickerDialogFragment();
                    organizationalUnitPickerDialogFragment.show(getSupportFragmentManager(), "OrganizationalUnitPickerDialogFragment");

                    break;

            }
            // Runs after every case, including those that already closed the drawer and the logout
            // case.
            mNavigationDrawerFragment.closeDrawer();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any failure here, an empty back stack included, is printed and passed to
            // notifyForError with a null argument; nothing is navigated.
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Sets the action bar to have just a left-side icon to go back, instead of the typical ESS mobile navigation drawer
     * button. Also disables the messages icon on the action bar.
     */
    public void setActionBarWithBackButtonOnly()
    {
        // The flag is set before invalidateOptionsMenu so the rebuilt menu in onCreateOptionsMenu
        // reads the new value.
        mMessagesIconHidden = true;
        invalidateOptionsMenu();
        // Turning the drawer indicator off lets the home-as-up indicator, the tinted back button
        // set below, show instead.
        mNavigationDrawerFragment.setDrawerIndicatorEnabled(false);
        //Customize the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable indicator = getResources().getDrawable(R.drawable.toolbar_back_button);
        indicator.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(indicator);
    }

    /**
     * Same back-button setup as setActionBarWithBackButtonOnly, but it clears mMessagesIconHidden
     * so the rebuilt menu shows the messages icon.
     */
    public void setActionBarWithBackButtonAndMessagesButton()
    {
        mMessagesIconHidden = false;
        invalidateOptionsMenu();
        mNavigationDrawerFragment.setDrawerIndicatorEnabled(false);
        //Customize the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable indicator = getResources().getDrawable(R.drawable.toolbar_back_button);
        indicator.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(indicator);
    }

    /**
     * Restores normal main hub mode where the navigation drawer icon is on the left and the message icon is on the right.
     */
    public void setActionBarWithSideMenuAndMessagesButton()
    {
        mMessagesIconHidden = false;
        invalidateOptionsMenu();
        // Only the drawer indicator is turned back on; the up indicator drawable set earlier is
        // left as it was.
        mNavigationDrawerFragment.setDrawerIndicatorEnabled(true);
    }

    /**
     * Sets the side menu indicator to be active and disables the messages button on the Action Bar.
     */
    public void setActionBarWithSideMenuOnly()
    {
        mMessagesIconHidden = true;
        invalidateOptionsMenu();
        mNavigationDrawerFragment.setDrawerIndicatorEnabled(true);
    }

    /**
     * Disables and enabled the side menu, depending on the parameter passed.
     * @param enabled Whether or not the side menu should be enabled.
     */
    public void setSideMenuEnabled(boolean enabled)
    {
        // LOCKED_CLOSED keeps the drawer shut and blocks opening it by swipe; the toolbar
        // indicator and the messages icon are not changed here.
        if(enabled == true)
        {
            mNavigationDrawerFragment.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        else
        {
            mNavigationDrawerFragment.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Sets whether or not the action bar drawer button and the messages button is enabled.
     * @param enabled Whether or not to enable them.
     */
    public void setActionBarButtonsEnabled(boolean enabled)
    {
        // Combines the three toggles: enabled means unlocked, messages icon shown and drawer
        // indicator on; disabled means locked closed, icon hidden and indicator off.
        if(enabled == true)
        {
            mNavigationDrawerFragment.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mMessagesIconHidden = false;
            invalidateOptionsMenu();
            mNavigationDrawerFragment.setDrawerIndicatorEnabled(true);
        }
        else
        {
            mNavigationDrawerFragment.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mMessagesIconHidden = true;
            invalidateOptionsMenu();
            mNavigationDrawerFragment.setDrawerIndicatorEnabled(false);
        }
    }
    /**
     * Updates the unread notification count badge on top of the messages icon on the ActionBar.
     */
    public void updateUnreadNotificationsCount(int newCount)
    {

        // Before the menu exists there is no badge view, so only the stored count below is
        // updated.
        if(messagesBadgeTextView !=null)
        {
            // Zero or a negative count hides the badge and clears its text; the empty text is what
            // getUnreadNotificationsCount reads back as 0.
            if(newCount > 0)
            {
                messagesBadgeTextView.setText(Integer.toString(newCount));
                messagesBadgeTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                messagesBadgeTextView.setVisibility(View.GONE);
                messagesBadgeTextView.setText("");
            }

        }

        //Save the count for later in the shared preferences so when the app is re-opened we can easily get it without requiring another HTTP request.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext()).edit();
        // Stored under "UnreadMessagesCount", which onCreateOptionsMenu reads to fill a newly
        // built badge.
        editor.putInt("UnreadMessagesCount", newCount);
        // commit writes synchronously on the calling thread and returns once the write is done.
        editor.commit();
    }

    /**
     * Gets the current number of unread messages.
     * @return The current number of messages unread.
     */
    public int getUnreadNotificationsCount()
    {
        // The count comes from the badge text, not from preferences, so it is 0 until the menu has
        // been built.
        if (messagesBadgeTextView == null)
        {
            return 0;
        }
        String textValue = messagesBadgeTextView.getText().toString();
        if(textValue.equalsIgnoreCase(""))
        {
            return 0;
        }
        else
        {
            // Parsing works because the badge text is only ever set to Integer.toString of a count
            // or to the empty string in this class.
            return Integer.parseInt(messagesBadgeTextView.getText().toString());
        }

    }
    /**
     * Gets the stored GCM Registration ID from the SharedPreferences.
     * @return Registration ID, or empty String if there is none yet.
     */
    private String getRegistrationId(Context context)
    {
        // Both the ID and its expiry time are read from default shared preferences through this
        // activity, under "GCMDeviceID" and "GCMExpirationDate".
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String registrationId = prefs.getString("GCMDeviceID", "");
        if (registrationId.length() == 0)
        {
            if (ESSLog.DEBUG)Log.d("ESS.Android", "GCM ID not found.");
            return "";
        }

        // An expired registration counts as no registration
        long expirationTime = prefs.getLong("GCMExpirationDate", -1);
        long currentTime = System.currentTimeMillis();
        // Example: with an expiry of 1000 ms and a current time of 2000 ms the check is true and
        // the empty string is returned.
        if (currentTime > expirationTime)
        {
            if (ESSLog.DEBUG)Log.d("ESS.Android", "GCM Registration Expired.");
            return "";
        }

        return registrationId;
    }

    /**
     * Queries the server to get more information about a message.
     * @param messageID The message ID of the message to get more details about.
     */
    public void getNotificationMessage(final UUID messageID, final boolean presentMessage)
    {
        // A null ID does nothing: no request is sent and the unread count is not changed.
        if(messageID != null)
        {
            ESSApplication.getHTTPRequestsHandler().getMessage(messageID, new HTTPResponseHandler()
            {
                @Override
                public void onSuccess(JSONObject response)
                {
                    // A response that doesn't parse to a message ends processing here, and the
                    // unread count is not bumped.
                    final Message message = JSONResponseHelper.processGetMessageResponse(response);
                    if (message != null)
                    {
                        // Assignment and laid-off messages load the assignment named in the
                        // message metadata before presenting or notifying.
                        if(message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_ASSIGNMENT_CREATED) ||
                           message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_ASSIGNMENT_MODIFIED) ||
                           message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_ASSIGNMENT_DELETED) ||
                           message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_ASSIGNMENT_ACCEPTED) ||
                           message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_ASSIGNMENT_DENIED) ||
                           message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_LAID_OFF_CREATED) ||
                           message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_LAID_OFF_REMOVED))
                        {
                            List<UUID> ids = new ArrayList<UUID>();

                            try
                            {
                                // optString falls back to an empty string when AssignmentID is
                                // missing, and UUID.fromString throws on that; the catch leaves
                                // the list empty so no request is sent.
                                ids.add(UUID.fromString(message.getMetadata().optString("AssignmentID", "")));
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            if(!ids.isEmpty()) {
                                ESSApplication.getHTTPRequestsHandler().getAssignments(ids, new HTTPResponseHandler() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        // Presenting or notifying waits until the assignment
                                        // response parses to a non-null result; if it doesn't,
                                        // nothing happens for this message.
                                        if (JSONResponseHelper.processGetAssignmentsResponse(response, true) != null) {
                                            //get the assignment behind this message and call the presenting method for this message.
                                            if (presentMessage == true) {

                                                presentMessage(message);
                                            }
                                            //otherwise notify the listener so the bid lines fragment and the calendar fragment can refresh
                                            else if(pushNotificationReceivedListener != null)
                                            {
                                                pushNotificationReceivedListener.OnPushNotificationReceived(message);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        else if(message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_LEAVE_APPROVED)  ||
                                message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_LEAVE_REJECTED)  ||
                                message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_LEAVE_REQUESTED) ||
                                message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_LEAVE_SUGGESTED) ||
                                message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_LEAVE_WITHDRAWN) ||
                                message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_LEAVE_MODIFIED) ||
                                message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_LEAVE_APPROVED_CANCELLATION_REQUESTED) ||
                                message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_LEAVE_APPROVED_CANCELLATION_APPROVED) ||
                                message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_LEAVE_REMOVED) ||
                                message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_CALL_OFF))
                        {
                            List<UUID> leaveGroupIDs = new ArrayList<UUID>();

                            try
                            {
                                // As with AssignmentID, a missing or malformed LeaveGroupID is
                                // caught, leaving the list empty and skipping the request.
                                leaveGroupIDs.add(UUID.fromString(message.getMetadata().optString("LeaveGroupID", "")));
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            if(!leaveGroupIDs.isEmpty())
                            {
                                ESSApplication.getHTTPRequestsHandler().getEmployeeLeaveRequests(leaveGroupIDs, true, new HTTPResponseHandler()
                                {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        // Presenting or notifying waits until the leave request
                                        // response parses to a non-null result.
                                        if (JSONResponseHelper.processGetEmployeeLeaveRequestsResponse(response, true) != null) {
                                            //get the employee leave request behind this message and call the presenting method for this message.
                                            if (presentMessage == true) {
                                                presentMessage(message);
                                            }
                                            //otherwise notify the listener so the bid lines fragment and the calendar fragment can refresh
                                            else if(pushNotificationReceivedListener != null)
                                            {
                                                pushNotificationReceivedListener.OnPushNotificationReceived(message);
                                            }
                                        }
                                    }
                                });
                            }

                        }
                        // Runs for every parsed message whatever its source, right after the
                        // follow-up request is sent rather than after it completes. Example: a
                        // badge showing 3 becomes 4, and 4 is saved to preferences.
                        updateUnreadNotificationsCount(getUnreadNotificationsCount() + 1);
                    }
                }
            });
        }
    }

    /**
     * Gets the messages to count the unread context and update the badge on the action bar.
     */
    public void getMessages()
    {
        // The badge total comes from the response's unread size, not from counting the returned
        // messages.
        ESSApplication.getHTTPRequestsHandler().getMessages(20, 0, new HTTPResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                GetMessagesResponse getMessagesResponse = JSONResponseHelper.processGetMessagesResponse(response);

                if (getMessagesResponse != null)
                {
                    updateUnreadNotificationsCount(getMessagesResponse.getUnreadSize());
                }
            }

            // On failure the badge and the stored count keep their previous values.
            @Override
            public void onFailure()
            {
                //just don't show any badge if the result is failure.
            }
        });
    }

    /**
     * Callback through which presentMessage passes calendar-bound messages to whoever registered
     * it with setOnMessageFromMessagesListSelectedListener.
     */
    public interface OnMessageFromMessagesListSelectedListener
    {
        public void OnMessageFromMessagesListSelected(Message message);
    }

    /**
     * Callback through which getNotificationMessage reports pushed messages whose assignment or
     * leave data has loaded, when they are not to be presented.
     */
    public interface OnPushNotificationReceivedListener
    {
        public void OnPushNotificationReceived(Message message);

    }

    /**
     * Depending on which fragment is in front at the moment, presents the message appropriately. If the calendar list
     * is in front, the calendar list handles it. A bid line activated message opens the bid lines fragment, unless it is
     * already in front. Otherwise a MessagesDialogFragment is displayed.
     * @param message The message to present.
     */
    public void presentMessage(Message message)
    {
        try
        {
            // The front screen is found by looking up the last back-stack entry's name as a
            // fragment tag.
            FragmentManager.BackStackEntry inFrontFragment =
                    getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
            Fragment frontFragment = getSupportFragmentManager().findFragmentByTag(inFrontFragment.getName());

            // Three routes: a non-bid-line message while the view pager shows its first page goes
            // to the listener; a bid-line message while bid lines isn't in front opens bid lines;
            // anything else gets a dialog. Example: a bid-line message with BidLinesFragment
            // already in front falls through to the dialog.
            if(!message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_BID_LINE_ACTIVATED) && frontFragment instanceof CalendarListViewPager &&
                    ((CalendarListViewPager) frontFragment).getCurrentItem() == 0)
            {
                //The calendar fragment is the current item in the ViewPager.
                //The CalendarListFragment will take care of showing the Message Details fragment for assignment and leave messages.

                if(((CalendarListViewPager) frontFragment).getCurrentItem() == 0)
                {
                    //Call the listener so the CalendarListFragment can handle the details fragment presentation.
                    if(messageFromMessagesListSelectedListener != null)
                    {
                        // With no listener registered the message is neither handed on nor shown
                        // in a dialog.
                        messageFromMessagesListSelectedListener.OnMessageFromMessagesListSelected(message);
                    }
                }
            }
            else if(!(frontFragment instanceof BidLinesFragment) && message.getSourceID().equals(ESSConstants.MESSAGE_SOURCE_ID_BID_LINE_ACTIVATED))
            {
                //If the user tapped on a "Your Bid Line is Active" message on the notification center and we are not already on the bid lines pane
                //navigate them to the bid lines screen.
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                BidLinesFragment bidLinesFragment = new BidLinesFragment();
                // replace empties the container and pushes bid lines, so back returns to the
                // screen that was in front.
                fragmentTransaction.replace(R.id.calendar_list_activity_root_layout, bidLinesFragment,BID_LINES_FRAGMENT);
                fragmentTransaction.addToBackStack(BID_LINES_FRAGMENT);
                fragmentTransaction.commit();
            }
            else
            {
                //Present the message in a dialog over the current fragment
                presentMessagesDialogFragmentForMessage(message);
            }
        }
        catch(Exception ex)
        {
            // Exceptions, including an empty back stack, are printed and swallowed, so nothing is
            // presented.
            ex.printStackTrace();
        }
    }

    /**
     * Shows a MessagesDialogFragment for the given message.
     */
    public void presentMessagesDialogFragmentForMessage(Message message)
    {
        MessagesDialogFragment messagesDialogFragment = new MessagesDialogFragment();
        Bundle args = new Bundle();
        // The message travels as a Parcelable argument, so the dialog can rebuild from it if it is
        // recreated.
        args.putParcelable("message", message);
        messagesDialogFragment.setArguments(args);
        // A new dialog is created on each call under the same tag, so repeated calls can show
        // several at once.
        messagesDialogFragment.show(getSupportFragmentManager(), "messageDialog");
    }

    /** Should return true if the user is configured in such a way as to have the ability to choose which organizational unit they are
     * working with */
    public boolean canSeeOrganizationalUnitPicker(){
        // Requires the selector permission plus more than one unit on either side. Example: 1
        // selected and 1 available gives false; 1 selected and 3 available gives true.
        return (ESSPreferences.CanSeeOrganizationalUnitSelector() && (OrganizationalUnitPreferences.SelectedOrganizationalUnits().size() != 1 || OrganizationalUnitPreferences.AvailableOrganizationalUnits().size() != 1));
    }
    /**
     * Inflates and populates the messages button on the Action Bar, and sets it to listen for clicks.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        /* Inflate the menu; this adds items to the action bar if it is present. */
        getMenuInflater().inflate(R.menu.parent_activity_menu, menu);

        // Runs on each rebuild triggered by invalidateOptionsMenu, so visibility and the badge are
        // set up again every time.
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);

            // Hide the "Send" button that's usually on the messages screen.
            if (item.getItemId() == R.id.calendar_list_activity_send_menu_item)
            {
                // The send item from the shared menu resource is hidden every time the menu is
                // built here.
                item.setVisible(false);
            }
            if (item.getItemId() == R.id.calendar_list_activity_messages_menu_item)
            {
                // Visibility follows mMessagesIconHidden as it stood when the menu was
                // invalidated.
                item.setVisible(!mMessagesIconHidden);

                // The icon uses an action view from the menu resource; if it is null, no click
                // listener is set and the badge field keeps its previous value.
                View menuItemView = MenuItemCompat.getActionView(item);

                // If there is a view, assign a click listener to it
                if (menuItemView != null)
                {
                    menuItemView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            //If the messages list dialog fragment isn't shown, pop it up. Otherwise dimiss it.
                            if(!messagesListFragment.isVisible())
                            {
                                // setStyle is called before show because a style only takes effect
                                // before the dialog is created.
                                messagesListFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Transparent);
                                messagesListFragment.show(getSupportFragmentManager(), MESSAGES_LIST_FRAGMENT);
                            }
                            else
                            {
                                messagesListFragment.dismiss();
                            }

                        }
                    });
                    int unreadMessagesCount = 0;

                    try {
                        // The stored count lets a rebuilt menu show the last known value without a
                        // new request; a read failure falls back to 0.
                        unreadMessagesCount = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext()).getInt("UnreadMessagesCount", 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        unreadMessagesCount = 0;
                    }
                    // The field now points at this menu's badge view, so later count updates reach
                    // the view that is actually on screen.
                    messagesBadgeTextView = (TextView) menuItemView.findViewById(R.id.action_bar_messages_badge_textview);

                    // With a count of 0 the badge keeps whatever visibility the layout gives it.
                    if(messagesBadgeTextView !=null && unreadMessagesCount >0 )
                    {
                        messagesBadgeTextView.setText(Integer.toString(unreadMessagesCount));
                        messagesBadgeTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Handles clicks on menu items in the Action Bar.
     *  @param item The menu item that was clicked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // All three home IDs go to onBackPressed, so the toolbar's back or up button acts like
            // the system back.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.home:
                onBackPressed();
                break;
            case R.id.homeAsUp:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sets up the BroadcastReceiver for receiving message IDs, and locks this activity to Portrait orientation.
     */
    @Override
    public void onResume()
    {
        // Portrait is requested on every resume, so the lock is applied again after any change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registered here and removed in onPause, so pushed message IDs are handled only while the
        // activity is in the foreground; the sender must broadcast this exact action string.
        LocalBroadcastManager.getInstance(this).registerReceiver(getNotificationMessage, new IntentFilter("com.belratro.mobile.android.ess.notifyParentToGetNotificationMessage"));
        super.onResume();
    }
    /**
     * Receives Message IDs for new notifications and uses those IDs to request more
     * details about the new messages.
     */
    private BroadcastReceiver getNotificationMessage = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts without a messageID extra are ignored; a malformed ID throws in
            // UUID.fromString and is caught below.
            if (intent.getExtras() != null && intent.getExtras().getString("messageID") != null) {
                try {
                    UUID notificationMessageID = UUID.fromString(intent.getExtras().getString("messageID"));
                    // false sends the loaded message to the push listener instead of presenting
                    // it.
                    getNotificationMessage(notificationMessageID, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Unregisters the BroadcastReceiver when the activity is no longer running.
     */
    @Override
    public void onPause()
    {
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getNotificationMessage);
        super.onPause();
    }

    public void setToolbarTitle(String title)
    {
        // A null title becomes a single space before it reaches the toolbar.
        if(title == null)
        {
            title = " ";
        }
        mToolBar.setTitle(title);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    // region Logout

    /**
     * The values required to be calling the revoke endpoints of the auth service
     */
    private static final String CLIENT_ID = "CLIENT_ID_PLACEHOLDER";
    private static final String CLIENT_SECRET = "CLIENT_SECRET_PLACEHOLDER";

    /**
     * Runs logout off the main thread; the HTTP handlers it calls need a Looper on that thread,
     * which is prepared if there isn't one.
     */
    private class LogOutFromApplication extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // The HTTP response handlers need a looper on the calling thread.
            if (Looper.myLooper() == null)
                Looper.prepare();
            // The new-infra path revokes tokens before the shared local logout; the other path
            // only does the local logout.
            if (ESSPreferences.IsNewInfra())
            {
                NewInfraLogout();
            }
            else
            {
                LogOut();
            }

            return null;
        }
    }

    private void NewInfraLogout()
    {
        // Revocation requests are only sent, never awaited, so LogOut goes ahead at once.
        RevokeTokens();
        LogOut();
    }

    private void RevokeTokens()
    {
        AuthState authState = ESSPreferences.AuthState();

        // With no stored AuthState nothing is revoked, but the caller still goes on to LogOut.
        if (authState == null)
        {
            return;
        }

        String accessToken = authState.getAccessToken();
        String refreshToken = authState.getRefreshToken();

        // Client ID and secret are joined with a colon and then Base64-encoded into a basic
        // authorization header for the revoke calls.
        String combined = CLIENT_ID + ":" + CLIENT_SECRET;

        // NO_WRAP keeps the encoded value on one line, so the header has no line breaks.
        String authHeader = "basic " + Base64.encodeToString(combined.getBytes(), Base64.NO_WRAP);

        // Revoke access token
        if (accessToken != null)
        {
            // Each token is revoked separately, with its type hint and no response handler, so the
            // outcome isn't checked.
            ESSApplication.getHTTPRequestsHandler().tokenRevoke(accessToken, "access_token", authHeader, null);
        }

        // Revoke refresh token
        if (refreshToken != null)
        {
            ESSApplication.getHTTPRequestsHandler().tokenRevoke(refreshToken, "refresh_token", authHeader, null);
        }
    }

    private void LogOut()
    {
        // Clears the local session first, before the login screen is started.
        LogOutManager.logOut(false);

        Intent intentLogin = new Intent(CalendarListActivity.this, LoginScreenActivity.class);
        // CLEAR_TOP together with NEW_TASK brings the login screen up and clears the activities
        // above it if it is already in the task.
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Notifications are cleared here, and again in each callback of the token unregistration.
        FCMHandler.clearFirebaseNotifications(getApplicationContext());
        // Unregistration is asynchronous; the login screen starts and this activity finishes
        // without waiting for it.
        ClearFirebaseToken();
        startActivity(intentLogin);
        finish(); // Finishing calendar list activity
    }

    private void ClearFirebaseToken()
    {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>()
                {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult)
                    {
                        final String token = instanceIdResult.getToken();

                        // An empty token skips the server call, and with it the preference reset
                        // and the cookie clearing in the callbacks.
                        if (!token.equalsIgnoreCase(""))
                        {
                            ESSApplication.getHTTPRequestsHandler().unRegisterDeviceFromNotifications(token, new HTTPResponseHandler()
                            {
                                @Override
                                public void onSuccess(JSONObject response)
                                {
                                    super.onSuccess(response);

                                    // Resetting the server-update time to 0 makes the next
                                    // registration check see the token as newer and register it
                                    // again. Example: acquired 5000, updated 0, so 5000 > 0 and it
                                    // registers.
                                    ESSPreferences.setFCMTokenServerUpdated(0L);
                                    FCMHandler.clearFirebaseNotifications(getApplicationContext());
                                    LogOutManager.ClearCookies();
                                }

                                @Override
                                public void onFailure()
                                {
                                    super.onFailure();

                                    // The failure path does the same local cleanup, so logout
                                    // leaves no local push or cookie state whatever the server's
                                    // answer.
                                    ESSPreferences.setFCMTokenServerUpdated(0L);
                                    FCMHandler.clearFirebaseNotifications(getApplicationContext());
                                    LogOutManager.ClearCookies();
                                }
                            });
                        }
                    }
                });
    }

    // endregion

    private class registerDeviceForNotifications extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // Both timestamps come from preferences as Longs and are unboxed by the comparisons
            // below.
            final Long tokenAcquiredAt = ESSPreferences.FCMTokenAcquired();
            Long tokenServerUpdatedAt = ESSPreferences.FCMTokenServerUpdated();

            // Registers when no acquisition time is recorded or when the token was acquired after
            // the last server update. Example: acquired 2000 and updated 1500 registers; acquired
            // 1000 and updated 1500 skips.
            if (tokenAcquiredAt == 0 || tokenAcquiredAt > tokenServerUpdatedAt)
            {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>()
                        {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult)
                            {
                                final String token = instanceIdResult.getToken();

                                if (!token.equalsIgnoreCase(""))
                                {
                                    // With no acquisition time recorded, the server-update time is
                                    // stamped before the request is sent, so it is set even if
                                    // registration later fails.
                                    if (tokenAcquiredAt == 0)
                                    {
                                        long currentTime = System.currentTimeMillis();
                                        ESSPreferences.setFCMTokenServerUpdated(currentTime);
                                    }

                                    ESSApplication.getHTTPRequestsHandler().registerDeviceForNotifications(token, new HTTPResponseHandler()
                                    {
                                        @Override
                                        public void onSuccess(JSONObject response)
                                        {
                                            // The time is stamped only when the response parses as
                                            // a success; otherwise the older stamp stays, so a
                                            // later onCreate sees the token as newer and tries
                                            // again.
                                            if (JSONResponseHelper.processRegisterDeviceForNotificationsResponse(response))
                                            {
                                                long currentTime = System.currentTimeMillis();
                                                ESSPreferences.setFCMTokenServerUpdated(currentTime);
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }

            return null;
        }
    }
}
