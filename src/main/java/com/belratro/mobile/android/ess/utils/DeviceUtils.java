/*
 * Builds a one-line device description from the build's manufacturer and model and the Android
 * version text from OtherUtilities.
 */
package com.belratro.mobile.android.ess.utils;

import android.os.Build;

import gr.belbefen.android.utils.OtherUtilities;

public class DeviceUtils {

    /**
     * For example "Google Pixel 7, Android (API Level: 34)".
     */
    public static String DeviceDescription() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", " + OtherUtilities.GetAndroidVersionString();
    }
}
