/*
 * Turns a long press on a row into a drag. The long-click listener stores the start row in
 * mDragFrom and tells the start listener. While mDragFrom is set, onTouchEvent takes every touch:
 * it passes moves to the drag listener, and on release or cancel it reports the from and to rows
 * to the drop listener and ends the drag. Outside a drag, ListView handles touches as usual.
 */
package com.pelvevia.goal.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged after a long press. Moves report the finger in the list's
 * coordinates, and the release reports the row it started from and the row under the finger.
 */
public class DndListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface DragStartListener {
		void dragStart(int position);
	}

	public interface DragListener {
		void drag(int x, int y);
	}

	private DropListener mDropListener;
	private DragStartListener mDragStartListener;
	private DragListener mDragListener;
	private int mDragFrom = INVALID_POSITION;

	public DndListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragFrom = position;
				if (mDragStartListener != null) {
					mDragStartListener.dragStart(position);
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mDragListener != null) {
				mDragListener.drag(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int from = mDragFrom;
			int to = pointToPosition(x, y);
			// The drag state is cleared before the callback so the next touch goes back to normal
			// list handling, even if the drop listener throws.
			mDragFrom = INVALID_POSITION;
			if (mDropListener != null) {
				// A release outside every row reports no move. For example, a drag from row 3 let
				// go below the last item gives drop(3, 3).
				mDropListener.drop(from, to == INVALID_POSITION ? from : to);
			}
			break;
		}
		return true;
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setDragStartListener(DragStartListener listener) {
		mDragStartListener = listener;
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}
}
