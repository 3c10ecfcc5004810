/*
 * Event is one calendar entry: it is stored as an ORMLite row in the "event" table, passed between
 * Android components as a Parcelable, and draws itself as a row in the calendar list. It is filled
 * in one of three ways: by deserializeFromJson from a server-style object (ID, Type, Start, End,
 * Data, AllDay, ceddo, CanEdit), by the Parcel constructor, or by ORMLite from the annotated
 * columns. The free-form Data object exists both as a parsed JSONObject and as its string column.
 * getEventMetadata parses that string on first use when only the column was loaded. toString,
 * timeToString and getView each branch on the integer type code to choose the title, the time
 * text, the labels, the status colour and the day-spanning arrow. They use the time zone and
 * schedule-day offset from ESSPreferences, and a registered listener hears taps on the details
 * arrow.
 */
package com.belratro.mobile.android.ess.datamodel;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListEventCellStatusView;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;
import com.belratro.mobile.android.ess.preferences.AdHocVolunteeringAssignableUnits;
import com.belratro.mobile.android.ess.preferences.AssignmentAssignableUnits;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.responseobjects.AssignmentAttribute;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.Enums;
import com.belratro.mobile.android.ess.utils.TypeUtils;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "event")
/**
 * Events
 */
public class Event implements CalendarListItem, Parcelable {

    public static final String ENDS_FIELD_NAME = "ends";
    public static final String TIMESTAMP_FIELD_NAME = "timeStamp";
    public static final String STARTS_FIELD_NAME = "starts";
    public static final String ALLDAY_FIELD_NAME = "allDay";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String UNIQUEID_FIELD_NAME = "uniqueID";
    public static final String EVENTDATA_FIELD_NAME = "eventData";
    public static final String DAY_DIVIDE_ORIGIN_TYPE_FIELD_NAME = "dayDivideOriginType";
    public static final String CAN_EDIT = "canEdit";

    /**
     * Android finds Parcelable factories through this static field. createFromParcel delegates to
     * Event(Parcel), which must read values in exactly the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * This static flag is shared by every Event instance. getView passes it to setArrowIndicator,
     * so setting it switches all later-bound rows between up/down and left/right arrow glyphs.
     */
    public static boolean DisplayVerticalOrientation = true;

    /**
     * ORMLite fills this on insert. Until then it holds the Java default of 0.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * Every constructor first sets this to Normal. For JSON input it is then replaced from the
     * "ceddo" key.
     */
    @DatabaseField(columnName = DAY_DIVIDE_ORIGIN_TYPE_FIELD_NAME)
    private Enums.CalendarEventDayDivideOriginType mDayDivideOriginType;

    @DatabaseField(columnName = ALLDAY_FIELD_NAME)
    private Boolean mIsAllDay;
    @DatabaseField(columnName = CAN_EDIT)
    private Boolean mCanEdit;
    @DatabaseField(columnName = ENDS_FIELD_NAME, dataType = DataType.DATE_TIME)
    private DateTime mEnds;
    @DatabaseField(columnName = STARTS_FIELD_NAME, dataType = DataType.DATE_TIME)
    private DateTime mStarts;
    @DatabaseField(columnName = TIMESTAMP_FIELD_NAME, dataType = DataType.DATE_TIME)
    private DateTime mTimeStamp;
    @DatabaseField(columnName = TYPE_FIELD_NAME)
    private Integer mType;
    @DatabaseField(columnName = UNIQUEID_FIELD_NAME)
    private UUID mEventID;
    /**
     * Persisted text form of the Data object. mEventMetadata is not a column, so a row loaded by
     * ORMLite has only this string until getEventMetadata parses it.
     */
    @DatabaseField(columnName = EVENTDATA_FIELD_NAME)
    private String mEventMetadataString;
    /**
     * Neither this flag nor the listener is persisted or parcelled. An Event rebuilt from a row or
     * a Parcel starts with the details button shown and no listener.
     */
    private Boolean mShowDetailsButton = true;
    private OnDetailsArrowClickedListener mDetailsArrowClickedListener;

    private JSONObject mEventMetadata;

    public Event() {
        mDayDivideOriginType = Enums.CalendarEventDayDivideOriginType.Normal;
    }

