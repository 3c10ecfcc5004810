/*
 * Wraps ArrayAdapter with one extra placeholder row, drawn as "  -  ", in front of the real items,
 * which moves every real item down by one position. getCount, getItem and getPosition translate
 * between adapter positions and backing indices. getView and getDropDownView draw the placeholder
 * themselves and pass every other row to ArrayAdapter. PreferenceFormSpinner's position mapping
 * assumes exactly this one-row offset.
 */
package com.belratro.mobile.android.ess.activities.preferenceforms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.requests.responseobjects.ValueSetDefinitionValueOption;

import java.util.List;

public class PreferenceFormSpinnerAdapter<T> extends ArrayAdapter<T> {

    /**
     * The layout id is kept so the placeholder row can inflate the same layout as ordinary rows.
     */
    private int mResource;

    public PreferenceFormSpinnerAdapter(Context context, int resource) {
        super(context, resource);
        mResource = resource;
    }

    public PreferenceFormSpinnerAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        mResource = resource;
    }

    public PreferenceFormSpinnerAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
        mResource = resource;
    }

    public PreferenceFormSpinnerAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
        mResource = resource;
    }

    public PreferenceFormSpinnerAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        mResource = resource;
    }

    public PreferenceFormSpinnerAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        mResource = resource;
    }

    // One extra leading row serves as the empty placeholder entry.
    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    /**
     * Example: backing [A, B] gives a count of 3, getItem(0) is null, getItem(1) is A and
     * getItem(2) is B.
     */
    @Override
    public T getItem(int position) {
        return position == 0 ? null : super.getItem(position - 1);
    }

    @Override
    public int getPosition(T item) {
        // ArrayAdapter returns -1 for an item it does not hold, so a missing item maps to 0, the
        // placeholder position.
        return super.getPosition(item) + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mResource, parent, false);
            }


            // The layout must contain android.R.id.text1, the same view ArrayAdapter binds.
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText("  -  ");
            // The color is set on every bind because a recycled view keeps whatever color its
            // previous row gave it.
            textView.setTextColor(getContext().getResources().getColor(R.color.preference_form_editor_fragment_spinner_item_color));
            textView.setSelected(true);

            return convertView;
        } else {
            // ArrayAdapter's getView looks the item up through the overridden getItem, so the
            // shifted position still binds the right element.
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setSelected(true);

            T item = getItem(position);
            // Options whose getIsEnabled is false are drawn in the disabled color. Every other
            // item, of any type, gets the normal color.
            if (item instanceof ValueSetDefinitionValueOption && !((ValueSetDefinitionValueOption) item).getIsEnabled()) {
                textView.setTextColor(getContext().getResources().getColor(R.color.preference_form_editor_fragment_spinner_disabled_item_color));
            } else {
                textView.setTextColor(getContext().getResources().getColor(R.color.preference_form_editor_fragment_spinner_item_color));
            }

            return view;
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mResource, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            // Only the text is set for the placeholder in the drop-down list; its color is left as
            // the layout gives it.
            textView.setText("  -  ");

            return convertView;
        } else {
            // Like getView, this resolves the row through the overridden getItem, so the offset
            // still holds.
            return super.getDropDownView(position, convertView, parent);
        }
    }
}
