/*
 * List that shows a pull-to-refresh header above its rows and a load-more footer below them,
 * reporting both through IXListViewListener. onTouchEvent follows a downward drag while the first
 * item is visible and arms a refresh; releasing the finger starts it. A load starts when scrolling
 * stops with the last position in view, or when the footer is tapped. The refreshing and loading
 * flags block repeat callbacks until the owner calls stopRefresh or stopLoadMore once its data has
 * arrived.
 */
package com.hr1288.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hr1288.android.R;

/**
 * 下拉刷新、上拉加载更多的列表
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新与加载更多回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	// 下拉超过该距离松开即刷新
	private static final int PULL_DISTANCE = 60;

	private IXListViewListener listener;
	private View headerContent, headerProgress, footerContent, footerProgress;
	private ImageView headerArrow;
	private TextView headerHint, footerHint;
	/**
	 * Both start enabled; the start methods check these flags, so disabling one also silences its
	 * callback.
	 */
	private boolean pullRefreshEnable = true, pullLoadEnable = true;
	/**
	 * readyToRefresh is set while a drag passes PULL_DISTANCE and consumed when the gesture ends.
	 */
	private boolean refreshing = false, loading = false, readyToRefresh = false;
	/**
	 * -1 marks that no ACTION_DOWN has been seen for the current gesture, so ACTION_MOVE ignores
	 * drags without a start point.
	 */
	private float downY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Header and footer are added as rows with null data and isSelectable false, so they take no
	 * item clicks; their child views are kept for later state changes.
	 */
	private void init(Context context) {
		// The list listens to its own scrolling to notice when the end comes into view.
		setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerContent.setVisibility(View.GONE);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Disabling hides the header at once; enabling shows nothing until the next pull.
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			headerContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Enabling also resets the footer to its idle hint, clearing a progress state left from an
	 * earlier load.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			showFooterIdle();
		}
	}

	/**
	 * 显示刷新头并回调onRefresh
	 */
	public void startRefresh() {
		// Returns early while a refresh runs, so repeated pulls cannot call onRefresh twice before
		// stopRefresh.
		if (!pullRefreshEnable || refreshing) {
			return;
		}
		refreshing = true;
		headerContent.setVisibility(View.VISIBLE);
		headerArrow.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/**
	 * Until the owner calls this, refreshing stays true and every pull is ignored.
	 */
	public void stopRefresh() {
		refreshing = false;
		headerContent.setVisibility(View.GONE);
	}

	private void startLoadMore() {
		// Guards footer taps and scroll-end triggers alike; only stopLoadMore clears loading
		// again.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setVisibility(View.GONE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		loading = false;
		showFooterIdle();
	}

	private void showFooterIdle() {
		footerProgress.setVisibility(View.GONE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Raw Y is in screen coordinates, so the pull is measured as finger travel rather than
		// inside the list.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// PULL_DISTANCE is raw pixels with no density scaling. Example: down at 100, move to
			// 175 gives pulled 75, over 60, so the hint reads ready; at 150 it stays normal.
			float pulled = ev.getRawY() - downY;
			// Only a downward drag that began with the first item visible, while no refresh runs,
			// shows the header.
			if (pullRefreshEnable && !refreshing && downY >= 0
					&& getFirstVisiblePosition() == 0 && pulled > 0) {
				readyToRefresh = pulled > PULL_DISTANCE;
				headerContent.setVisibility(View.VISIBLE);
				headerArrow.setVisibility(View.VISIBLE);
				headerProgress.setVisibility(View.GONE);
				headerHint.setText(readyToRefresh ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		// Any other action, including ACTION_UP and ACTION_CANCEL, ends the gesture: an armed pull
		// starts the refresh, otherwise the header hides unless a refresh is already showing it.
		default:
			downY = -1;
			if (readyToRefresh) {
				readyToRefresh = false;
				startRefresh();
			} else if (!refreshing) {
				headerContent.setVisibility(View.GONE);
			}
			break;
		}
		// The list still handles every event, so scrolling and clicks keep working during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部（露出加载更多）时加载下一页
		if (scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer rows, so this fires when scrolling stops
			// with the footer row as the last visible position.
			startLoadMore();
		}
	}

	/**
	 * Left empty: loading is decided only when scrolling stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
