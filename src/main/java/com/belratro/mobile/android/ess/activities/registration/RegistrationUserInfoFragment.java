/*
 * Builds a registration form at run time from the parcelled registration data and the domain
 * string in the fragment arguments, then submits it. The form is a vertical list of EditTexts:
 * username, password and confirm password first, then one for each registration field. Each is
 * made by createUserInfoEditText, which styles it, routes the keyboard's Done action to the
 * register button and stores its DomainRegistrationField as the view tag. On register, every field
 * must be non-empty and the two passwords must match. The fields after the fixed three are then
 * read back through their tags into a JSON array and sent with the domain, username and password;
 * a positive server result shows a thank-you dialog whose button finishes the activity.
 */
package com.belratro.mobile.android.ess.activities.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.DomainRegistrationDataResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.DomainRegistrationField;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for populating the user registration information. This Fragment will dynamically generate the EditTexts
 * based on the registration data response it will receive from its arguments.
 *
 */
public class RegistrationUserInfoFragment extends ESSParentFragment {

    /**
     * Holds the generated EditTexts in display order; both validation and submission walk its
     * children and cast each one to EditText.
     */
    private LinearLayout                    mUserInfoLinearLayout;
    /**
     * Parcelled response taken from the arguments; only its registration field list is read here.
     */
    private DomainRegistrationDataResponse  mRegistrationData;
    private TextView                        mRegisterButton;
    private EditText                        mUserNameEditText;
    private EditText                        mPasswordEditText;
    private EditText                        mConfirmPasswordEditText;
    /**
     * Domain string taken from the arguments and sent with the registration request.
     */
    private String                          mDomain;

