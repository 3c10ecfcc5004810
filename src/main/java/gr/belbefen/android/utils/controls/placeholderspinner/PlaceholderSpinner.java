package gr.belbefen.android.utils.controls.placeholderspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner meant to hold a PlaceholderSpinnerAdapter, which shows a placeholder row at position 0
 * until an item is chosen.
 */
public class PlaceholderSpinner extends Spinner {

    public PlaceholderSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
