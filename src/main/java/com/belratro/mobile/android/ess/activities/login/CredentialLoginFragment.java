/*
 * Runs the credential login screen: it reads a registration flag and a domain name from the
 * fragment arguments, wires the buttons, and sends the trimmed username and password through the
 * application's HTTP requests handler. The login button and the keyboard Done action on the
 * password field both lead into loginEvent. A progress dialog is shown and hidden on the host,
 * which the code casts to ESSParentActivity. Only a response that the login helper turns into a
 * non-null result opens the calendar list and finishes the host activity.
 */
package com.belratro.mobile.android.ess.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.registration.RegistrationScreenActivity;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import org.json.JSONObject;

public class CredentialLoginFragment extends Fragment
{

    private EditText username_editText;
    private EditText password_editText;
    private Boolean mIsUserRegistrationEnabled;
    private String  mDomainName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.credential_login_fragment, container, false);

        // The arguments bundle has to be set before the view is created, since a null
        // getArguments() would throw here. A missing flag reads as false, which hides the register
        // button.
        mIsUserRegistrationEnabled = this.getArguments().getBoolean("IsUserRegistrationEnabled");
        mDomainName = this.getArguments().getString("DomainName");

        username_editText = (EditText)view.findViewById(R.id.credential_login_fragment_username_editText);
        password_editText = (EditText)view.findViewById(R.id.credential_login_fragment_password_editText);

        TextView login_textView = (TextView)view.findViewById(R.id.login_button);

        login_textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                loginEvent();
            }
        });

        TextView register_textView = (TextView)view.findViewById(R.id.credential_login_fragment_register_button);

        // When registration is off, GONE removes the button from the layout entirely instead of
        // leaving a visible control that does nothing.
        if(mIsUserRegistrationEnabled)
        {
            register_textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(getActivity(), RegistrationScreenActivity.class);
                    // The domain is passed on, so the registration screen works against the same
                    // domain used to build login names here.
                    intent.putExtra("DomainName", mDomainName);
                    startActivity(intent);
                }
            });
        }
        else
        {
            register_textView.setVisibility(View.GONE);
        }

        TextView forgotPassword_textView = (TextView)view.findViewById(R.id.credential_login_fragment_forgot_password_button);

        forgotPassword_textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showResetPasswordDialogFragment();
            }
        });

        password_editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;

                // Only the Done action starts a login. Returning false for any other action leaves
                // it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    loginEvent();
                    handled = true;
                }

                return handled;
            }
        });

        return view;
    }

    private void loginEvent()
    {
        try
        {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before validation, so it also closes when the input is
            // rejected.
            imm.hideSoftInputFromWindow(getView().findViewById(R.id.credential_login_fragment_view).getWindowToken(), 0);

            String username_string = username_editText.getText().toString().trim();
            String password_string = password_editText.getText().toString().trim();

            // Both values are trimmed, so whitespace-only input counts as empty. If both fields
            // are empty, only the username toast appears, because the password check sits in the
            // else branch.
            if (username_string.length() == 0 || password_string.length() == 0)
            {
                if(username_string.length() == 0)
                {
                    Toast.makeText(getActivity(), getString(R.string.login_screen_empty_usermane), Toast.LENGTH_SHORT).show();
                }
                else if(password_string.length() == 0)
                {
                    Toast.makeText(getActivity(), getString(R.string.login_screen_empty_password), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                ((ESSParentActivity) getActivity()).showProgressDialog();

                // The server expects the login in the form user@domain
                username_string = username_string + "@" + mDomainName;

                // With username "jdoe" and domain "sales", the server receives "jdoe@sales". The
                // result arrives later through the HTTPResponseHandler callbacks, and the progress
                // dialog stays up until one of them hides it.
                ESSApplication.getHTTPRequestsHandler().login(username_string, password_string, new HTTPResponseHandler()
                {
                    @Override
                    public void onSuccess(JSONObject jsonObject)
                    {
                        // Only a non-null processed response leads to navigation. A null result
                        // only hides the progress dialog.
                        if (JSONResponseHelper.processLoginResponse(jsonObject) != null)
                        {
                            // The dialog is hidden before the new activity starts, so it is not
                            // left attached to the login host.
                            Intent intent = new Intent(getActivity(), CalendarListActivity.class);
                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                            startActivity(intent);
                            Handler handler = new Handler();
                            // The finish call is posted to the current thread's Looper, so it runs
                            // after this callback and startActivity have returned rather than
                            // inside them.
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    getActivity().finish();
                                }
                            });
                        }
                        else
                        {
                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure()
                    {
                        // The null check skips hiding the dialog when the fragment is no longer
                        // attached to an activity.
                        if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                });
            }
        }
        catch (Exception e)
        {
            // Any exception here, including a failed cast of the host, is printed and reported
            // through notifyForError with a null argument; the progress dialog is never shown in
            // that case if the failure happens before showProgressDialog.
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    private void showResetPasswordDialogFragment()
    {
        ResetPasswordDialogFragment newFragment = new ResetPasswordDialogFragment();

        FragmentManager fm = getFragmentManager();

        // Being cancelable lets the user dismiss the reset dialog with the back button.
        newFragment.setCancelable(true);

        // The tag lets the fragment manager find this dialog later with findFragmentByTag.
        newFragment.show(fm, "RESET_PASSWORD_DIALOG_FRAGMENT");
    }

    /**
     * Only delegates to the superclass; no state is refreshed on resume.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }
}
