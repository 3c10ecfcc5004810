/*
 * Asks the user for a domain name. When they tap Next or press the keyboard's Done action, it
 * fetches that domain's registration data and hands it to RegistrationUserInfoFragment. Done is
 * routed through the Next button's click listener, so both inputs follow one path: hide the
 * keyboard, check the text is non-empty, show the progress dialog, send the request. When the
 * response parses, this fragment is replaced by the user-info fragment, which receives the parsed
 * data and the domain as arguments, and the transaction is added to the back stack. While the
 * fragment is still attached, the progress dialog is hidden whether or not the response parsed.
 */
package com.belratro.mobile.android.ess.activities.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.DomainRegistrationDataResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import org.json.JSONObject;

/**
 * Fragment for picking out the domain for the user. We use the domain name to request for the domain registration data.
 *
 */
public class RegistrationDomainPickerFragment extends ESSParentFragment {

    private TextView    mNextButton;
    private EditText    mDomainEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.registration_domain_picker_fragment, container, false);

        //load the views
        mDomainEditText = (EditText) rootView.findViewById(R.id.registration_domain_picker_fragment_domain_editText);
        mNextButton = (TextView) rootView.findViewById(R.id.registration_domain_picker_fragment_next_button);

        //set the action bar title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.registration_domain_picker_fragment_action_bar_title));

        //set the on editor action listener
        mDomainEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done presses Next, so the same validation and request run; any other action
                // returns false and is left to the default editor handling.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    mNextButton.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });

        //set the next button on click listener
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close the virtual keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is only hidden when an input method is currently accepting text;
                // the domain field's window token identifies the window to hide it from.
                if(inputMethodManager.isAcceptingText()) {
                    inputMethodManager.hideSoftInputFromWindow(mDomainEditText.getWindowToken(), 0);
                }

                // Only emptiness is checked: text made of spaces passes and is sent as the domain.
                if(mDomainEditText.getEditableText().toString().length() > 0) {
                    //request for domain registration data
                    ((ESSParentActivity) getActivity()).showProgressDialog();
                    // The progress dialog shown above is hidden once the response has been handled.
                    ESSApplication.getHTTPRequestsHandler().getDomainRegistrationData(mDomainEditText.getEditableText().toString(), new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // The response can arrive after the fragment is detached, when
                            // getActivity() returns null; the callback then returns without
                            // touching any view or fragment state.
                            ESSParentActivity activity = (ESSParentActivity) getActivity();
                            if(activity == null) {
                                return;
                            }
                            DomainRegistrationDataResponse registrationDataResponse
                                    = JSONResponseHelper.processGetDomainRegistrationDataResponse(response);
                            // A null result means the response could not be turned into
                            // registration data; the dialog is hidden and the user stays on this
                            // screen to try another domain.
                            if(registrationDataResponse != null) {
                                FragmentManager mFragmentManager = activity.getSupportFragmentManager();
                                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

                                RegistrationUserInfoFragment registrationUserInfoFragment = new RegistrationUserInfoFragment();

                                // The keys "registrationData" and "domain" must match the ones
                                // RegistrationUserInfoFragment reads in onCreateView, or that
                                // fragment builds no fields and has no working register button.
                                Bundle fragmentParams = new Bundle();

                                //set the domain registration response data
                                fragmentParams.putParcelable("registrationData", registrationDataResponse);
                                //set the domain name
                                fragmentParams.putString("domain", mDomainEditText.getEditableText().toString());

                                registrationUserInfoFragment.setArguments(fragmentParams);

                                // The tag and back-stack name come from
                                // RegistrationScreenActivity, so both ways into the form produce
                                // the same fragment entry.
                                mFragmentTransaction.replace(R.id.registration_screen_activity_framelayout,
                                        registrationUserInfoFragment, RegistrationScreenActivity.REGISTRATION_USER_INFO_FRAGMENT);
                                mFragmentTransaction.addToBackStack(RegistrationScreenActivity.REGISTRATION_USER_INFO_FRAGMENT);
                                // commitAllowingStateLoss lets the transaction go through even if
                                // the activity saved its state while the request was in flight,
                                // where commit() would throw.
                                mFragmentTransaction.commitAllowingStateLoss();

                                activity.hideProgressDialog();
                            } else {
                                activity.hideProgressDialog();
                            }
                        }
                    });
                } else {
                    //show error message
                    ((ESSParentActivity) getActivity()).showErrorMessage(getString(R.string.registration_domain_picker_fragment_domain_validation_message), true);
                }
            }
        });

        return rootView;
    }
}
