/*
 * Holds one goal's settings and running state: title, time amounts, date range, weekday rotation
 * string, running flag with start, stop and save timestamps, and type. equals matches on id alone.
 * update copies a fixed set of fields from another instance and keeps this one's identity.
 */
package com.pelvevia.goal.data;

import android.util.Log;

import java.util.Date;

public class GoalData {

	private long id;
	private String title;

	private int currentTime;

	private int totalTime;
	private int averageTime;

	private Date startDate;
	private Date endDate;

	private boolean isTotalTime;
	/**
	 * Util reads this as one character per weekday, Monday at index 0 through Sunday at 6;
	 * isIncludeDay treats only '1' as set, while transFromRotate treats anything but '0' as set.
	 */
	private String dateRotate;

	private boolean isStart;
	private long startTime;
	private long stopTime;

	private long saveTime;
	
	private int goalType;

	private boolean widget_enable;
	
	private String dummy;
	
	private int sort;

	public enum GOAL_TYPE {
		GOAL_TYPE_TIME, GOAL_TYPE_COUNT, GOAL_TYPE_YES
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isTotalTime() {
		return isTotalTime;
	}

	/**
	 * Overload of setTotalTime: a boolean argument sets the isTotalTime flag, an int argument sets
	 * the totalTime amount.
	 */
	public void setTotalTime(boolean isTotalTime) {
		this.isTotalTime = isTotalTime;
	}

	public String getDateRotate() {
		return dateRotate;
	}

	public void setDateRotate(String dateRotate) {
		this.dateRotate = dateRotate;
	}

	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}

	public int getCurrentTime() {
		return currentTime;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}

	public long getSaveTime() {
		return this.saveTime;
	}

	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}

	public long getStopTime() {
		return this.stopTime;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	public boolean isStart() {
		return isStart;
	}

	public int getGoalType() {
		return goalType;
	}

	public void setGoalType(int goalType) {
		this.goalType = goalType;
	}

	public boolean isWidget_enable() {
		return widget_enable;
	}

	public void setWidget_enable(boolean widget_enable) {
		this.widget_enable = widget_enable;
	}

	public String getDummy() {
		return dummy;
	}

	public void setDummy(String dummy) {
		this.dummy = dummy;
	}

	/**
	 * Shows only id and the running flag.
	 */
	@Override
	public String toString() {
		return "id:" + this.id + ", start:" + this.isStart;
	}

	/**
	 * Equality looks at id alone, so a record is equal to an edited copy with the same id; null
	 * and other types give false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (!(o instanceof GoalData))
			return false;

		if (((GoalData) o).getId() == this.id)
			return true;
		else
			return false;

	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public int getAverageTime() {
		return averageTime;
	}

	public void setAverageTime(int averageTime) {
		this.averageTime = averageTime;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * Writes selected fields to the info log under tag TTTT and returns nothing.
	 */
	public void toStringValue() {
		Log.i("TTTT", " id : " + id);
		Log.i("TTTT", " title : " + title);
		Log.i("TTTT", " totalTime : " + totalTime);

		Log.i("TTTT", " startDate : " + startDate);
		Log.i("TTTT", " endDate : " + endDate);
		Log.i("TTTT", " isTotalTime : " + isTotalTime);
		Log.i("TTTT", " dateRotate : " + dateRotate);
		Log.i("TTTT", " dateRotate : " + goalType);

	}

	/**
	 * Copies title, times, dates, rotation, running flag and the timestamps from data; id,
	 * goalType, widget_enable, dummy and sort keep their current values. Null data throws
	 * NullPointerException at the first getter.
	 */
	public void update(GoalData data) {
		this.setTitle(data.getTitle());
		this.setCurrentTime(data.getCurrentTime());
		this.setTotalTime(data.getTotalTime());
		this.setAverageTime(data.getAverageTime());
		this.setStartDate(data.getStartDate());
		this.setEndDate(data.getEndDate());
		this.setTotalTime(data.isTotalTime());
		this.setDateRotate(data.getDateRotate());

		this.setStart(data.isStart());
		this.setStartTime(data.getStartTime());
		this.setStopTime(data.getStopTime());
		this.setSaveTime(data.getSaveTime());
	}

}
