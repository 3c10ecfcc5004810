/*
 * Wraps one ORMLite database helper behind a process-wide instance and offers create, delete,
 * update and range queries for events, messages, employee period notes, attendance actual reasons
 * and self-coding dimensions. init must run once before getInstance returns anything but null.
 * Each data method then asks the helper for the matching DAO and builds a query, delete or update
 * on it. Most event range reads filter a half-open window on the starts column. The leave and
 * day-off methods turn each matching event start into a calendar day through SSDateUtils, using
 * the organizational unit time zone and schedule day offset from ESSPreferences. Exceptions are
 * caught and printed inside each data method, so callers get null, zero or partial results instead
 * of a thrown SQLException.
 */
package com.belratro.mobile.android.ess.datamodel;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.belratro.mobile.android.ess.constants.ESSConstants;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActualReason;
import com.belratro.mobile.android.ess.datamodel.punching.SelfCodingDimension;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.sorting.EventComparator;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class ESSDatabaseManager {
    /**
     * Set only by init and null until then, so a getInstance call before init returns null.
     */
    private static ESSDatabaseManager instance;
    /**
     * Source of every DAO used below, created once from the context handed to init.
     */
    private ESSDatabaseHelper helper;

    /**
     * Private, so the only instance comes from init.
     */
    private ESSDatabaseManager(Context applicationContext) {
        this.helper = new ESSDatabaseHelper(applicationContext);
    }

    /**
     * Only the first call builds the instance; later calls, even with a different context, keep
     * the existing helper.
     */
    public static void init(Context applicationContext) {
        if (null == instance) {
            instance = new ESSDatabaseManager(applicationContext);
    }
    }

    public static ESSDatabaseManager getInstance() {
        return instance;
    }

    private ESSDatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Inserts a new row; a failing insert is printed and ignored, so the caller cannot tell it did
     * not happen.
     */
    public void addEvent(Event event) throws SQLException {
        try {
            getHelper().getEventDao().create(event);
        } catch(Exception e) {
            e.printStackTrace();
        }//end try/catch
    }

    /**
     * The delete has no where clause, so it removes every event row.
     */
    public void deleteAllEvents() throws SQLException {
        try {
            DeleteBuilder<Event, Integer> db = getHelper().getEventDao().deleteBuilder();
            db.delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the object's DAO id, unlike deleteEventWithID, which matches the uniqueID column.
     */
    public void deleteEvent(Event event) throws SQLException {
        try {
            getHelper().getEventDao().delete(event);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on the uniqueID column rather than the integer DAO id, so every row carrying that
     * UUID is removed.
     */
    public void deleteEventWithID(UUID  eventID) throws SQLException {
        try {
            DeleteBuilder<Event, Integer> db = getHelper().getEventDao().deleteBuilder();
            db.where().eq("uniqueID", eventID);
            db.delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes events whose start lies in the half-open range from calendarFrom inclusive to
     * calendarTo exclusive. For example, midnight Monday to midnight Tuesday deletes Monday's
     * events but keeps one that starts exactly at Tuesday midnight.
     */
    public void deleteEventsFromDateToDate(DateTime calendarFrom, DateTime calendarTo) throws SQLException {
        try {
            DeleteBuilder<Event, Integer> db = getHelper().getEventDao().deleteBuilder();
            db.where().ge("starts", calendarFrom).and().lt("starts",calendarTo);
            db.delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<Event> getAllEvents() throws SQLException {
        List<Event> events = null;
        try {
            events = getHelper().getEventDao().queryForAll();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    public List<AttendanceActualReason> getAllAttendanceActualReasons() throws SQLException {
        List<AttendanceActualReason> attendanceActualReasons = null;
        try {
            attendanceActualReasons = getHelper().getAttendanceActualReasonDao().queryForAll();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return attendanceActualReasons;
    }

    /**
     * The delete is unfiltered, so it clears every reason row.
     */
    public void deleteAllAttendanceActualReasons() throws SQLException {
        try {
            getHelper().getAttendanceActualReasonDao().deleteBuilder().delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves each item with its own createOrUpdate call and no transaction. An exception stops the
     * loop and leaves the earlier items stored, and a null list also lands in the catch.
     */
    public void createOrUpdateAttendanceActualReasons(List<AttendanceActualReason> attendanceActualReasons) throws SQLException {
        try {
            for (AttendanceActualReason attendanceActualReason : attendanceActualReasons) {
                getHelper().getAttendanceActualReasonDao().createOrUpdate(attendanceActualReason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same per-item createOrUpdate loop: a failure partway keeps the earlier rows and
     * skips the rest.
     */
    public void createOrUpdateSelfCodingDimensions(List<SelfCodingDimension> selfCodingDimensions) throws SQLException {
        try {
            for (SelfCodingDimension selfCodingDimension : selfCodingDimensions) {
                getHelper().getSelfCodingDimensionDao().createOrUpdate(selfCodingDimension);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllSelfCodingDimensions() throws SQLException {
        try {
            getHelper().getSelfCodingDimensionDao().deleteBuilder().delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared lookup for the two UUID getters below. It returns null if the query throws, and
     * otherwise the full list of matching rows.
     */
    private List<Event> internalGetEventWithUniqueID(UUID eventID) {
        List<Event> els = null;
        try {
            els = getHelper().getEventDao().queryBuilder().where().eq("uniqueID", eventID).query();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return els;
    }

    /**
     * Strict lookup that returns the event only when exactly one row has this UUID. Zero matches
     * and duplicates, such as two rows with the same uniqueID, both give null.
     */
    public Event getEventWithUniqueID(UUID eventID) throws SQLException {
        List<Event> els = internalGetEventWithUniqueID(eventID);

        if((null!=els) && (1==els.size())) {
            return els.get(0);
        } else {
            return null;
        }
    }

    /**
     * Lenient counterpart of getEventWithUniqueID that returns the first match even when several
     * rows share the UUID, in whatever order the database returned them.
     */
    public Event getFirstEventWithUniqueID(UUID eventID) throws SQLException {
        List<Event> els = internalGetEventWithUniqueID(eventID);

        if((null==els) || (0==els.size())) {
            return null;
        } else {
            return els.get(0);
        }
    }

    /**
     * Asks the database for descending start order, but the in-memory EventComparator sort decides
     * the returned order. Because Collections.sort is stable, the SQL order survives only among
     * events the comparator treats as equal.
     */
    public List<Event> getEventsFromDateToDate(DateTime calendarFrom, DateTime calendarTo)  throws SQLException {
        List<Event> els = null;
        try {
            els = getHelper().getEventDao().queryBuilder().orderBy("starts", false).where().ge("starts",
                    calendarFrom).and().lt("starts", calendarTo).query();
            Collections.sort(els, new EventComparator(EventComparator.COMPARE_BY_START_DATE));
        } catch(Exception e) {
            e.printStackTrace();
            // Drops any partly built result, so every failure reaches the caller as null rather
            // than as an empty or unsorted list.
            els = null;
        }
        return els;
    }

    /**
     * Same range and ordering as getEventsFromDateToDate, plus a filter that drops rows whose type
     * column equals 5.
     */
    public List<Event> getEventsExceptVolunteeringOpportunitiesFromDateToDate(DateTime calendarFrom, DateTime calendarTo)  throws SQLException {
        List<Event> els = null;
        try {
            els = getHelper().getEventDao().queryBuilder().orderBy("starts", false).where().ge("starts",
                    calendarFrom).and().lt("starts", calendarTo).and().ne("type", 5).query();
            Collections.sort(els, new EventComparator(EventComparator.COMPARE_BY_START_DATE));
        } catch(Exception e) {
            e.printStackTrace();
            els = null;
        }
        return els;
    }

    /**
     * Drops types 5 and 6; the two ne clauses are joined with and, so a row stays only if its type
     * is neither.
     */
    public List<Event> getEventsExceptVolunteeringsAndVolunteeringOpportunitiesFromDateToDate(DateTime calendarFrom, DateTime calendarTo)  throws SQLException {
        List<Event> els = null;
        try {
            els = getHelper().getEventDao().queryBuilder().orderBy("starts", false).where().ge("starts",
                    calendarFrom).and().lt("starts", calendarTo).and().ne("type", 5).and().ne("type", 6).query();
            Collections.sort(els, new EventComparator(EventComparator.COMPARE_BY_START_DATE));
        } catch(Exception e) {
            e.printStackTrace();
            els = null;
        }
        return els;
    }

    /**
     * Keeps only ESSConstants.EVENT_TYPE_VOLUNTEERING_OPPORTUNITY rows and sorts them with the
     * COMPARE_BY_ORDER_THEN_BY_START_DATE mode instead of the start-date mode used by the general
     * range queries.
     */
    public List<Event> getVolunteeringOpportunitiesFromDateToDate(DateTime calendarFrom, DateTime calendarTo)  throws SQLException {
        List<Event> els = null;
        try {
            els = getHelper().getEventDao().queryBuilder().orderBy("starts", false).where().ge("starts",
                    calendarFrom).and().lt("starts", calendarTo).and().eq("type", ESSConstants.EVENT_TYPE_VOLUNTEERING_OPPORTUNITY).query();
            Collections.sort(els, new EventComparator(EventComparator.COMPARE_BY_ORDER_THEN_BY_START_DATE));
        } catch(Exception e) {
            e.printStackTrace();
            els = null;
        }
        return els;
    }

    /**
     * Same as the method above, but for ESSConstants.EVENT_TYPE_VOLUNTEERING rows.
     */
    public List<Event> getVolunteeringsFromDateToDate(DateTime calendarFrom, DateTime calendarTo)  throws SQLException {
        List<Event> els = null;
        try {
            els = getHelper().getEventDao().queryBuilder().orderBy("starts", false).where().ge("starts",
                    calendarFrom).and().lt("starts", calendarTo).and().eq("type", ESSConstants.EVENT_TYPE_VOLUNTEERING).query();
            Collections.sort(els, new EventComparator(EventComparator.COMPARE_BY_ORDER_THEN_BY_START_DATE));
        } catch(Exception e) {
            e.printStackTrace();
            els = null;
        }
        return els;
    }

    /**
     * Counts in the database instead of loading rows: setCountOf turns the query into a count over
     * the same half-open starts range, and the long result is cast to int. A failure returns 0,
     * which looks the same as an empty range.
     */
    public int getEventsCountFromDateToDate(DateTime calendarFrom, DateTime calendarTo)  throws SQLException {
        try {
            QueryBuilder<Event, Integer> qb = getHelper().getEventDao().queryBuilder();
            qb.setCountOf(true);
            Where<Event, Integer> where = qb.where();
            where.ge("starts", calendarFrom).and().lt("starts", calendarTo);
            return (int)getHelper().getEventDao().countOf(qb.prepare());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Finds the earliest assignment starting between now in UTC and the end of the following
     * schedule day, as computed by SSDateUtils.endOfDay with the organizational unit time zone and
     * day offset. Because between includes both ends, an event starting exactly now counts.
     * Returns null when nothing matches or the query fails.
     */
    public UUID getNextAssignmentID() throws SQLException {
        List<Event> eventsOfNextDay = null;
        DateTime calendarNow =  SSDateUtils.getNowInUTC();
        try {
            eventsOfNextDay = getHelper().getEventDao().queryBuilder().where().between("starts", calendarNow, SSDateUtils.endOfDay(calendarNow.plusDays(1), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())).and().eq("type", ESSConstants.EVENT_TYPE_ASSIGNMENT).query();
            // The query applies no ordering, so this sort decides which event sits at index 0 and
            // gets returned.
            Collections.sort(eventsOfNextDay, new EventComparator(EventComparator.COMPARE_BY_START_DATE));
        } catch(Exception e) {
            e.printStackTrace();
        }

        // The null check covers a query that threw before the list was assigned.
        if((eventsOfNextDay != null) && (0<eventsOfNextDay.size()))
            return eventsOfNextDay.get(0).getEventID();
        else
            return null;
    }

    /**
     * Returns an empty list, not null, when nothing matches or the query fails. Each leave-request
     * event in the range adds its own Calendar, so two requests on the same day give two entries.
     */
    public List<Calendar> getRequestedLeavesFromDateToDate(DateTime calendarFrom, DateTime calendarTo)  throws SQLException {
        List<Calendar> leaves = new ArrayList<Calendar>();

        try {
            List<Event> rl = getHelper().getEventDao().queryBuilder().where().ge("starts",
                    calendarFrom).and().lt("starts", calendarTo).and().eq("type", ESSConstants.EVENT_TYPE_LEAVE_REQUEST).query();

            if (ESSLog.DEBUG)
                Log.i("ESS.Android", "RequestLeaves Found: " + rl.size());
            // Moves the start to the start of its schedule day in the organizational unit time
            // zone with the configured offset, maps that back to a calendar day start, and
            // converts the result to a GregorianCalendar.
            for (Event e : rl)
                leaves.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(e.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()).toGregorianCalendar());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return leaves;
    }

    /**
     * Sorts leave events into a SparseArray by the IStatus field of their JSON metadata. Key 0
     * holds the approved branch, key 1 the rejected branch, and key 2 approved leaves with a
     * pending cancellation. All three keys are always present, possibly with empty lists. Events
     * with no metadata, a null IStatus or any other status are skipped.
     */
    public SparseArray<List<Calendar>> getLeavesFromDateToDate(DateTime calendarFrom, DateTime calendarTo) throws SQLException {
        SparseArray<List<Calendar>> leaves = new SparseArray<List<Calendar>>();
        List<Calendar> approvedLeaves = new ArrayList<Calendar>();
        List<Calendar> rejectedLeaves = new ArrayList<Calendar>();
        List<Calendar> requestedCancellationLeaves = new ArrayList<Calendar>();

        try {
            List<Event> rl = getHelper().getEventDao().queryBuilder().where().ge("starts",
                    calendarFrom).and().lt("starts", calendarTo).and().eq("type", ESSConstants.EVENT_TYPE_LEAVE).query();

            for (Event e : rl) {
                JSONObject jo = e.getEventMetadata();

                // isNull is true both for a missing key and for a JSON null, so this check guards
                // the getInt calls below.
                if ((jo != null) && (!jo.isNull("IStatus"))) {
                    if (jo.getInt("IStatus") == 3) //Approved
                    {
                        // An approved leave goes to key 2 when a cancellation request time is set
                        // and the approval time is empty or the text "null". For example, a
                        // request time with an approval time of "" goes to key 2, while a set
                        // approval time keeps the leave approved. If the approval key is absent,
                        // getString throws into the outer catch.
                        if ((!jo.isNull("CancellationRequestTime"))
                                && ((jo.getString("CancellationApprovalTime").length() == 0)
                                || (jo.getString("CancellationApprovalTime").equals("null"))))
                            requestedCancellationLeaves.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(e.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()).toGregorianCalendar());
                        else
                            approvedLeaves.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(e.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()).toGregorianCalendar());

                    } else if (jo.getInt("IStatus") == 1) {
                        //Rejected
                        rejectedLeaves.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(e.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()).toGregorianCalendar());
                    }
                }
            }
        } catch (Exception ex) {
            // An exception on any event ends the loop; the lists keep the entries added before it
            // and are still returned.
            ex.printStackTrace();
        }

        if (ESSLog.DEBUG)
            Log.i("ESS.Android", "Approved Leaves Found: " + approvedLeaves.size());

        if (ESSLog.DEBUG)
            Log.i("ESS.Android", "Rejected Leaves Found: " + rejectedLeaves.size());

        if (ESSLog.DEBUG)
            Log.i("ESS.Android", "Requested Cancellation Leaves Found: " + requestedCancellationLeaves.size());

        leaves.put(0, approvedLeaves);
        leaves.put(1, rejectedLeaves);
        leaves.put(2, requestedCancellationLeaves);

        return leaves;
    }

    /**
     * Uses the same per-event day conversion as getRequestedLeavesFromDateToDate, for
     * ESSConstants.EVENT_TYPE_RDO events. A failure returns whatever was collected, never null.
     */
    public List<Calendar> getRegularDayOffsFromDateToDate(DateTime calendarFrom, DateTime calendarTo) throws SQLException {
        List<Calendar> dayOffs= new ArrayList<Calendar>();
        try {
            List<Event> rl = getHelper().getEventDao().queryBuilder().where().ge("starts", calendarFrom).and().lt("starts", calendarTo).and().eq("type", ESSConstants.EVENT_TYPE_RDO).query();

            if(ESSLog.DEBUG) Log.i("ESS.Android", "Regular Days Off Found: " + rl.size());
            for(Event e : rl) {
                dayOffs.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(e.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()).toGregorianCalendar());
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return dayOffs;
    }

    /**
     * The delete is unfiltered, so it empties the message table.
     */
    public void deleteAllMessages() throws SQLException {
        try {
            DeleteBuilder<Message, Integer> db = getHelper().getMessageDao().deleteBuilder();
            db.delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteMessageWithID(UUID messageID) throws SQLException {
        try {
            DeleteBuilder<Message, Integer> db = getHelper().getMessageDao().deleteBuilder();
            db.where().eq("uniqueID", messageID);
            db.delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void addMessage(Message message) throws SQLException {
        try {
            getHelper().getMessageDao().create(message);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current UTC time into accessTime for every row with this uniqueID. The unread
     * query and count treat a null accessTime as unread, so this write is what removes a message
     * from them.
     */
    public void markMessageAsRead(UUID messageID) throws SQLException {
        try {
            UpdateBuilder<Message, Integer> updBuilder = getHelper().getMessageDao().updateBuilder();
            updBuilder.updateColumnValue("accessTime", SSDateUtils.getNowInUTC());
            updBuilder.where().eq("uniqueID", messageID);
            updBuilder.update();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read state depends only on accessTime being null; returns null if the query fails.
     */
    public List<Message> getUnreadMessages() throws SQLException {
        List<Message> messages = null;
        try {
            messages = getHelper().getMessageDao().queryBuilder().where().isNull("accessTime").query();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    public List<Message> getAllMessages() throws SQLException {
        List<Message> messages = null;
        try {
            messages = getHelper().getMessageDao().queryBuilder().orderBy("submissionTime", false).query();//Get Messages in descending order of submissionTime
        } catch(Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Half-open range on submissionTime, newest first; returns null on failure.
     */
    public List<Message> getMessages(DateTime calendarFrom, DateTime calendarTo)  throws SQLException {
        List<Message> messages = null;
        try {
            messages = getHelper().getMessageDao().queryBuilder().orderBy("submissionTime", false).where().ge("submissionTime",
                    calendarFrom).and().lt("submissionTime", calendarTo).query();//Get Messages in descending order of submissionTime
        } catch(Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Returns the newest numberToGet messages, the same rows as getMessages(0, numberToGet).
     */
    public List<Message> getFirstMessages(int numberToGet)  throws SQLException {
        List<Message> messages = null;
        try {
            messages = getHelper().getMessageDao().queryBuilder().orderBy("submissionTime", false).limit((long)numberToGet).query();//Get numberToGet Messages in descending order of submissionTime
        } catch(Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Pages through messages newest first by skipping startPoistion rows and taking numberToGet.
     * For example, (20, 10) returns the 21st to 30th newest.
     */
    public List<Message> getMessages(int startPoistion, int numberToGet)  throws SQLException {
        List<Message> messages = null;
        try {
            messages = getHelper().getMessageDao().queryBuilder().orderBy("submissionTime", false).offset((long)startPoistion).limit((long)numberToGet).query();//Get numberToGet Messages in descending order of submissionTime
        } catch(Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Counts rows with a null accessTime in the database; a failure returns 0, the same as having
     * no unread messages.
     */
    public int getUnreadMessagesCount()  throws SQLException {
        try {
            Dao<Message, Integer> messageDao = getHelper().getMessageDao();
            QueryBuilder<Message, Integer> qb = messageDao.queryBuilder();
            qb.setCountOf(true);
            Where<Message, Integer> where = qb.where();
            where.isNull("accessTime");
            return (int) messageDao.countOf(qb.prepare());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Looks up by the DAO's primary id rather than the uniqueID column; returns null when the row
     * is missing or the query fails.
     */
    public AttendanceActualReason queryForAttendanceActualReasonId(UUID attendanceActualReasonId)  throws SQLException {
        try {
            return (AttendanceActualReason) getHelper().getAttendanceActualReasonDao().queryForId(attendanceActualReasonId);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like getEventWithUniqueID: returns null unless exactly one message has this UUID.
     */
    public Message getMessageWithUniqueID(UUID messageID) throws SQLException {
        List<Message> qms = null;
        try {
            qms = getHelper().getMessageDao().queryBuilder().where().eq("uniqueID",messageID).query();
        } catch(Exception e) {
            e.printStackTrace();
        }

        if((null!=qms) && (1==qms.size())) {
            return qms.get(0);
        } else {
            return null;
        }
    }

    /**
     * Inserts a row; failures are printed and otherwise ignored.
     */
    public void addEmployeePeriodNote(EmployeePeriodNote employeePeriodNote) throws SQLException {
        try {
            getHelper().getEmployeePeriodNoteDao().create(employeePeriodNote);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllEmployeePeriodNotes() throws SQLException {
        try {
            DeleteBuilder<EmployeePeriodNote, Integer> db = getHelper().getEmployeePeriodNoteDao().deleteBuilder();
            db.delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the object's DAO id, unlike deleteEmployeePeriodNoteWithID, which matches the
     * uniqueID column.
     */
    public void deleteEmployeePeriodNote(EmployeePeriodNote employeePeriodNote) throws SQLException {
        try {
            getHelper().getEmployeePeriodNoteDao().delete(employeePeriodNote);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteEmployeePeriodNoteWithID(UUID employeePeriodNoteID) throws SQLException {
        try {
            DeleteBuilder<EmployeePeriodNote, Integer> db = getHelper().getEmployeePeriodNoteDao().deleteBuilder();
            db.where().eq("uniqueID",employeePeriodNoteID);
            db.delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Widens the bounds before deleting, from the start of calendarFrom's schedule day to the end
     * of calendarTo's, both in the organizational unit time zone with the day offset. For example,
     * two times on the same day remove every note whose validFrom falls within that day.
     */
    public void deleteEmployeePeriodNotesFromDateToDate(DateTime calendarFrom, DateTime calendarTo) throws SQLException {
        try {
            DeleteBuilder<EmployeePeriodNote, Integer> db = getHelper().getEmployeePeriodNoteDao().deleteBuilder();
            db.where().ge("validFrom", SSDateUtils.startOfDay(calendarFrom, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())).and().lt("validFrom", SSDateUtils.endOfDay(calendarTo, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
            db.delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public List<EmployeePeriodNote> getAllEmployeePeriodNotes() throws SQLException {
        List<EmployeePeriodNote> employeePeriodNotes = null;
        try {
            employeePeriodNotes = getHelper().getEmployeePeriodNoteDao().queryForAll();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return employeePeriodNotes;
    }

    /**
     * Returns null unless exactly one note carries this UUID.
     */
    public EmployeePeriodNote getEmployeePeriodNoteWithUniqueID(UUID employeePeriodNoteID) throws SQLException {
        List<EmployeePeriodNote> qmps = null;
        try {
            qmps = getHelper().getEmployeePeriodNoteDao().queryBuilder().where().eq("uniqueID",employeePeriodNoteID).query();
        } catch(Exception e) {
            e.printStackTrace();
        }

        if((null!=qmps) && (1==qmps.size())) {
            return qmps.get(0);
        } else {
            return null;
        }
    }

    /**
     * Unlike the delete above, uses the raw bounds without widening them to whole days, orders by
     * validFrom descending, and returns null on failure.
     */
    public List<EmployeePeriodNote> getEmployeePeriodNotesFromDateToDate(DateTime calendarFrom, DateTime calendarTo)  throws SQLException {
        try {
            List<EmployeePeriodNote> employeePeriodNotes = getHelper().getEmployeePeriodNoteDao().queryBuilder().orderBy("validFrom", false).where().ge("validFrom", calendarFrom).and().lt("validFrom", calendarTo).query();

            return employeePeriodNotes;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
