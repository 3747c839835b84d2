/*
 * Sets the typeface from the asset path LumiHome.font in all three constructors, so the button
 * gets it whether it is made in code or inflated from a layout.
 */
package vn.drabevan.smarthome.ui.base;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import vn.drabevan.smarthome.LumiHome;

/**
 * A Button drawn in the app's font (LumiHome.font, from assets).
 */
public class ButtonCustom extends Button {

	public ButtonCustom(Context context) {
		super(context);
		setFont(context);
	}

	public ButtonCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(context);
	}

	public ButtonCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont(context);
	}

	/**
	 * Runs after super, so it replaces any typeface that the layout attributes already set.
	 */
	private void setFont(Context context) {
		setTypeface(Typeface.createFromAsset(context.getAssets(), LumiHome.font));
	}
}
