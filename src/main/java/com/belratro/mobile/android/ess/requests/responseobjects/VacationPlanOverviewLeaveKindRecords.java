package com.belratro.mobile.android.ess.requests.responseobjects;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.vacationplanning.VacationPlanningPlanOverviewFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the VacationPlanOverviewLeaveKindRecords object.
 */

public class VacationPlanOverviewLeaveKindRecords implements VacationPlanningPlanOverviewFragment.VacationPlanningOverviewListItem {
    /**
     * The unique identifier of the VacationPlanOverviewLeaveKindRecords.
     */
    private String mKey;

    /**
     * The name of the VacationPlanOverviewLeaveKindRecords.
     */
    private String mName;

    /**
     * The VacationPlanID of the VacationPlanOverviewLeaveKindRecords.
     */
    private UUID mVacationPlanID;

    /**
     * The LeaveTypeDefinitionID of the VacationPlanOverviewLeaveKindRecords.
     */
    private UUID mLeaveTypeDefinitionID;

    /**
     * The LeaveDurationAccountingType of the VacationPlanOverviewLeaveKindRecords.
     */
    private LeaveDurationAccountingType mLeaveDurationAccountingType;

    /**
     * The WeekType of the VacationPlanOverviewLeaveKindRecords.
     */
    private WeekType mWeekType;

    /**
     * The Slots of the VacationPlanOverviewLeaveKindRecords.
     */
    private int mSlots;

    /**
     * The SlotPreferences of the VacationPlanOverviewLeaveKindRecords.
     */
    private int mSlotPreferences;

    /**
     * The Count of the VacationPlanOverviewLeaveKindRecords.
     */
    private int mCount;

    /**
     * The Step of the VacationPlanOverviewLeaveKindRecords.
     */
    private int mStep;

    /**
     * The LeaveTypeRecords of the VacationPlanOverviewLeaveKindRecords.
     */
    private List<VacationPlanOverviewLeaveTypeRecord> mLeaveTypeRecords = new ArrayList<VacationPlanOverviewLeaveTypeRecord>();

    /**
     * The WeekStart of the VacationPlanOverviewLeaveKindRecords.
     */
    private DayOfWeek mWeekStart;

    /**
     * The SlotItems of the VacationPlanOverviewLeaveKindRecords.
     */
    private List<VacationPlanOverviewSlot> mSlotItems = new ArrayList<VacationPlanOverviewSlot>();

    /**
     * VacationPlanOverviewLeaveKindRecords basic constructor.
     */
    public VacationPlanOverviewLeaveKindRecords() {}

    /**
     * VacationPlanOverviewLeaveKindRecords constructor from JSONObject
     * @param jsonVacationPlanOverviewLeaveKindRecord the JSON data for the VacationPlanOverviewLeaveKindRecords
     * @throws JSONException
     */
    public VacationPlanOverviewLeaveKindRecords(JSONObject jsonVacationPlanOverviewLeaveKindRecord) throws JSONException {
        // Key, Name, VacationPlanID and LeaveTypeDefinitionID are required. Missing int fields
        // read as 0, and missing enum fields become the constant for id 0 through the valueOf(int)
        // fallbacks.
        deserializeFromJson(jsonVacationPlanOverviewLeaveKindRecord);
    }

    /**
     * Gets the VacationPlanID of the VacationPlanOverviewLeaveKindRecords.
     * @return the VacationPlanID of the VacationPlanOverviewLeaveKindRecords.
     */
    public UUID getVacationPlanID() {
        return mVacationPlanID;
    }

    /**
     * Sets the VacationPlanID of the VacationPlanOverviewLeaveKindRecords.
     * @param mVacationPlanID the VacationPlanID of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setVacationPlanID(UUID mVacationPlanID) {
        this.mVacationPlanID = mVacationPlanID;
    }

    /**
     * Gets the LeaveTypeDefinitionID of the VacationPlanOverviewLeaveKindRecords.
     * @return the LeaveTypeDefinitionID of the VacationPlanOverviewLeaveKindRecords.
     */
    public UUID getLeaveTypeDefinitionID() {
        return mLeaveTypeDefinitionID;
    }

