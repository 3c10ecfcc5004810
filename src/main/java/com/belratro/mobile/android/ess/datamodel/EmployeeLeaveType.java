package com.belratro.mobile.android.ess.datamodel;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.requests.responseobjects.LeaveBalanceAmount;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import java.util.UUID;

/**
 * A leave type the employee can pick, with its remaining balance. toString returns the name, or ""
 * when the name is unset.
 */
public class EmployeeLeaveType {

    private UUID mLeaveTypeID;
    private String mLeaveTypeName;
    private String mLeaveBalanceFormattedLabel;
    private LeaveBalanceAmount mTotalLeaves;
    /**
     * Stays null until isSelected(boolean) is called. The isSelected() getter unboxes it, so call
     * the setter before reading.
     */
    private Boolean mIsSelected;

    public EmployeeLeaveType() {
    }

    public EmployeeLeaveType(String leaveTypeName, UUID leaveTypeID) {
        mLeaveTypeName = leaveTypeName;
        mLeaveTypeID = leaveTypeID;
    }

    /**
     * Returns the ID of the leave type
     * @return Returns the ID of the leave type
     */
    public UUID getLeaveTypeID() {
        return mLeaveTypeID;
    }

    /**
     * Sets the ID of the leave type
     * @param leaveTypeID The ID of the leave type
     */
    public void setLeaveTypeID(UUID leaveTypeID) {
        mLeaveTypeID = leaveTypeID;
    }

    /**
     * Returns the name of the leave type
     * @return Returns the name of the leave type
     */
    public String getLeaveTypeName() {
        return mLeaveTypeName;
    }

    /**
     * Sets the name of the leave type
     * @param leaveTypeName The name of the leave type
     */
    public void setLeaveTypeName(String leaveTypeName) {
        mLeaveTypeName = leaveTypeName;
    }

    /**
     * Returns the leave balance formatted label
     * @return Returns the leave balance formatted label
     */
    public String getLeaveBalanceFormattedLabel() {
        return mLeaveBalanceFormattedLabel;
    }

    /**
     * Sets the leave balance formatted label
     * @param leaveBalanceFormattedLabel The leave balance formatted label
     */
    public void setLeaveBalanceFormattedLabel(String leaveBalanceFormattedLabel) {
        this.mLeaveBalanceFormattedLabel = leaveBalanceFormattedLabel;
    }

    /**
     * Returns the total leaves of this type
     * @return Returns the total leaves of this type
     */
    public LeaveBalanceAmount getTotalLeaves() {
        return mTotalLeaves;
    }

    /**
     * Sets the total leaves of this type
     * @param totalLeaves The total leaves of this type
     */
    public void setTotalLeaves(LeaveBalanceAmount totalLeaves) {
        this.mTotalLeaves = totalLeaves;
    }

    @Override
    public String toString() {
        if (mLeaveTypeName != null) {
            return mLeaveTypeName;
        }
        return "";
    }

    /**
     * A leave type whose selection flag has never been set is reported as not selected.
     */
    public boolean isSelected() {
        return mIsSelected != null && mIsSelected;
    }

    public void isSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    /**
     * Returns null when no balance amount is set. A label that is non-null, not the empty string
     * and not the text "null" takes precedence over the amount computed from mTotalLeaves. Either
     * way, the localized "left" suffix is appended after a space.
     */
    public String getLeaveTypeBalanceText(){
        if (mTotalLeaves != null) {
            if (mLeaveBalanceFormattedLabel != null && !"".equals(mLeaveBalanceFormattedLabel) && !"null".equals(mLeaveBalanceFormattedLabel)){
                return mLeaveBalanceFormattedLabel + " " + ESSApplication.getAppContext().getString(R.string.calendar_list_request_leave_view_leave_types_balance_left_text);
            }
            int totalMinutes = getBalanceInMinutes(mTotalLeaves);
            String balanceString = getBalanceString(totalMinutes);
            //get the appropriate balance left string
            return balanceString + " " + ESSApplication.getAppContext().getString(R.string.calendar_list_request_leave_view_leave_types_balance_left_text);
        }
        else return null;
    }

    /**
     * Converts the amount to minutes, with a day counted as 8 hours and a week as 7 such days. For
     * example, type 2 with value 3 gives 3 * 8 * 60 = 1440, and type 3 with value 1 gives 3360. An
     * unknown type gives 0.
     */
    public int getBalanceInMinutes(LeaveBalanceAmount mTotalLeaves) {

        // unit types: 0 minutes, 1 hours, 2 days (8 hours), 3 weeks (7 days)
        switch (mTotalLeaves.getType()) {

            case 0:
                return mTotalLeaves.getValue();
            case 1:
                return mTotalLeaves.getValue() * 60;
            case 2:
                return mTotalLeaves.getValue() * 8 * 60;
            case 3:
                return mTotalLeaves.getValue() * 7 * 8 * 60;

        }

        return 0;

    }

    /**
     * Below 60 minutes in magnitude the result is shown in minutes; otherwise it is shown in whole
     * hours, truncated toward zero. The sign stays on the number, while singular or plural is
     * chosen from the magnitude. For example, 150 gives "2 hours", 1 gives "1 minute" and -90
     * gives "-1 hour".
     */
    public  String getBalanceString(int totalMinutes) {

        int totalLeft = totalMinutes;
        if (totalMinutes < 0) {
            totalLeft = -totalMinutes;
        }

        if (totalLeft < 60) {
            return totalMinutes + " " + getStringForType(0, totalLeft);
        } else {
            int outTotalHours = totalMinutes / 60;
            return outTotalHours + " " + getStringForType(1, totalLeft / 60);
        }

    }

    /**
     * Chooses the singular label only when total_left is exactly 1, so 0 takes the plural. Types
     * are 0 minutes, 1 hours, 2 days and 3 weeks. Any other type returns "".
     */
    public String getStringForType(int nBalanceInType, int total_left) {

        switch (nBalanceInType) {
            case 0:

                if (total_left == 1) {
                    return ESSApplication.getAppContext().getString(R.string.calendar_list_request_leave_view_leave_types_balance_left_minute_text);
                } else {
                    return ESSApplication.getAppContext().getString(R.string.calendar_list_request_leave_view_leave_types_balance_left_minutes_text);
                }

            case 1:

                if (total_left == 1) {
                    return ESSApplication.getAppContext().getString(R.string.calendar_list_request_leave_view_leave_types_balance_left_hour_text);
                } else {
                    return ESSApplication.getAppContext().getString(R.string.calendar_list_request_leave_view_leave_types_balance_left_hours_text);
                }
            case 2:

                if (total_left == 1) {
                    return ESSApplication.getAppContext().getString(R.string.calendar_list_request_leave_view_leave_types_balance_left_day_text);
                } else {
                    return ESSApplication.getAppContext().getString(R.string.calendar_list_request_leave_view_leave_types_balance_left_days_text);
                }
            case 3:
                if (total_left == 1) {
                    return ESSApplication.getAppContext().getString(R.string.calendar_list_request_leave_view_leave_types_balance_left_week_text);
                } else {
                    return ESSApplication.getAppContext().getString(R.string.calendar_list_request_leave_view_leave_types_balance_left_weeks_text);
                }

        }

        return "";
    }
}
