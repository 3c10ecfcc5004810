/*
 * Collects a company name and username in a dialog and asks the server to reset that user's
 * password. The reset button, also fired by the keyboard's done action, hides the keyboard and
 * checks that neither field is empty. It then sends "username@company" through the shared HTTP
 * handler. A true result from the response helper closes the dialog and shows a success message.
 * onStart stretches the window to full width and applies a window animation.
 */
package com.belratro.mobile.android.ess.activities.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import org.json.JSONObject;

public class ResetPasswordDialogFragment extends DialogFragment {

	private TextView mResetButton;
	private EditText mCompanyNameEditText;
	private EditText mUsernameEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.reset_password_dialog_fragment_layout, container, false);
		// The transparent background and the missing title leave only the inflated layout visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		mCompanyNameEditText = (EditText) rootView.findViewById(R.id.reset_password_dialog_fragment_company_name_editText);
		mUsernameEditText = (EditText) rootView.findViewById(R.id.reset_password_dialog_fragment_username_editText);
		mResetButton = (TextView) rootView.findViewById(R.id.reset_password_dialog_fragment_reset_button);

		// The keyboard's done action triggers the reset button.
		mUsernameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					mResetButton.performClick();
					return true;
				}
				return false;
			}
		});

		mResetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The keyboard is hidden before validation so error messages are not covered.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (imm.isAcceptingText()) {
					imm.hideSoftInputFromWindow(mUsernameEditText.getWindowToken(), 0);
				}
				
				// The lengths are checked without trimming, so a field holding only spaces passes.
				if(mCompanyNameEditText.getEditableText().toString().length() == 0){
					((ESSParentActivity)getActivity()).showErrorMessage(getString(R.string.login_screen_empty_company_name), true);
					return;
				}

				if(mUsernameEditText.getEditableText().toString().length() == 0){
					((ESSParentActivity)getActivity()).showErrorMessage(getString(R.string.login_screen_empty_usermane), true);
					return;
				}
				
				((ESSParentActivity) getActivity()).showProgressDialog();
				// The '@' and company are always appended. For example, "jane" with "acme" becomes
				// "jane@acme", and "jane@x" with "acme" becomes "jane@x@acme".
				ESSApplication.getHTTPRequestsHandler().passwordReset(mUsernameEditText.getEditableText().toString() + "@" + mCompanyNameEditText.getEditableText().toString(), new HTTPResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						// On a false result no action is taken in this callback.
						if(JSONResponseHelper.processPasswordResetResponse(response)){
							((ESSParentActivity)getActivity()).hideProgressDialog();
							dismiss();
							((ESSParentActivity) getActivity()).showErrorMessage(getString(R.string.reset_password_dialog_fragment_success_message), true);
						}
					}

					@Override
					public void onFailure() {
						// The activity check covers a response that arrives after the fragment has
						// been detached.
						if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();					
					}
				});
			}
		});

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		// getDialog returns null when the fragment is not shown as a dialog, so the window setup
		// is skipped.
		if (dialog == null) {
			return;
		}
		getDialog().getWindow().setWindowAnimations(R.style.ResetPasswordAnimation);
		// The window spans the full width while its height wraps the content.
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
