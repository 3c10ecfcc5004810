/*
 * Shows validation results in a dialog and reports the user's choice back through a listener.
 * onCreateView reads the method list and the highest error level from the arguments bundle. It
 * uses that level to pick the title, the button texts and which views stay visible. It then fills
 * a container with one name row per method, each followed by that method's messages. Both button
 * handlers switch on the same stored level, send a result code and an annotation to the listener,
 * and dismiss the dialog. onStart sizes the window relative to the screen, and the listener must
 * be set before a button is pressed for the result to be delivered.
 */
package com.belratro.mobile.android.ess.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.constants.ESSConstants;
import com.belratro.mobile.android.ess.datamodel.ValidationMethod;

import java.util.ArrayList;

public class ValidationDialogFragment extends DialogFragment {
    /**
     * Result codes handed to the listener; the click handlers here send only the not-passed and
     * passed values.
     */
    public static int VALIDATION_RESULT_NOT_PASSED = 0;
    public static int VALIDATION_RESULT_PASSED = 1;
    public static int VALIDATION_RESULT_CANNOT_PASSED = 2;

    /**
     * Filled from the "validationMethods" parcelable list in the arguments; each entry supplies a
     * name and a list of message strings.
     */
    private ArrayList <ValidationMethod> validationMethods;

    private OnValidationDialogFragmentDismissListener validationDialogFragmentDismissListener;

    private Button mLeftButton;
    private Button mRightButton;
    private TextView titleTextView;
    private EditText annotationEditText;
    private LinearLayout constraintsLinearLayout;

    /**
     * Highest error level from the arguments. It decides the dialog's texts in onCreateView, and,
     * as the raw numbers 2, 3 or 4, it decides the branch each click handler takes; any other
     * value makes a click do nothing.
     */
    private int topErrorLevel;

    public interface OnValidationDialogFragmentDismissListener {
        /**
         * result is one of the VALIDATION_RESULT codes; annotation is the typed note for a
         * submitted warning and an empty string in every other case.
         */
        void OnValidationDialogFragmentDismiss(int result, String annotation);
    }