    /**
     * Pixel sizes read from dimension resources in onCreateView. They must be set before any
     * EditText is created, because setEditTextMode applies EDIT_TEXT_PADDING to every field it
     * styles.
     */
    private int EDIT_TEXT_MARGIN;
    private int EDIT_TEXT_PADDING;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.registration_user_info_fragment, container, false);

        //load the views
        mUserInfoLinearLayout = (LinearLayout) rootView.findViewById(R.id.registration_user_info_fragment_linearLayout);
        mRegisterButton = (TextView) rootView.findViewById(R.id.registration_user_info_fragment_register_button);

        //set the dynamic values
        EDIT_TEXT_MARGIN = getResources().getDimensionPixelSize(R.dimen.registration_user_info_fragment_edit_text_margin);
        EDIT_TEXT_PADDING = getResources().getDimensionPixelSize(R.dimen.registration_user_info_fragment_edit_text_padding);


        //add the edit texts
        if(getArguments() != null && getArguments().getParcelable("registrationData") != null &&
                getArguments().getString("domain") != null) {
            // Reached only when both arguments are present; otherwise no fields are added and the
            // register button gets no click listener.
            mRegistrationData = getArguments().getParcelable("registrationData");
            mDomain = getArguments().getString("domain");

            //add the username edit text
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, EDIT_TEXT_MARGIN / 2, 0, EDIT_TEXT_MARGIN / 2);
            // Each fixed field wraps its resource hint string in a DomainRegistrationField, so it
            // goes through the same factory as the server fields and gets the same style, Done
            // handling and tag.
            mUserNameEditText = createUserInfoEditText(new DomainRegistrationField("", getString(R.string.registration_user_info_fragment_username_hint)));
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Half the margin goes above each field and half below, so two neighbours end up a
            // full margin apart. A 16 px margin gives 8 + 8 = 16 px, while 15 px gives 7 + 7 = 14
            // px after integer division.
            layoutParams.setMargins(0, EDIT_TEXT_MARGIN / 2, 0, EDIT_TEXT_MARGIN / 2);
            mUserInfoLinearLayout.addView(mUserNameEditText, layoutParams);

            //add the password fields
            mPasswordEditText = createUserInfoEditText(new DomainRegistrationField("", getString(R.string.registration_user_info_fragment_password_hint)));
            // The password input type masks typed characters and replaces whatever input type the
            // inflated layout set.
            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, EDIT_TEXT_MARGIN / 2, 0, EDIT_TEXT_MARGIN / 2);
            mUserInfoLinearLayout.addView(mPasswordEditText, layoutParams);
            mConfirmPasswordEditText = createUserInfoEditText(new DomainRegistrationField("", getString(R.string.registration_user_info_fragment_confirm_password_hint)));
            mConfirmPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Reuses the password field's layout params, which carry the same half-margins.
            mUserInfoLinearLayout.addView(mConfirmPasswordEditText, layoutParams);

            // Server-defined fields follow the fixed three, in the order getRegistrationFields
            // returns them.
            for(DomainRegistrationField field : mRegistrationData.getRegistrationFields()) {
                EditText tempEditText = createUserInfoEditText(field);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, EDIT_TEXT_MARGIN / 2, 0, EDIT_TEXT_MARGIN / 2);

                mUserInfoLinearLayout.addView(tempEditText, layoutParams);
            }

            //set the register button on click listener
            mRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //close the virtual keyboard
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(inputMethodManager.isAcceptingText()) {
                        // The username field's window token is used only to identify the
                        // fragment's window, which all the fields share.
                        inputMethodManager.hideSoftInputFromWindow(mUserNameEditText.getWindowToken(), 0);
                    }

                    // The && order matters: passwords are compared only after every field, both
                    // passwords included, has been found non-empty, so one tap shows at most one
                    // error message.
                    if(validateUserInfoFields() && validatePasswordFields()) {
                        ((ESSParentActivity) getActivity()).showProgressDialog();

                        //create a request and send it down to the server
                        //we would first create the json array for the additional fields
                        try {
                            JSONArray additionalFields = new JSONArray();

                            //populate the json array
                            EditText tempEditText;
                            DomainRegistrationField tempField;
                            // Walks the children in layout order and skips the three fixed fields
                            // by identity, so only server-defined fields become additional fields.
                            for(int i = 0; i < mUserInfoLinearLayout.getChildCount(); i ++) {
                                tempEditText = (EditText) mUserInfoLinearLayout.getChildAt(i);
                                if(!tempEditText.equals(mUserNameEditText) && !tempEditText.equals(mPasswordEditText)
                                        && !tempEditText.equals(mConfirmPasswordEditText)) {
                                    // The tag attached in createUserInfoEditText is the field
                                    // object itself; its value is overwritten with the current
                                    // text just before it is serialised.
                                    tempField = ((DomainRegistrationField) tempEditText.getTag());
                                    tempField.setValue(tempEditText.getEditableText().toString());
                                    additionalFields.put(tempField.serializeToJson());
                                }
                            }

                            // Domain, username and password are sent as separate arguments, and
                            // the additional-field array is wrapped by JSONUtils.createWSRequest;
                            // the confirm-password text is only used for validation.
                            ESSApplication.getHTTPRequestsHandler().storeUserRegistrationRequest(mDomain,
                                    mUserNameEditText.getEditableText().toString(), mPasswordEditText.getEditableText().toString(),
                                    JSONUtils.createWSRequest(additionalFields), new HTTPResponseHandler() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            //process the response
                                            boolean responseStatus = JSONResponseHelper.processStoreUserRegistrationRequestResponse(response);
                                            // A false status only hides the progress dialog; this
                                            // callback shows no message for it.
                                            if(responseStatus) {
                                                ((ESSParentActivity) getActivity()).hideProgressDialog();

                                                //show a dialog that registration has been successfully completed
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                builder.setTitle(getString(R.string.registration_user_info_fragment_success_message_thank_you));
                                                builder.setMessage(getString(R.string.registration_user_info_fragment_success_message));
                                                // The dialog cannot be cancelled, so the user leaves
                                                // through its button, which finishes the activity
                                                // and ends registration.
                                                builder.setCancelable(false);

                                                builder.setNeutralButton(getString(R.string.parent_activity_error_dialog_ok_button), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        //finish the activity
                                                        getActivity().finish();
                                                    }
                                                });
                                                builder.create().show();
                                            } else {
                                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                                            }
                                        }
                                    });
                        } catch(Exception e) {
                            // Any exception while building or sending the request is printed and
                            // reported with the generic error message.
                            e.printStackTrace();
                            ((ESSParentActivity) getActivity()).showErrorMessage(null, true);
                        }
                    }
                }
            });
        }

        return rootView;
    }

    //method for validating all user info fields
    private boolean validateUserInfoFields() {
        try {
            boolean validationError = false;

            EditText tempEditText;
            // Checks every field rather than stopping at the first empty one, so all empty fields
            // are highlighted together. Non-empty fields are reset to normal style, which clears
            // highlights left by an earlier attempt.
            for(int i = 0; i < mUserInfoLinearLayout.getChildCount(); i ++) {
                tempEditText = (EditText) mUserInfoLinearLayout.getChildAt(i);

                // Only length is checked, so a field holding just spaces counts as filled.
                if(tempEditText.getEditableText().toString().length() == 0) {
                    validationError = true;
                    //mark the tempEditText as error
                    setEditTextMode(tempEditText, true);
                } else {
                    setEditTextMode(tempEditText, false);
                }
            }

            // One message covers any number of empty fields. True is returned only when none was
            // empty; false follows both the message and any exception.
            if(validationError) {
                ((ESSParentActivity) getActivity()).showErrorMessage(getString(R.string.registration_user_info_fragment_validation), true);
            } else {
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
            ((ESSParentActivity) getActivity()).showErrorMessage(null, true);
        }

        return false;
    }

    //method for validating the password fields
    private boolean validatePasswordFields() {
        try {
            //test if both passwords match
            if(mPasswordEditText.getEditableText().toString().equals(mConfirmPasswordEditText.getEditableText().toString())) {
                return true;
            } else {
                //set the passwords to be in warning mode and show a warning message
                setEditTextMode(mPasswordEditText, true);
                setEditTextMode(mConfirmPasswordEditText, true);
                ((ESSParentActivity) getActivity()).showErrorMessage(getString(R.string.registration_user_info_fragment_passwords_validation), true);
            }
        } catch(Exception e) {
            e.printStackTrace();
            ((ESSParentActivity) getActivity()).showErrorMessage(null, true);
        }

        return false;
    }

    /**
     * Inflates one EditText from dynamic_edit_text_layout with no parent, so the caller's
     * LayoutParams decide its size. The keys "FirstName" and "LastName" get localised hints; any
     * other key is shown as the hint exactly as it is.
     */
    private EditText createUserInfoEditText(DomainRegistrationField field) {
        EditText editText = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.dynamic_edit_text_layout, null);

        //set the edit text hint
        if(field.getKey().equals("FirstName")) {
            editText.setHint(getString(R.string.registration_user_info_fragment_first_name_hint));
        } else if(field.getKey().equals("LastName")) {
            editText.setHint(getString(R.string.registration_user_info_fragment_last_name_hint));
        } else {
            editText.setHint(field.getKey());
        }
        //set the edit text style
        setEditTextMode(editText, false);

        //set the on editor action listener
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on any field presses register, which runs the full validation and
                // submission.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    mRegisterButton.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });

        //set the tag of the editText to store the additional information of the domain registration field
        editText.setTag(field);

        return editText;
    }

    /**
     * Switches a field between error and normal text colour and background; the same call is used
     * for first styling, for marking an error and for clearing it.
     */
    private void setEditTextMode(EditText editText, boolean isValidationErrorMode) {
        if(isValidationErrorMode) {
            //set the error mode
            editText.setTextColor(getResources().getColor(R.color.white));
            editText.setHintTextColor(null);
            editText.setBackgroundResource(R.drawable.registration_user_info_fragment_edit_text_required_background);
        } else {
            //set the normal mode
            editText.setTextColor(getResources().getColor(R.color.belratro_blue));
            editText.setHintTextColor(null);
            editText.setBackgroundResource(R.drawable.registration_user_info_fragment_edit_text_background);
        }

        // setBackgroundResource can replace the view's padding with the new drawable's own, so the
        // resource padding is applied again after every switch.
        editText.setPadding(EDIT_TEXT_PADDING, EDIT_TEXT_PADDING, EDIT_TEXT_PADDING, EDIT_TEXT_PADDING);
    }
}
