package gr.belbefen.android.utils.controls.filterseditor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

/**
 * Date picker followed by a time picker. It opens at the "Year", "Month" (zero-based), "Day",
 * "Hour" and "Minute" arguments and reports once, after the time is set. Cancelling either dialog
 * reports nothing.
 */
public class DateTimePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateTimeSelectedListener {
        void onDateTimeSelected(int year, int month, int day, int hour, int minute);
    }

    private OnDateTimeSelectedListener mOnDateTimeSelectedListener;

    public void setOnDateTimeSelectedListener(OnDateTimeSelectedListener listener) {
        mOnDateTimeSelectedListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new DatePickerDialog(getActivity(), this, args.getInt("Year"), args.getInt("Month"), args.getInt("Day"));
    }

    @Override
    public void onDateSet(DatePicker view, final int year, final int month, final int day) {
        // This fragment goes away with the date dialog, so the time dialog keeps the listener
        // itself.
        final OnDateTimeSelectedListener listener = mOnDateTimeSelectedListener;
        Bundle args = getArguments();
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                if (listener != null) {
                    listener.onDateTimeSelected(year, month, day, hour, minute);
                }
            }
        }, args.getInt("Hour"), args.getInt("Minute"), DateFormat.is24HourFormat(getActivity())).show();
    }
}