    /**
     * Sets the LeaveTypeDefinitionID of the VacationPlanOverviewLeaveKindRecords.
     * @param mLeaveTypeDefinitionID the LeaveTypeDefinitionID of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setLeaveTypeDefinitionID(UUID mLeaveTypeDefinitionID) {
        this.mLeaveTypeDefinitionID = mLeaveTypeDefinitionID;
    }

    /**
     * Gets the LeaveDurationAccountingType of the VacationPlanOverviewLeaveKindRecords.
     * @return the LeaveDurationAccountingType of the VacationPlanOverviewLeaveKindRecords.
     */
    public LeaveDurationAccountingType getLeaveDurationAccountingType() {
        return mLeaveDurationAccountingType;
    }

    /**
     * Sets the LeaveDurationAccountingType of the VacationPlanOverviewLeaveKindRecords.
     * @param mLeaveDurationAccountingType the LeaveDurationAccountingType of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setLeaveDurationAccountingType(LeaveDurationAccountingType mLeaveDurationAccountingType) {
        this.mLeaveDurationAccountingType = mLeaveDurationAccountingType;
    }

    /**
     * Gets the WeekType of the VacationPlanOverviewLeaveKindRecords.
     * @return the WeekType of the VacationPlanOverviewLeaveKindRecords.
     */
    public WeekType getWeekType() {
        return mWeekType;
    }

    /**
     * Sets the WeekType of the VacationPlanOverviewLeaveKindRecords.
     * @param mWeekType the WeekType of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setWeekType(WeekType mWeekType) {
        this.mWeekType = mWeekType;
    }

    /**
     * Gets the Slots of the VacationPlanOverviewLeaveKindRecords.
     * @return the Slots of the VacationPlanOverviewLeaveKindRecords.
     */
    public int getSlots() {
        return mSlots;
    }

    /**
     * Sets the Slots of the VacationPlanOverviewLeaveKindRecords.
     * @param mSlots the Slots of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setSlots(int mSlots) {
        this.mSlots = mSlots;
    }

    /**
     * Gets the SlotPreferences of the VacationPlanOverviewLeaveKindRecords.
     * @return the SlotPreferences of the VacationPlanOverviewLeaveKindRecords.
     */
    public int getSlotPreferences() {
        return mSlotPreferences;
    }

    /**
     * Sets the SlotPreferences of the VacationPlanOverviewLeaveKindRecords.
     * @param mSlotPreferences the SlotPreferences of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setSlotPreferences(int mSlotPreferences) {
        this.mSlotPreferences = mSlotPreferences;
    }

    /**
     * Gets the Count of the VacationPlanOverviewLeaveKindRecords.
     * @return the Count of the VacationPlanOverviewLeaveKindRecords.
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Sets the Count of the VacationPlanOverviewLeaveKindRecords.
     * @param mCount the Count of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setCount(int mCount) {
        this.mCount = mCount;
    }

    /**
     * Gets the Step of the VacationPlanOverviewLeaveKindRecords.
     * @return the Step of the VacationPlanOverviewLeaveKindRecords.
     */
    public int getStep() {
        return mStep;
    }

    /**
     * Sets the Step of the VacationPlanOverviewLeaveKindRecords.
     * @param mStep the Step of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setStep(int mStep) {
        this.mStep = mStep;
    }

    /**
     * Gets the LeaveTypeRecords of the VacationPlanOverviewLeaveKindRecords.
     * @return the LeaveTypeRecords of the VacationPlanOverviewLeaveKindRecords.
     */
    public List<VacationPlanOverviewLeaveTypeRecord> getLeaveTypeRecords() {return mLeaveTypeRecords;}

    /**
     * Sets the LeaveTypeRecords of the VacationPlanOverviewLeaveKindRecords.
     * @param mLeaveTypeRecords the LeaveTypeRecords of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setLeaveTypeRecords(List<VacationPlanOverviewLeaveTypeRecord> mLeaveTypeRecords) { this.mLeaveTypeRecords = mLeaveTypeRecords;}

    /**
     * Gets the WeekStart of the VacationPlanOverviewLeaveKindRecords.
     * @return the WeekStart of the VacationPlanOverviewLeaveKindRecords.
     */
    public DayOfWeek getWeekStart() {
        return mWeekStart;
    }

    /**
     * Sets the WeekStart of the VacationPlanOverviewLeaveKindRecords.
     * @param mWeekStart the WeekStart of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setWeekStart(DayOfWeek mWeekStart) { this.mWeekStart = mWeekStart;}

    /**
     * Gets the unique identifier of the VacationPlanOverviewLeaveKindRecords.
     * @return the unique identifier of the VacationPlanOverviewLeaveKindRecords.
     */
    public String getKey() {
        return mKey;
    }

