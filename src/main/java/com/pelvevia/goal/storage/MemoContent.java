/*
 * Names the memo table and its six columns, which DatabaseHelper uses both when creating a new
 * database and when upgrading one from version 1.
 */
package com.pelvevia.goal.storage;

import android.provider.BaseColumns;

public class MemoContent {
    public static final String TABLE_NAME = "memo";
    public static final String RECORD_ID = BaseColumns._ID;
    
    public interface MemoColumns extends BaseColumns {
        public static final String _ID = "_id";
        public static final String TYPE = "type";
        public static final String GOAL_ID = "goal_id";
        public static final String DATE = "date";
        public static final String TITLE = "title";
        public static final String DESC = "desc";
    }

}