    /**
     * The reads mirror writeToParcel: two flag bytes, three serialized DateTimes, the type int,
     * the ID string, the metadata string, and finally the metadata JSON text.
     */
    public Event(Parcel parcelIn) {
        mDayDivideOriginType = Enums.CalendarEventDayDivideOriginType.Normal;

        try {
            // A byte of 1 means true. writeToParcel writes 0 for both false and null, so a null
            // Boolean comes back as false.
            mIsAllDay = (parcelIn.readByte() == 1);
            mCanEdit = (parcelIn.readByte() == 1);
            mEnds = new DateTime(parcelIn.readSerializable());
            mStarts = new DateTime(parcelIn.readSerializable());
            mTimeStamp = new DateTime(parcelIn.readSerializable());
            mType = parcelIn.readInt();
            mEventID = UUID.fromString(parcelIn.readString());
            mEventMetadataString = parcelIn.readString();
            // This is the last read. If it throws JSONException, every other field is already set
            // and mEventMetadata stays null, so getEventMetadata falls back to parsing
            // mEventMetadataString.
            mEventMetadata = new JSONObject(parcelIn.readString());

        } catch (JSONException e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * The origin type defaults to Normal before deserializeFromJson runs. It therefore stays
     * Normal if the argument is null, since that method then assigns nothing.
     */
    public Event(JSONObject eventJSONObject) throws Exception {
        mDayDivideOriginType = Enums.CalendarEventDayDivideOriginType.Normal;
        deserializeFromJson(eventJSONObject);
    }

    public Boolean getCanEdit() {
        return mCanEdit;
    }

    public void setCanEdit(Boolean canEdit) {
        this.mCanEdit = canEdit;
    }

    public Enums.CalendarEventDayDivideOriginType getDayDivideOriginType() {
        return mDayDivideOriginType;
    }

    public void setDayDivideOriginType(Enums.CalendarEventDayDivideOriginType mDayDivideOriginType) {
        this.mDayDivideOriginType = mDayDivideOriginType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * This getter and the setter below share the name isAllDay. The value is null until JSON with
     * an "AllDay" key, a Parcel or the setter assigns it.
     */
    public Boolean isAllDay() {
        return mIsAllDay;
    }

    public void isAllDay(Boolean isAllDay) {
        this.mIsAllDay = isAllDay;
    }

    public DateTime getEnds() {
        return mEnds;
    }

    public void setEnds(DateTime ends) {
        this.mEnds = ends;
    }

    public DateTime getStarts() {
        return mStarts;
    }

    public void setStarts(DateTime starts) {
        this.mStarts = starts;
    }

    public DateTime getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(DateTime timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    /**
     * Unboxes mType, so the type must have been set by JSON, Parcel, the database or setType
     * before this is called.
     */
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public UUID getEventID() {
        return mEventID;
    }

    public void setEventID(UUID uniqueID) {
        this.mEventID = uniqueID;
    }

    /**
     * The parsed object is cached, so the string is parsed at most once. Any exception while
     * parsing leaves an empty JSONObject cached instead. Callers can therefore chain opt/has
     * lookups on the result without a null check.
     */
    public JSONObject getEventMetadata() {
        if (mEventMetadata == null)
            try {
                mEventMetadata = new JSONObject(mEventMetadataString);
            } catch (Exception e) {
                e.printStackTrace();
                mEventMetadata = new JSONObject();
            }

        return mEventMetadata;
    }

    /**
     * Keeps the parsed object and its persisted string in step. A null argument throws
     * NullPointerException at toString.
     */
    public void setEventMetadata(JSONObject eventMetadata) {
        mEventMetadata = eventMetadata;
        mEventMetadataString = eventMetadata.toString();
    }

    /**
     * Builds the row title from the type code and the Data object. Codes 0, 13 and 14 take the
     * final else branch. Codes 5 and 6 prefer a description and then the unit names, code 11
     * filters names against the ad-hoc unit set, code 1 uses a holiday name, and codes 2 and 7
     * show the leave type with a status. Codes -1 and -2 show JobName, and other codes show
     * TypeUtils.getEventType.
     */
    @Override
    public String toString() {

        try {
            if (!(mType == 0 || mType == 13 || mType == 14)) {
                if (mType == 6 || mType == 5) {
                    // getVolunteeringDescription returns null when "Description" is missing, so
                    // both null and empty fall through to the name logic.
                    String des = getVolunteeringDescription();
                    if (des != null && des.length() > 0)
                        return des;

                    String jobName = "";
                    // Each Composites entry counts only if its DefinitionID parses to a key of
                    // AssignmentAssignableUnits.Composites() and its Name is non-empty; names are
                    // joined with ", ". Example: entries (A,"Bar"), (B,""), (C,"Gate") with A and
                    // C known give "Bar, Gate". An entry with a missing DefinitionID gives "" to
                    // UUID.fromString, which throws and is caught at the end of toString,
                    // returning the type name.
                    JSONArray composites = getEventMetadata().optJSONArray("Composites");
                    if (composites != null) {
                        for (int i = 0; i < composites.length(); i++) {
                            if (AssignmentAssignableUnits.Composites().containsKey(UUID.fromString(composites.getJSONObject(i).optString("DefinitionID"))) && composites.getJSONObject(i).optString("Name").length() > 0){
                                if (jobName.length() > 0)
                                    jobName += ", ";

                                jobName += composites.getJSONObject(i).optString("Name");
                            }
                        }
                    } else {
                        // With no Composites array, JobName and LocationName are used instead.
                        // JobName "Usher" and LocationName "North" give "Usher, North". Only a
                        // LocationName of "North" gives "North". If both are empty, the type name
                        // is returned at once.
                        if (getEventMetadata().optString("JobName", "").length() > 0 || getEventMetadata().optString("LocationName", "").length() > 0) {
                            jobName += getEventMetadata().optString("JobName", "");
                            if (jobName.length() > 0)
                                jobName += ", " + getEventMetadata().optString("LocationName", "");
                            else
                                jobName = getEventMetadata().optString("LocationName", "");
                        } else
                            return TypeUtils.getEventType(mType);
                    }

                    // Empty when a Composites array exists but no entry passed the filter. The
                    // title then falls back to the type name.
                    if (jobName.length() > 0)
                        return jobName;

                    return TypeUtils.getEventType(mType);
                } else if (mType == 11) {
                    // Same rules as the branch above, except names are kept only when the
                    // DefinitionID is a key of AdHocVolunteeringAssignableUnits.Composites().
                    String jobName = "";
                    JSONArray composites = getEventMetadata().optJSONArray("Composites");
                    if (composites != null) {
                        for (int i = 0; i < composites.length(); i++) {
                            if (AdHocVolunteeringAssignableUnits.Composites().containsKey(UUID.fromString(composites.getJSONObject(i).optString("DefinitionID"))) && composites.getJSONObject(i).optString("Name").length() > 0){
                                if (jobName.length() > 0)
                                    jobName += ", ";

                                jobName += composites.getJSONObject(i).optString("Name");
                            }
                        }
                    } else {
                        if (getEventMetadata().optString("JobName", "").length() > 0 || getEventMetadata().optString("LocationName", "").length() > 0) {
                            jobName += getEventMetadata().optString("JobName", "");
                            if (jobName.length() > 0)
                                jobName += ", " + getEventMetadata().optString("LocationName", "");
                            else
                                jobName = getEventMetadata().optString("LocationName", "");
                        } else
                            return TypeUtils.getEventType(mType);
                    }

                    if (jobName.length() > 0)
                        return jobName;

                    return TypeUtils.getEventType(mType);
                } else if (mType == -1)
                    return getEventMetadata().optString("JobName", "");
                else if (mType == 3 || mType == 4 || mType == 10)
                    return TypeUtils.getEventType(mType);
                else if (mType == 1) {
                    String holidayLabel = getHolidayLabel();
                    return (holidayLabel == null ? TypeUtils.getEventType(mType) : holidayLabel);
                } else if (mType == 2 || mType == 7) {

                    // A CancellationRequestTime that is absent, empty or the literal text "null"
                    // counts as no request. The status then comes from IStatus through
                    // TypeUtils.getEventStatus, with -100 passed when IStatus is missing. Example:
                    // LeaveTypeName "Annual" and no request give "Annual (" plus that status text
                    // plus ")".
                    if (getEventMetadata().optString("CancellationRequestTime", null) == null || getEventMetadata().optString("CancellationRequestTime", null).equalsIgnoreCase("") || getEventMetadata().optString("CancellationRequestTime", null).equalsIgnoreCase("null"))
                        return getEventMetadata().optString("LeaveTypeName", "") + " (" + TypeUtils.getEventStatus(getEventMetadata().optInt("IStatus", -100)) + ")";
                    // Any other CancellationRequestTime value replaces the status with the
                    // requested-cancellation resource string.
                    return getEventMetadata().optString("LeaveTypeName", "") + " (" + ESSApplication.getAppContext().getString(R.string.calendar_list_leave_requested_cancellation_status) + ")";
                } else if (mType == -2)
                    return getEventMetadata().optString("JobName", "");

                // Reached for codes not matched above, which get only their type name.
                return TypeUtils.getEventType(mType);
            } else {
                // Codes 0, 13 and 14 use the same composite-name and JobName/LocationName rules as
                // codes 5 and 6, without the description step.
                String jobName = "";
                JSONArray composites = getEventMetadata().optJSONArray("Composites");
                if (composites != null) {
                    for (int i = 0; i < composites.length(); i++){
                        if (AssignmentAssignableUnits.Composites().containsKey(UUID.fromString(composites.getJSONObject(i).optString("DefinitionID"))) && composites.getJSONObject(i).optString("Name").length() > 0) {
                            if (jobName.length() > 0)
                                jobName += ", ";

                            jobName += composites.getJSONObject(i).optString("Name");
                        }
                    }
                } else {
                    if (getEventMetadata().optString("JobName", "").length() > 0 || getEventMetadata().optString("LocationName", "").length() > 0) {
                        jobName += getEventMetadata().optString("JobName", "");
                        if (jobName.length() > 0)
                            jobName += ", " + getEventMetadata().optString("LocationName", "");
                        else
                            jobName = getEventMetadata().optString("LocationName", "");
                    } else
                        return TypeUtils.getEventType(mType);
                }

                if (jobName.length() > 0)
                    return jobName;

                return TypeUtils.getEventType(mType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every branch inside the try returns, so this line runs only after an exception was
        // caught.
        return TypeUtils.getEventType(mType);
    }

    /**
     * Produces the row's time text. If mStarts is null it returns an empty string, and any
     * exception during formatting also yields "". Times are converted from UTC into the
     * organizational-unit zone and formatted "h:mm a", for example "9:00 AM - 5:30 PM".
     */
    public String timeToString() {
        try {
            if (mStarts == null)
                return "";

            if (!(mType == 0 || mType == 13 || mType == 14)) {
                // For codes 2, 7, 5, 6 and 11, the all-day label replaces the range only when the
                // start equals the start of its schedule day and the end equals the end of that
                // same day. Both bounds are computed from mStarts with the preferences' zone and
                // day offset; any other span shows the clock range.
                if (mType == 2 || mType == 7) {
                    //leave
                    if (mStarts.equals(SSDateUtils.startOfDay(mStarts, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())) && mEnds.equals(SSDateUtils.endOfDay(mStarts, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())))
                        return ESSApplication.getAppContext().getString(R.string.calendar_list_row_all_day);
                    return SSDateUtils.UTCTimeToLocalTime(mStarts, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a") + " - " + SSDateUtils.UTCTimeToLocalTime(mEnds, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a");
                } else if (mType == 6 || mType == 5) {

                    if (mStarts.equals(SSDateUtils.startOfDay(mStarts, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())) && mEnds.equals(SSDateUtils.endOfDay(mStarts, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())))
                        return ESSApplication.getAppContext().getString(R.string.calendar_list_row_all_day);
                    return SSDateUtils.UTCTimeToLocalTime(mStarts, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a") + " - " + SSDateUtils.UTCTimeToLocalTime(mEnds, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a");

                } else if (mType == 11) {

                    if (mStarts.equals(SSDateUtils.startOfDay(mStarts, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())) && mEnds.equals(SSDateUtils.endOfDay(mStarts, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())))
                        return ESSApplication.getAppContext().getString(R.string.calendar_list_row_all_day);
                    return SSDateUtils.UTCTimeToLocalTime(mStarts, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a") + " - " + SSDateUtils.UTCTimeToLocalTime(mEnds, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a");

                } else
                    return ESSApplication.getAppContext().getString(R.string.calendar_list_row_all_day);

            } else {
                // Codes 0, 13 and 14 always show a clock range, even when the span covers a whole
                // schedule day.
                return SSDateUtils.UTCTimeToLocalTime(mStarts, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a") + " - " + SSDateUtils.UTCTimeToLocalTime(mEnds, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * All events report the same row type, so the adapter only hands this method views that were
     * inflated from the event cell layout.
     */
    @Override
    public int getViewType() {
        return CalendarListAdapter.RowType.EVENT_ITEM.ordinal();
    }

    /**
     * Binds this event into a possibly recycled cell. Because a reused view still holds the
     * previous event's state, the shared parts are reset first. Those are the hidden green-room
     * texts, the hidden arrow and the title's left padding. The type switch then sets the title,
     * label, colour and arrow.
     */
    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view = convertView;

        // When there is no view to reuse, the layout is inflated without a parent and without
        // attaching it. The adapter attaches the returned view.
        if (view == null)
            view = inflater.inflate(R.layout.calendar_list_event_cell_layout, null, false);

        TextView beforeGrText = (TextView) view.findViewById(R.id.calendar_list_event_cell_before_gr_text_view);
        TextView afterGrText = (TextView) view.findViewById(R.id.calendar_list_event_cell_after_gr_text_view);

        // Cases 5 and 6 show these again only when their green-room description is non-empty.
        beforeGrText.setVisibility(View.GONE);
        afterGrText.setVisibility(View.GONE);

        TextView titleText = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
        TextView typeText = (TextView) view.findViewById(R.id.calendar_list_event_cell_type_text_view);
        TextView hourText = (TextView) view.findViewById(R.id.calendar_list_event_cell_hour_text_view);
        TextView arrowView = (TextView) view.findViewById(R.id.calendar_list_event_cell_arrow_text_view);
        arrowView.setVisibility(View.INVISIBLE);
        // The first argument of setPadding is the left edge. Cases -2, -1 and default later set it
        // back to 0.
        titleText.setPadding(ESSApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.calendar_list_event_inner_cell_title_text_view_padding_right), titleText.getPaddingTop(), titleText.getPaddingRight(), titleText.getPaddingBottom());

        // Case -1 overwrites this with the volunteering label.
        hourText.setText(timeToString());

        Resources resources;

        ImageView detailsView = (ImageView) view.findViewById(R.id.calendar_list_event_cell_arrow_image_view);

        CalendarListEventCellStatusView statusView = (CalendarListEventCellStatusView) view.findViewById(R.id.calendar_list_event_cell_status_indicator_text_view);
        // Unboxes mType, so an unset type throws here, before any view is bound.
        switch (mType) {
            case -2:
                typeText.setText("");
                titleText.setText(toString());
                titleText.setPadding(0, titleText.getPaddingTop(), titleText.getPaddingRight(), titleText.getPaddingBottom());
                break;
            case -1:
                typeText.setText("");
                titleText.setText(getJobName());
                titleText.setPadding(0, titleText.getPaddingTop(), titleText.getPaddingRight(), titleText.getPaddingBottom());
                hourText.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_volunteering_label));
                detailsView.setVisibility(View.VISIBLE);
                try {
                    // An OT_available value greater than 0 turns the status red, otherwise it is
                    // green. getInt throws when the key is missing or not numeric, and the catch
                    // then also chooses red.
                    if (getEventMetadata().getInt("OT_available") > 0) {
                        resources = ESSApplication.getAppContext().getResources();
                        statusView.setStatusColor(resources.getColor(R.color.calendar_list_status_red_color));
                    } else {
                        resources = ESSApplication.getAppContext().getResources();
                        statusView.setStatusColor(resources.getColor(R.color.calendar_list_status_green_color));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resources = ESSApplication.getAppContext().getResources();
                    statusView.setStatusColor(resources.getColor(R.color.calendar_list_status_red_color));
                }
                break;
            case 0:
                titleText.setText(toString());
                typeText.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_job_label));
                typeText.setTypeface(null, Typeface.BOLD);
                resources = ESSApplication.getAppContext().getResources();
                statusView.setStatusColor(resources.getColor(R.color.calendar_list_status_green_color));
                setArrowIndicator(arrowView, DisplayVerticalOrientation);
                break;
            case 2:
                titleText.setText(toString());
                typeText.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_leave_label));
                typeText.setTypeface(null, Typeface.BOLD);
                // Only IStatus 3 (green) and 1 (red) set a colour. Other values, or a null or
                // missing IStatus, leave the status view's colour untouched by this case.
                if (getEventMetadata() != null && !getEventMetadata().isNull("IStatus")) {
                    try {
                        if (getEventMetadata().getInt("IStatus") == 3) {
                            resources = ESSApplication.getAppContext().getResources();
                            statusView.setStatusColor(resources.getColor(R.color.calendar_list_status_green_color));
                        } else if (getEventMetadata().getInt("IStatus") == 1) {
                            resources = ESSApplication.getAppContext().getResources();
                            statusView.setStatusColor(resources.getColor(R.color.calendar_list_status_red_color));
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                setArrowIndicator(arrowView, DisplayVerticalOrientation);
                break;
            case 5:
                titleText.setText(toString());
                typeText.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_volunteering_label));
                typeText.setTypeface(null, Typeface.BOLD);
                resources = ESSApplication.getAppContext().getResources();
                statusView.setStatusColor(resources.getColor(R.color.calendar_list_status_red_color));
                // getVolunteeringGreenRoomDescription returns "" when no item matches, so each
                // extra line is shown only when text exists.
                String beforeDescription = getVolunteeringGreenRoomDescription(true);
                String afterDescription = getVolunteeringGreenRoomDescription(false);
                if (!beforeDescription.equals("")) {
                    beforeGrText.setText(beforeDescription);
                    beforeGrText.setVisibility(View.VISIBLE);
                }
                if (!afterDescription.equals("")) {
                    afterGrText.setText(afterDescription);
                    afterGrText.setVisibility(View.VISIBLE);
                }
                break;
            case 6:
                titleText.setText(toString());
                typeText.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_volunteered_label));
                typeText.setTypeface(null, Typeface.BOLD);
                resources = ESSApplication.getAppContext().getResources();
                statusView.setStatusColor(resources.getColor(R.color.calendar_list_status_green_color));
                String beforeDescription1 = getVolunteeringGreenRoomDescription(true);
                String afterDescription1 = getVolunteeringGreenRoomDescription(false);
                if (!beforeDescription1.equals("")) {
                    beforeGrText.setText(beforeDescription1);
                    beforeGrText.setVisibility(View.VISIBLE);
                }
                if (!afterDescription1.equals("")) {
                    afterGrText.setText(afterDescription1);
                    afterGrText.setVisibility(View.VISIBLE);
                }
                break;
            case 7:
                titleText.setText(toString());
                typeText.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_leave_label));
                typeText.setTypeface(null, Typeface.BOLD);
                resources = ESSApplication.getAppContext().getResources();
                statusView.setStatusColor(resources.getColor(R.color.calendar_list_status_orange_color));
                setArrowIndicator(arrowView, DisplayVerticalOrientation);

                break;
            case 11:
                titleText.setText(toString());
                typeText.setText("");
                typeText.setTypeface(null, Typeface.BOLD);
                resources = ESSApplication.getAppContext().getResources();
                statusView.setStatusColor(resources.getColor(R.color.calendar_list_status_green_color));
                break;
            case 13:
                titleText.setText(toString());
                typeText.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_idle_label));
                typeText.setTypeface(null, Typeface.BOLD);
                resources = ESSApplication.getAppContext().getResources();
                statusView.setStatusColor(resources.getColor(R.color.calendar_list_status_grey_color));
                setArrowIndicator(arrowView, DisplayVerticalOrientation);
                break;
            case 14:
                titleText.setText(toString());
                typeText.setText(ESSApplication.getAppContext().getString(R.string.calendar_list_job_label));
                typeText.setTypeface(null, Typeface.BOLD);
                resources = ESSApplication.getAppContext().getResources();
                statusView.setStatusColor(resources.getColor(R.color.month_calendar_status_light_green_color));
                setArrowIndicator(arrowView, DisplayVerticalOrientation);
                break;
            // Unlisted codes get no type label, zero left padding and grey status, and their arrow
            // stays hidden from the reset above.
            default:
                typeText.setText("");
                titleText.setText(toString());
                titleText.setPadding(0, titleText.getPaddingTop(), titleText.getPaddingRight(), titleText.getPaddingBottom());

                resources = ESSApplication.getAppContext().getResources();
                statusView.setStatusColor(resources.getColor(R.color.calendar_list_status_grey_color));

        }

