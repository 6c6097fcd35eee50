/*
 * Process-wide holder of a CalendarDAO that forwards saving, deleting and querying of calendar
 * records for a goal. createManager must run before getInstance, which throws otherwise; each
 * later createManager call keeps the same instance but swaps in the given DAO. The day-based
 * methods build a local window from midnight to 23:59:59 out of a Date and sum getSaveTime over
 * the records the DAO returns for it.
 */
package com.pelvevia.goal.manager;

import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.storage.dao.CalendarDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarMgr {
    // ////////////////////////////////////////////////
    // Constants ////////////////////////////////////
    // ////////////////////////////////////////////////
    private static final String TAG = CalendarMgr.class.getSimpleName();

    // ////////////////////////////////////////////////
    // Member Variables ////////////////////////////////////
    // ////////////////////////////////////////////////
    private CalendarDAO calendarDAO;

    // ////////////////////////////////////////////////
    // Singleton ////////////////////////////////////
    // ////////////////////////////////////////////////
    private static CalendarMgr instance = null;

    /**
     * The first call creates the single instance; every call, including later ones, replaces its
     * DAO, so all holders of the instance see the newest one.
     */
    public static CalendarMgr createManager(CalendarDAO calendarDAO) {
        if (instance == null) {
            instance = new CalendarMgr();
        }
        instance.setCalendarDAO(calendarDAO);
        return instance;
    }

    public static CalendarMgr getInstance() {
        if (instance == null) {
            throw new RuntimeException("Never thrown");
        }
        return instance;
    }

    // ////////////////////////////////////////////////
    // Mutators ////////////////////////////////////
    // ////////////////////////////////////////////////
    public void setCalendarDAO(CalendarDAO calendarDAO) {
        this.calendarDAO = calendarDAO;
    }

    // ////////////////////////////////////////////////
    // Operational Method ////////////////////////////////////
    // ////////////////////////////////////////////////
    public long addCalendar(CalendarData c) {
        return calendarDAO.add(c);
    }

    public void deleteCalendar(CalendarData c) {
        calendarDAO.delete(c.getId());
    }

    /**
     * Deletes one id at a time, in list order; an empty list deletes nothing.
     */
    public void deleteCalendarList(ArrayList<Long> idList) {
        for (int i = 0; i < idList.size(); i++) {
            calendarDAO.delete(idList.get(i).longValue());
        }
    }

    public void deleteGoal(GoalData g) {
        calendarDAO.delete(g);
    }

    public ArrayList<CalendarData> getCalendarList(GoalData g) {
        return calendarDAO.getList(g);
    }

    public ArrayList<CalendarData> getCalendarListPeriod(GoalData g,
            Date startDate, Date endDate) {
        return calendarDAO.getListPeriod(g, startDate, endDate);
    }

    /**
     * Keeps only the local calendar day of selectDay: a time of 14:30:15 gives a window from
     * 00:00:00 to 23:59:59 of that same day. The deprecated constructor takes the year offset that
     * getYear returns, so the day round-trips unchanged.
     */
    public ArrayList<CalendarData> getCalendarListByOneday(GoalData g,
            Date selectDay) {
        Date startDate = new Date(selectDay.getYear(), selectDay.getMonth(),
                selectDay.getDate(), 0, 0, 0);
        Date endDate = new Date(startDate.getYear(), startDate.getMonth(),
                startDate.getDate(), 23, 59, 59);
        return calendarDAO.getListPeriod(g, startDate, endDate);
    }

    /**
     * Same window as getDaySaveTime but built from the current moment; a null list from the DAO
     * yields 0, as does an empty one.
     */
    public int getTodaySaveTime(GoalData g) {

        Date today = Calendar.getInstance().getTime();
        Date startDate = new Date(today.getYear(), today.getMonth(),
                today.getDate(), 0, 0, 0);
        Date endDate = new Date(today.getYear(), today.getMonth(),
                today.getDate(), 23, 59, 59);

        ArrayList<CalendarData> calList = getCalendarListPeriod(g, startDate,
                endDate);

        int TotalTime = 0;
        if (calList != null) {
            for (int i = 0; i < calList.size(); i++) {
                TotalTime += calList.get(i).getSaveTime();
            }
            return TotalTime;
        }

        return 0;
    }

    /**
     * Sums getSaveTime over the records in the day of date; records of 30 and 45 give 75, and a
     * null list gives 0.
     */
    public int getDaySaveTime(GoalData g, Date date) {

        Date startDate = new Date(date.getYear(), date.getMonth(),
                date.getDate(), 0, 0, 0);
        Date endDate = new Date(date.getYear(), date.getMonth(), date.getDate(),
                23, 59, 59);

        ArrayList<CalendarData> calList = getCalendarListPeriod(g, startDate,
                endDate);

        int TotalTime = 0;
        if (calList != null) {
            for (int i = 0; i < calList.size(); i++) {
                TotalTime += calList.get(i).getSaveTime();
            }
            return TotalTime;
        }

        return 0;
    }

    /**
     * Sums getSaveTime over every record of the goal with no date limit; null or empty lists give
     * 0.
     */
    public int getCurrentSaveTime(GoalData g) {
        int currentSaveTime = 0;

        ArrayList<CalendarData> calList = getCalendarList(g);
        if (calList != null) {
            for (int i = 0; i < calList.size(); i++) {
                currentSaveTime += calList.get(i).getSaveTime();
            }
            return currentSaveTime;
        }

        return 0;
    }
}
