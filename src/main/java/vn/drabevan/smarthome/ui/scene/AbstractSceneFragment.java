/*
 * Drives a scene editor screen. It builds the layout, asks the subclass to start a loader for the
 * room's devices, shows them in a selectable list and keeps a separate copy of what was loaded.
 * Schedule state lives in mCurrentHour, mCurrentMinute and repeatByte, which the schedule toggle,
 * the time picker and the repeat dialog all write. Save and test both first require at least one
 * selected device. Save also needs a name and then hands off to the subclass's saveScene, while
 * test pushes the selected device states straight to the content provider.
 */
package vn.drabevan.smarthome.ui.scene;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_Device;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.load.DeviceListLoader;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ui.base.BaseFragment;
import vn.drabevan.smarthome.ui.base.ButtonCustom;
import vn.drabevan.smarthome.ui.base.DialogLumi;
import vn.drabevan.smarthome.ui.base.EditTextCustom;
import vn.drabevan.smarthome.ui.base.TextViewCustom;
import vn.drabevan.smarthome.ui.device.DeviceListAdapter;
import vn.drabevan.smarthome.ulti.ChangeFont;
import vn.drabevan.smarthome.ulti.LogUltis;
import vn.drabevan.smarthome.ulti.Preference;

/**
 * Subclasses supply startLoadDeviceList, which must start a loader with this fragment as callbacks
 * and a bundle carrying EXTRA_TYPE. They also supply saveScene, which runs only after the save
 * handler's name and device checks pass.
 */
public abstract class AbstractSceneFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Device[]>, View.OnClickListener {

	protected static final String TAG = "AbstractSceneActivity";

	protected Button mbtnTest;
	protected ImageView imv_picker_time;
	protected Button btnRepeat;
	protected ListView mListDevices;
	protected TextView tvPickertime;
	public EditText mEdtName;
	/**
	 * Progress dialog handed, together with receiver, to DialogLumi.cancelProgressDialogLumi in
	 * onDestroy.
	 */
	protected ProgressDialog dialog;
	/** The receiver of the save that dialog waits for. */
	protected BroadcastReceiver receiver;
	private TextView tvSaveScene;
	public Button btnBack;
	protected TextView tvCreatScene;
	protected ToggleButton tgbSchedule;
	public static final String EXTRA_TYPE = "extra_type";
	public static final String TYPE_FORWARD = "type_forward";
	/**
	 * Values read from the loader bundle under EXTRA_TYPE; onCreateLoader returns null for any
	 * other value.
	 */
	public static final int TYPE_CREATE = 0;
	public static final int TYPE_EDIT = 1;

	protected DeviceListAdapter mDeviceListAdapter;
	protected ArrayList<Integer> mSelectedRepeatIndexes;

	/**
	 * The mOld values are the time the label shows when the view is built. The mCurrent values are
	 * the time the toggle and picker change afterwards, and are set to 255 each while the schedule
	 * is off.
	 */
	protected int mOldHour = 0;
	protected int mOldMinute = 0;
	protected int mCurrentHour = 0;
	protected int mCurrentMinute = 0;

	public static final String EXTRA_SCENE_ID = "scene_id";
	public static final String EXTRA_SCENE_NAME = "scene_name";
	public static final String EXTRA_SCENE_HOUR = "scene_hour";
	public static final String EXTRA_SCENE_MINUTE = "scene_minute";
	public static final String EXTRA_SCENE_REPEAT = "scene_repeat";
	public static final String EXTRA_SCENE_MODE = "scene_schedule";
	/**
	 * Scene whose devices the EDIT loader fetches. It is read when onCreateLoader runs, so it must
	 * be set before startLoadDeviceList.
	 */
	protected int mSceneID = 0;

	public abstract void startLoadDeviceList(
			LoaderManager.LoaderCallbacks<Device[]> callbacks);

	public abstract void saveScene();

	/**
	 * mOldDevices is filled in onLoadFinished with separate Device objects built from the loaded
	 * array.
	 */
	protected Device[] mOldDevices = null;
	protected Device[] mNewDevices = null;
	protected String oldSceneName = "";
	protected String newSceneName = "";
	/**
	 * Set to 1 when the schedule toggle is switched on and 0 when it is switched off; the initial
	 * setChecked in init_view does not touch it.
	 */
	protected int oldSceneMode = 0;
	/**
	 * Bit 7 is the repeat flag and bits 6 down to 0 are Monday to Sunday. So 0xff is every day
	 * plus the flag, 0x80 is the flag alone, and 0xC1 is the flag with Monday and Sunday.
	 */
	protected int repeatByte = 0;

