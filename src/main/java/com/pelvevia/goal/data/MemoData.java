/*
 * Holds one memo row as plain fields, each with a getter and a setter. No value is checked or
 * converted, so date and the strings may be null, and type and goal_id hold whatever the caller
 * stores.
 */
package com.pelvevia.goal.data;

import java.util.Date;

/**
 * One memo row, linked to a goal through goal_id.
 */
public class MemoData {
	private long id;
	private int type;
	private long goal_id;
	private Date date;
	private String title;
	private String desc;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getGoal_id() {
		return goal_id;
	}

	public void setGoal_id(long goal_id) {
		this.goal_id = goal_id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
