/*
 * Login screen step that takes a company name (and, once revealed, a server URL) and checks them
 * against the server before handing off to a login method. loginEvent asks for the domain
 * location, ValidateApiUrlTask checks the installation, and a domain status request follows;
 * DisplayUpdateDialog can stand in between when an update is offered. ProceedToLogin then picks
 * one of three paths: the OpenID flow through AppAuth when an identity URL exists, otherwise a
 * SAML web login or a credential form. The OpenID path returns through onActivityResult, which
 * exchanges the code for tokens and signs in. The AuthorizationService created in onViewCreated is
 * shared by both halves of that path and disposed in onDestroyView.
 */
package com.belratro.mobile.android.ess.activities.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.constants.ServerConstants;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.ValidateApiUrlTask;
import com.belratro.mobile.android.ess.requests.responseobjects.DomainLocationResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.DomainStatusResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.ExternalUtils;

import java.util.HashMap;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONObject;

/**
 * The host activity must be an ESSParentActivity, because every progress and dialog call casts
 * getActivity() to it.
 */
public class DomainValidationFragment extends Fragment
{
    /**
     * Root view whose touch listener counts taps to reveal the hidden URL field.
     */
    private RelativeLayout mRootLinearLayout;
    /**
     * Server root URL field, hidden until the tap gesture; it is filled from
     * ESSPreferences.RootURL() even while hidden, so a saved URL is still sent.
     */
    private EditText mUrlEditText;
    private ImageButton mUrlEditTextRestoreButton;
    private EditText company_editText;

    /**
     * Tap counter and window start used by the root touch listener; mUrlFieldStartMillis of 0
     * means no window is open yet.
     */
    private int mUrlFieldTapsCount = 0;
    private long mUrlFieldStartMillis = 0;