	/**
	 * Applies the language stored in preferences through Config.configLanguage on the activity's
	 * base context, before onCreateView inflates anything.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lang setting
		Config.configLanguage(getActivity().getBaseContext(),
				Preference.getLanguage(getActivity().getApplicationContext()));
	}

	@Override
	public void onDestroy() {
		// A save still waiting for its outcome gives up its receiver and dialog with the screen.
		DialogLumi.cancelProgressDialogLumi(getActivity(), dialog, receiver);
		super.onDestroy();
	}

	/**
	 * Order matters here. init_view must run before startLoadDeviceList, because onLoadFinished
	 * sets the adapter on mListDevices. The save handler is attached afterwards in setupActionbar.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_addscene, container,
				false);
		init_view(view);
		startLoadDeviceList(this);
		setupActionbar(view);
		return view;
	}

	/**
	 * Rereads the vibrate preference into Config.isVibrate on every resume; each click handler
	 * here checks it before starting a VibrateThread.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Config.isVibrate = Preference.getVibrate(getActivity()
				.getApplicationContext());
	}

	private void init_view(View view) {
		mListDevices = (ListView) view
				.findViewById(R.id.activity_addscene_list_device);
		tvPickertime = (TextViewCustom) view
				.findViewById(R.id.activity_addscene_tv_picker_time);
		mbtnTest = (Button) view.findViewById(R.id.activity_addscene_btn_test);
		btnRepeat = (Button) view
				.findViewById(R.id.activity_addscene_btn_repeat);
		mEdtName = (EditTextCustom) view
				.findViewById(R.id.activity_addscene_edt_name);
		imv_picker_time = (ImageView) view
				.findViewById(R.id.activity_addscene_picker_time);
		imv_picker_time.setOnClickListener(this);
		tgbSchedule = (ToggleButton) view
				.findViewById(R.id.activity_addscene_tgb_schedule);
		// The toggle is forced on before its listener is attached below, so this does not run the
		// listener: the label shows mOldHour:mOldMinute and repeatByte keeps its value.
		tgbSchedule.setBackgroundResource(R.drawable.img_tickon);
		tgbSchedule.setChecked(true);
		// With the default zeros the label reads 00:00; a subclass that sets mOldHour and
		// mOldMinute before the view is built gets its time shown instead.
		mCurrentHour = mOldHour;
		mCurrentMinute = mOldMinute;
		tvPickertime.setText(padding_str(mCurrentHour) + ":"
				+ padding_str(mCurrentMinute));
		Log.d("AbstractSceneFragment", mOldHour + ":" + mOldMinute);

		mbtnTest.setOnClickListener(this);
		btnRepeat.setOnClickListener(this);

		tgbSchedule
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (Config.isVibrate) {
							new VibrateThread(getActivity()
									.getApplicationContext()).start();
						}
						// Switching on restarts the schedule at the current system time with every
						// day and the flag set (0xff). Switching off shows --:--, stores 255 as
						// hour and minute, and leaves only the flag bit (0x80).
						if (isChecked) {
							oldSceneMode = 1;
							buttonView
									.setBackgroundResource(R.drawable.img_tickon);
							tvPickertime.setText(padding_str(getTimeSytem()
									.getHour())
									+ ":"
									+ padding_str(getTimeSytem().getMinute()));
							mCurrentHour = getTimeSytem().getHour();
							mCurrentMinute = getTimeSytem().getMinute();
							repeatByte = 0xff;
						} else {
							oldSceneMode = 0;
							buttonView
									.setBackgroundResource(R.drawable.img_tickoff);
							tvPickertime.setText("--:--");
							mCurrentHour = 255;
							mCurrentMinute = 255;
							repeatByte = 0x80;
						}
					}
				});
	}

	// Setup actionbar
	private void setupActionbar(View view) {
		tvSaveScene = (TextView) view
				.findViewById(R.id.actionbar_setting_activity_logout);
		tvSaveScene.setText(getString(R.string.txt_save));
		tvSaveScene.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity().getApplicationContext())
							.start();
				}
				// Any name longer than zero characters passes. The scene then needs at least one
				// selected device before saveScene runs.
				if (mEdtName.getText().toString().length() != 0) {
					// Scans the adapter's devices and stops at the first selected one.
					// mDeviceListAdapter is assigned only in onLoadFinished.
					boolean isSceneEmpty = true;
					// check list device
					for (int i = 0; i < mDeviceListAdapter.getDevices().length; i++) {
						if (mDeviceListAdapter.getDevices()[i].isSelected()) {
							isSceneEmpty = false;
							break;
						}
					}
					if (isSceneEmpty) {
						showCustomDialog(R.string.txt_error,
								R.string.txt_empty_scene);
					} else {
						saveScene();
					}
				} else {
					showCustomDialog(R.string.txt_error,
							R.string.txt_scene_name_empty);
				}
			}
		});
		tvCreatScene = (TextView) view
				.findViewById(R.id.actionbar_setting_activity_set);
		tvCreatScene.setText(getString(R.string.txt_create_scene));
	}

	@Override
	public Loader<Device[]> onCreateLoader(int id, Bundle bundle) {
		Loader<Device[]> loader = null;
		// The type comes from the bundle the subclass passes when starting the loader. CREATE
		// loads by room only; EDIT also passes mSceneID.
		int mType = bundle.getInt(EXTRA_TYPE);
		if (mType == TYPE_CREATE) {
			loader = new DeviceListLoader(getActivity()
					.getApplicationContext(), DeviceListLoader.TYPE.CREATE, mRoom_id);
		} else if (mType == TYPE_EDIT) {
			Log.i(TAG, "mSceneID= " + mSceneID);
			loader = new DeviceListLoader(getActivity()
					.getApplicationContext(), DeviceListLoader.TYPE.EDIT, mRoom_id, mSceneID);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Device[]> loader, Device[] devices) {
		// A null result is treated as an empty list, so after a load both the adapter array and
		// mOldDevices are non-null.
		if (devices == null)
			devices = new Device[0];
		for (int i = 0; i < devices.length; i++) {
			LogUltis.i(TAG, "DeviceName=" + devices[i].getName());
			LogUltis.i(TAG, "DeviceType=" + devices[i].getType_id());
			LogUltis.i(TAG,
					"DeviceState=" + devices[i].getDeviceState().getValue());
		}
		// mOldDevices gets new objects from the Device copy constructor, while the adapter
		// receives the loaded array itself.
		mOldDevices = new Device[devices.length];
		for (int i = 0; i < devices.length; i++) {
			mOldDevices[i] = new Device(devices[i]);
		}
		mDeviceListAdapter = new DeviceListAdapter(getActivity(), devices);
		mListDevices.setAdapter(mDeviceListAdapter);
	}

	@Override
	public void onClick(View v) {
		if (Config.isVibrate) {
			new VibrateThread(getActivity().getApplicationContext()).start();
		}
		switch (v.getId()) {
		case R.id.activity_addscene_btn_test:
			// Same at-least-one-selected check as the save action. The whole adapter array is then
			// passed on, and TestScene skips unselected devices itself.
			boolean isSceneEmpty = true;
			// check list device
			for (int i = 0; i < mDeviceListAdapter.getDevices().length; i++) {
				if (mDeviceListAdapter.getDevices()[i].isSelected()) {
					isSceneEmpty = false;
					break;
				}
			}
			if (isSceneEmpty) {
				showCustomDialog(R.string.txt_error, R.string.txt_empty_scene);
			} else {
				Device[] devices = mDeviceListAdapter.getDevices();
				for (int i = 0; i < devices.length; i++) {
					LogUltis.i(TAG, "Name=[" + devices[i].getName()
							+ "] vs Value=["
							+ devices[i].getDeviceState().getValue() + "]");
				}
				TestScene(devices);
			}
			break;
		// Both picker ids open the time dialog only while the schedule is on, so the 255 values
		// set when it is off never reach the picker.
		case R.id.activity_addscene_tv_picker_time:
			if (tgbSchedule.isChecked()) {
				TimepickDialog(getActivity().getApplicationContext(),
						mCurrentHour, mCurrentMinute);
			}
			break;
		case R.id.activity_addscene_picker_time:
			if (tgbSchedule.isChecked()) {
				TimepickDialog(getActivity().getApplicationContext(),
						mCurrentHour, mCurrentMinute);
			}
			break;
		case R.id.activity_addscene_btn_repeat:
			showRepeatDialog();
			break;
		}
	}

	private void showRepeatDialog() {
		// The working list is rebuilt from repeatByte on each open, so ticks from a cancelled
		// dialog are dropped.
		mSelectedRepeatIndexes = new ArrayList<Integer>();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.txt_repeat_scene);
		final boolean[] checkedItems = parseCheckedItemsFromRepeatByte(repeatByte);
		// Dialog position i here is the same index parseRepeatByte later maps to bit 6 - i.
		for (int i = 0; i < 7; i++) {
			if (checkedItems[i]) {
				mSelectedRepeatIndexes.add(i);
			}
		}
		builder.setMultiChoiceItems(R.array.day_of_week, checkedItems,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						if (isChecked) {
							mSelectedRepeatIndexes.add(which);
						} else {
							// Integer.valueOf makes this remove the element equal to which, not
							// the element at position which; remove(int) would drop a different
							// entry or throw.
							mSelectedRepeatIndexes.remove(Integer
									.valueOf(which));
						}
					}
				});
		// Only OK writes the new mask; Cancel leaves repeatByte as it was.
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						repeatByte = parseRepeatByte(mSelectedRepeatIndexes);
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * Reads bit 7 - i for i from 0 to 7 by shifting left i places and testing bit 7. i = 0 is the
	 * repeat flag, which has no case and is ignored. For 0xA0, i = 2 gives 0x280 & 128 = 128, so
	 * Tuesday is the only day checked.
	 */
	private boolean[] parseCheckedItemsFromRepeatByte(int repeatAndDate) {
		boolean isMonday = false;
		boolean isTuesday = false;
		boolean isWnesday = false;
		boolean isThusday = false;
		boolean isFriday = false;
		boolean isSatday = false;
		boolean isSunday = false;
		// check repeat schedule: bit 7 is the repeat flag, bits 6..0 are Monday..Sunday
		for (int i = 0; i <= 7; i++) {
			int r = (repeatAndDate << i & 128) >> 7;
			switch (i) {
			case 1:
				if (r == 1) {
					isMonday = true;
				} else {
					isMonday = false;
				}
				break;
			case 2:
				if (r == 1) {
					isTuesday = true;
				} else {
					isTuesday = false;
				}
				break;
			case 3:
				if (r == 1) {
					isWnesday = true;
				} else {
					isWnesday = false;
				}
				break;
			case 4:
				if (r == 1) {
					isThusday = true;
				} else {
					isThusday = false;
				}
				break;
			case 5:
				if (r == 1) {
					isFriday = true;
				} else {
					isFriday = false;
				}
				break;
			case 6:
				if (r == 1) {
					isSatday = true;
				} else {
					isSatday = false;
				}
				break;
			case 7:
				if (r == 1) {
					isSunday = true;
				} else {
					isSunday = false;
				}
				break;
			}
		}
		return new boolean[] { isMonday, isTuesday, isWnesday, isThusday,
				isFriday, isSatday, isSunday };
	}