    /**
     * Sets the unique identifier of the VacationPlanOverviewLeaveKindRecords.
     * @param key the unique identifier of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setKey(String key) {
        this.mKey = key;
    }

    /**
     * Gets the name of the VacationPlanOverviewLeaveKindRecords.
     * @return the name of the VacationPlanOverviewLeaveKindRecords.
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the name of the VacationPlanOverviewLeaveKindRecords.
     * @param name the name of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Gets the names of the leave type records, joined with " - ".
     * @return the joined names of the leave type records.
     */
    @Override
    public String toString() {
        // Example: records named "A", "B" and "C" give "A - B - C", and an empty list gives "".
        // The separator is added only once the text so far is non-empty, so a leading record with
        // an empty name adds no separator.
        String leaveRecordName = "";

        for (VacationPlanOverviewLeaveTypeRecord r : mLeaveTypeRecords) {
            if (leaveRecordName.length() != 0) {
                leaveRecordName += " - ";
            }

            leaveRecordName += r.getName();
        }

        return leaveRecordName;
    }

    /**
     * Gets the SlotItems of the VacationPlanOverviewLeaveKindRecords.
     * @return the SlotItems of the VacationPlanOverviewLeaveKindRecords.
     */
    public List<VacationPlanOverviewSlot> getSlotItems() {
        return mSlotItems;
    }

    /**
     * Sets the SlotItems of the VacationPlanOverviewLeaveKindRecords.
     * @param mSlotItems the SlotItems of the VacationPlanOverviewLeaveKindRecords.
     */
    public void setSlotItems(List<VacationPlanOverviewSlot> mSlotItems) { this.mSlotItems = mSlotItems;}

    /**
     * Sets the fields of the VacationPlanOverviewLeaveKindRecords.
     *
     * @param jsonVacationPlanOverviewLeaveKindRecord the JSON data for the VacationPlanOverviewLeaveKindRecords
     *
     * @throws JSONException
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    public void deserializeFromJson(JSONObject jsonVacationPlanOverviewLeaveKindRecord) throws JSONException, NullPointerException, IllegalArgumentException {
        // Set the key (text)
        mKey = jsonVacationPlanOverviewLeaveKindRecord.getString("Key");
        // Set the name (text)
        mName = jsonVacationPlanOverviewLeaveKindRecord.getString("Name");
        // Set the VacationPlanID (uuid)
        mVacationPlanID = UUID.fromString(jsonVacationPlanOverviewLeaveKindRecord.getString("VacationPlanID"));
        // Set the LeaveTypeDefinitionID (uuid)
        mLeaveTypeDefinitionID = UUID.fromString(jsonVacationPlanOverviewLeaveKindRecord.getString("LeaveTypeDefinitionID"));
        // Set the LeaveDurationAccountingType (enum)
        mLeaveDurationAccountingType = LeaveDurationAccountingType.valueOf(jsonVacationPlanOverviewLeaveKindRecord.optInt("LeaveDurationAccountingType"));
        // Set the WeekType (enum)
        mWeekType = WeekType.valueOf(jsonVacationPlanOverviewLeaveKindRecord.optInt("WeekType"));
        // Set the slots (int)
        mSlots = jsonVacationPlanOverviewLeaveKindRecord.optInt("Slots");
        // Set the slot preferences (int)
        mSlotPreferences = jsonVacationPlanOverviewLeaveKindRecord.optInt("SlotPreferences");
        // Set the Count (int)
        mCount = jsonVacationPlanOverviewLeaveKindRecord.optInt("Count");
        // Set the Step (int)
        mStep = jsonVacationPlanOverviewLeaveKindRecord.optInt("Step");
        // Set the WeekStart (enum)
        mWeekStart = DayOfWeek.valueOf(jsonVacationPlanOverviewLeaveKindRecord.optInt("WeekStart"));
        // Set the VacationPlanOverviewLeaveKindRecords LeaveTypeRecords array (array)
        JSONArray leaveTypeRecordsJSONArray = jsonVacationPlanOverviewLeaveKindRecord.optJSONArray("LeaveTypeRecords");
        // The list is replaced rather than cleared, so a list obtained earlier from
        // getLeaveTypeRecords keeps its old contents.
        mLeaveTypeRecords = new ArrayList<VacationPlanOverviewLeaveTypeRecord>();

        if (leaveTypeRecordsJSONArray != null)
        {
            for (int i = 0; i < leaveTypeRecordsJSONArray.length(); i++) {
                // One malformed element throws and aborts the rest of this record, including the
                // slot items below.
                mLeaveTypeRecords.add(new VacationPlanOverviewLeaveTypeRecord(leaveTypeRecordsJSONArray.getJSONObject(i)));
            }
        }

        // Set the VacationPlanOverviewLeaveKindRecords SlotItems array (array)
        JSONArray slotItemsJSONArray = jsonVacationPlanOverviewLeaveKindRecord.optJSONArray("SlotsDetails");
        // Slot items are read from the "SlotsDetails" key, not "SlotItems". If that key is
        // missing, optJSONArray returns null and the list stays empty without an error.
        mSlotItems = new ArrayList<VacationPlanOverviewSlot>();

        if (slotItemsJSONArray != null)
        {
            for (int i = 0; i < slotItemsJSONArray.length(); i++) {
                // Each slot parses its own preferences, so a failure inside any preference aborts
                // this whole record.
                mSlotItems.add(new VacationPlanOverviewSlot(slotItemsJSONArray.getJSONObject(i)));
            }
        }
    }

    @Override
    public int getViewType() {
        // These rows report the LEAVE_TYPE row type and use the leave type row layout. The ordinal
        // is the adapter's view type id.
        return VacationPlanningPlanOverviewFragment.RowType.LEAVE_TYPE.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;

        if (convertView == null) {
            // Inflated without a parent, so the root layout params of the row layout are not
            // applied.
            view = inflater.inflate(R.layout.vacation_planning_plan_overview_leave_type_row_layout, null);
        } else {
            view = convertView;
        }

        TextView tv = (TextView)view.findViewById(R.id.vacation_planning_plan_overview_leave_type_row_name_textView);
        // Shows the joined leave type record names, not mName, so a record with no leave type
        // records shows an empty row.
        tv.setText(VacationPlanOverviewLeaveKindRecords.this.toString());

        return view;
    }

    /**
     * The ids are the integer values used in the JSON. valueOf(int) overloads the enum's built-in
     * valueOf(String), which looks up constants by name instead.
     */
    public enum LeaveDurationAccountingType
    {
        Days(0),
        Hours(1),
        Minutes(2),
        Weeks(3),
        HalfDays(4);

