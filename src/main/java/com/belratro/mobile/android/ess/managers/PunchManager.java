/*
 * Holds punch-related types and a helper that adjusts an attendance direction from a stored
 * reason. convertAttendanceActualType looks the reason up through ESSDatabaseManager and swaps In
 * and Out for mid-day punch reasons.
 */
package com.belratro.mobile.android.ess.managers;

import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.punching.Action;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActual;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActualReason;
import com.belratro.mobile.android.ess.requests.responseobjects.Punch;

import java.sql.SQLException;
import java.util.UUID;

public class PunchManager {

    public static enum PunchOperationCompletedStatus {
        Success,
        Fail,
        ReasonNotFound,
        OfflinePunchStored,
        InvalidCredential
    }

    public interface PunchOperationCompleted {
        void OperationCompleted(Action punchAction, PunchOperationCompletedStatus status, Punch punch, AttendanceActual actual, boolean offline);
    }


    public static AttendanceActual.AttendanceActualType convertAttendanceActualType(AttendanceActual.AttendanceActualType currentTyp, UUID reasonID) {
        AttendanceActual.AttendanceActualType type = currentTyp;
        // The lookup runs only for a defined type and a reason that is neither null nor equal to
        // new UUID(0, 0); otherwise currentTyp comes back as is.
        if ((type != AttendanceActual.AttendanceActualType.Undefined) && (reasonID != null && !reasonID.equals(new UUID(0, 0)))) {
            try {
                AttendanceActualReason attendanceActualReason = ESSDatabaseManager.getInstance().queryForAttendanceActualReasonId(reasonID);
                switch (attendanceActualReason.getType()) {
                    case MidDayPunch:
                        // For example In with a MidDayPunch reason becomes Out, and any other
                        // defined type becomes In; other reason types keep the type.
                        if (type == AttendanceActual.AttendanceActualType.In) type = AttendanceActual.AttendanceActualType.Out;
                        else type = AttendanceActual.AttendanceActualType.In;
                        break;
                }
            } catch (SQLException e) {
                // A database error is only printed, so the caller gets the unchanged type.
                e.printStackTrace();
            }
        }
        return type;
    }

}
