/*
 * Nested enums that pair each constant with a fixed integer code and map codes back to constants,
 * and some also give localized labels. Two fallback styles are used: most valueOf(int) methods
 * return a default constant for an unknown code, while EntityType and the two
 * PreferenceFormDefinition types throw IllegalArgumentException instead. The labels of the two
 * volunteering target types are read through ESSApplication.getAppContext(), whereas
 * EmployeeContactType takes the Context as an argument.
 */
package com.belratro.mobile.android.ess.utils;

import android.content.Context;

import com.belratro.mobile.android.ess.R;

/**
 * Enums exchanged with the server as integer codes. getValue() gives the code and valueOf(int),
 * overloading the built-in valueOf(String), maps it back.
 */
public class Enums {

    /**
     * How an event crossing midnight was split into days. Stored by name in the database, so the
     * constant names must not change.
     */
    public enum CalendarEventDayDivideOriginType {
        /**
         * Codes run from 0 to 3 in declaration order, but the explicit id keeps each server code
         * fixed even if the constants are reordered, since getValue() never uses ordinal().
         */
        Normal(0),
        ToNextDay(1),
        FromPreviousDay(2),
        FromPreviousToNextDay(3);

        /**
         * The server code of the constant, set once by the constructor and returned by getValue().
         */
        private final int id;

        CalendarEventDayDivideOriginType(int id) {
            this.id = id;
        }

        public int getValue() { return id; }

        /**
         * Unknown codes read as Normal, because the switches on this type throw on null.
         */
        public static CalendarEventDayDivideOriginType valueOf(int value) {
            // A code of 5 matches no case and falls to default, so it gives Normal just as 0 does;
            // a round trip through getValue() holds only for codes 0 to 3.
            switch (value) {
                case 0: return Normal;
                case 1: return ToNextDay;
                case 2: return FromPreviousDay;
                case 3: return FromPreviousToNextDay;
                default:
                    return Normal;
            }
        }
    }

    public enum EmployeeContactType {
        Phone(0),
        Mobile(1),
        Email(2),
        Address(3);

        private final int id;

        EmployeeContactType(int id) {
            this.id = id;
        }

        public int getValue() { return id; }

        /**
         * Unknown codes read as Phone.
         */
        public static EmployeeContactType valueOf(int value) {
            // Code 7, for example, gives Phone, so an unknown contact shows the phone label in
            // toString(Context).
            switch (value) {
                case 0: return Phone;
                case 1: return Mobile;
                case 2: return Email;
                case 3: return Address;
                default:
                    return Phone;
            }
        }

        /**
         * Phone has no case of its own and is reached through default, which gives the phone
         * label.
         */
        public String toString(Context context) {
            switch (this) {
                case Mobile: return context.getString(R.string.enums_employee_contact_type_mobile);
                case Email: return context.getString(R.string.enums_employee_contact_type_email);
                case Address: return context.getString(R.string.enums_employee_contact_type_address);
                default: return context.getString(R.string.enums_employee_contact_type_phone);
            }
        }
    }

    public enum EntityType {
        Item(0),
        Group(1);

        private final int id;

        EntityType(int id) {
            this.id = id;
        }

        public int getValue() { return id; }

        /**
         * Unknown codes throw IllegalArgumentException, so the preference parsers stop at a bad
         * element.
         */
        public static EntityType valueOf(int value) {
            // Only 0 and 1 map; code 2, for example, throws with the message "Unknown EntityType
            // 2" instead of falling back to a default.
            switch (value) {
                case 0: return Item;
                case 1: return Group;
                default:
                    throw new IllegalArgumentException("Unknown EntityType " + value);
            }
        }
    }

    /**
     * Constants run from least to most access: None, View, Edit.
     */
    public enum FieldAccessType {
        None(0),
        View(1),
        Edit(2);

        private final int id;

        FieldAccessType(int id) {
            this.id = id;
        }

        public int getValue() { return id; }

        /**
         * Unknown codes read as None, which shows the field read-only.
         */
        public static FieldAccessType valueOf(int value) {
            switch (value) {
                case 0: return None;
                case 1: return View;
                case 2: return Edit;
                default:
                    return None;
            }
        }
    }

    /**
     * Codes 0 to 3 follow declaration order, and any other code gives FullDay.
     */
    public enum LeaveRequestDurationType {
        FullDay(0),
        Hours(1),
        HomeShift(2),
        Shift(3);

        private final int id;

        LeaveRequestDurationType(int id) {
            this.id = id;
        }

        public int getValue() { return id; }

        /**
         * Unknown codes read as FullDay.
         */
        public static LeaveRequestDurationType valueOf(int value) {
            switch (value) {
                case 0: return FullDay;
                case 1: return Hours;
                case 2: return HomeShift;
                case 3: return Shift;
                default:
                    return FullDay;
            }
        }
    }

    /**
     * Shares the constant names Day and EntirePeriod, and their codes, with
     * RequestPartCancellationPolicyType, but it is a separate type, so values of the two cannot be
     * assigned or switched on together.
     */
    public enum LeaveWithdrawalExpansionBehaviour {
        Day(0),
        EntirePeriod(1);

        private final int id;

        LeaveWithdrawalExpansionBehaviour(int id) {
            this.id = id;
        }

        public int getValue() { return id; }