    /**
     * Request code that links startActivityForResult in NewInfraLoginProcess to the branch in
     * onActivityResult.
     */
    private static final int AUTH_REQUEST_CODE = 101;
    /**
     * Created in onViewCreated and disposed in onDestroyView, so the OpenID flow and token
     * exchange only work while the view exists.
     */
    private AuthorizationService authService;
    /**
     * Holds the domain location of the latest authorization request started by
     * NewInfraLoginProcess.
     */
    private DomainLocationResponse lastRetrievedLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.domain_validation_fragment, container, false);

        // Any failure while binding views or listeners is caught here; the error is printed and
        // reported, and the inflated view is still returned.
        try {
            this.company_editText = (EditText)rootView.findViewById(R.id.domain_validation_fragment_company_name_editText);
            this.mRootLinearLayout = (RelativeLayout) rootView.findViewById(R.id.domain_validation_fragment_root_view);
            this.mUrlEditText = (EditText) rootView.findViewById(R.id.domain_validation_fragment_url_editText);
            this.mUrlEditTextRestoreButton = (ImageButton) rootView.findViewById(R.id.domain_validation_fragment_url_editText_reset_button);

            this.mRootLinearLayout.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    // Only ACTION_DOWN is counted and consumed; other actions return false so they
                    // pass through.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        long timeCurrent = System.currentTimeMillis();
                        // A tap opens a new 3000 ms window when none is open or the last one has
                        // expired. For example, taps at 0, 800, 1500, 2200 and 2900 ms reach a
                        // count of 5, while a tap at 3100 ms starts over at 1.
                        if (mUrlFieldStartMillis == 0 || (timeCurrent - mUrlFieldStartMillis) > 3000)
                        {
                            mUrlFieldStartMillis = timeCurrent;
                            mUrlFieldTapsCount = 1;
                        }
                        else
                            mUrlFieldTapsCount++;

                        // The check is for exactly 5, so the fields are revealed once per window;
                        // a sixth or later tap in the same window does nothing more.
                        if (mUrlFieldTapsCount == 5) // 5 taps
                        {
                            getView().findViewById(R.id.domain_validation_fragment_url_field_separator_view).setVisibility(View.VISIBLE);
                            mUrlEditText.setVisibility(View.VISIBLE);
                            mUrlEditTextRestoreButton.setVisibility(View.VISIBLE);

                            // With the URL field visible, the company field's keyboard action
                            // becomes Next, so focus moves on to the URL field and the Done
                            // handler below fires from the URL field instead.
                            company_editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                            mUrlEditText.requestFocus();
                        }

                        return true;
                    }

                    return false;
                }
            });

            this.mUrlEditTextRestoreButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Writes the default web server to preferences first, then shows the stored
                    // value, so the field and preferences stay in sync.
                    ESSPreferences.setRootURL(ServerConstants.getWebServer());

                    mUrlEditText.setText(ESSPreferences.RootURL());

                    Toast.makeText(getActivity(), getString(R.string.login_screen_url_restore_toast_text), Toast.LENGTH_SHORT).show();
                }
            });

            // Shows the currently stored root URL, which loginEvent later sends with the company
            // name.
            this.mUrlEditText.setText(ESSPreferences.RootURL());

            ((TextView)rootView.findViewById(R.id.domain_validation_fragment_next_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginEvent();
                }
            });

            this.company_editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
                {
                    // Only the Done action starts login; other editor actions are left to the
                    // default handling.
                    if (i == EditorInfo.IME_ACTION_DONE)
                    {
                        loginEvent();

                        return true;
                    }
                    return false;
                }
            });
            this.mUrlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
                {
                    if (i == EditorInfo.IME_ACTION_DONE)
                    {
                        loginEvent();

                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the application context, so the service does not hold on to this fragment's
        // activity.
        this.authService = new AuthorizationService(ESSApplication.getAppContext());
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        // The null check covers a view destroyed before onViewCreated assigned the service.
        if (this.authService != null)
            this.authService.dispose();
        super.onDestroyView();
    }

    /**
     * Entry point for the next button and both Done actions: checks the input, then chains the
     * domain location request, URL validation and domain status request before handing off to
     * ProceedToLogin.
     */
    private void loginEvent()
    {
        // Hides the soft keyboard before any toast or progress dialog appears.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentView = getView().findViewById(R.id.domain_validation_fragment_root_view);
        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

        // The company name is trimmed, so whitespace alone counts as empty; the URL is checked
        // untrimmed, so a single space passes.
        final String company = company_editText.getText().toString().trim();
        if (company.length() == 0 || this.mUrlEditText.getText().toString().length() == 0)
        {
            if (company.length() == 0)
                Toast.makeText(getActivity(), getString(R.string.login_screen_empty_company_name), Toast.LENGTH_SHORT).show();
            else if (this.mUrlEditText.getText().toString().length() == 0)
                Toast.makeText(getActivity(), getString(R.string.login_screen_empty_url), Toast.LENGTH_SHORT).show();
        } else {
            // first of all validate domain name
            ((ESSParentActivity)getActivity()).showProgressDialog();
            // Sends the raw URL field text and the trimmed company to look up where the domain is
            // hosted.
            ESSApplication.getHTTPRequestsHandler().getDomainLocation(this.mUrlEditText.getText().toString(), company, new HTTPResponseHandler() {
                @Override
                public void onSuccess(final JSONObject response)
                {
                    // A null result or one that is not IsValid() ends in the not-valid company
                    // error below.
                    final DomainLocationResponse domainLocation = JSONResponseHelper.processGetDomainLocationResponse(response);

                    // Checking if the domain name is valid
                    if (domainLocation != null && domainLocation.IsValid()) {

                        // The root URL is saved only after the server accepts the domain, so a
                        // rejected URL never replaces the stored one.
                        ESSPreferences.setRootURL(mUrlEditText.getText().toString());

                        // validate ess website
                        ValidateApiUrlTask checkStatusTast = new ValidateApiUrlTask(new ValidateApiUrlTask.OnApiUrlValidationCompleteListener()
                        {
                            @Override
                            public void OnApiUrlValidationComplete(int result) {
                                // The task's result code decides whether login continues, fails,
                                // or an update dialog is shown first.
                                switch (result) {
                                    case 100: // server responded
                                        // Saves the installation and identity URLs and then calls
                                        // refreshWebServerURL; this order lets the following
                                        // getDomainStatus go to the new installation. A null
                                        // identity URL is stored as null, which later selects the
                                        // older login path.
                                        ESSPreferences.setInstallationURL(domainLocation.DomainUrl().toString());
                                        ESSPreferences.setIdentityServerURL(domainLocation.IdentityUrl() != null ? domainLocation.IdentityUrl().toString() : null);

                                        ESSApplication.getHTTPRequestsHandler().refreshWebServerURL();

                                        ESSApplication.getHTTPRequestsHandler().getDomainStatus(company, new HTTPResponseHandler() {
                                            @Override
                                            public void onSuccess(final JSONObject response) {
                                                DomainStatusResponse domainStatus = JSONResponseHelper.processGetDomainStatusResponse(response);

                                                // Only a parsed and valid status continues to
                                                // ProceedToLogin; anything else reports the company
                                                // as not valid.
                                                if (domainStatus != null && domainStatus.IsValid()) {
                                                    ProceedToLogin(company, domainLocation, domainStatus);
                                                } else {
                                                    ESSApplication.notifyForError(ESSApplication.getAppContext().getString(R.string.domain_validation_fragment_company_field_not_valid));
                                                }

                                                ((ESSParentActivity)getActivity()).hideProgressDialog();
                                            }

                                            @Override
                                            public void onFailure() {
                                                // The activity may already be gone when the request
                                                // fails, so the dialog is hidden only when it is
                                                // still attached.
                                                if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                            }
                                        });
                                        break;
                                    case 101: // server responded with a wrong response
                                        ESSApplication.notifyForError(ESSApplication.getAppContext().getString(R.string.settings_activity_error_alert_message));
                                        break;
                                    case 102: // app update available
                                        ((ESSParentActivity)getActivity()).hideProgressDialog();

                                        // The progress dialog is hidden before the update prompt;
                                        // false marks the update as optional, so the user may
                                        // continue.
                                        DisplayUpdateDialog(domainLocation, company, false);
                                        break;
                                    case 103: // mandatory app update
                                        ((ESSParentActivity)getActivity()).hideProgressDialog();

                                        DisplayUpdateDialog(domainLocation, company, true);
                                        break;
                                }
                            }
                        });

                        // The task checks the installation URL from the location response, not the
                        // URL the user typed.
                        checkStatusTast.execute(domainLocation.DomainUrl().toString());
                    } else {
                        ESSApplication.notifyForError(ESSApplication.getAppContext().getString(R.string.domain_validation_fragment_company_field_not_valid));
                    }
                }

                @Override
                public void onFailure() {
                    if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                }
            });
        }
    }

    /**
     * The mandatory branch offers only updating or closing the activity; the optional branch
     * either opens the store link or continues with the same steps as a successful validation.
     */
    private void DisplayUpdateDialog(final DomainLocationResponse domainLocation, final String company, boolean isMandotory)
    {
        if (isMandotory) {
            ((ESSParentActivity)getActivity()).showYesNoDialog(
                    getString(R.string.mandatory_update_app_dialog_title),
                    getString(R.string.mandatory_update_app_dialog_message),
                    new Runnable() {
                        @Override
                        public void run() {
                            // Both buttons end the activity, so a mandatory update never lets
                            // login proceed.
                            ExternalUtils.OpenGooglePlayAppLink(getActivity());
                            getActivity().finish();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            getActivity().finish();
                        }
                    },
                    false);
        } else {
            ((ESSParentActivity)getActivity()).showYesNoDialog(
                    getString(R.string.update_app_dialog_title),
                    getString(R.string.update_app_dialog_message),
                    new Runnable() {
                        @Override
                        public void run() {
                            // Choosing to update clears the flag and opens the store link without
                            // continuing login.
                            ESSPreferences.setUpdateAvailableMessageShown(false);
                            ExternalUtils.OpenGooglePlayAppLink(getActivity());
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // Declining records that the update message was shown and then repeats
                            // the URL storage, refresh and domain status steps from the result 100
                            // branch.
                            ESSPreferences.setUpdateAvailableMessageShown(true);

                            ESSPreferences.setInstallationURL(domainLocation.DomainUrl().toString());
                            ESSPreferences.setIdentityServerURL(domainLocation.IdentityUrl() != null ? domainLocation.IdentityUrl().toString() : null);

                            ESSApplication.getHTTPRequestsHandler().refreshWebServerURL();

                            ((ESSParentActivity)getActivity()).showProgressDialog();
                            ESSApplication.getHTTPRequestsHandler().getDomainStatus(company, new HTTPResponseHandler() {
                                @Override
                                public void onSuccess(final JSONObject response) {
                                    DomainStatusResponse domainStatus = JSONResponseHelper.processGetDomainStatusResponse(response);

                                    if (domainStatus != null && domainStatus.IsValid()) {
                                        ProceedToLogin(company, domainLocation, domainStatus);
                                    } else {
                                        ESSApplication.notifyForError(ESSApplication.getAppContext().getString(R.string.domain_validation_fragment_company_field_not_valid));
                                    }

                                    ((ESSParentActivity)getActivity()).hideProgressDialog();
                                }

                                @Override
                                public void onFailure() {
                                    if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                }
                            });
                        }
                    },
                    false);
        }
    }

    /**
     * An identity URL in the location response selects the OpenID flow; without one the domain
     * uses the older SAML or credential login.
     */
    private void ProceedToLogin(final String company, DomainLocationResponse domainLocation, DomainStatusResponse domainStatus)
    {
        if (domainLocation.IdentityUrl() != null) {
            NewInfraLoginProcess(company, domainLocation, domainStatus);
        } else {
            OldInfraLoginProcess(company, domainStatus);
        }
    }

    /**
     * Stores the domain name, then replaces this screen with either the SAML web login or the
     * credential form.
     */
    private void OldInfraLoginProcess(final String company, final DomainStatusResponse domainStatus)
    {
        ESSPreferences.setDomainName(company);

        // When SAML SSO is enabled, the SAML fragment loads the status response's SSO URL and
        // calls back here once the user is authenticated.
        if (domainStatus.IsSamlSSOEnabled()) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            Fragment fragment = new SamlSSOLoginFragment();
            ((SamlSSOLoginFragment)fragment).setOnUserAuthenticatedListener(new SamlSSOLoginFragment.OnUserAuthenticatedListener() {
                @Override
                public void onUserAuthenticated() {
                    // obtain login info
                    ((ESSParentActivity)getActivity()).showProgressDialog();

                    // After SAML authentication, login info is fetched; a non-empty session token
                    // counts as success.
                    ESSApplication.getHTTPRequestsHandler().getLoginInfo(new HTTPResponseHandler(){
                        @Override
                        public void onSuccess(final JSONObject response) {
                            String sessionToken = JSONResponseHelper.processLoginResponse(response);
                            if (sessionToken != null && sessionToken.length() > 0)
                            {
                                Intent intent = new Intent(getActivity(), CalendarListActivity.class);

                                ((ESSParentActivity)getActivity()).hideProgressDialog();

                                // Marks the session as the older infrastructure with no AuthState
                                // before the calendar list starts.
                                SetupLoginData(false, null);

                                startActivity(intent);

                                // finish() is posted to the handler so it runs after this callback
                                // has returned and startActivity has been issued.
                                final Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().finish();
                                    }
                                });
                            } else {
                                ((ESSParentActivity)getActivity()).hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                        }
                    });
                }
            });

            Bundle args = new Bundle();
            args.putString("webViewURL", domainStatus.SamlSSOUrl().toString());
            fragment.setArguments(args);

            // replace plus addToBackStack means Back returns to this validation screen.
            fragmentTransaction.replace(R.id.login_screen_activity_container_view, fragment, "SAML_SSO_LOGIN_FRAMGENT");
            fragmentTransaction.addToBackStack("SAML_SSO_LOGIN_FRAMGENT");
            fragmentTransaction.commit();
        } else {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            Fragment fragment = new CredentialLoginFragment();
            Bundle args = new Bundle();
            // The credential form is told whether self-registration is allowed and which domain it
            // signs into.
            args.putBoolean("IsUserRegistrationEnabled", domainStatus.IsUserRegistrationEnabled());
            args.putString("DomainName", company);
            fragment.setArguments(args);

            fragmentTransaction.replace(R.id.login_screen_activity_container_view, fragment, "CREDENTIAL_LOGIN_FRAMGENT");
            fragmentTransaction.addToBackStack("CREDENTIAL_LOGIN_FRAMGENT");
            fragmentTransaction.commit();
        }
    }

    /**
     * Runs the OpenID authorization code flow through AppAuth: fetches the issuer configuration,
     * builds the request, and opens the browser intent whose result comes back in
     * onActivityResult.
     */
    private void NewInfraLoginProcess(final String company, final DomainLocationResponse domainLocationResponse, final DomainStatusResponse domainStatusResponse)
    {
        ESSPreferences.setDomainName(company);

        // fetchFromIssuer reads the issuer's discovery document from the identity URL and calls
        // back with either a configuration or an exception.
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(domainLocationResponse.IdentityUrl().toString()),
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(
                            @Nullable final AuthorizationServiceConfiguration serviceConfiguration,
                            @Nullable AuthorizationException ex) {
                        if (ex == null) {
                            HashMap<String, String> additionalParameters = new HashMap<>();
                            // The tenant goes to the identity server as acr_values; a company
                            // "acme" is sent as "tenant:acme".
                            additionalParameters.put("acr_values", String.format("tenant:%s", company));

                            // The code response type means the browser step returns an
                            // authorization code, which onActivityResult exchanges for tokens.
                            // Prompt "login" asks the server to request credentials again.
                            AuthorizationRequest authRequest = new AuthorizationRequest.Builder(
                                    serviceConfiguration,
                                    "CLIENT_ID_PLACEHOLDER",
                                    ResponseTypeValues.CODE,
                                    Uri.parse("workloudmobile://signin"))
                                    .setScope("openid email profile interop-api")
                                    .setPrompt("login")
                                    .setAdditionalParameters(additionalParameters)
                                    .build();

                            lastRetrievedLocation = domainLocationResponse;

                            Intent authIntent = authService.getAuthorizationRequestIntent(authRequest);
                            // The result arrives in onActivityResult under AUTH_REQUEST_CODE.
                            startActivityForResult(authIntent, AUTH_REQUEST_CODE);
                        } else if (serviceConfiguration == null) {
                            ESSApplication.notifyForError(ESSApplication.getAppContext().getString(R.string.login_screen_unable_to_obtain_identity_service_configuration));
                        } else {
                            DisplayAuthorizationException(ex);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this fragment's request code goes on to the token exchange.
        if (requestCode == AUTH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
            AuthorizationException ex = AuthorizationException.fromIntent(data);

            if (ex == null) {
                ((ESSParentActivity)getActivity()).showProgressDialog();

                // The AuthState starts from the authorization response and takes the token
                // response later, once the server login succeeds.
                final AuthState authState = new AuthState();
                authState.update(response, ex);

                TokenRequest tokenExchangeRequest = response.createTokenExchangeRequest();
                // The token request authenticates the client with HTTP Basic client-secret
                // credentials.
                ClientAuthentication clientAuth = new ClientSecretBasic("CLIENT_SECRET_PLACEHOLDER");

                authService.performTokenRequest(
                        tokenExchangeRequest,
                        clientAuth,
                        new AuthorizationService.TokenResponseCallback() {
                            @Override
                            public void onTokenRequestCompleted(
                                    @Nullable final TokenResponse tokenRequestResponse,
                                    @Nullable final AuthorizationException tokenRequestException) {
                                // A token response means the exchange worked; its access token is
                                // sent to the server's newLogin to create the session.
                                if (tokenRequestResponse != null) {
                                    String accessToken = tokenRequestResponse.accessToken;

                                    ESSApplication.getHTTPRequestsHandler().newLogin(accessToken, new HTTPResponseHandler() {
                                        @Override
                                        public void onSuccess(final JSONObject response) {
                                            super.onSuccess(response);

                                            ((ESSParentActivity)getActivity()).hideProgressDialog();

                                            String loginResponse = JSONResponseHelper.processLoginResponse(response);
                                            // A null login response only hides the dialog, with no
                                            // message, and the AuthState is not saved.
                                            if (loginResponse != null) {
                                                authState.update(tokenRequestResponse, tokenRequestException);

                                                // Saves the new-infrastructure flag and the full
                                                // AuthState before the calendar list starts.
                                                SetupLoginData(true, authState);

                                                Intent intent = new Intent(getActivity(), CalendarListActivity.class);

                                                startActivity(intent);

                                                // Finishing is posted for the same reason as in the
                                                // SAML path, after startActivity has been issued.
                                                final Handler handler = new Handler();
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        getActivity().finish();
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                            super.onFailure();
                                            if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                        }
                                    });
                                } else {
                                    ((ESSParentActivity)getActivity()).hideProgressDialog();
                                    // Without tokens, the exception text is shown when there is
                                    // one; otherwise the generic identity-service message is
                                    // shown.
                                    if (tokenRequestException != null) {
                                        DisplayAuthorizationException(tokenRequestException);
                                    } else {
                                        ESSApplication.notifyForError(ESSApplication.getAppContext().getString(R.string.login_screen_unable_to_obtain_identity_service_configuration));
                                    }
                                }
                            }
                        });
            } else {
                DisplayAuthorizationException(ex);
            }
        } else if (requestCode == AUTH_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled browser step only logs in debug builds; the user stays on this screen.
            if (ESSLog.DEBUG)
                Log.i("ESS.Android", "Authorization request was canceled.");
        } else {
            if (ESSLog.DEBUG)
                Log.i("ESS.Android", "Unrecognized request code.");
        }
    }

    /**
     * Joins the OAuth error code and description with a colon. For example, "access_denied" with
     * no description is shown as "access_denied:null".
     */
    private void DisplayAuthorizationException(AuthorizationException ex)
    {
        ESSApplication.notifyForError(ex.error + ":" + ex.errorDescription);
    }

    /**
     * The older login paths pass false with a null AuthState; the OpenID path passes true with the
     * updated state.
     */
    private void SetupLoginData(boolean isNewInfra, AuthState authState)
    {
        ESSPreferences.setIsNewInfra(isNewInfra);
        ESSPreferences.setAuthState(authState);
    }
}
