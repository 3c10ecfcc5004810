/*
 * Logs the user out by first deleting cached events, messages and period notes from the local
 * database; a SQL failure is reported through ESSApplication but does not stop the logout. It then
 * wipes the default shared preferences and both preference stores, keeping only the root URL, and
 * resets the login-related settings. Only after that does it send the server logout request, whose
 * success response goes to JSONResponseHelper. Cookies are cleared only when the caller asks.
 */
package com.belratro.mobile.android.ess.utils;

import android.preference.PreferenceManager;
import android.util.Log;

import com.loopj.android.http.PersistentCookieStore;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.LeavePreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONObject;

public class LogOutManager {

    public static void logOut(boolean clearCookies) {
        if (ESSLog.DEBUG) Log.i("ESS.Android", "Logging User Out!");

        try {
            ESSDatabaseManager.getInstance().deleteAllEvents();
            ESSDatabaseManager.getInstance().deleteAllMessages();
            ESSDatabaseManager.getInstance().deleteAllEmployeePeriodNotes();
        } catch (SQLException e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        // Clear all preferences
        String rootURL = ESSPreferences.RootURL();
        // The root URL was read just before this clear, since the clear would otherwise erase it
        // and it is written back below.
        PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext()).edit().clear().commit();
        ESSPreferences.Clear();
        LeavePreferences.Clear();
        ESSPreferences.setRootURL(rootURL);
        ESSPreferences.setIsLoggedIn(false);
        // An all-zero UUID is stored as the device id in place of the previous one.
        ESSPreferences.setDeviceID(new UUID(0, 0));
        ESSPreferences.setPingDeviceLastUpdateTime(null);
        ESSPreferences.setIdentityServerURL(null);
        ESSPreferences.setIsNewInfra(false);

        // Only the success callback is overridden, so other outcomes of the logout request get the
        // handler's default behaviour.
        ESSApplication.getHTTPRequestsHandler().logout(new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONResponseHelper.processLogoutResponse(response);
            }
        });

        if (clearCookies) ClearCookies();
    }

    public static void ClearCookies() {
        // Opens the app-wide persistent cookie store and clears it, removing the cookies it keeps
        // on disk.
        PersistentCookieStore pcs = new PersistentCookieStore(ESSApplication.getAppContext());
        pcs.clear();
    }
}
