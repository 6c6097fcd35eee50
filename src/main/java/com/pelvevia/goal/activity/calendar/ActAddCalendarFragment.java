/*
 * Month picker built on a three-page ViewPager holding the previous, current and next months, kept
 * on the centre page. When a swipe settles, onPageScrollStateChanged moves currentMonth one month
 * toward the page landed on and passes it to the adapter. It then jumps back to the centre without
 * animation, so swiping can continue in either direction. onPageSelected records the landed page
 * for that check.
 */
package com.pelvevia.goal.activity.calendar;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelvevia.goal.R;
import com.pelvevia.goal.lib.MonthPagerAdapter;

import java.util.Calendar;

public class ActAddCalendarFragment extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private MonthPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	/**
	 * Starts at the current moment; its day is set to 1 only after the first month change.
	 */
	private Calendar currentMonth = Calendar.getInstance();

	private TextView tvTitle;
	private int focusPage;
	/**
	 * Index 1 matches the curMonth fragment created at position 1 of the three.
	 */
	private int PAGE_CENTER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_fragment_main);

		initLayout();

		initialiseViewPager();

	}

	private void initLayout() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.select_title);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setOnClickListener(this);
		
		
	}

	private void initialiseViewPager() {

		Calendar curMonth = Calendar.getInstance();
		curMonth.set(Calendar.DAY_OF_MONTH, 1);
		Calendar prevMonth = Calendar.getInstance();
		prevMonth.setTime(currentMonth.getTime());
		// The month is shifted before setting day 1; Calendar.add clamps the day, so 31 March
		// becomes 29 February 2024 and then 1 February.
		prevMonth.add(Calendar.MONTH, -1);
		prevMonth.set(Calendar.DAY_OF_MONTH, 1);

		Calendar nextMonth = Calendar.getInstance();
		nextMonth.setTime(currentMonth.getTime());
		nextMonth.add(Calendar.MONTH, 1);
		nextMonth.set(Calendar.DAY_OF_MONTH, 1);

		AddCalendarFragment[] fragList = { AddCalendarFragment.newInstance(0, prevMonth), AddCalendarFragment.newInstance(1, curMonth), AddCalendarFragment.newInstance(2, nextMonth) };

		mPagerAdapter = new MonthPagerAdapter(super.getSupportFragmentManager(), fragList);

		mViewPager = (ViewPager) super.findViewById(R.id.viewpager);

		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setOnPageChangeListener(this);
		// Passing false opens on the current month without a scroll animation.
		mViewPager.setCurrentItem(PAGE_CENTER, false);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.i("TTTT", " position : " + position + ", Offset : " + positionOffset);

	}

	@Override
	public void onPageSelected(int position) {

		Log.i("TTTT", " position : " + position);
		// Only remembered here; the month changes once scrolling reaches idle.
		focusPage = position;

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.i("TTTT", " state : " + state);
		// If focusPage equals the centre, currentMonth stays the same, but the adapter is still
		// updated and the pager is reset to the centre.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			//Check which month is currently focused
			if (focusPage < PAGE_CENTER) {
				currentMonth.add(Calendar.MONTH, -1);
				currentMonth.set(Calendar.DAY_OF_MONTH, 1);
			} else if (focusPage > PAGE_CENTER) {
				currentMonth.add(Calendar.MONTH, 1);
				currentMonth.set(Calendar.DAY_OF_MONTH, 1);
			}
			//Pass the new month to the adapter
			mPagerAdapter.setCalendar(currentMonth);
			//Move the ViewPager back to the middle view without animation
			mViewPager.setCurrentItem(PAGE_CENTER, false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tvTitle:
			
			
			break;

		default:
			break;
		}

	}

}