	/**
	 * Position i sets bit 6 - i, and any set day also sets bit 7. For {0, 6} that gives 0x40 |
	 * 0x01 | 0x80 = 0xC1. A null or empty list, or one holding only positions outside 0 to 6,
	 * returns 0 with the flag clear; duplicates change nothing.
	 */
	private int parseRepeatByte(ArrayList<Integer> listSelected) {
		int result = 0x00000000;
		if (listSelected != null && listSelected.size() != 0) {
			boolean isRepeat = false;
			boolean isMonday = false;
			boolean isTuesday = false;
			boolean isWnesday = false;
			boolean isThusday = false;
			boolean isFriday = false;
			boolean isSatday = false;
			boolean isSunday = false;
			for (int index : listSelected) {
				switch (index) {
				case 0:
					isMonday = true;
					break;
				case 1:
					isTuesday = true;
					break;
				case 2:
					isWnesday = true;
					break;
				case 3:
					isThusday = true;
					break;
				case 4:
					isFriday = true;
					break;
				case 5:
					isSatday = true;
					break;
				case 6:
					isSunday = true;
					break;
				}
			}
			if (isSunday || isMonday || isTuesday || isWnesday || isThusday
					|| isFriday || isSatday) {
				isRepeat = true;
			}
			boolean[] arr = new boolean[] { isMonday, isTuesday, isWnesday,
					isThusday, isFriday, isSatday, isSunday };
			// bits 6..0 hold Monday..Sunday
			for (int i = 0; i < 7; i++) {
				if (arr[i]) {
					result |= 1 << (6 - i);
				} else {
					result &= ~(1 << (6 - i));
				}
			}
			// bit 7 is the repeat flag
			if (isRepeat) {
				result |= 1 << 7;
			} else {
				result &= ~(1 << 7);
			}
		}
		return result;
	}

