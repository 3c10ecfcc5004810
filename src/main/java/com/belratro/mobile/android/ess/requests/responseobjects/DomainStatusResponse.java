/*
 * Reads a domain's status from a JSON object: an existence flag, a user-registration flag, a SAML
 * single sign-on flag and the sign-on URL. The URL is parsed only when the sign-on flag is true.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.net.URL;

import org.json.JSONObject;

public class DomainStatusResponse {

    private Boolean mIsValid;
    private Boolean mIsUserRegistrationEnabled;
    private Boolean mIsSamlSSOEnabled;
    /**
     * Stays null unless the sign-on flag was true during deserializing.
     */
    private URL mSamlSSOUrl;

    public DomainStatusResponse() {

    }

    public DomainStatusResponse(JSONObject json) throws Exception {
        deserializeFromJson(json);
    }

    public Boolean IsValid() {
        return mIsValid;
    }

    public void setIsValid(Boolean isValid) {
        this.mIsValid = isValid;
    }

    public Boolean IsUserRegistrationEnabled() {
        return mIsUserRegistrationEnabled;
    }

    public void setIsUserRegistrationEnabled(Boolean isUserRegistrationEnabled) {
        this.mIsUserRegistrationEnabled = isUserRegistrationEnabled;
    }

    public Boolean IsSamlSSOEnabled() {
        return mIsSamlSSOEnabled;
    }

    public void setIsSamlSSOEnabled(Boolean isSamlSSOEnabled) {
        this.mIsSamlSSOEnabled = isSamlSSOEnabled;
    }

    public URL SamlSSOUrl() {
        return mSamlSSOUrl;
    }

    public void setSamlSSOUrl(URL mSamlSSOUrl) {
        this.mSamlSSOUrl = mSamlSSOUrl;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * optBoolean gives false for a missing key, so all three flags are non-null after a non-null
     * json. When sign-on is on, getString throws JSONException for a missing "SamlSSOUrl", and new
     * URL throws MalformedURLException for a value it cannot parse. Either exception passes out
     * through throws Exception.
     */
    public void deserializeFromJson(JSONObject json) throws Exception {
        if (json != null) {
            mIsValid = json.optBoolean("Exists");
            mIsUserRegistrationEnabled = json.optBoolean("UserRegistrationEnabled");
            mIsSamlSSOEnabled = json.optBoolean("SamlSSOEnabled");
            if (mIsSamlSSOEnabled) {
                mSamlSSOUrl = new URL(json.getString("SamlSSOUrl"));
            }
        }
    }
}
