/*
 * Builds one row for each pay period frame, showing its date range, total hours, total wage and
 * attestation state. The nullable isAttested Boolean chooses between no mark, a check mark, or an
 * orange row with a live approve button. The approve button, after a yes/no confirmation, and the
 * details icon pass the row's frame to the PayPeriodAttestInterface, and each call skips a null
 * listener. GetActivePayPeriodFrameIndex finds the row whose frame contains a given time.
 */
package com.belratro.mobile.android.ess.activities.attestation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.responseobjects.PayPeriodFrameResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class PayPeriodsAdapter extends ArrayAdapter<PayPeriodFrameResponse> {

    private ArrayList<PayPeriodFrameResponse> payPeriodsList;
    /**
     * Cast to ESSParentActivity to show the confirmation dialog, so the adapter must be built with
     * such an activity.
     */
    private Context cxt;
    private PayPeriodAttestInterface payPeriodAttest;

    /**
     * A linear scan that returns the first frame strictly containing the time. Both ends are
     * exclusive, so when one frame ends at the instant the next begins, a time at exactly that
     * instant matches neither. It returns -1 when nothing matches or the list is empty.
     */
    public int GetActivePayPeriodFrameIndex(DateTime time) {
        int index = -1;
        for (int i = 0; i < payPeriodsList.size(); i++) {
            DateTime frameBegin = payPeriodsList.get(i).getPayPeriodFrameStart();
            DateTime frameEnd = payPeriodsList.get(i).getPayPeriodFrameEnd();

            if (time.isAfter(frameBegin) && time.isBefore(frameEnd)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public PayPeriodsAdapter(Context context, int resource, ArrayList<PayPeriodFrameResponse> objects, PayPeriodAttestInterface payPeriodAttestInterface) {
        super(context, resource, objects);
        cxt = context;
        payPeriodsList = objects;
        payPeriodAttest = payPeriodAttestInterface;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ESSApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.attestation_pay_period_list_view_item, null);

        final ImageView approvedImageView = (ImageView) rowView.findViewById(R.id.attestation_pay_period_list_view_item_approved_image_view);
        final TextView approveAllButton = (TextView) rowView.findViewById(R.id.attestation_pay_period_list_view_item_approve_all_button);

        final PayPeriodFrameResponse currentPayPeriodFrameResponse = payPeriodsList.get(position);
        TextView dateEntry = (TextView) rowView.findViewById(R.id.attestation_pay_period_list_view_item_date_text_view);
        TextView hoursEntry = (TextView) rowView.findViewById(R.id.attestation_pay_period_list_view_item_hours_text_view);
        TextView totalEntry = (TextView) rowView.findViewById(R.id.attestation_pay_period_list_view_item_total_text_view);
        ImageView detailsButton = (ImageView) rowView.findViewById(R.id.attestation_pay_period_list_view_item_details);

        try {
            // Both frame ends are shifted to calendar days in the unit's time zone, formatted as
            // "MMM dd, YYYY" and joined by " - ".
            String dateInterval = SSDateUtils.scheduleDayStartToCalendarDayStart(
                    currentPayPeriodFrameResponse.getPayPeriodFrameStart(),
                    ESSPreferences.OrganizationalUnitTimeZone(),
                    ESSPreferences.ScheduleDayOffset()
            ).toString("MMM dd, YYYY") + " - " + SSDateUtils.scheduleDayStartToCalendarDayStart(
                    currentPayPeriodFrameResponse.getPayPeriodFrameEnd(),
                    ESSPreferences.OrganizationalUnitTimeZone(),
                    ESSPreferences.ScheduleDayOffset()
            ).toString("MMM dd, YYYY");

            dateEntry.setText(dateInterval);
        } catch (Exception e) {
            // A conversion or formatting failure leaves the date label empty and reports the
            // error; hours, wage and buttons are still set up.
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        if (currentPayPeriodFrameResponse.getPayPeriodFrameTotalTime() != null) {
            // The total time arrives as text and must be numeric, since a parse failure here is
            // not caught. It is shown with one decimal, so "8" becomes "8.0". A null total shows
            // "-".
            hoursEntry.setText(ESSApplication.getAppContext().getString(R.string.attestation_pay_periods_fragment_hours_text_view) + ": " + String.format("%.1f%n", Float.parseFloat(currentPayPeriodFrameResponse.getPayPeriodFrameTotalTime())));
        } else {
            hoursEntry.setText(ESSApplication.getAppContext().getString(R.string.attestation_pay_periods_fragment_hours_text_view) + ": " + "-");
        }

        if (currentPayPeriodFrameResponse.getPayPeriodFrameTotalWage() != null) {
            // The wage is shown exactly as received, or "-" when it is null.
            totalEntry.setText(ESSApplication.getAppContext().getString(R.string.attestation_pay_periods_fragment_total_text_view) + ": " + currentPayPeriodFrameResponse.getPayPeriodFrameTotalWage());
        } else {
            totalEntry.setText(ESSApplication.getAppContext().getString(R.string.attestation_pay_periods_fragment_total_text_view) + ": " + "-");
        }

        approveAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.attestation_pay_period_list_view_item_approve_all_button:
                        break;
                }
            }
        });

        // The value is boxed because it has three states. The null test must come first: unboxing
        // null in the following branch would throw.
        Boolean isFrameAttested = currentPayPeriodFrameResponse.getPayPeriodFrameIsAttested();

        // frame not to be attested
        if (isFrameAttested == null) {
            // Null means the frame does not need attestation: no mark is shown, and the figures
            // are green.
            approvedImageView.setVisibility(View.GONE);
            hoursEntry.setTextColor(getContext().getResources().getColor(R.color.attestation_pay_periods_fragment_green));
            totalEntry.setTextColor(getContext().getResources().getColor(R.color.attestation_pay_periods_fragment_green));
        }
        // frame attested
        else if (isFrameAttested) {
            // Already attested: the check mark is shown and the figures are green.
            approvedImageView.setVisibility(View.VISIBLE);
            hoursEntry.setTextColor(getContext().getResources().getColor(R.color.attestation_pay_periods_fragment_green));
            totalEntry.setTextColor(getContext().getResources().getColor(R.color.attestation_pay_periods_fragment_green));
        }
        // frame not yet attested
        else {
            // Not yet attested: the approve button is shown and the figures turn orange. The
            // listener set here replaces the earlier one, so only these rows ask for confirmation.
            approveAllButton.setVisibility(View.VISIBLE);
            hoursEntry.setTextColor(getContext().getResources().getColor(R.color.attestation_pay_periods_fragment_orange));
            totalEntry.setTextColor(getContext().getResources().getColor(R.color.attestation_pay_periods_fragment_orange));
            approveAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.attestation_pay_period_list_view_item_approve_all_button:
                            ((ESSParentActivity) cxt).showYesNoDialog(
                                    cxt.getString(R.string.attest_period_dialog_title),
                                    cxt.getString(R.string.are_you_sure_dialog_message),
                                    new Runnable() {
                                        // Runs only when the user confirms; it passes this row's
                                        // frame, captured when the row was built.
                                        public void run() {
                                            if (payPeriodAttest != null) {
                                                payPeriodAttest.Attest(currentPayPeriodFrameResponse);
                                            }
                                        }
                                    },
                                    null,
                                    true
                            );
                            break;
                    }
                }
            });
        }

        // Every row, whatever its state, sends its frame to DetailClick when the details icon is
        // tapped.
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.attestation_pay_period_list_view_item_details:
                        if (payPeriodAttest != null) {
                            payPeriodAttest.DetailClick(currentPayPeriodFrameResponse);
                        }
                        break;
                }
            }
        });

        return rowView;
    }
}
