/*
 * Edits one stored schedule for one device. It reads the schedule row through a CursorLoader and
 * shows its turn-on and turn-off times, seven weekday ticks and, for RGB devices, a colour. The
 * changes are written through a content provider update, and the screen then waits for a broadcast
 * that reports the outcome. onCreate reads the arguments, and onCreateView builds the views and
 * starts the loader. onLoadFinished keeps the stored values in the mOld fields, and init_data
 * copies them into the widgets, the day flags and the mNew fields. User edits change mNew times,
 * day flags and colorCurrent. editSchedule compares new against old and either pops the fragment
 * or sends the update and shows a progress dialog. An hour of 255 marks a time that is switched
 * off, both when read and when saved.
 */
package vn.drabevan.smarthome.ui.schedule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.Calendar;

import net.margaritov.preference.colorpicker.ColorPickerDialog;
import net.margaritov.preference.colorpicker.ColorPickerPanelView;
import net.margaritov.preference.colorpicker.ColorPickerView;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ui.base.BaseFragment;
import vn.drabevan.smarthome.ui.base.ButtonCustom;
import vn.drabevan.smarthome.ui.base.DialogLumi;
import vn.drabevan.smarthome.ui.base.TextViewCustom;
import vn.drabevan.smarthome.ui.scene.AbstractSceneFragment;
import vn.drabevan.smarthome.ulti.ChangeFont;
import vn.drabevan.smarthome.ulti.Preference;

/**
 * Fragment shown from the back stack; it is its own click listener for the two time-picker images
 * and its own loader callback for the schedule query.
 */
