/*
 * Loads the privacy policy page from a URL string resource into a full-screen dialog and shows a
 * loading percentage meanwhile. A WebChromeClient updates the progress text, and at 100 percent it
 * hides the progress views and shows the WebView. A WebViewClient keeps link navigation inside the
 * WebView. Closing the dialog by the back button or any other way calls the optional listener
 * before the superclass handles the dismissal.
 */
package com.belratro.mobile.android.ess.activities.about;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;

public class PrivacyPolicyDialogFragment extends DialogFragment {

    private ProgressBar privacyPolicyProgressBar;
    private LinearLayout progressLayout;
    private TextView progressTextView;
    private WebView privacyPolicyWebView;
    private TextView backButton;

    private onPrivacyPolicyDialogFragmentDismissListener privacyPolicyDialogFragmentDismissListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.privacy_policy_dialog_fragment, container);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        privacyPolicyProgressBar = (ProgressBar) view.findViewById(R.id.privacy_policy_dialog_fragment_progressBar);
        progressLayout = (LinearLayout) view.findViewById(R.id.privacy_policy_dialog_fragment_progress_layout);
        progressTextView = (TextView) view.findViewById(R.id.privacy_policy_dialog_fragment_progress_textView);
        privacyPolicyWebView = (WebView) view.findViewById(R.id.privacy_policy_dialog_fragment_webView);
        backButton = (TextView) view.findViewById(R.id.privacy_policy_dialog_fragment_back_button);

        // Keeping the WebView unfocusable stops it from taking keyboard focus inside the dialog.
        privacyPolicyWebView.setFocusableInTouchMode(false);
        privacyPolicyWebView.setFocusable(false);

        showWebView();

        privacyPolicyWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int i) {
                // isAdded guards getString, which needs an attached fragment, because progress
                // callbacks can still arrive after the dialog has closed.
                if (isAdded()) {
                    // The text is a leading space, the number and the percent string resource; for
                    // i = 45 it starts with " 45".
                    progressTextView.setText(" " + String.valueOf(i) + getString(R.string.percent));
                    // The content replaces the progress views only at exactly 100; lower values
                    // just update the text.
                    if (i == 100) {
                        privacyPolicyProgressBar.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        privacyPolicyWebView.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        privacyPolicyWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the clicked URL itself instead of handing
                // it to another app.
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        } else {
            // Match-parent on both axes gives the page the whole screen instead of a wrapped
            // dialog.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void showWebView() {
        // JavaScript is switched on before loadUrl so that scripts on the loaded page run.
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
        privacyPolicyWebView.loadUrl(getString(R.string.privacy_policy_dialog_fragment_url));
    }

    public void setOnPrivacyPolicyDialogFragmentDismissListener(onPrivacyPolicyDialogFragmentDismissListener listener) {
        privacyPolicyDialogFragmentDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is notified before super.onDismiss, so the About screen enables its entries
        // again on any dismissal.
        if (privacyPolicyDialogFragmentDismissListener != null) {
            privacyPolicyDialogFragmentDismissListener.onPrivacyPolicyDialogFragmentDismiss();
        }
        super.onDismiss(getDialog());
    }

    public interface onPrivacyPolicyDialogFragmentDismissListener {
        void onPrivacyPolicyDialogFragmentDismiss();
    }

}
