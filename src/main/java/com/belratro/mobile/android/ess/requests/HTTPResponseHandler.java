/*
 * Callback base with a success hook that takes a JSON response and a failure hook; both do nothing
 * unless overridden.
 */
package com.belratro.mobile.android.ess.requests;

import org.json.JSONObject;

public class HTTPResponseHandler {

    public HTTPResponseHandler() {

    }

    public void onSuccess(JSONObject response){

    }

    public void onFailure(){
    }
}
