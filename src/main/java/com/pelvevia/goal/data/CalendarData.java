/*
 * Holds one saved record linked to a goal through goal_id: a start and end value, a stored time
 * and a group label, all set and read through plain accessors.
 */
package com.pelvevia.goal.data;

public class CalendarData {
	private long id;
	private long goal_id;
	private long saveStartDate;
	private long saveEndDate;
	private String groupSubject;
	
	private long saveTime;

	public void setGoal_id(long goal_id) {
		this.goal_id = goal_id;
	}

	public long getGoal_id() {
		return goal_id;
	}

	public void setSaveStartDate(long saveDate) {
		this.saveStartDate = saveDate;
	}

	public long getSaveStartDate() {
		return this.saveStartDate;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}

	public long getSaveTime() {
		return saveTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/**
	 * Equality looks at id alone, so two records with different dates but the same id are equal;
	 * null and other types give false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (!(o instanceof CalendarData))
			return false;

		if (((CalendarData) o).getId() == this.id)
			return true;
		else
			return false;

	}

	public void setSaveEndDate(long saveEndDate) {
		this.saveEndDate = saveEndDate;
	}

	public long getSaveEndDate() {
		return this.saveEndDate;
	}

	public void setGroupSubject(String groupSubject) {
		this.groupSubject = groupSubject;
	}

	public String getGroupSubject() {
		return this.groupSubject;
	}
	
}
