package gr.belbefen.android.utils.controls.datetime;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

/**
 * Time picker dialog. It opens at the "Hour" and "Minute" arguments, in the device's 12 or 24 hour
 * format, and hands the picked time to its listener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSelectedListener {
        void onTimeSelected(int hour, int minute);
    }

    private OnTimeSelectedListener mOnTimeSelectedListener;

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        mOnTimeSelectedListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new TimePickerDialog(getActivity(), this, args.getInt("Hour"), args.getInt("Minute"), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // The listener is not kept when the fragment is recreated.
        if (mOnTimeSelectedListener != null) {
            mOnTimeSelectedListener.onTimeSelected(hour, minute);
        }
    }
}
