package gr.belbefen.android.utils.controls.placeholderspinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Wraps a spinner adapter behind a placeholder row. Position 0 is the placeholder, showing the
 * placeholder text in the placeholder layout, and position i is the wrapped item i - 1. The
 * placeholder cannot be picked from the drop-down, where its row is empty.
 */
public class PlaceholderSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private final SpinnerAdapter mAdapter;
    private final int mPlaceholderLayoutRes;
    private final String mPlaceholderText;
    private final Context mContext;

    public PlaceholderSpinnerAdapter(SpinnerAdapter spinnerAdapter, int placeholderLayoutRes, String placeholderText, Context context) {
        mAdapter = spinnerAdapter;
        mPlaceholderLayoutRes = placeholderLayoutRes;
        mPlaceholderText = placeholderText;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mAdapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : mAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? -1 : mAdapter.getItemId(position - 1);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    // Views are never recycled between the placeholder and the wrapped rows, since they differ.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            View view = LayoutInflater.from(mContext).inflate(mPlaceholderLayoutRes, parent, false);
            TextView textView = (TextView) (view instanceof TextView ? view : view.findViewById(android.R.id.text1));
            textView.setText(mPlaceholderText);
            return view;
        }
        return mAdapter.getView(position - 1, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return new View(mContext);
        }
        return mAdapter.getDropDownView(position - 1, null, parent);
    }

    // The wrapped adapter's change notices reach the spinner directly.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }
}