public class EditScheduleFragment extends BaseFragment implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	public static final String EXTRA_DEVICE_ID = "device id";
	public static final String EXTRA_DEVICE_NAME = "device name";
	public static final String EXTRA_DEVICE_TYPE = "device type";
	public static final String EXTRA_COLOR = "color";
	/**
	 * Holds the same key text as SCHEDULE_ID, which is the key that newInstance, onCreate and the
	 * loader bundle actually use for the schedule id.
	 */
	public static final String EXTRA_SCHEDULE_ID = "schedule id";
	
	public static final String EDITSCHEDULEFRAGMENT = "editScheduleFragment";

	/**
	 * Row views looked up once per inflated day row and kept as the row's tag, so getView can
	 * rebind a recycled row without searching again.
	 */
	public static class ViewHolder {
		public LinearLayout linear;
		public TextView tv;
		public ToggleButton tgb;
	}

	private TextView txvDescription;
	private ColorPickerDialog mColorPickerDialog;
	/**
	 * Times that editSchedule will save. A toggle click sets them to the current clock time, the
	 * picker sets them, and init_data copies them from the old values; editSchedule replaces them
	 * with 255 when their toggle is unchecked.
	 */
	private int mNewTurnOnHour, mNewTurnOnMinute, mNewTurnOffHour,
			mNewTurnOffMinute;
	/**
	 * Times read from the loaded row. A turn-on or turn-off hour of 255 means that time is
	 * disabled. editSchedule compares them with the new values to decide whether anything changed.
	 */
	private int mOldTurnOnHour, mOldTurnOnMinute, mOldTurnOffHour,
			mOldTurnOffMinute;
	/**
	 * Starts equal to colorOld and follows the colour picker; a difference from colorOld alone is
	 * enough to make editSchedule send an update, and its low 24 bits become the RGB Dev_state
	 * bytes.
	 */
	private int colorCurrent;
	/** The progress dialog of a save and the receiver that waits with it for the outcome. */
	private ProgressDialog pro;
	private EditScheduleReceiver mReceiver;
	private int deviceId, deviceType;
	private String deviceName;
	private int scheduleId;
	private String TAG = "EditScheduleActivity";
	/**
	 * Colour passed in the arguments (0xFF when absent); kept only as the baseline for change
	 * detection.
	 */
	private int colorOld;
	/**
	 * Always true in the shown code; it is sent as the "isNow" value of every update.
	 */
	private boolean isNow = true;
	/**
	 * Day flags for Monday (mT2) through Sunday (mCn), in list positions 0 to 6. The adapter draws
	 * from them, and editSchedule turns them into the saved days.
	 */
	private boolean mT2 = false;
	private boolean mT3 = false;
	private boolean mT4 = false;
	private boolean mT5 = false;
	private boolean mT6 = false;
	private boolean mT7 = false;
	private boolean mCn = false;
	/**
	 * Stored days as read from the cursor; init_data treats exactly 1 as ticked, and editSchedule
	 * compares them with 0/1 values built from the flags.
	 */
	private int mOldMonday = 0;
	private int mOldTuesday = 0;
	private int mOldWednesday = 0;
	private int mOldThursday = 0;
	private int mOldFriday = 0;
	private int mOldSaturday = 0;
	private int mOldSunday = 0;

	MyAdapter myApdater;
	private ListView lsv_schedule;
	private TextView txvSave;
	private Button btnBack;
	private FrameLayout frameRGB;
	private ImageView imv_rgb;
	protected ImageView imv_picker_time_on, imv_picker_time_off;
	protected TextView tvPickertimeOn, tvPickertimeOff;
	protected ToggleButton tgbScheduleOn, tgbScheduleOff;
	private ColorPickerPanelView colorPickerPanel;
	private ColorPickerView mColorPickerView;

	public int getColorCurrent() {
		return colorCurrent;
	}

	public void setColorCurrent(int colorCurrent) {
		this.colorCurrent = colorCurrent;
	}

	/**
	 * Packs the values into arguments that onCreate reads back, so they survive the fragment being
	 * recreated by the framework.
	 */
	public static EditScheduleFragment newInstance(int devId, String devName,
			int devType, int color, int scheduleId) {
		EditScheduleFragment editScheduleFragment = new EditScheduleFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_DEVICE_ID, devId);
		bundle.putString(EXTRA_DEVICE_NAME, devName);
		bundle.putInt(EXTRA_DEVICE_TYPE, devType);
		bundle.putInt(EXTRA_COLOR, color);
		bundle.putInt(SCHEDULE_ID, scheduleId);
		editScheduleFragment.setArguments(bundle);
		return editScheduleFragment;
	}
	
	/**
	 * Overwrites the fields directly, without arguments and without restarting the loader, so the
	 * schedule row is read again only when onCreateView next runs; the colour baseline and current
	 * colour are both reset to color.
	 */
	public void refresh(int devId, String devName, int devType, int color, int scheduleId) {
		deviceId = devId;
		deviceName = devName;
		deviceType = devType;
		colorOld = color;
		colorCurrent = colorOld;
		this.scheduleId = scheduleId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language is configured before any view is inflated, so the strings loaded by
		// onCreateView use it.
		Config.configLanguage(getActivity().getBaseContext(),
				Preference.getLanguage(getActivity().getApplicationContext()));
		// Missing arguments fall back to -1 for ids and type, and to 0xFF for the colour, which
		// then equals colorCurrent so no colour change is seen.
		deviceId = getArguments().getInt(EXTRA_DEVICE_ID, -1);
		deviceName = getArguments().getString(EXTRA_DEVICE_NAME);
		deviceType = getArguments().getInt(EXTRA_DEVICE_TYPE, -1);
		scheduleId = getArguments().getInt(SCHEDULE_ID, -1);
		colorOld = getArguments().getInt(EXTRA_COLOR, 0xFF);
		colorCurrent = colorOld;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_schedule_base_new,
				container, false);
		// The action bar and views must exist before the loader is started, because onLoadFinished
		// calls init_data, which writes to those widgets and to the adapter.
		setupActionbar(view);		
		init_view(view);
		Bundle bundle = new Bundle();
		bundle.putInt(SCHEDULE_ID, scheduleId);
		// restartLoader, not initLoader, so a new view queries this scheduleId again. The
		// fragment's own loader manager is used, so the loader ends with the fragment.
		getLoaderManager().restartLoader(LOADER_ID, bundle,
				this);
		Log.i(TAG, "onCreateView");
		return view;
	}

	public int getColorOld() {
		return colorOld;
	}

	public void setColorOld(int color) {
		colorOld = color;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Each click handler in this class reads this flag, so a preference changed elsewhere
		// takes effect when the fragment resumes.
		Config.isVibrate = Preference.getVibrate(getActivity());
	}

	@Override
	public void onDestroy() {
		// A save still waiting for its outcome gives up its receiver and dialog with the screen.
		DialogLumi.cancelProgressDialogLumi(getActivity(), pro, mReceiver);
		super.onDestroy();
	}

	/**
	 * Leaves the screen by popping the back stack, with a vibration when enabled; the back button,
	 * a save with no changes and a successful save broadcast all end here.
	 */
	public void finish() {
		if (Config.isVibrate) {
			VibrateThread vibra = new VibrateThread(getActivity()
					.getApplicationContext());
			vibra.start();
		}
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.popBackStack();
	}

	/**
	 * Finds the views and wires the toggles. The RGB frame, colour panel and image are looked up
	 * only for RGB devices; for other types those fields stay null, and each later use is behind
	 * the same device-type check.
	 */
	private void init_view(View view) {
		lsv_schedule = (ListView) view
				.findViewById(R.id.activity_schedule_base_listview);
		myApdater = new MyAdapter();
		lsv_schedule.setAdapter(myApdater);
		tvPickertimeOn = (TextViewCustom) view
				.findViewById(R.id.activity_schedule_base_tv_picker_time_on);
		imv_picker_time_on = (ImageView) view
				.findViewById(R.id.activity_schedule_base_img_picker_time_on);
		imv_picker_time_on.setOnClickListener(this);
		tvPickertimeOff = (TextViewCustom) view
				.findViewById(R.id.activity_schedule_base_tv_picker_time_off);
		imv_picker_time_off = (ImageView) view
				.findViewById(R.id.activity_schedule_base_img_picker_time_off);
		imv_picker_time_off.setOnClickListener(this);
		tgbScheduleOff = (ToggleButton) view
				.findViewById(R.id.activity_schedule_base_tbg_time_turnOff);
		tgbScheduleOn = (ToggleButton) view
				.findViewById(R.id.activity_schedule_base_tbg_time_turnOn);
		tgbScheduleOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Config.isVibrate) {
					VibrateThread vibra = new VibrateThread(getActivity()
							.getApplicationContext());
					vibra.start();
				}
				// Enabling the turn-on time fills it with the current clock time in the
				// hour:minute text form that onClick later splits on the colon, and sets the new
				// turn-on fields to match.
				if (tgbScheduleOn.isChecked()) {
					tvPickertimeOn.setEnabled(true);
					imv_picker_time_on.setEnabled(true);
					tgbScheduleOn.setBackgroundResource(R.drawable.img_tickon);
					Calendar c = Calendar.getInstance();
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);
					tvPickertimeOn.setText(AbstractSceneFragment.padding_str(hour)+":"+AbstractSceneFragment.padding_str(minute));
					mNewTurnOnHour = hour;
					mNewTurnOnMinute = minute;
					// The colour panel mirrors the turn-on state: it shows the current colour
					// while a turn-on time is set and black while it is cleared.
					if (deviceType == Device.DEVICE_TYPE_RGB) {
						imv_rgb.setImageResource(R.drawable.img_rgb);
						colorPickerPanel
								.setColor(colorCurrent - 16777216);
					}

				} else {
					// Disabling the picker image stops onClick from being reached for this field
					// while its text is empty.
					tvPickertimeOn.setEnabled(false);
					imv_picker_time_on.setEnabled(false);
					tgbScheduleOn
							.setBackgroundResource(R.drawable.img_tickoff);					
					tvPickertimeOn.setText("");
					if (deviceType == Device.DEVICE_TYPE_RGB) {
						colorPickerPanel.setColor(getResources().getColor(
								R.color.black));
						imv_rgb.setImageResource(R.drawable.img_rgb_black);
					}
				}
			}
		});

		tgbScheduleOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Config.isVibrate) {
					VibrateThread vibra = new VibrateThread(getActivity()
							.getApplicationContext());
					vibra.start();
				}
				// Same as the turn-on toggle but without any colour handling; the turn-off time is
				// independent of the colour.
				if (tgbScheduleOff.isChecked()) {
					tvPickertimeOff.setEnabled(true);
					imv_picker_time_off.setEnabled(true);
					tgbScheduleOff
							.setBackgroundResource(R.drawable.img_tickon);
					Calendar c = Calendar.getInstance();
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);
					tvPickertimeOff.setText(AbstractSceneFragment.padding_str(hour)+":"+AbstractSceneFragment.padding_str(minute));
					mNewTurnOffHour = hour;
					mNewTurnOffMinute = minute;
				} else {
					tvPickertimeOff.setEnabled(false);
					imv_picker_time_off.setEnabled(false);
					tgbScheduleOff
							.setBackgroundResource(R.drawable.img_tickoff);
					tvPickertimeOff.setText("");
				}
			}
		});
		txvDescription = (TextView) view
		.findViewById(R.id.activity_schedule_base_txv_description);
		txvDescription.setText(getActivity().getApplicationContext().getString(
				R.string.txt_schedule)
				+ deviceName);
		if (deviceType == Device.DEVICE_TYPE_RGB) {
			frameRGB = (FrameLayout) view
					.findViewById(R.id.activity_schedule_base_new_frame_rgb);
			frameRGB.setVisibility(View.VISIBLE);
			colorPickerPanel = (ColorPickerPanelView) view
					.findViewById(R.id.activity_schedule_base_new_rgb_color_panel);
			imv_rgb = (ImageView) view
					.findViewById(R.id.activity_schedule_base_new_rgb);
			// onColorChanged keeps colorCurrent in step with the picker as it reports colours, and
			// onTouchReleased only updates the preview panel.
			final ColorPickerDialog.OnColorChangedListener onColorChangedListener = new ColorPickerDialog.OnColorChangedListener() {
				
				@Override
				public void onCancelDialog() {
				}
				
				@Override
				public void onColorChanged(int color) {
					setColorCurrent(color);
				}
			};
			final ColorPickerDialog.OnTouchReleasedListener onTouchReleasedListener = new ColorPickerDialog.OnTouchReleasedListener() {

				@Override
				public void onTouchReleased(int color) {
					colorPickerPanel.setColor(color);
				}
			};
			imv_rgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker opens only while the turn-on picker image is enabled, which
					// follows tgbScheduleOn, and it starts from the panel's current colour.
					if (imv_picker_time_on.isEnabled()) {
						showColorPickerDialog(onColorChangedListener, onTouchReleasedListener, colorPickerPanel.getColor());
					}
					
				}
			});
		}
	}
	
	/**
	 * Builds a new picker dialog for each open and replaces the stored one. The picker view
	 * reports to the dialog, and the dialog forwards to the two listeners given here.
	 */
	protected void showColorPickerDialog(final net.margaritov.preference.colorpicker.ColorPickerDialog.OnColorChangedListener onColorChangedListener, 
			final net.margaritov.preference.colorpicker.ColorPickerDialog.OnTouchReleasedListener onTouchReleasedListener, int value) {
		mColorPickerDialog = new ColorPickerDialog(getActivity(), value);
		mColorPickerView = (ColorPickerView) mColorPickerDialog.findViewById(R.id.color_picker_view);
		mColorPickerView.setOnColorChangedListener(mColorPickerDialog);
		mColorPickerDialog.setOnColorChangedListener(onColorChangedListener);
		mColorPickerDialog.setOnTouchReleasedListener(onTouchReleasedListener);
		mColorPickerDialog.show();
	}

	/**
	 * Wires the action bar: the save text runs editSchedule, and the back button runs finish.
	 */
	private void setupActionbar(View view) {
		txvSave = (TextView) view
				.findViewById(R.id.actionbar_setting_activity_logout);
		txvSave.setText(getString(R.string.txt_save));
		txvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Config.isVibrate) {
					VibrateThread vibra = new VibrateThread(getActivity()
							.getApplicationContext());
					vibra.start();
				}
				editSchedule();
			}
		});
		TextView tvCreatScedule = (TextView) view.findViewById(R.id.actionbar_setting_activity_set);
		tvCreatScedule.setText(getString(R.string.txt_schedule_edit));
		btnBack = (Button) view.findViewById(R.id.actionbar_setting_activity_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Copies the loaded values into the screen and must run after onLoadFinished has filled the
	 * mOld fields. The day flags are set before notifyDataSetChanged so the rows redraw from them.
	 * Each time's toggle, image, text and mNew fields are set from whether its old hour is 255.
	 */
	private void init_data() {
		setT2(mOldMonday == 1);
		setT3(mOldTuesday == 1);
		setT4(mOldWednesday == 1);
		setT5(mOldThursday == 1);
		setT6(mOldFriday == 1);
		setT7(mOldSaturday == 1);
		setCn(mOldSunday == 1);
		myApdater.notifyDataSetChanged();
		// Only the hour is checked for the 255 marker; the minute is used only when the hour is a
		// real time.
		if (mOldTurnOffHour == 255) {
			tgbScheduleOff.setChecked(false);
			tvPickertimeOff.setEnabled(false);
			imv_picker_time_off.setEnabled(false);
			tgbScheduleOff.setBackgroundResource(R.drawable.img_tickoff);
			tvPickertimeOff.setText("");
		} else {
			tgbScheduleOff.setChecked(true);
			tvPickertimeOff.setEnabled(true);
			imv_picker_time_off.setEnabled(true);
			tgbScheduleOff.setBackgroundResource(R.drawable.img_tickon);
			// Copying old into new means a save with no edits finds the times equal and reports no
			// change.
			mNewTurnOffHour = mOldTurnOffHour;
			mNewTurnOffMinute = mOldTurnOffMinute;			
			tvPickertimeOff.setText(AbstractSceneFragment.padding_str(mNewTurnOffHour)+":"+AbstractSceneFragment.padding_str(mNewTurnOffMinute));
		}
		if (mOldTurnOnHour == 255) {
			tgbScheduleOn.setChecked(false);
			tvPickertimeOn.setEnabled(false);
			imv_picker_time_on.setEnabled(false);
			tgbScheduleOn.setBackgroundResource(R.drawable.img_tickoff);
			tvPickertimeOn.setText("");
			if (deviceType == Device.DEVICE_TYPE_RGB) {
				imv_rgb.setImageResource(R.drawable.img_rgb_black);
				colorPickerPanel.setColor(getResources().getColor(
						R.color.black));
			}
		} else {
			tgbScheduleOn.setChecked(true);
			tvPickertimeOn.setEnabled(true);
			imv_picker_time_on.setEnabled(true);
			tgbScheduleOn.setBackgroundResource(R.drawable.img_tickon);
			mNewTurnOnHour = mOldTurnOnHour;
			mNewTurnOnMinute = mOldTurnOnMinute;
			tvPickertimeOn.setText(AbstractSceneFragment.padding_str(mNewTurnOnHour)+":"+AbstractSceneFragment.padding_str(mNewTurnOnMinute));			
			if (deviceType == Device.DEVICE_TYPE_RGB) {
				imv_rgb.setImageResource(R.drawable.img_rgb);
				// This is the same colour setting the turn-on toggle applies when it is checked.
				colorPickerPanel.setColor(colorCurrent - 16777216);
			}
		}
	}

	/**
	 * Validates, detects changes and saves. With both toggles off it shows an error and sends
	 * nothing. Otherwise it compares days, turn-on time, turn-off time and colour with the loaded
	 * values. With no difference it just leaves; with any difference it sends the full schedule
	 * and waits for a broadcast. For example, a stored Monday-only schedule with the Tuesday row
	 * ticked gives days 1,1,0,0,0,0,0, which differ from the old 1,0,0,0,0,0,0, so the update is
	 * sent.
	 */
	private void editSchedule() {
		if (!tgbScheduleOff.isChecked() && !tgbScheduleOn.isChecked()) {
			// khong dc de 2 duong off
			showCustomDialogBoth(R.string.txt_error,
					R.string.txt_have_no_schedule);
		} else {
			boolean repeatBoolean = false;
			// Order is Monday to Sunday, matching the mOld day fields and the adapter positions.
			boolean daysBoolean[] = { getT2(), getT3(), getT4(), getT5(),
					getT6(), getT7(), getCn() },
					isRepeatChanged = false, isTurnOnChanged = false, isTurnOffChanged = false, isChangeColor = false;
			int daysInt[] = new int[7];
			for (int i = 0; i < 7; i++) {
				if (daysBoolean[i]) {
					daysInt[i] = 1;
				} else {
					daysInt[i] = 0;
				}
			}
			// The schedule repeats when any day is ticked; with no day ticked, Repeat is sent as
			// false.
			if (getT2() || getT3() || getT4() || getT5() || getT6() || getT7()
					|| getCn()) {
				repeatBoolean = true;
			}
			if ((daysInt[0] == mOldMonday) && (daysInt[1] == mOldTuesday)
					&& (daysInt[2] == mOldWednesday)
					&& (daysInt[3] == mOldThursday)
					&& (daysInt[4] == mOldFriday)
					&& (daysInt[5] == mOldSaturday)
					&& (daysInt[6] == mOldSunday)) {
				isRepeatChanged = false;
			} else {
				isRepeatChanged = true;
			}
			Log.d(TAG, "isRepeatChanged=" + isRepeatChanged);
			// An unchecked turn-on is saved as 255 for both hour and minute. Both parts are
			// compared, so an untouched disabled time counts as unchanged only when the stored
			// minute is also 255.
			if (!tgbScheduleOn.isChecked()) {
				mNewTurnOnHour = 255;
				mNewTurnOnMinute = 255;
			}
			if ((mNewTurnOnHour == mOldTurnOnHour)
					&& (mNewTurnOnMinute == mOldTurnOnMinute)) {
				isTurnOnChanged = false;				
			} else {
				isTurnOnChanged = true;
			}
			Log.d(TAG, "isTurnOnChanged=" + isTurnOnChanged);
			if (!tgbScheduleOff.isChecked()) {
				mNewTurnOffHour = 255;
				mNewTurnOffMinute = 255;
			}
			if ((mNewTurnOffHour == mOldTurnOffHour)
					&& (mNewTurnOffMinute == mOldTurnOffMinute)) {
				isTurnOffChanged = false;				
			} else {
				isTurnOffChanged = true;
			}
			Log.d(TAG, "isDurationChanged=" + isTurnOffChanged);
			if (colorOld != colorCurrent) {
				isChangeColor = true;
			}
			// Nothing differs, so the screen closes without an update, dialog or receiver.
			if (!isRepeatChanged && !isTurnOnChanged && !isTurnOffChanged && !isChangeColor) {
				finish();
			} else {
				// These key strings are the names the schedule-edit provider reads from the
				// values.
				ContentValues values = new ContentValues();
				values.put("isNow", isNow);
				values.put("Schedule id", scheduleId);
				values.put("Device Id", deviceId);
				values.put("Repeat", repeatBoolean);
				values.put("Monday", daysBoolean[0]);
				values.put("Tuesday", daysBoolean[1]);
				values.put("Wednesday", daysBoolean[2]);
				values.put("Thursday", daysBoolean[3]);
				values.put("Friday", daysBoolean[4]);
				values.put("Saturday", daysBoolean[5]);
				values.put("Sunday", daysBoolean[6]);
				values.put("Turn on hour", mNewTurnOnHour);
				values.put("Turn on minute", mNewTurnOnMinute);
				values.put("Turn off hour", mNewTurnOffHour);
				values.put("Turn off minute", mNewTurnOffMinute);
				
				// The device state sent depends on the layout type. The four single-byte branches
				// send fixed values, RGB sends three colour bytes, and any other layout type sends
				// no Dev_state at all.
				int deviceLayoutType = Device.getLayoutType(deviceType);
				if (deviceLayoutType == Device.TYPE_LAYOUT_HOR_BLIND || deviceLayoutType == Device.TYPE_LAYOUT_VER_BLIND) {
					byte[] Dev_state = new byte[1];
					Dev_state[0] = (byte)8;
					values.put("Dev_state", Dev_state);
				} else if (deviceLayoutType == Device.TYPE_LAYOUT_DIMMER) {
					byte[] Dev_state = new byte[1];
					Dev_state[0] = (byte)8;
					values.put("Dev_state", Dev_state);
				} else if (deviceLayoutType == Device.TYPE_LAYOUT_RGB) {
					// split the color into red, green and blue bytes
					byte[] Dev_state = new byte[3];
					// Splits the colour into bytes by repeated remainder and division by 256. For
					// 0xFF12A4C8 the mask gives 0x12A4C8; blue is 0xC8 (200), then green is 0xA4
					// (164), then red is 0x12 (18). They are stored in red, green, blue order, and
					// values over 127 keep their bits as negative Java bytes.
					int valueOfColor = colorCurrent & 0xFFFFFF;
					int Blue = (valueOfColor%256);
					valueOfColor = valueOfColor/256;
					int Green = (valueOfColor%256);
					valueOfColor = valueOfColor/256;
					int Red = (valueOfColor%256);
					Dev_state[0] = (byte)Red;
					Dev_state[1] = (byte)Green;
					Dev_state[2] = (byte)Blue;
					values.put("Dev_state", Dev_state);
				} else if (deviceLayoutType == Device.TYPE_LAYOUT_ONOFF){
					byte[] Dev_state = new byte[1];
					Dev_state[0] = (byte)2;
					values.put("Dev_state", Dev_state);
				} else if (deviceLayoutType == Device.TYPE_LAYOUT_FAN) {
				byte[] Edit_state = new byte[1];
				Edit_state[0] = (byte)5;
				values.put("Dev_state", Edit_state);
				}
				// The update call only hands the values to the provider; the result arrives later
				// as one of the three broadcasts registered below.
				getActivity().getApplicationContext().getContentResolver()
						.update(TBL_Schedule.CONTENT_URI_SCHEDULE_EDIT, values, null, null);
		        pro = new ProgressDialog(new ContextThemeWrapper(getActivity(),
						R.style.AlertDialogCustom));
		        pro.setMessage(getString(R.string.txt_saving_schedule_in_HC));
		        // Cannot be dismissed by the user. Only EditScheduleReceiver, or onDestroy, cancels it.
		        pro.setCancelable(false);
		        pro.show();
		        ChangeFont changeFont = new ChangeFont(getActivity().getApplicationContext());
		        TextView textView = (TextView) pro.findViewById(android.R.id.message);
		        changeFont.changeFontTextView(textView, R.string.txt_saving_schedule_in_HC, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY, 
						getResources().getColor(R.color.greenActionbar));
		        // The receiver gets the dialog so it can cancel it, and is stored so onDestroy can
		        // release both if the screen goes first.
		        mReceiver = new EditScheduleReceiver(pro);
				// The actions are resource strings, so the broadcaster must send exactly these
				// strings for the receiver to fire.
				IntentFilter filter = new IntentFilter();
				filter.addAction(getActivity().getApplicationContext().getString(R.string.txt_broadcast_edit_schedule_successful));
				filter.addAction(getActivity().getApplicationContext().getString(R.string.txt_broadcast_edit_schedule_failed));
				filter.addAction(getActivity().getApplicationContext().getString(R.string.txt_broadcast_edit_schedule_overload));				
				getActivity().registerReceiver(mReceiver, filter);
			}
		}
	}

	/**
	 * Seeds the time picker from the shown text. The text is split on the colon and parsed, so it
	 * must be in hour:minute form, which every code path that enables a picker image writes. The
	 * on cases pass true, and the off cases pass false.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_schedule_base_tv_picker_time_on: {
		    String[] time = ((String) tvPickertimeOn.getText()).split(":");
		    int hour = Integer.valueOf(time[0]);
		    int minute = Integer.valueOf(time[1]);
			TimepickDialog(getActivity().getApplicationContext(), hour, minute,
		    		true);
			break;
		}
		case R.id.activity_schedule_base_img_picker_time_on: {
		    String[] time = ((String) tvPickertimeOn.getText()).split(":");
		    int hour = Integer.valueOf(time[0]);
		    int minute = Integer.valueOf(time[1]);		
			TimepickDialog(getActivity().getApplicationContext(), hour, minute,
		    		true);
			break;
		}
		case R.id.activity_schedule_base_tv_picker_time_off: {
			String[] time = ((String) tvPickertimeOff.getText()).split(":");
		    int hour = Integer.valueOf(time[0]);
		    int minute = Integer.valueOf(time[1]);
			TimepickDialog(getActivity().getApplicationContext(), hour, minute,
		    		false);
			break;
		}
		case R.id.activity_schedule_base_img_picker_time_off: {
			String[] time = ((String) tvPickertimeOff.getText()).split(":");
		    int hour = Integer.valueOf(time[0]);
		    int minute = Integer.valueOf(time[1]);
			TimepickDialog(getActivity().getApplicationContext(), hour, minute,
		    		false);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Reads the first row of the _id query by column name into the mOld fields and then fills the
	 * screen. The result of moveToFirst is not checked, so these reads need the schedule row to
	 * exist.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		cursor.moveToFirst();
		mOldTurnOnHour = cursor.getInt(cursor
				.getColumnIndex("hour"));
		Log.i(TAG, "mOldTurnOnHour = " + mOldTurnOnHour);
		mOldTurnOnMinute = cursor.getInt(cursor
				.getColumnIndex("minute"));
		mOldTurnOffHour = cursor.getInt(cursor
				.getColumnIndex("hour_end"));
		mOldTurnOffMinute = cursor.getInt(cursor
				.getColumnIndex("minute_end"));
		mOldMonday = cursor.getInt(cursor
				.getColumnIndex("monday"));
		mOldTuesday = cursor.getInt(cursor
				.getColumnIndex("tuesday"));
		mOldWednesday = cursor.getInt(cursor
				.getColumnIndex("wednesday"));
		mOldThursday = cursor.getInt(cursor
				.getColumnIndex("thursday"));
		mOldFriday = cursor.getInt(cursor
				.getColumnIndex("friday"));
		mOldSaturday = cursor.getInt(cursor
				.getColumnIndex("saturday"));
		mOldSunday = cursor.getInt(cursor
				.getColumnIndex("sunday"));
		init_data();
	}

	/**
	 * No cursor is kept past onLoadFinished, so there is nothing to release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Shows a themed alert with a styled title, message and a single return button. The message
	 * and button styling is applied after show, because the dialog's message view and buttons are
	 * only available once it is shown. EditScheduleReceiver uses it for the failure and overload
	 * outcomes.
	 */
	public void showCustomDialog(int title, int message) {
		AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),
						R.style.AlertDialogCustom));
		ChangeFont changeFont = new ChangeFont(getActivity().getApplicationContext());
		TextView tvTitle = new TextView(getActivity().getApplicationContext());
		tvTitle = changeFont.changeFontTextView(tvTitle, title, LumiHome.fontBold, LumiHome.sizeTittle, Gravity.CENTER, getResources().getColor(R.color.green));
		ErrorDialog.setCustomTitle(tvTitle );
		ErrorDialog.setMessage(message);
		ErrorDialog.setNegativeButton(R.string.glb_txt_return,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						if (Config.isVibrate) {
							VibrateThread vibra = new VibrateThread(getActivity()
									.getApplicationContext());
							vibra.start();
						}
						dialog.cancel();
					}
				});
		AlertDialog alertErrorDialog = ErrorDialog.create();
		alertErrorDialog.show();
		alertErrorDialog.getWindow().getAttributes();
		TextView tvMessage = (TextView) alertErrorDialog.findViewById(android.R.id.message);
		changeFont.changeFontTextView(tvMessage, message, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY, getResources().getColor(R.color.greenLight));
		Button btn1 = alertErrorDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		btn1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), LumiHome.fontBold));
		btn1.setTextColor(getResources().getColor(R.color.greenActionbar));
		btn1.setTextSize(LumiHome.sizeButton);
	}

	/**
	 * Builds the query for the one schedule whose _id equals the id from the bundle passed in
	 * onCreateView; the id is passed as a string selection argument.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		int scheduleID = bundle.getInt(SCHEDULE_ID);
		String selection = "_id=?";
		String[] selectionArgs = new String[] { scheduleID + "" };
		Log.i(TAG, "ScheduleID = " + scheduleID);
		return new CursorLoader(getActivity().getApplicationContext(),
				TBL_Schedule.CONTENT_URI_SCHEDULE_DEVICE, null, selection,
				selectionArgs, null);
	}
	
	/**
	 * Fixed list of seven day rows, Monday at position 0 to Sunday at 6; an item and its id are
	 * both just the position.
	 */
	private class MyAdapter extends BaseAdapter {
		private int mSize = 7;

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A row is inflated only when no recycled view is offered; its holder rides on the
			// view's tag for later binds.
			if (convertView == null) {
				convertView = View.inflate(getActivity().getApplicationContext(),
						R.layout.item_listview_base_schedule, null);
				ViewHolder viewholder = new ViewHolder();
				viewholder.tv = (TextView) convertView
						.findViewById(R.id.item_listview_base_schedule_tv);
				viewholder.tgb = (ToggleButton) convertView
						.findViewById(R.id.item_listview_base_schedule_check);
				viewholder.linear = (LinearLayout) convertView
						.findViewById(R.id.item_listview_base_schedule_linear);
				convertView.setTag(viewholder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();

			// Sets the day label and tick image from that day's flag, so a recycled row always
			// shows the day it is now bound to.
			switch (position) {
			case 0:
				holder.tv.setText(getString(R.string.txt_monday_full));
				if (getT2() == true) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);					
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
				}
				break;
			case 1:
				holder.tv.setText(getString(R.string.txt_tuesday_full));
				if (getT3() == true) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);					
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
				}
				break;
			case 2:
				holder.tv.setText(getString(R.string.txt_wenesday_full));
				if (getT4() == true) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);				
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
				}
				break;
			case 3:
				holder.tv.setText(getString(R.string.txt_thursday_full));
				if (getT5() == true) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);				
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
				}
				break;
			case 4:
				holder.tv.setText(getString(R.string.txt_friday_full));
				if (getT6() == true) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);				
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
				}
				break;
			case 5:
				holder.tv.setText(getString(R.string.txt_saturday_full));
				if (getT7() == true) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);				
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
				}
				break;
			case 6:
				holder.tv.setText(getString(R.string.txt_sunday_full));
				if (getCn() == true) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);			
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
				}				
				break;
			}

			// The toggle starts each bind in step with its day, with no listener to tell.
			holder.tgb.setOnCheckedChangeListener(null);
			holder.tgb.setChecked(new boolean[] { getT2(), getT3(), getT4(), getT5(), getT6(), getT7(), getCn() }[position]);
			holder.tgb
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (Config.isVibrate) {
								VibrateThread vibra = new VibrateThread(
										getActivity().getApplicationContext());
								vibra.start();
							}
							if (isChecked) {
								buttonView
										.setBackgroundResource(R.drawable.img_tickon);
								switch (position) {
								case 0:
									setT2(true);
									break;
								case 1:
									setT3(true);
									break;
								case 2:
									setT4(true);
									break;
								case 3:
									setT5(true);
									break;
								case 4:
									setT6(true);
									break;
								case 5:
									setT7(true);
									break;
								case 6:
									setCn(true);
									break;
								}
							} else {
								buttonView
										.setBackgroundResource(R.drawable.img_tickoff);
								switch (position) {
								case 0:
									setT2(false);
									break;
								case 1:
									setT3(false);
									break;
								case 2:
									setT4(false);
									break;
								case 3:
									setT5(false);
									break;
								case 4:
									setT6(false);
									break;
								case 5:
									setT7(false);
									break;
								case 6:
									setCn(false);
									break;
								}
							}

						}
					});
			// A tap anywhere on the row flips the day flag and its tick image without touching the
			// toggle's checked state.
			holder.linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Config.isVibrate) {
						VibrateThread vibra = new VibrateThread(getActivity()
								.getApplicationContext());
						vibra.start();
					}
					switch (position) {
					case 0:
						if (getT2() == false) {
							setT2(true);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setT2(false);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;
					case 1:
						if (getT3() == false) {
							setT3(true);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setT3(false);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;
					case 2:
						if (getT4() == false) {
							setT4(true);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setT4(false);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;
					case 3:
						if (getT5() == false) {
							setT5(true);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setT5(false);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;
					case 4:
						if (getT6() == false) {
							setT6(true);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setT6(false);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;
					case 5:
						if (getT7() == false) {
							setT7(true);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setT7(false);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;
					case 6:
						if (getCn() == false) {
							setCn(true);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setCn(false);
							holder.tgb
									.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;
					}
					// The rebind puts the toggle in step with the day.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Plain day-flag accessors; setting a flag does not redraw the list, so callers update the
	 * image or call notifyDataSetChanged themselves.
	 */
	public void setT2(boolean isOn) {
		mT2 = isOn;
	}

	public boolean getT2() {
		return mT2;
	}

	public void setT3(boolean isOn) {
		mT3 = isOn;
	}

	public boolean getT3() {
		return mT3;
	}

	public void setT4(boolean isOn) {
		mT4 = isOn;
	}

	public boolean getT4() {
		return mT4;
	}

	public void setT5(boolean isOn) {
		mT5 = isOn;
	}

	public boolean getT5() {
		return mT5;
	}

	public void setT6(boolean isOn) {
		mT6 = isOn;
	}

	public boolean getT6() {
		return mT6;
	}

	public void setT7(boolean isOn) {
		mT7 = isOn;
	}

	public boolean getT7() {
		return mT7;
	}

	public void setCn(boolean isOn) {
		mCn = isOn;
	}

	public boolean getCn() {
		return mCn;
	}
	
	/**
	 * Same dialog as showCustomDialog; editSchedule uses it when both the turn-on and turn-off
	 * times are disabled.
	 */
	public void showCustomDialogBoth(int title, int message) {	
		AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),
						R.style.AlertDialogCustom));
		ChangeFont changeFont = new ChangeFont(getActivity().getApplicationContext());
		TextView tvTitle = new TextView(getActivity().getApplicationContext());
		tvTitle = changeFont.changeFontTextView(tvTitle, title, LumiHome.fontBold, LumiHome.sizeTittle, Gravity.CENTER, getResources().getColor(R.color.green));
		ErrorDialog.setCustomTitle(tvTitle );
		ErrorDialog.setMessage(message);
		ErrorDialog.setNegativeButton(R.string.glb_txt_return,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						if (Config.isVibrate) {
							VibrateThread vibra = new VibrateThread(getActivity()
									.getApplicationContext());
							vibra.start();
						}
						dialog.cancel();
					}
				});
		AlertDialog alertErrorDialog = ErrorDialog.create();
		alertErrorDialog.show();		
		alertErrorDialog.getWindow().getAttributes();		
		TextView tvMessage = (TextView) alertErrorDialog.findViewById(android.R.id.message);
		changeFont.changeFontTextView(tvMessage, message, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY, getResources().getColor(R.color.greenLight));
		Button btn1 = alertErrorDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		btn1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), LumiHome.fontBold));
		btn1.setTextColor(getResources().getColor(R.color.greenActionbar));
		btn1.setTextSize(LumiHome.sizeButton);
	}
	
	/**
	 * Key shared by the arguments and the loader bundle for the schedule id.
	 */
	private static final String SCHEDULE_ID = "schedule id";

	/**
	 * Handles one save outcome. It cancels the progress dialog and unregisters itself first, so
	 * later broadcasts do not reach it. Success closes the screen, while failure or overload shows
	 * an error and keeps the screen open with the user's edits.
	 */
	public class EditScheduleReceiver extends BroadcastReceiver {
		private ProgressDialog mDialog;

		public EditScheduleReceiver(ProgressDialog dialog) {
			mDialog = dialog;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			mDialog.cancel();
			getActivity().unregisterReceiver(this);
			if (intent
					.getAction()
					.equals(context
					.getString(R.string.txt_broadcast_edit_schedule_successful))) {
				finish();
			} else if (intent.getAction().equals(context.getString(R.string.txt_broadcast_edit_schedule_failed))) {
				showCustomDialog(R.string.txt_error, R.string.txt_error_cannot_connect_HC);
			} else if (intent.getAction().equals(context.getString(R.string.txt_broadcast_edit_schedule_overload))) {
				showCustomDialog(R.string.txt_error, R.string.txt_error_overload_schedule_HC);
			}
		}

	}

	/**
	 * Cancels its dialog and unregisters on any broadcast, and shows the connection error only for
	 * the delete-failed action; success just closes the dialog.
	 */
	public class DeleteScheduleReceiver extends BroadcastReceiver {
		private ProgressDialog mDialog;

		public DeleteScheduleReceiver(ProgressDialog dialog) {
			mDialog = dialog;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			mDialog.cancel();
			getActivity().unregisterReceiver(this);
			if (!intent.getAction().equals(context.getString(R.string.txt_broadcast_del_schedule_sucessful))
					&& intent.getAction().equals(context.getString(R.string.txt_broadcast_del_schedule_failed))) {
				showCustomDialog(R.string.txt_error, R.string.txt_error_cannot_connect_HC);
			}
		}

	}
	/**
	 * Used with the fragment's own loader manager. See onCreateView.
	 */
	private static final int LOADER_ID = 5;

	/**
	 * Opens a 24-hour wheel picker in a dialog. Save writes the chosen time into the turn-on
	 * fields when isOn is true, or the turn-off fields otherwise, and updates the shown text;
	 * cancel leaves both unchanged. For example, picking 22:30 for the off time sets
	 * mNewTurnOffHour to 22 and mNewTurnOffMinute to 30.
	 */
	private void TimepickDialog(Context cons, int curHours, int curMinutes,
			final boolean isOn) {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_wheeltime, null);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		final Button save = (ButtonCustom) view.findViewById(R.id.dialog_wheeltime_save);
		final Button cancel = (ButtonCustom) view.findViewById(R.id.dialog_wheeltime_cancel);
		AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),
						R.style.AlertDialogCustom));
		TextView title = new TextView(getActivity());
		ChangeFont fontTitle = new ChangeFont(getActivity().getApplicationContext());
		title = fontTitle.changeFontTextView(title, R.string.txt_picker_time, LumiHome.font, LumiHome.sizeTittle, Gravity.CENTER, getResources().getColor(R.color.green) );
		alert.setCustomTitle(title);
		alert.setView(view);
		// The dialog cannot be dismissed by back or outside taps, so only its save or cancel
		// button closes it.
		alert.setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Config.isVibrate) {
					VibrateThread vibra = new VibrateThread(getActivity().getApplicationContext());
					vibra.start();
				}
				if (isOn) {
					mNewTurnOnHour = timePicker.getCurrentHour();
					mNewTurnOnMinute = timePicker.getCurrentMinute();
					tvPickertimeOn.setText(AbstractSceneFragment.padding_str(mNewTurnOnHour)+":"+AbstractSceneFragment.padding_str(mNewTurnOnMinute));
				} else {
					mNewTurnOffHour = timePicker.getCurrentHour();
					mNewTurnOffMinute = timePicker.getCurrentMinute();
					tvPickertimeOff.setText(AbstractSceneFragment.padding_str(mNewTurnOffHour)+":"+AbstractSceneFragment.padding_str(mNewTurnOffMinute));
				}
				dialog.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Config.isVibrate) {
					VibrateThread vibra = new VibrateThread(getActivity().getApplicationContext());
					vibra.start();
				}
				dialog.cancel();
			}
		});
		// The picker is set to the parsed current time after the dialog is shown, so it opens on
		// the time the field already displays.
		timePicker.setCurrentHour(curHours);
		timePicker.setCurrentMinute(curMinutes);
	}	
}
