/*
 * Sends the app's calls to its backend web services as HTTP POSTs and reports results to an
 * HTTPResponseHandler, as onSuccess with the parsed JSON or as a bare onFailure. Most request
 * methods build a URL from the stored server root and service path, fill a JSON body, and pass it
 * to one of three executeRequest variants, which differ in body format: JSON, url-encoded form or
 * loopj RequestParams. The variants share the connectivity check, the cookie store, error
 * notification and a session-recovery path. On a 401, mReLogging is set and tokenLogin runs, while
 * other calls wait in mQueuedRequests to be replayed once a session id comes back. The HTTP
 * clients are static, so every instance uses the pair that the latest constructor created.
 */
package com.belratro.mobile.android.ess.requests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.constants.ServerConstants;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActual;
import com.belratro.mobile.android.ess.datamodel.punching.DimensionItem;
import com.belratro.mobile.android.ess.managers.TimeManager;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.responseobjects.CalendarEventType;
import com.belratro.mobile.android.ess.requests.responseobjects.DomainLocationResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.LaborCode;
import com.belratro.mobile.android.ess.requests.responseobjects.SpecialPayMapper;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.Enums;
import com.belratro.mobile.android.ess.utils.JSONUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HeaderElement;
import cz.msebera.android.httpclient.ParseException;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.conn.ConnectionPoolTimeoutException;
import cz.msebera.android.httpclient.entity.StringEntity;