        // A new click handler is set on every bind, so a recycled cell reports the event currently
        // bound. The listener field is read at click time, so a listener registered after binding
        // still receives the tap.
        detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDetailsArrowClickedListener != null)
                    mDetailsArrowClickedListener.detailsArrowClicked(Event.this);
            }
        });
        // Runs after the switch, so hideDetailsArrow also overrides the VISIBLE set by case -1.
        if (!mShowDetailsButton) {
            detailsView.setVisibility(View.INVISIBLE);
        }

        // Selected state is what lets a TextView with marquee ellipsizing scroll its text.
        typeText.setSelected(true);
        titleText.setSelected(true);

        return view;
    }

    /**
     * Maps the day-split origin to a glyph. Normal hides the indicator, and the three split kinds
     * show down/up/both arrows in vertical mode or right/left/both in horizontal mode. getView
     * calls it only for codes 0, 2, 7, 13 and 14.
     */
    private void setArrowIndicator(TextView arrowIndicatorTextView, boolean isVertical) {

        if (isVertical) {
            switch (mDayDivideOriginType) {
                case Normal:
                    arrowIndicatorTextView.setVisibility(View.INVISIBLE);
                    break;
                case ToNextDay:
                    arrowIndicatorTextView.setText(ESSApplication.getAppContext().getString(R.string.calendar_arrow_down));
                    arrowIndicatorTextView.setVisibility(View.VISIBLE);
                    break;
                case FromPreviousDay:
                    arrowIndicatorTextView.setText(ESSApplication.getAppContext().getString(R.string.calendar_arrow_up));
                    arrowIndicatorTextView.setVisibility(View.VISIBLE);
                    break;
                case FromPreviousToNextDay:
                    arrowIndicatorTextView.setText(ESSApplication.getAppContext().getString(R.string.calendar_arrow_uo_down));
                    arrowIndicatorTextView.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            switch (mDayDivideOriginType) {
                case Normal:
                    arrowIndicatorTextView.setVisibility(View.INVISIBLE);
                    break;
                case ToNextDay:
                    arrowIndicatorTextView.setText(ESSApplication.getAppContext().getString(R.string.calendar_arrow_right));
                    arrowIndicatorTextView.setVisibility(View.VISIBLE);
                    break;
                case FromPreviousDay:
                    arrowIndicatorTextView.setText(ESSApplication.getAppContext().getString(R.string.calendar_arrow_left));
                    arrowIndicatorTextView.setVisibility(View.VISIBLE);
                    break;
                case FromPreviousToNextDay:
                    arrowIndicatorTextView.setText(ESSApplication.getAppContext().getString(R.string.calendar_arrow_left_right));
                    arrowIndicatorTextView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The parcel carries no file descriptors, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Event(Parcel) exactly. mType and mEventID must be non-null here,
     * because writeInt unboxes the type and toString is called on the ID.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (Boolean.TRUE.equals(mIsAllDay) ? 1 : 0));
        out.writeByte((byte) (Boolean.TRUE.equals(mCanEdit) ? 1 : 0));
        out.writeSerializable(mEnds);
        out.writeSerializable(mStarts);
        out.writeSerializable(mTimeStamp);
        out.writeInt(mType);
        out.writeString(mEventID.toString());
        out.writeString(mEventMetadataString);
        // Calling getEventMetadata makes the object exist, either parsed from the string or empty
        // on failure. The reader can then parse this last string into mEventMetadata even when
        // only the column form was loaded.
        out.writeString(getEventMetadata().toString());
    }

    /**
     * The Event keeps a strong reference to the listener. It stays set until it is replaced.
     */
    public void setOnDetailsArrowClickedListener(OnDetailsArrowClickedListener detailsArrowClickedListener) {
        mDetailsArrowClickedListener = detailsArrowClickedListener;
    }

    /**
     * Only this method writes false to the flag, so the arrow stays hidden for the life of this
     * object.
     */
    public void hideDetailsArrow() {
        mShowDetailsButton = false;
    }

    /**
     * getString throws when JobName is missing, so the method falls back to an empty string.
     */
    public String getJobName() {
        try {
            return getEventMetadata().getString("JobName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * getString returns numeric values as text, so both "3" and 3 give 3. A missing key, or text
     * such as "3.0" that parseInt rejects, gives 0.
     */
    public int getOrder() {
        try {
            if (getEventMetadata().has("Order"))
                return Integer.parseInt(getEventMetadata().getString("Order"));
        } catch (Exception e) {
            return 0;
        }

        return 0;
    }

    /**
     * Returns null, not "", when Description is missing. toString relies on this and checks for
     * both null and empty.
     */
    public String getVolunteeringDescription() {
        try {
            return getEventMetadata().getString("Description");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Scans GreenRoom for the first item whose Direction, lowercased, equals "before" (or "after"
     * when isBeforeGR is false). It builds that item's unit names with the same filter and
     * JobName/LocationName rules as toString. A missing array, no matching item or any exception
     * gives "".
     */
    public String getVolunteeringGreenRoomDescription(boolean isBeforeGR) {
        try {
            if (getEventMetadata().has("GreenRoom")) {
                JSONArray greenRoom = getEventMetadata().getJSONArray("GreenRoom");

                for (int i = 0; i < greenRoom.length(); i++) {

                    JSONObject item = greenRoom.getJSONObject(i);
                    if (isBeforeGR && item.has("Direction") && item.optString("Direction", "").toLowerCase().equals("before")) {
                        String jobName = "";

                        JSONArray composites = item.optJSONArray("Composites");
                        if (composites != null) {
                            for (int j = 0; j < composites.length(); j++){
                                if (AssignmentAssignableUnits.Composites().containsKey(UUID.fromString(composites.getJSONObject(j).optString("DefinitionID"))) && composites.getJSONObject(j).optString("Name").length() > 0) {
                                    if (jobName.length() > 0)
                                        jobName += ", ";

                                    jobName += composites.getJSONObject(j).optString("Name");
                                }
                            }
                        } else {
                            if (item.optString("JobName", "").length() > 0 || item.optString("LocationName", "").length() > 0) {
                                jobName += item.optString("JobName", "");
                                if (jobName.length() > 0)
                                    jobName += ", " + item.optString("LocationName", "");
                                else
                                    jobName = item.optString("LocationName", "");
                            } else
                                jobName = "";
                        }

                        // Example: Duration "15 min" and names "Bar" give "15 min before : Bar". A
                        // missing Duration gives " before : Bar", because optString returns "".
                        return (item.optString("Duration") + " before : " + jobName);
                    } else if (!isBeforeGR && item.has("Direction") && item.optString("Direction", "").toLowerCase().equals("after")) {
                        String jobName = "";

                        JSONArray composites = item.optJSONArray("Composites");
                        if (composites != null) {
                            for (int j = 0; j < composites.length(); j++) {
                                if (AssignmentAssignableUnits.Composites().containsKey(UUID.fromString(composites.getJSONObject(j).optString("DefinitionID"))) && composites.getJSONObject(j).optString("Name").length() > 0) {
                                    if (jobName.length() > 0)
                                        jobName += ", ";

                                    jobName += composites.getJSONObject(j).optString("Name");
                                }
                            }
                        } else {
                            if (item.optString("JobName", "").length() > 0 || item.optString("LocationName", "").length() > 0) {
                                jobName += item.optString("JobName", "");
                                if (jobName.length() > 0)
                                    jobName += ", " + item.optString("LocationName", "");
                                else
                                    jobName = item.optString("LocationName", "");
                            } else
                                jobName = "";
                        }

                        return (item.optString("Duration") + " after : " + jobName);
                    }
                }

                return "";
            }

            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Same lookup as getVolunteeringDescription, but returns "" rather than null when Description
     * is missing.
     */
    public String getAdHocVolunteeringDescription() {
        try {
            return getEventMetadata().getString("Description");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Null on a missing Name lets toString fall back to the type name for code 1.
     */
    public String getHolidayLabel() {
        try {
            return getEventMetadata().getString("Name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Prefers a start time from Data: "Start" for codes 0, 13 and 14, or "LeaveStartDate" for
     * codes 2 and 7. isNull is true for both a missing key and a JSON null. In those cases, for
     * other codes, or after an exception, it returns the stored mStarts.
     */
    public DateTime getEventStart() {
        try {
            if (mType == 0 || mType == 13 || mType == 14) {
                if (!getEventMetadata().isNull("Start")) {
                    return SSDateUtils.ssStringtoDateTime(getEventMetadata().getString("Start"));
                }
            } else if (mType == 2 || mType == 7) {
                if (!getEventMetadata().isNull("LeaveStartDate")) {
                    return SSDateUtils.ssStringtoDateTime(getEventMetadata().getString("LeaveStartDate"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mStarts;
    }

    /**
     * Mirrors getEventStart, using "End" and "LeaveEndDate" and falling back to mEnds.
     */
    public DateTime getEventEnd() {
        try {
            if (mType == 0 || mType == 13 || mType == 14) {
                if (!getEventMetadata().isNull("End")) {
                    return SSDateUtils.ssStringtoDateTime(getEventMetadata().getString("End"));
                }
            } else if (mType == 2 || mType == 7) {
                if (!getEventMetadata().isNull("LeaveEndDate")) {
                    return SSDateUtils.ssStringtoDateTime(getEventMetadata().getString("LeaveEndDate"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mEnds;
    }

    /**
     * Entries are added one by one, so if a later element fails, the entries read before it are
     * still returned. A missing Annotations key gives an empty list.
     */
    public ArrayList<String> getAssignmentAnnotations() {
        ArrayList<String> annotations = new ArrayList<>();

        try {
            if (getEventMetadata().has("Annotations")) {
                JSONArray annotationsArray = getEventMetadata().getJSONArray("Annotations");
                for (int i = 0; i < annotationsArray.length(); i++)
                    annotations.add(annotationsArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return annotations;
    }

    /**
     * The Attributes array is looked up again on each pass. An exception stops the loop but keeps
     * the attributes already built.
     */
    public ArrayList<AssignmentAttribute> getAssignmentAttributes() {
        ArrayList<AssignmentAttribute> attributes = new ArrayList<>();

        try {
            if (getEventMetadata().has("Attributes"))
                for (int i = 0, cnt = getEventMetadata().getJSONArray("Attributes").length(); i < cnt; i++)
                    attributes.add(new AssignmentAttribute(getEventMetadata().getJSONArray("Attributes").getJSONObject(i)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return attributes;
    }

    /**
     * A CancellationApprovalTime that is absent, empty or the literal text "null" means no
     * approval, and the method returns null. Any other text is parsed with SSDateUtils.
     */
    public DateTime getLeaveCancellationApprovalTime() {
        if (getEventMetadata().optString("CancellationApprovalTime", null) == null || getEventMetadata().optString("CancellationApprovalTime", null).equalsIgnoreCase("") ||  getEventMetadata().optString("CancellationApprovalTime", null).equalsIgnoreCase("null"))
            return null;
        return SSDateUtils.ssStringtoDateTime(getEventMetadata().optString("CancellationApprovalTime",""));
    }

    /**
     * Returns 0 when the key is missing, JSON null or empty text, and also when getInt cannot read
     * a number from it.
     */
    public int getApprovedLeavesCount() {
        try {
            if (!getEventMetadata().isNull("ApprovedLeavesCount") && !getEventMetadata().optString("ApprovedLeavesCount").isEmpty()) {
                return getEventMetadata().getInt("ApprovedLeavesCount");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A null argument leaves every field as it was. A missing or non-integer "Type" makes getInt
     * throw out of this method, and the constructor passes that on to its caller.
     */
    public void deserializeFromJson(JSONObject eventJSONObject) throws Exception {
        if (eventJSONObject != null) {
            // UUID.fromString throws on an empty string, so an absent or empty ID takes this
            // constant-UUID branch instead.
            if (eventJSONObject.optString("ID").length() == 0)
                mEventID = new UUID(0x0000000000000000L, 0x0000000000000000L);
            else
                mEventID = UUID.fromString(eventJSONObject.optString("ID"));

            // The timestamp records when this object was parsed, not any time sent in the JSON.
            mTimeStamp = SSDateUtils.getNowInUTC();

            mType = eventJSONObject.getInt("Type");
            mStarts = SSDateUtils.ssStringtoDateTime(eventJSONObject.optString("Start"));
            mEnds = SSDateUtils.ssStringtoDateTime(eventJSONObject.optString("End"));

            // Only the parsed object is assigned here. The persisted string changes only through
            // setEventMetadata, and a JSON object without Data keeps any previously set metadata.
            if (eventJSONObject.has("Data"))
                mEventMetadata = eventJSONObject.getJSONObject("Data");

            // AllDay is forced true for codes 1, 3, 4 and 10 whatever the JSON says. For example,
            // "false" with Type 3 gives true. Without an "AllDay" key the field keeps its previous
            // value.
            if (eventJSONObject.has("AllDay"))
                mIsAllDay = Boolean.parseBoolean(eventJSONObject.optString("AllDay")) || mType == 4 || mType == 10 || mType == 1 || mType == 3;
            if (eventJSONObject.has("AllDay"))
                mIsAllDay = Boolean.parseBoolean(eventJSONObject.optString("AllDay")) || mType == 4 || mType == 10 || mType == 1 || mType == 3;

            // optInt returns 0 when "ceddo" is absent. That int goes to the enum's own valueOf
            // lookup.
            mDayDivideOriginType = Enums.CalendarEventDayDivideOriginType.valueOf(eventJSONObject.optInt("ceddo"));
            // getString turns a JSON boolean into "true" or "false", and parseBoolean accepts
            // "true" in any letter case.
            if (eventJSONObject.has("CanEdit"))
                mCanEdit = Boolean.parseBoolean(eventJSONObject.getString("CanEdit"));
        }
    }

    /**
     * Takes the schedule-day start that contains mStarts, moves it to the matching calendar-day
     * start with the same zone and offset, and formats it as abbreviated weekday, two-digit day
     * and abbreviated month.
     */
    public String getLocalDateStringStart() {
        return SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(mStarts, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).toString("EEE dd MMM");
    }

    /**
     * Same computation as getLocalDateStringStart, applied to mEnds.
     */
    public String getLocalDateStringEnd() {
        return SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(mEnds, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).toString("EEE dd MMM");
    }

    /**
     * Receives the Event whose details arrow was tapped in getView.
     */
    public interface OnDetailsArrowClickedListener {
        void detailsArrowClicked(Event event);
    }
}
