/*
 * Turns one configuration JSON object into typed settings: feature switches, a password, a
 * call-to-action text, escape key codes, a timeout and three SettingsProvider enum choices. All
 * values come from deserializeFromJson, and the class exposes getters only. A no-argument instance
 * therefore keeps Java defaults: false, null and 0.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import com.belratro.mobile.android.ess.managers.SettingsProvider;

import org.json.JSONObject;

public class ConfigurationResponse {

    /**
     * mAllowPinEnabled is filled from the SwipeKeyboard key and mPhotoCaptureEnabled from
     * EnableFacePunches, so the field names do not match the JSON names.
     */
    private boolean mSmartModeEnabled, mGamificationInformationEnabled, mAssignmentInformationEnabled,
            mOfflinePunchesEnabled, mAllowPinEnabled, mReasonsEnabled, mTransferEnabled, mPhotoCaptureEnabled, mAddHocLocationsEnabled;
    private String mPassword, mCallToAction, mEscapeKeyCodes;
    private SettingsProvider.InputMethodType mInputMethodType;
    private SettingsProvider.PhotoCaptureImageQualityType mPhotoCaptureImageQualityType;
    private SettingsProvider.TimeFormatType mTimeFormat;
    /**
     * Holds the Timeout integer as read, with no conversion.
     */
    private int mTimeout;


    public ConfigurationResponse() {
    }

    public ConfigurationResponse(JSONObject jsonObject) throws Exception {
        deserializeFromJson(jsonObject);
    }


    /**
     * Getters
     **/
    public SettingsProvider.InputMethodType getInputMethodType() {
        return mInputMethodType;
    }

    public boolean isSmartModeEnabled() {
        return mSmartModeEnabled;
    }

    public SettingsProvider.PhotoCaptureImageQualityType getPhotoCaptureImageQualityType() {
        return mPhotoCaptureImageQualityType;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public boolean isGamificationInformationEnabled() {
        return mGamificationInformationEnabled;
    }

    public boolean isAssignmentInformationEnabled() {
        return mAssignmentInformationEnabled;
    }

    public String getEscapeKeyCodes() {
        return mEscapeKeyCodes;
    }

    public String getPassword() {
        return mPassword;
    }

    public boolean isOfflinePunchesEnabled() {
        return mOfflinePunchesEnabled;
    }

    public boolean isAllowPinEnabled() {
        return mAllowPinEnabled;
    }

    public boolean isReasonsEnabled() {
        return mReasonsEnabled;
    }

    public boolean isTransferEnabled() {
        return mTransferEnabled;
    }

    public boolean isPhotoCaptureEnabled() {
        return mPhotoCaptureEnabled;
    }

    public boolean isAddHocLocationsEnabled() {
        return mAddHocLocationsEnabled;
    }

    public SettingsProvider.TimeFormatType getTimeFormat() {
        return mTimeFormat;
    }

    /**
     * Deserializing from JSON.
     **/
    public void deserializeFromJson(JSONObject jsonObject) throws Exception {

        // Every read uses a get method, so a single missing key or a value of the wrong type
        // throws and stops deserialization. Fields read before that point keep their new values.
        mSmartModeEnabled = jsonObject.getBoolean("SmartMode");
        mGamificationInformationEnabled = jsonObject.getBoolean("DisplayGamificationInformation");
        mAssignmentInformationEnabled = jsonObject.getBoolean("DisplayAssignmentInformation");
        mOfflinePunchesEnabled = jsonObject.getBoolean("OfflinePunches");
        mAllowPinEnabled = jsonObject.getBoolean("SwipeKeyboard");
        mReasonsEnabled = jsonObject.getBoolean("EnableReasons");
        mTransferEnabled = jsonObject.getBoolean("EnableTransfers");
        mAddHocLocationsEnabled = jsonObject.getBoolean("EnableAdHocLocations");
        // Strings are read with getString, which throws on a missing key instead of defaulting to
        // an empty string.
        mPassword = jsonObject.getString("MasterPassword");
        mCallToAction = jsonObject.getString("CallToAction");
        mTimeout = jsonObject.getInt("Timeout");
        // Each of the three enums is chosen by passing the integer to that SettingsProvider type's
        // valueOf(int) overload.
        mTimeFormat = SettingsProvider.TimeFormatType.valueOf(jsonObject.getInt("TimeFormat"));
        mInputMethodType = SettingsProvider.InputMethodType.valueOf(jsonObject.getInt("InputMode"));
        mPhotoCaptureImageQualityType = SettingsProvider.PhotoCaptureImageQualityType.valueOf(jsonObject.getInt("ImageQuality"));
        // Read after the enum lookups, so a failure in any of them leaves this flag and the escape
        // key codes unset.
        mPhotoCaptureEnabled = jsonObject.getBoolean("EnableFacePunches");
        mEscapeKeyCodes = jsonObject.getString("EscapeKeycodes");

    }


}
