/*
 * Feeds a ViewPager a fixed set of three calendar pages held in a caller-supplied array.
 * instantiateItem writes each page the pager actually shows back into that array. setCalendar then
 * hands the previous, current and next month to slots 0, 1 and 2 through getCalendar.
 */
package com.pelvevia.goal.lib;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelvevia.goal.activity.calendar.AddCalendarFragment;

import java.util.Calendar;

public class MonthPagerAdapter extends FragmentPagerAdapter{
	private AddCalendarFragment[] fragments;
	private AddCalendarFragment temp;
	/**
	 * Page count; the array given to the constructor needs at least this many slots.
	 */
	private int fragNumber = 3;
	
	public MonthPagerAdapter(FragmentManager fm, AddCalendarFragment[] frags) {
		super(fm);
		fragments = frags;
	}

	@Override
	public SherlockFragment getItem(int idx) {
		return fragments[idx];
	}

	/**
	 * A page the system restored after the activity was recreated takes the place of the new
	 * fragment, so setCalendar reaches the pages that are shown.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		fragments[position] = (AddCalendarFragment) super.instantiateItem(container, position);
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragNumber;
	}
	
	/**
	 * The copies leave curCal untouched. Adding a month and then setting day 1 gives the first of
	 * each neighbouring month: from the 31st, add clamps to that month's last day and set moves it
	 * to the 1st.
	 */
	public void setCalendar(Calendar curCal){
		Calendar prev = Calendar.getInstance();
		prev.setTime(curCal.getTime());
		prev.add(Calendar.MONTH, -1);
		prev.set(Calendar.DAY_OF_MONTH, 1);
		
		Calendar next = Calendar.getInstance();
		next.setTime(curCal.getTime());
		next.add(Calendar.MONTH, +1);
		next.set(Calendar.DAY_OF_MONTH, 1);
		
		fragments[0].getCalendar(prev);
		fragments[1].getCalendar(curCal);
		fragments[2].getCalendar(next);
	}
}
