package com.drareno.ckol.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header at position 0, so the rows of the adapter start at
 * position 1. Dragging down from the top past the threshold and letting go calls onRefresh; the
 * caller ends it with onRefreshComplete.
 */
public class MyListView extends ListView {
	/** Distance in pixels that a drag from the top must pass to refresh. */
	private static final int THRESHOLD = 80;
	private TextView headtext;
	private OnRefreshListener refreshListener;
	private float startY = -1;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headtext = new TextView(context);
		headtext.setGravity(Gravity.CENTER);
		headtext.setPadding(0, 20, 0, 20);
		headtext.setText("下拉刷新");
		// The header is not selectable, so it never reaches onItemClick.
		addHeaderView(headtext, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		headtext.setText("下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only when it starts with the header in view.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0) {
				headtext.setText(ev.getY() - startY > THRESHOLD ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && ev.getY() - startY > THRESHOLD) {
				headtext.setText("正在刷新...");
				refreshListener.onRefresh();
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
