/*
 * Binds a list of packaged job swaps to two-part list rows: each row shows the first and second
 * swap entry of one package in the A and B halves of a double event cell. getView inflates or
 * recycles the row, resets each half's arrow, connector views and title padding, then fills hour,
 * date, title and type from the entry's event and picks a label and status colour by event type.
 * setArrowIndicator picks the day-crossing arrow, and timeToString reads an entry's time text;
 * both read from the same mListItems list that the constructor stores.
 */
package com.belratro.mobile.android.ess.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListEventCellStatusView;
import com.belratro.mobile.android.ess.constants.ESSConstants;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.requests.responseobjects.JobSwapResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.PackagedJobSwapResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import java.util.ArrayList;
import java.util.List;

public class PackagedJobSwapAdapter extends BaseAdapter{

    protected LayoutInflater inflater;
    protected Context cxt;
    /**
     * Starts as an empty list, but the constructor replaces it with whatever the caller passes,
     * including null; getCount treats null as zero rows.
     */
    protected List<PackagedJobSwapResponse> mListItems = new ArrayList<PackagedJobSwapResponse>();


    /**
     * Keeps a reference to the caller's list, so later changes to that list show after
     * notifyDataSetChanged; the inflater comes from the same context.
     */
    public PackagedJobSwapAdapter(Context cxt, List<PackagedJobSwapResponse> mListItems)
    {
        this.cxt = cxt;
        this.mListItems = mListItems;
        inflater = LayoutInflater.from(cxt);
    }

    @Override
    public int getCount() {
        return mListItems == null ? 0 : mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not stay tied to a package when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v  = convertView;

        // Inflates only when no recycled row is offered; a reused row still carries the texts,
        // visibility and padding of what it showed before, which is why each half resets its views
        // below.
        if (convertView == null)
        {
            v = inflater.inflate(R.layout.calendar_list_double_event_cell_layout, null, false);
        }

        // There is one status indicator for both halves, so the colour set in the B switch
        // replaces the one set for A.
        CalendarListEventCellStatusView statusIndicator = v.findViewById(R.id.calendar_list_event_cell_status_indicator_text_view);
        TextView beforeGR1 = v.findViewById(R.id.calendar_list_event_cell_before_gr_text_view_A);
        TextView afterGR1 = v.findViewById(R.id.calendar_list_event_cell_after_gr_text_view_A);
        TextView titleTextA = v.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
        TextView typeTextA = v.findViewById(R.id.calendar_list_event_cell_type_text_view_A);
        TextView hourTextA = v.findViewById(R.id.calendar_list_event_cell_hour_text_view_A);
        TextView dateTextA = v.findViewById(R.id.calendar_list_event_cell_date_text_view_A);
        TextView ArrowTextA = v.findViewById(R.id.calendar_list_event_cell_arrow_text_view_A);

        TextView beforeGR2 = v.findViewById(R.id.calendar_list_event_cell_before_gr_text_view_B);
        TextView afterGR2 = v.findViewById(R.id.calendar_list_event_cell_after_gr_text_view_B);
        TextView titleTextB = v.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
        TextView typeTextB = v.findViewById(R.id.calendar_list_event_cell_type_text_view_B);
        TextView hourTextB = v.findViewById(R.id.calendar_list_event_cell_hour_text_view_B);
        TextView dateTextB = v.findViewById(R.id.calendar_list_event_cell_date_text_view_B);
        TextView ArrowTextB = v.findViewById(R.id.calendar_list_event_cell_arrow_text_view_B);

        /*
        * First package
        */

        JobSwapResponse jobSwap = mListItems.get(position).getSwapListData().get(0);

        // Each package must hold at least two swap entries: index 0 fills half A here and index 1
        // fills half B below. The connector views stay hidden and the arrow starts invisible so a
        // recycled row never keeps an old arrow.
        beforeGR1.setVisibility(View.GONE);
        afterGR1.setVisibility(View.GONE);
        ArrowTextA.setVisibility(View.INVISIBLE);
        // The title gets the inner cell's left padding by default; the default case below sets it
        // back to zero when no type label is shown.
        titleTextA.setPadding(
                ESSApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.calendar_list_event_inner_cell_title_text_view_padding_right),
                titleTextA.getPaddingTop(),
                titleTextA.getPaddingRight(),
                titleTextA.getPaddingBottom()
        );

