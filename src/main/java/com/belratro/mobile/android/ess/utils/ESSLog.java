package com.belratro.mobile.android.ess.utils;

import com.belratro.mobile.android.ess.BuildConfig;

/**
 * Debug logging is on only in debug builds.
 */
public final class ESSLog {
    public static final boolean DEBUG = BuildConfig.DEBUG;
}
