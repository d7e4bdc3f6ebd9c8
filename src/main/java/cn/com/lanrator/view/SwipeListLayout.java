/*
 * A list row that slides its front view left to reveal the view behind it, using ViewDragHelper to
 * track touches and settle the slide. The first child is the hidden view and the second the
 * draggable item view, both taken in onFinishInflate. onLayout reads the hidden view's width,
 * which bounds the drag from that many pixels left up to 0. On release the row goes Open or Close
 * through setStatus, which notifies the listener and slides or jumps the item view. computeScroll
 * then drives the slide frame by frame.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑删除的列表项：第一个子View(删除按钮)在后，第二个子View(内容)在前，左滑露出删除按钮
 */
public class SwipeListLayout extends FrameLayout {

	public enum Status {
		Open, Close
	}

	public interface OnSwipeStatusListener {
		void onStatusChanged(Status status);

		void onStartCloseAnimation();

		void onStartOpenAnimation();
	}

	private View hiddenView;
	private View itemView;
	private int hiddenViewWidth;
	private ViewDragHelper mDragHelper;
	private Status status = Status.Close;
	private OnSwipeStatusListener listener;

	public SwipeListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only the front item view can be dragged.
				return child == itemView;
			}

			@Override
			public void onViewCaptured(View capturedChild, int activePointerId) {
				// 横向拖动时不让列表纵向滚动
				getParent().requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				// A nonzero range lets the helper start horizontal drags.
				return hiddenViewWidth;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Example: with a 120 px hidden view, left = -200 is clamped to -120 and left = 30
				// to 0.
				return Math.max(-hiddenViewWidth, Math.min(0, left));
			}

			// Example: released still at left -70 with width 120, the row opens because -70 < -60;
			// any leftward velocity opens it and any rightward velocity closes it.
			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// 向左甩或拖过一半则展开，否则关闭
				if (xvel < 0 || (xvel == 0 && itemView.getLeft() < -hiddenViewWidth / 2)) {
					setStatus(Status.Open, true);
				} else {
					setStatus(Status.Close, true);
				}
			}
		});
	}

	public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
		this.listener = listener;
	}

	public void setStatus(Status status, boolean smooth) {
		// changed is computed before the field is updated, so onStatusChanged fires only on a real
		// change, while the start-animation callback fires on every call.
		boolean changed = this.status != status;
		this.status = status;
		int left = status == Status.Open ? -hiddenViewWidth : 0;
		if (listener != null) {
			if (status == Status.Open) {
				listener.onStartOpenAnimation();
			} else {
				listener.onStartCloseAnimation();
			}
		}
		if (smooth) {
			// smoothSlideViewTo returns true when movement is needed; the invalidate then drives
			// computeScroll.
			if (mDragHelper.smoothSlideViewTo(itemView, left, 0)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else {
			// Without smoothing, the item view moves at once by its distance to the target.
			itemView.offsetLeftAndRight(left - itemView.getLeft());
		}
		if (changed && listener != null) {
			listener.onStatusChanged(status);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		hiddenView = getChildAt(0);
		itemView = getChildAt(1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		hiddenViewWidth = hiddenView.getMeasuredWidth();
		// The width is re-read after each layout, and an Open row is shifted back to -width
		// because layout places the item at 0 again.
		if (status == Status.Open) {
			itemView.offsetLeftAndRight(-hiddenViewWidth - itemView.getLeft());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Lets the helper decide whether a horizontal drag should take the touch from the
		// children.
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDragHelper.processTouchEvent(event);
		// Returning true keeps delivering the rest of the gesture here.
		return true;
	}

	@Override
	public void computeScroll() {
		// Continues a settle started by smoothSlideViewTo until the helper reports it finished.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
}
