/*
 * Declares memo-row operations: insert returning the new id, update, delete, read by id, read all,
 * and read the memos of one goal.
 */
package com.pelvevia.goal.storage.dao;

import com.pelvevia.goal.data.MemoData;

import java.util.ArrayList;

public interface MemoDAO {

    public abstract long add(MemoData memo);

    public abstract void delete(MemoData memo);

    public abstract MemoData get(long id);
    
    public abstract ArrayList<MemoData> getListByGoalId(long goalId);

    public abstract ArrayList<MemoData> getList();

    public abstract void update(MemoData memo);

}
