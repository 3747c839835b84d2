/*
 * Stands in for the colour picker library's ColorPickerView, only what the app calls: a field of
 * hues (left to right) and saturations (full at the top, white at the bottom) at full
 * brightness. A touch picks the colour under the finger and tells the dialog.
 */
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

	private static final int[] HUES = { 0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff,
			0xffff00ff, 0xffff0000 };

	private final Paint mHuePaint = new Paint();
	private final Paint mWhitePaint = new Paint();
	private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] mHsv = { 0, 0, 1 };
	private ColorPickerDialog mListener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMarkPaint.setStyle(Paint.Style.STROKE);
		mMarkPaint.setStrokeWidth(3);
		mMarkPaint.setColor(Color.BLACK);
	}

	public void setOnColorChangedListener(ColorPickerDialog listener) {
		mListener = listener;
	}

	/** Marks the hue and saturation of the colour; the brightness is always full. */
	void setColor(int color) {
		Color.colorToHSV(color, mHsv);
		mHsv[2] = 1;
		invalidate();
	}

	int getColor() {
		return Color.HSVToColor(mHsv);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mHuePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
		mWhitePaint.setShader(new LinearGradient(0, 0, 0, h, 0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), mHuePaint);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mWhitePaint);
		float x = mHsv[0] / 360 * getWidth();
		float y = (1 - mHsv[1]) * getHeight();
		canvas.drawCircle(x, y, 10, mMarkPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
				&& action != MotionEvent.ACTION_UP)
			return true;
		float x = Math.max(0, Math.min(event.getX(), getWidth()));
		float y = Math.max(0, Math.min(event.getY(), getHeight()));
		// The right edge (hue 360) is red again, as the left edge is.
		mHsv[0] = getWidth() == 0 ? 0 : x / getWidth() * 360 % 360;
		mHsv[1] = getHeight() == 0 ? 1 : 1 - y / getHeight();
		invalidate();
		int color = getColor();
		if (mListener != null) {
			mListener.colorChanged(color);
			if (action == MotionEvent.ACTION_UP)
				mListener.touchReleased(color);
		}
		return true;
	}
}
