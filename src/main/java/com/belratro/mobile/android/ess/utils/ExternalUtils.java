package com.belratro.mobile.android.ess.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.ValidateApiUrlTask;

public class ExternalUtils {

    public enum UPDATE_STATUS {
        NO_UPDATE,
        UPDATE_AVAILABLE,
        MANDATORY_UPDATE
    }

    /**
     * Compares the installed version with the limits ValidateApiUrlTask stored from versions.xml.
     * An empty limit means none was recorded. The optional update is reported only until its
     * message has been shown.
     */
    public static UPDATE_STATUS updateStatus(Context context) {
        String currentVersion;
        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return UPDATE_STATUS.NO_UPDATE;
        }

        String minimumVersion = ESSPreferences.latestMinimumUpdate();
        if (minimumVersion.length() > 0 && ValidateApiUrlTask.versionCompare(currentVersion, minimumVersion) < 0) {
            return UPDATE_STATUS.MANDATORY_UPDATE;
        }

        String latestVersion = ESSPreferences.latestUpdate();
        if (latestVersion.length() > 0 && ValidateApiUrlTask.versionCompare(currentVersion, latestVersion) < 0
                && !ESSPreferences.updateMessageShown()) {
            return UPDATE_STATUS.UPDATE_AVAILABLE;
        }

        return UPDATE_STATUS.NO_UPDATE;
    }

    /**
     * Opens the app's store page in the store app, or in the browser when no store app is there.
     */
    public static void OpenGooglePlayAppLink(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