    @Nullable
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.validation_dialog_fragment_layout, container, false);

        // A transparent window background lets the inflated layout's own background and the
        // padding set below show around the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Window features must be requested before the dialog's content is installed, so this call
        // stays here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        int padding = getResources().getDimensionPixelOffset(R.dimen.validation_dialog_fragment_dialog_padding);

        view.setPadding(padding, padding, padding, padding);

        if (getArguments() != null) {

            validationMethods = new ArrayList <> ();

            validationMethods = getArguments().getParcelableArrayList("validationMethods");
            // getInt yields 0 when the key is absent, which matches neither branch below and
            // leaves the texts and visibility as the layout defines them.
            topErrorLevel = getArguments().getInt("topErrorLevel");

            titleTextView = view.findViewById(R.id.validation_dialog_fragment_title_textView);
            mLeftButton = view.findViewById(R.id.validation_dialog_fragment_save_button);
            mRightButton = view.findViewById(R.id.validation_dialog_fragment_cancel_button);
            annotationEditText = view.findViewById(R.id.validation_dialog_fragment_annotation_edit_text);
            constraintsLinearLayout = view.findViewById(R.id.validation_dialog_fragment_constraints_linear_layout);

            // Levels 3 and 4 block saving; level 2 is a warning that can be submitted
            if ((topErrorLevel == ESSConstants.VALIDATION_METHOD_ERROR_LEVEL_ERROR) || (topErrorLevel == ESSConstants.VALIDATION_METHOD_ERROR_LEVEL_CRITICAL_ERROR)) {

                // Hiding the save button and the note field leaves one button, relabelled OK, so
                // the user can only acknowledge the errors.
                mLeftButton.setVisibility(View.GONE);
                annotationEditText.setVisibility(View.GONE);
                titleTextView.setText(getString(R.string.validation_dialog_fragment_title));
                mRightButton.setText(getString(R.string.validation_dialog_fragment_OK_button_text));

            } else if (topErrorLevel == ESSConstants.VALIDATION_METHOD_ERROR_LEVEL_WARNING) {

                // For a warning both buttons stay visible: the right one submits with the note and
                // the left one cancels.
                titleTextView.setText(getString(R.string.validation_dialog_fragment_warning_title));
                mRightButton.setText(getString(R.string.validation_dialog_fragment_submit_button_text));
                mLeftButton.setText(getString(R.string.validation_dialog_fragment_cancel_button_text));

            }

            // Rows are appended in list order, with each method's name row followed by one row per
            // message. With two methods holding 1 and 3 messages, the container gets 1 + 1 + 1 + 3
            // = 6 rows.
            for (int i = 0; i < validationMethods.size(); i++) {

                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.validation_dialog_constraint_title, container);
                TextView titleTextView = linearLayout.findViewById(R.id.validation_dialog_constraint_title_textView);
                titleTextView.setText(validationMethods.get(i).getValidationMethodName());

                constraintsLinearLayout.addView(linearLayout);

                for (int j = 0; j < validationMethods.get(i).getMessages().size(); j++) {

                    LinearLayout linearLayoutDetail = (LinearLayout) inflater.inflate(R.layout.validation_dialog_constraint_details, container);
                    TextView detailTextView = linearLayoutDetail.findViewById(R.id.validation_dialog_constraint_details_textView);
                    detailTextView.setText(validationMethods.get(i).getMessages().get(j));

                    constraintsLinearLayout.addView(linearLayoutDetail);

                }

            }

        }

        // For level 2 the right button reports PASSED together with the annotation text. For
        // levels 3 and 4 it reports NOT_PASSED with an empty note and closes the dialog.
        mRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (topErrorLevel) {

                    case 2 : {

                        if (validationDialogFragmentDismissListener != null) {
                            // The annotation field's text is passed along with the result.
                            validationDialogFragmentDismissListener.OnValidationDialogFragmentDismiss(VALIDATION_RESULT_PASSED, annotationEditText.getText().toString());

                            dismiss();

                        }

                        break;

                    }

                    case 3 : {

                        if (validationDialogFragmentDismissListener != null) {
                            validationDialogFragmentDismissListener.OnValidationDialogFragmentDismiss(VALIDATION_RESULT_NOT_PASSED, "");
                        }

                        dismiss();

                        break;

                    }

                    case 4 : {

                        if (validationDialogFragmentDismissListener != null) {
                            validationDialogFragmentDismissListener.OnValidationDialogFragmentDismiss(VALIDATION_RESULT_NOT_PASSED, "");
                        }

                        dismiss();

                        break;

                    }

                }

            }

        });

        // For levels 2, 3 and 4 the left button reports NOT_PASSED with an empty note and closes,
        // so it acts as cancel.
        mLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (topErrorLevel) {

                    case 3 : {

                        if (validationDialogFragmentDismissListener != null) {
                            validationDialogFragmentDismissListener.OnValidationDialogFragmentDismiss(VALIDATION_RESULT_NOT_PASSED, "");
                        }

                        dismiss();

                        break;

                    }

                    case 4 : {

                        if (validationDialogFragmentDismissListener != null) {
                            validationDialogFragmentDismissListener.OnValidationDialogFragmentDismiss(VALIDATION_RESULT_NOT_PASSED, "");
                        }

                        dismiss();

                        break;

                    }

                    case 2 : {

                        if (validationDialogFragmentDismissListener != null) {
                            validationDialogFragmentDismissListener.OnValidationDialogFragmentDismiss(VALIDATION_RESULT_NOT_PASSED, "");
                        }

                        dismiss();

                        break;

                    }

                }

            }

        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is embedded as a plain view instead of shown as a
        // dialog, so there is no window to size.
        if (getDialog() == null) {
            return;
        } else {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            // Sizes the window to 90% of the screen width and 40% of its height, with the float
            // products truncated to int. On a 1080 × 2340 px display this gives 972 × 936 px.
            getDialog().getWindow().setLayout((int) ((float) width * 0.9f), (int) ((float) height * 0.4f));
        }
    }

    /**
     * Stores a single listener; a later call replaces the earlier one, and passing null stops
     * results from being delivered.
     */
    public void setOnValidationDialogFragmentDismissListener(OnValidationDialogFragmentDismissListener listener) {
        validationDialogFragmentDismissListener = listener;
    }

}
