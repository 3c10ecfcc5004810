/*
 * Shows a dialog that lists the payload text of each EmployeePeriodNote passed in the
 * "employeePeriodNotes" argument, with one inflated item per note in list order. onStart sizes the
 * window to 80% of the screen width and to the height of its content. onCreateView styles the
 * dialog window and fills the notes layout.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.datamodel.EmployeePeriodNote;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import java.util.ArrayList;

public class EmployeePeriodNotesDialogFragment extends DialogFragment
{
    private ArrayList<EmployeePeriodNote> mEmployeePeriodNotes;
    private LinearLayout mNotesLinearLayout;

    @Override
    public void onStart()
    {
        super.onStart();
        // Without a dialog, as when the fragment is shown as a plain embedded fragment, there is
        // no window to size.
        if (getDialog() == null)
            return;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // For example, a display 1080 pixels wide gives 864 pixels. The int cast drops any
        // fraction.
        int dialogWidth = (int) (displaymetrics.widthPixels * 0.80f);

        getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.employee_period_notes_dialog_fragment, container);

        try
        {
            // Missing arguments or a value of the wrong type end in the catch, which logs and
            // reports the error and leaves the list null.
            mEmployeePeriodNotes = getArguments().getParcelableArrayList("employeePeriodNotes");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        // Without notes, the plain layout is returned and no window styling is applied.
        if (mEmployeePeriodNotes == null)
            return view;

        // The transparent window background leaves only the layout's own drawing visible. The
        // title feature is dropped, and taps outside the dialog cancel it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().setCanceledOnTouchOutside(true);

        mNotesLinearLayout = (LinearLayout) view.findViewById(R.id.employee_period_notes_dialog_fragment_linear_layout);

        // Adds one item view per note, in list order. An empty list leaves the layout with no
        // items.
        for (int i = 0; i < mEmployeePeriodNotes.size(); i++)
        {
            View noteView = inflater.inflate(R.layout.employee_period_notes_dialog_fragment_note_item_layout, container);
            TextView messageTextView = (TextView) noteView.findViewById(R.id.employee_period_notes_dialog_fragment_note_item_content_textview);
            EmployeePeriodNote note = mEmployeePeriodNotes.get(i);
            messageTextView.setText(note.getPayLoad());
            mNotesLinearLayout.addView(noteView);
        }

        return view;
    }
}
