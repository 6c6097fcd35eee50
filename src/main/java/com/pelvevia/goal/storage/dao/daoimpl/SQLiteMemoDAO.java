/*
 * Stores and reads memo rows in the SQLite memo table through the shared DatabaseHelper instance,
 * mapping each MemoData field to one column. Writes run inside a transaction that is marked
 * successful only after the statement returns, so an exception before that point leaves the table
 * unchanged. Reads copy cursor columns by position into new MemoData objects. The list queries
 * return null rather than an empty list when no row matches.
 */
package com.pelvevia.goal.storage.dao.daoimpl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvevia.goal.data.MemoData;
import com.pelvevia.goal.storage.DatabaseHelper;
import com.pelvevia.goal.storage.dao.MemoDAO;

import java.util.ArrayList;
import java.util.Date;

public class SQLiteMemoDAO implements MemoDAO  {
	private static final String TAG = SQLiteMemoDAO.class.getSimpleName();
	
	@Override
	public long add(MemoData data) {

		long result = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			// The caller's id is written into _id, so adding a memo whose id already exists makes
			// the insert fail and return -1 instead of a new row id.
			values.put("_id", data.getId());
			values.put("type", data.getType());
			values.put("goal_id", data.getGoal_id());
			// Dates are stored as epoch milliseconds, and the readers rebuild them with new
			// Date(long); a null date throws here before anything is written.
			values.put("date", data.getDate().getTime());
			values.put("title", data.getTitle());
			values.put("desc", data.getDesc());
			
			// Insert
			result = db.insert("memo", null, values);
			// Without this mark, endTransaction in the finally block rolls the insert back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	@Override
	public void delete(MemoData data) {
		
	}

	@Override
	public void update(MemoData data) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("_id", data.getId());
			values.put("type", data.getType());
			values.put("goal_id", data.getGoal_id());
			values.put("date", data.getDate().getTime());
			values.put("title", data.getTitle());
			values.put("desc", data.getDesc());
			
			// Update
			db.update("memo", values, "_id=?", new String[] { "" + data.getId() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public MemoData get(long id) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		MemoData result = null;

		Cursor cursor = null;
		try {
			String query = "select * from memo where _id= ?";
			cursor  = db.rawQuery(query, new String[] { String.valueOf(id) });
			result = new MemoData();
			if (!cursor.moveToFirst()) {
				return null;
			} else {
				result = new MemoData();
				// Columns are read by index, so these positions assume the memo table's columns
				// are ordered _id, type, goal_id, date, title, desc; reordering the schema would
				// misassign fields without any error.
				result.setId(cursor.getLong(0));
				result.setType(cursor.getInt(1));
				result.setGoal_id(cursor.getLong(2));
				result.setDate(new Date(cursor.getLong(3)));
				result.setTitle(cursor.getString(4));
				result.setDesc(cursor.getString(5));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	@Override
	public ArrayList<MemoData> getList() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

		ArrayList<MemoData> memoList = new ArrayList<MemoData>();

		Cursor cursor = null;
		try {
			// Rows come back in ascending _id order.
			String query = "select * from memo order by _id";
			cursor  = db.rawQuery(query, null);
			if (!cursor.moveToFirst()) {
				// An empty table yields null, not an empty list, so callers must check for null.
				return null;
			} else {
				do {
					MemoData item = new MemoData();
					item.setId(cursor.getLong(0));
					item.setType(cursor.getInt(1));
					item.setGoal_id(cursor.getLong(2));
					item.setDate(new Date(cursor.getLong(3)));
					item.setTitle(cursor.getString(4));
					item.setDesc(cursor.getString(5));
					memoList.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return memoList;
	}

	@Override
	public ArrayList<MemoData> getListByGoalId(long goal_id) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

		ArrayList<MemoData> memoList = new ArrayList<MemoData>();

		Cursor cursor = null;
		try {
			// A goal's memos are ordered by their stored millisecond date, oldest first.
			String query = "select * from memo where goal_id=? order by date";
			cursor  = db.rawQuery(query, new String[] { String.valueOf(goal_id) });
			if (!cursor.moveToFirst()) {
				// A goal with no memos also yields null.
				return null;
			} else {
				do {
					MemoData item = new MemoData();
					item.setId(cursor.getLong(0));
					item.setType(cursor.getInt(1));
					item.setGoal_id(cursor.getLong(2));
					item.setDate(new Date(cursor.getLong(3)));
					item.setTitle(cursor.getString(4));
					item.setDesc(cursor.getString(5));
					memoList.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return memoList;
	}
}
