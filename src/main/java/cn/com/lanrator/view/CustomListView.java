/*
 * A ListView with a pull-to-refresh header that moves through the states DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING as touches arrive. onTouchEvent turns the finger's downward
 * travel into a state and a header top padding. changeHeaderView renders each state by swapping
 * the arrow, progress bar, tip text and padding. Releasing past the header height enters
 * REFRESHING and calls the listener once; the header stays open until the owner calls
 * onRefreshComplete. Every event is still passed on to ListView for normal scrolling.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.lanrator.utils.DateUtils;

import com.gallelor.android.ActiveMeeting7.R;

/**
 * 下拉刷新列表：头部作为 HeaderView 加入(id 为 -1)，下拉超过头部高度松开后回调 onRefresh
 */
public class CustomListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部下移距离之比
	private static final int RATIO = 3;

	private View mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private View mEndRootView;
	private int mHeadViewHeight;
	private int mState = DONE;
	private int mStartY;
	/**
	 * True once a gesture's start Y has been taken while the list is at its top; reset on up or
	 * cancel.
	 */
	private boolean mIsRecored;
	private OnRefreshListener mRefreshListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.refresh_head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with unspecified specs before any layout, so its natural height is known and
		// can be hidden by an equal negative padding.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		// Added as a non-selectable header with no data.
		addHeaderView(mHeadView, null, false);
		// Starts in DONE, which hides the header with a top padding of minus its height.
		changeHeaderView();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 刷新完成，收起头部并记下刷新时间
	 */
	public void onRefreshComplete() {
		mState = DONE;
		// The time is formatted as yyyy-MM-dd HH:mm:ss through DateUtils.
		mLastUpdatedTextView.setText(getResources().getString(R.string.p2refresh_refresh_lasttime)
				+ DateUtils.long2TimeString(System.currentTimeMillis()));
		changeHeaderView();
	}

	/**
	 * 是否在底部显示加载更多
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		// The footer is added at most once and removed only if present, so repeated calls with the
		// same value do nothing.
		if (canLoadMore && mEndRootView == null) {
			mEndRootView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, null);
			addFooterView(mEndRootView, null, false);
		} else if (!canLoadMore && mEndRootView != null) {
			removeFooterView(mEndRootView);
			mEndRootView = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The start point is taken on the first down or move seen while position 0 is first
			// visible, so a drag that began lower down is measured from where the list reached its
			// top.
			if (!mIsRecored && getFirstVisiblePosition() == 0) {
				mIsRecored = true;
				mStartY = y;
			}
			if (mIsRecored && mState != REFRESHING && mRefreshListener != null) {
				// Example: with a 150 px header, a 300 px drag gives offset 100, PULL_TO_REFRESH
				// and top padding -50; 450 px or more gives RELEASE_TO_REFRESH, and an upward drag
				// gives DONE.
				int offset = (y - mStartY) / RATIO;
				mState = offset >= mHeadViewHeight ? RELEASE_TO_REFRESH
						: (offset > 0 ? PULL_TO_REFRESH : DONE);
				changeHeaderView();
				// DONE is left to changeHeaderView, which has just set the fully hidden padding.
				if (mState != DONE) {
					mHeadView.setPadding(0, offset - mHeadViewHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// mRefreshListener is non-null here, because RELEASE_TO_REFRESH is only set while a
			// listener exists.
			if (mState == RELEASE_TO_REFRESH) {
				mState = REFRESHING;
				changeHeaderView();
				mRefreshListener.onRefresh();
			} else if (mState == PULL_TO_REFRESH) {
				mState = DONE;
				changeHeaderView();
			}
			// Clearing this makes the next gesture take a fresh start point.
			mIsRecored = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void changeHeaderView() {
		// The arrow and the progress bar swap: the spinner shows only while refreshing.
		mArrowImageView.setVisibility(mState == REFRESHING ? View.GONE : View.VISIBLE);
		mProgressBar.setVisibility(mState == REFRESHING ? View.VISIBLE : View.GONE);
		mArrowImageView.setImageResource(mState == RELEASE_TO_REFRESH ? R.drawable.refresh_arrow_2
				: R.drawable.refresh_arrow);
		switch (mState) {
		case RELEASE_TO_REFRESH:
			mTipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case REFRESHING:
			// REFRESHING shows the whole header, held at rest.
			mHeadView.setPadding(0, 0, 0, 0);
			mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			break;
		default:
			// PULL_TO_REFRESH and DONE both reset to fully hidden here; during a pull,
			// onTouchEvent then overrides the padding.
			mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}
}
