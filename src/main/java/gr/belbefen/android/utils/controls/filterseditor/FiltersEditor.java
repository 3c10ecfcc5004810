/*
 * Builds a grid of editable filter rows followed by a selector row, whose spinner lists the
 * filters not yet shown, so the user can add a chosen filter as an editor row and remove it again.
 * init inflates the selector and appends it as the last child of the grid, and each filter row is
 * then inserted just before it, so the selector stays at the end. Values the user enters are
 * written back into the Filter object and reported through that filter's own listeners.
 * mSpinnerItems is the shared pool of addable filters: adding a row takes a filter out of it, and
 * the row's remove button puts it back. Row width is derived from the first measure pass.
 */
package gr.belbefen.android.utils.controls.filterseditor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import gr.belbefen.android.utils.R;
import gr.belbefen.android.utils.controls.multiselectspinner.MultiSelectSpinner;
import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class FiltersEditor extends GridLayout {

    private Spinner mFiltersSelectorSpinner;
    /**
     * Adapter over mSpinnerItems, created in setFiltersSelector. It is null until init has run,
     * and setSpinnerFilters dereferences it.
     */
    private CustomSpinnerAdapter<Filter> mFiltersSelectorSpinnerAdapter;
    /**
     * Selector row, kept as the last grid child and set to GONE whenever the pool of addable
     * filters is empty.
     */
    private RelativeLayout mFiltersSelectorLayout;
    /**
     * Pool of filters the user can still add. The methods here mutate this one list instance and
     * then call notifyDataSetChanged on the adapter built over it.
     */
    private ArrayList<Filter> mSpinnerItems = new ArrayList<>();
    /**
     * Width in pixels put into every row's layout params. It stays 0 until onMeasure first sees a
     * positive measured width.
     */
    private int mGridColumnWidth = 0;
    /**
     * Divisor in the column-width formula in onMeasure; init keeps it equal to the GridLayout
     * column count.
     */
    private int mGridColumnCount = 2;
    /**
     * Per-row margins in pixels, loaded from dimension resources by every constructor and applied
     * to each filter row and to the selector row.
     */
    private int mItemTopMargin = 0;
    private int mItemBottomMargin = 0;
    private int mItemLeftMargin = 0;
    private int mItemRightMargin = 0;

    /**
     * Lets onMeasure compute mGridColumnWidth only once, on the first pass that reports a positive
     * width.
     */
    private boolean mMeasureFirstRun = true;

    /**
     * Each constructor loads the same four margins. init must still be called afterwards to build
     * the selector row.
     */
    public FiltersEditor(Context context) {
        super(context);
        mItemTopMargin = context.getResources().getDimensionPixelSize(R.dimen.filters_editor_filter_item_left_margin);
        mItemBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.filters_editor_filter_item_bottom_margin);
        mItemLeftMargin = context.getResources().getDimensionPixelSize(R.dimen.filters_editor_filter_item_left_margin);
        mItemRightMargin = context.getResources().getDimensionPixelSize(R.dimen.filters_editor_filter_item_right_margin);
    }

    public FiltersEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemTopMargin = context.getResources().getDimensionPixelSize(R.dimen.filters_editor_filter_item_left_margin);
        mItemBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.filters_editor_filter_item_bottom_margin);
        mItemLeftMargin = context.getResources().getDimensionPixelSize(R.dimen.filters_editor_filter_item_left_margin);
        mItemRightMargin = context.getResources().getDimensionPixelSize(R.dimen.filters_editor_filter_item_right_margin);
    }

    public FiltersEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mItemTopMargin = context.getResources().getDimensionPixelSize(R.dimen.filters_editor_filter_item_left_margin);
        mItemBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.filters_editor_filter_item_bottom_margin);
        mItemLeftMargin = context.getResources().getDimensionPixelSize(R.dimen.filters_editor_filter_item_left_margin);
        mItemRightMargin = context.getResources().getDimensionPixelSize(R.dimen.filters_editor_filter_item_right_margin);
    }

    /**
     * Must run before the other public methods, since it creates the selector layout and its
     * adapter. The context is cast to FragmentActivity, so a plain Context throws
     * ClassCastException. gridColumnCount later divides the measured width in onMeasure, so zero
     * would throw ArithmeticException there.
     */
    public void init(Context context, int gridColumnCount) {
        mGridColumnCount = gridColumnCount;
        setColumnCount(gridColumnCount);
        // Inflated without a parent so that setFiltersSelector can attach it to this grid with its
        // own layout params.
        mFiltersSelectorLayout = (RelativeLayout) ((FragmentActivity)context).getLayoutInflater().inflate(R.layout.filters_editor_add_filter_item_layout, null);
        setFiltersSelector(context);
    }


    /**
     * Replaces the whole pool of addable filters; rows already on screen are left as they are. The
     * adapter is notified after the list changes so the selector spinner redraws from the new
     * contents.
     */
    public void setSpinnerFilters(ArrayList<Filter> filters){
        mSpinnerItems.clear();
        mSpinnerItems.addAll(filters);
        mFiltersSelectorSpinnerAdapter.notifyDataSetChanged();
        // With an empty list the selector row is hidden, since there is nothing to add.
        if (mSpinnerItems.size() > 0) {
            mFiltersSelectorLayout.setVisibility(VISIBLE);
        } else {
            mFiltersSelectorLayout.setVisibility(GONE);
        }
    }

    /**
     * Rebuilds rows for filters chosen earlier, dispatching on runtime type; a filter of none of
     * the five handled types is skipped without notice. mSpinnerItems is not touched, so these
     * filters stay addable unless they are left out of the list given to setSpinnerFilters.
     */
    public void setLoadedFilters(Context context, ArrayList<Filter> filtersLoaded){
        for(Filter filter : filtersLoaded){
            if(filter instanceof SpinnerFilter){
                addSpinnerFilter(context, (SpinnerFilter) filter);
            } else if(filter instanceof MultipleSelectionSpinnerFilter){
                addMultipleSectionFilter(context, (MultipleSelectionSpinnerFilter) filter);
            } else if(filter instanceof TextFilter){
                addTextFilter(context, (TextFilter) filter);
            } else if(filter instanceof PeriodFilter){
                addPeriodFilter(context, (PeriodFilter) filter);
            } else if(filter instanceof OperandAndValueFilter){
                addOperandWithValueFilter(context, (OperandAndValueFilter) filter);
            }
        }
    }

    /**
     * Adds a single-choice spinner row for the filter; a null filter adds nothing.
     */
    private <T> void addSpinnerFilter(Context context, final SpinnerFilter filter) {
        if (filter != null) {
            RelativeLayout filtersItemLayout = (RelativeLayout) ((FragmentActivity) context).getLayoutInflater().inflate(R.layout.filters_editor_spinner_filter_item_layout, null);
            final Spinner filterItemSpinner = (Spinner) filtersItemLayout.findViewById(R.id.filters_editor_filter_item_spinner);
            ImageButton filterItemRemoveButton = (ImageButton) filtersItemLayout.findViewById(R.id.filters_editor_filter_item_remove_button);
            TextView filterItemTitleTextView = (TextView) filtersItemLayout.findViewById(R.id.filters_editor_filter_item_title_textView);

            filterItemTitleTextView.setText(filter.getFilterName());
            // Registered before requestSpinnerItems so that items delivered during that call are
            // still caught. Each delivery builds a new adapter and re-applies the stored
            // selection; a null list is ignored.
            filter.setOnFilterSpinnerItemsReceivedListener(new SpinnerFilter.OnFilterSpinnerItemsReceivedListener() {
                @Override
                public void OnFilterSpinnerItemsReceived(ArrayList<Object> spinnerItems) {
                    if (spinnerItems != null) {
                        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter((FragmentActivity)context,
                                android.R.layout.simple_spinner_item, spinnerItems, false);
                        filterItemSpinner.setAdapter(customSpinnerAdapter);
                        // A null stored position means nothing is restored, and the spinner keeps
                        // its default selection.
                        if(filter.getSpinnerSelectedPosition() != null) {
                            filterItemSpinner.setSelection(filter.getSpinnerSelectedPosition());
                        }
                    }
                }
            });
            filter.requestSpinnerItems();

            // Takes whatever mGridColumnWidth holds at this moment; rows created before the first
            // measure pass get a width of 0.
            LayoutParams params = new LayoutParams(new ViewGroup.LayoutParams(mGridColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.setMargins(mItemLeftMargin, mItemTopMargin, mItemRightMargin, mItemBottomMargin);
            // Index getChildCount() - 1 places the row just before the selector row. Example: the
            // selector plus two rows is 3 children, so the new row goes in at index 2 and the
            // selector moves to index 3.
            addView(filtersItemLayout, getChildCount() - 1, params);



            filterItemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the selected object itself, not its position, to the filter's
                    // selection listener.
                    filter.getSpinnerFilterItemSelectedListener().OnFilterSpinnerItemSelected(parent.getSelectedItem());

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Removes the row, tells the filter's owner, and then returns the filter to the pool,
            // where it reappears at the end of the selector list.
            filterItemRemoveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFilterFromLayout(filtersItemLayout);
                    filter.getFilterRemovedListener().OnFilterRemoved(filter);
                    addItemToSelectorSpinner(filter);

                }
            });
        }
    }

    /**
     * Adds a multiple-choice spinner row; a null filter adds nothing.
     */
    private <T> void addMultipleSectionFilter(Context context, final MultipleSelectionSpinnerFilter filter) {
        if (filter != null) {
            RelativeLayout filtersItemLayout = (RelativeLayout) ((FragmentActivity) context).getLayoutInflater().inflate(R.layout.filters_editor_multiple_selection_spinner_item_layout, null);
            final MultiSelectSpinner filterItemSpinner = (MultiSelectSpinner) filtersItemLayout.findViewById(R.id.filters_editor_multiple_selection_spinner_item_spinner);
            ImageButton filterItemRemoveButton = (ImageButton) filtersItemLayout.findViewById(R.id.filters_editor_multiple_selection_spinner_item_remove_button);
            TextView filterItemTitleTextView = (TextView) filtersItemLayout.findViewById(R.id.filters_editor_multiple_selection_spinner_item_title_textView);

            filterItemTitleTextView.setText(filter.getFilterName());
            filter.setOnFilterSpinnerItemsReceivedListener(new MultipleSelectionSpinnerFilter.OnFilterSpinnerItemsReceivedListener() {
                @Override
                public void OnFilterSpinnerItemsReceived(ArrayList<Object> spinnerItems) {
                    if (spinnerItems != null) {
                        List<String> stringList = new ArrayList<>();
                        // Labels come from filter.getSpinnerItems() through toString, not from the
                        // callback argument, which is only null-checked. The positions reported
                        // later index into this same list.
                        for(Object obj : filter.getSpinnerItems()){
                            stringList.add(obj.toString());
                        }

                        filterItemSpinner.setItems(stringList);
                        // Re-applies the positions stored on the filter so that a reloaded row
                        // shows its earlier choices.
                        filterItemSpinner.setSelectedItems(filter.getSpinnerSelectedPositions());
                    }
                }
            });
            filter.requestSpinnerItems();

            LayoutParams params = new LayoutParams(new ViewGroup.LayoutParams(mGridColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.setMargins(mItemLeftMargin, mItemTopMargin, mItemRightMargin, mItemBottomMargin);
            addView(filtersItemLayout, getChildCount() - 1, params);



            filterItemSpinner.setOnSelectionEndedListener(new MultiSelectSpinner.OnSelectionEndedListener() {
                @Override
                public void OnSelectionEnded(List<Integer> selectedPositions) {
                    // Maps the chosen positions back to the original item objects. Example: items
                    // [A, B, C] with positions [0, 2] yield [A, C].
                    ArrayList<Object> selectedItems = new ArrayList<>();
                    for(int position : selectedPositions){
                        selectedItems.add(filter.getSpinnerItems().get(position));
                    }
                    // The filter itself is passed along with the selected objects, so one listener
                    // can serve several filters.
                    filter.getSpinnerFilterItemsSelectedListener().OnFilterSpinnerItemSelected(filter, selectedItems);
                }
            });
            // Same removal sequence as the single-choice row: drop the view, notify the owner,
            // then return the filter to the pool.
            filterItemRemoveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFilterFromLayout(filtersItemLayout);
                    filter.getFilterRemovedListener().OnFilterRemoved(filter);
                    addItemToSelectorSpinner(filter);

                }
            });
        }
    }

    /**
     * Adds a row with start and end labels; tapping either value opens a date-time picker. Unlike
     * the spinner rows, this method has no null check on the filter.
     */
    private void addPeriodFilter(final Context context, final PeriodFilter filter) {
        RelativeLayout filtersItemLayout = (RelativeLayout) ((FragmentActivity) context).getLayoutInflater().inflate(R.layout.filters_editor_time_period_picker_item_layout, null);
        ImageButton filterItemRemoveButton = (ImageButton) filtersItemLayout.findViewById(R.id.filters_editor_time_period_picker_item_remove_button);
        TextView filtersItemFromTextView = (TextView) filtersItemLayout.findViewById(R.id.filters_editor_time_period_picker_item_start_title_textView);
        TextView filtersItemToTextView = (TextView) filtersItemLayout.findViewById(R.id.filters_editor_time_period_picker_item_end_title_textView);
        final TextView filtersItemFromValueTextView = (TextView) filtersItemLayout.findViewById(R.id.filters_editor_time_period_picker_item_start_value_textView);
        final TextView filtersItemToValueTextView = (TextView) filtersItemLayout.findViewById(R.id.filters_editor_time_period_picker_item_end_value_textView);


        filtersItemFromTextView.setText(filter.getPeriodStartLabel());
        filtersItemToTextView.setText(filter.getPeriodEndLabel());

        filtersItemFromValueTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens at the current time in the filter's time zone, not at the
                // stored start.
                DateTime dateTime = SSDateUtils.getNowInLocalTime(filter.getTimeZone());

                Bundle args = new Bundle();

                args.putInt("Year", dateTime.getYear());
                // The bundle month is zero-based while Joda months run from 1 to 12, and
                // onDateTimeSelected adds 1 back. Example: March is stored as 2, and a picker
                // result of 2 becomes month 3.
                args.putInt("Month", dateTime.getMonthOfYear() - 1);
                args.putInt("Day", dateTime.getDayOfMonth());

                args.putInt("Hour", dateTime.getHourOfDay());
                args.putInt("Minute", dateTime.getMinuteOfHour());

                DateTimePickerFragment frag = new DateTimePickerFragment();
                frag.setArguments(args);

                frag.setOnDateTimeSelectedListener(new DateTimePickerFragment.OnDateTimeSelectedListener() {
                    @Override
                    public void onDateTimeSelected(int year, int month, int day, int hour, int minute) {
                        // Builds the picked time in the filter's zone; it is stored and reported
                        // in UTC through LocalTimeToUTCTime.
                        DateTime dateTimeStart = new DateTime(year, month+1, day, hour, minute, filter.getTimeZone());

                        // The start is stored only when a period listener exists, while the label
                        // below updates in every case. Without a listener the shown value and
                        // getPeriodStart can therefore differ.
                        if(filter.getPeriodSetListener() != null){
                            filter.setPeriodStart(SSDateUtils.LocalTimeToUTCTime(dateTimeStart));
                            // Reports the new start together with the current end, which may still
                            // be null.
                            filter.getPeriodSetListener().OnPeriodSet(SSDateUtils.LocalTimeToUTCTime(dateTimeStart), filter.getPeriodEnd());
                        }
                        // The pattern gives text such as "03/05, 2:30 PM", in local time rather
                        // than UTC.
                        filtersItemFromValueTextView.setText(dateTimeStart.toString("MM/dd, h:mm a"));
                    }
                });
                // Both pickers are shown under the same fragment tag.
                frag.show(((FragmentActivity) context).getSupportFragmentManager(), "frag_date_time_picker");
            }
        });



        filtersItemToValueTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                DateTime dateTime = SSDateUtils.getNowInLocalTime(filter.getTimeZone());

                Bundle args = new Bundle();

                args.putInt("Year", dateTime.getYear());
                args.putInt("Month", dateTime.getMonthOfYear() - 1);
                args.putInt("Day", dateTime.getDayOfMonth());

                args.putInt("Hour", dateTime.getHourOfDay());
                args.putInt("Minute", dateTime.getMinuteOfHour());

                DateTimePickerFragment frag = new DateTimePickerFragment();
                frag.setArguments(args);

                frag.setOnDateTimeSelectedListener(new DateTimePickerFragment.OnDateTimeSelectedListener() {
                    @Override
                    public void onDateTimeSelected(int year, int month, int day, int hour, int minute) {
                        // Same flow as the start picker, but the picked value becomes the period
                        // end and is reported with the stored start.
                        DateTime dateTimeStart = new DateTime(year, month+1, day, hour, minute, filter.getTimeZone());

                        if(filter.getPeriodSetListener() != null){
                            filter.setPeriodEnd(SSDateUtils.LocalTimeToUTCTime(dateTimeStart));
                            filter.getPeriodSetListener().OnPeriodSet(filter.getPeriodStart(), SSDateUtils.LocalTimeToUTCTime(dateTimeStart));
                        }
                        filtersItemToValueTextView.setText(dateTimeStart.toString("MM/dd, h:mm a"));
                    }
                });
                frag.show(((FragmentActivity) context).getSupportFragmentManager(), "frag_date_time_picker");
            }
        });

        if(filter.getPeriodStart() != null) {
            // Stored bounds are UTC and are converted back to the filter's zone for display, using
            // the pickers' format. An unset bound leaves the label's default text from the layout.
            filtersItemFromValueTextView.setText(SSDateUtils.UTCTimeToLocalTime(filter.getPeriodStart(), filter.getTimeZone()).toString("MM/dd, h:mm a"));
        }
        if(filter.getPeriodEnd() != null) {
            filtersItemToValueTextView.setText(SSDateUtils.UTCTimeToLocalTime(filter.getPeriodEnd(), filter.getTimeZone()).toString("MM/dd, h:mm a"));
        }

        // Remove sequence as in the other rows; the filter keeps its stored period when it goes
        // back to the pool.
        filterItemRemoveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFilterFromLayout(filtersItemLayout);
                filter.getFilterRemovedListener().OnFilterRemoved(filter);
                addItemToSelectorSpinner(filter);

            }
        });
        LayoutParams params = new LayoutParams(new ViewGroup.LayoutParams(mGridColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.setMargins(mItemLeftMargin, mItemTopMargin, mItemRightMargin, mItemBottomMargin);
        // Added after all listeners are wired, again just before the selector row.
        addView(filtersItemLayout, getChildCount() - 1, params);

    }


    /**
     * Adds a free-text row. Like the period row, it has no null check on the filter.
     */
    private void addTextFilter(Context context, final TextFilter filter) {
        RelativeLayout filtersItemLayout = (RelativeLayout) ((FragmentActivity) context).getLayoutInflater().inflate(R.layout.filters_editor_edit_text_item_layout, null);
        EditText filterItemEditText = (EditText) filtersItemLayout.findViewById(R.id.filters_editor_edit_text_item_edit_text);
        ImageButton filterItemRemoveButton = (ImageButton) filtersItemLayout.findViewById(R.id.filters_editor_edit_text_item_remove_button);
        TextView filterItemTitleTextView = (TextView) filtersItemLayout.findViewById(R.id.filters_editor_edit_text_item_title_textView);

        filterItemTitleTextView.setText(filter.getFilterName());

        filterItemEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is stored on the filter first and then reported, so the listener can
                // already read the new text from the filter.
                filter.setTextString(s.toString());
                filter.getTextChangedListener().OnTextChanged(s.toString());

            }
        });

        // The watcher is attached before this setText, so restoring saved text fires
        // afterTextChanged once and reports the restored value to the text listener.
        if(filter.getTextString() != null){
            filterItemEditText.setText(filter.getTextString());
        }

        filterItemRemoveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFilterFromLayout(filtersItemLayout);
                filter.getFilterRemovedListener().OnFilterRemoved(filter);
                addItemToSelectorSpinner(filter);

            }
        });
        // Row width and margins as for every other row; the row is inserted just before the
        // selector.
        LayoutParams params = new LayoutParams(new ViewGroup.LayoutParams(mGridColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.setMargins(mItemLeftMargin, mItemTopMargin, mItemRightMargin, mItemBottomMargin);
        addView(filtersItemLayout, getChildCount() - 1, params);

    }


    /**
     * Adds a row with an operand spinner and an integer value field; a null filter adds nothing.
     */
    private <T> void addOperandWithValueFilter(Context context,final OperandAndValueFilter filterItem) {
        if (filterItem != null) {
            RelativeLayout filtersItemLayout = (RelativeLayout) ((FragmentActivity) context).getLayoutInflater().inflate(R.layout.filters_editor_value_with_operant_item_layout, null);
            final Spinner filterItemOperandSpinner = (Spinner) filtersItemLayout.findViewById(R.id.filters_editor_value_with_operant_item_operant_spinner);
            ImageButton filterItemRemoveButton = (ImageButton) filtersItemLayout.findViewById(R.id.filters_editor_value_with_operant_item_remove_button);
            EditText filterItemValueEditText = (EditText) filtersItemLayout.findViewById(R.id.filters_editor_value_with_operant_item_value_edittext);
            TextView filterItemTitleTextView = (TextView) filtersItemLayout.findViewById(R.id.filters_editor_value_with_operant_item_title_textView);

            filterItemTitleTextView.setText(filterItem.getFilterName());
            // The value is written before the watcher is attached, so restoring it does not
            // trigger a report.
            if(filterItem.getValue() != null){
                filterItemValueEditText.setText(Integer.toString(filterItem.getValue()));
            }

            // Registered before requestOperandSpinnerItems, as with the single-choice row, so a
            // delivery during that call is still handled.
            filterItem.setOnOperandSpinnerItemsReceivedListener(new OperandAndValueFilter.OnOperandSpinnerItemsReceivedListener() {
                @Override
                public void OnOperandSpinnerItemsReceived(ArrayList<GenericSpinnerItem> spinnerItems) {
                    if (spinnerItems != null) {
                        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter((FragmentActivity)context,
                                android.R.layout.simple_spinner_item, spinnerItems, false);
                        filterItemOperandSpinner.setAdapter(customSpinnerAdapter);
                        // Restores the stored operand when one exists; otherwise the spinner keeps
                        // its default selection.
                        if(filterItem.getOperandPosition() != null) {
                            filterItemOperandSpinner.setSelection(filterItem.getOperandPosition());
                        }
                    }
                }
            });
            filterItem.requestOperandSpinnerItems();
            LayoutParams params = new LayoutParams(new ViewGroup.LayoutParams(mGridColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.setMargins(mItemLeftMargin, mItemTopMargin, mItemRightMargin, mItemBottomMargin);
            addView(filtersItemLayout, getChildCount() - 1, params);


            filterItemValueEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text that does not parse as an int, such as empty text, "4a", or a number
                    // beyond int range, sets the value to null and skips the listener. Example:
                    // "42" stores 42 and reports it with the current operand position.
                    try {
                        filterItem.setValue(Integer.parseInt(s.toString()));
                        if(filterItem.getOperandAndValueChangedListener() != null) {
                            filterItem.getOperandAndValueChangedListener().OnOperandAndValueChanged(filterItem.getOperandPosition(), filterItem.getValue());
                        }

                    } catch(Exception ex){
                        filterItem.setValue(null);
                    }
                }
            });

            filterItemOperandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the new operand position and reports it with the current value, which
                    // may be null if the field holds no valid number.
                    filterItem.setOperandPosition(position);
                    if(filterItem.getOperandAndValueChangedListener() != null) {
                        filterItem.getOperandAndValueChangedListener().OnOperandAndValueChanged(filterItem.getOperandPosition(), filterItem.getValue());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Remove sequence as in the other rows; the filter keeps its operand and value for
            // when it is added again.
            filterItemRemoveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFilterFromLayout(filtersItemLayout);
                    filterItem.getFilterRemovedListener().OnFilterRemoved(filterItem);
                    addItemToSelectorSpinner(filterItem);

                }
            });
        }
    }


    /**
     * Wires the selector row: a spinner backed by the shared pool and an add button that turns the
     * current selection into a row.
     */
    private void setFiltersSelector(Context context) {

        mFiltersSelectorSpinner = (Spinner) mFiltersSelectorLayout.findViewById(R.id.filters_editor_selector_item_spinner);
        ImageButton filterAddImageButton = (ImageButton) mFiltersSelectorLayout.findViewById(R.id.filters_editor_selector_item_add_button);

        // No-op: the selection is read only when the add button is tapped.
        mFiltersSelectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
        // Built over mSpinnerItems itself, so later changes to that list reach the spinner through
        // notifyDataSetChanged.
        mFiltersSelectorSpinnerAdapter = new CustomSpinnerAdapter((FragmentActivity)context,
                android.R.layout.simple_spinner_item, mSpinnerItems, false);
        mFiltersSelectorSpinner.setAdapter(mFiltersSelectorSpinnerAdapter);
        filterAddImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both reads of the selected item happen before the pool changes, so they return
                // the same filter. If the pool were changed first, the second read could return a
                // different filter. With nothing selected, both calls receive null: nothing is
                // added and remove(null) leaves the list unchanged.
                addImageButtonClicked(context, (Filter)mFiltersSelectorSpinner.getSelectedItem());
                removeItemFromSelectorSpinner((Filter)mFiltersSelectorSpinner.getSelectedItem());
            }
        });

        LayoutParams params = new LayoutParams(new ViewGroup.LayoutParams(mGridColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.setMargins(mItemLeftMargin, mItemTopMargin, mItemRightMargin, mItemBottomMargin);
        // Added without an index, so it becomes the last child, and every filter row is later
        // inserted before it.
        addView(mFiltersSelectorLayout, params);
    }

    /**
     * Same type dispatch as setLoadedFilters. The instanceof order decides which editor is used if
     * a filter matches several types; null and unknown types are ignored.
     */
    private void addImageButtonClicked(Context context, Filter selectedFilter) {
        if(selectedFilter != null){
            if(selectedFilter instanceof SpinnerFilter){
                addSpinnerFilter(context, (SpinnerFilter) selectedFilter);
            } else if(selectedFilter instanceof MultipleSelectionSpinnerFilter){
                addMultipleSectionFilter(context, (MultipleSelectionSpinnerFilter) selectedFilter);
            } else if(selectedFilter instanceof TextFilter){
                addTextFilter(context, (TextFilter) selectedFilter);
            } else if(selectedFilter instanceof PeriodFilter){
                addPeriodFilter(context, (PeriodFilter) selectedFilter);
            } else if(selectedFilter instanceof OperandAndValueFilter){
                addOperandWithValueFilter(context, (OperandAndValueFilter) selectedFilter);
            }
        }
    }

    private void removeItemFromSelectorSpinner(Filter item) {
        // Removes the first equal element. If the filter is absent, the list is unchanged but the
        // adapter is still notified.
        mSpinnerItems.remove(item);
        mFiltersSelectorSpinnerAdapter.notifyDataSetChanged();
        if (mSpinnerItems.isEmpty()) {
            mFiltersSelectorLayout.setVisibility(View.GONE);
        }
    }

    private void addItemToSelectorSpinner(Filter item){
        // Returned filters go to the end of the pool, not back to their former position.
        mSpinnerItems.add(item);
        mFiltersSelectorSpinnerAdapter.notifyDataSetChanged();
        // Always true right after an add, so this re-shows a selector row that was hidden when the
        // pool was empty.
        if (!mSpinnerItems.isEmpty()) {
            mFiltersSelectorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void removeFilterFromLayout(View viewToRemove) {
        this.removeView(viewToRemove);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so that getMeasuredWidth holds this pass's result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(getMeasuredWidth() > 0 && mMeasureFirstRun) {
            // Splits the width left after every column's left and right margins evenly between the
            // columns. Example: width 1000, margins 16 and 16, two columns gives (1000 - 32 - 32)
            // / 2 = 468. Because it runs only once, later size changes do not update the width,
            // and only rows created after this pass use the computed value.
            mGridColumnWidth = (getMeasuredWidth() - (mItemRightMargin * mGridColumnCount) - (mItemLeftMargin * mGridColumnCount))/ mGridColumnCount;
            mMeasureFirstRun = false;
        }
    }

}
