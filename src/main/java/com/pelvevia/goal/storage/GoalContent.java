/*
 * Names the goal table and its seventeen columns; DatabaseHelper creates and upgrades the table
 * from these names and SQLiteGoalDAO writes through them, while its raw select statements use the
 * literal table name and column names such as start_date, end_date and sort.
 */
package com.pelvevia.goal.storage;

import android.provider.BaseColumns;

public class GoalContent {
    public static final String TABLE_NAME = "goal";
    public static final String RECORD_ID = BaseColumns._ID;
    
    /**
     * _ID repeats BaseColumns._ID with the same value, so either name reaches the primary key.
     */
    public interface GoalColumns extends BaseColumns {

        public static final String _ID = "_id";
        public static final String TITLE = "title";
        public static final String CURRENT_TIME = "current_time";
        public static final String TOTAL_TIME = "total_time";
        public static final String AVERAGE_TIME = "average_time";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String IS_TOTAL_TIME = "is_total_time";
        public static final String DATE_ROTATE = "rotate";
        public static final String START_ENABLE = "isstart";
        public static final String START_TIME = "starttime";
        public static final String STOP_TIME = "stoptime";
        public static final String SAVE_TIME = "savetime";
        public static final String TYPE = "type";
        public static final String WIDGET_ENABLE = "widget_enable";
        public static final String SORT = "sort";
        public static final String DUMMY = "dummy";

    }

}
