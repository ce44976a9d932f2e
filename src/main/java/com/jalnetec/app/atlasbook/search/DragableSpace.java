package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, one screen wide each, that the user drags or flings between. Pages
 * other than the current one start as empty placeholder views that the listener replaces.
 * The listener builds a page before it scrolls into view (readForwards), hears when a scroll
 * has settled (scrollComplete), and is asked for more results on a fling past the last page
 * (getMore).
 */
public class DragableSpace extends ViewGroup {

	public interface ScrollListener {
		void scrollComplete(int screen);

		void readForwards(int screen);

		void getMore();
	}

	// px per second a fling needs to turn the page
	private static final int SNAP_VELOCITY = 500;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private ScrollListener mListener;
	private int mCurrentScreen;
	private float mLastMotionX;
	private int mTouchSlop;
	private boolean mDragging;
	private boolean mLaidOut;

	private Runnable mScroll = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			} else {
				mListener.scrollComplete(mCurrentScreen);
			}
		}
	};

	public DragableSpace(Context context, int currentScreen, ScrollListener listener, int count,
			ViewGroup.LayoutParams params, View current) {
		super(context);
		mScroller = new Scroller(context);
		mListener = listener;
		mCurrentScreen = currentScreen;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		for (int i = 0; i < count; i++) {
			addView(i == currentScreen ? current : new View(context), params);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
		// the first screen shown has settled too
		if (!mLaidOut) {
			mLaidOut = true;
			post(mScroll);
		}
	}

	// takes over the touch once it moves sideways past the touch slop, so taps still reach pages
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			mDragging = false;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int neighbour = mCurrentScreen + (delta > 0 ? 1 : -1);
			if (neighbour >= 0 && neighbour < getChildCount()
					&& getChildAt(neighbour).getId() != neighbour) {
				mListener.readForwards(neighbour);
			}
			int max = (getChildCount() - 1) * getWidth();
			scrollTo(Math.max(0, Math.min(max, getScrollX() + delta)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (velocity > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocity < -SNAP_VELOCITY && isLastScreen()) {
				snapToScreen(mCurrentScreen);
				mListener.getMore();
			} else if (velocity < -SNAP_VELOCITY) {
				snapToScreen(mCurrentScreen + 1);
			} else if (getWidth() > 0) {
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		if (screen != mCurrentScreen) {
			mListener.readForwards(screen);
		}
		mCurrentScreen = screen;
		int dx = screen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		removeCallbacks(mScroll);
		postOnAnimation(mScroll);
	}

	public void snapToNext() {
		if (mCurrentScreen < getChildCount() - 1) {
			snapToScreen(mCurrentScreen + 1);
		}
	}

	public void snapToPrev() {
		if (mCurrentScreen > 0) {
			snapToScreen(mCurrentScreen - 1);
		}
	}

	public boolean isLastScreen() {
		return mCurrentScreen == getChildCount() - 1;
	}

	public int getCurrentScreenIndex() {
		return mCurrentScreen;
	}
}
