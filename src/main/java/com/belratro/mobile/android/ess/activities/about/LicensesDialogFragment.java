/*
 * Shows the bundled licenses.txt asset as text in a full-screen dialog with an OK button.
 * onCreateView reads the whole asset into the text view, and onStart stretches the window to the
 * screen. onDismiss tells the optional listener before passing on to the superclass, which is how
 * the About screen enables its entries again.
 */
package com.belratro.mobile.android.ess.activities.about;

import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;

import java.io.IOException;
import java.io.InputStream;

public class LicensesDialogFragment extends DialogFragment {

    private TextView licensesTextView;
    private TextView okButton;

    private onLicensesDialogFragmentDismissListener licensesDialogFragmentDismissListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.licenses_dialog_fragment, container);

        // Must run before the dialog content is set, because a window feature can't be requested
        // afterwards.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        licensesTextView = (TextView) view.findViewById(R.id.licenses_dialog_fragment_textView);
        okButton = (TextView) view.findViewById(R.id.licenses_dialog_fragment_ok_button);

        showLicenses();

        okButton.setOnClickListener(new View.OnClickListener() {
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
            // Match-parent on both axes makes the dialog fill the screen instead of wrapping its
            // content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void showLicenses() {
        AssetManager assetManager = getActivity().getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open("licenses.txt");
            // available() is taken as the full size of the asset. The bytes are read in one call
            // and then decoded with the platform default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            String text = new String(buffer);

            licensesTextView.setText(text);
        } catch (IOException e) {
            licensesTextView.setText(getString(R.string.licenses_dialog_fragment_textView_empty));
            e.printStackTrace();
        }
    }

    public void setOnLicensesDialogFragmentDismissListener(onLicensesDialogFragmentDismissListener listener) {
        licensesDialogFragmentDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Notifying here covers the OK button and every other way the dialog is dismissed.
        if (licensesDialogFragmentDismissListener != null) {
            licensesDialogFragmentDismissListener.onLicensesDialogFragmentDismiss();
        }
        super.onDismiss(getDialog());
    }

    public interface onLicensesDialogFragmentDismissListener {
        void onLicensesDialogFragmentDismiss();
    }

}
