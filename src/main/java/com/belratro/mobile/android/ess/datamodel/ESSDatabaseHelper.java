/*
 * SQLite open helper built on ORMLite for the file BelraTroESSDB.sqlite at schema version 8.
 * onCreate creates the event, message and period-note tables and the three punching tables.
 * onUpgrade drops and recreates the first three, while the punching tables are created only if
 * missing, so their rows are kept. Each DAO getter creates its DAO on first use and caches it in a
 * field. Construction also initializes DBUpgradeHelper.
 */
package com.belratro.mobile.android.ess.datamodel;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActual;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActualReason;
import com.belratro.mobile.android.ess.datamodel.punching.SelfCodingDimension;
import com.belratro.mobile.android.ess.utils.ESSLog;

import java.util.UUID;

public class ESSDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "BelraTroESSDB.sqlite";

    /**
     * When this is raised above the version stored on the device, the framework calls onUpgrade on
     * the next open, which discards all event, message and period-note rows.
     */
    private static final int DATABASE_VERSION = 8;

    private Dao<Event, Integer> eventDao = null;
    private Dao<Message, Integer> messageDao = null;
    private Dao<EmployeePeriodNote, Integer> employeePeriodNoteDao = null;
    private Dao<AttendanceActual, Integer> attendanceActualDao = null;
    private Dao<AttendanceActualReason, UUID> attendanceActualReasonDao = null;
    private Dao<SelfCodingDimension, Integer> selfCodingDimensionDao = null;

    public ESSDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // init only builds the helper the first time, so later helper constructions leave its list
        // alone.
        DBUpgradeHelper.init(context);
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // createTable fails if the table already exists, which cannot happen on a fresh
            // database. A failure skips every table after it in this block.
            TableUtils.createTable(connectionSource, Event.class);

            TableUtils.createTable(connectionSource, Message.class);

            TableUtils.createTable(connectionSource, EmployeePeriodNote.class);

            //Punching
            TableUtils.createTableIfNotExists(connectionSource, AttendanceActual.class);

            TableUtils.createTableIfNotExists(connectionSource, AttendanceActualReason.class);

            TableUtils.createTableIfNotExists(connectionSource, SelfCodingDimension.class);

        } catch (SQLException e) {
            // android.database.SQLException is logged only when ESSLog.DEBUG is set. The checked
            // java.sql.SQLException thrown by ORMLite is printed instead.
            if (ESSLog.DEBUG)
                Log.e(ESSDatabaseHelper.class.getName(), "Can't create database", e);

        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Passing true to dropTable ignores errors, such as a table that is missing, so the
            // drops carry on. The outer catch only handles the drop phase.
            TableUtils.dropTable(connectionSource, Event.class, true);
            TableUtils.dropTable(connectionSource, Message.class, true);
            TableUtils.dropTable(connectionSource, EmployeePeriodNote.class, true);
            // after we drop the old tables, we create the new ones
            try {
                TableUtils.createTable(connectionSource, Event.class);
                TableUtils.createTable(connectionSource, Message.class);
                TableUtils.createTable(connectionSource, EmployeePeriodNote.class);
                //Punching
                TableUtils.createTableIfNotExists(connectionSource, AttendanceActual.class);
                TableUtils.createTableIfNotExists(connectionSource, AttendanceActualReason.class);
                TableUtils.createTableIfNotExists(connectionSource, SelfCodingDimension.class);
            } catch (SQLException e) {
                if (ESSLog.DEBUG)
                    Log.e(ESSDatabaseHelper.class.getName(), "Can't create database", e);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    public Dao<Event, Integer> getEventDao() {
        // The DAO is built on first call and cached. If getDao throws, the field stays null and
        // null is returned, and the next call tries again. The other getters below follow the same
        // pattern.
        if (eventDao == null) {
            try {
                eventDao = getDao(Event.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return eventDao;
    }

    public Dao<Message, Integer> getMessageDao() {
        if (messageDao == null) {
            try {
                messageDao = getDao(Message.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return messageDao;
    }

    public Dao<EmployeePeriodNote, Integer> getEmployeePeriodNoteDao() {
        if (employeePeriodNoteDao == null) {
            try {
                employeePeriodNoteDao = getDao(EmployeePeriodNote.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return employeePeriodNoteDao;
    }

    //Punching
    public Dao<AttendanceActual, Integer> getAttendanceActualDao() {
        if (attendanceActualDao == null) {
            try {
                attendanceActualDao = getDao(AttendanceActual.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return attendanceActualDao;
    }

    //Punching
    public Dao<AttendanceActualReason, UUID> getAttendanceActualReasonDao() {
        // This DAO uses UUID as its ID type, while every other DAO here uses Integer.
        if (attendanceActualReasonDao == null) {
            try {
                attendanceActualReasonDao = getDao(AttendanceActualReason.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return attendanceActualReasonDao;
    }

    //Punching
    public Dao<SelfCodingDimension, Integer> getSelfCodingDimensionDao() {
        if (selfCodingDimensionDao == null) {
            try {
                selfCodingDimensionDao = getDao(SelfCodingDimension.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return selfCodingDimensionDao;
    }

}
