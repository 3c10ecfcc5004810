/*
 * Returns the current instant in UTC by delegating to SSDateUtils.getNowInUTC.
 */
package com.belratro.mobile.android.ess.managers;

import gr.belbefen.android.utils.date.SSDateUtils;

import org.joda.time.DateTime;

public class TimeManager {

    public static DateTime utcNow() {
        return SSDateUtils.getNowInUTC();
    }

}
