package com.belratro.mobile.android.ess.requests.responseobjects;

/**
 * A leave balance as a value and its unit type: 0 minutes, 1 hours, 2 days, 3 weeks.
 */
public class LeaveBalanceAmount {

    private Integer mValue;
    private Integer mType;

    public LeaveBalanceAmount(Integer value, Integer type) {
        mValue = value;
        mType = type;
    }

    public int getValue() {
        return mValue;
    }

    public int getType() {
        return mType;
    }
}
