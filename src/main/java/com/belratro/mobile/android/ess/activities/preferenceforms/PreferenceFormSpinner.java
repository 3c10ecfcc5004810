package com.belratro.mobile.android.ess.activities.preferenceforms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner meant for an adapter whose position 0 is a placeholder row, as
 * PreferenceFormSpinnerAdapter provides. setSelection is not overridden, so it still takes raw
 * adapter positions.
 */
public class PreferenceFormSpinner extends AppCompatSpinner {

    private boolean mOpeningPopup;

    public PreferenceFormSpinner(Context context) {
        super(context);
    }

    public PreferenceFormSpinner(Context context, int mode) {
        super(context, mode);
    }

    public PreferenceFormSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceFormSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // The popup is built while performClick runs and reads the raw adapter position then.
    @Override
    public boolean performClick() {
        mOpeningPopup = true;
        try {
            return super.performClick();
        } finally {
            mOpeningPopup = false;
        }
    }

    // Position 0 is the empty placeholder entry, so it reports as no selection, except while the
    // popup is being opened, when the raw adapter position is reported.
    @Override
    public int getSelectedItemPosition() {
        if (mOpeningPopup) {
            return super.getSelectedItemPosition();
        }
        // Example: raw position 3 is reported as 2.
        return super.getSelectedItemPosition() == 0 ? -1 : super.getSelectedItemPosition() - 1;
    }

    @Override
    public Object getSelectedItem() {
        SpinnerAdapter adapter = getAdapter();
        int position = getSelectedItemPosition();
        // The placeholder was already removed from position, so one is added back for the adapter
        // lookup. A position of -1 yields null.
        if (adapter != null && adapter.getCount() > 0 && position >= 0) {
            return adapter.getItem(position + 1);
        }
        return null;
    }
}
