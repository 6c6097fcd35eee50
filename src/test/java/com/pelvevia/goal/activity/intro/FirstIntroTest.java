/*
 * Drives the first-run intro screen with synthetic horizontal swipes on its page flow view. After
 * each swipe it checks that the two page indicator backgrounds and the shown page image have
 * followed. swipe() builds the down, move and up gesture, and pageArt() reads back which drawable
 * resource the first child image came from.
 */
package com.pelvevia.goal.activity.intro;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstIntroTest {

	@Test
	public void swipeMovesPageAndIndicator() {
		Fixtures.reset();
		FirstIntro intro = Robolectric.buildActivity(FirstIntro.class).setup().get();
		View flow = intro.findViewById(R.id.home_viewflow);
		View page1 = intro.findViewById(R.id.llPage1);
		View page2 = intro.findViewById(R.id.llPage2);

		// Dragging from x 400 to x 100 is a right-to-left swipe, which should move forward to page
		// two. The indicator for page two turns on and the one for page one turns off.
		swipe(flow, 400, 100);
		assertEquals(R.drawable.bg_page_off, shadowOf(page1.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_page_on, shadowOf(page2.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.intro_page2, pageArt(flow));

		// The reverse drag, from 100 to 400, returns to page one, so both indicators and the art
		// must flip back.
		swipe(flow, 100, 400);
		assertEquals(R.drawable.bg_page_on, shadowOf(page1.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_page_off, shadowOf(page2.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.intro_page1, pageArt(flow));
	}

	/**
	 * Assumes child 0 of the flow is the ImageView for the page now shown. getCreatedFromResId
	 * gives the resource id its drawable was loaded from, so the test compares resource ids rather
	 * than bitmaps.
	 */
	private static int pageArt(View flow) {
		ImageView page = (ImageView) ((ViewGroup) flow).getChildAt(0);
		return shadowOf(page.getDrawable()).getCreatedFromResId();
	}

	/**
	 * All three events share the down time t and are spaced 50 ms apart, with y held at 200 so
	 * only horizontal travel counts. For example, 400 to 100 sends down at 400, move at 250 and up
	 * at 100.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
	}
}