        private final int id;

        LeaveDurationAccountingType(int id) {
            this.id = id;
        }

        /**
         * Unknown ids fall back to Days instead of throwing, so both an out-of-range value such as
         * 7 and a missing field (optInt gives 0) read as Days.
         */
        public static LeaveDurationAccountingType valueOf(int leaveDurationAccountingId) {
            switch (leaveDurationAccountingId) {
                case 0: return Days;
                case 1: return Hours;
                case 2: return Minutes;
                case 3: return Weeks;
                case 4: return HalfDays;
                default:
                    return Days;
            }
        }

        /**
         * This returns the wire id, not the ordinal. The two match only because the constants are
         * declared in id order.
         */
        public int getValue() { return id; }
    }

    public enum WeekType
    {
        Calendar(0),
        Working(1);

        private final int id;

        WeekType(int id) {
            this.id = id;
        }

        /**
         * Any id other than 1 gives Calendar, including a missing field, because optInt gives 0.
         */
        public static WeekType valueOf(int weekTypeId) {
            switch (weekTypeId) {
                case 0: return Calendar;
                case 1: return Working;
                default:
                    return Calendar;
            }
        }

        public int getValue() { return id; }
    }

    public enum DayOfWeek
    {
        Sunday(0),
        Monday(1),
        Tuesday(2),
        Wednesday(3),
        Thursday(4),
        Friday(5),
        Saturday(6);

        private final int id;

        DayOfWeek(int id) {
            this.id = id;
        }

        /**
         * Sunday is 0 and Saturday is 6. Anything outside 0..6, such as 7 or -1, falls back to
         * Sunday rather than throwing.
         */
        public static DayOfWeek valueOf(int weekEnum) {
            switch (weekEnum) {
                case 0: return Sunday;
                case 1: return Monday;
                case 2: return Tuesday;
                case 3: return Wednesday;
                case 4: return Thursday;
                case 5: return Friday;
                case 6: return Saturday;
                default:
                    return Sunday;
            }
        }

        /**
         * This is the wire id from the switch above; keep it in step with valueOf when adding or
         * renumbering days.
         */
        public int getValue() { return id; }
    }
}
