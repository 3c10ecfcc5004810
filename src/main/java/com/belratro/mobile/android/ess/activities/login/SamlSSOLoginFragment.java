/*
 * Runs a SAML single sign-on inside a WebView that starts from the "webViewURL" argument, with
 * existing WebView cookies cleared and JavaScript on. When a page finishes at the assertion
 * consumer handler, the WebView's cookies are copied into the app's persistent HTTP cookie store
 * under the URL's host. The fragment then pops itself and notifies the listener. Setup failures
 * and missing cookies are reported through ESSApplication.notifyForError(null).
 */
package com.belratro.mobile.android.ess.activities.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.PersistentCookieStore;
import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.net.URI;
import java.net.URISyntaxException;

public class SamlSSOLoginFragment extends Fragment {

	/**
	 * Called once the SSO cookies have been copied and this fragment has been popped.
	 */
	public interface OnUserAuthenticatedListener{
		public void onUserAuthenticated();
	}
	
	private WebView mWebView;
	private String mURL;
	private OnUserAuthenticatedListener mUserAuthenticatedListener;
	
	public void setOnUserAuthenticatedListener(OnUserAuthenticatedListener userAuthenticatedListener) {
		this.mUserAuthenticatedListener = userAuthenticatedListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.saml_sso_login_fragment, container, false);

		try {
            mURL = getArguments().getString("webViewURL");
			mWebView = (WebView) rootView.findViewById(R.id.saml_sso_login_webView);
			// Clearing all WebView cookies means a session from an earlier login is not carried
			// into the SSO pages.
			CookieSyncManager.createInstance(getActivity());
			CookieManager.getInstance().removeAllCookie();
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Only navigations whose URL ends with the handler path are overridden; all
					// others load normally. A URL with a query string, such as
					// ".../AssertionConsumerHttpHandler.ashx?x=1", does not match.
					if(url.endsWith("/samlsso/AssertionConsumerHttpHandler.ashx")){
						return true;
					}
					return false;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
                    if(url.endsWith("/samlsso/AssertionConsumerHttpHandler.ashx")){
                        if(mUserAuthenticatedListener != null){

                            try {
                                PersistentCookieStore myCookieStore = new PersistentCookieStore(ESSApplication.getAppContext());
                                // The store is emptied first so that afterwards it holds only the
                                // cookies from this sign-on.
                                myCookieStore.clear();

                                // Copy the WebView's cookies into the persistent cookie store.
                                String cookiesString = CookieManager.getInstance().getCookie(url);
                                // When the WebView has no cookies for the URL, loading stops and
                                // an error is reported without notifying the listener.
                                if (cookiesString == null) {
                                    ESSApplication.notifyForError(null);
                                    view.stopLoading();
                                    return;
                                }
                                String[] cookies = cookiesString.split(";");
                                for (String cookie : cookies)
                                {
                                    // The limit of 2 keeps '=' characters inside the value. For
                                    // example, "token=a=b" gives name "token" and value "a=b".
                                    String[] cookieParts = cookie.trim().split("=", 2);
                                    BasicClientCookie newCookie = new BasicClientCookie(cookieParts[0], cookieParts[1]);
                                    newCookie.setDomain(getDomainName(url));
                                    myCookieStore.addCookie(newCookie);
                                }

                                // The fragment is popped before the listener runs, so the listener
                                // acts with the WebView already off the back stack.
                                getFragmentManager().popBackStack();
                                mUserAuthenticatedListener.onUserAuthenticated();

                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                                ESSApplication.notifyForError(null);
                            }
                        }
                        // Loading stops at the handler URL whether or not a listener is set.
                        view.stopLoading();
                    }
				}
			});
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			mWebView.loadUrl(mURL);

		} catch (Exception e) {
			// Any setup exception is printed and reported, and the possibly unconfigured view is
			// still returned.
			e.printStackTrace();
            ESSApplication.notifyForError(null);
		}
		return rootView;
	}
	
	public static String getDomainName(String url) throws URISyntaxException
	{
	    URI uri = new URI(url);
	    String domain = uri.getHost();
	    return domain.startsWith("www.") ? domain.substring(4) : domain;
	}

}
