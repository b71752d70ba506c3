/*
 * Pages by hand: onLayout places child i at i times the width, and the view's scroll offset picks
 * the page that shows. onInterceptTouchEvent claims a horizontal drag past the touch slop, and
 * onTouchEvent then drags with the finger and snaps on release through setCurrentScreen. A
 * Scroller animates the snap, computeScroll advances it each frame, and currentScreen is the page
 * the scroll aims at.
 */
package com.dorririo.solar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one page a screen. A horizontal swipe of a quarter of the width
 * moves to the neighbouring page and tells the OnScreenSwitchListener the new index.
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	private OnScreenSwitchListener onScreenSwitchListener;
	private final Scroller scroller;
	private final int touchSlop;
	private int currentScreen;
	private float downX, lastX;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		onScreenSwitchListener = listener;
	}

	public void setCurrentScreen(int screen, boolean animate) {
		currentScreen = screen;
		// Stopping a running snap keeps two animations from mixing; startScroll then covers the
		// remaining distance, for example from offset 300 to 480, a move of 180.
		scroller.forceFinished(true);
		if (animate) {
			scroller.startScroll(getScrollX(), 0, screen * getWidth() - getScrollX(), 0);
			invalidate();
		} else {
			// Before the first layout the width is 0, so onLayout reapplies currentScreen once the
			// size is known.
			scrollTo(screen * getWidth(), 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child gets the pager's own specs, so each page is as wide as the pager.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// This runs only when no snap is under way, so a relayout in the middle of an animation
		// does not cut it short.
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			return false;
		}
		// The drag is claimed once the finger has moved past the slop from its touch-down point;
		// resetting lastX here makes onTouchEvent's first scroll count only the movement after the
		// claim.
		boolean dragging = ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
		if (dragging) {
			lastX = ev.getX();
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag itself is not bounded at the edges; on release it snaps to a page.
			scrollBy((int) (lastX - x), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int screen = currentScreen;
			// A quarter of the width decides: at 480 wide, a release 130 left of the touch-down
			// goes to the next page, while one 100 left snaps back.
			if (x - downX < -getWidth() / 4 && screen < getChildCount() - 1) {
				screen++;
			} else if (x - downX > getWidth() / 4 && screen > 0) {
				screen--;
			}
			boolean switched = screen != currentScreen;
			setCurrentScreen(screen, true);
			if (switched && onScreenSwitchListener != null) {
				onScreenSwitchListener.onScreenSwitched(screen);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
