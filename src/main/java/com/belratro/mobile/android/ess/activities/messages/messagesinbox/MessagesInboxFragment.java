/*
 * Shows the user's messages as a paged list and lets them open, mark read or compose messages.
 * onCreateView fills the shared mMessages list with the first page from the local database. After
 * a short delay, onViewCreated attaches the footer and adapter and starts a server refresh through
 * the swipe layout. Scrolling near the end fetches the next page, from the server once a refresh
 * has run and from the database before that. Row taps and the compose button push fragments onto
 * the activity's back stack, using a touch flag against double taps that onFragmentResume clears
 * again.
 */
package com.belratro.mobile.android.ess.activities.messages.messagesinbox;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.Message;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.GetMessagesResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.controls.infinitescrolllist.InfiniteScrollListener;
import gr.belbefen.android.utils.date.SSDateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Implements a fragment that contains the list of messages.
 */
public class MessagesInboxFragment extends ESSParentFragment {

    /**
     * Serves as the request limit, the database page length and the threshold for paging: with
     * fewer than 20 messages loaded, scrolling does not fetch more.
     */
    private static final int MESSAGES_INBOX_PAGE_SIZE = 20;

    private static final String MESSAGE_COMPOSE_FRAGMENT = "messageComposeFragment";
    private static final String MESSAGE_DETAILS_FRAGMENT = "messageDetailsFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TextView mEmptyView;
    private TextView mInboxCountTextView;

    private MessagesInboxComposeButtonView mComposeButtonView;
    private ListView mMessagesListView;
    private MessagesInboxListAdapter mMessagesListAdapter;
    /**
     * The adapter is built on this same list instance, so the list must be changed in place (clear
     * or addAll), never replaced, for notifyDataSetChanged to show the change.
     */
    private ArrayList<Message> mMessages = new ArrayList<>();
    private View mMessagesListFooterView;

    /**
     * Set when a scroll load starts so overlapping scroll events don't start a second load; the
     * getMessages callbacks clear it.
     */
    private boolean mMessagesListLoads = false;
    /**
     * Stays false until a refresh has run; after that, scroll paging asks the server instead of
     * the database.
     */
    private boolean mOnlineMode = false;
    /**
     * Cleared when a row or the compose button is tapped, so a quick second tap opens nothing; set
     * again in onFragmentResume or when opening details fails.
     */
    private boolean enableTouch = true;