import gr.belbefen.android.utils.OtherUtilities;
import gr.belbefen.android.utils.date.SSDateUtils;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPRequestsHandler {

  /**
   * Well-known default ports for plain HTTP and HTTPS, exposed as public constants.
   */
  public static final int DEFAULT_HTTP_PORT = 80;
  public static final int DEFAULT_HTTPS_PORT = 443;

  // HTTP clients
  private static AsyncHttpClient client;
  /**
   * Used on threads that have no Looper. Both client fields are static and every constructor
   * reassigns them, so all handler instances share the most recently created pair.
   */
  private static SyncHttpClient syncHttpClient;

  /**
   * Last connectivity state seen. executeRequest sets it false when isOnline fails. isOnline
   * broadcasts a restored-connection intent only when it finds a network while this is still
   * false, so observers get one message per change instead of one per request.
   */
  private boolean hasNetworkConnection = true;

  /**
   * mWebServer, mIdentityServer and mPathToService are read when each request URL is built. A
   * change made by refreshWebServerURL therefore affects only calls started afterwards; parked
   * requests keep the URL they were built with.
   */
  private String mWebServer;
  private String mIdentityServer;
  private String mPathToService;

  /**
   * True from the first 401 until the token re-login ends. While it is set, new requests other
   * than the ones the re-login needs are parked in mQueuedRequests instead of being sent. Further
   * 401s are parked too, instead of starting a second re-login.
   */
  private boolean mReLogging = false;
  /**
   * Requests held back during a re-login. A re-login that yields a non-empty session id replays
   * and clears them; a JSON re-login that does not succeed fails and clears them. Replay runs in
   * insertion order, after the request that got the 401.
   */
  private ArrayList<QueuedRequest> mQueuedRequests = new ArrayList<>();

  // Error codes
  public static int PUNCH_INVALID_CREDENTIALS_CODE = -4;
  public static int GET_REASONS_REASON_EXPIRED_CODE = -2;
  public static int PUNCH_LOCKED_CODE = -6;
  public static int DEVICE_NOT_FOUND_CODE = -3;
  public static int TOKEN_LOGIN_TOKEN_EXPIRED_CODE = -401;

  // Constructors
  public HTTPRequestsHandler() {
    // These are static fields, so creating a second handler replaces the clients used by any
    // earlier instance as well.
    client = new AsyncHttpClient();
    syncHttpClient = new SyncHttpClient();

    // The server roots come from ESSPreferences. refreshWebServerURL repeats these three reads
    // after the preferences change, for example after tokenLogin stores a new domain URL.
    mWebServer = ESSPreferences.InstallationURL();
    mIdentityServer = ESSPreferences.IdentityServerURL();
    mPathToService = ServerConstants.getPathToService(ESSPreferences.RootURL());
  }

  /**
   * Picks the client each time it is called, so settings applied through it, such as the cookie
   * store and timeout, land on the client that will run this thread's request. The sync client
   * blocks: its post runs the request and all handler callbacks on the calling thread before it
   * returns. The async client returns at once and delivers the callbacks through the caller's
   * Looper.
   */
  private static AsyncHttpClient getClient() {
    AsyncHttpClient usableClient = null;

    // threads without a looper cannot receive async callbacks, so use the sync client there
    boolean hasNoLooper = Looper.myLooper() == null;
    if (hasNoLooper) {
      usableClient = syncHttpClient;
    }
    else {
      usableClient = client;
    }

    return usableClient;
  }

  /**
   * Shows the first server message in a failed web-service reply. It expects the shape {"d":
   * {"_m": [{"Value": ...}, ...]}}. For {"d":{"_m":[{"Value":"A"},{"Value":"B"}]}}, only "A"
   * reaches ESSApplication.notifyForError and the result is true. Any other shape, a "d" that is
   * not an object, or an empty _m array notifies nothing and returns false.
   */
  private static boolean handleResponse(JSONObject responseData) {
    boolean result = false;

    if (responseData instanceof JSONObject) {
      if (responseData.has("d") && responseData.opt("d") instanceof JSONObject) {
        JSONObject dObject = responseData.optJSONObject("d");

        if (dObject.has("_m") && dObject.opt("_m") instanceof JSONArray) {
          JSONArray mObjects = dObject.optJSONArray("_m");

          // Only the first element is used; later messages in the same reply are neither logged
          // nor shown.
          if (mObjects != null && mObjects.length() > 0) {
            // raise first error in array
            JSONObject errorObject = mObjects.optJSONObject(0);
            Log.i("ESS.Android", "Response error: " + errorObject.optString("Value"));
            ESSApplication.notifyForError(errorObject.optString("Value"));

            result = true;
          }
        }
      }
    }

    return result;
  }

  /**
   * Re-reads the installation URL, identity server URL and service path from preferences.
   * tokenLogin calls this on the application's shared handler after it stores a new domain URL, so
   * later calls from that handler go to the new server.
   */
  public void refreshWebServerURL() {
    mWebServer = ESSPreferences.InstallationURL();
    mIdentityServer = ESSPreferences.IdentityServerURL();
    mPathToService = ServerConstants.getPathToService(ESSPreferences.RootURL());
  }

  /**
   * Sends params as a JSON body, with optional extra headers. Offline, the call fails at once.
   * During a re-login it is parked. Otherwise JSONResponseHelper classes the reply on success. On
   * failure the throwable decides between a user notification, a timeout message or, for HTTP 401,
   * the token re-login, which later retries this same call with the same headers and listener.
   * params must not be null, because its toString builds the body.
   */
  private void executeRequest(final String url, final Header[] headers, final JSONObject params,
      final HTTPResponseHandler responseListener) {

    // isOnline may broadcast that the connection came back, before this request is even built.
    if (isOnline(ESSApplication.getAppContext())) {
      // A new PersistentCookieStore over the app context is attached for every request. loopj's
      // store keeps cookies in shared preferences, so a session cookie set by a login survives
      // across handler instances and app restarts.
      PersistentCookieStore cookieStore = new PersistentCookieStore(ESSApplication.getAppContext());
      getClient().setCookieStore(cookieStore);
      getClient().setTimeout(75 * 1000); // wait for 75 seconds prior to timeout

      // The JSON text is sent as UTF-8. The content type is set on the entity and passed again to
      // the post call.
      StringEntity entity = new StringEntity(params.toString(), "UTF-8");
      entity.setContentType("application/json");

      // The re-login itself posts GetDomainLocation and then TokenLogin through this method, so
      // those two URLs must bypass the queue. If they were parked, mReLogging would stay set with
      // nothing left to clear it. A parked entry keeps the URL, body and listener but not the
      // headers, and replays through the header-less overload.
      if (mReLogging && !url.endsWith("/Session/SessionHandlerWS.asmx/TokenLogin") &&
          !url.endsWith("/Session/SessionHandlerWS.asmx/GetDomainLocation")) {
        // relogin procedure in progress.Queue the request
        mQueuedRequests.add(new QueuedRequest(url, null, params, responseListener));
      }
      else {
        // params may hold passwords or tokens, so only the URL is logged
        Log.i("ESS.Android", "URL: " + url);
        // The callbacks below take a parameter that is also named headers and holds the response
        // headers. This alias lets the 401 retry resend the request's own headers, such as the
        // Authorization header from newLogin.
        final Header[] requestHeaders = headers;

        // With the async client this call returns at once and the callbacks run later on this
        // thread's Looper. With the sync client they run before post returns.
        getClient()
            .post(ESSApplication.getAppContext(), url, headers, entity, "application/json",
                new JsonHttpResponseHandler() {
                  @Override
                  public void onSuccess(int statusCode, Header[] headers,
                      JSONObject response) {
                    // When the user is logged out and the URL is not in allowUnauthorizedCall's
                    // list, the reply is dropped and the listener gets neither onSuccess nor
                    // onFailure.
                    if (allowUnauthorizedCall(url)) {

                      // The second argument is true only for GetDomainLocation. A response that
                      // fails this check is treated as a server-side message and routed to the
                      // listener's onFailure. DoPunchEmployee error replies go to its parser,
                      // which tells the punch error codes apart.
                      boolean callWasSuccessFull = JSONResponseHelper
                          .processWebServiceResponse(response, url
                              .endsWith("/Session/SessionHandlerWS.asmx/GetDomainLocation"));
                      if (callWasSuccessFull || url.endsWith("/Mobile/Punch.asmx/DoPunchEmployee")) {
                        if (responseListener != null) {
                          responseListener.onSuccess(response);
                        }
                      }
                      else {
                        // WS returned message, so the call failed.
                        handleResponse(response);
                        if (responseListener != null) {
                          responseListener.onFailure();
                        }
                      }
                    }
                  }

                  @Override
                  public void onFailure(int statusCode, Header[] headers,
                      Throwable throwable, JSONArray errorResponse) {
                    // Handles an error status whose body parsed as a JSON array. For the URLs that
                    // chokeURLError matches, the exception message is logged but not shown to the
                    // user. A failure with no message shows the generic error through
                    // notifyForError(null).
                    if (allowUnauthorizedCall(url)) {
                      if (throwable != null && throwable.getMessage() != null) {
                        if (!chokeURLError(url)) {
                          // don't notify user if calling an URL that will return errors most
                          // times
                          ESSApplication.notifyForError(throwable.getMessage());
                        }
                        Log.i("ESS.Android", throwable.getMessage());
                      }
                      else if (!chokeURLError(url)) {
                        ESSApplication.notifyForError(null);
                      }
                    }
                    // Unlike onSuccess, this reports the failure to the listener even when
                    // allowUnauthorizedCall rejects the URL. Only the user notification depends on
                    // that check.
                    responseListener.onFailure();
                  }

                  @Override
                  public void onFailure(int statusCode, Header[] headers,
                      Throwable throwable, JSONObject errorResponse) {
                    // Same handling as the JSON-array overload, for an error body that parsed as a
                    // JSON object.
                    if (allowUnauthorizedCall(url)) {
                      if (throwable != null && throwable.getMessage() != null) {
                        if (!chokeURLError(url)) {
                          // don't notify user if calling an URL that will return errors most
                          // times
                          ESSApplication.notifyForError(throwable.getMessage());
                        }
                        Log.i("ESS.Android", throwable.getMessage());
                      }
                      else if (!chokeURLError(url)) {
                        ESSApplication.notifyForError(null);
                      }
                    }
                    responseListener.onFailure();
                  }

                  @Override
                  public void onFailure(int statusCode, Header[] headers,
                      String responseString, Throwable throwable) {
                    PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());

                    // This overload handles failures whose body loopj delivers as text, and it is
                    // the only one here that looks for HTTP 401. A session is recovered only when
                    // a 401 arrives through this path. Its notifications for other statuses and
                    // for connection errors do not consult chokeURLError, so a silenced Punch URL
                    // still shows them.
                    if (allowUnauthorizedCall(url)) {
                      if (throwable != null) {
                        if (throwable instanceof HttpResponseException) {
                          // A 401 means the session is gone. This branch either parks the call
                          // behind a running re-login or starts one. It then returns early, which
                          // skips the shared logging and the onFailure call at the end, and leaves
                          // the outcome to the re-login callbacks below.
                          if (statusCode == 401) {
                            // we need to relogin the user since session has expired
                            if (mReLogging) {
                              // A 401 that arrives while another re-login runs joins the queue and
                              // is replayed once that re-login yields a session id.
                              mQueuedRequests.add(
                                  new QueuedRequest(url, null, params, responseListener));
                            }
                            else {
                              // set this flag so that no other "relogin" procedure will be fired
                              // simultaneously
                              mReLogging = true;

                              if (ESSLog.DEBUG) {
                                Log.i("ESS.Android", "RELOGING USER!!");
                              }

                              // A re-login needs the logged-in flag and a stored login token that
                              // differs from the UUID built here. If either check fails, the flag
                              // is dropped at once and only this caller fails; the queue is left
                              // as it is.
                              if (ESSPreferences.IsLoggedIn() && !ESSPreferences.LoginToken()
                                  .equals(new UUID(0L, 0L))) {
                                // tokenLogin first resolves the domain location and validates the
                                // API URL, then posts TokenLogin. The GetDomainLocation and
                                // TokenLogin posts it makes through executeRequest are exempt from
                                // parking by URL, so they run while mReLogging is still set.
                                tokenLogin(ESSPreferences.LoginToken().toString(),
                                    new HTTPResponseHandler() {
                                      @Override
                                      public void onSuccess(JSONObject responseData) {
                                        // The session id from the TokenLogin reply decides whether
                                        // the parked work is replayed or failed.
                                        String sessionId = JSONResponseHelper
                                            .processTokenLoginResponse(responseData);

                                        // Cleared before the retry and the replays; otherwise
                                        // executeRequest would park them straight back into the
                                        // queue.
                                        mReLogging = false;

                                        // An empty or absent session id ends the re-login: the
                                        // retry and the queued requests fail instead of being
                                        // sent. The flag is already cleared at this point.
                                        if (sessionId != null && sessionId.length() > 0) {
                                          // The retry goes through this same JSON overload with
                                          // the same listener, so another 401 on it starts a fresh
                                          // re-login of its own.
                                          executeRequest(url, requestHeaders, params, responseListener);

                                          for (QueuedRequest queuedRequest : mQueuedRequests) {
                                            executeQueuedRequest(queuedRequest);
                                          }

                                          // Cleared only after each entry has been handed to
                                          // executeRequest. With the async client those calls have
                                          // only been started at this point, and their outcomes
                                          // arrive later.
                                          mQueuedRequests.clear();
                                        }
                                        else {
                                          failQueuedRequests();
                                          responseListener.onFailure();
                                        }
                                      }

                                      @Override
                                      public void onFailure() {
                                        // A failed re-login ends the session: the flag is dropped,
                                        // every parked call fails through its own listener, and
                                        // ESSApplication.LogUserOut runs.
                                        mReLogging = false;
                                        failQueuedRequests();

                                        ESSApplication.LogUserOut();
                                      }
                                    });
                              }
                              else {
                                mReLogging = false;
                                responseListener.onFailure();
                              }
                            }
                            return;
                          }
                          else {
                            // Any other HTTP error status shows the exception message, if it has
                            // one, to the user.
                            if (throwable.getMessage() != null) {
                              ESSApplication.notifyForError(throwable.getMessage());
                            }
                          }
                        }
                        else if (throwable instanceof SocketTimeoutException ||
                            throwable instanceof ConnectTimeoutException ||
                            throwable instanceof ConnectionPoolTimeoutException ||
                            throwable instanceof ConnectException ||
                            throwable instanceof UnknownHostException) {
                          // Connection-level failures show the localized timeout string instead of
                          // the raw exception message. Other exception types reach the logging
                          // below without any user notification.
                          ESSApplication.notifyForError(ESSApplication.getAppContext()
                              .getString(R.string.http_request_connection_timeout));
                        }
                      }
                    }

                    // Logging runs for every outcome except a 401, whether or not the URL was
                    // allowed.
                    if (throwable != null) {
                      Log.i("ESS.Android", throwable.getMessage());
                    }

                    if (responseString != null) {
                      Log.i("ESS.Android", "Status and response: " + Integer.toString(statusCode)
                          + "\n" + responseString);
                    }

                    // The single onFailure call for every outcome of this overload except a 401.
                    responseListener.onFailure();
                  }
                });
      }

    }
    else {
      // Offline, the listener fails before anything is sent, and nothing is kept for later;
      // callers must retry themselves.
      responseListener.onFailure();
      // Recording the loss lets the next successful isOnline call broadcast the restored state
      // exactly once.
      hasNetworkConnection = false;

      // Notify observers that connection has been lost
      Intent intent = new Intent("com.belratro.ess.notifyParentActivityToShowMessageBanner");
      intent.putExtra("hasNetworkConnection", false);
      // A local broadcast, so only receivers registered in this app's process get the banner
      // update.
      LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).sendBroadcast(intent);
    }

  }

  /**
   * URL-encodes one form value as UTF-8, so a space becomes + and & becomes %26; "a b&c" turns
   * into "a+b%26c". The value must not be null, since URLEncoder rejects null. If the encoding is
   * rejected, an empty string is sent in place of the value.
   */
  private String UrlEncodeValue(String value) {
    String result = "";
    try {
      result = URLEncoder.encode(value, "UTF-8").toString();
    }
    catch (UnsupportedEncodingException e) {
      result = "";
    }
    return result;
  }

  /**
   * Joins form fields into key=value pairs separated by &, encoding the values but not the keys.
   * For token "t 1" and token_type_hint "x", the result is token=t+1&token_type_hint=x, although
   * the pair order follows the map's iteration order, which a HashMap does not fix. An empty map
   * gives an empty string.
   */
  private String buildPostData(Map<String, String> formData) {
    String result = "";

    for (Map.Entry<String, String> entry : formData.entrySet()) {
      result += entry.getKey() + "=" + UrlEncodeValue(entry.getValue()) + "&";
    }

    // Drops the & left after the last pair; a map with at least one entry always leaves exactly
    // one.
    if (result.endsWith("&")) {
      result = result.substring(0, result.length() - 1);
    }

    result = result.trim();

    return result;
  }

  /**
   * The url-encoded form counterpart of the JSON overload, used by tokenRevoke. Its routing
   * matches the JSON variant, with two differences: it also lets /connect/revocation bypass the
   * re-login queue, and it checks the listener for null before each call.
   */
  private void executeRequest(final String url, final Header[] headers, final Map<String, String> formData,
      final HTTPResponseHandler responseListener) {

    if (isOnline(ESSApplication.getAppContext())) {
      PersistentCookieStore cookieStore = new PersistentCookieStore(ESSApplication.getAppContext());
      getClient().setCookieStore(cookieStore);
      getClient().setTimeout(75 * 1000); // wait for 75 seconds prior to timeout

      // No content type is set on the entity itself; the form content type goes to the post call
      // below.
      StringEntity entity = new StringEntity(buildPostData(formData), "UTF-8");

      // Besides the two URLs the re-login needs, revocation requests are sent even while a
      // re-login runs.
      if (mReLogging && !url.endsWith("/Session/SessionHandlerWS.asmx/TokenLogin") &&
          !url.endsWith("/Session/SessionHandlerWS.asmx/GetDomainLocation") &&
          !url.endsWith("/connect/revocation")) {
        // relogin procedure in progress.Queue the request
        mQueuedRequests.add(new QueuedRequest(url, null, null, responseListener));
      }
      else {
        // form data may hold tokens, so only the URL is logged
        Log.i("ESS.Android", "URL: " + url);
        // The same alias as in the JSON overload. Without it, the callbacks' own headers parameter
        // would hide the request headers that the retry must resend.
        final Header[] requestHeaders = headers;
        // The body and content type are url-encoded form data, but the reply is still parsed as
        // JSON by JsonHttpResponseHandler.
        getClient()
            .post(ESSApplication.getAppContext(), url, headers, entity, "application/x-www-form-urlencoded",
                new JsonHttpResponseHandler() {
                  @Override
                  public void onSuccess(int statusCode, Header[] headers,
                      JSONObject response) {
                    if (allowUnauthorizedCall(url)) {

                      // Replies are classed as for JSON bodies, but without the DoPunchEmployee
                      // exception, so any reply that JSONResponseHelper flags goes to onFailure.
                      boolean callWasSuccessFull = JSONResponseHelper
                          .processWebServiceResponse(response, url
                              .endsWith("/Session/SessionHandlerWS.asmx/GetDomainLocation"));
                      if (callWasSuccessFull) {
                        if (responseListener != null) {
                          responseListener.onSuccess(response);
                        }
                      }
                      else {
                        // WS returned message, so the call failed.
                        handleResponse(response);
                        if (responseListener != null) {
                          responseListener.onFailure();
                        }
                      }
                    }
                  }

                  @Override
                  public void onFailure(int statusCode, Header[] headers,
                      Throwable throwable, JSONArray errorResponse) {
                    if (allowUnauthorizedCall(url)) {
                      if (throwable != null && throwable.getMessage() != null) {
                        if (!chokeURLError(url)) {
                          // don't notify user if calling an URL that will return errors most
                          // times
                          ESSApplication.notifyForError(throwable.getMessage());
                        }
                        Log.i("ESS.Android", throwable.getMessage());
                      }
                      else if (!chokeURLError(url)) {
                        ESSApplication.notifyForError(null);
                      }
                    }

                    // As in the JSON overload, the listener hears about the failure even when the
                    // URL is not allowed; only the user message depends on the check.
                    if (responseListener != null) {
                      responseListener.onFailure();
                    }
                  }

                  @Override
                  public void onFailure(int statusCode, Header[] headers,
                      Throwable throwable, JSONObject errorResponse) {
                    if (allowUnauthorizedCall(url)) {
                      if (throwable != null && throwable.getMessage() != null) {
                        if (!chokeURLError(url)) {
                          // don't notify user if calling an URL that will return errors most
                          // times
                          ESSApplication.notifyForError(throwable.getMessage());
                        }
                        Log.i("ESS.Android", throwable.getMessage());
                      }
                      else if (!chokeURLError(url)) {
                        ESSApplication.notifyForError(null);
                      }
                    }

                    if (responseListener != null) {
                      responseListener.onFailure();
                    }
                  }

                  @Override
                  public void onFailure(int statusCode, Header[] headers,
                      String responseString, Throwable throwable) {
                    PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());

                    if (allowUnauthorizedCall(url)) {
                      if (throwable != null) {
                        if (throwable instanceof HttpResponseException) {
                          // Session recovery follows the JSON overload step by step: park or
                          // start, check the login state and token, then retry or fail.
                          if (statusCode == 401) {
                            // we need to relogin the user since session has expired
                            if (mReLogging) {
                              mQueuedRequests
                                  .add(new QueuedRequest(url, null, null, responseListener));
                            }
                            else {
                              // set this flag so that no other "relogin" procedure will be fired
                              // simultaneously
                              mReLogging = true;

                              if (ESSLog.DEBUG) {
                                Log.i("ESS.Android", "RELOGING USER!!");
                              }

                              if (ESSPreferences.IsLoggedIn() && !ESSPreferences.LoginToken()
                                  .equals(new UUID(0L, 0L))) {
                                tokenLogin(ESSPreferences.LoginToken().toString(),
                                    new HTTPResponseHandler() {
                                      @Override
                                      public void onSuccess(JSONObject responseData) {
                                        String sessionId = JSONResponseHelper
                                            .processTokenLoginResponse(responseData);

                                        mReLogging = false;

                                        if (sessionId != null && sessionId.length() > 0) {
                                          // The retry resends the same form fields and request
                                          // headers, for example the Authorization header built by
                                          // tokenRevoke.
                                          executeRequest(url, requestHeaders, formData, responseListener);

                                          for (QueuedRequest queuedRequest : mQueuedRequests) {
                                            executeQueuedRequest(queuedRequest);
                                          }

                                          mQueuedRequests.clear();
                                        }
                                        else {
                                          failQueuedRequests();
                                          if (responseListener != null) responseListener.onFailure();
                                        }
                                      }

                                      @Override
                                      public void onFailure() {
                                        mReLogging = false;
                                        failQueuedRequests();

                                        ESSApplication.LogUserOut();
                                      }
                                    });
                              }
                              else {
                                mReLogging = false;
                                if (responseListener != null) responseListener.onFailure();
                              }
                            }
                            // An early return, as in the JSON overload, so a 401 is neither logged
                            // nor reported here.
                            return;
                          }
                          else {
                            if (throwable.getMessage() != null) {
                              ESSApplication.notifyForError(throwable.getMessage());
                            }
                          }
                        }
                        else if (throwable instanceof SocketTimeoutException ||
                            throwable instanceof ConnectTimeoutException ||
                            throwable instanceof ConnectionPoolTimeoutException ||
                            throwable instanceof ConnectException ||
                            throwable instanceof UnknownHostException) {
                          ESSApplication.notifyForError(ESSApplication.getAppContext()
                              .getString(R.string.http_request_connection_timeout));
                        }
                      }
                    }

                    if (throwable != null) {
                      Log.i("ESS.Android", throwable.getMessage());
                    }

                    if (responseString != null) {
                      Log.i("ESS.Android", "Status and response: " + Integer.toString(statusCode)
                          + "\n" + responseString);
                    }

                    if (responseListener != null) {
                      responseListener.onFailure();
                    }
                  }
                });
      }
    }
    else {

      // Offline handling matches the JSON overload, with a null check on the listener.
      if (responseListener != null) {
        responseListener.onFailure();
      }
      hasNetworkConnection = false;

      // Notify observers that connection has been lost
      Intent intent = new Intent("com.belratro.ess.notifyParentActivityToShowMessageBanner");
      intent.putExtra("hasNetworkConnection", false);
      LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).sendBroadcast(intent);
    }
  }

  /**
   * A JSON call with no extra headers. Most request builders below end here, and so do replays of
   * parked JSON requests.
   */
  private void executeRequest(final String url, final JSONObject params,
      final HTTPResponseHandler responseListener) {

    executeRequest(url, null, params, responseListener);
  }

  /**
   * Sends loopj RequestParams as the body. It differs from the other two variants in two ways. Its
   * failure callbacks reach the listener only when allowUnauthorizedCall accepts the URL. Its
   * text-failure path calls onFailure inside each branch and logs afterwards, so a 401 is logged
   * here too.
   */
  private void executeRequest(final String url, final RequestParams params,
      final HTTPResponseHandler responseListener) {

    if (isOnline(ESSApplication.getAppContext())) {
      PersistentCookieStore cookieStore = new PersistentCookieStore(ESSApplication.getAppContext());
      getClient().setCookieStore(cookieStore);
      getClient().setTimeout(75 * 1000); // wait for 75 seconds prior to timeout
      // Sets the charset that loopj uses when it encodes these params into the body.
      params.setContentEncoding("UTF-8");

      // The two re-login URLs bypass the queue, as in the JSON overload. A parked entry keeps the
      // RequestParams, so executeQueuedRequest replays it through this overload.
      if (mReLogging && !url.endsWith("/Session/SessionHandlerWS.asmx/TokenLogin") &&
          !url.endsWith("/Session/SessionHandlerWS.asmx/GetDomainLocation")) {
        // relogin procedure in progress.Queue the request
        mQueuedRequests.add(new QueuedRequest(url, params, null, responseListener));
      }
      else {
        // This variant logs the params along with the URL.
        Log.i("ESS.Android", "URL and Params: " + url + "\n" + params);
        // No extra headers are passed, so a retry after re-login only needs the URL and params.
        getClient().post(ESSApplication.getAppContext(), url, params,
            new JsonHttpResponseHandler() {
              @Override
              public void onSuccess(int statusCode, Header[] headers,
                  JSONObject response) {
                // A reply for a URL that is not allowed is dropped without a callback, as in the
                // other variants.
                if (allowUnauthorizedCall(url)) {
                  boolean callWasSuccessFull = JSONResponseHelper
                      .processWebServiceResponse(response, url
                          .endsWith("/Session/SessionHandlerWS.asmx/GetDomainLocation"));
                  if (callWasSuccessFull) {
                    if (responseListener != null) {
                      responseListener.onSuccess(response);
                    }
                  }
                  else {
                    // WS returned message and thus failed.
                    handleResponse(response);
                    if (responseListener != null) {
                      responseListener.onFailure();
                    }
                  }
                }
              }

              @Override
              public void onFailure(int statusCode, Header[] headers,
                  Throwable throwable, JSONArray errorResponse) {
                if (allowUnauthorizedCall(url)) {
                  if (throwable != null && throwable.getMessage() != null) {
                    if (!chokeURLError(url)) {
                      // don't notify user if calling an URL that will return errors most
                      // times
                      ESSApplication.notifyForError(throwable.getMessage());
                    }
                    Log.i("ESS.Android", throwable.getMessage());
                  }
                  else if (!chokeURLError(url)) {
                    ESSApplication.notifyForError(null);
                  }

                  // Here the listener is called only inside the allowed branch, so a logged-out
                  // caller on a restricted URL gets no callback at all.
                  if (responseListener != null) {
                    responseListener.onFailure();
                  }
                }
              }

              @Override
              public void onFailure(int statusCode, Header[] headers,
                  Throwable throwable, JSONObject errorResponse) {
                if (allowUnauthorizedCall(url)) {
                  if (throwable != null && throwable.getMessage() != null) {
                    if (!chokeURLError(url)) {
                      // don't notify user if calling an URL that will return errors most
                      // times
                      ESSApplication.notifyForError(throwable.getMessage());
                    }
                    Log.i("ESS.Android", throwable.getMessage());
                  }
                  else if (!chokeURLError(url)) {
                    ESSApplication.notifyForError(null);
                  }

                  if (responseListener != null) {
                    responseListener.onFailure();
                  }
                }
              }

              @Override
              public void onFailure(int statusCode, Header[] headers,
                  String responseString, Throwable throwable) {
                PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());

                if (allowUnauthorizedCall(url)) {
                  if (throwable != null) {
                    if (throwable instanceof HttpResponseException) {
                      // A 401 starts or joins a re-login as in the JSON overload. There is no
                      // early return, so the throwable and body are still logged below, and the
                      // listener is left to the re-login callbacks.
                      if (statusCode == 401) {
                        // we need to relogin the user since session has expired
                        if (mReLogging) {
                          mQueuedRequests.add(new QueuedRequest(url, params, null, responseListener));
                        }
                        else {
                          // set this flag so that no other "relogin" procedure will be fired
                          // simultaneously
                          mReLogging = true;

                          if (ESSLog.DEBUG) {
                            Log.i("ESS.Android", "RELOGING USER!!");
                          }

                          if (ESSPreferences.IsLoggedIn() && !ESSPreferences.LoginToken()
                              .equals(new UUID(0L, 0L))) {
                            tokenLogin(ESSPreferences.LoginToken().toString(),
                                new HTTPResponseHandler() {
                                  @Override
                                  public void onSuccess(JSONObject responseData) {
                                    String sessionId = JSONResponseHelper
                                        .processTokenLoginResponse(responseData);

                                    mReLogging = false;

                                    if (sessionId != null && sessionId.length() > 0) {
                                      // The retry goes through this same overload with the
                                      // original params and listener.
                                      executeRequest(url, params, responseListener);

                                      for (QueuedRequest queuedRequest : mQueuedRequests) {
                                        executeQueuedRequest(queuedRequest);
                                      }

                                      mQueuedRequests.clear();
                                    }
                                    else {
                                      failQueuedRequests();
                                      if (responseListener != null) responseListener.onFailure();
                                    }
                                  }

                                  @Override
                                  public void onFailure() {
                                    mReLogging = false;
                                    failQueuedRequests();

                                    ESSApplication.LogUserOut();
                                  }
                                });
                          }
                          else {
                            mReLogging = false;
                            if (responseListener != null) responseListener.onFailure();
                          }
                        }
                      }
                      else {
                        // Unlike the JSON and form variants, non-401 HTTP errors respect
                        // chokeURLError here.
                        if (throwable.getMessage() != null && !chokeURLError(url)) {
                          // don't notify user if calling an URL that will return errors most
                          // times
                          ESSApplication.notifyForError(throwable.getMessage());
                        }

                        if (responseListener != null) {
                          responseListener.onFailure();
                        }
                      }
                    }
                    else if (throwable instanceof SocketTimeoutException ||
                        throwable instanceof ConnectTimeoutException ||
                        throwable instanceof ConnectionPoolTimeoutException ||
                        throwable instanceof ConnectException ||
                        throwable instanceof UnknownHostException) {

                      // Connection failures on silenced URLs fail quietly. Other URLs show the
                      // localized timeout string.
                      if (!chokeURLError(url)) {
                        // don't notify user if calling an URL that will return errors most
                        // times
                        ESSApplication.notifyForError(ESSApplication.getAppContext()
                            .getString(R.string.http_request_connection_timeout));
                      }

                      if (responseListener != null) {
                        responseListener.onFailure();
                      }
                    }
                    else {
                      // Any other exception type fails without a user message.
                      responseListener.onFailure();
                    }
                  }
                  else {
                    // A failure with no throwable also fails without a message.
                    if (responseListener != null) {
                      responseListener.onFailure();
                    }
                  }
                }

                if (throwable != null) {
                  Log.i("ESS.Android", throwable.getMessage());
                }

                if (responseString != null) {
                  Log.i("ESS.Android", "Status and response: " + Integer.toString(statusCode) +
                      "\n" + responseString);
                }
              }
            });
      }
    }
    else {
      if (responseListener != null) {
        responseListener.onFailure();
      }
      hasNetworkConnection = false;

      // Notify observers that connection has been lost
      Intent intent = new Intent("com.belratro.ess.notifyParentActivityToShowMessageBanner");
      intent.putExtra("hasNetworkConnection", false);
      LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).sendBroadcast(intent);
    }
  }

  /**
   * Replays one parked request. An entry with a JSON body is checked first and goes through the
   * header-less JSON overload; an entry with RequestParams goes through the RequestParams
   * overload. Since mReLogging is already false when this runs, each replay is sent at once.
   */
  private void executeQueuedRequest(QueuedRequest request) {
    if (request.getJSONParams() != null) { // execute JSON POST
      executeRequest(request.getURL(), request.getJSONParams(),
          request.getHTTPResponseHandler());
    }
    else if (request.getRequestParams() != null) {
      executeRequest(request.getURL(), request.getRequestParams(),
          request.getHTTPResponseHandler());
    }
  }

  /**
   * Fails and removes every parked request when a re-login does not succeed.
   */
  private void failQueuedRequests() {
    // Snapshot and clear before any listener runs. A listener that starts a new request then
    // cannot change the list being walked, and whatever those callbacks add is kept.
    ArrayList<QueuedRequest> parked = new ArrayList<>(mQueuedRequests);
    mQueuedRequests.clear();
    for (QueuedRequest queuedRequest : parked) {
      if (queuedRequest.getHTTPResponseHandler() != null) {
        queuedRequest.getHTTPResponseHandler().onFailure();
      }
    }
  }

  /**
   * Gates user notifications and success delivery in every variant. A logged-in user passes for
   * any URL. Otherwise only the session endpoints used before or during login pass, including
   * GetDomainLocation and TokenLogin, which the re-login uses. Matching is by URL suffix, so the
   * host and service path do not matter.
   */
  private boolean allowUnauthorizedCall(String url) {
    // These calls are allowed to be executed outside of session
    // ie user does not have to be logged in. This is needed during login procedure...
    boolean allowCall = ESSPreferences.IsLoggedIn() ||
        url.endsWith("/Session/SessionHandlerWS.asmx/TokenLogin") ||
        url.endsWith("/Session/SessionHandlerWS.asmx/Login") ||
        url.endsWith("/Session/SessionHandlerWS.asmx/GetDomainRegistrationData") ||
        url.endsWith("/Session/SessionHandlerWS.asmx/StoreUserAccessRequest") ||
        url.endsWith("/Session/SessionHandlerWS.asmx/PasswordReset") ||
        url.endsWith("/Session/SessionHandlerWS.asmx/GetDomainStatus") ||
        url.endsWith("/Session/SessionHandlerWS.asmx/GetLoginInfo") ||
        url.endsWith("/Session/SessionHandlerWS.asmx/GetDomainLocation") ||
        url.endsWith("/Session/SessionHandlerWS.asmx/Login");

    return allowCall;
  }

  /**
   * Matches the two Punch device URLs by suffix. The JSON and form variants consult it only in
   * their JSON failure callbacks, so an HTTP error status or a connection failure delivered as
   * text is still shown. The RequestParams variant also consults it on that text path.
   */
  private boolean chokeURLError(String url) {
    // Errors of these requests are not reported to the user
    return url.endsWith("/Mobile/Punch.asmx/RegisterDevice") ||
        url.endsWith("/Mobile/Punch.asmx/PingDevice");
  }

  // Public methods
  public void login(String username, String password, HTTPResponseHandler responseHandler) {
    // Logs in with credentials against the stored server. Login is on the allowed list, so it
    // works before a session exists.
    String url = mWebServer + mPathToService + "/Session/SessionHandlerWS.asmx/Login";

    JSONObject params = new JSONObject();
    try {
      params.put("username", username);
      params.put("password", password);
      params.put("response", 715);
    }
    catch (JSONException e) {
      // On a JSONException the generic error is shown, and the method returns without sending the
      // request and without calling the listener. Most builders below follow this pattern.
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Logs in with an externally issued token. It calls the same Login endpoint with blank
   * credentials and sends the token unchanged as the Authorization header value, so any scheme
   * prefix must already be part of token.
   */
  public void newLogin(final String token, HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Session/SessionHandlerWS.asmx/Login";

    JSONObject params = new JSONObject();
    try {
      params.put("username", "");
      params.put("password", "");
      params.put("response", 715);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    // An anonymous Header with a fixed name and value. getElements returns an empty array, so only
    // the name and the value carry information.
    Header[] headers = new Header[]{new Header() {
      @Override
      public String getName() {
        return "Authorization";
      }

      @Override
      public String getValue() {
        return token;
      }

      @Override
      public HeaderElement[] getElements() throws ParseException {
        return new HeaderElement[0];
      }
    }};

    // Uses the overload that takes headers. If a 401 triggers a re-login, the retry resends this
    // Authorization header, while a replay from the queue would not.
    executeRequest(url, headers, params, responseHandler);
  }

  /**
   * Rebuilds a session from the stored auto-login token in three steps. getDomainLocation resolves
   * the domain's URLs, ValidateApiUrlTask checks the API at that URL, and TokenLogin is posted
   * only on code 100. The listener gets onFailure when the lookup fails, when the location is
   * missing or invalid, or when validation returns 101 or 102. executeRequest's 401 path supplies
   * a listener that replays the parked requests.
   */
  public void tokenLogin(final String token, final HTTPResponseHandler sucessResponceListener) {
    // also the right place to validate the api url version
    getDomainLocation(ESSPreferences.RootURL(), ESSPreferences.DomainName(),
        new HTTPResponseHandler() {
          @Override
          public void onSuccess(JSONObject responseData) {
            final DomainLocationResponse domainLocation = JSONResponseHelper
                .processGetDomainLocationResponse(responseData);

            // processGetDomainLocationResponse can return null, and IsValid must also hold before
            // the domain URL is used below.
            if (domainLocation != null && domainLocation.IsValid()) {
              // The task runs with the domain URL as its argument and reports a single code
              // through the listener below.
              new ValidateApiUrlTask(new ValidateApiUrlTask.OnApiUrlValidationCompleteListener() {
                @Override
                public void OnApiUrlValidationComplete(int code) {
                  switch (code) {
                    // Code 100 stores the domain's URLs as the installation URL and identity
                    // server URL; the identity URL may be null. The app's shared handler then
                    // reloads them before TokenLogin is posted.
                    case 100:
                      ESSPreferences.setInstallationURL(domainLocation.DomainUrl().toString());
                      ESSPreferences.setIdentityServerURL(domainLocation.IdentityUrl() != null
                          ? domainLocation.IdentityUrl().toString() : null);
                      ESSApplication.getHTTPRequestsHandler().refreshWebServerURL();

                      // TokenLogin is posted to the resolved domain URL directly, with this
                      // instance's service path, so it does not depend on the refresh above having
                      // reached this instance.
                      String url = domainLocation.DomainUrl().toString() + mPathToService
                          + "/Session/SessionHandlerWS.asmx/TokenLogin";
                      JSONObject params = new JSONObject();
                      try {
                        params.put("autoLoginToken", token);
                        params.put("response", 715);
                      }
                      catch (JSONException e) {
                        e.printStackTrace();
                        ESSApplication.notifyForError(null);
                        return;
                      }

                      executeRequest(url, params, sucessResponceListener);
                      break;
                    // Code 101 fails the caller and logs the user out.
                    case 101:
                      sucessResponceListener.onFailure();
                      ESSApplication.LogUserOut();
                      break;
                    // Code 102 shows the incompatible-server message, passes false as
                    // notifyForError's second argument, and fails the caller without logging out.
                    case 102:
                      ESSApplication.notifyForError(ESSApplication.getAppContext()
                          .getString(R.string.settings_activity_incompatible_alert_message), false);
                      sucessResponceListener.onFailure();
                      break;
                  }
                }
              }).execute(domainLocation.DomainUrl().toString());
            }
            else {
              sucessResponceListener.onFailure();
            }
          }

          @Override
          public void onFailure() {
            sucessResponceListener.onFailure();
          }
        });
  }

  /**
   * Posts an empty JSON object to Logout. It is not on the allowed list, so its reply reaches the
   * listener only while the user counts as logged in.
   */
  public void logout(HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Session/SessionHandlerWS.asmx/Logout";

    executeRequest(url, new JSONObject(), responseHandler);
  }

  /**
   * Revokes a token at the identity server's /connect/revocation endpoint. It sends a form body
   * with an Authorization header whose value is auth, unchanged.
   */
  public void tokenRevoke(final String token, final String tokenTypeHint, final String auth, HTTPResponseHandler responseHandler) {
    // Built from mIdentityServer alone, without mPathToService, unlike the web-service calls.
    String url = mIdentityServer + "/connect/revocation";


    // Null arguments are left out of the form instead of being sent empty.
    Map<String, String> params = new HashMap<>();
    if (token != null)
      params.put("token", token);

    if (tokenTypeHint != null)
      params.put("token_type_hint", tokenTypeHint);

    Header[] headers = new Header[] {new Header() {
      @Override
      public String getName() {
        return "Authorization";
      }

      @Override
      public String getValue() {
        return auth;
      }

      @Override
      public HeaderElement[] getElements() throws ParseException {
        return new HeaderElement[0];
      }
    }};

    // Uses the form overload. Revocation is exempt from the re-login queue there, so it is sent
    // even during a re-login.
    executeRequest(url, headers, params, responseHandler);
  }

  /**
   * Allowed before login. It sends only a response value.
   */
  public void getLoginInfo(HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Session/SessionHandlerWS.asmx/GetLoginInfo";

    JSONObject params = new JSONObject();
    try {
      params.put("response", 715);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }
  /**
   * Posts an empty JSON object to versions.xml at the installation root, without the service path
   * that the other calls include. The reply still goes through JsonHttpResponseHandler.
   */
  public void getApiDescriptionFile(HTTPResponseHandler responseHandler) {
    String url = mWebServer + "/versions.xml";

    JSONObject params = new JSONObject();

    executeRequest(url, params, responseHandler);
  }
  /**
   * Allowed without a session; it sends only the domain name.
   */
  public void getDomainStatus(final String domainName, HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Session/SessionHandlerWS.asmx/GetDomainStatus";

    JSONObject params = new JSONObject();
    try {
      params.put("domainName", domainName);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * tokenLogin calls this before the domain URL is known. The URL comes from the given root plus a
   * fixed /current service path, not from mWebServer or mPathToService. GetDomainLocation bypasses
   * the re-login queue, and it is the only URL whose reply JSONResponseHelper checks with its
   * second argument set to true.
   */
  public void getDomainLocation(String installationURL, final String domainName, HTTPResponseHandler responseHandler) {
    String url = installationURL + "/current/Session/SessionHandlerWS.asmx/GetDomainLocation";
    JSONObject params = new JSONObject();
    try {
      params.put("domainName", domainName);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }
    executeRequest(url, params, responseHandler);
  }

  /**
   * The dates go through SSDateUtils.dateTimeToSSString, and excVolOpsForVol is always sent as
   * true here. A null employeeId throws a NullPointerException before any request is made.
   */
  public void getEmployeeCalendarData(DateTime startTime, DateTime endTime, UUID employeeId,
      HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetCalendarData";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeId.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(startTime));
      params.put("to", SSDateUtils.dateTimeToSSString(endTime));
      params.put("excVolOpsForVol", true);
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * The same body as getEmployeeCalendarData, without the excVolOpsForVol flag.
   */
  public void getEmployeeVolunteeringCalendarData(DateTime startTime, DateTime endTime, UUID employeeID,
                                                  HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetEmployeeVolunteeringCalendarData";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(startTime));
      params.put("to", SSDateUtils.dateTimeToSSString(endTime));
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Sends only the id as a string, with no response field.
   */
  public void cancelEmployeeAdHocVolunteering(UUID adHocVolunteeringID,
                                              HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/CancelEmployeeAdHocVolunteering";

    JSONObject params = new JSONObject();
    try {
      params.put("adHocVolunteeringID", adHocVolunteeringID.toString());
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * The same body as the volunteering calendar call, posted to GetLeaveCalendarData.
   */
  public void getLeaveCalendarData(DateTime startTime, DateTime endTime, UUID employeeId,
      HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetLeaveCalendarData";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeId.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(startTime));
      params.put("to", SSDateUtils.dateTimeToSSString(endTime));
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Filters the team calendar by event type. Each CalendarEventType adds its id string to
   * requestedEvents in list order, so an empty list sends an empty array, and a null list throws
   * before anything is sent.
   */
  public void getTeamActivityCalendarData(DateTime startTime, DateTime endTime,
      List<CalendarEventType> types, HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetTeamActivityCalendarData";

    JSONArray reqTypesArray = new JSONArray();
    for (CalendarEventType eventType : types) {
      reqTypesArray.put(eventType.getID().toString());
    }

    JSONObject params = new JSONObject();
    try {
      params.put("from", SSDateUtils.dateTimeToSSString(startTime));
      params.put("to", SSDateUtils.dateTimeToSSString(endTime));
      params.put("excVolOpsForVol", true);
      params.put("requestedEvents", reqTypesArray);
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Sends an empty JSON object.
   */
  public void getAvailableTeamActivityEvents(HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetAvailableTeamActivityEvents";

    executeRequest(url, new JSONObject(), responseHandler);
  }

  /**
   * Sends the ids as an array of strings in list order; an empty list sends an empty array.
   */
  public void getAssignments(List<UUID> assigmentIDs,
      HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetAssignments";

    JSONArray assignuuidArray = new JSONArray();
    for (int i = 0; i < assigmentIDs.size(); i++) {
      assignuuidArray.put(assigmentIDs.get(i).toString());
    }

    JSONObject params = new JSONObject();
    try {
      params.put("assignmentIDs", assignuuidArray);
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Sends the ids as strings in list order, together with clearCache as given.
   */
  public void getEmployeeLeaveRequests(List<UUID> leaveRequestUUIDs,
      boolean clearCache, HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/GetEmployeeLeaveRequests";

    JSONArray leavReqPkIDsArray = new JSONArray();
    for (int i = 0; i < leaveRequestUUIDs.size(); i++) {
      leavReqPkIDsArray.put(leaveRequestUUIDs.get(i).toString());
    }

    JSONObject params = new JSONObject();
    try {
      params.put("employeeLeaveRequestIDs", leavReqPkIDsArray);
      params.put("clearCache", clearCache);
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Calls off one task. The excuse is nested as {"_p": {"ID": excuseID, "CustomText":
   * excuseNotes}}, and the task id goes into a one-element taskIDs array.
   */
  public void sendCallOff(UUID taskId, UUID excuseID, String excuseNotes,
      UUID employeeID, boolean sendNotification, HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/CallOffEmployee";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());

      // objectWrapp is the outer object carrying the "_p" key; theObject holds the excuse fields.
      JSONObject objectWrapp = new JSONObject();
      JSONObject theObject = new JSONObject();
      theObject.put("ID", excuseID.toString());
      theObject.put("CustomText", excuseNotes);
      objectWrapp.put("_p", theObject);
      params.put("excuse", objectWrapp);
      params.put("sendNofitication", sendNotification);

      params.put("response", 65535);
      JSONArray tasksArray = new JSONArray();
      tasksArray.put(taskId.toString());
      params.put("taskIDs", tasksArray);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Stores leave for a set of separate dates. Each date is formatted with SSDateUtils and sent
   * under dates in list order, and overrideErrors is passed through unchanged.
   */
  public void validateAndSendEmployeeLeaveRequest(final List<DateTime> selectedDates,
      final UUID selectedLeaveTypeUUID, final UUID employeeUUID,
      final boolean overrideErrors, final HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/StoreGroupedEmployeeLeaveRequests";

    JSONArray selectedDatesArray = new JSONArray();
    for (int i = 0; i < selectedDates.size(); i++) {
      selectedDatesArray.put(SSDateUtils.dateTimeToSSString(selectedDates.get(i)));
    }

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeUUID.toString());
      params.put("leaveTypeID", selectedLeaveTypeUUID.toString());
      params.put("dates", selectedDatesArray);
      params.put("overrideErrors", overrideErrors);
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * The same body as validateAndSendEmployeeLeaveRequest, plus notes sent as a one-element
   * annotations array.
   */
  public void validateAndSendEmployeeLeaveRequestWithNotes(
      final List<DateTime> selectedDates, final UUID selectedLeaveTypeUUID,
      final UUID employeeUUID, final String notes, final boolean overrideErrors,
      final HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/StoreGroupedEmployeeLeaveRequestsWithNotes";

    JSONArray selectedDatesArray = new JSONArray();
    for (int i = 0; i < selectedDates.size(); i++) {
      selectedDatesArray.put(SSDateUtils.dateTimeToSSString(selectedDates.get(i)));
    }

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeUUID.toString());
      params.put("leaveTypeID", selectedLeaveTypeUUID.toString());
      params.put("dates", selectedDatesArray);
      JSONArray notesArray = new JSONArray();
      notesArray.put(notes);
      params.put("annotations", notesArray);
      params.put("overrideErrors", overrideErrors);
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Stores one leave interval. from and to are formatted with SSDateUtils, durationType comes from
   * the enum's getValue, and the shift id is sent as a string, so shiftUUID must not be null.
   */
  public void storeEmployeeLeaveRequest(
      final DateTime leaveFrom, final DateTime leaveTo, final UUID selectedLeaveTypeUUID,
      final UUID employeeUUID, final Enums.LeaveRequestDurationType leaveRequestDurationType,
      final UUID shiftUUID, final boolean overrideErrors, final HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/StoreEmployeeLeaveRequest";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeUUID.toString());
      params.put("leaveTypeID", selectedLeaveTypeUUID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(leaveFrom));
      params.put("to", SSDateUtils.dateTimeToSSString(leaveTo));
      params.put("durationType", leaveRequestDurationType.getValue());
      params.put("shiftID", shiftUUID.toString());
      params.put("overrideErrors", overrideErrors);
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * The same body as storeEmployeeLeaveRequest, plus a one-element annotations array holding
   * notes.
   */
  public void storeEmployeeLeaveRequestWithNotes(
      final DateTime leaveFrom, final DateTime leaveTo, final UUID selectedLeaveTypeUUID,
      final UUID employeeUUID, final Enums.LeaveRequestDurationType leaveRequestDurationType,
      final UUID shiftUUID, final String notes,
      final boolean overrideErrors, final HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/StoreEmployeeLeaveRequestWithNotes";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeUUID.toString());
      params.put("leaveTypeID", selectedLeaveTypeUUID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(leaveFrom));
      params.put("to", SSDateUtils.dateTimeToSSString(leaveTo));
      params.put("durationType", leaveRequestDurationType.getValue());
      params.put("shiftID", shiftUUID.toString());
      JSONArray notesArray = new JSONArray();
      notesArray.put(notes);
      params.put("annotations", notesArray);
      params.put("overrideErrors", overrideErrors);
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  public void cancelEmployeeLeave(final UUID leaveId, final Enums.LeaveWithdrawalExpansionBehaviour expansionBehaviour,
                                  final HTTPResponseHandler responseHandler) {
    // cancellationBehaviour carries the getValue of the given enum.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/CancelEmployeeLeaveRequest";
    JSONObject params = new JSONObject();
    try {
      params.put("leaveID", leaveId.toString());
      params.put("cancellationBehaviour", expansionBehaviour.getValue());
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   *
   * @param leaveRequestID the pk id of the leave request in focus
   * @param selectedLeaveTypeUUID the pk id of the new leavetype the leave request must take
   * @param overrideErrors override errors and perfomorm operation with warnings
   * @param responseHandler the response handler
   */
  public void validateAndModifyEmployeeLeaveRequestLeaveType(final UUID leaveRequestID,
      final UUID selectedLeaveTypeUUID, final boolean overrideErrors,
      final HTTPResponseHandler responseHandler) {
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/ValidateAndModifyEmployeeLeaveRequestLeaveType";

    // Sends the request id, the new leave type id and overrideErrors as given.
    JSONObject params = new JSONObject();
    try {
      params.put("leaveRequestID", leaveRequestID.toString());
      params.put("leaveTypeID", selectedLeaveTypeUUID.toString());
      params.put("overrideErrors", overrideErrors);
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Volunteer the employee for a volunteering opportunity in the given interval
   * @param opportunityID the pk of the volunteering opportunity
   * @param from the start of the interval
   * @param to the end of the interval
   * @param employeeID the employee id
   * @param responseHandler the response handler
   */
  public void volunteerForVolunteeringOpportunity(UUID opportunityID, DateTime from, DateTime to,
      UUID employeeID, HTTPResponseHandler responseHandler) {
    // The interval bounds are formatted with SSDateUtils, and all three ids must be non-null.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/VolunteerForCompatibleVolunteeringOpportunity";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("opportunityID", opportunityID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(from));
      params.put("to", SSDateUtils.dateTimeToSSString(to));
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Cancel an employee volunteering
   * @param volunteeringID the pk of the volunteering
   * @param responseHandler the response handler
   */
  public void cancelEmployeeVolunteeringWithID(UUID volunteeringID, HTTPResponseHandler responseHandler) {
    // Sends only the volunteering id.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/CancelEmployeeVolunteering";

    JSONObject params = new JSONObject();
    try {
      params.put("volunteeringID", volunteeringID.toString());
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Search employees by name using a quick filter
   * 
   * @param quickFilter
   * 
   * @param resultSize
   * 
   * @param resultOffset
   * @param handler
   */

  public void searchEmployeesByName(String quickFilter, int resultSize,
      int resultOffset, HTTPResponseHandler handler) {
    // Builds one filter of Type 4 whose Item holds QuickFilter, wraps the filter array with
    // JSONUtils.createWSRequest, and pages with resultSize and resultOffset as given.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetEmployeeForCalendarByName";

    JSONObject params = new JSONObject();
    try {
      params.put("resultSize", resultSize);
      params.put("resultOffset", resultOffset);

      // filter is the outer entry with Item and Type; filterItem is its Item; filters is the array
      // handed to createWSRequest.
      JSONObject filter = new JSONObject();
      JSONObject filterItem = new JSONObject();
      JSONArray filters = new JSONArray();
      filterItem.put("QuickFilter", quickFilter);
      filter.put("Item", filterItem);
      filter.put("Type", 4);
      filters.put(filter);
      params.put("filters", JSONUtils.createWSRequest(filters));

      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, handler);
  }

  /**
   * Register a device for push notifications. Call this method in order to start receiving push
   * notifications from the backend.
   *
   * @param deviceID
   * @param responseHandler
   */
  public void registerDeviceForNotifications(String deviceID, HTTPResponseHandler responseHandler) {
    // Type and subtype are sent as the strings "3" and "5". This URL is under EmployeeSS.asmx, so
    // chokeURLError, which matches the Punch.asmx device URLs, does not silence its errors.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/RegisterDevice";

    JSONObject params = new JSONObject();
    try {
      params.put("value", deviceID);
      params.put("type", "3");
      params.put("subtype", "5");
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Unregister a device to stop receiving push notifications from the backend.
   *
   * @param deviceID
   * @param responseHandler
   */
  public void unRegisterDeviceFromNotifications(String deviceID, HTTPResponseHandler responseHandler) {
    // The same body as registration, posted to UnRegisterDevice.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/UnRegisterDevice";

    JSONObject params = new JSONObject();
    try {
      params.put("value", deviceID);
      params.put("type", "3");
      params.put("subtype", "5");
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets a list of the user's leave types
   * @param selectedDates the selected dates
   * @param employeeID the employee id
   * @param excludeLeaveRequests should leave request leave types be included.
   * @param applyCutOffRules should the server apply cut off rules.
   * @param responseHandler the httpresponse handler
   */
  public void getEmployeeLeaveTypes(final List<DateTime> selectedDates,
      final UUID employeeID, boolean excludeLeaveRequests, final boolean applyCutOffRules,
      final HTTPResponseHandler responseHandler) {
    // The dates are formatted and sent in list order; excludeLeaveRequests and applyCutOffRules
    // are passed through as given.
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/GetEmployeeLeaveTypesForEmployeeByDates";

    JSONArray selectedDatesArray = new JSONArray();
    for (int i = 0; i < selectedDates.size(); i++) {
      selectedDatesArray.put(SSDateUtils.dateTimeToSSString(selectedDates.get(i)));
    }

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("excludeLeaveRequests", excludeLeaveRequests);
      params.put("dates", selectedDatesArray);
      params.put("applyCutOffRules", applyCutOffRules);
      params.put("response", 24);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets a list of the user's leave types for edit leave requests or edit leave types
   * @param leaveFrom the start dates
   * @param leaveTo the end date
   * @param employeeID the employee id
   * @param leaveTime The leave time identifier "FULLDAY, PARTIALDAY"
   * @param defaultShiftID The default shift if partial day leave
   * @param excludeLeaveRequests Should leave request leave types be included.
   * @param applyCutOffRules Should the server apply cut off rules.
   * @param responseHandler the httpresponse handler
   */
  public void getEmployeeLeaveTypesForEmployee(final DateTime leaveFrom, final DateTime leaveTo,
      final UUID employeeID, final Enums.LeaveRequestDurationType leaveTime, final UUID defaultShiftID,
      boolean excludeLeaveRequests, final boolean applyCutOffRules, final HTTPResponseHandler responseHandler) {
    // The interval form of getEmployeeLeaveTypes: from, to, the duration type and the default
    // shift replace the dates array. defaultShiftID must not be null.
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/GetEmployeeLeaveTypesForEmployee";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("excludeLeaveRequests", excludeLeaveRequests);
      params.put("from", SSDateUtils.dateTimeToSSString(leaveFrom));
      params.put("to", SSDateUtils.dateTimeToSSString(leaveTo));
      params.put("durationType", leaveTime.getValue());
      params.put("shiftID", defaultShiftID.toString());
      params.put("applyCutOffRules", applyCutOffRules);
      params.put("response", 24);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * get inbox messages
   *
   * @param resultSize
   * @param resultOffset
   * @param responseHandler
   */

  public void getMessages(int resultSize, int resultOffset, HTTPResponseHandler responseHandler) {
    // Pages the inbox with resultSize and resultOffset as given.
    String url = mWebServer + mPathToService + "/Mobile/Messaging.asmx/RetrieveMessages";

    JSONObject params = new JSONObject();
    try {
      params.put("resultSize", resultSize);
      params.put("resultOffset", resultOffset);

      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  public void getUnreadMessages(int resultSize, int resultOffset, HTTPResponseHandler responseHandler) {
    // The same paging body as getMessages, posted to RetrieveUnreadMessages.
    String url = mWebServer + mPathToService + "/Mobile/Messaging.asmx/RetrieveUnreadMessages";

    JSONObject params = new JSONObject();
    try {
      params.put("resultSize", resultSize);
      params.put("resultOffset", resultOffset);

      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * get a single message
   *
   * @param messageUUID
   * @param responseHandler
   */
  public void getMessage(UUID messageUUID, HTTPResponseHandler responseHandler) {
    // Sends the message id string with a response value.
    String url = mWebServer + mPathToService + "/Mobile/Messaging.asmx/GetMessage";

    JSONObject params = new JSONObject();
    try {
      params.put("messageID", messageUUID.toString());
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }
    executeRequest(url, params, responseHandler);
  }

  /**
   * mark a single message as read
   *
   * @param messageUUID
   * @param responseHandler
   */
  public void markMessageAsRead(UUID messageUUID, HTTPResponseHandler responseHandler) {
    // The same body as getMessage, posted to AccessMessage.
    String url = mWebServer + mPathToService + "/Mobile/Messaging.asmx/AccessMessage";

    JSONObject params = new JSONObject();
    try {
      params.put("messageID", messageUUID.toString());
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * get Call Off Excuses
   * @param responseHandler
   */

  public void getCallOffExcuses(HTTPResponseHandler responseHandler) {
    // Sends only a response value.
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/GetCallOffLeaveTypeExcuses";

    JSONObject params = new JSONObject();
    try {
      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Responds to an inbox message
   *
   * @param messageUUID the pkid of the message
   * @param responseText the text the user responded with
   * @param responseHandler the response handler
   */
  public void respondToMessage(UUID messageUUID, String responseText, HTTPResponseHandler responseHandler) {
    // The reply text is wrapped in a one-element parameters array next to the message id.
    String url = mWebServer + mPathToService + "/Mobile/Messaging.asmx/RespondToMessage";

    JSONObject params = new JSONObject();
    try {
      JSONArray params2 = new JSONArray();
      params2.put(responseText);

      params.put("messageID", messageUUID.toString());
      params.put("parameters", params2);
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  public void getEmployeeEventHistory(UUID employeeId, DateTime yesterday, DateTime today,
      HTTPResponseHandler responseHandler) {
    // The two dates are sent as start and end, formatted with SSDateUtils.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetEmployeeEventHistory";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeId.toString());
      params.put("start", SSDateUtils.dateTimeToSSString(yesterday));
      params.put("end", SSDateUtils.dateTimeToSSString(today));

      params.put("response", 5);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get all the bidLines posted for employee.
   *
   * @param employeeID
   * @param responseHandler
   */
  public void getEmployeePostedBidLines(final UUID employeeID, final HTTPResponseHandler responseHandler) {
    // Sends the employee id as a string.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetEmployeePostedBidLines";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Update employee bidLineActivations.
   */
  public void updateEmployeeBidLineActivations(
      final UUID employeeID, final JSONArray bidLineActivationGroupMembers,
      HTTPResponseHandler responseHandler) {
    // The caller's array is wrapped with JSONUtils.createWSRequest before it is sent.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/UpdateEmployeeBidLineActivations";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("bidLineActivationGroupMembers",
          JSONUtils.createWSRequest(bidLineActivationGroupMembers));
      params.put("response", 1);

    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get a bidline for an bidline activation.
   */
  public void getBidLineInfoForBidLineActivation(
      final UUID bidLineActivationID, final HTTPResponseHandler responseHandler) {
    // Sends the activation id under activationID.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetBidLineInfoForBidLineActivation";

    JSONObject params = new JSONObject();
    try {
      params.put("activationID", bidLineActivationID.toString());
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets the volunteerings of an employee in the given interval.
   *
   * @param responseHandler
   */
  public void getVolunteerings(final UUID employeeID, final DateTime start, final DateTime end,
                               final HTTPResponseHandler responseHandler) {
    // Queries volunteerings through DimensionItemQuery with one filter of Type 7. Its Item names
    // this employee, the interval and IsInactive 1, and the filter is wrapped with
    // JSONUtils.createWSRequest. resultSize and resultOffset are sent as JSON null instead of
    // being left out.
    String url = mWebServer + mPathToService + "/DimensionItemQuery.asmx/GetVolunteerings";

    JSONObject params = new JSONObject();
    try {
      // Set paging
      params.put("resultSize", JSONObject.NULL);
      params.put("resultOffset", JSONObject.NULL);

      // Create filter
      JSONObject filter = new JSONObject();
      JSONObject filterItem = new JSONObject();
      JSONArray filters = new JSONArray();
      JSONArray employees = new JSONArray();
      employees.put(employeeID.toString());

      filterItem.put("Start", SSDateUtils.dateTimeToSSString(start));
      filterItem.put("End", SSDateUtils.dateTimeToSSString(end));
      filterItem.put("IsInactive", 1);
      filterItem.put("Employees", employees);
      filter.put("Item", filterItem);
      filter.put("Type", 7);
      filters.put(filter);

      params.put("filters", JSONUtils.createWSRequest(filters));

      params.put("response", 15);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Volunteers for the given compatible volunteering opportunities.
   *
   * @param responseHandler
   */
  public void volunteerForCompatibleVolunteeringOpportunities(JSONArray volunteeringsData,
                               final HTTPResponseHandler responseHandler) {
    // The caller's volunteeringsData array is sent as given, without createWSRequest wrapping.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/VolunteerForCompatibleVolunteeringOpportunities";

    JSONObject params = new JSONObject();
    try {
      params.put("volunteeringsData", volunteeringsData);
      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Stores the order of the employee's volunteerings.
   *
   * @param responseHandler
   */
  public void storeVolunteeringsOrder(UUID employeeID, JSONArray volunteeringIDs,
                               final HTTPResponseHandler responseHandler) {
    // employeeID is put as the UUID object itself, and the id array is sent as given.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/StoreOrderVolunteers";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID);
      params.put("volunteeringIds", volunteeringIDs);
      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets the volunteerings and volunteering opportunities of an employee in the given interval.
   *
   * @param responseHandler
   */
  public void getVolunteeringsAndVolunteeringsOpportunities(UUID employeeID, DateTime start, DateTime end,
                                                            final HTTPResponseHandler responseHandler) {
    // Requests both result sets in one call, each with its own response value, and no top-level
    // response field.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetVolunteeringsAndVolunteeringsOpportunities";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID);
      params.put("from", SSDateUtils.dateTimeToSSString(start));
      params.put("to", SSDateUtils.dateTimeToSSString(end));
      params.put("volunteeringOpportunityResponse", 15);
      params.put("volunteeringResponse", 15);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets the pay period attestation frames of an employee.
   *
   * @param responseHandler
   */
  public void getPayPeriodFrames(UUID employeeID, final HTTPResponseHandler responseHandler) {
    // Sends the employee id and a response value.
    String url = mWebServer + mPathToService + "/TimeManagement.asmx/GetEmployeePayPeriodAttestationFrames";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID);
      params.put("response", 7);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets the attestation data of an employee for the given frame.
   *
   * @param responseHandler
   */
  public void getEmployeeAttestationData(UUID employeeID, DateTime frameFrom, DateTime frameTo, final HTTPResponseHandler responseHandler) {
    // frameFrom and frameTo are put as the DateTime objects themselves, not as strings from
    // SSDateUtils.
    String url = mWebServer + mPathToService + "/TimeManagement.asmx/GetEmployeeAttestationData";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID);
      params.put("start", frameFrom);
      params.put("end", frameTo);
      params.put("response", 61);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get Domain Registration Data
   *
   * @param domainName
   * @param responseHandler
   */
  public void getDomainRegistrationData(String domainName, HTTPResponseHandler responseHandler) {
    // Allowed by allowUnauthorizedCall without a session; it sends the domain name.
    String url = mWebServer + mPathToService + "/Session/SessionHandlerWS.asmx/GetDomainRegistrationData";

    JSONObject params = new JSONObject();
    try {
      params.put("domainName", domainName);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Store User Access Request
   *
   * @param domainName
   * @param userAccessRequestData
   * @param responseHandler
   */
  public void storeUserRegistrationRequest(
      String domainName, String userName, String userPassword,
      JSONObject userAccessRequestData, HTTPResponseHandler responseHandler) {
    // Allowed without a session. The extra data object is nested, as given, under
    // additionalDataRequest.
    String url = mWebServer + mPathToService + "/Session/SessionHandlerWS.asmx/StoreUserAccessRequest";

    JSONObject params = new JSONObject();
    try {
      params.put("domainName", domainName);
      params.put("userName", userName);
      params.put("userPassword", userPassword);
      params.put("additionalDataRequest", userAccessRequestData);

      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Password Reset
   *
   * @param username
   * @param responseHandler
   */
  public void passwordReset(String username, HTTPResponseHandler responseHandler) {
    // Allowed without a session; it sends only the username.
    String url = mWebServer + mPathToService + "/Session/SessionHandlerWS.asmx/PasswordReset";

    JSONObject params = new JSONObject();
    try {
      params.put("username", username);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Change the selected Organizational Units.
   * @param organizationalUnits the organizational units
   * @param responseHandler the http response handler
   */
  public void changeSelectedOrganizationalUnits(List<UUID> organizationalUnits,
      HTTPResponseHandler responseHandler) {
    // Sends the ids as strings in list order, with no response field.
    String url = mWebServer + mPathToService + "/Session/SessionHandlerWS.asmx/ChangeSelectedOrganizationalUnits";

    JSONArray idsArray = new JSONArray();
    for (int i = 0; i < organizationalUnits.size(); i++) {
      idsArray.put(organizationalUnits.get(i).toString());
    }

    JSONObject params = new JSONObject();
    try {
      params.put("organizationalUnitIDs", idsArray);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets the available organization units for the employee
   * @param responseHandler the http response handler
   */
  public void getAvailableOrganizationalUnits(HTTPResponseHandler responseHandler) {
    // Sends only a response value.
    String url = mWebServer + mPathToService + "/Session/SessionHandlerWS.asmx/GetAvailableOrganizationalUnits";

    JSONObject params = new JSONObject();
    try {
      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets the organization units
   * @param responseHandler the http response handler
   */
  public void getOrganizationalUnits(HTTPResponseHandler responseHandler) {
    // Fetches units with an empty Type 4 quick filter and null paging; this is the filter shape of
    // searchEmployeesByName with an empty query.
    String url = mWebServer + mPathToService + "/DimensionItemQuery.asmx/GetOrganizationalUnits";
    JSONObject params = new JSONObject();
    try {
      params.put("resultSize", JSONObject.NULL);
      params.put("resultOffset", JSONObject.NULL);
      JSONObject filter = new JSONObject();
      JSONObject filterItem = new JSONObject();
      JSONArray filters = new JSONArray();
      filterItem.put("QuickFilter", "");
      filter.put("Item", filterItem);
      filter.put("Type", 4);
      filters.put(filter);
      params.put("filters", JSONUtils.createWSRequest(filters));

      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Pings the server for warnings
   * @param responseHandler the http response handler
   */
  public void doPingForWarnings(HTTPResponseHandler responseHandler) {
    // Sends an empty JSON object.
    String url = mWebServer + mPathToService + "/Session/SessionHandlerWS.asmx/DoPingForWarnings";
    JSONObject params = new JSONObject();

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get the employees vacation plan periods
   * @param employeeID the employee id
   * @param responseHandler the http response handler
   */
  public void getEmployeeActiveVacationPlanPeriods(UUID employeeID, HTTPResponseHandler responseHandler) {
    // Sends only the employee id.
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/GetEmployeeActiveVacationPlanPeriods";
    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get the employees available vacation plannings
   * @param from the from date
   * @param to the to date
   * @param employeeID the employee id
   * @param responseHandler the http response handler
   */
  public void getEmployeeVacationPlanningData(UUID employeeID, DateTime from, DateTime to,
                                              HTTPResponseHandler responseHandler) {
    // No response field is sent; the interval is formatted with SSDateUtils.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetEmployeeVacationPlanningData";
    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(from));
      params.put("to", SSDateUtils.dateTimeToSSString(to));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get the employees validation error days
   * @param from the from date
   * @param to the to date
   * @param selectedLeaveDefinitionId the id of the selected leave definition
   * @param selectedActiveVacationPlanPeriodID the id of the active vacation plan period
   * @param employeeID the employee id
   * @param responseHandler the http response handler
   */
  public void getEmployeeVacationPlanErrorDaysData(UUID employeeID, DateTime from, DateTime to, UUID selectedLeaveDefinitionId, UUID selectedActiveVacationPlanPeriodID,
                                              HTTPResponseHandler responseHandler) {
    // All three ids are converted with toString, so none of them may be null.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetEmployeeVacationPlanErrorDaysData";
    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("leaveDefinitionID", selectedLeaveDefinitionId.toString());
      params.put("vacationPlanInstantiationID", selectedActiveVacationPlanPeriodID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(from));
      params.put("to", SSDateUtils.dateTimeToSSString(to));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get the employees available vacation plannings
   * @param at the date to find the available vacation plannings at
   * @param employeeAssignmentID the employee id
   * @param responseHandler the http response handler
   */
  public void getEmployeeAvailableLeaveTypesForVacationPlanning(UUID employeeAssignmentID, DateTime at,
                                                 HTTPResponseHandler responseHandler) {
    // employeeAssignmentID is sent under the key employeeID, and the date under at.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetEmployeeAvailableLeaveTypesForVacationPlannings";
    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeAssignmentID.toString());
      params.put("at", SSDateUtils.dateTimeToSSString(at));
      params.put("response", 7);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Stores a Vacation Request
   * @param vacationRequest the already serialized vacation request
   * @param responseHandler the http response handler
   */
  public void storeVacationRequest(JSONObject vacationRequest,
                                   HTTPResponseHandler responseHandler) {
    // The request object is nested, as given, under vacationRequest.
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/StoreVacationRequest";
    JSONObject params = new JSONObject();
    try {
      params.put("vacationRequest", vacationRequest);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get Slot Leave Requests slot leave requests in order of preference of an employee
   * @param employeeID the employee id
   * @param slotID the id of the slot
   * @param vacationPlanningID the id of the vacation plan period
   * @param leaveRequestID the pk id of the leave request
   * @param responseHandler the http response handler
   */
  public void getOrderedSlotLeaveRequests(UUID employeeID, UUID slotID, UUID vacationPlanningID, UUID leaveRequestID,
                                          HTTPResponseHandler responseHandler) {
    // employeeID, slotID and vacationPlanningID must be non-null; leaveRequestID may be null.
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/GetOrderedSlotLeaveRequests";
    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("slotID", slotID.toString());
      params.put("vacationPlanID", vacationPlanningID.toString());
      params.put("leaveRequestID", leaveRequestID == null ? new UUID(0,0).toString() : leaveRequestID.toString());
      params.put("response", 3);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get SecurityIdentities
   * @param responseHandler the http response handler
   */
  public void getSecurityIdentities(Integer pageSize, Integer page, HTTPResponseHandler responseHandler) {
    // A null pageSize or page becomes JSON null. The filter list is empty but is still wrapped
    // with JSONUtils.createWSRequest.
    String url = mWebServer + mPathToService + "/DimensionItemQuery.asmx/GetSecurityIdentitys";

    JSONObject params = new JSONObject();
    try {
      params.put("resultSize", pageSize != null ? pageSize : JSONObject.NULL);
      params.put("resultOffset", page != null ? page : JSONObject.NULL);
      JSONArray filters = new JSONArray();
      params.put("filters", JSONUtils.createWSRequest(filters));
      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Send a text message to one or more recipients
   * @param from the id of the sender
   * @param to the ids of the recipients
   * @param messageSubject the message subject
   * @param messageText the body of the text message
   * @param responseHandler the http response handler.
   */
  public void sendTextMessage(UUID from, ArrayList<UUID> to, String messageSubject, String messageText,
                              HTTPResponseHandler responseHandler) {
    // Recipients are sent as id strings in list order, so from and each recipient must be
    // non-null.
    String url = mWebServer + mPathToService + "/Mobile/Messaging.asmx/SendTextMessage";

    JSONArray recipientIDs = new JSONArray();
    for (int i = 0; i < to.size(); i++) {
      recipientIDs.put(to.get(i).toString());
    }

    JSONObject params = new JSONObject();
    try {
      params.put("senderID", from.toString());
      params.put("recipientIDs", recipientIDs);
      params.put("messageSubject", messageSubject);
      params.put("messageText", messageText);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets employees jobs to swap
   * @param employeeID the pk of the employee
   * @param startOfInterval the start of the interval
   * @param endOfInterval the end of the interval
   * @param responseHandler the response handler
   */
  public void getMyJobsToSwap(UUID employeeID, DateTime startOfInterval, DateTime endOfInterval,
                              HTTPResponseHandler responseHandler) {
    // Sends the employee id and the interval bounds formatted with SSDateUtils.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetMyJobsToSwap";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(startOfInterval));
      params.put("to", SSDateUtils.dateTimeToSSString(endOfInterval));
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets the available jobs to swap
   * @param employeeID the pk if the employee
   * @param startOfInterval the start of the interval
   * @param endOfInterval the end of the interval
   * @param responseHandler the response handler
   */
  public void getOthersJobsToSwap(UUID employeeID, DateTime startOfInterval, DateTime endOfInterval,
                                  HTTPResponseHandler responseHandler) {
    // The same body as getMyJobsToSwap, posted to GetOthersJobsToSwap.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetOthersJobsToSwap";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(startOfInterval));
      params.put("to", SSDateUtils.dateTimeToSSString(endOfInterval));
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get the employees options based on the current job swapping offer
   * @param employeeID the employee id
   * @param jobSwappingID the id of the jobswapping request
   * @param responseHandler the http response handler
   */
  public void getJobSwapMyOffers(UUID employeeID, UUID jobSwappingID, HTTPResponseHandler responseHandler) {
    // Sends the employee id and the swapping id as strings.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetJobSwapMyOffers";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("jobSwappingID", jobSwappingID.toString());
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get the employees options based on the current job swapping offer for a specific interval
   * @param employeeID the employee id
   * @param jobSwappingID the id of the jobswapping request
   * @param startOfInterval the start of the interval
   * @param endOfInterval the end of the interval
   * @param responseHandler the http response handler
   */
  public void getJobSwapMyOffersOnInterval(UUID employeeID, UUID jobSwappingID, DateTime startOfInterval,
                                           DateTime endOfInterval, HTTPResponseHandler responseHandler) {
    // The body of getJobSwapMyOffers plus the interval bounds formatted with SSDateUtils.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetJobSwapMyOffersOnInterval";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("jobSwappingID", jobSwappingID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(startOfInterval));
      params.put("to", SSDateUtils.dateTimeToSSString(endOfInterval));
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get the employees options based on the current job swapping offer
   * @param employeeID the employee id
   * @param jobSwappingID the id of the jobswapping request
   * @param responseHandler the http response handler
   */
  public void getJobSwapOthersOffers(UUID employeeID, UUID jobSwappingID, HTTPResponseHandler responseHandler) {
    // The same body as getJobSwapMyOffers.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetJobSwapOthersOffers";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("jobSwappingID", jobSwappingID.toString());
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Sends the jobSwappingOffer
   * @param jobSwappingID the jobswappingID
   * @param entityID the offered entity id
   * @param employeeID the employee id
   * @param relativeDate the relative date
   * @param responseHandler the http response handler
   */
  public void offerJobSwapping(UUID jobSwappingID, UUID entityID, UUID employeeID, DateTime relativeDate,
                               HTTPResponseHandler responseHandler) {
    // The date is sent under anchorDay, formatted with SSDateUtils.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/OfferJobSwapping";

    JSONObject params = new JSONObject();
    try {
      params.put("jobSwappingID", jobSwappingID.toString());
      params.put("entityID", entityID.toString());
      params.put("employeeID", employeeID.toString());
      params.put("anchorDay", SSDateUtils.dateTimeToSSString(relativeDate));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Update job swapping
   * @param jobSwappingOffers the jobswapping offer options for the change
   */
  public void updateJobSwappingOffer(JSONObject jobSwappingOffers, HTTPResponseHandler responseHandler) {
    // The offer object is wrapped with JSONUtils.createWSRequest and sent under data.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/UpdateJobSwappingOffer";

    JSONObject params = new JSONObject();
    try {
      params.put("data", JSONUtils.createWSRequest(jobSwappingOffers));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Update packaged job swapping
   * @param jobSwappingOffers the jobswapping offer options for the change
   */
  public void updatePackagedJobSwappingOffer(JSONObject jobSwappingOffers, HTTPResponseHandler responseHandler) {
    // Uses the same wrapping as updateJobSwappingOffer.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/UpdatePackagedJobSwappingOffer";

    JSONObject params = new JSONObject();
    try {
      params.put("data", JSONUtils.createWSRequest(jobSwappingOffers));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Withdraw a jobswapping offer
   * @param jobSwappingID the jobswapping id
   * @param responseHandler the response handler
   */
  public void withdrawJobSwapping(UUID jobSwappingID, HTTPResponseHandler responseHandler) {
    // Sends only the swapping id.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/WithdrawJobSwapping";

    JSONObject params = new JSONObject();
    try {
      params.put("jobSwappingID", jobSwappingID.toString());
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Withdraw a packaged jobswapping offer
   * @param jobSwappingOffer the jobswapping offer
   * @param responseHandler the response handler
   */
  public void withdrawPackagedJobSwapping(JSONObject jobSwappingOffer, HTTPResponseHandler responseHandler) {
    // Wrapped under data, like the other packaged swap calls.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/WithdrawPackagedJobSwapping";

    JSONObject params = new JSONObject();
    try {
      params.put("data", JSONUtils.createWSRequest(jobSwappingOffer));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Accept swapping offer
   * @param jobswappingID the pk of the jobswapping offer
   */
  public void acceptJobSwappingOffer(UUID jobswappingID, HTTPResponseHandler responseHandler) {
    // Sends only the swapping id.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/AcceptJobSwappingOffer";

    JSONObject params = new JSONObject();
    try {
      params.put("jobSwappingID", jobswappingID.toString());
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Accept semi swapping offer
   * @param jobswappingID the pk of the jobswapping offer
   */
  public void acceptSemiJobSwappingOffer(UUID jobswappingID, HTTPResponseHandler responseHandler) {
    // The employee id is read from ESSPreferences instead of being taken as an argument.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/AcceptSemiJobSwappingOffer";

    JSONObject params = new JSONObject();
    try {
      params.put("jobSwappingID", jobswappingID.toString());
      params.put("employeeID", ESSPreferences.EmployeeID().toString());
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Withdraw swapping offer
   * @param jobswappingID the pk of the jobswapping offer
   */
  public void withdrawSemiJobSwappingOffer(UUID jobswappingID, HTTPResponseHandler responseHandler) {
    // Posts to the same WithdrawJobSwapping endpoint as withdrawJobSwapping.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/WithdrawJobSwapping";

    JSONObject params = new JSONObject();
    try {
      params.put("jobSwappingID", jobswappingID.toString());
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets employees jobs to swap
   * @param employeeID the pk of the employee
   * @param startOfInterval the start of the interval
   * @param endOfInterval the end of the interval
   * @param responseHandler the response handler
   */
  public void getMyPackagedJobsToSwap(UUID employeeID, DateTime startOfInterval, DateTime endOfInterval,
                              HTTPResponseHandler responseHandler) {
    // Uses the same body as getMyJobsToSwap, posted to the packaged endpoint.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetMyPackagedJobsToSwap";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(startOfInterval));
      params.put("to", SSDateUtils.dateTimeToSSString(endOfInterval));
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets the available jobs to swap
   * @param employeeID the pk if the employee
   * @param startOfInterval the start of the interval
   * @param endOfInterval the end of the interval
   * @param responseHandler the response handler
   */
  public void getOthersPackagedJobsToSwap(UUID employeeID, DateTime startOfInterval, DateTime endOfInterval,
                                  HTTPResponseHandler responseHandler) {
    // Uses the same body as getOthersJobsToSwap, posted to the packaged endpoint.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetOthersPackagedJobsToSwap";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(startOfInterval));
      params.put("to", SSDateUtils.dateTimeToSSString(endOfInterval));
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get the employees options based on the current job swapping offer
   * @param jobSwappingData the jobswapping data
   * @param responseHandler the response handler
   */
  public void getPackagedJobSwapMyOffers(JSONObject jobSwappingData, HTTPResponseHandler responseHandler) {
    // The swap data is wrapped with JSONUtils.createWSRequest under data.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetPackagedJobSwapMyOffers";

    JSONObject params = new JSONObject();
    try {
      params.put("data", JSONUtils.createWSRequest(jobSwappingData));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get the employees options based on the current job swapping offer
   * @param jobSwappingData the jobswapping data
   * @param responseHandler the response handler
   */
  public void getPackagedJobSwapOthersOffers(JSONObject jobSwappingData, HTTPResponseHandler responseHandler) {
    // The same wrapping as getPackagedJobSwapMyOffers.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetPackagedJobSwapOthersOffers";

    JSONObject params = new JSONObject();
    try {
      params.put("data", JSONUtils.createWSRequest(jobSwappingData));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Accept package swapping offer
   * @param jobSwappingOffer the jobSwapping offer
   */
  public void acceptPackagedJobSwappingOffer(JSONObject jobSwappingOffer, HTTPResponseHandler responseHandler) {
    // The offer is wrapped under data.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/AcceptPackagedJobSwappingOffer";
    JSONObject params = new JSONObject();
    try {
      params.put("data", JSONUtils.createWSRequest(jobSwappingOffer));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Reject package swapping offer
   * @param jobSwappingOffer the jobSwapping offer
   */
  public void rejectPackagedJobSwappingOffer(JSONObject jobSwappingOffer, HTTPResponseHandler responseHandler) {
    // The offer is wrapped under data.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/RejectPackagedJobSwappingOffer";
    JSONObject params = new JSONObject();
    try {
      params.put("data", JSONUtils.createWSRequest(jobSwappingOffer));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }
    executeRequest(url, params, responseHandler);
  }

  /**
   * Sends the jobSwappingOffer
   * @param jobSwappingData the packaged jobswapping data
   * @param responseHandler the response handler
   */
  public void offerPackagedJobSwapping(JSONObject jobSwappingData, HTTPResponseHandler responseHandler) {
    // The swap data is wrapped under data.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/OfferPackageJobSwapping";

    JSONObject params = new JSONObject();
    try {
      params.put("data", JSONUtils.createWSRequest(jobSwappingData));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Reject swapping offer
   * @param jobswappingID the pk of the jobswapping offer
   */
  public void rejectJobSwappingOffer(UUID jobswappingID, HTTPResponseHandler responseHandler) {
    // Sends only the swapping id.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/RejectJobSwappingOffer";

    JSONObject params = new JSONObject();
    try {
      params.put("jobSwappingID", jobswappingID.toString());
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /***
   * Add personal event
   * @param adHocVolunteering the event
   * @param responseHandler the response handler
   */
  public void addEmployeeAdHocVolunteering(JSONObject adHocVolunteering,
                                           HTTPResponseHandler responseHandler) {
    // The event is wrapped with JSONUtils.createWSRequest under adHocVolunteeringRequest.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/AddEmployeeAdHocVolunteering";

    JSONObject params = new JSONObject();
    try {
      params.put("adHocVolunteeringRequest", JSONUtils.createWSRequest(adHocVolunteering));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get jobs
   * @param entityTypes
   * @param responseHandler the response handler
   */
  public void getJobs(List<Enums.EntityType> entityTypes, HTTPResponseHandler responseHandler) {
    // Sends two filters: an empty Type 4 quick filter, then a Type 8 filter that lists each entity
    // type's getValue. The paging keys are JSON null. getShifts, getLocations, getAssets,
    // getCommodities and getSkills build the same body for their own endpoints.
    String url = mWebServer + mPathToService + "/DimensionItemQuery.asmx/GetJobs";
    JSONObject params = new JSONObject();
    try {
      params.put("resultSize", JSONObject.NULL);
      params.put("resultOffset", JSONObject.NULL);
      JSONObject filter = new JSONObject();
      JSONObject filterItem = new JSONObject();
      JSONArray filters = new JSONArray();
      filterItem.put("QuickFilter", "");
      filter.put("Item", filterItem);
      filter.put("Type", 4);
      filters.put(filter);

      // filter and filterItem are reassigned to new objects; the first filter is already in the
      // array and is left unchanged.
      filter = new JSONObject();
      filterItem = new JSONObject();
      JSONArray entityTypesArray = new JSONArray();
      for(Enums.EntityType type : entityTypes) {
        entityTypesArray.put(type.getValue());
      }

      filterItem.put("EntityTypes", entityTypesArray);
      filter.put("Item", filterItem);
      filter.put("Type", 8);

      filters.put(filter);

      params.put("filters", JSONUtils.createWSRequest(filters));

      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get shifts
   * @param entityTypes
   * @param responseHandler the response handler
   */
  public void getShifts(List<Enums.EntityType> entityTypes, HTTPResponseHandler responseHandler) {
    // The same two-filter body as getJobs.
    String url = mWebServer + mPathToService + "/DimensionItemQuery.asmx/GetShifts";
    JSONObject params = new JSONObject();
    try {
      params.put("resultSize", JSONObject.NULL);
      params.put("resultOffset", JSONObject.NULL);
      JSONObject filter = new JSONObject();
      JSONObject filterItem = new JSONObject();
      JSONArray filters = new JSONArray();
      filterItem.put("QuickFilter", "");
      filter.put("Item", filterItem);
      filter.put("Type", 4);
      filters.put(filter);

      filter = new JSONObject();
      filterItem = new JSONObject();
      JSONArray entityTypesArray = new JSONArray();
      for(Enums.EntityType type : entityTypes) {
        entityTypesArray.put(type.getValue());
      }

      filterItem.put("EntityTypes", entityTypesArray);
      filter.put("Item", filterItem);
      filter.put("Type", 8);

      filters.put(filter);

      params.put("filters", JSONUtils.createWSRequest(filters));

      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get locations
   * @param entityTypes
   * @param responseHandler the response handler
   */
  public void getLocations(List<Enums.EntityType> entityTypes, HTTPResponseHandler responseHandler) {
    // The same two-filter body as getJobs.
    String url = mWebServer + mPathToService + "/DimensionItemQuery.asmx/GetLocations";
    JSONObject params = new JSONObject();
    try {
      params.put("resultSize", JSONObject.NULL);
      params.put("resultOffset", JSONObject.NULL);
      JSONObject filter = new JSONObject();
      JSONObject filterItem = new JSONObject();
      JSONArray filters = new JSONArray();
      filterItem.put("QuickFilter", "");
      filter.put("Item", filterItem);
      filter.put("Type", 4);
      filters.put(filter);

      filter = new JSONObject();
      filterItem = new JSONObject();
      JSONArray entityTypesArray = new JSONArray();
      for(Enums.EntityType type : entityTypes) {
        entityTypesArray.put(type.getValue());
      }

      filterItem.put("EntityTypes", entityTypesArray);
      filter.put("Item", filterItem);
      filter.put("Type", 8);

      filters.put(filter);

      params.put("filters", JSONUtils.createWSRequest(filters));

      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get assets
   * @param entityTypes
   * @param responseHandler the response handler
   */
  public void getAssets(List<Enums.EntityType> entityTypes, HTTPResponseHandler responseHandler) {
    // The same two-filter body as getJobs.
    String url = mWebServer + mPathToService + "/DimensionItemQuery.asmx/GetAssets";
    JSONObject params = new JSONObject();
    try {
      params.put("resultSize", JSONObject.NULL);
      params.put("resultOffset", JSONObject.NULL);
      JSONObject filter = new JSONObject();
      JSONObject filterItem = new JSONObject();
      JSONArray filters = new JSONArray();
      filterItem.put("QuickFilter", "");
      filter.put("Item", filterItem);
      filter.put("Type", 4);
      filters.put(filter);

      filter = new JSONObject();
      filterItem = new JSONObject();
      JSONArray entityTypesArray = new JSONArray();
      for(Enums.EntityType type : entityTypes) {
        entityTypesArray.put(type.getValue());
      }

      filterItem.put("EntityTypes", entityTypesArray);
      filter.put("Item", filterItem);
      filter.put("Type", 8);

      filters.put(filter);

      params.put("filters", JSONUtils.createWSRequest(filters));

      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get commodities
   * @param entityTypes
   * @param responseHandler the response handler
   */
  public void getCommodities(List<Enums.EntityType> entityTypes, HTTPResponseHandler responseHandler) {
    // The same two-filter body as getJobs.
    String url = mWebServer + mPathToService + "/DimensionItemQuery.asmx/GetCommodities";
    JSONObject params = new JSONObject();
    try {
      params.put("resultSize", JSONObject.NULL);
      params.put("resultOffset", JSONObject.NULL);
      JSONObject filter = new JSONObject();
      JSONObject filterItem = new JSONObject();
      JSONArray filters = new JSONArray();
      filterItem.put("QuickFilter", "");
      filter.put("Item", filterItem);
      filter.put("Type", 4);
      filters.put(filter);

      filter = new JSONObject();
      filterItem = new JSONObject();
      JSONArray entityTypesArray = new JSONArray();
      for(Enums.EntityType type : entityTypes) {
        entityTypesArray.put(type.getValue());
      }

      filterItem.put("EntityTypes", entityTypesArray);
      filter.put("Item", filterItem);
      filter.put("Type", 8);

      filters.put(filter);

      params.put("filters", JSONUtils.createWSRequest(filters));

      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get skills
   * @param entityTypes
   * @param responseHandler the response handler
   */
  public void getSkills(List<Enums.EntityType> entityTypes, HTTPResponseHandler responseHandler) {
    // The same two-filter body as getJobs.
    String url = mWebServer + mPathToService + "/DimensionItemQuery.asmx/GetSkills";
    JSONObject params = new JSONObject();
    try {
      params.put("resultSize", JSONObject.NULL);
      params.put("resultOffset", JSONObject.NULL);
      JSONObject filter = new JSONObject();
      JSONObject filterItem = new JSONObject();
      JSONArray filters = new JSONArray();
      filterItem.put("QuickFilter", "");
      filter.put("Item", filterItem);
      filter.put("Type", 4);
      filters.put(filter);

      filter = new JSONObject();
      filterItem = new JSONObject();
      JSONArray entityTypesArray = new JSONArray();
      for(Enums.EntityType type : entityTypes) {
        entityTypesArray.put(type.getValue());
      }

      filterItem.put("EntityTypes", entityTypesArray);
      filter.put("Item", filterItem);
      filter.put("Type", 8);

      filters.put(filter);

      params.put("filters", JSONUtils.createWSRequest(filters));

      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Gets all composite dimension values based on a given definition and a subsidiary for specific entity type.
   * @param entityTypes
   * @param compositeDefinitionID
   * @param responseHandler
   */
  public void getCompositeDimensionValues(List<Enums.EntityType> entityTypes, UUID compositeDefinitionID, HTTPResponseHandler responseHandler) {
    // Sends only the Type 8 entity-type filter, plus definitionID; compositeDefinitionID must be
    // non-null.
    String url = mWebServer + mPathToService + "/DimensionItemQuery.asmx/GetCompositeDimensionValues";
    JSONObject params = new JSONObject();
    try {
      params.put("resultSize", JSONObject.NULL);
      params.put("resultOffset", JSONObject.NULL);
      JSONArray filters = new JSONArray();

      JSONObject filter = new JSONObject();
      JSONObject filterItem = new JSONObject();

      JSONArray entityTypesArray = new JSONArray();
      for(Enums.EntityType type : entityTypes) {
        entityTypesArray.put(type.getValue());
      }

      filterItem.put("EntityTypes", entityTypesArray);
      filter.put("Item", filterItem);
      filter.put("Type", 8);

      filters.put(filter);

      params.put("filters", JSONUtils.createWSRequest(filters));
      params.put("definitionID", compositeDefinitionID.toString());

      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }


  /**
   * Get composite dimension definitions by ids
   * @param ids
   * @param responseHandler
   */
  public void getCompositeDimensionDefinitionsByIDs(List<UUID> ids, HTTPResponseHandler responseHandler) {
    // The ids are sent as strings in list order.
    String url = mWebServer + mPathToService + "/DimensionItemQuery.asmx/GetCompositeDimensionDefinitionsByIDs";

    JSONArray idsArray = new JSONArray();
    for (int i = 0; i < ids.size(); i++) {
      idsArray.put(ids.get(i).toString());
    }

    JSONObject params = new JSONObject();
    try {
      params.put("ids", idsArray);
      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Customized method to get detail mVacationPlanningData
   * vacationPlanSpecificationPassenger details
   *
   * @param vacationPlanID
   * @param vacationPlanInstantiationID
   * @param handler
   */
  public void getVacationPlanOverview(final UUID vacationPlanID, final UUID vacationPlanInstantiationID,
      HTTPResponseHandler handler) {

    // vacationPlanID is sent under the key employeeID, next to the instantiation id.
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/GetVacationPlanOverview";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", vacationPlanID.toString());

      params.put("vacationPlanInstanstiationID", vacationPlanInstantiationID.toString());
      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, handler);
  }

  /**
   * Stores changed orders made by mVacationPlanningData
   * vacationPlanSpecificationPassenger user.
   *
   * @param handler
   */
  public void storeVacationPlanLeavesSlotPreferencesOrder(JSONArray array, HTTPResponseHandler handler) {
    // The caller's array is wrapped under slotPreferences.
    String url = mWebServer + mPathToService + "/LeaveManagement.asmx/StoreVacationPlanLeavesSlotPreferencesOrder";

    JSONObject params = new JSONObject();
    try {
      params.put("slotPreferences", JSONUtils.createWSRequest(array));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, handler);
  }

  /**
   * get employee profile
   *
   * @param handler
   */
  public void getEmployeeProfile(HTTPResponseHandler handler) {
    // Sends only a response value.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetEmployeeProfile";

    JSONObject params = new JSONObject();
    try {
      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, handler);
  }

  /**
   * set employee profile
   *
   * @param responseData
   * @param handler
   */
  public void storeEmployeeProfile(JSONObject responseData, HTTPResponseHandler handler) {
    // The profile object is wrapped under data.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/StoreEmployeeProfile";

    JSONObject params = new JSONObject();
    try {
      params.put("data", JSONUtils.createWSRequest(responseData));
      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, handler);
  }

  /**
   * Get preference form definitions
   *
   * @param handler
   */
  public void getPreferenceFormDefinitions(HTTPResponseHandler handler) {
    // The employee id comes from ESSPreferences.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetPreferenceFormDefinitions";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", ESSPreferences.EmployeeID().toString());
      params.put("response", 3);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, handler);
  }

  /**
   * Get my preferenceforms
   *
   * @param employeeID
   * @param handler
   */
  public void getEmployeePreferenceForms(UUID employeeID, HTTPResponseHandler handler) {
    // employeeID is put as the UUID object itself.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetEmployeePreferenceForms";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID);
      params.put("response", 7);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, handler);
  }

  /**
   * Store preference form
   */
  public void storePreferenceForm(
      JSONObject preferenceForm,
      HTTPResponseHandler handler) {
    // The form is wrapped under preferenceForm.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/StorePreferenceForm";

    JSONObject params = new JSONObject();
    try {
      params.put("preferenceForm", JSONUtils.createWSRequest(preferenceForm));
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, handler);
  }

  /**
   * Get preference form definitions
   *
   * @param ids
   * @param responseHandler
   */
  public void getPreferenceFormDefinitionsByIDs(List<UUID> ids, HTTPResponseHandler responseHandler) {
    // The ids are sent as strings in list order.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetPreferenceFormDefinitionsByIDs";

    JSONArray idsArray = new JSONArray();
    for (int i = 0; i < ids.size(); i++) {
      idsArray.put(ids.get(i).toString());
    }

    JSONObject params = new JSONObject();
    try {
      params.put("ids", idsArray);
      params.put("response", 3);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get timecard period
   * @param employeeID
   */
  public void getTimeCardPeriod(UUID employeeID, HTTPResponseHandler responseHandler) {
    // Sends only the employee id.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetTimeCardPeriod";
    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get timecard data
   * @param employeeID
   * @param from
   * @param to
   */
  public void getTimeCardDataForPeriod(UUID employeeID, DateTime from, DateTime to, HTTPResponseHandler responseHandler) {
    // The interval is formatted with SSDateUtils.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetTimeCardDataForPeriod";
    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(from));
      params.put("to", SSDateUtils.dateTimeToSSString(to));
      params.put("response", 7);
    }

    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Update a timecard entry.
   * @param entry
   * @param pkID
   * @param codes
   */
  public void createUpdateTimeCardEntry(final JSONObject entry, final UUID pkID, final List<LaborCode> codes,
      HTTPResponseHandler responseHandler) {

    // Creates or updates an entry. Each LaborCode's id string is gathered in list order into the
    // LaborCodes array.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/CreateUpdateTimeCardEntry";

    JSONArray laborCodes = new JSONArray();
    for (LaborCode code : codes) {
      String codePkId = code.getID().toString();
      laborCodes.put(codePkId);
    }

    JSONObject params = new JSONObject();
    try {
      // This writes LaborCodes into the caller's entry object itself, before the wrap, so the
      // caller sees the field afterwards.
      entry.put("LaborCodes", laborCodes);
      params.put("timeCardEntry", JSONUtils.createWSRequest(entry));
      // A null pkID is sent as JSON null; otherwise the id string is sent.
      params.put("timeCardEntryID", pkID == null ? JSONObject.NULL : pkID.toString());
      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Delete time card entry
   * @param pkID
   * @param codes
   */
  public void deleteTimeCardEntry(final UUID pkID, final List<LaborCode> codes,
      HTTPResponseHandler responseHandler) {

    // Only the entry id is sent.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/DeleteTimeCardEntry";

    JSONObject params = new JSONObject();
    try {
      params.put("timeCardEntryID", pkID.toString());
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get available laborcodes for timecard entry create
   * @param employeeID
   */
  public void getLaborCodesForTimeCardEntry(UUID employeeID, DateTime date, HTTPResponseHandler responseHandler) {
    // The date goes under anchorDay.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/CollectLaborCodesForTimeCardEntry";
    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("anchorDay", SSDateUtils.dateTimeToSSString(date));
      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get leavequota statistics
   * @param employeeID
   * @param from
   * @param to
   */
  public void getLeaveQuotaStatisticsForPeriod(final UUID employeeID, final DateTime from, final DateTime to,
      HTTPResponseHandler responseHandler) {

    // employeeID, from and to are put as the objects themselves.
    String url = mWebServer + mPathToService + "/Mobile/EmployeeSS.asmx/GetLeaveQuotaStatisticsForPeriod";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID);
      params.put("from", from);
      params.put("to", to);
      params.put("leaveQuotaResponse", 1);

    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Complete the given time card period
   * @param employeeID
   * @param from
   * @param to
   */
  public void attestTimecard(final UUID employeeID, final DateTime from, final DateTime to,
      HTTPResponseHandler responseHandler) {

    // The interval is formatted with SSDateUtils.
    String url = mWebServer + mPathToService + "/TimeManagement.asmx/AttestTimecard";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(from));
      params.put("to", SSDateUtils.dateTimeToSSString(to));
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Cancels the attestation of the given timecard period
   * @param employeeID
   * @param from
   * @param to
   */
  public void cancelTimecardAttestation(final UUID employeeID, final DateTime from, final DateTime to,
      HTTPResponseHandler responseHandler) {

    // The same body as attestTimecard.
    String url = mWebServer + mPathToService + "/TimeManagement.asmx/CancelTimecardAttestation";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("from", SSDateUtils.dateTimeToSSString(from));
      params.put("to", SSDateUtils.dateTimeToSSString(to));
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Check for internet connection
   *
   * @param context
   *
   * @return if context has valid connection or not
   */
  public boolean isOnline(Context context) {
    // Reports whether the active network is connected. It only ever sets hasNetworkConnection to
    // true; executeRequest sets the false side when this returns false. For example, a request
    // fails offline, so the flag becomes false and a banner intent with false goes out. A later
    // call finds a network, broadcasts true once and sets the flag, and further calls broadcast
    // nothing.
    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when no network is active, which counts as offline.
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isConnected()) {

      if (!hasNetworkConnection) {
        Intent intent = new Intent("com.belratro.ess.notifyParentActivityToShowMessageBanner");
        intent.putExtra("hasNetworkConnection", true);
        LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).sendBroadcast(intent);
      }

      hasNetworkConnection = true;

      return true;
    }
    else {
      return false;
    }
  }

  public void pingDevice(Activity activity, UUID deviceID, DateTime fingerprintsLastUpdate,
      DateTime reasonListLastUpdate, DateTime siteCodeListLastUpdate, String version,
      HTTPResponseHandler responseHandler) {
    // Reports the device's state. Each of the three list timestamps becomes JSON null when it is
    // null, DeviceType is 2, Version is passed through, and Platform comes from
    // OtherUtilities.GetAndroidVersionString. The data object is wrapped with
    // JSONUtils.createWSRequest.
    String url = mWebServer + mPathToService + "/Mobile/Punch.asmx/PingDevice";

    JSONObject params = new JSONObject();
    try {
      JSONObject data = new JSONObject();

      data.put("DeviceID", deviceID);
      data.put("FingerprintsLastUpdateTime", fingerprintsLastUpdate == null ? JSONObject.NULL
          : SSDateUtils.dateTimeToSSString(fingerprintsLastUpdate));
      data.put("ReasonLastUpdateTime", reasonListLastUpdate == null ? JSONObject.NULL
          : SSDateUtils.dateTimeToSSString(reasonListLastUpdate));
      data.put("SCDLastUpdateTime", siteCodeListLastUpdate == null ? JSONObject.NULL
          : SSDateUtils.dateTimeToSSString(siteCodeListLastUpdate));

      data.put("DeviceType", 2);
      data.put("Version", version);
      data.put("Platform", OtherUtilities.GetAndroidVersionString());

      params.put("data", JSONUtils.createWSRequest(data));
    }
    catch (Exception e) {
      // This catch takes any Exception, not only JSONException.
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Register the device on the server
   * @param activity
   * @param id
   * @param location
   * @param deviceType
   * @param deviceDescription
   */
  public void registerDevice(Activity activity, String id, String location, int deviceType,
      String deviceDescription,
      HTTPResponseHandler responseHandler) {
    // chokeURLError silences errors from this Punch URL in the JSON failure callbacks.
    String url = mWebServer + mPathToService + "/Mobile/Punch.asmx/RegisterDevice";

    JSONObject params = new JSONObject();
    try {
      params.put("deviceID", id);
      params.put("location", location);
      params.put("description", deviceDescription);
      params.put("type", deviceType);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get punch reasons
   * @param activity
   */
  public void getReasons(Activity activity, HTTPResponseHandler responseHandler) {
    // Sends only a response value.
    String url = mWebServer + mPathToService + "/Mobile/Punch.asmx/GetReasons";

    JSONObject params = new JSONObject();
    try {
      params.put("response", 3);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, responseHandler);
  }

  /**
   * Get selfcoding dimensions
   * @param activity
   */
  public void getSelfCodingDimensionTypes(Activity activity, HTTPResponseHandler responseHandler) {
    // Sends only a response value.
    String url = mWebServer + mPathToService + "/TimeManagement.asmx/GetSelfCodingDimensions";

    JSONObject params = new JSONObject();
    try {
      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  public void getConfiguration(Activity activity, HTTPResponseHandler responseHandler) {
    // Sends an empty JSON object.
    String url = mWebServer + mPathToService + "/Mobile/Punch.asmx/GetConfiguration";

    JSONObject params = new JSONObject();

    executeRequest(url, params, responseHandler);
  }

  public void saveSpecialPayInput(Activity activity, UUID employeeID, UUID punchID,
                                  UUID paycodeID, double amount,
                                 HTTPResponseHandler responseHandler) {
    // Wraps one SpecialPayMapper, built from paycodeID, amount and TimeManager.utcNow(), as {"_p":
    // [...]} under specialPay. The timestamp is taken when this method runs, not when the request
    // is sent.
    String url = mWebServer + mPathToService + "/TimeManagement.asmx/SaveSpecialPayInput";

    JSONObject params = new JSONObject();
    try {
      params.put("employeeID", employeeID.toString());
      params.put("punchID", punchID.toString());

      JSONObject specialPayInputWrapper = new JSONObject();
      JSONArray specialPayArray = new JSONArray();

      // Create the special pay object based on params
      SpecialPayMapper specialPayMapper = new SpecialPayMapper(paycodeID, amount,
          TimeManager.utcNow());

      // Serialize and stuff it into the json data
      specialPayArray.put(specialPayMapper.serializeToJson());
      // specialPayInputWrapper carries the array under "_p".
      specialPayInputWrapper.put("_p", specialPayArray);
      params.put("specialPay", specialPayInputWrapper);

      params.put("response", 1);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
      return;
    }

    executeRequest(url, params, responseHandler);
  }

  public void punchUser(Activity activity, UUID employeeId,
      AttendanceActual.AttendanceActualType actualType, UUID reasonID, UUID siteCode,
      List<DimensionItem> dimensionIDS, String faceImageId, UUID autoGeneratedUUID,
      HTTPResponseHandler responseHandler) {
    // When the URL is allowed, executeRequest sends every DoPunchEmployee reply to onSuccess. A
    // punch listener's onFailure therefore fires only when the call itself fails, such as offline
    // or on an HTTP error.
    String url = mWebServer + mPathToService + "/Mobile/Punch.asmx/DoPunchEmployee";

    JSONObject params = new JSONObject();

    JSONObject scdListObject = new JSONObject();
    JSONArray scdDimensionsArray = new JSONArray();
    // Each DimensionItem serializes itself, and the list is wrapped as {"_p": [...]} under
    // dimensionItems, so dimensionIDS must not be null.
    for (DimensionItem item : dimensionIDS) {
      scdDimensionsArray.put(item.serializeToJson());
    }

    try {
      params.put("employeeID", employeeId);
      params.put("attendanceActualType", actualType.getValue());
      params.put("sourceID", siteCode);
      params.put("reasonID", reasonID);

      scdListObject.put("_p", scdDimensionsArray);

      params.put("dimensionItems", scdListObject);

      // A null image id is sent as JSON null.
      params.put("facePunchImageFilename", faceImageId == null ? JSONObject.NULL : faceImageId);

      params.put("pkID", autoGeneratedUUID);

      params.put("response", 65535);
    }
    catch (JSONException e) {
      e.printStackTrace();
      ESSApplication.notifyForError(null);
    }

    executeRequest(url, params, responseHandler);
  }

}