	/**
	 * Selected devices are split by type. RGB devices send getRGB() as their state value to
	 * CONTENT_URI_CONTROL_RGB, and the rest send getValue() to CONTENT_URI_CONTROL_NORMAL_DEVICE.
	 * Each group becomes one update whose three columns are parallel comma lists, so entry k of
	 * each column belongs to the same device; an empty group sends nothing.
	 */
	private void TestScene(Device[] devices) {
		ArrayList<Device> normalDevices = new ArrayList<Device>();
		ArrayList<Device> RGBs = new ArrayList<Device>();
		for (int i = 0; i < devices.length; i++) {
			if (devices[i].isSelected()) {
				if (devices[i].getType_id() == Device.DEVICE_TYPE_RGB) {
					RGBs.add(devices[i]);
				} else {
					normalDevices.add(devices[i]);
				}
			}
		}
		ContentValues values = new ContentValues();
		if (normalDevices.size() != 0) {
			int[] deviceID = new int[normalDevices.size()];
			int[] stateValue = new int[normalDevices.size()];
			int[] stateID = new int[normalDevices.size()];
			for (int i = 0; i < normalDevices.size(); i++) {
				deviceID[i] = normalDevices.get(i).getId();
				stateValue[i] = normalDevices.get(i).getDeviceState().getValue();
				stateID[i] = normalDevices.get(i).getState_id();
			}
			// For devices 3 and 7 with values 1 and 0, the columns hold "3,7," and "1,0,".
			values.put("DeviceID", convertIntArrayToString(deviceID));
			values.put("DeviceStateValue", convertIntArrayToString(stateValue));
			values.put("StateID", convertIntArrayToString(stateID));
			getActivity().getApplicationContext().getContentResolver()
					.update(TBL_Device.CONTENT_URI_CONTROL_NORMAL_DEVICE, values, null, null);
		}
		
		if (RGBs.size() != 0) {
			// The same ContentValues object carried the normal-device columns, so it is emptied
			// before the RGB columns go in.
			values.clear();
			int[] deviceID = new int[RGBs.size()];
			int[] stateValue = new int[RGBs.size()];
			int[] stateID = new int[RGBs.size()];
			for (int i = 0; i < RGBs.size(); i++) {
				deviceID[i] = RGBs.get(i).getId();
				stateValue[i] = RGBs.get(i).getDeviceState().getRGB();
				stateID[i] = RGBs.get(i).getState_id();
			}
			values.put("DeviceID", convertIntArrayToString(deviceID));
			values.put("DeviceStateValue", convertIntArrayToString(stateValue));
			values.put("StateID", convertIntArrayToString(stateID));
			getActivity().getApplicationContext().getContentResolver()
					.update(TBL_Device.CONTENT_URI_CONTROL_RGB, values, null, null);
		}
	}

