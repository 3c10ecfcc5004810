/*
 * Shows a list of strings in a multiple-choice dialog when the spinner is tapped, and keeps the
 * ticks in a boolean array parallel to the items. Every change to items or ticks goes through
 * updateShownText, which rewrites the adapter's single row as the ticked items joined by commas.
 * setItems sizes and clears the tick array, so it must come before any position is selected. The
 * listener receives the ticked positions whenever the dialog is dismissed.
 */
package gr.belbefen.android.utils.controls.multiselectspinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner whose click opens a multiple-choice dialog. The spinner shows the chosen items joined
 * by commas, and the listener gets the chosen positions when the dialog closes.
 */
public class MultiSelectSpinner extends Spinner {

    public interface OnSelectionEndedListener {
        void OnSelectionEnded(List<Integer> selectedPositions);
    }

    /**
     * Both arrays start empty, so updateShownText loops zero times when the constructor reaches it
     * before setItems; setItems keeps the two lengths equal.
     */
    private String[] mItems = new String[0];
    private boolean[] mSelection = new boolean[0];
    private ArrayAdapter<String> mAdapter;
    private OnSelectionEndedListener mOnSelectionEndedListener;

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDropDownViewResource(context, android.R.layout.simple_spinner_item);
    }

    public void setItems(List<String> items) {
        mItems = items.toArray(new String[0]);
        mSelection = new boolean[mItems.length];
        updateShownText();
    }

    public void setSelectedItems(List<Integer> positions) {
        Arrays.fill(mSelection, false);
        for (int position : positions) {
            // A position outside the items throws ArrayIndexOutOfBoundsException after the earlier
            // ticks are already cleared; a duplicate position ticks the same slot twice.
            mSelection[position] = true;
        }
        updateShownText();
    }

    /**
     * The chosen positions in ascending order.
     */
    public List<Integer> getSelectedIndicies() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < mSelection.length; i++) {
            if (mSelection[i]) {
                selected.add(i);
            }
        }
        return selected;
    }

    public void clearSelections() {
        Arrays.fill(mSelection, false);
        updateShownText();
    }

    /**
     * Sets the layout, with a TextView root, that shows the chosen items in the spinner.
     */
    public void setDropDownViewResource(Context context, int layoutRes) {
        // Each call makes a new empty adapter and refills it at once, so the shown text survives
        // the swap.
        mAdapter = new ArrayAdapter<>(context, layoutRes);
        setAdapter(mAdapter);
        updateShownText();
    }

    public void setOnSelectionEndedListener(OnSelectionEndedListener listener) {
        mOnSelectionEndedListener = listener;
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(mItems, mSelection, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mSelection[which] = isChecked;
                        updateShownText();
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mOnSelectionEndedListener != null) {
                            mOnSelectionEndedListener.OnSelectionEnded(getSelectedIndicies());
                        }
                    }
                })
                .show();
        // Returning true without calling the Spinner's own performClick keeps its drop-down list
        // from opening.
        return true;
    }

    /**
     * The adapter holds a single row: the chosen items, comma separated.
     */
    private void updateShownText() {
        StringBuilder text = new StringBuilder();
        // For items A, B, C with ticks true, false, true, the row becomes "A, C"; a separator goes
        // before every chosen item but the first.
        for (int i = 0; i < mItems.length; i++) {
            if (mSelection[i]) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(mItems[i]);
            }
        }
        mAdapter.clear();
        mAdapter.add(text.toString());
    }
}
