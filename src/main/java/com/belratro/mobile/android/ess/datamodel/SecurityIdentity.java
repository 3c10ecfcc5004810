/*
 * Holds a security identity's ID and name, filled either through setters or from a JSON object via
 * deserializeFromJson.
 */
package com.belratro.mobile.android.ess.datamodel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Datamodel class for a security identity
 * 
 *
 */
public class SecurityIdentity {

    private UUID mSecurityIdentityID;
    private String mSecurityIdentityName;


    public SecurityIdentity(){
    }

    public SecurityIdentity(JSONObject json) throws Exception{

        deserializeFromJson(json);
    }

    public UUID getSecurityIdentityID() {
        return mSecurityIdentityID;
    }

    public void setSecurityIdentityID(UUID SecurityIdentityID) {
        mSecurityIdentityID = SecurityIdentityID;
    }

    public String getSecurityIdentityName() {
        return mSecurityIdentityName;
    }

    public void setSecurityIdentityName(String SecurityIdentityName) {
        mSecurityIdentityName = SecurityIdentityName;
    }

	@Override
    public String toString() {
        // Falls back to an empty string, so an identity without a name still displays without
        // returning null.
        return (mSecurityIdentityName != null ? mSecurityIdentityName : "");
    }
	
	public void deserializeFromJson(JSONObject json) throws Exception {

        if (json == null) return;

		// A missing or malformed ID makes UUID.fromString throw IllegalArgumentException before
		// the name is read; a null object leaves both fields untouched.
		mSecurityIdentityID = UUID.fromString(json.optString("ID"));
        mSecurityIdentityName = json.optString("Name");
	}
}
