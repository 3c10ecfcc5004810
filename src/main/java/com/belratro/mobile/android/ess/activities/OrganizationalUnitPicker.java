/*
 * Dialog fragment whose view is only the inflated validation_dialog_fragment_layout, not attached
 * to the container; it adds no behavior of its own.
 */
package com.belratro.mobile.android.ess.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;

public class OrganizationalUnitPicker extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.validation_dialog_fragment_layout, container, false);
    }
}
