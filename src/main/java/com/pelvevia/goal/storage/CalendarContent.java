/*
 * Names the calendar table and its five columns; DatabaseHelper creates the table from them, and
 * SQLiteCalendarDAO writes rows through them while its raw queries spell the same names as
 * literals.
 */
package com.pelvevia.goal.storage;

import android.provider.BaseColumns;

public class CalendarContent {
    public static final String TABLE_NAME = "calendar";
    public static final String RECORD_ID = BaseColumns._ID;
    
    public interface CalendarColumns extends BaseColumns {

        public static final String _ID = "_id";
        public static final String GOAL_ID = "goal_id";
        public static final String SAVE_START_DATE = "start_date";
        public static final String SAVE_END_DATE = "end_date";
        public static final String SAVE_TIME = "save_time";
    }   

    
}
