/*
 * Reads a domain lookup result: an Exists flag and, only when it is true, five URLs for the
 * domain, web app, login, identity and web API endpoints. getUrlFromJsonKey turns each key into a
 * URL or null, so callers must check IsValid and each URL for null.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class DomainLocationResponse {

    /**
     * Private Member Variables
     */
    private Boolean mIsValid;
    private URL mDomainUrl, mIdentityUrl, mDomainWebAppUrl, mWebAppLoginUrl, mWebApiUrl;

    /**
     * Constructors
     */

    public DomainLocationResponse() {}

    public DomainLocationResponse(JSONObject jsonObject) throws Exception {
        deserializeFromJson(jsonObject);
    }

    /**
     * Getters / Setters
     */

    public Boolean IsValid() {
        return mIsValid;
    }

    public void setIsValid(Boolean mIsValid) {
        this.mIsValid = mIsValid;
    }

    public URL DomainUrl() {
        return mDomainUrl;
    }

    public URL IdentityUrl() {
        return mIdentityUrl;
    }

    public URL DomainWebAppUrl() {
        return mDomainWebAppUrl;
    }

    public URL WebAppLoginUrl() {
        return mWebAppLoginUrl;
    }

    public URL WebApiUrl() {
        return mWebApiUrl;
    }

    /**
     * Private Methods
     */

    private URL getUrlFromJsonKey (String key, JSONObject data) {

        try {

            // The null fallback applies to a missing key; a value that is not a well-formed URL
            // makes the constructor throw, and the method then returns null.
            String value = data.optString(key, null);
            if (value != null) {
                return new URL(value);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Deserializing from JSON.
     */
    public void deserializeFromJson(JSONObject dataObj) throws Exception {

        if (dataObj != null) {
            // optBoolean gives false when Exists is missing, and then no URL is read, so all five
            // stay null.
            mIsValid = dataObj.optBoolean("Exists");
            if (mIsValid) {
                mDomainUrl = getUrlFromJsonKey("DomainUrl", dataObj);
                mDomainWebAppUrl = getUrlFromJsonKey("DomainWebAppUrl", dataObj);
                mWebAppLoginUrl = getUrlFromJsonKey("WebAppLoginUrl", dataObj);
                mIdentityUrl = getUrlFromJsonKey("IdentityUrl", dataObj);
                mWebApiUrl = getUrlFromJsonKey("WebApiUrl", dataObj);
            }
        }

    }

    @Override
    public String toString() {
        // Returns an empty string whatever the fields hold.
        return "";
    }

}
