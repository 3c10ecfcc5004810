/*
 * Registers the device with the server and pings it to confirm registration, both through the
 * shared HTTP handler from ESSApplication. RegisterDevice sends the platform ANDROID_ID. On
 * success it stores the ID returned by the server as a UUID in ESSPreferences. DoPingServer later
 * sends that stored UUID back and records the ping time only when the server reports the device as
 * registered. Both shorter RegisterDevice overloads pass into the three-argument one, which alone
 * reports the outcome through the optional listener.
 */
package com.belratro.mobile.android.ess.managers;

import android.app.Activity;
import android.provider.Settings;

import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.PingResult;
import com.belratro.mobile.android.ess.utils.DeviceUtils;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class DeviceRegistrationManager {

    public static enum DeviceRegistrationStatus {
        Success,
        Fail
    }

    public interface DeviceRegistrationCompletedListener {
        void onDeviceDeviceRegistrationCompleted(DeviceRegistrationStatus status);
    }

    public static void RegisterDevice(final Activity activity) {
        RegisterDevice(activity, null);
    }

    public static void RegisterDevice(final Activity activity, DeviceRegistrationCompletedListener deviceRegistrationCompletedListener) {
        RegisterDevice(activity, "", deviceRegistrationCompletedListener);
    }

    /**
     * Sends the stored device UUID and takes no listener, so the only visible effect of a
     * successful ping is the updated last-ping time; a failure leaves that time unchanged.
     */
    public static void DoPingServer(final Activity activity) {
        final UUID deviceID = ESSPreferences.DeviceID();
        ESSApplication.getHTTPRequestsHandler().pingDevice(activity, deviceID, null, null, null, "4.6", new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                PingResult result = JSONResponseHelper.processPingDeviceResponse(response);
                if (result != null) {
					// A null parse result, or a device that still needs registration, leaves the
					// last-ping time as it was.
					if (!result.isDeviceNeedsRegistration()) {  // Registered
						ESSPreferences.setPingDeviceLastUpdateTime(DateTime.now());
					}
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
            }
        });


    }

    /**
     * Synchronized on the class, so concurrent callers issue their requests one at a time; the
     * listener is optional and every callback checks it for null.
     */
    public synchronized static void RegisterDevice(final Activity activity, String registrationID, final DeviceRegistrationCompletedListener deviceRegistrationCompletedListener) {
        String deviceID = getDeviceID(activity);
        ESSApplication.getHTTPRequestsHandler().registerDevice(activity, deviceID,
                registrationID,
                2,
                DeviceUtils.DeviceDescription(),
                new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String strDeviceID = JSONResponseHelper.processRegisterDeviceResponse(response);
                        // Success is reported even when no ID is parsed, while a non-null but
                        // malformed ID makes UUID.fromString throw before the listener runs.
                        if (strDeviceID != null) {
                            ESSPreferences.setDeviceID(UUID.fromString(strDeviceID));
                        }
                        if (deviceRegistrationCompletedListener!=null)
                            deviceRegistrationCompletedListener.onDeviceDeviceRegistrationCompleted(DeviceRegistrationStatus.Success);
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();

                        if (deviceRegistrationCompletedListener!=null)
                            deviceRegistrationCompletedListener.onDeviceDeviceRegistrationCompleted(DeviceRegistrationStatus.Fail);
                    }
                }
        );
    }

    private static String getDeviceID(Activity context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
