package com.belratro.mobile.android.ess.requests.responseobjects;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.vacationplanning.VacationPlanningPlanOverviewFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the VacationPlanOverviewLeaveKind object.
 */

public class VacationPlanOverviewLeaveKind implements VacationPlanningPlanOverviewFragment.VacationPlanningOverviewListItem {
    /**
     * The unique identifier of the VacationPlanOverviewLeaveKind.
     */
    private String mKey;

    /**
     * The name of the VacationPlanOverviewLeaveKind.
     */
    private String mName;

    /**
     * The AccountingPeriodID of the VacationPlanOverviewLeaveKind.
     */
    private UUID mAccountingPeriodID;

    /**
     * The VacationPlanOverviewLeaveKindRecords items of the VacationPlanOverviewLeaveKind.
     */
    private List<VacationPlanOverviewLeaveKindRecords> mLeaveKindRecords = new ArrayList<VacationPlanOverviewLeaveKindRecords>();

    /**
     * VacationPlanOverviewLeaveKind basic constructor.
     */
    public VacationPlanOverviewLeaveKind() {}

    /**
     * VacationPlanOverviewLeaveKind constructor from JSONObject
     * @param jsonVacationPlanOverviewLeaveKind the JSON data for the VacationPlanOverviewLeaveKind
     * @throws JSONException
     */
    public VacationPlanOverviewLeaveKind(JSONObject jsonVacationPlanOverviewLeaveKind) throws JSONException {
        // Key, Name and AccountingPeriodID are required: a missing key throws JSONException, and
        // an AccountingPeriodID that is not UUID text throws IllegalArgumentException from
        // UUID.fromString.
        deserializeFromJson(jsonVacationPlanOverviewLeaveKind);
    }

    /**
     * Gets the unique identifier of the VacationPlanOverviewLeaveKind.
     * @return the unique identifier of the VacationPlanOverviewLeaveKind.
     */
    public String getKey() {
        return mKey;
    }

    /**
     * Sets the unique identifier of the VacationPlanOverviewLeaveKind.
     * @param key the unique identifier of the VacationPlanOverviewLeaveKind.
     */
    public void setKey(String key) {
        this.mKey = key;
    }

    /**
     * Gets the name of the VacationPlanOverviewLeaveKind.
     * @return the name of the VacationPlanOverviewLeaveKind.
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the name of the VacationPlanOverviewLeaveKind.
     * @param name the name of the VacationPlanOverviewLeaveKind.
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Gets the AccountingPeriodID of the VacationPlanOverviewLeaveKind.
     * @return the AccountingPeriodID of the VacationPlanOverviewLeaveKind.
     */
    public UUID getAccountingPeriodID() {
        return mAccountingPeriodID;
    }

    /**
     * Sets the AccountingPeriodID of the VacationPlanOverviewLeaveKind.
     * @param accountingPeriodID the AccountingPeriodID of the VacationPlanOverviewLeaveKind.
     */
    public void setAccountingPeriodID(UUID accountingPeriodID) {
        this.mAccountingPeriodID = accountingPeriodID;
    }

    /**
     * Gets the VacationPlanOverviewLeaveKindRecords list of the VacationPlanOverviewLeaveKind.
     * @return the VacationPlanOverviewLeaveKindRecords list of the VacationPlanOverviewLeaveKind.
     */
    public List<VacationPlanOverviewLeaveKindRecords> getLeaveKindRecords() {
        return mLeaveKindRecords;
    }

    /**
     * Sets the VacationPlanOverviewLeaveKindRecords list of the VacationPlanOverviewLeaveKind.
     * @param mLeaveKindRecords the VacationPlanOverviewLeaveKindRecords list of the VacationPlanOverviewLeaveKind.
     */
    public void setLeaveKindRecords(List<VacationPlanOverviewLeaveKindRecords> mLeaveKindRecords) {
        this.mLeaveKindRecords = mLeaveKindRecords;
    }

    /**
     * Gets the VacationPlanOverviewLeaveKind name.
     * @return the VacationPlanOverviewLeaveKind name.
     */
    @Override
    public String toString() {
        // This is the text shown in the leave kind row, and it is null when the object came from
        // the basic constructor and no name was set.
        return mName;
    }

    /**
     * Sets the fields of the VacationPlanOverviewLeaveKind.
     *
     * @param jsonVacationPlanOverviewLeaveKind the JSON data for the VacationPlanOverviewLeaveKind
     *
     * @throws JSONException
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    public void deserializeFromJson(JSONObject jsonVacationPlanOverviewLeaveKind) throws JSONException, NullPointerException, IllegalArgumentException {
        // Set the VacationPlanOverviewLeaveKind key (text)
        mKey = jsonVacationPlanOverviewLeaveKind.getString("Key");
        // Set the VacationPlanOverviewLeaveKind name (text)
        mName = jsonVacationPlanOverviewLeaveKind.getString("Name");
        // Set the VacationPlanOverviewLeaveKind AccountingPeriodID (uuid)
        mAccountingPeriodID = UUID.fromString(jsonVacationPlanOverviewLeaveKind.getString("AccountingPeriodID"));
        // Set the VacationPlanOverviewLeaveKind LeaveKindRecords array (array)
        JSONArray leaveKindRecordsJSONArray = jsonVacationPlanOverviewLeaveKind.optJSONArray("LeaveKindRecords");
        // The list is replaced rather than cleared, so a list obtained earlier from
        // getLeaveKindRecords keeps its old contents.
        mLeaveKindRecords = new ArrayList<VacationPlanOverviewLeaveKindRecords>();

        // optJSONArray yields null when "LeaveKindRecords" is absent or not an array, so such
        // input gives an empty list rather than an error.
        if (leaveKindRecordsJSONArray != null)
        {
            for (int i = 0; i < leaveKindRecordsJSONArray.length(); i++) {
                // A malformed element throws here and stops parsing partway, after key, name and
                // period ID have already been overwritten.
                mLeaveKindRecords.add(new VacationPlanOverviewLeaveKindRecords(leaveKindRecordsJSONArray.getJSONObject(i)));
            }
        }
    }

    @Override
    public int getViewType() {
        // The ordinal is the view type id used to recycle rows, so reordering the RowType
        // constants changes these numbers.
        return VacationPlanningPlanOverviewFragment.RowType.LEAVE_KIND.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;

        if (convertView == null) {
            // Inflated without a parent, so the layout params on the row layout's root element are
            // not applied.
            view = inflater.inflate(R.layout.vacation_planning_plan_overview_leave_kind_row_layout, null);
        } else {
            view = convertView;
        }

        // A recycled convertView must come from this same layout; the distinct view type from
        // getViewType keeps rows of other kinds from being passed in.
        TextView tv = (TextView)view.findViewById(R.id.vacation_planning_plan_overview_leave_kind_row_name_textView);
        tv.setText(VacationPlanOverviewLeaveKind.this.toString());

        return view;
    }
}
