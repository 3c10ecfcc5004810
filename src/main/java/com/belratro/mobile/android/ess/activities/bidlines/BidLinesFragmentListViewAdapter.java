/*
 * Flattens a list of bid line groups into one list of rows, where each group gives a header row
 * followed by its bid lines. The header positions are computed once in the constructor and then
 * drive everything else: view type, enabled state, mapping a flat position to a group and index,
 * and the nearest headers that bound a drag. drop moves a line within its group without changing
 * group sizes, so those positions stay valid; any other change to the groups needs a new adapter.
 * getView binds a line row's title, details-arrow click and checked state, and a header row's
 * title.
 */
package com.belratro.mobile.android.ess.activities.bidlines;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.datamodel.BidLine;
import com.belratro.mobile.android.ess.datamodel.BidLineGroup;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class BidLinesFragmentListViewAdapter extends ArrayAdapter<BidLineGroup> implements DragSortListView.DropListener {

    /**
     * View type ids. Together with getViewTypeCount returning 2, the list passes getView only a
     * recycled view of the matching kind.
     */
    private final static int GROUP_SEPARATOR = 0;
    private final static int GROUP_ITEM = 1;

    private LayoutInflater mInflater;
    private List<BidLineGroup> bidLinesGroups;
    /**
     * Flat positions of the header rows, in ascending order. For groups of 3 and 2 lines this is
     * [0, 4].
     */
    private List<Integer> separatorPositions;

    // Listener for bid line details button click
    private OnBidLineDetailsArrowClickedListener mBidLineDetailsArrowClickedListener;

    public BidLinesFragmentListViewAdapter(Context context,
                                           List<BidLineGroup> groups) {

        // Resource 0 is passed because getView inflates its own layouts.
        super(context, 0, groups);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bidLinesGroups = groups;

        separatorPositions = new ArrayList<Integer>();

        if (groups.size() > 0) {

            // Each header follows the previous header and that group's lines, so sizes 3 and 2
            // give headers at 0 and 4, covering rows 0 to 6. For an empty list no headers are
            // added.
            for (int i = 0, pos = 0; i < groups.size(); i++) {

                separatorPositions.add(pos);
                pos += 1 + groups.get(i).getBidLines().size();
            }
        }
    }

    public static interface OnBidLineDetailsArrowClickedListener {
        public void OnBidLineDetailsArrowClicked(BidLine bidLine);
    }

    /**
     * Both from and to are converted with the group of from, so a valid move needs both rows in
     * one group, as the controller's clamping enforces. With headers [0, 4], moving from 1 to 3
     * removes index 0 and then inserts at index 2, the end of the now two-line list.
     */
    @Override
    public void drop(int from, int to) {

        if (from == to) return;

        // Get group number for dragged position
        int groupNumber = getGroupNumberForItemPosition(from);

        // Remove dragged bid line item from its group
        BidLine item = bidLinesGroups.get(groupNumber).getBidLines()
                .remove(from - getSeparatorPositions().get(groupNumber) - 1);

        // Insert dropped item into the same group at drop position
        bidLinesGroups.get(groupNumber).getBidLines()
                .add(to - getSeparatorPositions().get(groupNumber) - 1, item);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;

        for (int groupIndex = 0; groupIndex < bidLinesGroups.size(); groupIndex++) {
            count += bidLinesGroups.get(groupIndex).getBidLines().size();
        }

        // One row per bid line plus one header per group, so groups of 3 and 2 give 7 rows.
        return count + bidLinesGroups.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled, so onItemClick in the fragment only receives line rows.
        return !separatorPositions.contains(position);
    }

    public List<Integer> getSeparatorPositions() {
        return separatorPositions;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        if (separatorPositions.contains(position)) {

            return GROUP_SEPARATOR;
        }

        return GROUP_ITEM;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    /**
     * Returns the header of the group that holds position, found as the header just before the
     * first header greater than position, or the last header when position lies past it. With [0,
     * 4], position 2 gives 0 and position 5 gives 4. An empty list gives -1.
     */
    public int getCloserSeparatorPositionUp(int position) {

        for (int i = 0; i < separatorPositions.size(); i++) {

            if (separatorPositions.get(i) > position) {

                return separatorPositions.get(i - 1);
            } else if ((separatorPositions.get(i) < position) && (i == separatorPositions.size() - 1)) {

                return separatorPositions.get(i);
            }
        }

        return -1;
    }

    /**
     * Returns the first header after position, which is the next group's header. With [0, 4],
     * position 2 gives 4, and position 5 gives -1 because the last group has no header below it.
     */
    public int getCloserSeparatorPositionDown(int position) {

        for (int i = 0; i < separatorPositions.size(); i++) {

            if (separatorPositions.get(i) > position) {

                return separatorPositions.get(i);
            }
        }

        return -1;
    }

    /**
     * Uses the same scan as getCloserSeparatorPositionUp but returns the header's index in the
     * list, which is the group number. With [0, 4], position 2 gives 0 and position 5 gives 1.
     */
    public int getGroupNumberForItemPosition(int position) {

        for (int i = 0; i < separatorPositions.size(); i++) {

            if (separatorPositions.get(i) > position) {

                return separatorPositions.indexOf(separatorPositions.get(i - 1));
            } else if ((separatorPositions.get(i) < position) && (i == separatorPositions.size() - 1)) {

                return separatorPositions.indexOf(separatorPositions.get(i));
            }
        }

        return -1;
    }

    /**
     * The index within the group counts rows after that group's header, so position 2 under header
     * 0 is index 1.
     */
    public BidLine getBidLineItem(int position) {
        int group = getGroupNumberForItemPosition(position);
        int index = position - separatorPositions.get(group) - 1;

        return bidLinesGroups.get(group).getBidLines().get(index);
    }

    public BidLineGroup getBidLineGroup(int position) {
        // Meant for header rows: indexOf turns the header's flat position into its group index, so
        // with [0, 4] position 4 gives group 1.
        return bidLinesGroups.get(separatorPositions.indexOf(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final ViewGroup parentViewGroup = parent;
        int type = getItemViewType(position);


        // Line rows also push the line's selected flag into the list's checked state, which relies
        // on the parent being the DragSortListView.
        if (type == GROUP_ITEM) {

            // Get current bidLine item
            final BidLine bidLine = getBidLineItem(position);

            // ViewHolder reference
            BidLineItemViewHolder bidLineItemViewHolder;

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.bid_lines_fragment_bid_line_listview_item_layout, null);

                // Create ViewHolder of laid view and insert into view for later use
                bidLineItemViewHolder = new BidLineItemViewHolder(convertView);
                convertView.setTag(bidLineItemViewHolder);
            } else {

                // A recycled view reaches this branch only when it has the same view type, so its
                // tag already holds a line view holder.
                bidLineItemViewHolder = (BidLineItemViewHolder) convertView.getTag();
            }

            // Set title of bidLine item
            bidLineItemViewHolder.titleTextView.setText(bidLine.getName());

            // If details arrow clicked, listener is notified to show bid line details
            bidLineItemViewHolder.detailsImageView.setTag(position);
            // A new listener is attached on every bind because a recycled row may now show a
            // different line. The listener captures the line bound now.
            bidLineItemViewHolder.detailsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mBidLineDetailsArrowClickedListener != null) {

                        mBidLineDetailsArrowClickedListener.OnBidLineDetailsArrowClicked(bidLine);
                    }
                }
            });

            ((DragSortListView) parentViewGroup).setItemChecked(position, bidLine.isSelected());
        }

        if (type == GROUP_SEPARATOR) {

            // Get current bid line group
            final BidLineGroup bidLineGroup = getBidLineGroup(position);

            // ViewHolder reference
            BidLineGroupViewHolder bidLineGroupViewHolder;

            if (convertView == null) {

                // Inflate view
                convertView = mInflater.inflate(R.layout.bid_lines_fragment_bid_lines_group_listview_item, null);

                // Create ViewHolder of laid view and insert into view for later use
                bidLineGroupViewHolder = new BidLineGroupViewHolder(convertView);
                convertView.setTag(bidLineGroupViewHolder);
            } else {

                bidLineGroupViewHolder = (BidLineGroupViewHolder) convertView.getTag();
            }

            // Set group name on title
            bidLineGroupViewHolder.titleTextView.setText(bidLineGroup.toString());
        }

        return convertView;
    }

    // ViewHolder for bid line items
    private static class BidLineItemViewHolder {
        public TextView titleTextView;
        public ImageView detailsImageView;

        public BidLineItemViewHolder(View view) {
            titleTextView = (TextView) view.findViewById(R.id.bid_lines_listview_item_title_textview);
            detailsImageView = (ImageView) view.findViewById(R.id.bid_lines_listview_item_details_image_button);
        }
    }

    // ViewHolder for bid line group separators
    private static class BidLineGroupViewHolder {
        public TextView titleTextView;

        public BidLineGroupViewHolder(View view) {
            titleTextView = (TextView) view.findViewById(R.id.bid_lines_fragment_bid_lines_group_listview_item_title_textView);
        }
    }

    /**
     * With no listener set, taps on the details arrow do nothing.
     */
    public void setOnBidLineDetailsArrowClickedListener(OnBidLineDetailsArrowClickedListener onBidLineDetailsArrowClickedListener) {

        mBidLineDetailsArrowClickedListener = onBidLineDetailsArrowClickedListener;
    }

}
