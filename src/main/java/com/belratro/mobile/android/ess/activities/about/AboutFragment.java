/*
 * Shows the app's version and three entries that each open a full-screen dialog. The version line
 * opens the licenses, and the other two open the privacy policy and the user agreement. Opening
 * any dialog disables all three entries, and that dialog's dismiss callback enables them again, so
 * only one of these dialogs is opened from here at a time. onResume also sets the host activity's
 * side menu and toolbar title, which ties this fragment to being hosted by CalendarListActivity.
 */
package com.belratro.mobile.android.ess.activities.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;

public class AboutFragment extends ESSParentFragment {

    private TextView versionTextView;
    private TextView privacyPolicyTextView;
    private TextView userAgreementTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.about_fragment, container, false);

        versionTextView = (TextView) view.findViewById(R.id.about_fragment_version_textView);
        privacyPolicyTextView = (TextView) view.findViewById(R.id.about_fragment_privacy_policy_textView);
        userAgreementTextView = (TextView) view.findViewById(R.id.about_fragment_user_agreement_textView);

        try {
            // Flags 0 requests only the basic package info, which is enough for versionName and
            // versionCode.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            // The text is the label, a space, versionName, a tab, and then versionCode in
            // parentheses.
            versionTextView.setText(getString(R.string.about_fragment_version_text_view_text) + " " + pInfo.versionName + "\t(" + pInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All entries are disabled before the dialog is shown, so further taps can't open
                // a second dialog; the dismiss listener below turns them back on.
                toggleSetTextViewsEnabled(false);

                LicensesDialogFragment licensesDialogFragment = new LicensesDialogFragment();
                licensesDialogFragment.setOnLicensesDialogFragmentDismissListener(new LicensesDialogFragment.onLicensesDialogFragmentDismissListener() {
                    @Override
                    public void onLicensesDialogFragmentDismiss() {
                        toggleSetTextViewsEnabled(true);
                    }
                });

                licensesDialogFragment.show(getFragmentManager(), "licenses_dialog_fragment");
            }
        });

        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSetTextViewsEnabled(false);

                PrivacyPolicyDialogFragment privacyPolicyDialogFragment = new PrivacyPolicyDialogFragment();
                privacyPolicyDialogFragment.setOnPrivacyPolicyDialogFragmentDismissListener(new PrivacyPolicyDialogFragment.onPrivacyPolicyDialogFragmentDismissListener() {
                    @Override
                    public void onPrivacyPolicyDialogFragmentDismiss() {
                        toggleSetTextViewsEnabled(true);
                    }
                });
                privacyPolicyDialogFragment.show(getFragmentManager(), "privacy_policy_dialog_fragment");
            }
        });

        userAgreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSetTextViewsEnabled(false);

                UserAgreementDialogFragment userAgreementDialogFragment = new UserAgreementDialogFragment();
                userAgreementDialogFragment.setOnUserAgreementDialogFragmentDismissListener(new UserAgreementDialogFragment.onUserAgreementDialogFragmentDismissListener() {
                    @Override
                    public void onUserAgreementDialogFragmentDismiss() {
                        toggleSetTextViewsEnabled(true);
                    }
                });
                userAgreementDialogFragment.show(getFragmentManager(), "user_agreement_dialog_fragment");
            }
        });

        return view;
    }

    /**
     * Sets the same enabled state on all three entries. Each click handler passes false before
     * showing its dialog, and each dismiss callback passes true.
     */
    private void toggleSetTextViewsEnabled(boolean value) {
        versionTextView.setEnabled(value);
        privacyPolicyTextView.setEnabled(value);
        userAgreementTextView.setEnabled(value);
    }

    /**
     * Casts the host to CalendarListActivity, which throws ClassCastException in any other
     * activity. The side menu and title are set before super.onResume runs.
     */
    @Override
    public void onResume() {
        // Enable side menu
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.about_fragment_title));

        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

}
