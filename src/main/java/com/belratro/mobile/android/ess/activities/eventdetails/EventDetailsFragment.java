/*
 * Shows the details of one calendar event, read from the fragment arguments, by inflating rows and
 * stacking them in a vertical LinearLayout. onCreateView stores the event and inflater and calls
 * drawDetailsView, which adds a header, a start/end block, and then optional information,
 * attribute and annotation sections. For event types 5 and 6 it may also wire an action button
 * that sends a volunteer or cancel request; success sets mEventChanged and goes back, and onPause
 * then passes the event to the registered listener. Outside team schedule mode, onViewCreated
 * waits 200 ms and, for types 2 and 7, loads that day's event history and inserts it after the
 * last annotation row. Resume sets the host toolbar, and pause hides any progress dialog.
 */
package com.belratro.mobile.android.ess.activities.eventdetails;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.AdHocVolunteeringAssignableUnits;
import com.belratro.mobile.android.ess.preferences.AssignmentAssignableUnits;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.VolunteeringAssignableUnits;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.AssignmentAttribute;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.TypeUtils;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity is cast without checks: to CalendarListActivity in onResume and
 * onFragmentResume, and to ESSParentActivity for the progress dialog. Hosting this fragment
 * anywhere else throws ClassCastException.
 */
public class EventDetailsFragment extends ESSParentFragment {
    /**
     * These strings are set as view tags on the rows they name. Of them, only
     * lastAttributesCellTag is looked up again, in showEventHistory, to find where the history
     * block goes.
     */
    final String headerCellTag = "headerCell";
    final String durationLabelCellTag = "durationLabelCell";
    final String attributesLabelCellTag = "attributesLabelCell";
    final String lastAttributesCellTag = "lastAttributesCell";
    final String informationRowTag = "informationRow";
    final String historyLabelCellTag = "historyLabelCell";
    final String historyCellTag = "historyCell";
    /**
     * Read from the "event" argument in onCreateView, and used by nearly every other method here.
     * So none of them may run before the view has been created.
     */
    private Event mCurrentEvent;
    /**
     * Made visible and given a click listener only for types 5 and 6 when their conditions hold.
     * Otherwise it keeps whatever state the layout gives it.
     */
    private TextView mActionButton;
    /**
     * Defaults to false. When true, drawDetailsView wires no action button and the delayed task
     * loads no history, so setTeamScheduleMode must be called before the view is created to have
     * any effect.
     */
    private boolean mInTeamScheduleMode = false;
    private View mEventDetailsView;
    private LinearLayout mEventDetailsLinearLayout;
    private ListView mHistoryList;
    /**
     * Rebuilt from scratch on each successful history response. It holds the fetched events as
     * CalendarListItem entries for mHistoryListAdapter.
     */
    private LinkedList<CalendarListItem> mHistoryListItems;
    private CalendarListAdapter mHistoryListAdapter;
    /**
     * Set to true only after a volunteer or cancel request succeeds while the fragment is
     * attached. onPause reads it to decide whether to notify mEventDidChangedListener.
     */
    private boolean mEventChanged = false;
    /**
     * May stay null, since onPause checks it before calling it.
     */
    private OnEventDidChangedListener mEventDidChangedListener;
    /**
     * Kept from onCreateView so the asynchronous history callback can inflate rows long after
     * onCreateView has returned.
     */
    private LayoutInflater mInflater;

