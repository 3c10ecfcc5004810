/*
 * Supplies rows for a list of calendar event types, each drawn with the platform's multiple-choice
 * row layout. getView reuses recycled rows through a holder kept in the view tag. It inflates and
 * pads a row only when there is none to recycle, then sets the item's text and a gray colour.
 */
package com.belratro.mobile.android.ess.activities.teamactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.requests.responseobjects.CalendarEventType;

import java.util.ArrayList;
import java.util.List;

class EventTypesListAdapter extends ArrayAdapter<CalendarEventType> {

    /**
     * Caches the row's text view so recycled rows skip findViewById.
     */
    static class EventHolder {
        TextView titleTextView;
    }

    /**
     * A single row kind, so getViewTypeCount returns 1.
     */
    public enum RowType {
        LIST_ITEM;
    }



    private List<CalendarEventType> mItems = new ArrayList<CalendarEventType>();
    private Context mContext;

    public EventTypesListAdapter(Context context, List<CalendarEventType> items) {
        super(context, android.R.layout.simple_list_item_multiple_choice, items);
        this.mContext = context;
        // getView indexes this list directly by position; it is the same list handed to the
        // superclass constructor.
        this.mItems = items;
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View rowView = convertView;

        EventHolder holder;
        CalendarEventType rowItem = mItems.get(position);
        if (convertView == null) {
        	// The platform multiple-choice layout gives its text view the id android.R.id.text1.
        	rowView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
            holder = new EventHolder();
            holder.titleTextView = (TextView) rowView.findViewById(android.R.id.text1);
            // Padding is applied only when a row is first inflated; recycled rows keep the padding
            // they already have.
            rowView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.team_activity_filters_fragment_list_items_padding), 
            		getContext().getResources().getDimensionPixelSize(R.dimen.team_activity_filters_fragment_list_items_padding), 
            		getContext().getResources().getDimensionPixelSize(R.dimen.team_activity_filters_fragment_list_items_padding), 
            		getContext().getResources().getDimensionPixelSize(R.dimen.team_activity_filters_fragment_list_items_padding));
            rowView.setTag(holder);
        }
        else {
            holder = (EventHolder) rowView.getTag();
        }

        
        // The title is the item's toString output, so changing that method changes what each row
        // shows.
        holder.titleTextView.setText(rowItem.toString());
        // Colour is reset on every bind, so a recycled row matches a new one.
        holder.titleTextView.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
        
        return rowView;
    }
}
