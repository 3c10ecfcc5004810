/*
 * Adapts a list of EmployeeLeaveType entries to ListView rows, inflating one cell layout per row
 * and caching its child views in a ViewHolder kept as the view's tag. getView always shows the
 * leave type name. When a balance text exists, it also shows a second line and pins the name to
 * the bottom of a shorter title area; otherwise it hides the second line and centres the name in
 * the full row height. Each row's checkable layout mirrors the ListView's checked state for that
 * position, and one shared flag set through listIsChechable decides whether rows are enabled.
 */
package com.belratro.mobile.android.ess.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.datamodel.EmployeeLeaveType;

import java.util.List;

public class LeaveTypesArrayAdapter extends ArrayAdapter<EmployeeLeaveType> {

    private LayoutInflater layoutInflater;
    private boolean listIsChechable = true;

    public LeaveTypesArrayAdapter(Context context, List<EmployeeLeaveType> types) {
        // Passes 0 as the layout resource because getView inflates its own cell layout, so the
        // base class never builds row views itself.
        super(context, 0, types);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmployeeLeaveType entry = getItem(position);

        ViewHolder holder = null;
        // Re-use existing view if one is provided.
        if (convertView == null) {
            // No re-usable view was provided, so create a new one, and set its view holder.
            convertView = layoutInflater.inflate(R.layout.list_cell_for_leave_types_plus_balance, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A re-usable view was provided, so reuse its view holder.
            holder = (ViewHolder) convertView.getTag();
        }

        // Update the view holder.
        holder.firstLineTextView.setText(entry.getLeaveTypeName());
        // Only null selects the single-line layout; an empty balance string still counts as
        // present and gets the two-line layout with empty subtitle text.
        String balanceText = entry.getLeaveTypeBalanceText();
        if (balanceText != null) {
            holder.secondineTextView.setText(balanceText);
            holder.secondineTextView.setVisibility(View.VISIBLE);

            holder.firstLineTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            // Gravity, visibility and layout params are set on every bind, not only after
            // inflating, because a recycled view may still carry the other variant's settings.
            holder.firstLineTextView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.list_cell_for_leave_types_plus_balance_row_title_height)));

        } else {
            holder.secondineTextView.setText("");
            holder.secondineTextView.setVisibility(View.GONE);

            holder.firstLineTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            holder.firstLineTextView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.list_cell_for_leave_types_plus_balance_row_height)));
        }
        // Make the inflated view highlight when checked
        ListView lv = (ListView) parent;
        // Casting the parent requires this adapter to be attached to a ListView; any other parent
        // type throws ClassCastException here.
        holder.layout.setChecked(lv.isItemChecked(position));

        return convertView;
    }

    /**
     * ViewHolder class. Is used for performence improvement.
     */
    private static class ViewHolder
    {
        public TextView firstLineTextView;
        public TextView secondineTextView;
        public CheckableRelativeLayout layout;

        /**
         * Looks up the three child views once per inflated row, so later binds of a recycled row
         * skip findViewById.
         */
        public ViewHolder(View root)
        {
            firstLineTextView = (TextView)root.findViewById(R.id.list_cell_for_leave_types_plus_balance_title_textView);
            secondineTextView = (TextView)root.findViewById(R.id.list_cell_for_leave_types_plus_balance_subtitle_textView);
            layout = (CheckableRelativeLayout)root.findViewById(R.id.list_cell_for_leave_types_plus_balance_relative_layout);
        }

    }

    @Override
    public boolean isEnabled(int position)
    {
        // Returns the same flag for every position, so all rows become enabled or disabled
        // together.
        return listIsChechable;
    }

    public void listIsChechable(boolean val) {
        listIsChechable = val;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each position instead of treating
        // every row as enabled.
        return false;
    }

    @Override
    public long getItemId(int position) {
        // An id is simply the current index, so it names whatever entry sits at that position.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
