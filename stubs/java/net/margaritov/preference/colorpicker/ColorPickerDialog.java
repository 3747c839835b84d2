/*
 * Stands in for the colour picker library's ColorPickerDialog, only what the app calls: a dialog
 * holding a ColorPickerView (id color_picker_view) and an OK button. The view's picks go to the
 * listeners; OK closes the dialog, a cancel (Back, when cancelable) calls onCancelDialog.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);

		void onCancelDialog();
	}

	public interface OnTouchReleasedListener {
		void onTouchReleased(int color);
	}

	private OnColorChangedListener mOnColorChangedListener;
	private OnTouchReleasedListener mOnTouchReleasedListener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_color_picker);
		ColorPickerView picker = (ColorPickerView) findViewById(R.id.color_picker_view);
		picker.setColor(initialColor);
		picker.setOnColorChangedListener(this);
		findViewById(R.id.color_picker_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mOnColorChangedListener != null)
					mOnColorChangedListener.onCancelDialog();
			}
		});
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mOnColorChangedListener = listener;
	}

	public void setOnTouchReleasedListener(OnTouchReleasedListener listener) {
		mOnTouchReleasedListener = listener;
	}

	void colorChanged(int color) {
		if (mOnColorChangedListener != null)
			mOnColorChangedListener.onColorChanged(color);
	}

	void touchReleased(int color) {
		if (mOnTouchReleasedListener != null)
			mOnTouchReleasedListener.onTouchReleased(color);
	}
}
