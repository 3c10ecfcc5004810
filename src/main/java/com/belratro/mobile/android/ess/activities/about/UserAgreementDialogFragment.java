/*
 * Shows the user agreement page, loaded from a URL string resource, in a dialog that fills the
 * screen. While the page loads, a WebChromeClient writes the progress percentage into a text view.
 * Once loading reaches 100, that client swaps the progress views for the WebView. A WebViewClient
 * returning false keeps tapped links inside the WebView. Any dismissal, through the back button or
 * otherwise, calls the optional listener before the superclass runs.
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

public class UserAgreementDialogFragment extends DialogFragment {

    private ProgressBar userAgreementProgressBar;
    private WebView userAgreementWebView;
    private LinearLayout progressLayout;
    private TextView progressTextView;
    private TextView backButton;

    private onUserAgreementDialogFragmentDismissListener userAgreementDialogFragmentDismissListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.user_agreement_dialog_fragment, container);

        // The title feature is removed here because window features can't be requested after the
        // dialog content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        userAgreementProgressBar = (ProgressBar) view.findViewById(R.id.user_agreement_dialog_fragment_progressBar);
        userAgreementWebView = (WebView) view.findViewById(R.id.user_agreement_dialog_fragment_webView);
        progressLayout = (LinearLayout) view.findViewById(R.id.user_agreement_dialog_fragment_progress_layout);
        progressTextView = (TextView) view.findViewById(R.id.user_agreement_dialog_fragment_progress_textView);
        backButton = (TextView) view.findViewById(R.id.user_agreement_dialog_fragment_back_button);

        // With focus disabled, the WebView can't take keyboard focus away inside the dialog.
        userAgreementWebView.setFocusableInTouchMode(false);
        userAgreementWebView.setFocusable(false);

        showWebView();

        userAgreementWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int i) {
                // getString fails on a detached fragment, and progress callbacks may still come
                // after the dialog closes, so updates run only while the fragment is added.
                if (isAdded()) {
                    // A leading space, the progress number and the percent resource are joined; i
                    // = 70 gives text starting " 70".
                    progressTextView.setText(" " + String.valueOf(i) + getString(R.string.percent));
                    // Values below 100 only change the text; reaching 100 hides both progress
                    // views and shows the page.
                    if (i == 100) {
                        userAgreementProgressBar.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        userAgreementWebView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        userAgreementWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // false tells the WebView to load the link itself rather than give it to another
                // app.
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
            // Both dimensions are set to match-parent, so the window covers the whole screen.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void showWebView() {
        // JavaScript is enabled before the URL is loaded so the page's scripts can run.
        userAgreementWebView.getSettings().setJavaScriptEnabled(true);
        userAgreementWebView.loadUrl(getString(R.string.user_agreement_dialog_fragment_url));
    }

    public void setOnUserAgreementDialogFragmentDismissListener(onUserAgreementDialogFragmentDismissListener listener) {
        userAgreementDialogFragmentDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Calling the listener first lets the About screen enable its entries again however the
        // dialog closes.
        if (userAgreementDialogFragmentDismissListener != null) {
            userAgreementDialogFragmentDismissListener.onUserAgreementDialogFragmentDismiss();
        }
        super.onDismiss(getDialog());
    }

    public interface onUserAgreementDialogFragmentDismissListener {
        void onUserAgreementDialogFragmentDismiss();
    }

}
