/*
 * Adds a pull-down header to a ListView. While the first row is visible, a downward drag grows the
 * header by the finger distance divided by OFFSET_RADIO. The hint reads ready once the header
 * passes its natural height from the layout. During a refresh, the header stays at that height
 * with a progress bar and drags are ignored. The footer exists only after setPullLoadEnable(true)
 * and calls onLoadMore when clicked, not on scroll.
 */
package com.dalbevan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LorroVio.E3.R;

/**
 * 下拉刷新的ListView：把头部拉到超过其高度后松开，调用一次onRefresh，直到stopRefresh
 */
public class XListView extends ListView {

	/** 下拉的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private int mHeaderViewHeight;
	private View mFooterView;

	/**
	 * -1 means no gesture is being tracked. It is reset when a gesture ends and seeded again from
	 * the next event.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from a release past the threshold until stopRefresh. While it is set, drags do not move
	 * the header and onRefresh is not called again.
	 */
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// The natural height is read from the layout params before they are set to 0, so the
		// header layout must give the content a fixed pixel height. That height is both the
		// refresh threshold and the header's height while refreshing.
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		setVisibleHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the header content but keeps its space.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		// Adds or removes the footer only on a real change, so repeated calls never add it twice.
		if (enable && !mEnablePullLoad) {
			addFooterView(mFooterView);
		} else if (!enable && mEnablePullLoad) {
			removeFooterView(mFooterView);
		}
		mEnablePullLoad = enable;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setState(R.string.xlistview_header_hint_normal);
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights become 0, so pushing back up fully hides the header.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setState(int hint) {
		mHeaderHint.setText(hint);
		boolean loading = hint == R.string.xlistview_header_hint_loading;
		mHeaderArrow.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// Damping: a 90 px finger move grows the header by 50 px.
				setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
				setState(getVisibleHeight() > mHeaderViewHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
				// Consumed so the ListView does not scroll at the same time.
				return true;
			}
			break;
		// Any other action, including UP and CANCEL, ends the gesture.
		default:
			mLastY = -1;
			// Only a release above the natural height starts a refresh; a shorter pull snaps back
			// to 0. During a refresh the header keeps its natural height.
			if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderViewHeight) {
				mPullRefreshing = true;
				setState(R.string.xlistview_header_hint_loading);
				setVisibleHeight(mHeaderViewHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setVisibleHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
