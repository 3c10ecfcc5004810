/*
 * Holds the auto-login token returned after a SAML single sign-on login.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import org.json.JSONException;
import org.json.JSONObject;

public class SamlSSOLoginResponse {

    private String mAutoTokenLogin;


    public SamlSSOLoginResponse(){}

    public SamlSSOLoginResponse(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    public String getAutoTokenLogin() {
        return mAutoTokenLogin;
    }

    public void setAutoTokenLogin(String autoTokenLogin) {
        this.mAutoTokenLogin = autoTokenLogin;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * A null object leaves the token unchanged, which is null for a new instance. Otherwise
     * AutoLoginToken must be present, or getString throws JSONException.
     */
    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
        if(jsonObject!=null){
            this.mAutoTokenLogin = jsonObject.getString("AutoLoginToken");
        }
    }
}
