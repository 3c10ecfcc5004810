/*
 * Parses a ping result. It holds flags showing which cached data sets need refreshing and whether
 * the device must register. It also holds the server's last update time, an optional app update
 * URL and the list of compatible application versions. Everything is read in the constructor, so
 * an instance exists only if the required fields parsed.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class PingResult {

    private boolean mFingerprintsNeedUpdate;

    private boolean mReasonNeedUpdate;

    private boolean mSelfCodingDimensionsNeedUpdate;

    private boolean mDeviceNeedsRegistration;

    private DateTime mLastUpdateTime;

    private String mAppUpdateURL;

    private List<ApplicationCompatibleVersion> mApplicationCompatibleVersion;

    public PingResult(JSONObject pJsonObject) throws Exception {
        this.deserializeFromJson(pJsonObject);
    }

    public boolean isFingerprintsNeedUpdate() {
        return this.mFingerprintsNeedUpdate;
    }

    public boolean isReasonNeedUpdate() {
        return this.mReasonNeedUpdate;
    }

    public boolean isSelfCodingDimensionsNeedUpdate() {
        return this.mSelfCodingDimensionsNeedUpdate;
    }

    public boolean isDeviceNeedsRegistration() {
        return mDeviceNeedsRegistration;
    }

    public DateTime getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public String getAppUpdateURL() {
        return mAppUpdateURL;
    }

    public List<ApplicationCompatibleVersion> getApplicationCompatibleVersion() {
        return mApplicationCompatibleVersion;
    }

    public void deserializeFromJson(JSONObject pJsonObject) throws Exception {
        // The update and registration flags use optBoolean, so an absent key reads as false.
        mFingerprintsNeedUpdate = pJsonObject.optBoolean("FingerprintsHasUpdates");
        mReasonNeedUpdate = pJsonObject.optBoolean("ReasonHasUpdates");
        mSelfCodingDimensionsNeedUpdate = pJsonObject.optBoolean("SCDHasUpdates");
        mDeviceNeedsRegistration = pJsonObject.optBoolean("DeviceNeedRegistration");
        // LastUpdateTime and ApplicationCompatibleVersions are required, and getString and
        // getJSONArray throw when they are missing.
        mLastUpdateTime = SSDateUtils.ssStringtoDateTime(pJsonObject.getString("LastUpdateTime"));
        // An absent or JSON-null TimeClockAppUrl leaves mAppUpdateURL null, so callers must check
        // it before use.
        if (!pJsonObject.isNull("TimeClockAppUrl")) {
            mAppUpdateURL = pJsonObject.getString("TimeClockAppUrl");
        }
        // A fresh list is built on each call, and its entries keep the order of the array.
        mApplicationCompatibleVersion = new ArrayList<ApplicationCompatibleVersion>();
        JSONArray arr = pJsonObject.getJSONArray("ApplicationCompatibleVersions");
        for (int i = 0; i < arr.length(); i++) {
            mApplicationCompatibleVersion.add(new ApplicationCompatibleVersion(arr.getJSONObject(i)));
        }
    }
}
