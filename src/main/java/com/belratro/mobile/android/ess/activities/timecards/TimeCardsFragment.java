package com.belratro.mobile.android.ess.activities.timecards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.LaborCode;
import com.belratro.mobile.android.ess.requests.responseobjects.TimeCardEntry;
import com.belratro.mobile.android.ess.requests.responseobjects.TimeCardEntryDayView;
import com.belratro.mobile.android.ess.requests.responseobjects.TimeCardPeriodFrame;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.json.JSONObject;

public class TimeCardsFragment extends ESSParentFragment {

    public static final String NAME = "TimeCardsFragment";

    /**
     * The entries of a time card period.
     */
    private List<TimeCardEntryDayView> mTimeCardPeriodDaysList;

    /**
     * The time card frame.
     */
    private TimeCardPeriodFrame mTimeCardPeriodFrame;

    /**
     * The adapter of time card entries.
     */
    private TimeCardsDaysAdapter mTimeCardsDaysAdapter;

    /**
     * The list view control of the time card period days.
     */
    private ListView mTimeCardPeriodDaysListView;


    /**
     * The SwipeRefreshLayout layout.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(
                R.layout.time_cards_fragment_layout, container, false);
        mTimeCardPeriodDaysListView = (ListView) fragmentView.findViewById(R.id.time_cards_fragment_list_view);

        // Setup refresh listener which triggers new data loading.
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.time_cards_fragment_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.belratro_blue, android.R.color.holo_green_light,
                R.color.belratro_orange, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Retrieving data again will update the ListView UI as well.
                getTimeCardPeriodDays();
            }
        });

        mTimeCardPeriodFrame = getArguments().getParcelable("frame");
        ((CalendarListActivity) getActivity()).setToolbarTitle(getArguments().getString("title"));

        // Without a "frame" argument no load starts and the list stays empty.
        if (mTimeCardPeriodFrame != null) {
            triggerPullToRefresh();
        }
        return fragmentView;
    }

    /**
     * Updates the UI with time card entry data.
     */
    private void triggerPullToRefresh() {
        // Posted so setRefreshing(true) runs once the layout is attached and the spinner can show.
        // Setting refreshing in code does not call the OnRefreshListener, so the load is started
        // here directly.
        mSwipeRefreshLayout.post(new Runnable() {

            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getTimeCardPeriodDays();
            }

        });
    }

    /**
     * Responsible for getting data and updating the ListView UI.
     */
    private void getTimeCardPeriodDays() {
        ESSApplication.getHTTPRequestsHandler().getTimeCardDataForPeriod(
                ESSPreferences.EmployeeID(),
                mTimeCardPeriodFrame.getTimeCardPeriodFrameStart(),
                mTimeCardPeriodFrame.getTimeCardPeriodFrameEnd(),
                new HTTPResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (getActivity() == null) {
                            return;
                        }
                        // We have new data, so update the UI.
                        mTimeCardPeriodDaysList = JSONResponseHelper.processGetTimeCardDataForPeriodResponse(response);

                        mTimeCardsDaysAdapter = new TimeCardsDaysAdapter(
                                getActivity(),
                                R.layout.time_cards_fragment_day_layout,
                                mTimeCardPeriodDaysList);

                        mTimeCardPeriodDaysListView.setAdapter(mTimeCardsDaysAdapter);
                        mSwipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onFailure() {
                        // On failure only the spinner stops; the list already shown stays as it
                        // was.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                });
    }

	/**
	 * An inner class which serves as an adapter
	 * which takes care of inflating the result view.
	 * 
	 * Each time card day item of the list view has these parts:
	 * 1. A label with the current day date in the view.
	 * 2. A container layout list view, which holds time card items.
	 *    Each item can be scrolled horizontally to check the items fully.
	 *    Each item can be clicked to edit that item.
	 * 3. An add new time card entry item.
	 *    It can be clicked and add a time card entry for that certain date.
	 * 
	 * Some items might be missing, such as the day view time card entry items.
	 * This case should be handled in this adapter.
	 */
	class TimeCardsDaysAdapter extends ArrayAdapter<TimeCardEntryDayView > {

		/**
		 * The items of this list view.
		 */
		private List<TimeCardEntryDayView> mItems;

		/**
		 * Horizontal scroll view offsets.
		 */
		private int[] scrollPositions;

		/**
		 * Constructor.
		**/
		public TimeCardsDaysAdapter(
				Context context,
				int textViewResourceId,
				List<TimeCardEntryDayView> items) {

			super(context, textViewResourceId, items);
			mItems = items;
			// One offset per day, all starting at 0. A new adapter is built on every successful
			// load, so a reload resets every row to its leftmost position and resizes the array to
			// the new list.
			scrollPositions = new int[items.size()];
		};
		
		/**
		 * Returns the formatter that will display an attestation date.
		 * It returns the formatter built from:
		 * - a day (the day of the date in the month, e.g. 2)
		 * - a daySuffix (the suffix of day of the date in the month, e.g. nd)
		 * Then it will format that "Tue,  Nov 2nd"
		 * */
		public DateTimeFormatter getAttestationDetailsFormatter(
				int day, String daySuffix) {
			
			// The day number and suffix are baked in as a literal, so this formatter only prints
			// the date it was built for, e.g. "Tue,  Nov 2nd" with two spaces after the comma.
			DateTimeFormatter daysOfWeekFormatter = new DateTimeFormatterBuilder()
			.appendDayOfWeekShortText()
			.appendLiteral(",  ")
			.appendMonthOfYearShortText()
			.appendLiteral(" ")
			.appendLiteral(day + daySuffix)			
			.toFormatter();
			
			return daysOfWeekFormatter;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) ESSApplication
					.getAppContext().getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);

			View timeCardsDayInflater = inflater.inflate(
					R.layout.time_cards_fragment_day_layout, null);

			TimeCardEntryDayView dayTimeCardEntry = mItems.get(position);

            LinearLayout containerLayout = (LinearLayout) timeCardsDayInflater.findViewById(R.id.time_cards_fragment_day_item_time_card_entry_layout);
            TextView dayLabel = (TextView) timeCardsDayInflater.findViewById(R.id.time_cards_fragment_day_item_label);
            TextView emptyListLabel = (TextView) timeCardsDayInflater.findViewById(R.id.time_cards_fragment_day_item_empty_view);

            // Set the date label of the item.
            DateTime day = dayTimeCardEntry.getAt();
            // The day of month is 1–31 for ISO dates, so the fixed "E, M d" pattern is only a
            // fallback. If formatting throws, the label keeps its layout text and the user is
            // notified.
            int dayOfMonthInt = Integer.parseInt(day.dayOfMonth().getAsText());
            String daySuffix = SSDateUtils.daySuffix(dayOfMonthInt);
            try {
				if (dayOfMonthInt >= 1 && dayOfMonthInt <= 31) {
					dayLabel.setText(day.toString(getAttestationDetailsFormatter(dayOfMonthInt, daySuffix)));
				} else {
					dayLabel.setText(day.toString("E, M d"));
				}
			} catch (Exception e) {
                e.printStackTrace();
                ESSApplication.notifyForError(null);
			}

            RelativeLayout addItemRelativeLayout = (RelativeLayout) timeCardsDayInflater
                    .findViewById(R.id.time_cards_fragment_day_item_add_layout);
            // The add handlers cast the tag back to DateTime, so every add view must carry the
            // day's date as its tag.
            addItemRelativeLayout.setTag(dayTimeCardEntry.getAt());


            TextView addDayLabelTextView = (TextView) addItemRelativeLayout
                    .findViewById(R.id.time_cards_fragment_day_item_add_label_text_view);

            TextView addBreakLabelTextView = (TextView) addItemRelativeLayout
                    .findViewById(R.id.time_cards_fragment_break_item_add_label_text_view);

            // Set listeners to the add item images.
            ImageView addDayImageView = (ImageView) addItemRelativeLayout
                    .findViewById(R.id.time_cards_fragment_day_item_add_image_view);
            addDayImageView.setTag(dayTimeCardEntry.getAt());
            addDayImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTimeCardEntryListener(v, TimeCardEntry.Kind.DAY);
                }
            });

            addDayLabelTextView.setTag(dayTimeCardEntry.getAt());
            addDayLabelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTimeCardEntryListener(v, TimeCardEntry.Kind.DAY);
                }
            });


            ImageView addBreakImageView = (ImageView) addItemRelativeLayout
                    .findViewById(R.id.time_cards_fragment_break_item_add_image_view);
			addBreakImageView.setTag(dayTimeCardEntry.getAt());
			addBreakImageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addTimeCardEntryListener(v, TimeCardEntry.Kind.BREAK);
                        }
                    });

			addBreakLabelTextView.setTag(dayTimeCardEntry.getAt());
			addBreakLabelTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addTimeCardEntryListener(v, TimeCardEntry.Kind.BREAK);
                        }
                    });

			// In case the time card period is approved,
			// never show the Add time card entry view.
			if (mTimeCardPeriodFrame.getApproved()) {
				addItemRelativeLayout.setEnabled(false);
                addItemRelativeLayout.setVisibility(View.GONE);
			} else {
				addItemRelativeLayout.setEnabled(true);
                addItemRelativeLayout.setVisibility(View.VISIBLE);
			}

			// Populate the time cards entries if there are any.
			if (dayTimeCardEntry.getTimeCardEntries().size() != 0) {

				int timeCardEntriesSize = dayTimeCardEntry.getTimeCardEntries().size();

				for (int i = 0; i < timeCardEntriesSize; i++) {

                    LinearLayout individualTimeCardEntryContainerLayout = (LinearLayout) inflater
                            .inflate(R.layout.time_cards_fragment_item_details_layout, null);

					// Set the tag to be the full TimeCardEntry object for the click listener.
					TimeCardEntry individualTimeCardEntry = (TimeCardEntry) dayTimeCardEntry.getTimeCardEntries().get(i);
                    // editTimeCardEntryListener casts this tag back to TimeCardEntry, so the tag
                    // must stay the entry itself.
                    individualTimeCardEntryContainerLayout.setTag(individualTimeCardEntry);
					
					// Some TextView or ImageView references.
					TextView totalValueTextView, endValueTextView, totalTextView, endTextView;
					TextView startValueTextView, noteValueTextView, laborCodeValueTextView;
					TextView labelApprovalTextView;
					ImageView approvalImageView;

                    totalValueTextView = (TextView) individualTimeCardEntryContainerLayout
							.findViewById(R.id.time_cards_fragment_item_details_total_value);

                    totalTextView = (TextView) individualTimeCardEntryContainerLayout.
                            findViewById(R.id.time_cards_fragment_item_details_total_textView);

                    startValueTextView = (TextView) individualTimeCardEntryContainerLayout
							.findViewById(R.id.time_cards_fragment_item_details_start_value);

					endValueTextView = (TextView) individualTimeCardEntryContainerLayout.
							findViewById(R.id.time_cards_fragment_item_details_end_value);

					endTextView = (TextView) individualTimeCardEntryContainerLayout.
							findViewById(R.id.time_cards_fragment_item_details_end_textView);

                    noteValueTextView = (TextView) individualTimeCardEntryContainerLayout
                            .findViewById(R.id.time_cards_fragment_item_details_note_value);
                    
                    laborCodeValueTextView = (TextView) individualTimeCardEntryContainerLayout
							.findViewById(R.id.time_cards_fragment_item_details_labor_code_value);

                    approvalImageView = (ImageView) individualTimeCardEntryContainerLayout
							.findViewById(R.id.time_cards_fragment_item_details_approval_image_view);
                    
                    labelApprovalTextView = (TextView) individualTimeCardEntryContainerLayout
							.findViewById(R.id.time_cards_fragment_item_details_approval_text_view);

					// Set start time value.
					if (individualTimeCardEntry.getStart() != null) {
						// Converted from UTC to the organizational unit's time zone, not the
						// device's. "h" is the clock hour of the half-day, 1–12, so 12:30 in the
						// afternoon shows as "12:30 PM".
						startValueTextView.setText(SSDateUtils.
								UTCTimeToLocalTime(individualTimeCardEntry.getStart(),
								ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a"));
					} else {
						startValueTextView.setText("");
					}

					// Set end time value.
					if (individualTimeCardEntry.getEnd() != null) {
						endValueTextView.setText(SSDateUtils.
								UTCTimeToLocalTime(individualTimeCardEntry.getEnd(),
								ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a"));
					} else {
						endValueTextView.setText("");
					}

					// Set labor codes.
					String laborCodesFullValue = "";
					// Joins the code names with ", ", e.g. "A, B, C". An entry with no labor codes
					// shows an empty label.
					for (Iterator<LaborCode> iterator = individualTimeCardEntry.getLaborCodes().iterator(); iterator.hasNext();) {

						if (laborCodesFullValue.length() != 0 ) {
							laborCodesFullValue += ", ";
						}

						LaborCode laborCode = iterator.next();
						laborCodesFullValue +=  laborCode.getName();
					}
					laborCodeValueTextView.setText(laborCodesFullValue);
					// Set labor codes to be displayed as marquee.
					laborCodeValueTextView.setSelected(true);

					// Set note,
					noteValueTextView.setText(individualTimeCardEntry.getNote());
					// Set note to be displayed as marquee.
					noteValueTextView.setSelected(true);

					// Set work time.
					if (individualTimeCardEntry.getWorkTime() != null) {

						// Work time is read as minutes. For example, 135 gives "2 hours & 15
						// minutes", 60 gives "1 hour", 45 gives "45 minutes" and 0 gives "0
						// hours". A negative value passes neither branch and leaves the text
						// empty.
						Integer hours = individualTimeCardEntry.getWorkTime().intValue() / 60;
						Integer minutes = individualTimeCardEntry.getWorkTime().intValue() % 60;
						String value = "";

						if (hours > 0
								|| ( hours == 0 && minutes == 0 )) {

							value += "" + hours;

							if (hours == 1) {
								value += " " + getString(R.string.time_cards_fragment_hour_label);

							} else {
								value += " " + getString(R.string.time_cards_fragment_hours_label);
							}
						}

						if (minutes > 0) {

							if (hours > 0) {
								value += " & ";
							}

							value += minutes;

							if (minutes == 1) {
								value += " " + getString(R.string.time_cards_fragment_minute_label);
							} else {
								value += " " + getString(R.string.time_cards_fragment_minutes_label);
							}
						}

						totalValueTextView.setText(value);
					} else {
						totalValueTextView.setText("-");
					}

					// Always set to scroll as marquee.
					totalValueTextView.setSelected(true);

					// Set approval view.
					labelApprovalTextView.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
						}
					});

					// The approval text label is hidden in both branches; only the icon reflects
					// approval.
					if (individualTimeCardEntry.getApprovalDate() != null) {
						// Show that the worked hours were approved.
						approvalImageView.setVisibility(View.VISIBLE);
						labelApprovalTextView.setVisibility(View.GONE);
					} else {
						// Show that the completed hours were not approved.
						approvalImageView.setVisibility(View.GONE);
						labelApprovalTextView.setVisibility(View.GONE);
					}

					// Set special pay details.
					if (individualTimeCardEntry.getIsSpecialPay()) {
						endTextView.setText(String.format(
								"%s:", individualTimeCardEntry.getSpecialPayShortName()));
						endValueTextView.setText(individualTimeCardEntry.getQuantity());
						totalValueTextView.setVisibility(View.GONE);
						totalTextView.setVisibility(View.GONE);
					}

					if (mTimeCardPeriodFrame.getApproved()) {
						individualTimeCardEntryContainerLayout.setOnClickListener(null);
					} else {
						// Let the editing of currently open time card entries, views be accessible.
						// Editing an already existing time card entry.
						individualTimeCardEntryContainerLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								editTimeCardEntryListener(v);
							}
						});
					}

					containerLayout.addView(individualTimeCardEntryContainerLayout);
				}

				// The above loop creates a view for each time card entry in a day.
				// Restore the remembered horizontal scroll offset of this day.
				final HorizontalScrollView scrollView = 
					(HorizontalScrollView) timeCardsDayInflater.findViewById(
							R.id.time_cards_fragment_day_item_scroll_view);

				// Every row is inflated fresh without reusing convertView, so a row's scroll
				// offset is lost whenever it is rebuilt; it is kept in scrollPositions by list
				// position instead. The scroll is posted so it runs after the new row has been
				// laid out, because scrolling before layout has no content width to scroll into.
				scrollView.postDelayed(
						new Runnable() {
							public void run() {
								scrollView.scrollTo(scrollPositions[position], 0);
							}
						},
						0);
				
				// Stores this row's offset whenever the tree reports a scroll, so the next rebuild
				// of the same position can restore it.
				final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new
						ViewTreeObserver.OnScrollChangedListener() {
						@Override
						public void onScrollChanged() {
							scrollPositions[position] = scrollView.getScrollX();
						}
					};

					// The scroll listener is attached only once the user touches the row, so
					// offsets are recorded for user scrolls and not for the posted restore on rows
					// never touched.
					scrollView
						.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(final View v, 
									MotionEvent event) {
								ViewTreeObserver vto = v.getViewTreeObserver();
								vto.removeOnScrollChangedListener(onScrollChangedListener);
								vto.addOnScrollChangedListener(onScrollChangedListener);
								// If we return true is going to prevent the
								// default actions of the events and only going
								// to trigger the onScrollChangedListener event.
								return false;
							}
						});
					scrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
						@Override
						public void onViewAttachedToWindow(View v) {
						}

						@Override
						public void onViewDetachedFromWindow(View v) {
							v.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
						}
					});
			} else {
                // Days without entries show the empty label and skip the scroll offset handling,
                // since they have no entries to scroll.
                emptyListLabel.setVisibility(View.VISIBLE);
            }
			
			return timeCardsDayInflater;
		}


        /**
         * Performs an add part of an CRUD operation onto the current day of a time card period.
         * Times entries are different if they are break times,
         * and opening the correct time card entry editor layout.
         * @param kind The kind of record we are adding.
         */
        private void addTimeCardEntryListener
                (final View v, TimeCardEntry.Kind kind) {

            DateTime day = (DateTime) v.getTag();
            TimeCardEditorFragment editTimeCardEntryFragment = new TimeCardEditorFragment();

            // The editor is added on top of this fragment rather than replacing it, so this list
            // stays in place. Any change made in the editor reloads the period through the
            // pull-to-refresh path.
            editTimeCardEntryFragment.setTimeCardChangedListener(
                    new TimeCardEditorFragment.TimeCardChangedListener() {
                        @Override
                        public void onTimeCardChange() {
                            triggerPullToRefresh();
                        }
                    });

            // Adding passes the day under "At" and the record kind under "Kind". Editing passes
            // the entry and its anchor day instead.
            Bundle bundle = new Bundle();
            bundle.putSerializable("At", day);
            bundle.putSerializable("Kind", kind);

            editTimeCardEntryFragment.setArguments(bundle);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Added to the back stack so Back closes the editor and returns to this list.
            fragmentManager
                    .beginTransaction()
                    .add(R.id.calendar_list_activity_root_layout,
                            editTimeCardEntryFragment,
                            "TIME_CARD_EDITOR_FRAGMENT")
                    .addToBackStack("TIME_CARD_EDITOR_FRAGMENT")
                    .commit();
        }

        /**
         * Performs an edit part of an CRUD operation onto the current day of a time card period.
         * Opening the correct time card entry editor layout.
         */
        private void editTimeCardEntryListener(final View v) {

            TimeCardEntry individualTimeCardEntry = (TimeCardEntry) v.getTag();
            TimeCardEditorFragment editTimeCardEntryFragment = new TimeCardEditorFragment();


            editTimeCardEntryFragment.setTimeCardChangedListener(
                    new TimeCardEditorFragment.TimeCardChangedListener() {
                        @Override
                        public void onTimeCardChange() {
                            triggerPullToRefresh();
                        }
                    });

            Bundle bundle = new Bundle();
            bundle.putParcelable("TimeCardEntry", individualTimeCardEntry);
            bundle.putSerializable("At", individualTimeCardEntry.getAnchorDay());

            editTimeCardEntryFragment.setArguments(bundle);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(R.id.calendar_list_activity_root_layout,
                            editTimeCardEntryFragment,
                            "TIME_CARD_EDITOR_FRAGMENT")
                    .addToBackStack("TIME_CARD_EDITOR_FRAGMENT")
                    .commit();
        }
	} // End of TimeCardsDaysAdapter implementation.

    /**
     * Applies the same toolbar, action bar and side menu setup as onResume; the two need to stay
     * the same.
     */
    @Override
    public void onFragmentResume() {
        ((CalendarListActivity)getActivity()).setToolbarTitle(getArguments().getString("title"));
        ((CalendarListActivity)getActivity()).setActionBarWithBackButtonAndMessagesButton();
        ((CalendarListActivity)getActivity()).setSideMenuEnabled(false);
    }

	@Override
	public void onResume() {
		super.onResume();
		((CalendarListActivity)getActivity()).setToolbarTitle(getArguments().getString("title"));
        ((CalendarListActivity)getActivity()).setActionBarWithBackButtonAndMessagesButton();
        ((CalendarListActivity)getActivity()).setSideMenuEnabled(false);
	}
} // End of TimeCardsFragment implementation.
