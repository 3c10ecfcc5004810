/*
 * Shows the profile's contact entries as a form and, on Done, sends them back to the server.
 * onCreateView requests the profile, and once the response parses, createLayout adds one read-only
 * TextView or editable EditText per contact, in list order, to a vertical layout. Both view
 * builders append to mFields, so a field's position there equals its contact's row number as long
 * as each contact matches one of the three access cases; the keyboard's Next action relies on
 * this. Edits are written straight into the parsed contact objects and set mChangesDidHappen. Done
 * then posts every contact, or, if nothing was edited, just pops the back stack.
 */
package com.belratro.mobile.android.ess.activities.employeeprofile;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.EmployeeContactResponseObject;
import com.belratro.mobile.android.ess.requests.responseobjects.EmployeeProfileDataResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeProfileFragment extends ESSParentFragment {



        /** ---------------------------------------------------------------------------------
         * Static Final Parameters */


        public static final String NAME = "EMPLOYEE_PROFILE_FRAGMENT";


        /** ---------------------------------------------------------------------------------
         * Variables */


        // Current user's data
        private EmployeeProfileDataResponse mEmployeeProfileData;

        // Widgets
        private LinearLayout mEmployeeProfileLinearLayout;
        private TextView mDoneButton;

        // Dimensions
        private int EDIT_TEXT_MARGIN;
        /**
         * Pixel sizes read from dimension resources in onCreateView before the profile request is
         * issued, so they are ready when the request's callback builds the views.
         */
        private int EDIT_TEXT_PADDING;

        /**
         * Every contact view in creation order, read-only and editable alike. Index i holds the
         * view for contact row i, which is why Next looks up row+1 here.
         */
        private List<View> mFields = new ArrayList<>();

        /**
         * Starts false and is set only by an EditText's text watcher. The Done handler uses it to
         * choose between posting all contacts and simply leaving the screen.
         */
        private Boolean mChangesDidHappen = false;



        /** ---------------------------------------------------------------------------------
         * Basic Methods */


    @SuppressWarnings("ConstantConditions")
    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.employee_profile_fragment, container, false);

            // Get Widgets
            mEmployeeProfileLinearLayout = (LinearLayout) view.findViewById(R.id.employee_profile_fragment_linearLayout);
            mDoneButton = (TextView) view.findViewById(R.id.employee_profile_fragment_register_button);

            // Initialize parameters
            EDIT_TEXT_MARGIN = getResources().getDimensionPixelSize(R.dimen.employee_profile_fragment_edit_text_margin);
            EDIT_TEXT_PADDING = getResources().getDimensionPixelSize(R.dimen.employee_profile_fragment_edit_text_padding);

            // Get current user's data
            ((ESSParentActivity) getActivity()).showProgressDialog();
            // The profile is fetched asynchronously. The progress dialog shown above is hidden in
            // the success path, after the layout is built.
            ESSApplication.getHTTPRequestsHandler().getEmployeeProfile(new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject responseObj) {

                    // The fragment may have been detached by the time the response arrives.
                    // Without an activity there is nothing to cast or draw into, so the response
                    // is dropped.
                    if (getActivity() == null) {
                        return;
                    }

                    // insert the data to the layout
                    mEmployeeProfileData = JSONResponseHelper.processGetEmployeeProfileResponse(responseObj);
                    // On a null result nothing is built.
                    if (mEmployeeProfileData != null) {
                        createLayout();
                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                }
            });

            // Returned straight away, still without contact rows; those are added later by the
            // response callback.
            return view;
        }



        /** -----
         * ----------------------------------------------------
         * Private methods */

        private void createLayout() {

            // Emptied first so the entries added below start at index 0 and line up with the row
            // numbers passed to the builders.
            mFields.clear();

            // Edit Text Params
            LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            editTextParams.setMargins(0, EDIT_TEXT_MARGIN/2, 0, EDIT_TEXT_MARGIN/2);

            // Each contact's access level picks its widget. None and View both get a read-only
            // TextView, and Edit gets an EditText.
            for (EmployeeContactResponseObject responseObject : mEmployeeProfileData.getEmployeeContactInfos()) {

                switch (responseObject.getAccess()) {

                    case None:
                    case View:

                        // indexOf supplies the contact's position in the list, used as the view's
                        // tag and row number; for example, the third contact gets row 2.
                        TextView view = createContactInfoTextView(responseObject, mEmployeeProfileData.getEmployeeContactInfos().indexOf(responseObject));
                        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Each row gets half the configured margin above and below, so
                        // neighbouring rows end up one full margin apart. For example, a 16px
                        // margin gives 8px at the top and 8px at the bottom.
                        textViewParams.setMargins(0, EDIT_TEXT_MARGIN / 2, 0, EDIT_TEXT_MARGIN / 2);
                        mEmployeeProfileLinearLayout.addView(view, textViewParams);

                        break;

                    case Edit:

                        // Same row numbering as the read-only case. The EditText also uses the row
                        // to find the next field and the contact to update.
                        EditText editText = createContactInfoEditText(responseObject, mEmployeeProfileData.getEmployeeContactInfos().indexOf(responseObject));
                        LinearLayout.LayoutParams editTextParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        editTextParams1.setMargins(0, EDIT_TEXT_MARGIN / 2, 0, EDIT_TEXT_MARGIN / 2);
                        mEmployeeProfileLinearLayout.addView(editText, editTextParams1);

                        break;
                }

            }

            // Done Button
            mDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hide the keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the first field's window token, since the
                    // fields share the fragment's window. With no fields there is no token to use,
                    // so nothing is hidden.
                    if (imm.isAcceptingText()) {
                        if (mFields.size() > 0) {
                            imm.hideSoftInputFromWindow(mFields.get(0).getWindowToken(), 0);
                        }
                    }

                    // With no edits there is nothing to send, so the else branch just leaves the
                    // screen.
                    if (mChangesDidHappen) {

                        // Set changes request
                        ((ESSParentActivity) getActivity()).showProgressDialog();
                        try {

                            JSONArray contacts = new JSONArray();
                            // Every contact is serialized, not only the edited ones. The edited
                            // values are already in these same objects, written there by
                            // afterTextChanged.
                            for (int i = 0; i < mEmployeeProfileData.getEmployeeContactInfos().size(); i++) {
                                contacts.put(mEmployeeProfileData.getEmployeeContactInfos().get(i).serializeToJson());
                            }

                            JSONObject requestObject = new JSONObject();
                            // The request body has the form {"Contacts": [one object per
                            // contact]}.
                            requestObject.put("Contacts", contacts);

                            // Send changes request
                            ESSApplication.getHTTPRequestsHandler().storeEmployeeProfile(requestObject, new HTTPResponseHandler() {
                                @Override
                                public void onSuccess(JSONObject responseObj) {
                                    // The screen is closed only when the store response is
                                    // reported as successful and the fragment is still attached.
                                    if (JSONResponseHelper.processStoreEmployeeProfileResponse(responseObj) && getActivity() != null) {
                                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            // A failure while building the JSON or starting the request lands
                            // here, and the user gets the activity's error message.
                            e.printStackTrace();
                            ((ESSParentActivity) getActivity()).showErrorMessage(null, true);
                        }

                    } else {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });
        }

        /**
         * Builds an editable field for one contact at the given row. It sets the contact type as
         * the hint, the current value, a Next or Done keyboard action, and a watcher that writes
         * edits back into the contact at that row.
         */
        private EditText createContactInfoEditText(final EmployeeContactResponseObject responseObject, final int row/*set tags*/) {

            final EditText editText = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.dynamic_edit_text_layout, null);

            editText.setHint(responseObject.getType().toString(getActivity()));

            if (responseObject.getValue() != null && responseObject.getValue().length() > 0) {
                // The initial value is set before the text watcher is attached below, so loading
                // it does not count as a change.
                editText.setText(responseObject.getValue());
            }

            // Only the last contact row gets Done. For example, with 4 contacts, row 3 shows Done
            // and rows 0 to 2 show Next.
            if (row == mEmployeeProfileData.getEmployeeContactInfos().size() -1) {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Done on the keyboard behaves exactly like tapping the Done button,
                        // including sending the changes.
                        mDoneButton.performClick();
                        return true;
                    } else if (actionId == EditorInfo.IME_ACTION_NEXT) {

                        // This runs only after all fields are built, so mFields is complete. Focus
                        // moves only if the next row is editable; otherwise false is returned and
                        // the framework handles the action.
                        if (mFields.get(row+1) instanceof EditText) {
                            mFields.get(row+1).requestFocus();
                            return true;
                        }
                    }
                    return false;
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // The tag, set to the row further down, picks the contact to update. That
                    // contact object keeps the live text that Done later serializes.
                    mEmployeeProfileData.getEmployeeContactInfos().get((Integer)editText.getTag()).setValue(s.toString());

                    if (!mChangesDidHappen)
                        mChangesDidHappen = true;
                }
            });

            // Appended in creation order, which keeps the mFields index equal to the row.
            mFields.add(editText);
            editText.setTag(row);

            // Style
            editText.setTextColor(getResources().getColor(R.color.belratro_blue));
            editText.setHintTextColor(getResources().getColor(android.R.color.darker_gray));
            editText.setBackgroundResource(R.drawable.employee_profile_fragment_edit_text_background);
            editText.setPadding(EDIT_TEXT_PADDING, EDIT_TEXT_PADDING, EDIT_TEXT_PADDING, EDIT_TEXT_PADDING);

            return editText;
        }

        private TextView createContactInfoTextView(final EmployeeContactResponseObject responseObject, final int row/*set tags*/) {

            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.dynamic_text_view_layout, null);

            // Showing the type label as the hint keeps an empty contact identifiable.
            textView.setHint(responseObject.getType().toString(getActivity()));

            // Style
            textView.setTextColor(getResources().getColor(R.color.belratro_blue));
            textView.setHintTextColor(getResources().getColor(android.R.color.darker_gray));
            textView.setBackgroundResource(R.drawable.employee_profile_fragment_edit_text_view_only_background);
            textView.setPadding(EDIT_TEXT_PADDING, EDIT_TEXT_PADDING, EDIT_TEXT_PADDING, EDIT_TEXT_PADDING);
            textView.setTag(row);

            if (responseObject.getValue() != null && responseObject.getValue().length() > 0) {
                textView.setText(responseObject.getValue());
            }

            // Save And return
            mFields.add(textView);
            return textView;
        }



        /** ---------------------------------------------------------------------------------
         * Life Cycle */

        @Override
        public void onResume() {
            // Set Title in toolbar
            ((CalendarListActivity)getActivity()).setToolbarTitle(getActivity().getString(R.string.employee_profile_fragment_title));

            // Resize the window for the keyboard while this fragment is shown
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Resize mode lets the layout shrink above the keyboard so the lower fields stay
            // reachable. onPause switches back to pan mode.
            super.onResume();
        }

        @Override
        public void onPause() {

            // Pan the window for the keyboard again
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            super.onPause();
        }

        /**
         * Only resets the toolbar title, unlike onResume, which also changes the soft-input mode.
         */
        @Override
        public void onFragmentResume() {
            // Set Title in toolbar
            ((CalendarListActivity)getActivity()).setToolbarTitle(getActivity().getString(R.string.employee_profile_fragment_title));
        }

}