        // timeToString looks up the same entry again by row position and index, here 0, and
        // returns the event's own time text.
        hourTextA.setText(timeToString(position, 0));
        dateTextA.setText(jobSwap.getEvent().getLocalDateStringStart());

        // Job, idle and green-room types each show a bold type label, the event's toString as
        // title and their own status colour, and may show a day-crossing arrow; green-room entries
        // reuse the job label and differ from plain jobs only in colour.
        switch (jobSwap.getEvent().getType())
        {
            case ESSConstants.EVENT_TYPE_ASSIGNMENT:
            {
                titleTextA.setText(jobSwap.getEvent().toString());
                typeTextA.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_job_label));
                typeTextA.setTypeface(null, Typeface.BOLD);
                statusIndicator.setStatusColor(ESSApplication.getAppContext().getResources().getColor(R.color.calendar_list_status_green_color));
                // Passes Event.DisplayVerticalOrientation, so that flag's value decides whether
                // the vertical or the horizontal arrow texts are used.
                setArrowIndicator(ArrowTextA, Event.DisplayVerticalOrientation, jobSwap.getEvent());
                break;
            }

            case ESSConstants.EVENT_TYPE_IDLE_ASSIGNMENT:
            {
                titleTextA.setText(jobSwap.getEvent().toString());
                typeTextA.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_idle_label));
                typeTextA.setTypeface(null, Typeface.BOLD);
                statusIndicator.setStatusColor(ESSApplication.getAppContext().getResources().getColor(R.color.calendar_list_status_grey_color));
                setArrowIndicator(ArrowTextA, Event.DisplayVerticalOrientation, jobSwap.getEvent());
                break;
            }

            case ESSConstants.EVENT_TYPE_GREEN_ROOM_ASSIGNMENT:
            {
                titleTextA.setText(jobSwap.getEvent().toString());
                typeTextA.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_job_label));
                typeTextA.setTypeface(null, Typeface.BOLD);
                statusIndicator.setStatusColor(ESSApplication.getAppContext().getResources().getColor(R.color.month_calendar_status_light_green_color));
                setArrowIndicator(ArrowTextA, Event.DisplayVerticalOrientation, jobSwap.getEvent());
                break;
            }

            // Any other type clears the label, drops the title's left padding and uses grey; it
            // makes no arrow call, so the arrow stays invisible from the reset above.
            default:
            {
                typeTextA.setText("");
                titleTextA.setText(jobSwap.getEvent().toString());
                titleTextA.setPadding(
                        0,
                        titleTextA.getPaddingTop(),
                        titleTextA.getPaddingRight(),
                        titleTextA.getPaddingBottom()
                );
                statusIndicator.setStatusColor(ESSApplication.getAppContext().getResources().getColor(R.color.calendar_list_status_grey_color));
                break;
            }
        }

        // Marks the views selected, which a TextView needs before a marquee ellipsis set in its
        // layout will scroll.
        typeTextA.setSelected(true);
        titleTextA.setSelected(true);

        /*
        *   Second package
        */

        jobSwap = mListItems.get(position).getSwapListData().get(1);;

        // Half B repeats the same steps for the entry at index 1 into the B views, so a change to
        // one half's rules needs the same edit in the other.
        beforeGR2.setVisibility(View.GONE);
        afterGR2.setVisibility(View.GONE);
        ArrowTextB.setVisibility(View.INVISIBLE);
        titleTextB.setPadding(
                ESSApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.calendar_list_event_inner_cell_title_text_view_padding_right),
                titleTextB.getPaddingTop(),
                titleTextB.getPaddingRight(),
                titleTextB.getPaddingBottom()
        );

        hourTextB.setText(timeToString(position, 1));
        dateTextB.setText(jobSwap.getEvent().getLocalDateStringStart());

        switch (jobSwap.getEvent().getType())
        {
            case ESSConstants.EVENT_TYPE_ASSIGNMENT:
            {
                titleTextB.setText(jobSwap.getEvent().toString());
                typeTextB.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_job_label));
                typeTextB.setTypeface(null, Typeface.BOLD);
                statusIndicator.setStatusColor(ESSApplication.getAppContext().getResources().getColor(R.color.calendar_list_status_green_color));
                setArrowIndicator(ArrowTextB, Event.DisplayVerticalOrientation, jobSwap.getEvent());
                break;
            }

            case ESSConstants.EVENT_TYPE_IDLE_ASSIGNMENT:
            {
                titleTextB.setText(jobSwap.getEvent().toString());
                typeTextB.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_idle_label));
                typeTextB.setTypeface(null, Typeface.BOLD);
                statusIndicator.setStatusColor(ESSApplication.getAppContext().getResources().getColor(R.color.calendar_list_status_grey_color));
                setArrowIndicator(ArrowTextB, Event.DisplayVerticalOrientation, jobSwap.getEvent());
                break;
            }

            case ESSConstants.EVENT_TYPE_GREEN_ROOM_ASSIGNMENT:
            {
                titleTextB.setText(jobSwap.getEvent().toString());
                typeTextB.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_job_label));
                typeTextB.setTypeface(null, Typeface.BOLD);
                statusIndicator.setStatusColor(ESSApplication.getAppContext().getResources().getColor(R.color.month_calendar_status_light_green_color));
                setArrowIndicator(ArrowTextB, Event.DisplayVerticalOrientation, jobSwap.getEvent());
                break;
            }

            default:
            {
                typeTextB.setText("");
                titleTextB.setText(jobSwap.getEvent().toString());
                titleTextB.setPadding(
                        0,
                        titleTextB.getPaddingTop(),
                        titleTextB.getPaddingRight(),
                        titleTextB.getPaddingBottom()
                );
                statusIndicator.setStatusColor(ESSApplication.getAppContext().getResources().getColor(R.color.calendar_list_status_grey_color));
                break;
            }
        }

        typeTextB.setSelected(true);
        titleTextB.setSelected(true);

        return v;
    }

    /**
     * Reads the event through row position and index within the package rather than taking it
     * directly, so both arguments must be in range for mListItems.
     */
    private String timeToString(int ItemPosition, int IndexInList)
    {
        return mListItems.get(ItemPosition).getSwapListData().get(IndexInList).getEvent().timeToString();
    }

    /**
     * Shows an arrow for events whose getDayDivideOriginType is not Normal: ToNextDay,
     * FromPreviousToNextDay and FromPreviousDay use the down, calendar_arrow_uo_down and up texts
     * when vertical. Normal hides the arrow, and any other value falls to default and leaves the
     * view as getView left it, which is invisible.
     */
    private void setArrowIndicator(TextView arrowTextView, boolean displayVertically, Event event)
    {
        TextView arrowTextA =  arrowTextView;

        if(displayVertically)
        {
            switch (event.getDayDivideOriginType())
            {

                case Normal:{

                    arrowTextA.setVisibility(View.INVISIBLE);
                    break;
                }

                case ToNextDay:
                {
                    arrowTextA.setText(ESSApplication.getAppContext().getString(R.string.calendar_arrow_down));
                    arrowTextA.setVisibility(View.VISIBLE);
                    break;
                }

                case FromPreviousToNextDay:
                {
                    arrowTextA.setText(ESSApplication.getAppContext().getString(R.string.calendar_arrow_uo_down));
                    arrowTextA.setVisibility(View.VISIBLE);
                    break;
                }

                case FromPreviousDay:
                {
                    arrowTextA.setText(ESSApplication.getAppContext().getString(R.string.calendar_arrow_up));
                    arrowTextA.setVisibility(View.VISIBLE);
                    break;
                }

                default:
                    break;
            }
        }
        else
        {
            switch (event.getDayDivideOriginType())
            {
                // The horizontal set mirrors the vertical one, mapping down to right, up to left
                // and the two-way text to left_right.
                case Normal:{

                    arrowTextA.setVisibility(View.INVISIBLE);
                    break;
                }

                case ToNextDay:
                {
                    arrowTextA.setText(ESSApplication.getAppContext().getString(R.string.calendar_arrow_right));
                    arrowTextA.setVisibility(View.VISIBLE);
                    break;
                }

                case FromPreviousToNextDay:
                {
                    arrowTextA.setText(ESSApplication.getAppContext().getString(R.string.calendar_arrow_left_right));
                    arrowTextA.setVisibility(View.VISIBLE);
                    break;
                }

                case FromPreviousDay:
                {
                    arrowTextA.setText(ESSApplication.getAppContext().getString(R.string.calendar_arrow_left));
                    arrowTextA.setVisibility(View.VISIBLE);
                    break;
                }

                default:
                    break;
            }
        }
    }
}
