/*
 * Describes one display group over a run of positions: its title, start and end position, item
 * count, an open or closed flag and a total minute value shown for the group.
 */
package com.pelvevia.goal.data;

public class CalendarGroupInfo implements Comparable<CalendarGroupInfo> {
	private String mTitle; // 그륩 타이틀 표시
	private int mStartPos; // 시작 포지션
	private int mEndPos;
	private int mItemCount; // 아이템 몇개?
	private boolean m_folderOpen = true;

	private int mTotalTime; // 그룹에 표시할 전체 시간

	/**
	 * The item count starts at 1 whatever the start and end positions are, so a caller that puts
	 * more items in the group has to raise it with setItemCount; the folder starts open.
	 */
	public CalendarGroupInfo(String title, int startPos, int endPos, int totalMinute) {
		mTitle = title;
		mStartPos = startPos;

		mEndPos = endPos;

		mItemCount = 1;
		mTotalTime = totalMinute;
	}

	/**
	 * Every pair compares equal, so a stable sort such as Collections.sort leaves groups in their
	 * insertion order.
	 */
	@Override
	public int compareTo(CalendarGroupInfo another) {
		return 0;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getTitle() {
		return this.mTitle;
	}

	public void setStartPos(int startPos) {
		this.mStartPos = startPos;
	}

	public int getStartPos() {
		return this.mStartPos;
	}

	public void setItemCount(int itemCount) {
		this.mItemCount = itemCount;
	}

	public int getItemCount() {
		return this.mItemCount;
	}

	public void setFolderOpen(boolean folderOpen) {
		this.m_folderOpen = folderOpen;
	}

	public boolean isFolderOpen() {
		return m_folderOpen;
	}

	public void setTotalTime(int totalTime) {
		this.mTotalTime = totalTime;
	}

	public int getTotalTime() {
		return this.mTotalTime;
	}

	public void setEndPos(int endPos) {
		this.mEndPos = endPos;
	}

	public int getEndPos() {
		return this.mEndPos;
	}

}
