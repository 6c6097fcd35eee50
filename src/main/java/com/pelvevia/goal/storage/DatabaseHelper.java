/*
 * Owns the single SQLiteOpenHelper for goal.db, which SQLiteGoalDAO and SQLiteCalendarDAO reach
 * through getInstance. createDatabaseHelper must run once, with a Context, before any getInstance
 * call. On a fresh install onCreate builds the goal, calendar and memo tables at version 2. A
 * version-1 database goes through onUpgrade instead, which adds the memo table and appends four
 * goal columns in the same order the create statement ends with, so both paths give the goal table
 * the same column positions.
 */
package com.pelvevia.goal.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelvevia.goal.storage.CalendarContent.CalendarColumns;
import com.pelvevia.goal.storage.GoalContent.GoalColumns;
import com.pelvevia.goal.storage.MemoContent.MemoColumns;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared by all callers once set; later createDatabaseHelper calls return it and ignore their
     * Context.
     */
    private static DatabaseHelper instance;

    public static DatabaseHelper createDatabaseHelper(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Has no Context to build the helper with, so it throws RuntimeException if
     * createDatabaseHelper has not run yet.
     */
    public static DatabaseHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException("Never thrown");
        }
        return instance;
    }

    private static final String TAG = "DatabaseHelper";

    Context mContext;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases with the old and
     * new numbers.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "goal.db";

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createGoalTable(db);
        createCalendarTable(db);
        createMemoTable(db);
    }

    private void createCalendarTable(SQLiteDatabase db) {
        String createString = " (" + 
                CalendarColumns._ID + " integer primary key autoincrement, " +
                CalendarColumns.GOAL_ID + " integer, " +
                CalendarColumns.SAVE_START_DATE + " integer, " +
                CalendarColumns.SAVE_END_DATE + " integer, " + 
                CalendarColumns.SAVE_TIME + " integer" + ");";
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CalendarContent.TABLE_NAME + createString);
    }   

    private void createGoalTable(SQLiteDatabase db) {
        // Column order here fixes the indices 0 to 16 that SQLiteGoalDAO reads from select *, so
        // new columns belong at the end.
        String createString = " (" +
                GoalColumns._ID + " integer primary key autoincrement, " +
                GoalColumns.TITLE + " text, " +
                GoalColumns.CURRENT_TIME + " integer, " +
                GoalColumns.TOTAL_TIME + " integer, " +
                GoalColumns.AVERAGE_TIME + " integer, " +
                GoalColumns.START_DATE + " integer, " +
                GoalColumns.END_DATE + " integer, " +
                GoalColumns.IS_TOTAL_TIME + " integer, " + 
                GoalColumns.DATE_ROTATE + " text, " + 
                GoalColumns.START_ENABLE + " integer, " + 
                GoalColumns.START_TIME + " integer, " + 
                GoalColumns.STOP_TIME + " integer, " +
                GoalColumns.SAVE_TIME + " text, " +
                GoalColumns.TYPE + " integer, " +
                GoalColumns.WIDGET_ENABLE + " integer, " +
                GoalColumns.SORT + " integer, " +
                GoalColumns.DUMMY + " text" + ");";
        db.execSQL("CREATE TABLE IF NOT EXISTS " + GoalContent.TABLE_NAME + createString);
    }
    
    private void createMemoTable(SQLiteDatabase db){
        String createString = " (" + 
                MemoColumns._ID + " integer primary key autoincrement, " +
                MemoColumns.TYPE + " integer, " +
                MemoColumns.GOAL_ID + " integer, " +
                MemoColumns.DATE + " integer, " +
                MemoColumns.TITLE + " text, " +
                MemoColumns.DESC + " text" + ");";
        // Shared by onCreate and onUpgrade; IF NOT EXISTS leaves an existing memo table untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MemoContent.TABLE_NAME + createString);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w(TAG, "Upgrading database from version " + oldVersion + "to " + newVersion + ", update Database");

        // Only a database at version 1 is changed; any other old version falls through and keeps
        // its tables as they are.
        if (oldVersion == 1) {
            // 멤모테이블 생성 및 goal table 업그레이드
            this.createMemoTable(db);
            this.upgradeGoalTable(db);
        }

    }

    private void upgradeGoalTable(SQLiteDatabase db) {
        // ADD COLUMN appends, so these four statements must stay in this order to land at indices
        // 13 to 16, matching createGoalTable; existing rows get 0 for the integer columns and null
        // for dummy.
        String updateString = "ALTER TABLE " + GoalContent.TABLE_NAME + " ADD COLUMN "
                + GoalColumns.TYPE + " INTEGER DEFAULT 0 ";
        db.execSQL(updateString);
        updateString = "ALTER TABLE " + GoalContent.TABLE_NAME + " ADD COLUMN "
                + GoalColumns.WIDGET_ENABLE + " INTEGER DEFAULT 0 ";
        db.execSQL(updateString);
        updateString = "ALTER TABLE " + GoalContent.TABLE_NAME + " ADD COLUMN "
                + GoalColumns.SORT + " INTEGER DEFAULT 0 ";
        db.execSQL(updateString);
        updateString = "ALTER TABLE " + GoalContent.TABLE_NAME + " ADD COLUMN "
                + GoalColumns.DUMMY + " TEXT ";
        db.execSQL(updateString);
    }

    private void upgradeCalendarTable(SQLiteDatabase db) {
        
    }

}
