/*
 * Declares goal-row operations: insert returning the new id, update, delete, read by id, read all,
 * and read the goals active on a date.
 */
package com.pelvevia.goal.storage.dao;

import com.pelvevia.goal.data.GoalData;

import java.util.ArrayList;
import java.util.Date;

public interface GoalDAO {

    public abstract long add(GoalData goal);

    public abstract void delete(GoalData goal);

    public abstract GoalData get(long id);

    public abstract ArrayList<GoalData> getList();

    public abstract void update(GoalData goal);

    public abstract ArrayList<GoalData> getTodayList(Date date);

}
