/*
 * Hosts the registration fragments in one frame layout. On creation it fetches registration data
 * for the domain passed in the "DomainName" intent extra. A parsed response puts
 * RegistrationUserInfoFragment into the frame with the same argument keys the domain picker uses,
 * so this path reaches the user-info form without going through the picker.
 */
package com.belratro.mobile.android.ess.activities.registration;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.DomainRegistrationDataResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import org.json.JSONObject;

/**
 * Registration screen activity which will serve as a container for all the registration fragments
 *
 */
public class RegistrationScreenActivity extends ESSParentActivity {

    /**
     * Used both as the fragment tag and as the back-stack entry name, here and by
     * RegistrationDomainPickerFragment.
     */
    public static final String REGISTRATION_USER_INFO_FRAGMENT = "registrationUserInfoFragment";

    private String                  mDomainName;
    private FragmentTransaction     mFragmentTransaction = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set the layout
        setContentView(R.layout.registration_screen_activity);

        //get the domain name
        mDomainName = getIntent().getExtras().getString("DomainName");

        // Shown before the request is sent; it is hidden after the fragment transaction once a
        // response has parsed.
        showProgressDialog();

        //request for domain registration data
        ESSApplication.getHTTPRequestsHandler().getDomainRegistrationData(mDomainName, new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                DomainRegistrationDataResponse registrationDataResponse
                        = JSONResponseHelper.processGetDomainRegistrationDataResponse(response);
                if(registrationDataResponse != null) {
                    mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                    RegistrationUserInfoFragment registrationUserInfoFragment = new RegistrationUserInfoFragment();

                    Bundle fragmentParams = new Bundle();

                    //set the domain registration response data
                    fragmentParams.putParcelable("registrationData", registrationDataResponse);
                    //set the domain name
                    fragmentParams.putString("domain", mDomainName);

                    registrationUserInfoFragment.setArguments(fragmentParams);

                    mFragmentTransaction.replace(R.id.registration_screen_activity_framelayout, registrationUserInfoFragment,REGISTRATION_USER_INFO_FRAGMENT);
                    mFragmentTransaction.addToBackStack(REGISTRATION_USER_INFO_FRAGMENT);
                    // Plain commit() is used here, unlike the picker's commitAllowingStateLoss; it
                    // throws if the activity state has already been saved.
                    mFragmentTransaction.commit();

                    hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Calling finish() before the default handling makes Back close the whole registration
        // screen instead of only popping the user-info fragment off the back stack.
        finish();
        super.onBackPressed();
    }
}
