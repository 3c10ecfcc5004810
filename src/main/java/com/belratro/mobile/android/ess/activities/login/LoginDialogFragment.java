/*
 * Re-prompts a signed-in user for credentials in a dialog and reports whether the same identity
 * logged back in. The continue button validates the fields, builds a "user@company" login name and
 * sends it to the shared HTTP handler. On a successful response it compares the returned
 * SecurityIdentityID with the stored one. On a match it reports LOGIN_SUCCESSFUL to the dismiss
 * listener; on a mismatch it goes through the logout button, which reports LOGIN_FAILED. Both
 * paths dismiss the dialog. Without a listener the dialog is only dismissed.
 */
package com.belratro.mobile.android.ess.activities.login;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialogFragment extends DialogFragment {

	/**
	 * Callback that receives one of the two result codes below when the dialog closes through the
	 * continue or logout path.
	 */
	public static interface OnLoginDialogFragmentDismissListener {
		public abstract void OnLoginDialogFragmentDismiss(int result);
	}

	/**
	 * Result codes passed to the listener: 0 after a verified login, 1 after logout or an identity
	 * mismatch.
	 */
	public static int LOGIN_SUCCESSFUL = 0;
	public static int LOGIN_FAILED = 1;

	private TextView continueButton;
	private TextView logoutButton;

	private EditText companyNameEditText;
	private EditText usernameEditText;
	private EditText passwordEditText;

	private OnLoginDialogFragmentDismissListener loginDialogFragmentDismissListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.login_dialog_fragment, container,false);
		((ESSParentActivity) getActivity()).hideProgressDialog();
		// The transparent window background lets the layout's own background show; together with
		// the no-title feature, the window shows only the inflated layout.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The padding comes from a dimension resource and is applied equally on all four sides of
		// the root view.
		int dialogPadding = getResources().getDimensionPixelSize(R.dimen.login_dialog_fragment_dialog_padding);

		rootView.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
		continueButton = (TextView) rootView.findViewById(R.id.login_dialog_fragment_login_button);
		logoutButton = (TextView) rootView.findViewById(R.id.login_dialog_fragment_logout_button);

		companyNameEditText = (EditText) rootView.findViewById(R.id.login_dialog_fragment_credentials_company_name_editText);
		usernameEditText = (EditText) rootView.findViewById(R.id.login_dialog_fragment_credentials_username_editText);
		passwordEditText = (EditText) rootView.findViewById(R.id.login_dialog_fragment_credentials_password_editText);

		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String companyName = companyNameEditText.getText().toString().trim();
				String username = usernameEditText.getText().toString().trim();
				String password = passwordEditText.getText().toString().trim();

				Boolean canProceed = true;

				// A company name may be blank only when the username already holds an '@'. For
				// example, "jane@acme" with no company passes, while "jane" with no company fails.
				// The checks run in order and the first failure shows its toast and returns, so
				// only one message appears.
				if (username.length() == 0 || password.length() == 0 || (companyName.length() == 0 && !username.contains("@"))) {
					canProceed = false;

					if (companyName.length() == 0 && !username.contains("@")) {
						Toast.makeText(getActivity(), getString(R.string.login_screen_empty_company_name), Toast.LENGTH_SHORT).show();
						return;
					}

					if (username.length() == 0) {
						Toast.makeText(getActivity(), getString(R.string.login_screen_empty_usermane), Toast.LENGTH_SHORT).show();
						return;
					}

					if (password.length() == 0) {
						Toast.makeText(getActivity(), getString(R.string.login_screen_empty_password), Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if (canProceed) {
					((ESSParentActivity) getActivity()).showProgressDialog();
					// For company "acme" and username "jane" the login name becomes "jane@acme"; a
					// username such as "jane@other" is sent as typed and the company field is
					// ignored.
					if (companyName.length() > 0 && !username.contains("@")) {
						username = username + "@" + companyName;
					}
					ESSApplication.getHTTPRequestsHandler().login(username, password, new HTTPResponseHandler() {

						@Override
						public void onSuccess(JSONObject response) {
							try {
								JSONObject d = response.getJSONObject("d");
								// Only a non-negative "_r" is handled; a negative value leads to
								// no action in this callback.
								int r = d.getInt("_r");
								if ((r >= 0)) {
									JSONObject loginData = d.getJSONObject("_p");
									PreferenceManager.getDefaultSharedPreferences(getActivity());
									// The case-insensitive comparison ensures the person logging
									// in is the identity already stored; a different identity is
									// treated as a logout through the logout button's handler.
									if (ESSPreferences.SecurityIdentityID().toString().equalsIgnoreCase(loginData.optString("SecurityIdentityID"))) {
										// Only a non-null result from processLoginResponse hides
										// the progress dialog, notifies the listener and dismisses
										// the dialog.
										if(JSONResponseHelper.processLoginResponse(response) != null){
											((ESSParentActivity) getActivity()).hideProgressDialog();
											if (loginDialogFragmentDismissListener != null) {
												loginDialogFragmentDismissListener.OnLoginDialogFragmentDismiss(LOGIN_SUCCESSFUL);
											}
											dismiss();	
										}								
									} else {
										logoutButton.performClick();
									}
								}
							} catch (JSONException e) {
								// Malformed JSON is only printed, and the dialog stays open.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure() {
							// The activity check covers a response that arrives after the fragment
							// has been detached.
							if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
						}
					});
				}
			}
		});

		// The keyboard's done action on the password field triggers login like the button.
		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					continueButton.performClick();
					return true;
				}
				return false;
			}
		});

		// Also invoked programmatically on an identity mismatch. It reports LOGIN_FAILED before
		// dismissing, so the listener sees the result while the dialog still exists.
		logoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loginDialogFragmentDismissListener != null) {
					loginDialogFragmentDismissListener.OnLoginDialogFragmentDismiss(LOGIN_FAILED);
				}
				dismiss();
			}
		});

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		getDialog();
	}

	/**
	 * Must be set before the user acts for the result to reach anyone.
	 */
	public void setOnLoginDialogFragmentDismissListener(OnLoginDialogFragmentDismissListener loginDialogFragmentDismissListener) {
		this.loginDialogFragmentDismissListener = loginDialogFragmentDismissListener;
	}
}
