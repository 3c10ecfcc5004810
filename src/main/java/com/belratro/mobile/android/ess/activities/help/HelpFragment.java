/*
 * Shows a help web page in a WebView with back, forward, home and refresh controls. While the page
 * loads, a progress layout shows the percentage; at 100 it is hidden and the WebView is shown.
 * After each page finishes, back and forward are enabled only if the WebView's history allows that
 * move. Links open inside the same WebView. Home loads the help URL from resources again, and
 * refresh reloads the current page.
 */
package com.belratro.mobile.android.ess.activities.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;

public class HelpFragment extends ESSParentFragment {



        /** ---------------------------------------------------------------------------------
         * Variables */


        // Widgets
        private ProgressBar mHelpProgressBar;
        private LinearLayout mProgressLayout;
        private TextView mProgressTextView;
        private WebView mHelpWebView;

        // Buttons
        private ImageView mBackButton, mForwardButton, mHomeButton, mRefreshButton;



        /** ---------------------------------------------------------------------------------
         * Basic Methods */

        @SuppressWarnings("ConstantConditions")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.help_fragment, container, false);

            // Get widgets
            mHelpProgressBar = (ProgressBar) view.findViewById(R.id.help_fragment_progressBar);
            mProgressLayout = (LinearLayout) view.findViewById(R.id.help_fragment_progress_layout);
            mProgressTextView = (TextView) view.findViewById(R.id.help_fragment_progress_textView);
            mHelpWebView = (WebView) view.findViewById(R.id.help_fragment_webView);

            mBackButton = (ImageView) view.findViewById(R.id.help_fragment_back_button);
            mForwardButton = (ImageView) view.findViewById(R.id.help_fragment_forward_button);
            mHomeButton = (ImageView) view.findViewById(R.id.help_fragment_home_button);
            mRefreshButton = (ImageView) view.findViewById(R.id.help_fragment_refresh_button);

            // Disable forward, backward
            mBackButton.setEnabled(false);
            mForwardButton.setEnabled(false);


            // Set chrome client to see progress change
            mHelpWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Progress callbacks can arrive after the fragment is detached, when getString
                    // would throw, so those updates are skipped.
                    if (isAdded()) {
                        // For example, progress 42 shows a space, then 42, then the percent string
                        // resource.
                        mProgressTextView.setText(" " + newProgress + getString(R.string.percent));

                        // Remove the on start loading actions
                        if (newProgress == 100) {
                            // Only a full 100 swaps the progress views for the page; any lower
                            // value leaves them as they are.
                            mHelpProgressBar.setVisibility(View.GONE);
                            mProgressLayout.setVisibility(View.GONE);
                            mHelpWebView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Set webview client
            mHelpWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false keeps every navigation inside this WebView instead of
                    // handing the URL to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Button states follow the history once a page finishes loading.
                    setButtonsEnabled();
                }
            });

            // Set on click for the navigation buttons
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHelpWebView.canGoBack())
                        mHelpWebView.goBack();
                }
            });
            mForwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHelpWebView.canGoForward())
                        mHelpWebView.goForward();
                }
            });
            mHomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading the start URL adds a new history entry rather than going back to the
                    // first one.
                    mHelpWebView.loadUrl(getString(R.string.help_fragment_url));
                }
            });

            mRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHelpWebView.reload();
                }
            });

            // Show Web View
            showWebView();
            return view;
        }

        /**
         * Mirrors canGoBack and canGoForward onto the two buttons.
         */
        private void setButtonsEnabled() {
            if (!mHelpWebView.canGoBack()) {
                mBackButton.setEnabled(false);
            } else {
                mBackButton.setEnabled(true);
            }

            if (!mHelpWebView.canGoForward()) {
                mForwardButton.setEnabled(false);
            } else {
                mForwardButton.setEnabled(true);
        }
    }



        /** ---------------------------------------------------------------------------------
         * Private Methods */

        private void showWebView() {
            // JavaScript is turned on before the first load so the help page's scripts run from
            // the start.
            mHelpWebView.getSettings().setJavaScriptEnabled(true);
            mHelpWebView.loadUrl(getString(R.string.help_fragment_url));
        }



/** ---------------------------------------------------------------------------------
 * Life Cycle */

@Override
public void onResume() {
        // Each time this screen resumes, the toolbar title, side menu and action bar buttons are
        // set up for it. The casts require the host activity to be a CalendarListActivity.
        super.onResume();
        // Set the title in the Toolbar
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.help_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
        ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
        }

}
