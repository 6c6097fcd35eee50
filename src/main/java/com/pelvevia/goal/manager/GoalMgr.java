/*
 * Process-wide facade over a GoalDAO and a CalendarDAO for goals and their calendar records.
 * createManager sets only the goal DAO, so setCalendarDAO has to be called before addCalendar,
 * deleteGoal or getCalendarList, which otherwise find the field null. getEnableTodayListCount
 * combines this class's goal query with CalendarMgr's daily totals, so CalendarMgr.createManager
 * must have run first.
 */
package com.pelvevia.goal.manager;

import com.pelvevia.goal.data.CalendarData;
import com.pelvevia.goal.data.GoalData;
import com.pelvevia.goal.ext.Util;
import com.pelvevia.goal.storage.dao.CalendarDAO;
import com.pelvevia.goal.storage.dao.GoalDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GoalMgr {

    // ////////////////////////////////////////////////
    // Member Variables /////////////////////////////
    // ////////////////////////////////////////////////
    private GoalDAO goalDAO;
    private CalendarDAO calendarDAO;

    // ////////////////////////////////////////////////
    // Singleton ////////////////////////////////////
    // ////////////////////////////////////////////////
    private static GoalMgr instance = null;

    /**
     * The first call builds the instance; each call swaps in the given goal DAO and leaves the
     * calendar DAO as it was.
     */
    public static GoalMgr createManager(GoalDAO goalDAO) {
        if (instance == null) {
            instance = new GoalMgr();
        }
        instance.setGoalDAO(goalDAO);
        return instance;
    }

    public static GoalMgr getInstance() {
        if (instance == null) {
            throw new RuntimeException("Never thrown");
        }
        return instance;
    }

    // ////////////////////////////////////////////////
    // Mutators ////////////////////////////////////
    // ////////////////////////////////////////////////
    public void setGoalDAO(GoalDAO goalDAO) {
        this.goalDAO = goalDAO;
    }

    public void setCalendarDAO(CalendarDAO calendarDAO) {
        this.calendarDAO = calendarDAO;
    }

    // ////////////////////////////////////////////////
    // Operational Method ////////////////////////////////////
    // ////////////////////////////////////////////////
    public long add(GoalData g) {
        return goalDAO.add(g);
    }

    public void delete(GoalData g) {
        goalDAO.delete(g);
    }

    public void update(GoalData g) {
        goalDAO.update(g);
    }

    public GoalData get(long goalId) {
        return goalDAO.get(goalId);
    }

    public ArrayList<GoalData> getList() {
        return goalDAO.getList();
    }

    /**
     * Truncates the current time to local midnight, so 14:30:15.250 becomes 00:00:00.000, and asks
     * the DAO for the goals matching that day.
     */
    public ArrayList<GoalData> getTodayList() {
        // start of today
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        Date todayDate = new Date(todayCal.getTimeInMillis());

        return goalDAO.getTodayList(todayDate);
    }

    /**
     * Counts today's goals still short of their target. Today's saved minutes from CalendarMgr are
     * turned into a percentage of getAverageTime by Util.CalPercent, and only results below 100
     * count. A null list gives 0.
     */
    public int getEnableTodayListCount() {
        // start of today
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        Date todayDate = new Date(todayCal.getTimeInMillis());

        ArrayList<GoalData> todayGoalList = goalDAO.getTodayList(todayDate);

        int enableGoalCount = 0;
        if (todayGoalList != null) {
            for (int i = 0; i < todayGoalList.size(); i++) {
                int averageTotalMinute = todayGoalList.get(i).getAverageTime();
                // getInstance throws a RuntimeException if CalendarMgr.createManager has not run
                // in this process.
                int todayMinute = CalendarMgr.getInstance().getTodaySaveTime(
                        todayGoalList.get(i));

                // 100% 미만인 Goal개수만 구한다.
                if (Util.CalPercent(todayMinute, averageTotalMinute) < 100) {
                    enableGoalCount++;
                }
            }
            return enableGoalCount;
        }

        return enableGoalCount;
    }

    // ////////////////////////////////////////////////
    // Calendar Method ////////////////////////////////////
    // ////////////////////////////////////////////////
    public long addCalendar(CalendarData c) {
        return calendarDAO.add(c);
    }

    /**
     * Hands the goal to calendarDAO.delete, unlike delete, which goes to the goal DAO.
     */
    public void deleteGoal(GoalData g) {
        calendarDAO.delete(g);
    }

    public ArrayList<CalendarData> getCalendarList(GoalData g) {
        return calendarDAO.getList(g);
    }
}
