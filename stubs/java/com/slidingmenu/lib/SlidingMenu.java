/*
 * Stands in for the sliding menu library's SlidingMenu: only what the app calls. It holds the
 * menu (behind) view under the content (above) view; showing the menu moves the content to the
 * right so that the menu shows beside the strip of content that the behind offset leaves.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	private final View mBehind;
	private final View mAbove;
	private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] { 0x00000000, 0x66000000 });
	private int mBehindOffset;
	private int mShadowWidth;
	private boolean mMenuShowing;
	private boolean mSlidingEnabled = true;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	public SlidingMenu(Context context, View behind, View above) {
		super(context);
		mBehind = behind;
		mAbove = above;
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
		setWillNotDraw(false);
	}

	/** Width of the content strip that stays in sight while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		requestLayout();
	}

	/** Width of the shadow drawn along the content's left edge while the menu shows. */
	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/**
	 * The menu moves at once and never stops part-way, so there is no half-open menu for the fade
	 * to darken.
	 */
	public void setFadeDegree(float degree) {
	}

	/** With sliding off, the menu stays where it is: touches and show calls never move it. */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	/** With TOUCHMODE_NONE, touches on the content never move it. */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** Moves the content aside so the menu shows; the move is at once, animated or not. */
	public void showMenu(boolean animate) {
		if (!mSlidingEnabled)
			return;
		mMenuShowing = true;
		mBehind.setVisibility(VISIBLE);
		placeAbove();
	}

	/** Brings the content back over the menu and hides the menu. */
	public void showContent(boolean animate) {
		if (!mSlidingEnabled)
			return;
		mMenuShowing = false;
		mBehind.setVisibility(INVISIBLE);
		placeAbove();
	}

	private void placeAbove() {
		mAbove.setTranslationX(mMenuShowing ? Math.max(0, getWidth() - mBehindOffset) : 0);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeAbove();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadowWidth > 0) {
			int edge = (int) mAbove.getTranslationX();
			mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadow.draw(canvas);
		}
	}

	/** While the menu shows, a tap on the content strip closes the menu, unless touches are off. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return closesOnTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!closesOnTouch(ev))
			return super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP)
			showContent(true);
		return true;
	}

	/**
	 * Touches here only close an open menu: unlike the library, where a drag from the content's
	 * edge in TOUCHMODE_MARGIN slides the menu open, no drag ever opens or moves the menu in this
	 * stub.
	 */
	private boolean closesOnTouch(MotionEvent ev) {
		return mMenuShowing && mSlidingEnabled && mTouchModeAbove != TOUCHMODE_NONE
				&& ev.getX() >= mAbove.getTranslationX();
	}
}
