package com.velmenia.utracker.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmenia.utracker.R;

/**
 * ListView with pull-to-refresh and load-more. Pulling the top of the list down until the header
 * passes REFRESH_HEIGHT and releasing calls onRefresh; a drag towards the end that stops with the
 * last row shown calls onLoadMore. Each stays busy until stopRefresh or stopLoadMore, and does
 * nothing while turned off (refresh is on and load-more off until set). A pull past
 * TOO_MUCH_HEIGHT goes to the IPullDownTooMuchListener instead, whether refresh is on or not.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * A scroll listener that also hears of pulls: onXScrolling when the header's height changes,
	 * onDeltaScrolling with the finger's travel since it went down (positive downwards).
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);

		void onDeltaScrolling(float deltaY);
	}

	public interface IPullDownTooMuchListener {
		void onPullDownTooMuch();
	}

	/** Header heights in dp. The header grows by half of the finger's travel. */
	private static final int REFRESH_HEIGHT = 50;
	private static final int TOO_MUCH_HEIGHT = 150;

	private final float density;
	private final TextView header;
	private final TextView footer;
	private IXListViewListener listener;
	private IPullDownTooMuchListener tooMuchListener;
	private OnScrollListener scrollListener;
	private boolean refreshEnabled = true;
	private boolean loadEnabled;
	private boolean refreshing;
	private boolean loading;
	/** NaN while no finger is down. */
	private float downY = Float.NaN;
	private float lastY;
	/** Header height that the current pull asks for, in px. */
	private float pulled;
	private boolean draggedUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		header = addBar(true);
		footer = addBar(false);
		footer.setText(R.string.xlistview_more);
		super.setOnScrollListener(this);
	}

	private TextView addBar(boolean top) {
		FrameLayout bar = new FrameLayout(getContext());
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		text.setVisibility(GONE);
		bar.addView(text, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (REFRESH_HEIGHT * density)));
		if (top)
			addHeaderView(bar, null, false);
		else
			addFooterView(bar, null, false);
		return text;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullDownTooMuchListener(IPullDownTooMuchListener l) {
		tooMuchListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeader(0, 0);
		}
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText(R.string.xlistview_more);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		float y = ev.getRawY();
		// The ACTION_DOWN may have gone to a row rather than to the list.
		if (Float.isNaN(downY) || action == MotionEvent.ACTION_DOWN)
			downY = lastY = y;
		if (action == MotionEvent.ACTION_MOVE) {
			draggedUp = y < downY;
			if (scrollListener instanceof OnXScrollListener)
				((OnXScrollListener) scrollListener).onDeltaScrolling(y - downY);
			if (getFirstVisiblePosition() == 0 && (pulled > 0 || y > lastY)) {
				pulled = Math.max(0, pulled + (y - lastY) / 2);
				if (refreshEnabled && !refreshing)
					setHeader(pulled, pulled > REFRESH_HEIGHT * density ? R.string.xlistview_release
							: R.string.xlistview_pull);
			}
			lastY = y;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			downY = Float.NaN;
			release();
		}
		return super.onTouchEvent(ev);
	}

	private void release() {
		if (pulled == 0)
			return;
		float dp = pulled / density;
		pulled = 0;
		if (dp > TOO_MUCH_HEIGHT && tooMuchListener != null) {
			tooMuchListener.onPullDownTooMuch();
		} else if (dp > REFRESH_HEIGHT && refreshEnabled && !refreshing) {
			refreshing = true;
			setHeader(REFRESH_HEIGHT * density, R.string.xlistview_refreshing);
			if (listener != null)
				listener.onRefresh();
			return;
		}
		if (!refreshing)
			setHeader(0, 0);
	}

	private void setHeader(float px, int text) {
		header.getLayoutParams().height = (int) px;
		header.setVisibility(px > 0 ? VISIBLE : GONE);
		if (text != 0)
			header.setText(text);
		header.requestLayout();
		if (scrollListener instanceof OnXScrollListener)
			((OnXScrollListener) scrollListener).onXScrolling(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && draggedUp && loadEnabled && !loading
				&& getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			footer.setText(R.string.xlistview_loading);
			if (listener != null)
				listener.onLoadMore();
		}
		if (scrollListener != null)
			scrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