	/**
	 * Every value is followed by a comma, the last one included: {3, 7} gives "3,7," and an empty
	 * array gives "".
	 */
	public static String convertIntArrayToString(int[] data) {
		String result = "";
		for (int i = 0; i < data.length; i++) {
			result += String.valueOf(data[i]) + ",";
		}
		return result;
	}
	
	/**
	 * Same format for boxed values; a null element is written as "null,".
	 */
	public String convertIntArrayToString(Integer[] data) {
		String result = "";
		for (int i = 0; i < data.length; i++) {
			result += data[i] + ",";
		}
		return result;
	}

	/**
	 * String.split drops trailing empty strings, so "3,7," from convertIntArrayToString comes back
	 * as {3, 7}. An empty string returns null rather than an empty array. An empty or non-numeric
	 * piece, such as the middle of "3,,7", makes Integer.parseInt throw NumberFormatException.
	 */
	public static int[] convertStringToIntArray(String str) {
		int[] result = null;
		if (!"".equals(str)) {
			String[] array = str.split(",");
			result = new int[array.length];
			for (int i = 0; i < array.length; i++) {
				result[i] = Integer.parseInt(array[i]);
			}
		}
		return result;
	}

	/**
	 * title and message are string resource ids. The message view and the button are fetched and
	 * restyled only after show(), because AlertDialog creates those views then.
	 */
	public void showCustomDialog(int title, int message) {
		AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),
						R.style.AlertDialogCustom));
		ChangeFont changeFont = new ChangeFont(getActivity());
		TextView tvTitle = new TextView(getActivity());
		tvTitle = changeFont.changeFontTextView(tvTitle, title, LumiHome.fontBold, LumiHome.sizeTittle, Gravity.CENTER,
				getResources().getColor(R.color.green));
		ErrorDialog.setCustomTitle(tvTitle);
		ErrorDialog.setMessage(message);
		ErrorDialog.setNegativeButton(R.string.glb_txt_return,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Config.isVibrate) {
							new VibrateThread(getActivity()
									.getApplicationContext()).start();
						}
						dialog.cancel();
					}
				});
		AlertDialog alertErrorDialog = ErrorDialog.create();
		alertErrorDialog.show();
		alertErrorDialog.getWindow().getAttributes();
		TextView tvMessage = (TextView) alertErrorDialog
				.findViewById(android.R.id.message);
		changeFont.changeFontTextView(tvMessage, message, LumiHome.font, LumiHome.sizeContent,
				Gravity.NO_GRAVITY, getResources().getColor(R.color.greenLight));
		Button btn1 = alertErrorDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btn1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				LumiHome.fontBold));
		btn1.setTextColor(getResources().getColor(R.color.greenActionbar));
		btn1.setTextSize(LumiHome.sizeButton);
	}

	/**
	 * Opens a non-cancelable 24-hour picker that only its Save or Cancel button closes. Save
	 * copies the picker's hour and minute into mCurrentHour, mCurrentMinute and the label; Cancel
	 * changes nothing. The starting time is applied after the dialog is shown.
	 */
	private void TimepickDialog(Context context, int curHours, int curMinutes) {
		LayoutInflater factory = getActivity().getLayoutInflater();
		final View view = factory.inflate(R.layout.dialog_wheeltime, null);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		Button save = (ButtonCustom) view
				.findViewById(R.id.dialog_wheeltime_save);
		Button cancel = (ButtonCustom) view
				.findViewById(R.id.dialog_wheeltime_cancel);
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(
				getActivity(), R.style.AlertDialogCustom));
		TextView title = new TextView(getActivity());
		ChangeFont fontTitle = new ChangeFont(
				getActivity().getApplicationContext());
		title = fontTitle.changeFontTextView(title, R.string.txt_picker_time,
				LumiHome.font, LumiHome.sizeTittle, Gravity.CENTER, getResources().getColor(R.color.green));
		alert.setCustomTitle(title);
		alert.setView(view);
		alert.setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity().getApplicationContext())
							.start();
				}
				mCurrentHour = timePicker.getCurrentHour();
				mCurrentMinute = timePicker.getCurrentMinute();
				tvPickertime.setText(padding_str(mCurrentHour) + ":"
						+ padding_str(mCurrentMinute));
				dialog.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity().getApplicationContext())
							.start();
				}
				dialog.cancel();
			}
		});
		timePicker.setCurrentHour(curHours);
		timePicker.setCurrentMinute(curMinutes);
	}

	/**
	 * Get time of system
	 */
	public static Time getTimeSytem() {
		// HOUR_OF_DAY runs from 0 to 23, matching the 24-hour picker.
		Calendar calendar = Calendar.getInstance();
		Time timeSystem = new Time(calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
		return timeSystem;
	}

	/**
	 * Pads a value below 10 with a leading zero.
	 */
	public static String padding_str(int value) {
		// For example, 7 gives "07", 15 gives "15" and 255 stays "255".
		return value >= 10 ? String.valueOf(value) : "0" + String.valueOf(value);
	}
}
