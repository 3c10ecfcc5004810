package com.squareup.timessquare;

import android.util.Log;

/** Debug log of the calendar. */
final class Logr {

    private Logr() {
    }

    static void d(String message, Object... args) {
        Log.d("TimesSquare", String.format(message, args));
    }
}
