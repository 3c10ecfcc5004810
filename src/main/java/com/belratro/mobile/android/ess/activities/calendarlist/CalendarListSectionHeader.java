/*
 * Describes the row that opens one day's section in the calendar list and binds its view. The row
 * shows the short date, the weekday with a bold first letter, and an indicator that appears only
 * when the day has period notes. Tapping the indicator passes the notes to the
 * OnIndicatorSelectedListener given at construction.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.datamodel.EmployeePeriodNote;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class CalendarListSectionHeader implements CalendarListItem
{

    private final DateTime date;
    private ArrayList<EmployeePeriodNote> mPeriodNotes = null;
    private OnIndicatorSelectedListener mIndicatorSelectedListener;

    public interface OnIndicatorSelectedListener
    {
        void OnIndicatorSelected(ArrayList<EmployeePeriodNote> periodNotes);
    }

    public CalendarListSectionHeader(LayoutInflater inflater, DateTime date, ArrayList<EmployeePeriodNote> periodNotes, OnIndicatorSelectedListener listener)
    {
        this.date = date;
        this.mPeriodNotes = periodNotes;
        this.mIndicatorSelectedListener = listener;
    }

    /**
     * Leaves the notes and the listener null, so the indicator is always hidden for headers built
     * this way.
     */
    public CalendarListSectionHeader(LayoutInflater inflater, DateTime date)
    {
        this.date = date;
    }

    @Override
    public int getViewType()
    {
        return CalendarListAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView)
    {
        View view;
        // Reuses convertView when one is given, so every field below is set on each call to
        // overwrite what the previous header left.
        if (convertView == null)
        {
            view = inflater.inflate(R.layout.calendar_list_section_header, null);
        }
        else
        {
            view = convertView;
        }

        TextView dateTextView = view.findViewById(R.id.calendar_list_section_header_date_textview);
        TextView dayTextView = view.findViewById(R.id.calendar_list_section_header_day_textview);
        ImageView indicatorImageView = view.findViewById(R.id.calendar_list_section_header_indicator_imageview);
        // The Joda pattern gives the abbreviated month, two spaces and the day without padding,
        // e.g. "Mar  5".
        dateTextView.setText(date.toString("MMM  d"));


        if (mPeriodNotes != null && mPeriodNotes.size() != 0)
        {
            indicatorImageView.setVisibility(View.VISIBLE);
            indicatorImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mIndicatorSelectedListener != null)
                    {
                        mIndicatorSelectedListener.OnIndicatorSelected(mPeriodNotes);
                    }
                }
            });
        }
        else
        {
            indicatorImageView.setVisibility(View.GONE);
            // Clearing the listener matters because a recycled view may still hold the click
            // handler of an earlier day that had notes.
            indicatorImageView.setOnClickListener(null);
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(date.toString("EEEE"));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // Bolds only the first character. For "Monday", only "M" is bold. This needs a non-empty
        // weekday name.
        stringBuilder.setSpan(boldSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        dayTextView.setText(stringBuilder);
        return view;
    }

    @Override
    public String toString()
    {
        // The text form is the full weekday, zero-padded day, short month and year, separated by
        // double spaces.
        return date.toString("EEEE  dd  MMM  YYYY");
    }

    public DateTime getDate()
    {
        return date;
    }

}
