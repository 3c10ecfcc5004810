/*
 * Holds fixed values for the OpenID Connect sign-in request: requested scopes, client credentials,
 * the redirect target and the acr_values parameter name.
 */
package com.belratro.mobile.android.ess.constants;

public class AuthConstants {

    public static final String AUTH_SCOPE = "openid email profile interop-api";

    public static final String AUTH_CLIENT_ID = "YOUR_CLIENT_ID";

    public static final String AUTH_CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    public static final String AUTH_REDIRECT_URI = "workloudmobile://signin";

    public static final String AUTH_ACR_VALUES_PARAMETER = "acr_values";
}
