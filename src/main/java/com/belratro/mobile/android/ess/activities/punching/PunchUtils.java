/*
 * Chooses the greeting text for a punch from its direction and the stored reason's type. An
 * undefined direction or any failure gives an empty string.
 */
package com.belratro.mobile.android.ess.activities.punching;

import android.content.Context;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActual;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActualReason;

import java.util.UUID;

public class PunchUtils {
    /**
     * For Out, a MidDayPunch reason gives the welcome-back text and any other reason type gives
     * goodbye. For In, MidDayPunch gives the enjoy-your-break text and any other type gives
     * welcome. With no stored reason, transferText picks the transfer variant of goodbye or
     * welcome. Any other actualType returns an empty string.
     */
    public static String getActionDescriptionPrefix(Context context, UUID reasonId, AttendanceActual.AttendanceActualType actualType, boolean transferText){
        try {
            String metadata;

            // The lookup runs before the direction is checked, so a database failure returns an
            // empty string for every direction.
            AttendanceActualReason reason = ESSDatabaseManager.getInstance().queryForAttendanceActualReasonId(reasonId);

            switch (actualType) {
                case Out:
                    if (reason != null) {
                        switch (reason.getType()) {
                            default:
                                metadata = context.getString(R.string.in_dialog_fragment_layout_goodbye_label);
                                break;
                            case MidDayPunch:
                                metadata = context.getString(R.string.in_dialog_fragment_layout_welcome_back_label);
                                break;
                        }
                    } else {
                        metadata = transferText ? context.getString(R.string.in_dialog_fragment_layout_goodbye_transfer_label) : context.getString(R.string.in_dialog_fragment_layout_goodbye_label);
                    }

                    return metadata;
                case In: {
                    if (reason != null) {
                        switch (reason.getType()) {
                            default:
                                metadata = context.getString(R.string.in_dialog_fragment_layout_welcome_label);
                                break;
                            case MidDayPunch:
                                metadata = context.getString(R.string.in_dialog_fragment_layout_enjoy_your_break_label);
                                break;
                        }
                    } else {
                        metadata = transferText ? context.getString(R.string.in_dialog_fragment_layout_welcome_transfer_label) : context.getString(R.string.in_dialog_fragment_layout_welcome_label);
                    }

                    return metadata;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            // Exceptions are only logged, and the caller gets the same empty string as for an
            // undefined direction.
            ex.printStackTrace();
        }

        return "";
    }
}
