package com.pelvevia.goal.data;

import java.util.Date;

/**
 * One cell of a month grid: the day's text, its date, whether it lies in the shown month and
 * whether the user selected it.
 */
public class DayInfo {
	private String day;
	private boolean inMonth;
	private Date date;
	private boolean select;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public boolean isInMonth() {
		return inMonth;
	}

	public void setInMonth(boolean inMonth) {
		this.inMonth = inMonth;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
