/*
 * Builds the list of punch actions offered to the user from the stored attendance reasons, and
 * maps reasons and punch directions to labels and drawable resources. getActions puts a built-in
 * punch reason ahead of the reasons read through ESSDatabaseManager and orders them all by type.
 * It then turns each reason into one neutral action in smart mode, or an In and an Out action
 * otherwise, using getLabel and getIcon. getIconResource turns a stored punch's reason id and
 * attendance type into an Action.Icon and a direction, then looks both up in a fixed drawable
 * table.
 */
package com.belratro.mobile.android.ess.activities.punching;

import android.app.Activity;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.punching.Action;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActual;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActualReason;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class ReasonUtils {

    public static final UUID sTransferID = UUID.fromString("69c2ae30-ae98-4240-a962-edfe6d39ab49");
    /**
     * Id given to the built-in punch reason that getActions adds ahead of the stored reasons;
     * getIconResource skips the database lookup for an id with this same value and keeps the Punch
     * icon.
     */
    public static final UUID sPunchID = new UUID(0L, 0L);

    public static List<Action> getActions(Activity activity) {
        List<Action> returnValue = new ArrayList<>();

        try {
            // A missing smart-mode preference is treated as off, so each reason then yields both
            // an In and an Out action.
            Boolean smartMode = ESSPreferences.isSmartMode();
            if(smartMode == null){
                smartMode = false;
            }

            // The built-in punch reason is added first; because Collections.sort is stable, it
            // stays ahead of any stored Default reasons, whose type value is the same.
            List<AttendanceActualReason> reasons = new ArrayList<>();
            reasons.add(new AttendanceActualReason(
                    sPunchID,
                    activity.getString(R.string.reasons_punch_title),
                    AttendanceActualReason.IType.Default));
            reasons.addAll(ESSDatabaseManager.getInstance().getAllAttendanceActualReasons());
            // Orders reasons by ascending type value, so all reasons of one type sit together in
            // the resulting action list.
            Collections.sort(reasons, new Comparator<AttendanceActualReason>() {
                @Override
                public int compare(AttendanceActualReason x, AttendanceActualReason y) {
                    return x.getType().getValue() - y.getType().getValue();
                }
            });
            // Example: the punch reason plus two stored reasons gives three actions in smart mode
            // and six otherwise, each In action directly followed by the Out action of the same
            // reason.
            for (AttendanceActualReason reason : reasons) {
                if (smartMode) {
                    // Smart mode passes a null direction, so the label is the reason's own name
                    // and the action carries no direction.
                    Action action = new Action(
                            reason.getID(),
                            getLabel(activity, reason, null),
                            getIcon(reason),
                            Action.ActionType.Reason,
                            null);
                    returnValue.add(action);
                } else {
                    Action actionNow = new Action(
                            reason.getID(),
                            getLabel(activity, reason, Action.Direction.In),
                            getIcon(reason),
                            Action.ActionType.Reason,
                            Action.Direction.In);
                    returnValue.add(actionNow);
                    Action actionOut = new Action(
                            reason.getID(),
                            getLabel(activity, reason, Action.Direction.Out),
                            getIcon(reason),
                            Action.ActionType.Reason,
                            Action.Direction.Out);
                    returnValue.add(actionOut);
                }
            }
        } catch (SQLException e) {
            // The database read happens before anything is added to the result, so a failed read
            // returns an empty list; the RuntimeExceptions thrown by getIcon and getLabel are not
            // caught here and reach the caller.
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Maps a reason type to its icon family; any type outside Default, MidDayPunch and CallOff
     * throws, which makes getActions fail for such a stored reason.
     */
    private static Action.Icon getIcon(AttendanceActualReason reason) {
        switch (reason.getType()) {
            case Default:
                return Action.Icon.Punch;
            case MidDayPunch:
                return Action.Icon.Break;
            case CallOff:
                return Action.Icon.CallBack;
            default:
                throw new RuntimeException("Unrecognized Icon");
        }
    }

    /**
     * A null direction returns the reason name alone; otherwise Default reasons get fixed punch-in
     * or punch-out strings without their name, while MidDayPunch and CallOff reasons get the
     * localized prefix, a space and the name, e.g. the break-in text followed by Lunch for a
     * reason named Lunch.
     */
    private static String getLabel(Activity activity, AttendanceActualReason reason, Action.Direction direction) {
        if (direction == null) {
            return reason.getName();
        }
        switch (reason.getType()) {
            case Default:
                switch (direction) {
                    case In:
                        return activity.getString(R.string.reasons_punch_in);
                    case Out:
                        return activity.getString(R.string.reasons_punch_out);
                    default:
                        throw new RuntimeException("Unrecognized Direction");
                }
            case MidDayPunch:
                switch (direction) {
                    case In:
                        return String.format("%s %s", activity.getString(R.string.reasons_break_in), reason.getName());
                    case Out:
                        return String.format("%s %s", activity.getString(R.string.reasons_break_out), reason.getName());
                    default:
                        throw new RuntimeException("Unrecognized Direction");
                }
            case CallOff:
                switch (direction) {
                    case In:
                        return String.format("%s %s", activity.getString(R.string.reasons_callback_in), reason.getName());
                    case Out:
                        return String.format("%s %s", activity.getString(R.string.reasons_callback_out), reason.getName());
                    default:
                        throw new RuntimeException("Unrecognized Direction");
                }
            default:
                throw new RuntimeException("Unrecognized Attendance Actual Reason Type");
        }
    }

    /**
     * Attendance types other than In and Out give a null direction, which selects the neutral
     * drawable below.
     */
    public static int getIconResource(UUID id, AttendanceActual.AttendanceActualType type) {
        Action.Direction direction;
        switch (type) {
            case In:
                direction = Action.Direction.In;
                break;
            case Out:
                direction = Action.Direction.Out;
                break;
            default:
                direction = null;
                break;
        }

        // Punch is the fallback. It is kept when the id is null or equals sPunchID, when the list
        // is null or has no matching id, when the matched type is none of the three cases, or when
        // the lookup throws.
        Action.Icon icon = Action.Icon.Punch;
        try {
            if (id != null && !id.equals(new UUID(0L, 0L))) {
                List<AttendanceActualReason> reasons = ESSDatabaseManager.getInstance().getAllAttendanceActualReasons();
                if (reasons != null) {
                    // Stops at the first reason whose id matches, so with duplicate ids the one
                    // earliest in the returned list wins.
                    for (AttendanceActualReason reason : reasons) {
                        if (reason.getID().equals(id)) {
                            switch (reason.getType()) {
                                case Default:
                                    icon = Action.Icon.Punch;
                                    break;
                                case MidDayPunch:
                                    icon = Action.Icon.Break;
                                    break;
                                case CallOff:
                                    icon = Action.Icon.CallBack;
                                    break;
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, not only SQLException, is caught here and the fallback icon is kept.
            e.printStackTrace();
        }

        return getIconResource(icon, direction);
    }

    /**
     * Fixed table from icon family and direction to a drawable: a null direction gives the neutral
     * variant, and In and Out give their own, e.g. Break with Out gives reasons_break_out. Neither
     * getIcon nor the id lookup above ever yields Generic, so that row is reached only by callers
     * that pass it directly.
     */
    public static int getIconResource(Action.Icon icon, Action.Direction direction) {
        switch (icon) {
            case Punch:
                if (direction == null) {
                    return R.drawable.reasons_punch_neutral;
                } else {
                    switch (direction) {
                        case In:
                            return R.drawable.reasons_punch_in;
                        case Out:
                            return R.drawable.reasons_punch_out;
                        default:
                            throw new RuntimeException("Unrecognized Direction");
                    }
                }
            case Break:
                if (direction == null) {
                    return R.drawable.reasons_break_neutral;
                } else {
                    switch (direction) {
                        case In:
                            return R.drawable.reasons_break_in;
                        case Out:
                            return R.drawable.reasons_break_out;
                        default:
                            throw new RuntimeException("Unrecognized Direction");
                    }
                }
            case CallBack:
                if (direction == null) {
                    return R.drawable.reasons_call_back_neutral;
                } else {
                    switch (direction) {
                        case In:
                            return R.drawable.reasons_call_back_in;
                        case Out:
                            return R.drawable.reasons_call_back_out;
                        default:
                            throw new RuntimeException("Unrecognized Direction");
                    }
                }
            case Generic:
                if (direction == null) {
                    return R.drawable.reasons_generic_neutral;
                } else {
                    switch (direction) {
                        case In:
                            return R.drawable.reasons_generic_in;
                        case Out:
                            return R.drawable.reasons_generic_out;
                        default:
                            throw new RuntimeException("Unrecognized Direction");
                    }
                }
            default:
                throw new RuntimeException("Unrecognized Icon");
        }
    }
}
