/*
 * Builds one list row for each pay period day. Each row has a date label and a horizontal strip of
 * time entry cards showing wage, local start and end times, pay and labor codes and an approval
 * mark; a day with no entries shows an empty-view instead. Every getView call inflates a fresh
 * row. The scrollPositions array, sized once from the list at construction, keeps each row's
 * horizontal offset so a rebuilt row can return to it: a scroll listener writes the slot after the
 * user touches the strip, and a posted runnable reads it back.
 */
package com.belratro.mobile.android.ess.activities.attestation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.responseobjects.PayPeriodDayResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.PayPeriodDayTimeEntryResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class PayPeriodDaysAdapter extends ArrayAdapter<PayPeriodDayResponse> {

    /**
     * Same list instance handed to the ArrayAdapter superclass; getView indexes it directly by
     * position.
     */
    private ArrayList<PayPeriodDayResponse> payPeriodDaysList;

    /**
     * Horizontal scroll offset in pixels for each day, indexed by list position; it starts at
     * zero. The list must not grow after construction, since a position past the original size has
     * no slot here.
     */
    private int[] scrollPositions;

    public PayPeriodDaysAdapter(Context context, int resource, ArrayList<PayPeriodDayResponse> objects) {
        super(context, resource, objects);
        payPeriodDaysList = objects;
        scrollPositions = new int[payPeriodDaysList.size()];
    }

    /**
     * The day number is appended as a literal rather than read from the date, so callers must pass
     * the date's own day of month. For example, dayOfMonth 3 with suffix "rd" on a Tuesday in
     * March gives "Tue,  Mar 3rd", with two spaces after the comma; the short texts follow the
     * default locale.
     */
    public static DateTimeFormatter getAttestationDetailsFormatter(int dayOfMonth, String daySuffix) {
        return new DateTimeFormatterBuilder()
                .appendDayOfWeekShortText().appendLiteral(",  ")
                .appendMonthOfYearShortText().appendLiteral(" ")
                .appendLiteral(dayOfMonth + daySuffix)
                .toFormatter();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds a new row from the application context's
        // inflater instead of reusing a recycled one.
        LayoutInflater inflater = (LayoutInflater) ESSApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.attestation_pay_period_day_layout, null);

        PayPeriodDayResponse payPeriodDayResponse = payPeriodDaysList.get(position);

        LinearLayout timeEntryLayout = (LinearLayout) rowView.findViewById(R.id.attestation_pay_period_details_item_time_entry_layout);
        TextView dayTextView = (TextView) rowView.findViewById(R.id.attestation_pay_period_details_item_label);
        TextView emptyTextView = (TextView) rowView.findViewById(R.id.attestation_pay_period_details_item_empty_view);

        // Date

        DateTime date = SSDateUtils.scheduleDayStartToCalendarDayStart(
                payPeriodDayResponse.getPayPeriodDayResponseDate(),
                ESSPreferences.OrganizationalUnitTimeZone(),
                ESSPreferences.ScheduleDayOffset()
        );
        // The locale text of the day of month is parsed back into an int so it can be
        // range-checked and given a suffix.
        int mDayOfMonth = Integer.parseInt(date.dayOfMonth().getAsText());
        String daySuffix = SSDateUtils.daySuffix(mDayOfMonth);

        try {
            // Inside 1 to 31 the suffixed formatter is used. Otherwise the plain pattern "E, M d"
            // applies, which turns a Tuesday, March 3 into "Tue, 3 3".
            if (mDayOfMonth >= 1 && mDayOfMonth <= 31) {
                dayTextView.setText(date.toString(getAttestationDetailsFormatter(mDayOfMonth, daySuffix)));
            } else {
                dayTextView.setText(date.toString("E, M d"));
            }
        } catch (Exception e) {
            // A formatting failure leaves the label empty and reports the error, but the rest of
            // the row is still built and returned.
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        // Time Entries

        ArrayList<PayPeriodDayTimeEntryResponse> payPeriodDayTimeEntryResponses = payPeriodDayResponse.getPayPeriodDayResponseTimeEntries();

        final int timeEntriesSize = payPeriodDayTimeEntryResponses.size();

        // With no time entries, only the empty-view is shown and the scroll view gets no
        // listeners, so this row never records an offset.
        if (timeEntriesSize == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            final HorizontalScrollView attestationPayPeriodDetailsScrollView = (HorizontalScrollView) rowView.findViewById(R.id.attestation_pay_period_details_scroll_view);
            for (int i = 0; i < timeEntriesSize; i++) {
                // Each entry gets its own card, inflated without a parent and appended to
                // timeEntryLayout once all its fields are filled.
                View attestationPayPeriodDetailsItemDetailsLayout = inflater.inflate(R.layout.attestation_pay_period_details_item_details_layout, null);

                TextView detailsTotal = (TextView) attestationPayPeriodDetailsItemDetailsLayout.findViewById(R.id.attestation_pay_period_details_item_details_total_value);
                TextView detailsTotalText = (TextView) attestationPayPeriodDetailsItemDetailsLayout.findViewById(R.id.attestation_pay_period_details_item_details_total_textView);
                TextView detailsStart = (TextView) attestationPayPeriodDetailsItemDetailsLayout.findViewById(R.id.attestation_pay_period_details_item_details_start_value);
                TextView detailsEnd = (TextView) attestationPayPeriodDetailsItemDetailsLayout.findViewById(R.id.attestation_pay_period_details_item_details_end_value);
                TextView detailsEndText = (TextView) attestationPayPeriodDetailsItemDetailsLayout.findViewById(R.id.attestation_pay_period_details_item_details_end_textView);
                TextView detailsPayCode = (TextView) attestationPayPeriodDetailsItemDetailsLayout.findViewById(R.id.attestation_pay_period_details_item_details_paycode_value);
                TextView detailsLaborCode = (TextView) attestationPayPeriodDetailsItemDetailsLayout.findViewById(R.id.attestation_pay_period_details_item_details_laborcode_value);
                ImageView statusImageView = (ImageView) attestationPayPeriodDetailsItemDetailsLayout.findViewById(R.id.attestation_pay_period_details_item_details_approval_image_view);
                TextView statusTextView = (TextView) attestationPayPeriodDetailsItemDetailsLayout.findViewById(R.id.attestation_pay_period_details_item_details_approval_text_view);

                PayPeriodDayTimeEntryResponse payPeriodDayTimeEntryResponse = payPeriodDayTimeEntryResponses.get(i);

                // Wage
                detailsTotal.setText(payPeriodDayTimeEntryResponse.getWage());
                // Time Start
                if (payPeriodDayTimeEntryResponse.getTimeEntry().getStart() != null) {
                    // The UTC start is moved to the organizational unit's time zone and shown in
                    // 12-hour form, so 14:05 local becomes "2:05 PM"; a missing start leaves the
                    // field blank.
                    detailsStart.setText(SSDateUtils.UTCTimeToLocalTime(payPeriodDayTimeEntryResponse.getTimeEntry().getStart(), ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a"));
                } else {
                    detailsStart.setText("");
                }

                // Time End

                if (payPeriodDayTimeEntryResponse.getTimeEntry().getEnd() != null) {
                    // Same conversion as the start time. A special pay entry below overwrites this
                    // text with its quantity.
                    detailsEnd.setText(SSDateUtils.UTCTimeToLocalTime(
                            payPeriodDayTimeEntryResponse.getTimeEntry().getEnd(),
                            ESSPreferences.OrganizationalUnitTimeZone()
                    ).toString("h:mm a"));
                } else {
                    detailsEnd.setText("");
                }

                // Pay Codes
                String[] payCodes = payPeriodDayTimeEntryResponse.getPayCodes();

                // Joins the codes with ", ", adding the separator only once text exists: ["REG",
                // "OT"] becomes "REG, OT", and an empty array gives an empty label.
                String apiPayCodes = "";
                for (String payCode : payCodes) {
                    if (apiPayCodes.length() != 0) {
                        apiPayCodes += ", ";
                    }

                    apiPayCodes += payCode;
                }

                detailsPayCode.setText(apiPayCodes);
                // A TextView only runs a marquee while it is selected, so this lets a long code
                // list scroll if the layout sets marquee ellipsizing.
                detailsPayCode.setSelected(true);

                // Labor Codes
                String[] laborCodes = payPeriodDayTimeEntryResponse.getLaborCodes();

                // Joined the same way as the pay codes.
                String apiLaborCodes = "";
                for (String laborCode : laborCodes) {
                    if (apiLaborCodes.length() != 0) {
                        apiLaborCodes += ", ";
                    }

                    apiLaborCodes += laborCode;
                }

                detailsLaborCode.setText(apiLaborCodes);
                detailsLaborCode.setSelected(true);

                // If a timeEntry is associated with special pay display it to the corresponding fields
                if (payPeriodDayTimeEntryResponse.getTimeEntry() != null && payPeriodDayTimeEntryResponse.getTimeEntry().getIsSpecialPay()) {
                    // This runs after the end time is set, so for special pay the end field is
                    // relabelled as the short name plus a colon (for example "X:") and shows the
                    // quantity instead of a time. The wage and its label are hidden.
                    detailsEndText.setText(String.format("%s:", payPeriodDayTimeEntryResponse.getTimeEntry().getSpecialPayShortName()));
                    detailsEnd.setText(payPeriodDayTimeEntryResponse.getTimeEntry().getQuantity());
                    detailsTotal.setVisibility(View.GONE);
                    detailsTotalText.setVisibility(View.GONE);
                }

                statusTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.attestation_pay_period_details_item_details_approval_text_view:
                                break;
                        }
                    }
                });

                // The approval mark is made visible only when an approval date is present;
                // otherwise it keeps the visibility set in the layout.
                if (payPeriodDayTimeEntryResponse.getTimeEntry().getApprovalDate() != null) {
                    statusImageView.setVisibility(View.VISIBLE);
                }

                timeEntryLayout.addView(attestationPayPeriodDetailsItemDetailsLayout);
            }

            // Posting defers the restore until after the new cards are laid out. Before layout the
            // strip has no content width, so scrollTo would be clamped back to 0.
            attestationPayPeriodDetailsScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attestationPayPeriodDetailsScrollView.scrollTo(scrollPositions[position], 0);
                }
            }, 0);

            // Stores this strip's current offset in the slot for this row. ViewTreeObserver
            // reports scrolls from anywhere in the window, so the callback reads this scroll view
            // directly instead of relying on what scrolled.
            final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    scrollPositions[position] = attestationPayPeriodDetailsScrollView.getScrollX();
                }
            };

            // The listener is attached only after a touch, so the programmatic restore above does
            // not overwrite the slot. Removing it first keeps it from being registered twice
            // across repeated touches, and returning false lets the scroll view still handle the
            // gesture.
            attestationPayPeriodDetailsScrollView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    v.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                    v.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                    return false;
                }
            });

            attestationPayPeriodDetailsScrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Unregisters on detach so a row that has left the screen stops writing
                    // offsets into its position's slot.
                    v.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                }
            });
        }

        return rowView;
    }
}
