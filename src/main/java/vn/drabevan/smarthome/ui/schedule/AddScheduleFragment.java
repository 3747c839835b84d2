/*
 * Lets the user set a weekly on/off schedule for one device and submits it through a content
 * provider. onCreate reads the device from the arguments bundle. init_view wires seven day rows,
 * two time toggles with pickers and, for RGB devices, a colour picker, and these handlers write
 * shared fields for the day flags, the on and off times and the colour. creatSchedule reads those
 * fields into a ContentValues row and calls update on the schedule URI. It then shows a
 * non-cancelable progress dialog and registers an AddScheduleReceiver for three broadcast actions,
 * which closes the dialog, unregisters itself and then either pops the fragment or shows an error.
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import vn.drabevan.smarthome.io.model.Time;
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
 * Implements OnClickListener for the two time-picker images; the toggles, day rows and actionbar
 * buttons use their own anonymous listeners.
 */
public class AddScheduleFragment extends BaseFragment implements View.OnClickListener {
	public static final String	ADDSCHEDULEFRAGMENT	= "addScheduleFragment";
	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	public static final String	EXTRA_DEVICE_ID		= "device id";
	public static final String	EXTRA_DEVICE_NAME	= "device name";
	public static final String	EXTRA_DEVICE_TYPE	= "device type";
	public static final String	EXTRA_COLOR			= "color";

	protected TextView			tvPickertimeOn;
	protected TextView			tvPickertimeOff;
	private TextView			txvSave;
	protected ToggleButton		tgbScheduleOn;
	protected ToggleButton		tgbScheduleOff;
	protected ImageView			imv_picker_time_on;
	protected ImageView			imv_picker_time_off;
	private TextView			txvDescription;
	private Button				btnBack;
	private ListView			lsv_schedule;

	/**
	 * Device identity, filled from the arguments in onCreate or replaced by refresh. deviceId goes
	 * into the schedule row, and deviceType selects the RGB section in init_view and the Dev_state
	 * bytes in creatSchedule.
	 */
	private int					deviceId;
	private String				deviceName;
	private int					deviceType;

	/**
	 * Day flags for Monday through Sunday in that order: creatSchedule maps mT2 to Monday and mCn
	 * to Sunday, and adapter rows 0 to 6 use the same order. All start false, so a new schedule
	 * has no repeat days.
	 */
	private boolean				mT2					= false;
	private boolean				mT3					= false;
	private boolean				mT4					= false;
	private boolean				mT5					= false;
	private boolean				mT6					= false;
	private boolean				mT7					= false;
	private boolean				mCn					= false;
	/**
	 * Chosen times in 24-hour form. They change only when a toggle is switched on (set to the
	 * current time) or when the picker's save is pressed, so they stay 0 until then. creatSchedule
	 * replaces a pair with 0xFF when its toggle is off.
	 */
	private int					mTurnOffHour;
	private int					mTurnOffMinute;
	private int					mTurnOnHour;
	private int					mTurnOnMinute;

	/**
	 * Adapter for the seven day rows; its listeners read and write the day flags.
	 */
	MyAdapter					myApdater;
	/**
	 * Progress dialog of the latest save, handed to the receiver and to onDestroy.
	 */
	ProgressDialog				dialog;
	/** The receiver of the save that dialog waits for. */
	AddScheduleReceiver			mReceiver;

	// Color picker
	private FrameLayout			frameRGB;
	private ImageView			imv_rgb;
	/**
	 * ARGB colour for RGB devices, coming from the arguments, from refresh or from the picker's
	 * onColorChanged. creatSchedule turns its low 24 bits into Dev_state.
	 */
	private int					color;
	/**
	 * Assigned only when the device type is RGB, so it stays null for other devices; every use
	 * below sits behind that same type check.
	 */
	private ColorPickerPanelView	colorPickerPanel;
	private ColorPickerView		mColorPickerView;
	private ColorPickerDialog	mColorPickerDialog;

	// Create a new instance of AddScheduleFragment for the given device.
	public static AddScheduleFragment newInstance(final int devId, final String devName, final int devType, final int color) {
		// Values go through the arguments bundle rather than fields, so onCreate can read them
		// back, also when the system recreates the fragment.
		final AddScheduleFragment addScheduleFragment = new AddScheduleFragment();

		final Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_DEVICE_ID, devId);
		bundle.putString(EXTRA_DEVICE_NAME, devName);
		bundle.putInt(EXTRA_DEVICE_TYPE, devType);
		bundle.putInt(EXTRA_COLOR, color);

		addScheduleFragment.setArguments(bundle);