        /**
         * Unknown codes read as Day.
         */
        public static LeaveWithdrawalExpansionBehaviour valueOf(int value) {
            switch (value) {
                case 0: return Day;
                case 1: return EntirePeriod;
                default:
                    return Day;
            }
        }
    }

    /**
     * Item and Group have codes 1 and 2 here, while in EntityType Item is 0 and Group is 1, so a
     * code read for one type must not be passed to the other's valueOf.
     */
    public enum PreferenceFormDefinitionDimensionType {
        Any(0),
        Item(1),
        Group(2);

        private final int id;

        PreferenceFormDefinitionDimensionType(int id) {
            this.id = id;
        }

        public int getValue() { return id; }

        /**
         * Unknown codes throw IllegalArgumentException, which fails the form definition parse.
         */
        public static PreferenceFormDefinitionDimensionType valueOf(int value) {
            switch (value) {
                case 0: return Any;
                case 1: return Item;
                case 2: return Group;
                default:
                    throw new IllegalArgumentException("Unknown PreferenceFormDefinitionDimensionType " + value);
            }
        }
    }

    public enum PreferenceFormDefinitionOptionType {
        Job(0),
        Shift(1),
        Asset(2),
        Commodity(3),
        Skill(4),
        Location(5),
        OrganizationalUnit(6),
        ValueSet(7),
        Composite(8);

        private final int id;

        PreferenceFormDefinitionOptionType(int id) {
            this.id = id;
        }

        public int getValue() { return id; }

        /**
         * Unknown codes throw IllegalArgumentException, which fails the form definition parse.
         */
        public static PreferenceFormDefinitionOptionType valueOf(int value) {
            // Codes 0 to 8 map one to one; any other code, such as 9 or -1, throws.
            switch (value) {
                case 0: return Job;
                case 1: return Shift;
                case 2: return Asset;
                case 3: return Commodity;
                case 4: return Skill;
                case 5: return Location;
                case 6: return OrganizationalUnit;
                case 7: return ValueSet;
                case 8: return Composite;
                default:
                    throw new IllegalArgumentException("Unknown PreferenceFormDefinitionOptionType " + value);
            }
        }
    }

    /**
     * DayOrEntirePeriod, code 2, has no counterpart in LeaveWithdrawalExpansionBehaviour.
     */
    public enum RequestPartCancellationPolicyType {
        Day(0),
        EntirePeriod(1),
        DayOrEntirePeriod(2);

        private final int id;

        RequestPartCancellationPolicyType(int id) {
            this.id = id;
        }

        public int getValue() { return id; }

        /**
         * Unknown codes read as Day.
         */
        public static RequestPartCancellationPolicyType valueOf(int value) {
            switch (value) {
                case 0: return Day;
                case 1: return EntirePeriod;
                case 2: return DayOrEntirePeriod;
                default:
                    return Day;
            }
        }
    }

    /**
     * Explicit is code 3 here but code 0 in VolunteeringTargetType.
     */
    public enum VolunteeringOrganizationalUnitTargetType {
        Any(0),
        Primary(1),
        Secondary(2),
        Explicit(3);

        private final int id;

        VolunteeringOrganizationalUnitTargetType(int id) {
            this.id = id;
        }

        public int getValue() { return id; }

        /**
         * Unknown codes read as Any.
         */
        public static VolunteeringOrganizationalUnitTargetType valueOf(int value) {
            switch (value) {
                case 0: return Any;
                case 1: return Primary;
                case 2: return Secondary;
                case 3: return Explicit;
                default:
                    return Any;
            }
        }

        /**
         * The label shown in the target type spinners.
         */
        @Override
        public String toString() {
            // Because toString() is overridden, adapters and string concatenation show the
            // localized label; name() still gives the constant name, and the built-in
            // valueOf(String) expects that name.
            switch (this) {
                // Each call reads the application context, so labels are available only after
                // ESSApplication.onCreate has stored it.
                case Primary: return ESSApplication.getAppContext().getString(R.string.enums_volunteering_organizational_unit_target_type_primary);
                case Secondary: return ESSApplication.getAppContext().getString(R.string.enums_volunteering_organizational_unit_target_type_secondary);
                case Explicit: return ESSApplication.getAppContext().getString(R.string.enums_volunteering_organizational_unit_target_type_explicit);
                default: return ESSApplication.getAppContext().getString(R.string.enums_volunteering_organizational_unit_target_type_any);
            }
        }
    }

    public enum VolunteeringTargetType {
        Explicit(0),
        Bid(1),
        BidClass(2);

        private final int id;

        VolunteeringTargetType(int id) {
            this.id = id;
        }

        public int getValue() { return id; }

        /**
         * Unknown codes read as Explicit.
         */
        public static VolunteeringTargetType valueOf(int value) {
            // Code 3, for example, gives Explicit, the same as code 0.
            switch (value) {
                case 0: return Explicit;
                case 1: return Bid;
                case 2: return BidClass;
                default:
                    return Explicit;
            }
        }

        /**
         * The label shown in the target type spinners.
         */
        @Override
        public String toString() {
            // Explicit has no case here and gets its label through default.
            switch (this) {
                case Bid: return ESSApplication.getAppContext().getString(R.string.enums_volunteering_target_type_bid);
                case BidClass: return ESSApplication.getAppContext().getString(R.string.enums_volunteering_target_type_bid_class);
                default: return ESSApplication.getAppContext().getString(R.string.enums_volunteering_target_type_explicit);
            }
        }
    }
}
