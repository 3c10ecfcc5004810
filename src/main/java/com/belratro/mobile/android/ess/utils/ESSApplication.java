package com.belratro.mobile.android.ess.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belratro.mobile.android.ess.constants.LocalBroadcastManagerConstants;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.preferences.AdHocVolunteeringAssignableUnits;
import com.belratro.mobile.android.ess.preferences.AssignmentAssignableUnits;
import com.belratro.mobile.android.ess.preferences.OrganizationalUnitPreferences;
import com.belratro.mobile.android.ess.preferences.VolunteeringAssignableUnits;
import com.belratro.mobile.android.ess.requests.HTTPRequestsHandler;

/**
 * Holds the application context and the one HTTPRequestsHandler the whole app shares, and loads the
 * stored unit preferences at the app's start. Errors and log-outs are sent as local broadcasts, which
 * the resumed ESSParentActivity turns into dialogs.
 */
public class ESSApplication extends Application {

    private static Context mAppContext;
    private static HTTPRequestsHandler mHTTPRequestsHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        ESSDatabaseManager.init(this);
        OrganizationalUnitPreferences.load(this);
        AssignmentAssignableUnits.load(this);
        VolunteeringAssignableUnits.load(this);
        AdHocVolunteeringAssignableUnits.load(this);
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * Created on first use, because its constructor reads the server URLs from preferences.
     */
    public static synchronized HTTPRequestsHandler getHTTPRequestsHandler() {
        if (mHTTPRequestsHandler == null) {
            mHTTPRequestsHandler = new HTTPRequestsHandler();
        }
        return mHTTPRequestsHandler;
    }

    /**
     * A null message shows the generic error text.
     */
    public static void notifyForError(String message) {
        notifyForError(message, true);
    }

    public static void notifyForError(String message, boolean isDismissable) {
        Intent intent = new Intent(LocalBroadcastManagerConstants.NOTIFY_PARENT_ACTIVITY_TO_SHOW_ERROR_MESSAGE);
        intent.putExtra("errorMessage", message);
        intent.putExtra("isDismissable", isDismissable);
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
    }

    public static void LogUserOut() {
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(new Intent(LocalBroadcastManagerConstants.NOTIFY_PARENT_ACTIVITY_TO_LOG_OUT));
    }
}