    /**
     * Wires the listeners, builds the adapter over mMessages and loads the first database page
     * synchronously; the adapter is attached to the list later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //region Inflate view and initialize views
        View mRootView = inflater.inflate(R.layout.messages_inbox_fragment_layout, container, false);

        mComposeButtonView = (MessagesInboxComposeButtonView) mRootView.findViewById(R.id.messages_inbox_fragment_compose_message_button_view);

        mMessagesListView = (ListView) mRootView.findViewById(R.id.messages_inbox_fragment_pull_to_refresh_list);

        mInboxCountTextView = (TextView) mRootView.findViewById(R.id.messages_inbox_fragment_inbox_count_text_view);

        mEmptyView = (TextView) mRootView.findViewById(R.id.messages_inbox_fragment_empty_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.messages_inbox_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.belratro_blue,
                android.R.color.holo_green_light,
                R.color.belratro_orange,
                android.R.color.holo_red_light);

        // Inflated once and reused as a loading row: it is added while more pages may exist and
        // removed when all are loaded or a request fails.
        mMessagesListFooterView = inflater.inflate(R.layout.calendar_list_footer, null);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The footer may have been removed after a full load, so it is added back, but
                // only when absent, to avoid a second copy.
                if (mMessagesListView.getFooterViewsCount() == 0)
                    mMessagesListView.addFooterView(mMessagesListFooterView);
                // From now on scroll paging goes to the server; the flag is never reset to false.
                mOnlineMode = true;

                getMessages(true);
            }
        });

        mMessagesListView.setOnScrollListener(new InfiniteScrollListener(5) {

            @Override
            public void loadMore(int page, int totalItemsCount) {

                if (!mMessagesListLoads) {

                    mMessagesListLoads = true;

                    // Fewer messages than one page means the source holds no more, so only the
                    // view is refreshed; for example, 12 loaded skips the fetch block below.
                    if (mMessages.size() < MESSAGES_INBOX_PAGE_SIZE)
                        refreshMessagesListView();

                    // With a full page or more, for example 20 loaded, the next page starts at
                    // offset 20.
                    if (mMessages.size() >= MESSAGES_INBOX_PAGE_SIZE) {

                        if (mMessagesListView.getFooterViewsCount() == 0)
                            mMessagesListView.addFooterView(mMessagesListFooterView);

                        if (mOnlineMode)
                            getMessages(false);
                        else {
                            ESSDatabaseManager mDatabaseManager = ESSDatabaseManager.getInstance();
                            try {
                                // Offline paging reads the next rows straight from the database at
                                // the current list size, e.g. offset 20 for 20 more after the
                                // first page, and appends them.
                                mMessages.addAll(mDatabaseManager.getMessages(mMessages.size(), MESSAGES_INBOX_PAGE_SIZE));
                                refreshMessagesListView();
                            } catch (SQLException ex) {
                                ex.printStackTrace();

                            }
                        }
                    }
                }
            }
        });

        mMessagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> messagesListAdapter, View view, int position, long id) {
                // The position check drops taps on the footer row, whose position equals
                // mMessages.size(), and on anything past the list.
                if (enableTouch && position < mMessages.size()) {

                    try {
                        // disable multiple consecutive click events
                        setEnabledTouches(false);

                        Message selectedMessage = mMessages.get(position);

                        // Messages that still need a response are not marked read just by opening
                        // them.
                        if (selectedMessage.isUnread() && !selectedMessage.needsResponse())
                            markMessageAsRead(selectedMessage.getUniqueID());

                        MessageDetailsFragment messageDetailsFragment = new MessageDetailsFragment();

                        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                R.anim.slide_in_left,
                                R.anim.slide_out_right);
                        Bundle messageBundle = new Bundle();
                        messageBundle.putParcelable("message", selectedMessage);
                        messageDetailsFragment.setArguments(messageBundle);
                        // When the details screen reports a completed action, the message with
                        // that UUID gets an access time and the list redraws; the loop stops at
                        // the first match.
                        messageDetailsFragment.setOnActionFromMessageDetailsCompletedListener(new MessageDetailsFragment.OnActionFromMessageDetailsCompletedListener() {
                            @Override
                            public void OnActionFromMessageDetailsCompleted(UUID messageUniqueID) {
                                // Mark the message as accessed and refresh the list
                                for (Message message : mMessages) {
                                    if (message.getUniqueID().equals(messageUniqueID)) {
                                        message.setAccessTime(SSDateUtils.getNowInUTC());
                                        refreshMessagesListView();
                                        break;
                                    }
                                }
                            }
                        });

                        // The details fragment is added over the inbox, not replacing it, and
                        // placed on the back stack, so Back removes it and shows the inbox
                        // unchanged.
                        mFragmentTransaction.add(R.id.calendar_list_activity_root_layout, messageDetailsFragment, MESSAGE_DETAILS_FRAGMENT);
                        mFragmentTransaction.addToBackStack(MESSAGE_DETAILS_FRAGMENT);
                        mFragmentTransaction.commit();
                    } catch (Exception e) {
                        // Touches are enabled again so the user can retry after a failed
                        // navigation.
                        e.printStackTrace();

                        //enable touch
                        setEnabledTouches(true);

                        // Show error
                        ESSApplication.notifyForError(null);
                    }
                }
            }
        });

        mComposeButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (enableTouch) {

                    // disable multiple consecutive click events
                    setEnabledTouches(false);

                    // Same navigation pattern as message details, but with slide-up and slide-down
                    // animations and its own back stack name.
                    ComposeMessageFragment composeMessageFragment = new ComposeMessageFragment();

                    FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.setCustomAnimations(
                            R.anim.slide_up_animation,
                            R.anim.slide_down_animation,
                            R.anim.slide_up_animation,
                            R.anim.slide_down_animation
                    );
                    mFragmentTransaction.add(R.id.calendar_list_activity_root_layout, composeMessageFragment, MESSAGE_COMPOSE_FRAGMENT);
                    mFragmentTransaction.addToBackStack(MESSAGE_COMPOSE_FRAGMENT);
                    mFragmentTransaction.commit();
                }
            }
        });

        //endregion

        //region Initialize messages list view and messages adapter
        mMessagesListAdapter = new MessagesInboxListAdapter(getActivity(), mMessages);

        // The first page, offset 0, comes from the database so the list has content at once while
        // the delayed server refresh runs.
        ESSDatabaseManager mDatabaseManager = ESSDatabaseManager.getInstance();
        try {
            mMessages.addAll(mDatabaseManager.getMessages(0, MESSAGES_INBOX_PAGE_SIZE));
            refreshMessagesListView();
        } catch (SQLException e) {
            e.printStackTrace();

            // Show error
            ESSApplication.notifyForError(null);
        }
        //endregion

        return mRootView;
    }

    /**
     * Posting to the layout runs the code after the view is attached. setRefreshing(true) only
     * shows the spinner and does not call the refresh listener, so online mode and the fetch are
     * started here directly.
     */
    private void triggerPullToRefresh() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);

                mOnlineMode = true;
                getMessages(true);
            }
        });
    }

    /**
     * After a 200 ms delay the footer is added, then the adapter is set, then a server refresh
     * starts; the footer is added whatever size the database page had.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Handlers ready to run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mMessagesListView.addFooterView(mMessagesListFooterView);

                mMessagesListView.setAdapter(mMessagesListAdapter);

                triggerPullToRefresh();
            }
        }, 200);
    }

    /**
     * With clearAdapter true it requests offset 0 and replaces the list; with false it requests
     * offset mMessages.size() and appends. In both cases the page size is 20.
     */
    public void getMessages(final boolean clearAdapter) {

        ESSApplication.getHTTPRequestsHandler().getMessages(MESSAGES_INBOX_PAGE_SIZE,
                clearAdapter ? 0 : mMessages.size(),
                new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        GetMessagesResponse messagesResponse = JSONResponseHelper.processGetMessagesResponse(responseObject);

                        // If any error occurs to API side messagesResponse will be null.
                        if (messagesResponse != null) {

                            // An appended page is kept only if the fragment is attached and the
                            // server's offset still equals the list size. If two requests for
                            // offset 20 overlap, the later reply arrives when the list already has
                            // 40 and is dropped.
                            if (isAdded() && (messagesResponse.getOffset() == mMessages.size() || clearAdapter)) {

                                if (clearAdapter)
                                    mMessages.clear();

                                mMessages.addAll(messagesResponse.getMessages());
                                refreshMessagesListView();

                                mSwipeRefreshLayout.setRefreshing(false);

                                mMessagesListLoads = false;

                                // Update unread notifications count int CalendarListActivity .
                                if (((CalendarListActivity) getActivity()) != null)
                                    ((CalendarListActivity) getActivity()).updateUnreadNotificationsCount(messagesResponse.getUnreadSize());
                                // When every message is loaded, e.g. 35 of an overall 35, the
                                // footer is removed so no loading row remains.
                                if (mMessages.size() == messagesResponse.getOverallSize()) {
                                    // Remove pull to refresh footer view
                                    if (mMessagesListView.getFooterViewsCount() > 0)
                                        mMessagesListView.removeFooterView(mMessagesListFooterView);
                                }

                                // Shows the unread and overall counts that came with this reply,
                                // not counts taken from the local list.
                                showInboxCount(messagesResponse.getUnreadSize(), messagesResponse.getOverallSize());
                            }
                        }

                        // Stop the spinner and reset the load flag on every success path, including
                        // a null response or a skipped page, so later scrolling can try again.
                        mSwipeRefreshLayout.setRefreshing(false);
                        mMessagesListLoads = false;
                    }

                    @Override
                    public void onFailure() {
                        // On a failed request the spinner stops, the footer goes and the load flag
                        // is cleared, so a later scroll or pull can try again.
                        mSwipeRefreshLayout.setRefreshing(false);

                        // Remove footer view
                        if (mMessagesListView.getFooterViewsCount() > 0)
                            mMessagesListView.removeFooterView(mMessagesListFooterView);

                        mMessagesListLoads = false;
                    }
                });
    }

    /**
     * Builds text such as "3 <unread label> <bullet> 35 <overall label>" from string resources and
     * makes the count view visible.
     */
    private void showInboxCount(int unread, int overall) {
        mInboxCountTextView.setVisibility(View.VISIBLE);
        mInboxCountTextView.setText(unread + " " + getString(R.string.messages_inbox_fragment_inbox_count_unread)
                + " " + getString(R.string.bullet) + " " + overall + " " +
                getString(R.string.messages_inbox_fragment_inbox_count_overall));
    }

    /**
     * The empty view is set only when the list is empty; once set, the ListView shows it whenever
     * the adapter has no rows.
     */
    private void refreshMessagesListView() {
        if (mMessages.size() == 0)
            mMessagesListView.setEmptyView(mEmptyView);

        mMessagesListAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the message read in three places in turn: the local database, the server (the reply is
     * not used) and the matching in-memory message, whose access time is set so its row redraws.
     * It then lowers the activity's unread badge by one. A database error is reported but does not
     * stop the remaining steps.
     */
    private void markMessageAsRead(UUID messageUniqueID) {

        //Mark as read
        ESSDatabaseManager db = ESSDatabaseManager.getInstance();
        try {
            db.markMessageAsRead(messageUniqueID);
        } catch (SQLException e) {
            e.printStackTrace();

            // Show error
            ESSApplication.notifyForError(null);
        }

        ESSApplication.getHTTPRequestsHandler().markMessageAsRead(messageUniqueID, new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                boolean res = JSONResponseHelper.processMarkMessageAsReadResponse(responseObject);

                if (res) {
                    if (isAdded()) {
                        //nothing should happen
                    }
                }
            }
        });

        // Stops at the first message with this UUID, so only one row is updated.
        for (Message message : mMessages) {
            if (message.getUniqueID().equals(messageUniqueID)) {
                message.setAccessTime(SSDateUtils.getNowInUTC());
                refreshMessagesListView();
                break;
            }
        }

        // Update CalendarListActivity notification icon and badge
        ((CalendarListActivity) getActivity()).updateUnreadNotificationsCount(
                ((CalendarListActivity) getActivity()).getUnreadNotificationsCount() - 1);
    }

    private void setEnabledTouches(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    /**
     * Resets the toolbar and side menu and re-enables touches, only while the fragment is attached
     * to an activity.
     */
    @Override
    public void onFragmentResume() {

        if (isAdded()) {
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.messages_inbox_fragment_title));
            ((CalendarListActivity) getActivity()).setActionBarWithSideMenuOnly();
            ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
            setEnabledTouches(true);
        }
    }


    /**
     * Sets the same toolbar title and menu state as onFragmentResume but does not touch the
     * double-tap flag.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.messages_inbox_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithSideMenuOnly();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
    }

    /**
     * Row adapter that reads from the fragment's own mMessages list, so fragment changes appear
     * after notifyDataSetChanged.
     */
    public class MessagesInboxListAdapter extends ArrayAdapter<Message> {

        private List<Message> messageList = new ArrayList<>();
        private Context context;

        public MessagesInboxListAdapter(Context context, List<Message> messageList) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the default one.
            super(context, 0, messageList);

            this.context = context;
            this.messageList = messageList;
        }

        /**
         * Reuses convertView when possible and keeps its text views in an EventHolder in the
         * view's tag, so findViewById runs only for new rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(context);
            Message message = messageList.get(position);

            EventHolder holder;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.messages_inbox_list_item_layout, null);
                holder = new EventHolder();

                // Time
                holder.hourTextView = (TextView) convertView.findViewById(R.id.messages_inbox_list_item_hour_text_view);
                // Sender
                holder.titleTextView = (TextView) convertView.findViewById(R.id.messages_inbox_list_item_title_text_view);
                // Subject
                holder.subTitleTextView = (TextView) convertView.findViewById(R.id.messages_inbox_list_item_subtitle_text_view);

                convertView.setTag(holder);
            } else holder = (EventHolder) convertView.getTag();

            // Time
            try {
                // Today's bounds come from the current UTC time, the organizational unit's time
                // zone and the schedule day offset.
                DateTime beginningOfTodayUTC = SSDateUtils.startOfDay(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                DateTime endOfTodayUTC = SSDateUtils.endOfDay(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());

                // A message counts as today if it was sent at or after the start of today and
                // before its end; it then shows a clock time such as "9:05 AM", otherwise a month
                // and day.
                if ((message.getSubmissionTime().isAfter(beginningOfTodayUTC) && (message.getSubmissionTime().isBefore(endOfTodayUTC)) ||
                        message.getSubmissionTime().isEqual(beginningOfTodayUTC)))
                    // Today
                    holder.hourTextView.setText(SSDateUtils.UTCTimeToLocalTime(
                            message.getSubmissionTime(), ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a"));
                else
                    // Not today
                    holder.hourTextView.setText(SSDateUtils.UTCTimeToLocalTime(
                            message.getSubmissionTime(), ESSPreferences.OrganizationalUnitTimeZone()).toString("MMM  d"));

            } catch (Exception e) {
                // A date error is only logged; the row still gets its sender and subject.
                e.printStackTrace();
            }

            // Sender
            holder.titleTextView.setText(message.getSenderName());

            // Subject
            holder.subTitleTextView.setText((message.getSubject().length() == 0) ?
                    getString(R.string.messages_inbox_fragment_no_subject_label) :
                    message.getSubject());

            // Set typeface style
            if (!message.isUnread()) {
                // Every branch sets the style of all three text views, so a reused row never keeps
                // bold text from an unread message drawn in it before.
                holder.titleTextView.setTypeface(null, Typeface.NORMAL);
                holder.subTitleTextView.setTypeface(null, Typeface.NORMAL);
                holder.hourTextView.setTypeface(null, Typeface.NORMAL);
            } else {
                // Unread messages are drawn in bold across time, sender and subject.
                holder.titleTextView.setTypeface(null, Typeface.BOLD);
                holder.subTitleTextView.setTypeface(null, Typeface.BOLD);
                holder.hourTextView.setTypeface(null, Typeface.BOLD);
            }

            return convertView;
        }

        /**
         * Caches the three text views of a row so reused rows skip the lookups.
         */
        class EventHolder {
            TextView hourTextView;
            TextView titleTextView;
            TextView subTitleTextView;
        }
    }
}
