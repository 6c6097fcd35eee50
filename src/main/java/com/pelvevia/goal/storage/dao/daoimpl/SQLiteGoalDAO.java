/*
 * Stores and loads goal rows in SQLite through the DatabaseHelper singleton, which must already
 * exist. add and update build the same sixteen-value ContentValues, turning Dates into epoch
 * milliseconds and booleans into SQLite integers. The three readers reverse that by column
 * position 0 to 16: they read the three time counters as text parsed to Integer and treat any
 * nonzero int as true. Lists are ordered by sort and then _id, and each reader returns null when
 * the query finds no rows.
 */
package com.pelvevia.goal.storage.dao.daoimpl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.ext.Util;
import com.pelvevia.goal.storage.DatabaseHelper;
import com.pelvevia.goal.storage.GoalContent;
import com.pelvevia.goal.storage.GoalContent.GoalColumns;
import com.pelvevia.goal.storage.dao.GoalDAO;

import java.util.ArrayList;
import java.util.Date;

public class SQLiteGoalDAO implements GoalDAO {

    private static final String TAG = SQLiteGoalDAO.class.getSimpleName();

    /**
     * Leaves _id out so autoincrement assigns it; the returned value is that new rowid, or -1 when
     * the insert fails.
     */
    public long add(GoalData goal) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        try {
            db.beginTransaction();

            // key/value 형식으로 만든 후에 put와 여기에 입력해야 할 데이터를 다 입력했으면 다시 삽입한다
            ContentValues values = new ContentValues();
            values.put(GoalColumns.TITLE, goal.getTitle());
            values.put(GoalColumns.CURRENT_TIME, goal.getCurrentTime());
            values.put(GoalColumns.TOTAL_TIME, goal.getTotalTime());
            values.put(GoalColumns.AVERAGE_TIME, goal.getAverageTime());
            // getStartDate and getEndDate must be non-null here, since getTime is called on them;
            // getTodayList compares these millisecond values.
            values.put(GoalColumns.START_DATE, goal.getStartDate().getTime());
            values.put(GoalColumns.END_DATE, goal.getEndDate().getTime());
            // ContentValues stores a Boolean as integer 1 or 0, which the readers turn back with
            // getInt != 0.
            values.put(GoalColumns.IS_TOTAL_TIME, goal.isTotalTime());
            values.put(GoalColumns.DATE_ROTATE, goal.getDateRotate());
            values.put(GoalColumns.START_ENABLE, goal.isStart());
            values.put(GoalColumns.START_TIME, goal.getStartTime());
            values.put(GoalColumns.STOP_TIME, goal.getStopTime());
            values.put(GoalColumns.SAVE_TIME, goal.getSaveTime());
            values.put(GoalColumns.TYPE, goal.getGoalType());
            values.put(GoalColumns.WIDGET_ENABLE, goal.isWidget_enable());
            values.put(GoalColumns.SORT, goal.getSort());
            values.put(GoalColumns.DUMMY, goal.getDummy());
            
            long id = db.insert(GoalContent.TABLE_NAME, null, values);

            db.setTransactionSuccessful();

            // The finally block still runs after this return and commits, since the transaction
            // was already marked successful.
            return id;
        } finally {
            db.endTransaction();
        }

    }

    public void delete(GoalData goal) {
        // 싱글톤 방식으로 DB에 접근하기 위해서 Helper class주소를 받아온다.
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        try {
            // begin transation을 하게 되면 이것이 끝나고 나서 end transaction 함수가 호출이 되어야 한다.
            db.beginTransaction();
            // Only the goal row is removed; calendar and memo rows with this goal_id are not
            // touched here, and SQLiteCalendarDAO.delete(GoalData) removes the calendar ones.
            db.delete(GoalContent.TABLE_NAME, GoalColumns._ID + "=?", new String[] { String.valueOf(goal.getId()) });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public GoalData get(long id) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor c = null;
        GoalData goal = new GoalData();
        try {
            // Because _id is the primary key, at most one row matches and only the first is
            // mapped.
            c = db.rawQuery("select * from goal where _id= ?", new String[] { String.valueOf(id) });
            if (c.moveToFirst()) {
                goal = new GoalData();
                // Positions 13 to 16 exist on both fresh and upgraded databases because onUpgrade
                // appends type, widget_enable, sort and dummy in create order.
                goal.setId(c.getLong(0));
                goal.setTitle(c.getString(1));
                // Each value is read as a string and parsed, so a stored 90 becomes "90" and then
                // 90, while a null or non-numeric value in these three columns throws
                // NumberFormatException.
                goal.setCurrentTime(Integer.valueOf(c.getString(2)));
                goal.setTotalTime(Integer.valueOf(c.getString(3)));
                goal.setAverageTime(Integer.valueOf(c.getString(4)));
                goal.setStartDate(new Date(c.getLong(5)));
                goal.setEndDate(new Date(c.getLong(6)));
                // This call passes a boolean from is_total_time, so it resolves to a different
                // setTotalTime overload than the Integer call above.
                goal.setTotalTime(c.getInt(7) != 0);
                goal.setDateRotate(c.getString(8));
                goal.setStart(c.getInt(9) != 0);
                goal.setStartTime(c.getLong(10));
                goal.setStopTime(c.getLong(11));
                goal.setSaveTime(c.getLong(12));
                goal.setGoalType(c.getInt(13));
                goal.setWidget_enable(c.getInt(14) != 0);
                goal.setSort(c.getInt(15));
                goal.setDummy(c.getString(16));
            } else {
                // No row for the id gives null.
                return null;
            }
        } finally {
            c.close();
        }

        return goal;
    }

    /**
     * Returns all goals, lowest sort first and ties broken by _id: sort 0 rows come before sort 1,
     * and id 3 before id 7 within sort 0. It returns null when the table is empty.
     */
    public ArrayList<GoalData> getList() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor c = null;
        ArrayList<GoalData> goallist = new ArrayList<GoalData>();
        
        try {
            // Null arguments are allowed here because the query has no ? placeholders.
            c = db.rawQuery("select * from goal order by sort asc, _id asc", null);
            
            if (c.moveToFirst()) {
                do {
                    GoalData data = new GoalData();
                    
                    data.setId(c.getLong(0));
                    data.setTitle(c.getString(1));
                    data.setCurrentTime(Integer.valueOf(c.getString(2)));
                    data.setTotalTime(Integer.valueOf(c.getString(3)));
                    data.setAverageTime(Integer.valueOf(c.getString(4)));
                    data.setStartDate(new Date(c.getLong(5)));
                    data.setEndDate(new Date(c.getLong(6)));
                    data.setTotalTime(c.getInt(7) != 0);
                    data.setDateRotate(c.getString(8));
                    data.setStart(c.getInt(9) != 0);
                    data.setStartTime(c.getLong(10));
                    data.setStopTime(c.getLong(11));
                    data.setSaveTime(c.getLong(12));
                    data.setGoalType(c.getInt(13));
                    data.setWidget_enable(c.getInt(14) != 0);
                    data.setSort(c.getInt(15));
                    data.setDummy(c.getString(16));
                    
                    goallist.add(data);
                } while (c.moveToNext());
            } else {
                return null;
            }
        } finally {
            c.close();
        }
        
        return goallist;
    }

    public void update(GoalData goal) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        try {
            // begin transation을 하게 되면 이것이 끝나고 나서 end transaction 함수가 호출이 되어야 한다.
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(GoalColumns.TITLE, goal.getTitle());
            values.put(GoalColumns.CURRENT_TIME, goal.getCurrentTime());
            values.put(GoalColumns.TOTAL_TIME, goal.getTotalTime());
            values.put(GoalColumns.AVERAGE_TIME, goal.getAverageTime());
            values.put(GoalColumns.START_DATE, goal.getStartDate().getTime());
            values.put(GoalColumns.END_DATE, goal.getEndDate().getTime());
            values.put(GoalColumns.IS_TOTAL_TIME, goal.isTotalTime());
            values.put(GoalColumns.DATE_ROTATE, goal.getDateRotate());
            values.put(GoalColumns.START_ENABLE, goal.isStart());
            values.put(GoalColumns.START_TIME, goal.getStartTime());
            values.put(GoalColumns.STOP_TIME, goal.getStopTime());
            values.put(GoalColumns.SAVE_TIME, goal.getSaveTime());
            values.put(GoalColumns.TYPE, goal.getGoalType());
            values.put(GoalColumns.WIDGET_ENABLE, goal.isWidget_enable());
            values.put(GoalColumns.SORT, goal.getSort());
            values.put(GoalColumns.DUMMY, goal.getDummy());
            
            // Rows are matched by the goal's id and every other column is overwritten, including
            // null values, so a partly filled GoalData replaces the stored values.
            db.update(GoalContent.TABLE_NAME, values, GoalColumns._ID + "=?", new String[] { String.valueOf(goal.getId()) });
            
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }
    
    /**
     * Returns goals whose date range contains the given instant and whose rotate string passes the
     * weekday check, ordered like getList.
     */
    public ArrayList<GoalData> getTodayList(Date date) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor c = null;
        ArrayList<GoalData> goallist = new ArrayList<GoalData>();
        
        try {
            // Both bounds are inclusive: with date at 5000, a goal spanning 1000 to 5000 matches
            // and one ending at 4999 does not. The bound strings compare numerically against the
            // integer columns.
            c = db.rawQuery("select * from goal where start_date <= ? and end_date >= ? order by sort asc, _id asc", 
                    new String[] { String.valueOf(date.getTime()), 
                                   String.valueOf(date.getTime()) });
            
            if (c.moveToFirst()) {
                do {
                    // Each row is fully mapped before the weekday check below, which passes
                    // date.getDay()+1. That turns getDay's Sunday 0 to Saturday 6, in the default
                    // time zone, into 1 to 7, so a Wednesday date gives 4.
                    GoalData data = new GoalData();
                    
                    data.setId(c.getLong(0));
                    data.setTitle(c.getString(1));
                    data.setCurrentTime(Integer.valueOf(c.getString(2)));
                    data.setTotalTime(Integer.valueOf(c.getString(3)));
                    data.setAverageTime(Integer.valueOf(c.getString(4)));
                    data.setStartDate(new Date(c.getLong(5)));
                    data.setEndDate(new Date(c.getLong(6)));
                    data.setTotalTime(c.getInt(7) != 0);
                    data.setDateRotate(c.getString(8));
                    data.setStart(c.getInt(9) != 0);
                    data.setStartTime(c.getLong(10));
                    data.setStopTime(c.getLong(11));
                    data.setSaveTime(c.getLong(12));
                    data.setGoalType(c.getInt(13));
                    data.setWidget_enable(c.getInt(14) != 0);
                    data.setSort(c.getInt(15));
                    data.setDummy(c.getString(16));
                    
                    // keep only goals scheduled on this day of the week
                    if(Util.isIncludeDay(date.getDay()+1, data.getDateRotate())){
                        goallist.add(data);
                    }
                } while (c.moveToNext());
            } else {
                // The result is null only when the date range matches no row; if rows match but
                // the weekday check drops them all, an empty list is returned instead.
                return null;
            }
        } finally {
            c.close();
        }
        
        return goallist;
    }
}
