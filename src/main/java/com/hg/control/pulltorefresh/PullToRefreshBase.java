/*
 * A vertical LinearLayout stacks a hidden header, the list built by the subclass and a hidden
 * footer, both showing a refreshing text. A move down while the list is at its top, or up while it
 * is at its end, takes the gesture from the list. On release, if the finger travelled 60 dp, the
 * header or footer is shown and the listener is called. While mRefreshing is set every touch goes
 * to the list, so the owner must call onRefreshComplete after each load to allow the next pull.
 */
package com.hg.control.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a list: pulled down at its top it asks for action 1 (first page), pulled up at its end
 * for action 2 (next page), and shows the refreshing state until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
	public static final int PULL_DOWN = 1;
	public static final int PULL_UP = 2;
	private static final int PULL_DISTANCE_DP = 60;

	public interface OnRefreshListener {
		void onRefresh(int refreshAction);
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private float mDownY;
	private int mPullAction;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = createStateView(context);
		// Called from this constructor, before the subclass's own fields are set, so an override
		// must not rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		mFooter = createStateView(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 gives the list all the space the header and footer leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private TextView createStateView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setText("正在刷新...");
		view.setVisibility(GONE);
		return view;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				// A new gesture forgets the previous pull.
				mPullAction = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				return updatePullAction(event);
		}
		return false;
	}

	private boolean updatePullAction(MotionEvent event) {
		float dy = event.getY() - mDownY;
		if (dy > 0 && isAtTop()) {
			mPullAction = PULL_DOWN;
		} else if (dy < 0 && isAtEnd()) {
			mPullAction = PULL_UP;
		}
		// Returning true from the intercept path steals the rest of the gesture from the list.
		return mPullAction != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		// Needed when the list lets the events through to this view, so the intercept path never
		// judged the move.
		if (event.getAction() == MotionEvent.ACTION_MOVE && mPullAction == 0) {
			updatePullAction(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			float distance = Math.abs(event.getY() - mDownY);
			// Example: at density 2 the finger must have moved at least 120 px from mDownY.
			if (mPullAction != 0 && distance >= PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
				mRefreshing = true;
				(mPullAction == PULL_DOWN ? mHeader : mFooter).setVisibility(VISIBLE);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(mPullAction);
				}
			}
			mPullAction = 0;
		}
		// Claiming ACTION_DOWN keeps the later moves and the release coming to this view.
		return mPullAction != 0 || event.getAction() == MotionEvent.ACTION_DOWN;
	}

	private boolean isAtTop() {
		View first = mRefreshableView.getChildAt(0);
		// An empty list counts as at the top, as does a first row flush with the top padding.
		return first == null || (mRefreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= mRefreshableView.getPaddingTop());
	}

	private boolean isAtEnd() {
		int count = mRefreshableView.getChildCount();
		if (count == 0) {
			return true;
		}
		View last = mRefreshableView.getChildAt(count - 1);
		// Both the last adapter item and its full bottom edge must be visible.
		return mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
				&& last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
