/*
 * Stands in for the sliding menu library's SlidingFragmentActivity: a support FragmentActivity
 * whose content view gets a menu layout behind it, only what the app calls.
 */
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	/**
	 * Puts the layout behind the view that setContentView set. Both stay in the activity's view
	 * tree, so findViewById and fragment containers reach the ids of either layout.
	 */
	public void setBehindContentView(int layoutResID) {
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		View above = content.getChildAt(0);
		content.removeView(above);
		View behind = getLayoutInflater().inflate(layoutResID, content, false);
		mSlidingMenu = new SlidingMenu(this, behind, above);
		content.addView(mSlidingMenu);
	}

	/**
	 * Null until setBehindContentView runs in this stub, while the library builds its menu in
	 * onCreate.
	 */
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
