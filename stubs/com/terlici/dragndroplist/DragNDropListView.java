// Small replacement for the drag-and-drop list library, which no registry here serves: a touch
// that goes down on a row's handler and comes up over another row moves that row's item there.
package com.terlici.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragNDropListView extends ListView {
	private int mDragFrom = INVALID_POSITION;

	public DragNDropListView(Context context) {
		super(context);
	}

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragNDropAdapter(DragNDropSimpleAdapter adapter) {
		setAdapter(adapter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDragFrom = INVALID_POSITION;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				View handler = getChildAt(position - getFirstVisiblePosition())
						.findViewById(((DragNDropSimpleAdapter) getAdapter()).getHandlerId());
				Rect rect = new Rect();
				if (handler != null) {
					handler.getDrawingRect(rect);
					offsetDescendantRectToMyCoords(handler, rect);
					if (rect.contains((int) ev.getX(), (int) ev.getY())) mDragFrom = position;
				}
			}
		}
		return mDragFrom != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Unlike the library, which drags a floating copy of the row under the finger, this stub
		// draws nothing during the drag and only moves the item on release.
		if (mDragFrom == INVALID_POSITION) return super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != mDragFrom) {
				((DragNDropSimpleAdapter) getAdapter()).move(mDragFrom, position);
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) mDragFrom = INVALID_POSITION;
		return true;
	}
}
