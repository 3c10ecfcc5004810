/*
 * Shows a confirmation popup after a punch. It greets the employee with an action-specific header
 * or a thank-you label, and shows the punch time converted from UTC to the organizational unit's
 * time zone. It can also show a punctuality streak and rank, and the first upcoming assignment.
 * ShowDialog builds the Dialog only once, but on every call it resets the content view, then looks
 * up all view fields in GrabControls before ConfigureControls fills them. DismissDialog closes the
 * popup, whether called from outside or from the close icon.
 */
package com.belratro.mobile.android.ess.activities.punching;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActual;
import com.belratro.mobile.android.ess.managers.SettingsProvider;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.responseobjects.Assignment;
import com.belratro.mobile.android.ess.requests.responseobjects.Punch;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Completion dialog for punches
 *
 */
public class PunchCompleteDialog
{
    /**
     * Stays null until the first ShowDialog, which lets DismissDialog do nothing if the popup was
     * never shown.
     */
    private Dialog dialog = null;
    private Context cxt = null;
    /**
     * Source of every value shown; ConfigureControls reads it before any of its own null checks,
     * so it has to be non-null when ShowDialog runs.
     */
    private Punch punch = null;

    /**
     * These view references are valid only after GrabControls has run for the current content
     * view.
     */
    private TextView txtGreeting;
    private TextView txtName;

    private RelativeLayout relStats;
    private TextView txtOnTimeRank;
    private TextView txtOnTimeRankValue;
    private TextView txtOnTimeTimesValue;
    private TextView txtOnTimeTimes;
    private ImageView imgCloseDialog;
    private TextView txtPunchDateTime;

    //next assignment
    private LinearLayout llNextAssignment;
    private ImageView imgNextAssignmentBullet;
    private TextView txtNextAssignmentText;

    public PunchCompleteDialog(Context cxt, Punch punch)
    {
        this.cxt = cxt;
        this.punch = punch;
    }

