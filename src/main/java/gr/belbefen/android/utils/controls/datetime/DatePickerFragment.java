package gr.belbefen.android.utils.controls.datetime;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

/**
 * Date picker dialog. It opens at the "Year", "Month" (zero-based) and "Day" arguments and hands
 * the picked date, with a zero-based month, to its listener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private OnDateSelectedListener mOnDateSelectedListener;

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mOnDateSelectedListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new DatePickerDialog(getActivity(), this, args.getInt("Year"), args.getInt("Month"), args.getInt("Day"));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The listener is not kept when the fragment is recreated.
        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener.onDateSelected(year, month, day);
        }
    }
}