		return addScheduleFragment;
	}

	/**
	 * Replaces the device this fragment works on.
	 * 
	 * @param devId
	 * @param devName
	 * @param devType
	 * @param color
	 */
	public void refresh(final int devId, final String devName, final int devType, final int color) {
		// Only the fields change. Views already built keep the old description and colour, and the
		// arguments bundle keeps the old values for any later onCreate.
		this.deviceId = devId;
		this.deviceName = devName;
		this.deviceType = devType;
		this.color = color;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.activity_schedule_base_new, container, false);

		// init_view reads deviceName and deviceType, which onCreate has already set by the time
		// onCreateView runs.
		init_view(view);
		setupActionbar(view);

		return view;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.configLanguage(getActivity().getBaseContext(), Preference.getLanguage(getActivity().getApplicationContext()));

		// A missing id or type falls back to -1, and a missing colour to 0. getArguments must be
		// non-null, which holds when the fragment comes from newInstance.
		deviceId = getArguments().getInt(EXTRA_DEVICE_ID, -1);
		deviceName = getArguments().getString(EXTRA_DEVICE_NAME);
		deviceType = getArguments().getInt(EXTRA_DEVICE_TYPE, -1);
		color = getArguments().getInt(EXTRA_COLOR);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The vibration preference is reloaded on each resume into the shared Config flag that
		// every click handler here checks.
		Config.isVibrate = Preference.getVibrate(getActivity());
	}

	@Override
	public void onDestroy() {
		// A save still waiting for its outcome gives up its receiver and dialog with the screen.
		DialogLumi.cancelProgressDialogLumi(getActivity(), dialog, mReceiver);
		super.onDestroy();
	}

	/**
	 * Pops the fragment manager's back stack once. Called by the back button and by the receiver
	 * after a successful save.
	 */
	public void finish() {
		if (Config.isVibrate) {
			new VibrateThread(getActivity().getApplicationContext()).start();
		}
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.popBackStack();
	}

	private void setupActionbar(final View view) {

		// The save action reuses the actionbar view with id actionbar_setting_activity_logout and
		// relabels it.
		this.txvSave = (TextView) view.findViewById(R.id.actionbar_setting_activity_logout);
		this.txvSave.setText(getString(R.string.txt_save));
		this.txvSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity().getApplicationContext()).start();
				}
				// Each tap submits a new row. The non-cancelable progress dialog that
				// creatSchedule shows covers the screen until the receiver closes it.
				creatSchedule();
			}
		});

		final TextView tvCreatScedule = (TextView) view.findViewById(R.id.actionbar_setting_activity_set);
		tvCreatScedule.setText(getString(R.string.txt_creat_schedule));

		this.btnBack = (Button) view.findViewById(R.id.actionbar_setting_activity_back);
		this.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});

	}

	/**
	 * Show color picker dialog
	 * 
	 * @param onColorChangedListener
	 * @param onTouchReleasedListener
	 * @param value
	 */
	protected void showColorPickerDialog(final ColorPickerDialog.OnColorChangedListener onColorChangedListener,
			final ColorPickerDialog.OnTouchReleasedListener onTouchReleasedListener, final int value) {
		// The dialog starts at value, which the caller passes from the colour panel. The picker
		// view reports to the dialog, the caller's two listeners are attached to the dialog, and
		// setCancelable(false) keeps the back key from closing it.
		this.mColorPickerDialog = new ColorPickerDialog(getActivity(), value);
		this.mColorPickerView = (ColorPickerView) this.mColorPickerDialog.findViewById(R.id.color_picker_view);
		this.mColorPickerView.setOnColorChangedListener(this.mColorPickerDialog);
		this.mColorPickerDialog.setOnColorChangedListener(onColorChangedListener);
		this.mColorPickerDialog.setOnTouchReleasedListener(onTouchReleasedListener);
		this.mColorPickerDialog.setCancelable(false);
		this.mColorPickerDialog.show();
	}

	public void creatSchedule() {
		// Array order matches the ContentValues keys below: index 0 is Monday through index 6
		// Sunday.
		final boolean[] days = { getT2(), getT3(), getT4(), getT5(), getT6(), getT7(), getCn() };
		boolean repeat;

		// Repeat is true when at least one day is chosen and false when none is.
		if (getT2() == true || getT3() == true || getT4() == true || getT5() == true || getT6() == true || getT7() == true || getCn() == true) {
			repeat = true;
		} else {
			repeat = false;
		}

		// An unchecked toggle replaces its hour and minute with 0xFF, so an earlier picked time is
		// not sent. The fields stay overwritten, and switching that toggle on again resets them to
		// the current time.
		if (tgbScheduleOff.isChecked() == false)
		{
			mTurnOffHour=0xFF;
			mTurnOffMinute=0xFF;
		}

		if (tgbScheduleOn.isChecked() == false)
		{
			mTurnOnHour=0xFF;
			mTurnOnMinute=0xFF;
		}

		// With both toggles off nothing is written and only an error dialog appears. Otherwise at
		// least one of the two time pairs holds a real time.
		if (tgbScheduleOff.isChecked() == false && tgbScheduleOn.isChecked() == false) {
			showCustomDialogBoth(R.string.txt_error, R.string.txt_have_no_schedule);
		}else{
			ContentValues values = new ContentValues();
			values.put("Device Id", deviceId);
			values.put("Repeat", repeat);
			values.put("Monday", days[0]);
			values.put("Tuesday", days[1]);
			values.put("Wednesday", days[2]);
			values.put("Thursday", days[3]);
			values.put("Friday", days[4]);
			values.put("Saturday", days[5]);
			values.put("Sunday", days[6]);
			values.put("Turn on hour", mTurnOnHour);
			values.put("Turn on minute", mTurnOnMinute);
			values.put("Turn off hour", mTurnOffHour);
			values.put("Turn off minute", mTurnOffMinute);

			// Dev_state is chosen by layout type, not by raw device type. Blinds and dimmers get
			// the single byte 0x08, on/off gets 0x02, fan gets 0x05 and RGB gets three colour
			// bytes. Any other layout puts no Dev_state at all.
			int deviceLayoutType = Device.getLayoutType(deviceType);

			if (deviceLayoutType == Device.TYPE_LAYOUT_HOR_BLIND || deviceLayoutType == Device.TYPE_LAYOUT_VER_BLIND){
				byte[] valueBytes = new byte[1];
				valueBytes[0] =(byte)0x08;
				values.put("Dev_state", valueBytes);
			}else if (deviceLayoutType == Device.TYPE_LAYOUT_DIMMER){
				byte[] valueBytes = new byte[1];
				valueBytes[0] =(byte)0x08;
				values.put("Dev_state", valueBytes);
			}else if(deviceLayoutType == Device.TYPE_LAYOUT_RGB){
				// Packs the stored color as three bytes, red first. For color 0x336699 (3368601):
				// 3368601 % 256 = 0x99 is blue, 13158 % 256 = 0x66 is green, and 51 % 256 = 0x33
				// is red. The alpha byte of a picked (ARGB) colour is dropped first.
				byte[] valueBytes = new byte[3];
				int color = getColor() & 0xFFFFFF;
				int Blue = color % 256; 
				color /= 256;
				int Green = color % 256;
				color /= 256;
				int Red = color % 256;

				valueBytes[0] = (byte)Red;
				valueBytes[1] = (byte)Green;
				valueBytes[2] = (byte)Blue;
				values.put("Dev_state", valueBytes);
			}else if (deviceLayoutType == Device.TYPE_LAYOUT_ONOFF){
				byte[] valueBytes = new byte[1];
				valueBytes[0] =(byte)0x02;
				values.put("Dev_state", valueBytes);
			}else if (deviceLayoutType == Device.TYPE_LAYOUT_FAN){
				byte[] valueBytes = new byte[1];
				valueBytes[0] =(byte)0x05;
				values.put("Dev_state", valueBytes);
			}

			// The returned row count is ignored; the outcome is handled when one of the three
			// broadcasts registered below arrives.
			getActivity()
			.getApplicationContext()
			.getContentResolver()
			.update(TBL_Schedule.CONTENT_URI_SCHEDULE_ADD, values, null, null);

			// The dialog cannot be cancelled by the user. Only AddScheduleReceiver closes it, so
			// the screen stays blocked until one of the three broadcasts arrives or onDestroy closes it.
			dialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
			dialog.setMessage(getString(R.string.txt_saving_scene_in_HC));
			dialog.setCancelable(false);
			dialog.show();
			ChangeFont changeFont = new ChangeFont(getActivity().getApplicationContext());

			// The message view is looked up only after show(), because the dialog creates its
			// views then.
			TextView textView = (TextView) dialog.findViewById(android.R.id.message);
			changeFont.changeFontTextView(textView, R.string.txt_saving_scene_in_HC,
					LumiHome.font, 16, Gravity.NO_GRAVITY, getResources().getColor(R.color.greenActionbar));

			// Each save makes a new receiver and overwrites the field, so onDestroy sees only the
			// latest one.
			mReceiver = new AddScheduleReceiver(dialog);

			IntentFilter filter = new IntentFilter();
			filter.addAction(getString(R.string.txt_broadcast_create_schedule_successful));
			filter.addAction(getString(R.string.txt_broadcast_create_schedule_failed));
			filter.addAction(getString(R.string.txt_broadcast_create_schedule_overload));

			// Registered on the activity; the receiver unregisters itself on the first of these
			// broadcasts it gets.
			getActivity().registerReceiver(mReceiver, filter);

		}
	}

	/**
	 * Depends on deviceName and deviceType already being set, since the description text and the
	 * RGB section use them.
	 */
	private void init_view(final View v) {
		// Init ListView sceduling
		this.lsv_schedule = (ListView) v.findViewById(R.id.activity_schedule_base_listview);
		this.myApdater = new MyAdapter();
		this.lsv_schedule.setAdapter(this.myApdater);

		// Init textView and imageView On
		this.tvPickertimeOn = (TextViewCustom) v.findViewById(R.id.activity_schedule_base_tv_picker_time_on);
		this.imv_picker_time_on = (ImageView) v.findViewById(R.id.activity_schedule_base_img_picker_time_on);
		this.imv_picker_time_on.setOnClickListener(this);

		// Init textView and imageView Off
		this.tvPickertimeOff = (TextViewCustom) v.findViewById(R.id.activity_schedule_base_tv_picker_time_off);
		this.imv_picker_time_off = (ImageView) v.findViewById(R.id.activity_schedule_base_img_picker_time_off);
		this.imv_picker_time_off.setOnClickListener(this);

		// Init ToggleButtons Off and On
		this.tgbScheduleOff = (ToggleButton) v.findViewById(R.id.activity_schedule_base_tbg_time_turnOff);
		this.tgbScheduleOn = (ToggleButton) v.findViewById(R.id.activity_schedule_base_tbg_time_turnOn);

		// The initial toggle state comes from the layout. The matching label and picker image are
		// enabled or disabled to match, and the tick drawable replaces the toggle's own look.
		if (this.tgbScheduleOn.isChecked() == true) {
			this.tvPickertimeOn.setEnabled(true);
			this.imv_picker_time_on.setEnabled(true);
			this.tgbScheduleOn.setBackgroundResource(R.drawable.img_tickon);
		} else {
			this.tvPickertimeOn.setEnabled(false);
			this.imv_picker_time_on.setEnabled(false);
			this.tgbScheduleOn.setBackgroundResource(R.drawable.img_tickoff);
		}

		if (this.tgbScheduleOff.isChecked() == true) {
			this.tvPickertimeOff.setEnabled(true);
			this.imv_picker_time_off.setEnabled(true);
			this.tgbScheduleOff.setBackgroundResource(R.drawable.img_tickon);
		} else {
			this.tvPickertimeOff.setEnabled(false);
			this.imv_picker_time_off.setEnabled(false);
			this.tgbScheduleOff.setBackgroundResource(R.drawable.img_tickoff);
		}

		this.tgbScheduleOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity().getApplicationContext()).start();
				}

				// Switching on presets the turn-on time to now, so a time exists even if the
				// picker is never opened. Switching off clears and disables the label, but the
				// fields keep their values until creatSchedule overwrites them with 0xFF.
				if (AddScheduleFragment.this.tgbScheduleOn.isChecked()) {
					tvPickertimeOn.setEnabled(true);
					imv_picker_time_on.setEnabled(true);
					tgbScheduleOn.setBackgroundResource(R.drawable.img_tickon);

					// Get system time
					final Calendar c = Calendar.getInstance();
					final int hour = c.get(Calendar.HOUR_OF_DAY);
					final int minute = c.get(Calendar.MINUTE);
					tvPickertimeOn.setText(AbstractSceneFragment.padding_str(hour) + ":" + AbstractSceneFragment.padding_str(minute));
					mTurnOnHour = hour;
					mTurnOnMinute = minute;

					// The colour panel shows the stored colour while a turn-on time is active and
					// black when it is off.
					if (deviceType == Device.DEVICE_TYPE_RGB) {
						colorPickerPanel.setColor(color - 0x1000000);
						imv_rgb.setImageResource(R.drawable.img_rgb);
					}
				} else {
					tvPickertimeOn.setEnabled(false);
					imv_picker_time_on.setEnabled(false);
					tgbScheduleOn.setBackgroundResource(R.drawable.img_tickoff);
					tvPickertimeOn.setText("");

					if (deviceType == Device.DEVICE_TYPE_RGB) {
						colorPickerPanel.setColor(getResources().getColor(R.color.black));
						imv_rgb.setImageResource(R.drawable.img_rgb_black);
					}
				}
			}
		});

		this.tgbScheduleOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity().getApplicationContext()).start();
				}
				// Same flow as the on toggle, without a colour part.
				if (AddScheduleFragment.this.tgbScheduleOff.isChecked()) {
					tvPickertimeOff.setEnabled(true);
					imv_picker_time_off.setEnabled(true);
					tgbScheduleOff.setBackgroundResource(R.drawable.img_tickon);

					// Get system time
					final Calendar c = Calendar.getInstance();
					final int hour = c.get(Calendar.HOUR_OF_DAY);
					final int minute = c.get(Calendar.MINUTE);
					tvPickertimeOff.setText(AbstractSceneFragment.padding_str(hour) + ":" + AbstractSceneFragment.padding_str(minute));
					mTurnOffHour = hour;
					mTurnOffMinute = minute;
				} else {
					tvPickertimeOff.setEnabled(false);
					imv_picker_time_off.setEnabled(false);
					tgbScheduleOff.setBackgroundResource(R.drawable.img_tickoff);
					tvPickertimeOff.setText("");
				}
			}
		});

		// Set txv description
		this.txvDescription = (TextView) v.findViewById(R.id.activity_schedule_base_txv_description);
		// The description is the schedule label followed by the device name; a null name would
		// appear as the text "null".
		this.txvDescription.setText(getActivity().getApplicationContext().getString(R.string.txt_schedule) + this.deviceName);

		// The colour section is shown only when the raw device type is RGB, while creatSchedule
		// checks the layout type instead.
		if (this.deviceType == Device.DEVICE_TYPE_RGB) {
			this.frameRGB = (FrameLayout) v.findViewById(R.id.activity_schedule_base_new_frame_rgb);
			this.frameRGB.setVisibility(View.VISIBLE);

			this.colorPickerPanel = (ColorPickerPanelView) v.findViewById(R.id.activity_schedule_base_new_rgb_color_panel);

			this.imv_rgb = (ImageView) v.findViewById(R.id.activity_schedule_base_new_rgb);

			// The panel starts in colour if the on toggle is checked and black otherwise, matching
			// what the on toggle's handler does.
			if (this.tgbScheduleOn.isChecked()) {
				imv_rgb.setImageResource(R.drawable.img_rgb);
				colorPickerPanel.setColor(this.color - 0x1000000);
			} else {
				imv_rgb.setImageResource(R.drawable.img_rgb_black);
				colorPickerPanel.setColor(getResources().getColor(R.color.black));
			}

			// A picked colour is stored in the field that creatSchedule reads. A cancel leaves
			// that field unchanged.
			final ColorPickerDialog.OnColorChangedListener onColorChangedListener = new ColorPickerDialog.OnColorChangedListener() {
				@Override
				public void onColorChanged(final int color) {
					setColor(color);
				}

				@Override
				public void onCancelDialog() { // Do nothing
				}
			};

			// Releasing a touch only repaints the panel; the stored colour comes from
			// onColorChanged.
			final ColorPickerDialog.OnTouchReleasedListener onTouchReleasedListener = new ColorPickerDialog.OnTouchReleasedListener() {
				@Override
				public void onTouchReleased(final int color) {
					colorPickerPanel.setColor(color);
				}
			};

			imv_rgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The colour can be edited only while a turn-on time is active, because the on
					// picker image is enabled only while the on toggle is checked.
					if (imv_picker_time_on.isEnabled()) {
						showColorPickerDialog(onColorChangedListener, onTouchReleasedListener, colorPickerPanel.getColor());
					}
				}
			});
		}
	}

	/**
	 * These accessors are the path to the day flags for both the adapter and creatSchedule.
	 */
	public void setT2(final boolean isOn) {
		this.mT2 = isOn;
		Log.e("setT2", "" + isOn);
	}

	public boolean getT2() {
		Log.e("getT2", "" + this.mT2);
		return this.mT2;
	}

	public void setT3(final boolean isOn) {
		this.mT3 = isOn;
	}

	public boolean getT3() {
		return this.mT3;
	}

	public void setT4(final boolean isOn) {
		this.mT4 = isOn;
	}

	public boolean getT4() {
		return this.mT4;
	}

	public void setT5(final boolean isOn) {
		this.mT5 = isOn;
	}

	public boolean getT5() {
		return this.mT5;
	}

	public void setT6(final boolean isOn) {
		this.mT6 = isOn;
	}

	public boolean getT6() {
		return this.mT6;
	}

	public void setT7(final boolean isOn) {
		this.mT7 = isOn;
	}

	public boolean getT7() {
		return this.mT7;
	}

	public void setCn(final boolean isOn) {
		this.mCn = isOn;
	}

	public boolean getCn() {
		return this.mCn;
	}

	/**
	 * Builds a Time from the current hour of day (0 to 23) and minute.
	 */
	public static Time getTimeSytem() {
		final Calendar c = Calendar.getInstance();
		final Time timeSystem = new Time(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		return timeSystem;
	}

	/**
	 * Opens the time picker dialog
	 */
	@Override
	public void onClick(final View view) {
		// The current time seeds the picker, and the view id decides whether the turn-on or
		// turn-off pair is edited. In init_view only the two picker images register this listener.
		final Calendar c = Calendar.getInstance();
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		final int minute = c.get(Calendar.MINUTE);

		if (Config.isVibrate) {
			new VibrateThread(getActivity().getApplicationContext()).start();
		}

		switch (view.getId()) {
		case R.id.activity_schedule_base_tv_picker_time_on:
			TimepickDialog(getActivity().getApplicationContext(), hour, minute, true);
			break;
		case R.id.activity_schedule_base_img_picker_time_on:
			TimepickDialog(getActivity().getApplicationContext(), hour, minute, true);
			break;
		case R.id.activity_schedule_base_tv_picker_time_off:
			TimepickDialog(getActivity().getApplicationContext(), hour, minute, false);
			break;
		case R.id.activity_schedule_base_img_picker_time_off:
			TimepickDialog(getActivity().getApplicationContext(), hour, minute, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a non-cancelable dialog around the wheel layout, so only its own save and cancel
	 * buttons close it. Save copies the picker's hour and minute into the on or off fields and
	 * label, chosen by isOn; cancel keeps the old values.
	 */
	private void TimepickDialog(final Context cons, final int curHours, final int curMinutes, final boolean isOn) {

		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_wheeltime, null);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		// The 24-hour view keeps getCurrentHour in 0 to 23, the same range as the
		// Calendar.HOUR_OF_DAY values the toggles store.
		timePicker.setIs24HourView(true);
		final Button save = (ButtonCustom) view.findViewById(R.id.dialog_wheeltime_save);
		final Button cancel = (ButtonCustom) view.findViewById(R.id.dialog_wheeltime_cancel);
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
		TextView title = new TextView(getActivity());
		ChangeFont fontTitle = new ChangeFont(getActivity().getApplicationContext());
		title = fontTitle.changeFontTextView(title, R.string.txt_picker_time, LumiHome.font, LumiHome.sizeTittle,
				Gravity.CENTER, getResources().getColor(R.color.green));
		alert.setCustomTitle(title);
		
		alert.setView(view);
		alert.setCancelable(false);

		// The buttons live in the custom view, so they are wired after create and close the dialog
		// through this final reference.
		final AlertDialog dialog = alert.create();
		dialog.show();

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity().getApplicationContext()).start();
				}

				if (isOn) {
					mTurnOnHour = timePicker.getCurrentHour();
					mTurnOnMinute = timePicker.getCurrentMinute();
					tvPickertimeOn.setText(AbstractSceneFragment.padding_str(mTurnOnHour) + ":" + AbstractSceneFragment.padding_str(mTurnOnMinute));
				} else {
					mTurnOffHour = timePicker.getCurrentHour();
					mTurnOffMinute = timePicker.getCurrentMinute();
					tvPickertimeOff.setText(AbstractSceneFragment.padding_str(mTurnOffHour) + ":" + AbstractSceneFragment.padding_str(mTurnOffMinute));
				}
				dialog.cancel();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity().getApplicationContext()).start();
				}

				dialog.cancel();
			}
		});

		// The start time is applied last, so the picker opens at curHours:curMinutes.
		timePicker.setCurrentHour(curHours);
		timePicker.setCurrentMinute(curMinutes);
	}

	/**
	 * Error dialog with one return button that only closes it. The title, message text and button
	 * are restyled after show(), once their views exist.
	 */
	public void showCustomDialog(final int title, final int message) {
		AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
		ChangeFont changeFont = new ChangeFont(getActivity().getApplicationContext());

		TextView tvTitle = new TextView(getActivity().getApplicationContext());
		tvTitle = changeFont.changeFontTextView(tvTitle, title, LumiHome.fontBold, LumiHome.sizeTittle,
				Gravity.CENTER, getResources().getColor(R.color.green));

		ErrorDialog.setCustomTitle(tvTitle);
		ErrorDialog.setMessage(message);
		ErrorDialog.setNegativeButton(R.string.glb_txt_return, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity().getApplicationContext()).start();
				}

				dialog.cancel();
			}
		});
		AlertDialog alertErrorDialog = ErrorDialog.create();
		alertErrorDialog.show();
		alertErrorDialog.getWindow().getAttributes();
		TextView tvMessage = (TextView) alertErrorDialog.findViewById(android.R.id.message);
		changeFont.changeFontTextView(tvMessage, message, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY,
				getResources().getColor(R.color.greenLight));
		Button btn1 = alertErrorDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btn1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), LumiHome.fontBold));
		btn1.setTextColor(getResources().getColor(R.color.greenActionbar));
		btn1.setTextSize(LumiHome.sizeButton);
	}

	/**
	 * Builds the same styled one-button dialog as showCustomDialog; creatSchedule uses it when
	 * both toggles are off.
	 */
	public void showCustomDialogBoth(final int title, final int message) {
		AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
		ChangeFont changeFont = new ChangeFont(getActivity().getApplicationContext());
		
		TextView tvTitle = new TextView(getActivity().getApplicationContext());
		tvTitle = changeFont.changeFontTextView(tvTitle, title, LumiHome.fontBold, LumiHome.sizeTittle,
				Gravity.CENTER, getResources().getColor(R.color.green));

		ErrorDialog.setCustomTitle(tvTitle);
		ErrorDialog.setMessage(message);
		ErrorDialog.setNegativeButton(R.string.glb_txt_return, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity().getApplicationContext()).start();
				}
				
				dialog.cancel();
			}
		});
		AlertDialog alertErrorDialog = ErrorDialog.create();
		alertErrorDialog.show();
		alertErrorDialog.getWindow().getAttributes();
		TextView tvMessage = (TextView) alertErrorDialog.findViewById(android.R.id.message);
		changeFont.changeFontTextView(tvMessage, message, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY,
				getResources().getColor(R.color.greenLight));
		Button btn1 = alertErrorDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btn1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), LumiHome.fontBold));
		btn1.setTextColor(getResources().getColor(R.color.greenActionbar));
		btn1.setTextSize(LumiHome.sizeButton);
	}

	/**
	 * Stored on each row through setTag, so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView			tv;
		public ToggleButton	tgb;
		public LinearLayout	linear;
	}

	/**
	 * Seven fixed rows, from position 0 Monday to 6 Sunday, all sharing one view type so any
	 * recycled view fits any position. Each bind sets the label, the tick drawable and the checked
	 * state from the day flags, and attaches fresh listeners that capture that position.
	 */
	private class MyAdapter extends BaseAdapter {
		private int	mSize	= 7;

		@Override
		public int getCount() {

			return this.mSize;
		}

		@Override
		public Object getItem(final int position) {

			// The item is the boxed position; rows carry no other data.
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {

			return 1;
		}

		@Override
		public int getItemViewType(final int position) {

			return 0;
		}

		@Override
		public boolean isEnabled(final int position) {

			return true;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			// A row is inflated only when no recycled view is given. Either way, the holder comes
			// from the tag below.
			if (convertView == null) {
				convertView = View.inflate(getActivity().getApplicationContext(), R.layout.item_listview_base_schedule, null);
				final ViewHolder viewholder = new ViewHolder();

				viewholder.tv = (TextView) convertView.findViewById(R.id.item_listview_base_schedule_tv);
				viewholder.tgb = (ToggleButton) convertView.findViewById(R.id.item_listview_base_schedule_check);
				viewholder.linear = (LinearLayout) convertView.findViewById(R.id.item_listview_base_schedule_linear);
				convertView.setTag(viewholder);
			}

			final ViewHolder holder = (ViewHolder) convertView.getTag();

			switch (position) {
			case 0:
				holder.tv.setText(getString(R.string.txt_monday_full));
				if (getT2()) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);
					Log.e("checkT2", "1:" + position);
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
					Log.e("checkT2false", "1:" + position);
					Log.e("checkT2false", "1:" + holder.tgb.isChecked());
				}

				break;

			case 1:
				holder.tv.setText(getString(R.string.txt_tuesday_full));
				if (getT3()) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);
					Log.e("checkT3", "1:" + position);
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
					Log.e("checkT3false", "1:" + position);
				}

				break;

			case 2:
				holder.tv.setText(getString(R.string.txt_wenesday_full));
				if (getT4()) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);
					Log.e("checkT4", "1:" + position);
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
					Log.e("checkT4false", "1:" + position);
				}

				break;

			case 3:
				holder.tv.setText(getString(R.string.txt_thursday_full));
				if (getT5()) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);
					Log.e("checkT5", "1:" + position);
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
					Log.e("checkT5false", "1:" + position);
				}

				break;

			case 4:
				holder.tv.setText(getString(R.string.txt_friday_full));
				if (getT6()) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);
					Log.e("checkT6", "1:" + position);
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
					Log.e("checkT6false", "1:" + position);
				}

				break;

			case 5:
				holder.tv.setText(getString(R.string.txt_saturday_full));
				if (getT7()) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);
					Log.e("checkT7", "1:" + position);
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
					Log.e("checkT7false", "1:" + position);
				}
				break;

			case 6:
				holder.tv.setText(getString(R.string.txt_sunday_full));
				if (getCn()) {
					holder.tgb.setBackgroundResource(R.drawable.img_tickon);
					Log.e("checkCn", "1:" + position);
				} else {
					holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
					Log.e("checkCnfalse", "1:" + position);
				}
				break;
			default:
				break;
			}

			// The toggle starts each bind in step with its day, with no listener to tell.
			holder.tgb.setOnCheckedChangeListener(null);
			holder.tgb.setChecked(new boolean[] { getT2(), getT3(), getT4(), getT5(), getT6(), getT7(), getCn() }[position]);
			holder.tgb.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					if (Config.isVibrate) {
						new VibrateThread(getActivity().getApplicationContext()).start();
					}

					// A toggle change writes the day flag for this row's position and sets the
					// tick drawable to match.
					if (isChecked) {
						buttonView.setBackgroundResource(R.drawable.img_tickon);
						switch (position) {
						case 0:
							Log.e("checkT2CheckTrue", "1:" + position);
							setT2(true);
							break;

						case 1: setT3(true);
							break;

						case 2: setT4(true);
							break;

						case 3: setT5(true);
							break;

						case 4: setT6(true);
							break;

						case 5: setT7(true);
							break;

						case 6:
							Log.e("checkCnCheckTrue", "1:" + position);
							setCn(true);
							break;
						default:
							break;
						}
					} else {
						buttonView.setBackgroundResource(R.drawable.img_tickoff);
						switch (position) {
						case 0:
							Log.e("checkT2CheckFalse", "1:" + position);
							setT2(false);
							break;

						case 1: setT3(false);
							break;

						case 2: setT4(false);
							break;

						case 3: setT5(false);
							break;

						case 4: setT6(false);
							break;

						case 5: setT7(false);
							break;

						case 6:
							Log.e("checkCnCheckFalse", "1:" + position);
							setCn(false);
							break;
						default:
							break;
						}
					}

				}
			});

			// Tapping the row body flips the day flag from its current value rather than through
			// the toggle.
			holder.linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (Config.isVibrate) {
						new VibrateThread(getActivity().getApplicationContext()).start();
					}

					switch (position) {
					case 0:
						if (getT2() == false) {
							setT2(true);
							holder.tgb.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setT2(false);
							holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;

					case 1:
						if (getT3() == false) {
							setT3(true);
							holder.tgb.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setT3(false);
							holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;

					case 2:
						if (getT4() == false) {
							setT4(true);
							holder.tgb.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setT4(false);
							holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;

					case 3:
						if (getT5() == false) {
							setT5(true);
							holder.tgb.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setT5(false);
							holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;

					case 4:
						if (getT6() == false) {
							setT6(true);
							holder.tgb.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setT6(false);
							holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;

					case 5:
						if (getT7() == false) {
							setT7(true);
							holder.tgb.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setT7(false);
							holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;

					case 6:
						if (getCn() == false) {
							setCn(true);
							holder.tgb.setBackgroundResource(R.drawable.img_tickon);
						} else {
							setCn(false);
							holder.tgb.setBackgroundResource(R.drawable.img_tickoff);
						}
						break;
					default:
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
	 * Bound to the dialog of one save. Any of the three actions closes that dialog and unregisters
	 * the receiver, so each instance handles only one broadcast.
	 */
	public class AddScheduleReceiver extends BroadcastReceiver {

		private ProgressDialog	mDialog;

		public AddScheduleReceiver(final ProgressDialog dialog) {
			this.mDialog = dialog;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {

			// The dialog is closed and the receiver unregistered before the outcome is handled, so
			// after a failure the screen stays open for another save.
			this.mDialog.cancel();
			getActivity().unregisterReceiver(this);

			// Success pops this screen. Failure and overload each show their own error message and
			// keep the screen.
			if (context.getString(R.string.txt_broadcast_create_schedule_successful).equals(intent.getAction())) {
				finish();
			} else if (context.getString(R.string.txt_broadcast_create_schedule_failed).equals(intent.getAction())) {
				showCustomDialog(R.string.txt_error, R.string.txt_error_cannot_connect_HC);
			} else if (context.getString(R.string.txt_broadcast_create_schedule_overload).equals(intent.getAction())) {
				showCustomDialog(R.string.txt_error, R.string.txt_error_overload_schedule_HC);
			}
		}
	}
}
