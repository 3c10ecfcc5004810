/*
 * Holds one request's URL, form parameters, JSON body and response handler. They are set once in
 * the constructor and are only readable afterwards. toString always returns an empty string, so
 * logging a request shows none of its contents.
 */
package com.belratro.mobile.android.ess.requests;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class QueuedRequest {
    private String mUrl;
    private JSONObject mJSONParams;
    private HTTPResponseHandler mHTTPResponseHandler;
    private RequestParams mRequestParams;

    /**
     * Nothing is checked, so any argument may be null. The form and JSON parameters are both kept
     * side by side.
     */
    public QueuedRequest(String url, RequestParams requestParams, JSONObject JSONParams, HTTPResponseHandler httpResponseHandler){
        this.mUrl = url;
        this.mRequestParams = requestParams;
        this.mHTTPResponseHandler = httpResponseHandler;
        this.mJSONParams = JSONParams;
    }

    public String getURL(){
        return mUrl;
    }

    public RequestParams getRequestParams(){
        return mRequestParams;
    }

    public JSONObject getJSONParams(){
        return mJSONParams;
    }

    public HTTPResponseHandler getHTTPResponseHandler(){
        return mHTTPResponseHandler;
    }

    @Override
    public String toString() {
        return "";
    }
}
