/*
 * Stores and loads calendar rows in SQLite through the DatabaseHelper singleton, so
 * createDatabaseHelper must have run before any method here. Writes run inside a transaction that
 * commits only once setTransactionSuccessful is reached; an exception before that leaves
 * endTransaction in the finally block to roll back. Reads use select * and map columns by position
 * 0 to 4, which relies on the order of the create statement. Every read returns null rather than
 * an empty list when no row matches.
 */
package com.pelvevia.goal.storage.dao.daoimpl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.storage.CalendarContent;
import com.pelvevia.goal.storage.CalendarContent.CalendarColumns;
import com.pelvevia.goal.storage.DatabaseHelper;
import com.pelvevia.goal.storage.dao.CalendarDAO;

import java.util.ArrayList;
import java.util.Date;

public class SQLiteCalendarDAO implements CalendarDAO{

    private static final String TAG = SQLiteCalendarDAO.class.getSimpleName();
    
    /**
     * Leaves _id out so autoincrement assigns it; the result is the new rowid from
     * SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long add(CalendarData calendar){
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        try {
            db.beginTransaction();
            
            // key/value 형식으로 만든 후에 put와 여기에 입력해야 할 데이터를 다 입력했으면 다시 삽입한다
            ContentValues values = new ContentValues();
            values.put(CalendarColumns.GOAL_ID, calendar.getGoal_id());
            values.put(CalendarColumns.SAVE_START_DATE, calendar.getSaveStartDate());
            values.put(CalendarColumns.SAVE_END_DATE, calendar.getSaveEndDate());
            values.put(CalendarColumns.SAVE_TIME, calendar.getSaveTime());
            
            long id = db.insert(CalendarContent.TABLE_NAME, null, values);
            
            db.setTransactionSuccessful();
            
            // Returning inside try still runs the finally, and the transaction commits there
            // because it was already marked successful.
            return id;
        } finally {
            db.endTransaction();
        }
    }
    
    public void delete(GoalData goal){
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        try {
            db.beginTransaction();
            
            // Removes every calendar row whose goal_id matches, zero or many; the goal row itself
            // is not touched.
            db.delete(CalendarContent.TABLE_NAME, CalendarColumns.GOAL_ID + "=?", new String[] { String.valueOf(goal.getId()) });
        
            db.setTransactionSuccessful();
            
        } finally {
            db.endTransaction();
        }
    }
    
    public void update(CalendarData calendar) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(CalendarColumns.GOAL_ID, calendar.getGoal_id());
            values.put(CalendarColumns.SAVE_START_DATE, calendar.getSaveStartDate());
            values.put(CalendarColumns.SAVE_END_DATE, calendar.getSaveEndDate());
            values.put(CalendarColumns.SAVE_TIME, calendar.getSaveTime());
 
            // Matches on the object's id, so an id with no row updates nothing and raises no
            // error.
            db.update(CalendarContent.TABLE_NAME, values, CalendarColumns._ID + "=?", new String[] { String.valueOf(calendar.getId()) });
            
            db.setTransactionSuccessful();
            
        } finally {
            db.endTransaction();
        }
        
    }

    
    public ArrayList<CalendarData> getList(GoalData goal){
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor c = null;
        ArrayList<CalendarData> calendarlist = new ArrayList<CalendarData>();
        
        try {
            c = db.rawQuery("select * from calendar where goal_id=? order by start_date", new String[] { String.valueOf(goal.getId())});
            
            if (c.moveToFirst()) {
                do {
                    CalendarData data = new CalendarData();
                    
                    // Indices 0 to 4 follow the create order _id, goal_id, start_date, end_date,
                    // save_time; adding or reordering columns in DatabaseHelper shifts them.
                    data.setId(c.getLong(0));
                    data.setGoal_id(c.getLong(1));
                    data.setSaveStartDate(c.getLong(2));
                    data.setSaveEndDate(c.getLong(3));
                    data.setSaveTime(c.getLong(4));
                    
                    calendarlist.add(data);
                } while (c.moveToNext());
            } else {
                // An empty result gives null, not the empty list, so callers must check for null.
                return null;
            }
        } finally {
            c.close();
        }
        
        return calendarlist;
    }

    
    /**
     * Unlike getList, results come in _id order rather than start_date order, and a null goal or
     * date throws before the query runs.
     */
    public ArrayList<CalendarData> getListPeriod(GoalData goal, Date startday, Date endday){
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor c = null;
        ArrayList<CalendarData> calendarlist = new ArrayList<CalendarData>();
        
        try {
            // Both bounds are inclusive on start_date: with startday at 1000 and endday at 5000,
            // rows starting at 1000 and 5000 are returned and 5001 is not; end_date is not
            // checked. The string arguments compare numerically because the columns are declared
            // integer.
            c = db.rawQuery("select * from calendar where goal_id =? and start_date >= ? and start_date <= ?  order by _id", 
                    new String[] { String.valueOf(goal.getId()), String.valueOf(startday.getTime()), String.valueOf(endday.getTime()) });
            
            if (c.moveToFirst()) {
                do {
                    CalendarData data = new CalendarData();
                    
                    data.setId(c.getLong(0));
                    data.setGoal_id(c.getLong(1));
                    data.setSaveStartDate(c.getLong(2));
                    data.setSaveEndDate(c.getLong(3));
                    data.setSaveTime(c.getLong(4));
                    
                    calendarlist.add(data);
                } while (c.moveToNext());
            } else {
                return null;
            }
        } finally {
            c.close();
        }
        
        return calendarlist;
    }
    
    public void delete(long id){
     // 싱글톤 방식으로 DB에 접근하기 위해서 Helper class주소를 받아온다.
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        try {
            // begin transation을 하게 되면 이것이 끝나고 나서 end transaction 함수가 호출이 되어야 한다.
            db.beginTransaction();
            // Deletes at most one row, since _id is the primary key; an unknown id deletes
            // nothing.
            db.delete(CalendarContent.TABLE_NAME, CalendarColumns._ID + "=?", new String[] { String.valueOf(id) });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    public CalendarData get(long id){
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor c = null;
        CalendarData calendardata = new CalendarData();
        try {
            c = db.rawQuery("select * from calendar where _id= ?", new String[] { String.valueOf(id) });
            // _id is unique, so only the first row is read.
            if (c.moveToFirst()) {
                calendardata = new CalendarData();
                
                calendardata.setId(c.getLong(0));
                calendardata.setGoal_id(c.getLong(1));
                calendardata.setSaveStartDate(c.getLong(2));
                calendardata.setSaveEndDate(c.getLong(3));
                calendardata.setSaveTime(c.getLong(4));
                    
            } else {
                // An id with no row yields null.
                return null;
            }
        } finally {
            c.close();
        }
        
        return calendardata;
    }
}
