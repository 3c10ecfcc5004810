/*
 * Formats readable version strings; for example, the Android one reads "Android (API Level: 34)"
 * when SDK_INT is 34.
 */
package gr.belbefen.android.utils;

import android.os.Build;

import java.util.Locale;

public class OtherUtilities {
	public static String GetAndroidVersionString() {
		return "Android" + String.format(Locale.getDefault(), " (API Level: %1$d)", Build.VERSION.SDK_INT);
	}
	
	public static String GetApplicationVersionString() {
		return String.format(Locale.getDefault(), "%1$s (%2$d)", "", -1);
	}
}
