/*
 * Declares calendar-row operations: insert returning the new id, update, delete by row id or by
 * owning goal, and reads of one row, a goal's rows, or a date window.
 */
package com.pelvevia.goal.storage.dao;

import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.GoalData;

import java.util.ArrayList;
import java.util.Date;

public interface CalendarDAO {

    public abstract long add(CalendarData calendar);

    public abstract void delete(GoalData goal);

    public abstract void update(CalendarData calendar);

    public abstract ArrayList<CalendarData> getList(GoalData goal);

    public abstract ArrayList<CalendarData> getListPeriod(GoalData goal, Date startday, Date endday);

    public abstract void delete(long id);

    public abstract CalendarData get(long id);

}
