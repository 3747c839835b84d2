/*
 * Stands in for the colour picker library's ColorPickerPanelView: a view in the app's layouts
 * that shows one colour, only what the app calls.
 */
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerPanelView extends View {

	private int mColor = 0xff000000;

	public ColorPickerPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	public int getColor() {
		return mColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fills the view with the colour alone, while the library's panel also draws a border
		// around it.
		canvas.drawColor(mColor);
	}
}
