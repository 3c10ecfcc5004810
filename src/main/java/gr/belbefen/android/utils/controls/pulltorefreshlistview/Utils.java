/*
 * Logs a warning under the PullToRefresh tag when a deprecated attribute name is used, naming its
 * replacement.
 */
package gr.belbefen.android.utils.controls.pulltorefreshlistview;

import android.util.Log;

public class Utils {

    static final String LOG_TAG = "PullToRefresh";

    public static void warnDeprecation(String depreacted, String replacement) {
        Log.w(LOG_TAG, "You're using the deprecated " + depreacted + " attr, please switch over to " + replacement);
    }

}