    /**
     * Gives the list a fixed height equal to all its rows plus dividers, so every row shows at
     * once. Example: 3 rows of 50 px with 2 px dividers gives 150 + 2*2 + 10 = 164. The adapter
     * must already be set, or the method returns without changing anything.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row for measuring.
            // measure(0, 0) is an UNSPECIFIED spec in both directions, so each row reports its
            // natural height.
            View listViewItem = listAdapter.getView(i, null, listView);
            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers appear only between rows, hence count - 1, and 10 px is added on top. With an
        // empty adapter this comes to 10 minus one divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 10;
        listView.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mEventDetailsView = inflater.inflate(R.layout.event_details_fragment, container, false);
        // getArguments() must carry a parcelable under "event". Without arguments, the call fails
        // before anything is drawn.
        mCurrentEvent = getArguments().getParcelable("event");
        mEventDetailsLinearLayout = (LinearLayout) mEventDetailsView.findViewById(R.id.event_details_fragment_detilas_linearlayout);
        mActionButton = (TextView) mEventDetailsView.findViewById(R.id.event_details_fragment_action_button);
        mInflater = inflater;

        // Any exception during drawing is printed and reported through
        // ESSApplication.notifyForError. This includes a JSONException or a bad UUID from the
        // composites loop. Rows added before the failure stay, and the partly built view is still
        // returned.
        try {
            drawDetailsView();
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        return mEventDetailsView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The history load is delayed 200 ms after the view exists, on a Handler bound to the
        // current thread. isAdded() guards against the fragment having been removed in the
        // meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mInTeamScheduleMode && isAdded()) {
                    // Only leave (2) and leave request (7) events load history, the same two types
                    // that get a leave status row in drawDetailsView.
                    switch (mCurrentEvent.getType()) {
                        case 2: {
                            showEventHistory();
                            break;
                        }
                        case 7: {
                            showEventHistory();
                            break;
                        }
                    }
                }
            }
        }, 200);
    }

    /**
     * The order of addView calls is the on-screen order: header, duration title, duration row,
     * information section, attributes, and annotations. showEventHistory later inserts history
     * relative to the tagged last annotation row, so that row's tag must survive any reordering.
     */
    private void drawDetailsView() throws JSONException {
        View headerCell = mInflater.inflate(R.layout.event_details_fragment_header_row, null);
        headerCell.setTag(headerCellTag);
        // Each type picks a header title and subtitle from the event's toString(), its type label,
        // metadata, or a fixed string. Types with no case here, such as 8, 9 and 12, keep the
        // texts the header layout provides.
        switch (mCurrentEvent.getType()) {
            case 0: {
                TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                headerRowTitleTextView.setText(mCurrentEvent.toString());
                TextView headerRowSubtitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);
                headerRowSubtitleTextView.setText(TypeUtils.getEventType(mCurrentEvent.getType()));
                break;
            }
            case 1: {
                // A holiday with a label shows that label over the type name. Without one, the
                // type name becomes the title and the subtitle is hidden.
                String holidayLabel = mCurrentEvent.getHolidayLabel();
                if (holidayLabel != null) {
                    TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                    headerRowTitleTextView.setText(holidayLabel);

                    TextView headerRowSubtitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);
                    headerRowSubtitleTextView.setText(TypeUtils.getEventType(mCurrentEvent.getType()));

                } else {
                    TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                    headerRowTitleTextView.setText(TypeUtils.getEventType(mCurrentEvent.getType()));

                    View  headerRowSubtitleTextView = headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);
                    headerRowSubtitleTextView.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                headerRowTitleTextView.setText(TypeUtils.getEventType(mCurrentEvent.getType()));
                TextView headerRowSubtitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);
                // optString with an empty default leaves the subtitle blank when LeaveTypeName is
                // missing. getEventMetadata() itself must be non-null here and in every metadata
                // read below.
                headerRowSubtitleTextView.setText(mCurrentEvent.getEventMetadata().optString("LeaveTypeName",""));
                break;
            }
            case 3: {
                TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                headerRowTitleTextView.setText(TypeUtils.getEventType(mCurrentEvent.getType()));

                View headerRowSubtitleTextView = headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);
                headerRowSubtitleTextView.setVisibility(View.GONE);
                break;
            }
            case 4: {
                TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                headerRowTitleTextView.setText(TypeUtils.getEventType(mCurrentEvent.getType()));

                View headerRowSubtitleTextView = headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);
                headerRowSubtitleTextView.setVisibility(View.GONE);
                break;
            }
            case 5: {
                TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                headerRowTitleTextView.setText(mCurrentEvent.toString());
                TextView headerRowSubtitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);
                headerRowSubtitleTextView.setText(TypeUtils.getEventType(mCurrentEvent.getType()));
                break;
            }
            case 7: {
                TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                TextView headerRowSubtitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);

                headerRowTitleTextView.setText(TypeUtils.getEventType(mCurrentEvent.getType()));
                headerRowSubtitleTextView.setText(mCurrentEvent.getEventMetadata().optString("LeaveTypeName",""));
                break;
            }
            case 6: {
                TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                headerRowTitleTextView.setText(mCurrentEvent.toString());
                TextView headerRowSubtitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);
                headerRowSubtitleTextView.setText(TypeUtils.getEventType(mCurrentEvent.getType()));
                break;
            }
            case 10: {
                TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                headerRowTitleTextView.setText(TypeUtils.getEventType(mCurrentEvent.getType()));

                View headerRowSubtitleTextView = headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);
                headerRowSubtitleTextView.setVisibility(View.GONE);
                break;
            }
            case 11: {
                TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                headerRowTitleTextView.setText(mCurrentEvent.toString());
                TextView headerRowSubtitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);
                headerRowSubtitleTextView.setText(TypeUtils.getEventType(mCurrentEvent.getType()));
                break;
            }
            case 13: {
                TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                headerRowTitleTextView.setText(mCurrentEvent.toString());
                TextView headerRowSubtitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);
                // Type 13 shows a fixed idle assignment string as its subtitle instead of the type
                // label the neighbouring cases use.
                headerRowSubtitleTextView.setText(getString(R.string.event_details_idle_assignment_label));
                break;
            }
            case 14: {
                TextView headerRowTitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_title_TextView);
                headerRowTitleTextView.setText(mCurrentEvent.toString());
                TextView headerRowSubtitleTextView = (TextView) headerCell.findViewById(R.id.event_details_fragment_header_row_subtitle_TextView);
                headerRowSubtitleTextView.setText(TypeUtils.getEventType(mCurrentEvent.getType()));
                break;
            }
        }
        // The header goes in first so it is always child 0. That is also why a history anchor
        // index of 0 is never a real annotation row.
        mEventDetailsLinearLayout.addView(headerCell);


        View durationTitleCell = mInflater.inflate(R.layout.event_details_fragment_title_row, null);
        durationTitleCell.setTag(durationLabelCellTag);
        TextView durationTitleRowTitleTextView = (TextView) durationTitleCell.findViewById(R.id.event_details_fragment_title_row_title_TextView);
        durationTitleRowTitleTextView.setText(R.string.event_details_duration_title);
        mEventDetailsLinearLayout.addView(durationTitleCell);

        View durationRow = mInflater.inflate(R.layout.event_details_fragment_duration_row, null);

        TextView durationRowStartTextView = (TextView) durationRow.findViewById(R.id.event_details_fragment_duration_row_start_text_view);
        durationRowStartTextView.setText(R.string.event_details_duration_start);

        TextView durationRowStartValueTextView = (TextView) durationRow.findViewById(R.id.event_details_fragment_duration_row_start_value_text_view);
        // The start is stored in UTC and converted to the organizational unit's time zone before
        // being formatted as month-day-year with a 12-hour clock. A null start shows the
        // event_details_duration_null string instead.
        durationRowStartValueTextView.setText(mCurrentEvent.getEventStart() != null ? SSDateUtils.UTCTimeToLocalTime(mCurrentEvent.getEventStart(), ESSPreferences.OrganizationalUnitTimeZone()).toString("MM-dd-yyyy h:mm a") : getString(R.string.event_details_duration_null));

        TextView durationRowEndTextView = (TextView) durationRow.findViewById(R.id.event_details_fragment_duration_row_end_text_view);
        durationRowEndTextView.setText(R.string.event_details_duration_end);

        TextView durationRowEndValueTextView = (TextView) durationRow.findViewById(R.id.event_details_fragment_duration_row_end_value_text_view);
        // The end is converted and formatted the same way as the start, and shows the same null
        // string when it is missing.
        durationRowEndValueTextView.setText(mCurrentEvent.getEventEnd() != null ? SSDateUtils.UTCTimeToLocalTime(mCurrentEvent.getEventEnd(), ESSPreferences.OrganizationalUnitTimeZone()).toString("MM-dd-yyyy h:mm a") : getString(R.string.event_details_duration_null));

        mEventDetailsLinearLayout.addView(durationRow);

        // Information rows are collected first so the section title is added only when at least
        // one row exists. An event with none of the fields below gets no information section at
        // all.
        ArrayList<View> INFORMATION_ROWS = new ArrayList<View>();

        // optJSONArray returns null when "Composites" is missing or is not an array, and then no
        // composite rows are built.
        JSONArray compositesJSONArray = mCurrentEvent.getEventMetadata().optJSONArray("Composites");
        if (compositesJSONArray != null) {
            for (int i = 0; i < compositesJSONArray.length(); i++) {
                // Each composite is filtered against a map of allowed definition IDs chosen by
                // event type: volunteering for types 5 and 6, assignment for 0, 13 and 14, and ad
                // hoc volunteering for 11. Other types show no composites even when the array is
                // present.
                switch (mCurrentEvent.getType()) {
                    case 5:
                    case 6: {
                        // A composite becomes a row only if its DefinitionID is in the map and its
                        // Name is not empty. UUID.fromString throws on a missing or malformed
                        // DefinitionID, and that exception ends the whole drawing in
                        // onCreateView's catch.
                        if (VolunteeringAssignableUnits.Composites().containsKey(UUID.fromString(compositesJSONArray.getJSONObject(i).optString("DefinitionID"))) && compositesJSONArray.getJSONObject(i).optString("Name").length() > 0) {
                            View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
                            TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
                            TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
                            informationDetailRowTitleTextView.setText(compositesJSONArray.getJSONObject(i).optString("DefinitionName"));
                            informationDetailRowDetailTextView.setText(compositesJSONArray.getJSONObject(i).optString("Name"));
                            // Selecting a TextView is what lets marquee ellipsizing scroll, in
                            // case the pair row layout uses that mode. Every pair row in this
                            // method does the same.
                            informationDetailRowTitleTextView.setSelected(true);
                            informationDetailRowDetailTextView.setSelected(true);
                            INFORMATION_ROWS.add(informationDetailRow);
                        }
                        break;
                    }
                    case 0:
                    case 13:
                    case 14: {
                        if (AssignmentAssignableUnits.Composites().containsKey(UUID.fromString(compositesJSONArray.getJSONObject(i).optString("DefinitionID"))) && compositesJSONArray.getJSONObject(i).optString("Name").length() > 0) {
                            View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
                            TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
                            TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
                            informationDetailRowTitleTextView.setText(compositesJSONArray.getJSONObject(i).optString("DefinitionName"));
                            informationDetailRowDetailTextView.setText(compositesJSONArray.getJSONObject(i).optString("Name"));
                            informationDetailRowTitleTextView.setSelected(true);
                            informationDetailRowDetailTextView.setSelected(true);
                            INFORMATION_ROWS.add(informationDetailRow);
                        }
                        break;
                    }
                    case 11: {
                        if (AdHocVolunteeringAssignableUnits.Composites().containsKey(UUID.fromString(compositesJSONArray.getJSONObject(i).optString("DefinitionID"))) && compositesJSONArray.getJSONObject(i).optString("Name").length() > 0) {
                            View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
                            TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
                            TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
                            informationDetailRowTitleTextView.setText(compositesJSONArray.getJSONObject(i).optString("DefinitionName"));
                            informationDetailRowDetailTextView.setText(compositesJSONArray.getJSONObject(i).optString("Name"));
                            informationDetailRowTitleTextView.setSelected(true);
                            informationDetailRowDetailTextView.setSelected(true);
                            INFORMATION_ROWS.add(informationDetailRow);
                        }
                        break;
                    }
                }
            }
        }
        // The plain metadata fields follow in fixed order: PostName, LocationName, ShiftName,
        // JobName, CommodityName, DemandSetName, JobSwappingStatus. Each one is shown only when
        // its string value is non-empty.
        if (mCurrentEvent.getEventMetadata().optString("PostName", "").length() > 0) {
            View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
            TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
            TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
            informationDetailRowTitleTextView.setText(R.string.event_details_information_post_name);
            informationDetailRowDetailTextView.setText(mCurrentEvent.getEventMetadata().optString("PostName", ""));
            informationDetailRowTitleTextView.setSelected(true);
            informationDetailRowDetailTextView.setSelected(true);
            INFORMATION_ROWS.add(informationDetailRow);
        }

        if (mCurrentEvent.getEventMetadata().optString("LocationName", "").length() > 0) {
            View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
            TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
            TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
            informationDetailRowTitleTextView.setText(R.string.event_details_information_location_name);
            informationDetailRowDetailTextView.setText(mCurrentEvent.getEventMetadata().optString("LocationName", ""));
            informationDetailRowTitleTextView.setSelected(true);
            informationDetailRowDetailTextView.setSelected(true);
            INFORMATION_ROWS.add(informationDetailRow);
        }

        if (mCurrentEvent.getEventMetadata().optString("ShiftName", "").length() > 0) {
            View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
            TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
            TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
            informationDetailRowTitleTextView.setText(R.string.event_details_information_shift_name);
            informationDetailRowDetailTextView.setText(mCurrentEvent.getEventMetadata().optString("ShiftName", ""));
            informationDetailRowTitleTextView.setSelected(true);
            informationDetailRowDetailTextView.setSelected(true);
            INFORMATION_ROWS.add(informationDetailRow);
        }

        if (mCurrentEvent.getEventMetadata().optString("JobName", "").length() > 0) {
            View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
            TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
            TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
            informationDetailRowTitleTextView.setText(R.string.event_details_information_job_name);
            informationDetailRowDetailTextView.setText(mCurrentEvent.getEventMetadata().optString("JobName", ""));
            informationDetailRowTitleTextView.setSelected(true);
            informationDetailRowDetailTextView.setSelected(true);
            INFORMATION_ROWS.add(informationDetailRow);
        }


        if (mCurrentEvent.getEventMetadata().optString("CommodityName", "").length() > 0) {
            View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
            TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
            TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
            informationDetailRowTitleTextView.setText(R.string.event_details_information_commodity_name);
            informationDetailRowDetailTextView.setText(mCurrentEvent.getEventMetadata().optString("CommodityName", ""));
            informationDetailRowTitleTextView.setSelected(true);
            informationDetailRowDetailTextView.setSelected(true);
            INFORMATION_ROWS.add(informationDetailRow);
        }


        // -100 is a sentinel for "absent": optInt returns it when IsConfirmed is missing or not
        // numeric. A present value of 0 still shows a row, labelled by
        // TypeUtils.getEventIsConfirmed(0).
        if (mCurrentEvent.getEventMetadata().optInt("IsConfirmed", -100) != -100) {
            View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
            TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
            TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
            informationDetailRowTitleTextView.setText(R.string.event_details_information_is_confirmed);
            // The second optInt has no default, which is harmless here because the guard above has
            // already proved the key holds a number.
            informationDetailRowDetailTextView.setText(TypeUtils.getEventIsConfirmed(mCurrentEvent.getEventMetadata().optInt("IsConfirmed")));
            informationDetailRowTitleTextView.setSelected(true);
            informationDetailRowDetailTextView.setSelected(true);
            INFORMATION_ROWS.add(informationDetailRow);
        }


        // OverTime uses the same -100 sentinel, so the row appears whenever the field is numeric,
        // including 0.
        if (mCurrentEvent.getEventMetadata().optInt("OverTime", -100) != -100) {
            View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
            TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
            TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
            informationDetailRowTitleTextView.setText(R.string.event_details_information_overtime);
            informationDetailRowDetailTextView.setText(TypeUtils.getEventIsOvertime(mCurrentEvent.getEventMetadata().optInt("OverTime")));
            informationDetailRowTitleTextView.setSelected(true);
            informationDetailRowDetailTextView.setSelected(true);
            INFORMATION_ROWS.add(informationDetailRow);
        }

        if (mCurrentEvent.getEventMetadata().optString("DemandSetName", "").length() > 0) {
            View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
            TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
            TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
            informationDetailRowTitleTextView.setText(R.string.event_details_information_demand_set_name);
            informationDetailRowDetailTextView.setText(mCurrentEvent.getEventMetadata().optString("DemandSetName", ""));
            informationDetailRowTitleTextView.setSelected(true);
            informationDetailRowDetailTextView.setSelected(true);
            INFORMATION_ROWS.add(informationDetailRow);
        }

        if (mCurrentEvent.getEventMetadata().optString("JobSwappingStatus", "").length() > 0) {
            View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
            TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
            TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
            informationDetailRowTitleTextView.setText(R.string.event_details_information_swap_status);
            informationDetailRowDetailTextView.setText(mCurrentEvent.getEventMetadata().optString("JobSwappingStatus", ""));
            informationDetailRowTitleTextView.setSelected(true);
            informationDetailRowDetailTextView.setSelected(true);
            INFORMATION_ROWS.add(informationDetailRow);
        }


        // Type-specific rows come after the shared fields, so they are always last in the
        // information section.
        switch (mCurrentEvent.getType()) {
            case 5:
            case 6:
                // IsEmployment is only looked at for volunteering types, and it uses the same -100
                // absence sentinel as the fields above.
                if (mCurrentEvent.getEventMetadata().optInt("IsEmployment",-100) != -100) {
                    View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
                    TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
                    TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
                    informationDetailRowTitleTextView.setText(R.string.event_details_information_volunteering_employment_type);
                    informationDetailRowDetailTextView.setText(TypeUtils.getVolunteeringEmploymentType(mCurrentEvent.getEventMetadata().optInt("IsEmployment")));
                    informationDetailRowTitleTextView.setSelected(true);
                    informationDetailRowDetailTextView.setSelected(true);
                    INFORMATION_ROWS.add(informationDetailRow);
                }
                break;
            // The leave status row is always added for type 7. If IStatus is missing or not an
            // int, getInt throws, the exception is printed, and the row keeps its title with the
            // layout's default detail text.
            case 7: {
                View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
                TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
                TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
                informationDetailRowTitleTextView.setText(R.string.event_details_information_leave_status);
                Integer leaveRequestEventStatus = null;
                try {
                    leaveRequestEventStatus = mCurrentEvent.getEventMetadata().getInt("IStatus");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (leaveRequestEventStatus != null) {
                    informationDetailRowDetailTextView.setText(TypeUtils.getEventStatus(leaveRequestEventStatus));
                }
                INFORMATION_ROWS.add(informationDetailRow);
                break;
            }
            // Leave events follow the same path as leave requests: the status row is always
            // present, and its value is filled only when IStatus reads as an int.
            case 2: {
                View informationDetailRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
                TextView informationDetailRowTitleTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
                TextView informationDetailRowDetailTextView = (TextView) informationDetailRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
                informationDetailRowTitleTextView.setText(R.string.event_details_information_leave_status);
                Integer leaveEventStatus = null;
                try {
                    leaveEventStatus = mCurrentEvent.getEventMetadata().getInt("IStatus");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (leaveEventStatus != null) {
                    informationDetailRowDetailTextView.setText(TypeUtils.getEventStatus(leaveEventStatus));
                }
                INFORMATION_ROWS.add(informationDetailRow);
                break;
            }
        }

        // The title is added just before the collected rows, so a section header never appears
        // without content under it.
        if (INFORMATION_ROWS.size() > 0) {
            View informationTitleRow = mInflater.inflate(R.layout.event_details_fragment_title_row, null);
            TextView informationRowTitleTextView = (TextView) informationTitleRow.findViewById(R.id.event_details_fragment_title_row_title_TextView);
            informationRowTitleTextView.setText(R.string.event_details_information_title);
            mEventDetailsLinearLayout.addView(informationTitleRow);
            for (int i = 0; i < INFORMATION_ROWS.size(); i++) {
                mEventDetailsLinearLayout.addView(INFORMATION_ROWS.get(i));
            }
        }

        // Each element is cast to AssignmentAttribute and shown as a definition-name and
        // value-name pair. The list must be non-null, and the title row here gets no tag.
        if (mCurrentEvent.getAssignmentAttributes().size() > 0) {
            View attributesTitleCell = mInflater.inflate(R.layout.event_details_fragment_title_row, null);
            TextView attributesTitleRowTitleTextView = (TextView) attributesTitleCell.findViewById(R.id.event_details_fragment_title_row_title_TextView);
            attributesTitleRowTitleTextView.setText(R.string.event_details_attributes_title);
            mEventDetailsLinearLayout.addView(attributesTitleCell);
            for (int i = 0; i < mCurrentEvent.getAssignmentAttributes().size(); i++) {
                View attributeRow = mInflater.inflate(R.layout.event_details_fragment_details_pair_row, null);
                TextView attributeRowTitleTextView = (TextView) attributeRow.findViewById(R.id.event_details_fragment_details_pair_row_tile_text_view);
                TextView attributeRowDetailsTextView = (TextView) attributeRow.findViewById(R.id.event_details_fragment_details_pair_row_details_text_view);
                attributeRowTitleTextView.setText(((AssignmentAttribute) mCurrentEvent.getAssignmentAttributes().get(i)).getDefinitionName());
                attributeRowDetailsTextView.setText(((AssignmentAttribute) mCurrentEvent.getAssignmentAttributes().get(i)).getValueName());
                attributeRowTitleTextView.setSelected(true);
                attributeRowDetailsTextView.setSelected(true);
                mEventDetailsLinearLayout.addView(attributeRow);
            }
        }

        // Each annotation element is cast to CharSequence and shown in a single-text row. Only
        // this section's rows can carry the tag that anchors history.
        if (mCurrentEvent.getAssignmentAnnotations().size() > 0) {
            View attributesTitleCell = mInflater.inflate(R.layout.event_details_fragment_title_row, null);
            attributesTitleCell.setTag(attributesLabelCellTag);
            TextView attributesTitleRowTitleTextView = (TextView) attributesTitleCell.findViewById(R.id.event_details_fragment_title_row_title_TextView);
            attributesTitleRowTitleTextView.setText(R.string.event_details_annotations_title);
            mEventDetailsLinearLayout.addView(attributesTitleCell);
            int annotationsCount = mCurrentEvent.getAssignmentAnnotations().size();
            for (int i = 0; i < annotationsCount; i++) {
                View attributeRow = mInflater.inflate(R.layout.event_details_fragment_single_item_row, null);
                TextView attributeRowDetailsTextView = (TextView) attributeRow.findViewById(R.id.event_details_fragment_single_item_row_details_text_view);
                attributeRowDetailsTextView.setText((CharSequence) mCurrentEvent.getAssignmentAnnotations().get(i));
                attributeRowDetailsTextView.setSelected(true);

                // Only the final annotation is tagged, so showEventHistory can put history
                // directly after it. With no annotations, no row has the tag and history is
                // appended at the end.
                if (i == (annotationsCount - 1)) {
                    attributeRow.setTag(lastAttributesCellTag);
                }
                mEventDetailsLinearLayout.addView(attributeRow);
            }
        }

        // The switch is the unbraced body of this if, so no action button is wired in team
        // schedule mode. Types other than 5 and 6 never get one.
        if (!mInTeamScheduleMode)
            switch (mCurrentEvent.getType()) {
                case 5: {
                    // Volunteering for an opportunity needs three things: the event has not ended,
                    // it is editable, and the preference allowing volunteering is on.
                    if (isEventInTheFuture(mCurrentEvent) && mCurrentEvent.getCanEdit() && ESSPreferences.CanVolunteerForVolunteeringOpportunities()) {
                        mActionButton.setText(getString(R.string.event_details_volunteer_action));
                        mActionButton.setVisibility(View.VISIBLE);
                        mActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ESSParentActivity) getActivity()).showProgressDialog();
                                PreferenceManager.getDefaultSharedPreferences(getActivity());
                                ((ESSParentActivity) getActivity()).showProgressDialog();
                                // The request sends the event ID, its start and end, and the
                                // current employee ID. The response is handled on the callbacks
                                // below.
                                ESSApplication.getHTTPRequestsHandler().volunteerForVolunteeringOpportunity(mCurrentEvent.getEventID(), mCurrentEvent.getStarts(), mCurrentEvent.getEnds(), ESSPreferences.EmployeeID(), new HTTPResponseHandler() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        // A non-null processed response counts as accepted. Only
                                        // then is the change flagged and the screen popped.
                                        if (JSONResponseHelper.processVolunteerForVolunteeringOpportunityResponse(response, !mInTeamScheduleMode) != null) {
                                            if (isAdded()) {
                                                // The flag is set before onBackPressed because going
                                                // back pauses this fragment, and onPause is where
                                                // the flag is read.
                                                mEventChanged = true;
                                                getActivity().onBackPressed();
                                            }
                                        }
                                        // The dialog is hidden whether or not the request was
                                        // accepted, but only while the fragment is still attached.
                                        if (isAdded()) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                    }

                                    @Override
                                    public void onFailure() {
                                        // On failure only the dialog is hidden. Nothing is
                                        // flagged, so the screen stays as it is.
                                        if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                    }
                                });
                            }
                        });
                    }
                    break;
                }
                case 6: {
                    // Cancelling an existing volunteering checks the end time and edit flag but
                    // not the volunteering preference used for type 5.
                    if (isEventInTheFuture(mCurrentEvent) && mCurrentEvent.getCanEdit()) {
                        mActionButton.setText(getString(R.string.event_details_un_volunteer_action));
                        mActionButton.setVisibility(View.VISIBLE);
                        mActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ESSParentActivity) getActivity()).showProgressDialog();
                                ESSApplication.getHTTPRequestsHandler().cancelEmployeeVolunteeringWithID(mCurrentEvent.getEventID(), new HTTPResponseHandler() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        // Unlike the volunteer path, the helper here returns a
                                        // boolean and also receives the event ID being cancelled.
                                        boolean volunteeringWasCalcelled = JSONResponseHelper.processCancelEmployeeVolunteeringResponse(response, mCurrentEvent.getEventID(), !mInTeamScheduleMode);

                                        if (volunteeringWasCalcelled) {
                                            if (isAdded()) {
                                                mEventChanged = true;
                                                getActivity().onBackPressed();
                                            }
                                        }
                                        if (isAdded()) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                    }
                                });
                            }
                        });
                    }
                    break;
                }
            }
    }

    /**
     * A missing end counts as future. Otherwise the check is strict: an event ending exactly now
     * is past, while one that started an hour ago and ends in an hour is still future.
     */
    private boolean isEventInTheFuture(Event event) {
        if (event.getEnds() == null) return true;
        return SSDateUtils.getNowInUTC().isBefore(event.getEnds());
    }

    /**
     * Maps the event type to the toolbar title string. Any type without a case, including 14,
     * falls back to the default title. It calls getActivity(), so the fragment must be attached
     * when it runs.
     */
    private String getFragmentTitle() {
        String fragmentTitle;
        switch (mCurrentEvent.getType()) {
            case 0: {
                fragmentTitle = getActivity().getString(R.string.event_details_action_bar_title_assignment);
                break;
            }
            case 7: {
                fragmentTitle = getActivity().getString(R.string.event_details_action_bar_title_leave_request);
                break;
            }
            case 2: {
                fragmentTitle = getActivity().getString(R.string.event_details_action_bar_title_leave);
                break;
            }
            case 1: {
                fragmentTitle = getActivity().getString(R.string.event_details_action_bar_title_holiday);
                break;
            }
            case 3: {
                fragmentTitle = getActivity().getString(R.string.event_details_action_bar_title_laid_off);
                break;
            }
            case 4: {
                fragmentTitle = getActivity().getString(R.string.event_details_action_bar_title_regular_day_off);
                break;
            }
            case 5: {
                fragmentTitle = getActivity().getString(R.string.event_details_action_bar_title_volunteering_opportunity);
                break;
            }
            case 6: {
                fragmentTitle = getActivity().getString(R.string.event_details_action_bar_title_volunteering);
                break;
            }
            case 13: {
                fragmentTitle = getActivity().getString(R.string.event_details_action_bar_title_idle_assignment);
                break;
            }
            case 10: {
                fragmentTitle = getActivity().getString(R.string.event_details_action_bar_title_flexible_day);
                break;
            }
            case 11: {
                fragmentTitle = getActivity().getString(R.string.event_details_action_bar_title_ad_hoc_volunteering);
                break;
            }
            default: {
                fragmentTitle = getActivity().getString(R.string.event_details_action_bar_title_default);
                break;
            }
        }
        return fragmentTitle;
    }

    @Override
    public void onAttach(Activity activity) {
        // Only forwards to the superclass and adds no behaviour.
        super.onAttach(activity);
    }

    /**
     * Fetches the employee's events from the start to the end of the day holding this event's
     * start. The day is computed in the organizational unit's time zone and shifted by the
     * schedule day offset. The progress dialog is shown first, and each callback path hides it
     * when it can.
     */
    private void showEventHistory() {
        ((ESSParentActivity) getActivity()).showProgressDialog();
        ESSApplication.getHTTPRequestsHandler().getEmployeeEventHistory(ESSPreferences.EmployeeID(), SSDateUtils.startOfDay(mCurrentEvent.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()),
                SSDateUtils.endOfDay(mCurrentEvent.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A null or empty result adds nothing and only hides the dialog, through
                        // the else branch.
                        ArrayList<Event> employeeEvents = JSONResponseHelper.processGetEmployeeEventHistoryResponse(response);

                        // isAdded() is checked because the response can arrive after the user has
                        // left, when inflating into or touching the layout would be unsafe.
                        if (employeeEvents != null && (employeeEvents.size() > 0) && isAdded()) {
                            View historyTitleRow = mInflater.inflate(R.layout.event_details_fragment_title_row, null);
                            historyTitleRow.setTag(historyLabelCellTag);
                            TextView historyRowTitleTextView = (TextView) historyTitleRow.findViewById(R.id.event_details_fragment_title_row_title_TextView);
                            historyRowTitleTextView.setText(R.string.event_details_history_title);

                            View historyRow = mInflater.inflate(R.layout.event_details_fragment_history_row, null);
                            historyRow.setTag(historyCellTag);
                            // Example of the insertion: if the last annotation row is child 7, the
                            // history list goes in at 8 and then the title goes in at 8. That
                            // leaves the title at 8 and the list at 9, right after the last
                            // annotation row. With no tagged row, both are appended at the end.
                            View lastAttributesRow = getView().findViewWithTag(lastAttributesCellTag);
                            if (lastAttributesRow != null) {
                                int lastAttributesRowIndex = mEventDetailsLinearLayout.indexOfChild(lastAttributesRow);
                                // indexOfChild returns -1 when the tagged row is not a direct
                                // child of this layout. Both -1 and 0 fall back to appending at
                                // the end.
                                if (lastAttributesRowIndex > 0) {
                                    mEventDetailsLinearLayout.addView(historyRow, lastAttributesRowIndex + 1);
                                    mEventDetailsLinearLayout.addView(historyTitleRow, lastAttributesRowIndex + 1);
                                } else {
                                    mEventDetailsLinearLayout.addView(historyTitleRow);
                                    mEventDetailsLinearLayout.addView(historyRow);
                                }
                            } else {
                                mEventDetailsLinearLayout.addView(historyTitleRow);
                                mEventDetailsLinearLayout.addView(historyRow);
                            }

                            mHistoryList = (ListView) historyRow.findViewById(R.id.event_details_fragment_history_row_listView);

                            mHistoryListItems = new LinkedList<CalendarListItem>();
                            for (int i = 0; i < employeeEvents.size(); i++) {
                                Event event = employeeEvents.get(i);
                                // Each history event has its details arrow hidden before it goes
                                // into the list.
                                event.hideDetailsArrow();
                                mHistoryListItems.add(event);
                            }
                            mHistoryListAdapter = new CalendarListAdapter(getActivity(), mHistoryListItems);
                            mHistoryList.setAdapter(mHistoryListAdapter);
                            // The list is disabled so its rows do not respond to touch.
                            mHistoryList.setEnabled(false);

                            // Sizing must come after setAdapter, because it measures rows through
                            // the adapter it reads from the list.
                            setListViewHeightBasedOnChildren(mHistoryList);


                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                        } else {
                            if (isAdded()) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Uses getActivity() != null rather than isAdded(), so the dialog is also
                        // hidden while the fragment is detaching.
                        if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                });
    }

    /**
     * drawDetailsView reads this flag only once, during onCreateView. The delayed history check
     * and the request callbacks read it later.
     */
    public void setTeamScheduleMode(boolean mode) {
        mInTeamScheduleMode = mode;
    }

    /**
     * The listener is called from onPause with the current event, after a successful volunteer or
     * cancel.
     */
    public void setOnEventDidChangedListener(OnEventDidChangedListener listener) {
        mEventDidChangedListener = listener;
    }

    /**
     * Repeats the toolbar setup from onResume, guarded by isAdded(), for resume calls driven by
     * the parent activity rather than the lifecycle.
     */
    @Override
    public void onFragmentResume() {
        if (isAdded()) {
            ((CalendarListActivity)getActivity()).setToolbarTitle(getFragmentTitle());
            ((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
            ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
        }
    }

    /**
     * The title, back-and-messages action bar and disabled side menu are set before
     * super.onResume(). The side menu stays disabled for as long as this screen shows.
     */
    @Override
    public void onResume() {
        ((CalendarListActivity)getActivity()).setToolbarTitle(getFragmentTitle());
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
        super.onResume();
    }

    /**
     * Any progress dialog is hidden first, so it does not outlive the screen. Nothing here clears
     * mEventChanged, so each pause after a successful change notifies the listener again.
     */
    @Override
    public void onPause() {
        ((ESSParentActivity) getActivity()).hideProgressDialog();
        if (mEventChanged && mEventDidChangedListener != null) {
            mEventDidChangedListener.OnEventDidChanged(mCurrentEvent);
        }
        super.onPause();
    }

    /**
     * Implemented by whoever needs to refresh after the user volunteers for or cancels an event
     * from this screen.
     */
    public interface OnEventDidChangedListener {
        void OnEventDidChanged(Event event);
    }
}
