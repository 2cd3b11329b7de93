/*
 * Provides a list that lays out every row instead of scrolling. On each touch-down on a row, it
 * picks a rounded-corner selector drawable that matches the row's place in the list.
 */
package com.hr1288.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hr1288.android.R;
import com.hr1288.android.activity.JobSearchActivity;

public class CornerNoScrollListView extends ListView {

	Context context;

	public CornerNoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CornerNoScrollListView(Context context) {
		super(context);
		this.context = context;
	}

	public CornerNoScrollListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * 设置不滚动
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted by two because a MeasureSpec keeps its mode in the top two bits.
		// With this huge AT_MOST bound, the list measures and adds up the heights of all rows, so
		// it grows to fit its content.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX();
			int y = (int) event.getY();
			int itemnum = pointToPosition(x, y);
			// A touch outside any row keeps the default handling and leaves the selector
			// unchanged.
			if (itemnum == AdapterView.INVALID_POSITION){
				 return super.onInterceptTouchEvent(event);
			}
				
			if(context instanceof JobSearchActivity){
				setSelector(R.drawable.corner_list_item);
				break;
			}

			// With three rows, row 0 gets the first-item shape, row 2 the last-item shape and row
			// 1 the plain one. A lone row is both first and last, so it gets the single shape.
			if (itemnum == 0) {
				if (itemnum == (getAdapter().getCount() - 1))
					setSelector(R.drawable.corner_list_single_item);
				else
					setSelector(R.drawable.corner_list_first_item);
			} else if (itemnum == (getAdapter().getCount() - 1))
				setSelector(R.drawable.corner_list_last_item);
			else
				setSelector(R.drawable.corner_list_item);
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			return super.onInterceptTouchEvent(event);
		}
		return true;
	}

}