    public void ShowDialog()
    {
        if (dialog == null)
        {
            dialog = new Dialog(cxt); //created once and reused on later shows

            // Window features must be requested before setContentView, because they can no longer
            // be requested once content has been added, so only a new dialog requests one.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setCancelable(true);
        // Setting the layout again on each show replaces the earlier views, so GrabControls must
        // run after this line and before ConfigureControls, or the fields would point at views no
        // longer on screen.
        dialog.setContentView(R.layout.punch_complete_dialog);

        GrabControls();
        ConfigureControls();

        dialog.show();
    }

    private void GrabControls()
    {
        txtGreeting = (TextView) dialog.findViewById(R.id.txtGreeting);
        txtName = (TextView) dialog.findViewById(R.id.txtEmployeeName);
        relStats = (RelativeLayout) dialog.findViewById(R.id.relStats);
        txtOnTimeTimes = (TextView) dialog.findViewById(R.id.txtOnTimeTimes);
        txtOnTimeRank = (TextView) dialog.findViewById(R.id.txtOnTimeRank);
        txtOnTimeTimesValue = (TextView) dialog.findViewById(R.id.txtOnTimeTimesValue);
        txtOnTimeRankValue = (TextView) dialog.findViewById(R.id.txtOnTimeRankValue);
        imgCloseDialog = (ImageView) dialog.findViewById(R.id.imgCloseDialog);
        txtPunchDateTime = (TextView) dialog.findViewById(R.id.txtPunchDateTime);
        llNextAssignment = (LinearLayout) dialog.findViewById(R.id.llNextAssignment);
        imgNextAssignmentBullet = (ImageView) dialog.findViewById(R.id.imgNextAssignmentBullet);
        txtNextAssignmentText = (TextView) dialog.findViewById(R.id.txtNextAssignment);
    }

    private void ConfigureControls()
    {
        // The prefix depends on the punch's reason and attendance type; a null result or one that
        // is only whitespace falls back to the thank-you label below.
        String customizedActionTypeDescription = PunchUtils.getActionDescriptionPrefix(cxt,
                punch.getReasonID(),
                punch.getAttendanceActualType(),
                false);

        String headerText = customizedActionTypeDescription;

        if (customizedActionTypeDescription == null || customizedActionTypeDescription.trim().equals(""))
        {
            //if we have no description default to thank you
            headerText = cxt.getString(R.string.in_dialog_fragment_thank_you_label);
        }

        txtGreeting.setText(headerText);
        // The first name is followed by an exclamation mark, completing the greeting shown in the
        // line above it.
        txtName.setText(punch.getFirstName() + "!");

        //spare us the 12 and 24 hour format identification using proper date time format
        String strTimeFormatWithSeconds = SettingsProvider.TimeFormat(cxt).getFormatStringWithSeconds();

        // The stored time is UTC and is shown in the organizational unit's time zone rather than
        // the device's, formatted with the seconds variant of the user's 12/24-hour setting.
        txtPunchDateTime.setText(SSDateUtils.UTCTimeToLocalTime(punch.getTime(), ESSPreferences.OrganizationalUnitTimeZone())
                .toString(strTimeFormatWithSeconds));

        //to put a show on we have to have punch statistics and the punch reason should be empty and gamification has to be on
        if (punch != null &&
                punch.getPunchStatistics() != null &&
                (punch.getReasonID() == null || punch.getReasonID().equals(new UUID(0L, 0L)))
                && ESSPreferences.isGamificationEnabled())
        {
            //make sure it is visible
            relStats.setVisibility(View.VISIBLE);

            // Locale.US keeps the %d digits as ASCII whatever the device locale is; a streak of 5
            // renders as "5 " followed by the localized days label.
            String template = "%d %s";
            txtOnTimeTimesValue.setText(String.format(Locale.US,
                    template,
                    punch.getPunchStatistics().getConsequtivePunctualDays(),
                    cxt.getString(R.string.in_dialog_fragment_layout_gamification_days_label)));

            template = "%d %s %d";

            int rank = punch.getPunchStatistics().getConsecutivePunctualRankInfo().getRank();
            int group = punch.getPunchStatistics().getConsecutivePunctualRankInfo().getGroup();

            // The rank is zero-based, so it is shifted by one: rank 0 in a group of 12 shows as
            // "1", the localized out-of label, then "12".
            txtOnTimeRankValue.setText(String.format(Locale.US,
                    template,
                    rank + 1,
                    cxt.getString(R.string.in_dialog_fragment_layout_gamification_out_of_label),
                    group));

            // The captions are set only in this branch, next to their values; when statistics are
            // hidden, they keep whatever text the layout gives them.
            txtOnTimeTimes.setText(cxt.getString(R.string.in_dialog_fragment_layout_gamification_time_streak));
            txtOnTimeRank.setText(cxt.getString(R.string.in_dialog_fragment_layout_gamification_time_rank));
        }
        else
        {
            //make sure it is hidden
            relStats.setVisibility(View.GONE);
        }

        //next assignment
        if (punch != null &&
                punch.getNextAssignments() != null &&
                !punch.getNextAssignments().isEmpty() &&
                (punch.getReasonID() == null || punch.getReasonID().equals(new UUID(0L, 0L))) &&
                punch.getAttendanceActualType() == AttendanceActual.AttendanceActualType.In &&
                ESSPreferences.isAssignmentInfoEnabled())
        {
            //pick the first since this is the nearest one
            Assignment nextAssignment = punch.getNextAssignments().get(0);
            // Only the first entry is used; if its composite description is null or empty, the
            // section stays hidden even though assignments exist.
            String assignmentDescription = nextAssignment.getCompositeDescription();

            if (assignmentDescription != null && !assignmentDescription.equals(""))
            {
                llNextAssignment.setVisibility(View.VISIBLE);
                txtNextAssignmentText.setText(assignmentDescription);
            }
            else
            {
                llNextAssignment.setVisibility(View.GONE);
            }
        }
        else
        {
            // Hidden for any punch that is not an In punch, that has a reason, or that has no
            // assignments, and whenever assignment info is turned off.
            llNextAssignment.setVisibility(View.GONE);
        }

        //close dialog
        imgCloseDialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The close icon goes through the same method external callers use.
                DismissDialog();
            }
        });
    }

    /**
     * Only dismisses; the Dialog object is kept, so a later ShowDialog reuses it and rebuilds its
     * content.
     */
    public void DismissDialog()
    {
        if (dialog != null)
        {
            //remove dialog
            dialog.dismiss();
        }
    }
}
