/*
 * Keeps only the current page as its single child. setAdapter resets mCurrent and shows page 0.
 * showPage swaps the child for the adapter's view and calls the listener. onTouchEvent records
 * where a touch went down, and on release turns a mostly horizontal move longer than the touch
 * slop into a one-page step.
 */
package com.pelvevia.goal.lib.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one page of its adapter at a time. A horizontal swipe moves to the next or the previous
 * page and tells the listener the new position.
 */
public class ViewFlow extends FrameLayout {

	public interface OnChildSelectedListener {
		void onChildSelected(int position);
	}

	public interface ViewSwitchListener {
	}

	private Adapter mAdapter;
	private int mCurrent = -1;
	private float mDownX;
	private float mDownY;
	private OnChildSelectedListener mListener;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Resetting to -1 lets page 0 show after an adapter change. Otherwise showPage would skip
		// it as the current page.
		mCurrent = -1;
		showPage(0);
	}

	public void setOnChildSelectedListener(OnChildSelectedListener listener) {
		mListener = listener;
	}

	private void showPage(int position) {
		// A swipe past the first or last page, or onto the page already shown, is ignored. The
		// listener therefore fires only when the page changes.
		if (position < 0 || position >= mAdapter.getCount() || position == mCurrent) {
			return;
		}
		mCurrent = position;
		removeAllViews();
		addView(mAdapter.getView(position, null, this));
		if (mListener != null) {
			mListener.onChildSelected(position);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(dy)) {
				// A leftward move goes forward: with dx = -80 past the slop, page 0 becomes page
				// 1.
				showPage(dx < 0 ? mCurrent + 1 : mCurrent - 1);
			}
			break;
		}
		// Returning true keeps the gesture here, so the ACTION_UP arrives.
		return true;
	}
}
