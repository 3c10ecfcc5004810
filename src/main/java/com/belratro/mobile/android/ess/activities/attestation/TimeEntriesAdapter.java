/*
 * Builds one row per time entry of a pay-period day. Each row shows the wage, start and end times
 * converted from UTC to the unit's time zone, comma-joined pay and labor codes, and an approval
 * indicator. A row counts as approved when its approval date is set.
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
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.responseobjects.PayPeriodDayTimeEntryResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;

public class TimeEntriesAdapter extends ArrayAdapter<PayPeriodDayTimeEntryResponse> {
    //region Variables
    private ArrayList<PayPeriodDayTimeEntryResponse> timeEntriesList;
    //endregion

    //region Constructor
    public TimeEntriesAdapter(Context context, int textViewResourceId,
                        ArrayList<PayPeriodDayTimeEntryResponse> objects) {
        super(context, textViewResourceId, objects);
        // Keeps the same list object given to ArrayAdapter, so getView reads the items the adapter
        // reports.
        this.timeEntriesList = objects;
    }
    //endregion

    //region Class Override methods
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        LayoutInflater vi = (LayoutInflater) ESSApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused. Because of that, no
        // visibility set for an earlier row carries over to this one.
        v = vi.inflate(R.layout.attestation_pay_period_details_item_details_layout, null);

        PayPeriodDayTimeEntryResponse entry = timeEntriesList.get(position);

        TextView totalTitle = (TextView) v.findViewById(R.id.attestation_pay_period_details_item_details_total_value);
        TextView startTitle = (TextView) v.findViewById(R.id.attestation_pay_period_details_item_details_start_value);
        TextView endTitle = (TextView) v.findViewById(R.id.attestation_pay_period_details_item_details_end_value);
        TextView paycodeTitle = (TextView) v.findViewById(R.id.attestation_pay_period_details_item_details_paycode_value);
        TextView laborcodeTitle = (TextView) v.findViewById(R.id.attestation_pay_period_details_item_details_laborcode_value);
        ImageView approvedImage = (ImageView)v.findViewById(R.id.attestation_pay_period_details_item_details_approval_image_view);
        TextView notApprovedTextView = (TextView)v.findViewById(R.id.attestation_pay_period_details_item_details_approval_text_view);

        totalTitle.setText(entry.getWage());

        if(entry.getTimeEntry().getStart() != null){
            // UTC converted to the unit's time zone. "h" is the 1–12 hour, so half past noon reads
            // "12:30 PM".
            startTitle.setText(SSDateUtils.UTCTimeToLocalTime(entry.getTimeEntry().getStart(), ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a"));
        } else{
            // A missing start time clears the field instead of showing a time.
            startTitle.setText("");
        }

        if(entry.getTimeEntry().getEnd() != null){
            endTitle.setText(SSDateUtils.UTCTimeToLocalTime(entry.getTimeEntry().getEnd(), ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a"));
        } else{
            endTitle.setText("");
        }

        String payCodesText = "";
        // Codes are joined with a comma and space, so ["A","B","C"] becomes "A, B, C". An empty
        // list leaves the text empty.
        for(String code : entry.getPayCodes()){
            if(payCodesText.length() != 0){
                payCodesText += ", ";
            }
            payCodesText += code;
        }
        paycodeTitle.setText(payCodesText);
        // Selecting the TextView is what lets a marquee-ellipsized TextView scroll long code
        // lists.
        paycodeTitle.setSelected(true);

        String laborCodesText = "";
        for(String code : entry.getLaborCodes()){
            if(laborCodesText.length() != 0){
                laborCodesText += ", ";
            }
            laborCodesText += code;
        }
        laborcodeTitle.setText(laborCodesText);
        laborcodeTitle.setSelected(true);

        notApprovedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //Show the approved image when an approval date is set, otherwise the not-approved text
        if(entry.getTimeEntry().getApprovalDate() != null){
            // Only one of the two views is made visible. The other keeps the visibility it has in
            // the layout.
            approvedImage.setVisibility(View.VISIBLE);
        } else{
            notApprovedTextView.setVisibility(View.VISIBLE);
        }

        return v;
    }
    //endregion
}
