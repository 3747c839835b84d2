/*
 * Shows the devices of one room, loaded from a content provider by a CursorLoader, with each row
 * laid out by its device type, and turns taps, seek bar releases and colour picks into control
 * commands. Every command goes through onControlNormalDevice or onControlRGB. These pack device
 * ids, target values and state ids into comma-terminated strings, send them as a provider update,
 * then close the isAllowTurnOn gate and register a DeviceReceiver. That receiver unregisters
 * itself on the first success or failure broadcast and reopens the gate; on the first success of a
 * fragment instance it also restarts the loader. The room-wide on and off methods run the same
 * query synchronously and send every matching device in one batched command. init_view must create
 * the adapter before refreshData starts the loader, because onLoadFinished swaps its cursor
 * straight into that adapter.
 */
package vn.drabevan.smarthome.ui.device;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerDialog;
import net.margaritov.preference.colorpicker.ColorPickerPanelView;
import net.margaritov.preference.colorpicker.ColorPickerView;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.io.database.TBL_Device;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.DeviceState;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ui.base.BaseFragmentMain;
import vn.drabevan.smarthome.ui.base.DialogLumi;
import vn.drabevan.smarthome.ui.schedule.ScheduleListFragment;
import vn.drabevan.smarthome.ulti.AnimationUlti;
import vn.drabevan.smarthome.ulti.LogUltis;
import vn.drabevan.smarthome.ulti.Preference;

public class DeviceFragment extends BaseFragmentMain implements LoaderManager.LoaderCallbacks<Cursor>,
		Device.OnControlDeviceListener {
	/**
	 * Id under which the single device loader is restarted; refreshData reuses it, so each call
	 * replaces the previous query rather than adding a second loader.
	 */
	private static final int LOADER_ID = 1;
	private static final String TAG = "DeviceFragment";
	private DeviceAdapter mDeviceAdapter;
	private ListView mlistDevices;
	private TextView tvMsg;
	/**
	 * True while no command is waiting for its outcome. Both control methods drop their call
	 * without any message while it is false, and only DeviceReceiver sets it back to true.
	 */
	private boolean isAllowTurnOn = true;
	/**
	 * Set in onCreate and cleared after the first success broadcast, so only that first success
	 * restarts the loader from DeviceReceiver.
	 */
	private boolean isRestartLoadder = true;
	/**
	 * Fragment-wide colour: every RGB row bind and every picker drag overwrites it, and the
	 * schedule screen is opened with whatever value was written last.
	 */
	private int color;
	/**
	 * Raised by a success broadcast and lowered by the first gate row that is bound afterwards, so
	 * at most one gate animation plays per success.
	 */
	private boolean isAnimate = false;
	public static final String SCHEDULE_LIST_FRAGMENT = "scheduleListFragment";

	/**
	 * The bundle keys must match those read in onCreate; note the floor name is stored under
	 * "namefloor" with a lower-case f.
	 */
	public static DeviceFragment newInstance(int floor_id, int room_id, String nameRoom, String nameFloor) {
		DeviceFragment sDeviceFragment = new DeviceFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("floor_id", floor_id);
		bundle.putInt("room_id", room_id);
		bundle.putString("nameRoom", nameRoom);
		bundle.putString("namefloor", nameFloor);
		sDeviceFragment.setArguments(bundle);
		return sDeviceFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRestartLoadder = true;
		// getArguments() returns null for an instance that was not built by newInstance, so these
		// reads assume that factory was used.
		mFloor_id = getArguments().getInt("floor_id");
		mRoom_id = getArguments().getInt("room_id");
		nameRoom = getArguments().getString("nameRoom");
		nameFloor = getArguments().getString("namefloor");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the vibration setting on every resume, so a change made on another screen
		// applies to the click handlers here, which all check Config.isVibrate.
		Config.isVibrate = Preference.getVibrate(getActivity());
		// tvMsg is assigned in init_view, which runs from onCreateView; the fragment lifecycle
		// calls onCreateView before onResume, so the view exists here.
		tvMsg.setText(R.string.txt_msg_dont_device_on_room);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device, container, false);
		// init_view must come first: refreshData starts the loader, and its results are swapped
		// into the adapter that init_view creates.
		init_view(view);
		refreshData(mFloor_id, mRoom_id, nameRoom, nameFloor);
		return view;
	}

	@Override
	public void onDetach() {
		// A command still waiting for its outcome gives up its receiver with the fragment.
		if (!isAllowTurnOn)
			getActivity().unregisterReceiver(mReceiver);
		super.onDetach();
		Log.i(TAG, "OnDetach");
	}

	private void init_view(View view) {
		mlistDevices = (ListView) view.findViewById(R.id.fragment_device_list);
		tvMsg = (TextView) view.findViewById(R.id.item_list_device_non_txt);
		// The adapter starts with no cursor and receives one in onLoadFinished; the flag makes it
		// register a content observer on whatever cursor it holds.
		mDeviceAdapter = new DeviceAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		mDeviceAdapter.setOnControlDeviceListener(this);
		mlistDevices.setAdapter(mDeviceAdapter);
	}

	@Override
	public void refreshData(int floor_id, int room_id, String nameRoom, String nameFloor) {
		mFloor_id = floor_id;
		mRoom_id = room_id;
		this.nameRoom = nameRoom;
		this.nameFloor = nameFloor;
		Bundle bundle = new Bundle();
		bundle.putInt("floor_id", this.mFloor_id);
		bundle.putInt("room_id", this.mRoom_id);
		// restartLoader drops the previous loader's data and calls onCreateLoader with this
		// bundle; only room_id is read there, so floor_id does not change the query.
		getLoaderManager().restartLoader(LOADER_ID, bundle, this);

	}

	/**
	 * Collects on/off devices whose value equals DEVICE_STATE_DEVICE_ON and dimmers above
	 * DEVICE_STATE_DIMMER_OFF, then sends them DEVICE_STATE_DEVICE_OFF in one batch. With a lit
	 * lamp, a dimmer at level 5 and a blind, two devices go out with values {OFF, OFF}; blinds,
	 * RGB and fan rows are skipped. When nothing matches, no command is sent. The batch is still
	 * subject to the isAllowTurnOn gate.
	 */
	public void turnAllOffOnRoom(int room_id) {
		ArrayList<Device> devicesOnOff = new ArrayList<Device>();
		String selection = "Device.room_id=?";
		String[] selectionArgs = { room_id + "" };
		// Runs on the calling thread, unlike the loader; getItemViewType and getDevice read
		// whichever row the cursor is positioned on.
		Cursor cursor = getActivity().getContentResolver().query(TBL_Device.CONTENT_URI_DEVICES, null, selection, selectionArgs, null);
		cursor.moveToFirst();
		cursor.moveToFirst();
		// An empty result puts the cursor past the end at once, so the loop body never runs.
		while (!cursor.isAfterLast()) {
			Device deviceNormal;
			Device deviceDim;
			switch (getItemViewType(cursor)) {
			case Device.TYPE_LAYOUT_ONOFF:
				deviceNormal = getDevice(cursor);
				if (deviceNormal.getDeviceState().getValue() == Device.DEVICE_STATE_DEVICE_ON) {
					devicesOnOff.add(deviceNormal);
				}
				break;
			case Device.TYPE_LAYOUT_DIMMER:
				deviceDim = getDevice(cursor);
				if (deviceDim.getDeviceState().getValue() > Device.DEVICE_STATE_DIMMER_OFF) {
					devicesOnOff.add(deviceDim);
				}
				break;
			default:
				break;
			}
			cursor.moveToNext();
		}
		if (cursor != null)
			cursor.close();
		// The value array is built parallel to the device list: index i of both arrays describes
		// the same device.
		int[] valueOnOff = new int[devicesOnOff.size()];
		if (devicesOnOff.size() != 0) {
			for (int i = 0; i < devicesOnOff.size(); i++) {
				valueOnOff[i] = Device.DEVICE_STATE_DEVICE_OFF;
			}
			onControlNormalDevice(convertArraylistDeviceToArray(devicesOnOff), valueOnOff);
		}

	}

	/**
	 * Mirror of turnAllOffOnRoom with one difference: a dimmer is picked only when its value
	 * equals DEVICE_STATE_DIMMER_OFF exactly. Every chosen device, dimmers included, is sent
	 * DEVICE_STATE_DEVICE_ON.
	 */
	public void turnAllOnOnRoom(int room_id) {
		ArrayList<Device> devicesOnOff = new ArrayList<Device>();
		String selection = "Device.room_id=?";
		String[] selectionArgs = { room_id + "" };
		Cursor cursor = getActivity().getContentResolver().query(TBL_Device.CONTENT_URI_DEVICES, null, selection, selectionArgs, null);
		cursor.moveToFirst();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Device deviceOnOff;
			Device deviceDim;
			switch (getItemViewType(cursor)) {
			case Device.TYPE_LAYOUT_ONOFF:
				deviceOnOff = getDevice(cursor);
				if (deviceOnOff.getDeviceState().getValue() == Device.DEVICE_STATE_DEVICE_OFF) {
					devicesOnOff.add(deviceOnOff);
				}
				break;
			case Device.TYPE_LAYOUT_DIMMER:
				deviceDim = getDevice(cursor);
				if (deviceDim.getDeviceState().getValue() == Device.DEVICE_STATE_DIMMER_OFF) {
					devicesOnOff.add(deviceDim);
				}
				break;
			default:
				break;
			}
			cursor.moveToNext();
		}
		if (cursor != null)
			cursor.close();
		int[] valueOnOff = new int[devicesOnOff.size()];
		if (devicesOnOff.size() != 0) {
			for (int i = 0; i < devicesOnOff.size(); i++) {
				valueOnOff[i] = Device.DEVICE_STATE_DEVICE_ON;
			}
			onControlNormalDevice(convertArraylistDeviceToArray(devicesOnOff), valueOnOff);
		}
	}

	/**
	 * Keeps list order, so the result stays index-aligned with the value array that the callers
	 * build from the same list.
	 */
	private Device[] convertArraylistDeviceToArray(ArrayList<Device> Devices) {
		Device[] devices = new Device[Devices.size()];
		for (int i = 0; i < Devices.size(); i++) {
			devices[i] = Devices.get(i);
		}
		return devices;
	}

	/**
	 * Builds a Device from the cursor's current row without moving the cursor. The query uses a
	 * null projection, so all columns are present; a name that getColumnIndex cannot find returns
	 * -1.
	 */
	protected Device getDevice(Cursor cursor) {

		// 1) Read data
		int device_id = cursor.getInt(cursor.getColumnIndex("_id"));
		int device_type = cursor.getInt(cursor.getColumnIndex("type_id"));
		int room_id = cursor.getInt(cursor.getColumnIndex("room_id"));
		String device_name = cursor.getString(cursor.getColumnIndex("name"));
		int device_stateid = cursor.getInt(cursor.getColumnIndex("state_id"));
		boolean isControl = false;
		// Only the stored value 1 counts as under control; 0 or any other number gives false.
		if (cursor.getInt(cursor.getColumnIndex("is_control")) == 1) {
			isControl = true;
		} else {
			isControl = false;
		}
		int value = cursor.getInt(cursor.getColumnIndex("value"));
		int RGB = cursor.getInt(cursor.getColumnIndex("rgb"));
		// The fourth DeviceState argument is always 0 here; only the state id, value and rgb come
		// from the row.
		DeviceState deviceState = new DeviceState(device_stateid, value, RGB, 0);
		return new Device(device_id, device_type, room_id, device_name, device_stateid, deviceState, isControl);
	}

	/**
	 * newView, bindView and both room-wide methods choose their branch through this mapping, so a
	 * row always gets the same layout type in each of them.
	 */
	protected int getItemViewType(Cursor cursor) {

		int type = cursor.getInt(cursor.getColumnIndex("type_id"));
		return Device.getLayoutType(type);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		String selection = "Device.room_id=?";
		int room_id = bundle.getInt("room_id");
		String[] selectionArgs = { room_id + "" };

		// Rows are sorted by num_order and then by stt; ASC is written only after stt, which SQL
		// also applies to num_order by default.
		return new CursorLoader(getActivity(), TBL_Device.CONTENT_URI_DEVICES, null, selection, selectionArgs, "Device.num_order,Device.stt ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor does not close the cursor it replaces, because the CursorLoader owns and
		// closes the cursors it delivers.
		mDeviceAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor, so the list never
		// reads a closed cursor.
		mDeviceAdapter.swapCursor(null);
	}

	/**
	 * A new instance is registered for each command sent; it handles only the success and failure
	 * actions added in the control methods.
	 */
	public class DeviceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Unregisters before anything else, so whichever broadcast arrives first ends the wait
			// and the receiver handles exactly one outcome.
			getActivity().unregisterReceiver(mReceiver);
			if (intent.getAction().equals(context.getString(R.string.txt_broadcast_device_control_successful))) {
				isAllowTurnOn = true;
				isAnimate = true;
				// Later successes in the same fragment instance skip this restart, because
				// isRestartLoadder is never set back to true outside onCreate.
				if (isRestartLoadder) {
					refreshData(mFloor_id, mRoom_id, nameRoom, nameFloor);
					isRestartLoadder = false;
				}

			} else if (intent.getAction().equals(context.getString(R.string.txt_broadcast_device_control_failed))) {
				// A failure reopens the gate and shows an alert but does not reload, so the rows
				// keep the values they showed before the command.
				isAllowTurnOn = true;
				Log.e("Control device", " Device failed");
				DialogLumi.showAlertDialog(getActivity(),
						getString(R.string.txt_error), getString(R.string.txt_error_cannot_connect_HC));
			}

		}
	}

	/**
	 * Points at the most recently registered receiver; onReceive and onDetach unregister through
	 * this field, so it must be set before registerReceiver is called.
	 */
	DeviceReceiver mReceiver;

	@Override
	public void onControlNormalDevice(Device[] device, int[] value) {
		if (isAllowTurnOn) {
			ContentValues values = new ContentValues();
			int[] deviceID = new int[device.length];
			int[] stateValue = new int[device.length];
			int[] stateID = new int[device.length];
			for (int i = 0; i < device.length; i++) {
				deviceID[i] = device[i].getId();
				stateValue[i] = value[i];
				stateID[i] = device[i].getState_id();
			}
			values.put("DeviceID", convertIntArrayToString(deviceID));
			values.put("DeviceStateValue", convertIntArrayToString(stateValue));
			values.put("StateID", convertIntArrayToString(stateID));
			// No selection is given; the provider reads the three comma-terminated strings from
			// the values, so device, state and value lists must stay index-aligned.
			getActivity().getContentResolver().update(TBL_Device.CONTENT_URI_CONTROL_NORMAL_DEVICE, values, null, null);

			// The gate closes only after the update call has returned, and stays closed until
			// DeviceReceiver reopens it.
			isAllowTurnOn = false;
			mReceiver = new DeviceReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(getActivity().getString(R.string.txt_broadcast_device_control_successful));
			filter.addAction(getActivity().getString(R.string.txt_broadcast_device_control_failed));
			getActivity().registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void onControlRGB(Device[] device, int[] RGB) {
		if (isAllowTurnOn) {
			ContentValues values = new ContentValues();
			int[] deviceID = new int[device.length];
			int[] stateValue = new int[device.length];
			int[] stateID = new int[device.length];
			for (int i = 0; i < device.length; i++) {
				deviceID[i] = device[i].getId();
				stateValue[i] = RGB[i];
				stateID[i] = device[i].getState_id();
			}
			values.put("DeviceID", convertIntArrayToString(deviceID));
			values.put("DeviceStateValue", convertIntArrayToString(stateValue));
			values.put("StateID", convertIntArrayToString(stateID));
			getActivity().getContentResolver().update(TBL_Device.CONTENT_URI_CONTROL_RGB, values, null, null);

			isAllowTurnOn = false;
			mReceiver = new DeviceReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(getActivity().getString(R.string.txt_broadcast_device_control_successful));
			filter.addAction(getActivity().getString(R.string.txt_broadcast_device_control_failed));
			getActivity().registerReceiver(mReceiver, filter);
		}
	}

	// Joins the values with a trailing comma after each one
	public static String convertIntArrayToString(int[] data) {
		// For {4, 9} the result is "4,9,"; an empty array gives an empty string.
		String result = "";
		for (int i = 0; i < data.length; i++) {
			result = result + String.valueOf(data[i]) + ",";
		}
		return result;
	}

	/**
	 * Reverses convertIntArrayToString: String.split drops the trailing empty piece, so "4,9,"
	 * gives {4, 9}. An empty string gives null, a piece that is not a number throws
	 * NumberFormatException, and a null argument reaches split and throws NullPointerException.
	 */
	public static int[] convertStringToIntArray(String str) {
		int[] result;
		if ("".equals(str)) {
			result = null;
		} else {
			String[] array = str.split(",");
			result = new int[array.length];
			for (int i = 0; i < array.length; i++) {
				result[i] = Integer.parseInt(array[i]);
			}
		}
		return result;
	}

	/**
	 * Inflates one of five row layouts according to the device's layout type and wires each row's
	 * controls to the fragment through mOnControlDeviceListener.
	 */
	private class DeviceAdapter extends MyCursorAdapter {

		Context mContext = null;
		private ColorPickerDialog mColorPickerDialog;
		private ColorPickerView mColorPickerView;
		private Device.OnControlDeviceListener mOnControlDeviceListener;
		/**
		 * Cleared by the first gate row bound by this adapter, so only that one binding replaces
		 * the gate image with a transparent one.
		 */
		private boolean isChangeImage = true;

		public DeviceAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mContext = context;
			isChangeImage = true;
		}

		public void setOnControlDeviceListener(Device.OnControlDeviceListener controlDeviceListener) {
			this.mOnControlDeviceListener = controlDeviceListener;
		}

		@Override
		public boolean isEnabled(int position) {
			// No row can be selected as a list item; all interaction goes through the listeners
			// attached to child views in bindView.
			return false;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// A layout type outside the six cases leaves view null.
			View view = null;
			int layout_type = getItemViewType(cursor);
			switch (layout_type) {
			case Device.TYPE_LAYOUT_ONOFF:
				view = View.inflate(context, R.layout.item_listview_device_onoff, null);
				break;
			case Device.TYPE_LAYOUT_DIMMER:
				view = View.inflate(context, R.layout.item_list_device_dimmer, null);
				break;
			case Device.TYPE_LAYOUT_VER_BLIND:
				view = View.inflate(context, R.layout.item_list_device_blind, null);
				break;
			case Device.TYPE_LAYOUT_HOR_BLIND:
				// Horizontal blinds share the vertical blind layout; bindView tells the two apart
				// and sets different images on the same view ids.
				view = View.inflate(context, R.layout.item_list_device_blind, null);
				break;
			case Device.TYPE_LAYOUT_RGB:
				view = View.inflate(context, R.layout.item_list_device_rgb, null);
				break;
			case Device.TYPE_LAYOUT_FAN:
				view = View.inflate(context, R.layout.item_list_device_fan, null);
				break;
			default:
				break;

			}
			return view;

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// device is a snapshot taken at bind time; the click handlers below decide on that
			// snapshot until the list rebinds, not on the live database value.
			int layout_type = getItemViewType(cursor);
			View.OnClickListener mOnScheduleClickListener;
			final int typeId = cursor.getInt(cursor.getColumnIndex("type_id"));

			final Device device = getDevice(cursor);
			ImageView device_image = new ImageView(context);
			// Reuses a ScheduleListFragment already registered under the tag if one exists; only
			// when none exists is a new one built for this row's device. An existing one keeps the
			// arguments it was created with.
			mOnScheduleClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Config.isVibrate) {
						VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
						vibrate.start();
					}
					ScheduleListFragment scheduleListfragment = (ScheduleListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
							DeviceFragment.SCHEDULE_LIST_FRAGMENT);
					if (scheduleListfragment == null) {
						scheduleListfragment = ScheduleListFragment.newInstance(device.getId(), device.getName(), typeId, mRoom_id, mFloor_id,
								getColor(), nameRoom, nameFloor);
					}
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.activity_main_content, scheduleListfragment, DeviceFragment.SCHEDULE_LIST_FRAGMENT);
					transaction.setTransition(FragmentTransaction.TRANSIT_UNSET);
					transaction.commit();
				}
			};
			switch (layout_type) {
			case Device.TYPE_LAYOUT_ONOFF:
				TextView device_name = (TextView) view.findViewById(R.id.item_listview_device_onoff_txt_name);
				device_name.setText(device.getName());
				device_image = (ImageView) view.findViewById(R.id.item_listview_device_onoff_img_onoff);
				int device_value = device.getDeviceState().getValue();
				// While a device is under control, and for values other than on or off, the image
				// and name background are left as the recycled view last showed them.
				if (!device.isControl()) {
					if (device.getDeviceState().getValue() == Device.DEVICE_STATE_DEVICE_OFF) {
						if (device.getType_id() == Device.DEVICE_TYPE_LIGHT) {
							device_image.setImageResource(R.drawable.img_light_off_selector);
						} else if (device.getType_id() == Device.DEVICE_TYPE_AIRCON) {
							device_image.setImageResource(R.drawable.img_aircon_off_selector);
						} else if (device.getType_id() == Device.DEVICE_TYPE_HEATER) {
							device_image.setImageResource(R.drawable.img_heater_off_selector);
						} else if (device.getType_id() == Device.DEVICE_TYPE_MULTIROOM_AUDIO) {
							device_image.setImageResource(R.drawable.img_multiroom_audio_off_selector);
						} else if (device.getType_id() == Device.DEVICE_TYPE_GATE) {
							// Gate rows draw their state with background drawables, so the image
							// is made transparent, here only on the adapter's first gate binding.
							if (isChangeImage) {
								device_image.setImageResource(android.R.color.transparent);
								isChangeImage = false;
							}
							// Right after a success broadcast the first gate row bound animates
							// towards its new state and consumes the flag; every later binding
							// sets the static background.
							if (isAnimate) {
								AnimationUlti.animateGate(device_image, false);
								isAnimate = false;
							} else {
								device_image.setBackgroundResource(R.drawable.img_gate_1_selector);
							}
						}
						device_name.setBackgroundResource(R.drawable.img_bg_dev_normal_name_off);
					} else if (device.getDeviceState().getValue() == Device.DEVICE_STATE_DEVICE_ON) {
						if (device.getType_id() == Device.DEVICE_TYPE_LIGHT) {
							device_image.setImageResource(R.drawable.img_light_on_selector);
						} else if (device.getType_id() == Device.DEVICE_TYPE_AIRCON) {
							device_image.setImageResource(R.drawable.img_aircon_on_selector);
						} else if (device.getType_id() == Device.DEVICE_TYPE_HEATER) {
							device_image.setImageResource(R.drawable.img_heater_on_selector);
						} else if (device.getType_id() == Device.DEVICE_TYPE_MULTIROOM_AUDIO) {
							device_image.setImageResource(R.drawable.img_multiroom_audio_on_selector);
						} else if (device.getType_id() == Device.DEVICE_TYPE_GATE) {
							if (isChangeImage) {
								device_image.setImageResource(android.R.color.transparent);
								isChangeImage = false;
							}
							if (isAnimate) {
								AnimationUlti.animateGate(device_image, true);
								isAnimate = false;
							} else {
								device_image.setBackgroundResource(R.drawable.img_gate_8_selector);
							}
						}
						device_name.setBackgroundResource(R.drawable.img_bg_dev_normal_name_on);
					}
				}
				// Tapping flips between DEVICE_STATE_DEVICE_ON and DEVICE_STATE_DEVICE_OFF based
				// on the bind-time value; devices under control, or with any other value, ignore
				// the tap. Vibration follows the call even when the gate drops the command.
				device_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!device.isControl()) {
							if (device.getDeviceState().getValue() == Device.DEVICE_STATE_DEVICE_ON) {
								Device[] dev = { device };
								int[] state = { Device.DEVICE_STATE_DEVICE_OFF };
								mOnControlDeviceListener.onControlNormalDevice(dev, state);

								if (Config.isVibrate) {
									VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
									vibrate.start();
								}
							} else if (device.getDeviceState().getValue() == Device.DEVICE_STATE_DEVICE_OFF) {
								Device[] dev = { device };
								int[] state = { Device.DEVICE_STATE_DEVICE_ON };
								mOnControlDeviceListener.onControlNormalDevice(dev, state);

								if (Config.isVibrate) {
									VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
									vibrate.start();
								}
							}
						}
					}
				});

				ImageView imgSchedule = (ImageView) view.findViewById(R.id.item_listview_device_onoff_img_schedule);
				imgSchedule.setOnClickListener(mOnScheduleClickListener);
				// A max_schedule_state of 2 shows the schedule-on icon; any other value shows the
				// off icon. Every layout repeats this rule.
				if (cursor.getInt(cursor.getColumnIndex("max_schedule_state")) == 2) {
					imgSchedule.setImageResource(R.drawable.img_schedule_on);
				} else {
					imgSchedule.setImageResource(R.drawable.img_schedule_off);
				}
				break;
			case Device.TYPE_LAYOUT_DIMMER:
				TextView dimmer_name = (TextView) view.findViewById(R.id.item_listview_device_dimmer_txt_name);
				dimmer_name.setText(device.getName());
				SeekBar seekBar = (SeekBar) view.findViewById(R.id.item_listview_device_valuechange_seekbar_change);
				// Levels 1 to 8 map to seek bar progress 0 to 7: a stored value of 5 shows
				// progress 4, and releasing the thumb at progress 6 sends 7. The release handler
				// does not check isControl.
				seekBar.setMax(7);
				seekBar.setProgress(device.getDeviceState().getValue() - 1);

				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						Device[] dev = { device };
						int[] value = { seekBar.getProgress() + 1 };
						mOnControlDeviceListener.onControlNormalDevice(dev, value);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}
				});

				// Captured at bind time, so a tap decides from the value the row was bound with.
				// Any level other than DEVICE_STATE_DIMMER_OFF counts as on and the tap sends
				// DEVICE_STATE_DIMMER_OFF; vibration here happens before the command.
				final int dimmer_value = device.getDeviceState().getValue();
				final ImageView dimmer_image = (ImageView) view.findViewById(R.id.item_listview_device_dimmer_img_onoff);

				if (!device.isControl()) {
					if (dimmer_value == Device.DEVICE_STATE_DIMMER_OFF) {
						dimmer_image.setImageResource(R.drawable.img_light_off_selector);

					} else {
						dimmer_image.setImageResource(R.drawable.img_light_on_selector);
					}
				}
				dimmer_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!device.isControl()) {
							if (Config.isVibrate) {
								VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
								vibrate.start();
							}
							if (dimmer_value == Device.DEVICE_STATE_DIMMER_OFF) {
								Device[] dev = { device };
								int[] state = { Device.DEVICE_STATE_DIMMER_ON };
								mOnControlDeviceListener.onControlNormalDevice(dev, state);
							} else {
								Device[] dev = { device };
								int[] state = { Device.DEVICE_STATE_DIMMER_OFF };
								mOnControlDeviceListener.onControlNormalDevice(dev, state);
							}
						}
					}
				});
				ImageView imgSchedule1 = (ImageView) view.findViewById(R.id.item_listview_device_dimmer_img_schedule);
				imgSchedule1.setOnClickListener(mOnScheduleClickListener);
				if (cursor.getInt(cursor.getColumnIndex("max_schedule_state")) == 2) {
					imgSchedule1.setImageResource(R.drawable.img_schedule_on);
				} else {
					imgSchedule1.setImageResource(R.drawable.img_schedule_off);
				}
				break;
			case Device.TYPE_LAYOUT_VER_BLIND:

				TextView blind_name = (TextView) view.findViewById(R.id.item_list_device_blind_txt_name);
				if (blind_name != null) {
					blind_name.setText(device.getName());
				}

				ImageView blind_image = (ImageView) view.findViewById(R.id.item_list_device_blind_img_onoff);

				// Only values 1 to 8 pick an image; any other value leaves the image the recycled
				// view already had.
				switch (device.getDeviceState().getValue()) {
				case 1:
					blind_image.setImageResource(R.drawable.img_ver_blind_1);
					break;
				case 2:
					blind_image.setImageResource(R.drawable.img_ver_blind_2);
					break;
				case 3:
					blind_image.setImageResource(R.drawable.img_ver_blind_3);
					break;
				case 4:
					blind_image.setImageResource(R.drawable.img_ver_blind_4);
					break;
				case 5:
					blind_image.setImageResource(R.drawable.img_ver_blind_5);
					break;
				case 6:
					blind_image.setImageResource(R.drawable.img_ver_blind_6);
					break;
				case 7:
					blind_image.setImageResource(R.drawable.img_ver_blind_7);
					break;
				case 8:
					blind_image.setImageResource(R.drawable.img_ver_blind_8);
					break;
				default:
					break;
				}

				ImageView blind_left = (ImageView) view.findViewById(R.id.item_list_device_blind_left);
				blind_left.setImageResource(R.drawable.img_ver_blind_open_selector);
				// The three blind buttons send fixed command values through the normal-device path
				// and do not check isControl.
				blind_left.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Device[] device2 = { device };
						int[] state = { Device.DEVICE_STATE_BLIND_CMD__LEFT };
						mOnControlDeviceListener.onControlNormalDevice(device2, state);

						if (Config.isVibrate) {
							VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
							vibrate.start();
						}
					}
				});

				ImageView blind_stop = (ImageView) view.findViewById(R.id.item_list_device_blind_stop);
				blind_stop.setImageResource(R.drawable.img_hor_blind_stop_selector);
				blind_stop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Device[] device2 = { device };
						int[] state = { Device.DEVICE_STATE_BLIND_CMD_STOP };
						mOnControlDeviceListener.onControlNormalDevice(device2, state);

						if (Config.isVibrate) {
							VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
							vibrate.start();
						}
					}
				});

				ImageView blind_right = (ImageView) view.findViewById(R.id.item_list_device_blind_right);
				blind_right.setImageResource(R.drawable.img_ver_blind_close_selector);
				blind_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Device[] device2 = { device };
						int[] state = { Device.DEVICE_STATE_BLIND_CMD_RIGHT };
						mOnControlDeviceListener.onControlNormalDevice(device2, state);

						if (Config.isVibrate) {
							VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
							vibrate.start();
						}
					}
				});

				ImageView imgSchedule2 = (ImageView) view.findViewById(R.id.item_list_device_blind_img_schedule);
				imgSchedule2.setOnClickListener(mOnScheduleClickListener);
				if (cursor.getInt(cursor.getColumnIndex("max_schedule_state")) == 2) {
					imgSchedule2.setImageResource(R.drawable.img_schedule_on);
				} else {
					imgSchedule2.setImageResource(R.drawable.img_schedule_off);
				}
				break;
			case Device.TYPE_LAYOUT_HOR_BLIND:
				TextView Hor_blind_name = (TextView) view.findViewById(R.id.item_list_device_blind_txt_name);
				if (Hor_blind_name != null) {
					Hor_blind_name.setText(device.getName());
				}

				ImageView Hor_blind_image = (ImageView) view.findViewById(R.id.item_list_device_blind_img_onoff);

				// Same 1-to-8 image mapping as the vertical blind, using the horizontal blind
				// images.
				switch (device.getDeviceState().getValue()) {
				case 1:
					Hor_blind_image.setImageResource(R.drawable.img_hor_blind_1);
					break;
				case 2:
					Hor_blind_image.setImageResource(R.drawable.img_hor_blind_2);
					break;
				case 3:
					Hor_blind_image.setImageResource(R.drawable.img_hor_blind_3);
					break;
				case 4:
					Hor_blind_image.setImageResource(R.drawable.img_hor_blind_4);
					break;
				case 5:
					Hor_blind_image.setImageResource(R.drawable.img_hor_blind_5);
					break;
				case 6:
					Hor_blind_image.setImageResource(R.drawable.img_hor_blind_6);
					break;
				case 7:
					Hor_blind_image.setImageResource(R.drawable.img_hor_blind_7);
					break;
				case 8:
					Hor_blind_image.setImageResource(R.drawable.img_hor_blind_8);
					break;
				default:
					break;
				}

				ImageView Hor_blind_left = (ImageView) view.findViewById(R.id.item_list_device_blind_left);
				Hor_blind_left.setImageResource(R.drawable.img_hor_blind_open_selector);
				Hor_blind_left.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Device[] device2 = { device };
						int[] state = { Device.DEVICE_STATE_BLIND_CMD__LEFT };
						mOnControlDeviceListener.onControlNormalDevice(device2, state);

						if (Config.isVibrate) {
							VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
							vibrate.start();
						}
					}
				});

				ImageView Hor_blind_stop = (ImageView) view.findViewById(R.id.item_list_device_blind_stop);
				Hor_blind_stop.setImageResource(R.drawable.img_hor_blind_stop_selector);
				Hor_blind_stop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Device[] device2 = { device };
						int[] state = { Device.DEVICE_STATE_BLIND_CMD_STOP };
						mOnControlDeviceListener.onControlNormalDevice(device2, state);

						if (Config.isVibrate) {
							VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
							vibrate.start();
						}
					}
				});

				ImageView Hor_blind_right = (ImageView) view.findViewById(R.id.item_list_device_blind_right);
				Hor_blind_right.setImageResource(R.drawable.img_hor_blind_close_selector);
				Hor_blind_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Device[] device2 = { device };
						int[] state = { Device.DEVICE_STATE_BLIND_CMD_RIGHT };
						mOnControlDeviceListener.onControlNormalDevice(device2, state);

						if (Config.isVibrate) {
							VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
							vibrate.start();
						}
					}
				});

				ImageView imgSchedule3 = (ImageView) view.findViewById(R.id.item_list_device_blind_img_schedule);
				imgSchedule3.setOnClickListener(mOnScheduleClickListener);
				if (cursor.getInt(cursor.getColumnIndex("max_schedule_state")) == 2) {
					imgSchedule3.setImageResource(R.drawable.img_schedule_on);
				} else {
					imgSchedule3.setImageResource(R.drawable.img_schedule_off);
				}
				break;
			case Device.TYPE_LAYOUT_RGB:
				TextView rgb_name = (TextView) view.findViewById(R.id.item_list_device_rgb_txt_name);
				rgb_name.setText(device.getName());

				// Subtracts 0x1000000 from the stored value: a stored 0x1123456 gives 0x123456.
				// The result also overwrites the fragment-wide colour on every RGB bind.
				int color = device.getDeviceState().getRGB() - 0x1000000;
				setColor(color);
				final ColorPickerPanelView colorPickerPanelView = (ColorPickerPanelView) view.findViewById(R.id.item_list_device_rgb_color_panel);
				colorPickerPanelView.setColor(color);

				ColorPickerDialog.OnColorChangedListener onColorChangedListener = new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						// Updates the fragment-wide colour as the picker moves, without sending a
						// command; only the touch release below sends one.
						setColor(color);

					}

					@Override
					public void onCancelDialog() {
					}
				};
				// Converts the picked colour into the value sent to the device and sends it when
				// the finger lifts.
				ColorPickerDialog.OnTouchReleasedListener onTouchReleasedListener = new ColorPickerDialog.OnTouchReleasedListener() {

					@Override
					public void onTouchReleased(int color) {
						colorPickerPanelView.setColor(color);
						// 0xff000000 is a negative int, so for a colour with full alpha the
						// subtraction leaves its low 24 bits: 0xFF102030 gives 0x102030.
						int rgb = Math.abs(color - 0xff000000);
						Device[] dev = { device };
						// Each channel below 255 is raised by one and 255 stays 255: 0x102030
						// gives blue 0x30 to 49, green 0x20 to 33 and red 0x10 to 17, so colorTemp
						// becomes 0x112131.
						int Blue = rgb % 256;
						if (Blue < Math.abs(0xff))
							Blue = Blue + 1;
						int greenRed = rgb / 256;
						int Green = greenRed % 256;
						if (Green < Math.abs(0xff))
							Green = Green + 1;
						int Red = greenRed / 256 % 256;
						if (Red < Math.abs(0xff))
							Red = Red + 1;
						int colorTemp = Green * 0x100 + Blue + Red * 0x10000;
						int[] state = { colorTemp };
						Log.d("RGB", "color, r, g, b = " + (colorTemp) + ", " + Red + ", " + Green + ", " + Blue);
						mOnControlDeviceListener.onControlRGB(dev, state);
						// Rebinds every row; each RGB bind then writes its own colour into the
						// fragment-wide colour again.
						notifyDataSetChanged();
					}
				};

				colorPickerPanelView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

				ImageView rgb_image = (ImageView) view.findViewById(R.id.item_list_device_rgb_img_onoff);
				final int rgb_value = device.getDeviceState().getRGB();
				// The image and name taps are wired only when the device is not under control; a
				// recycled view keeps whatever listeners it had before.
				if (!device.isControl()) {
					// Values whose magnitude is at or below DEVICE_STATE_RGB_OFF count as off.
					if (Math.abs(rgb_value) <= Device.DEVICE_STATE_RGB_OFF) {
						rgb_image.setImageResource(R.drawable.img_rgb_black);
						rgb_name.setBackgroundResource(R.drawable.img_bg_rgb_name_off);
					} else {
						rgb_image.setImageResource(R.drawable.img_rgb_on_selector);
						rgb_name.setBackgroundResource(R.drawable.img_bg_rgb_name_on);
					}

					rgb_image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int color = colorPickerPanelView.getColor();
							// Opens the picker with the colour the panel shows now, which the bind
							// or the last touch release set.
							showColorPickerDialog(onColorChangedListener, onTouchReleasedListener, color);
						}
					});

					rgb_name.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Config.isVibrate) {
								VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
								vibrate.start();
							}
							if (!device.isControl()) {
								if (Math.abs(rgb_value) <= Device.DEVICE_STATE_RGB_OFF) {
									Device[] dev = { device };
									// colorPicker is 0 by Java default until a switch-off in this
									// adapter has stored a colour, and it is shared by all RGB
									// rows.
									int[] state = { colorPicker };
									mOnControlDeviceListener.onControlRGB(dev, state);
								} else {
									Device[] dev = { device };
									int[] state = { Device.DEVICE_STATE_RGB_OFF };
									mOnControlDeviceListener.onControlRGB(dev, state);
									// Remembers the stored colour (0xRRGGBB) at bind time, so
									// the next switch-on can restore it.
									setColorPicker(rgb_value);
								}
							}
						}
					});
				}

				ImageView imgSchedule4 = (ImageView) view.findViewById(R.id.item_list_device_rgb_img_schedule);
				imgSchedule4.setOnClickListener(mOnScheduleClickListener);
				if (cursor.getInt(cursor.getColumnIndex("max_schedule_state")) == 2) {
					imgSchedule4.setImageResource(R.drawable.img_schedule_on);
				} else {
					imgSchedule4.setImageResource(R.drawable.img_schedule_off);
				}
				break;
			case Device.TYPE_LAYOUT_FAN:

				TextView fan_name = (TextView) view.findViewById(R.id.item_list_device_fan_name);
				if (fan_name != null) {
					fan_name.setText(device.getName());
				}

				ImageView fan_image = (ImageView) view.findViewById(R.id.item_list_device_fan_img_onoff);

				// state_fan is one adapter-wide field shared by every fan row and its click
				// handlers; each bind writes it, and the label below reads it.
				state_fan = device.getDeviceState().getValue();
				switch (state_fan) {
				case 1:
					fan_image.setImageResource(R.drawable.img_fan_1);
					break;
				case 2:
					fan_image.setImageResource(R.drawable.img_fan_2);
					break;
				case 3:
					fan_image.setImageResource(R.drawable.img_fan_3);
					break;
				case 4:
					fan_image.setImageResource(R.drawable.img_fan_4);
					break;
				case 5:
					fan_image.setImageResource(R.drawable.img_fan_5);
					break;
				default:
					break;
				}
				ImageView fan_left = (ImageView) view.findViewById(R.id.item_list_device_fan_left);
				fan_left.setImageResource(R.drawable.img_ver_fan_open_selector);
				// Steps the speed down from the bind-time value, wrapping from
				// DEVICE_STATE_FAN_MIN_LEVEL to DEVICE_STATE_FAN_MAX_LEVEL; a value of 3 sends 2.
				// isControl is not checked.
				fan_left.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Device[] device2 = { device };
						state_fan = device.getDeviceState().getValue();
						int val;
						if (state_fan == Device.DEVICE_STATE_FAN_MIN_LEVEL) {
							val = Device.DEVICE_STATE_FAN_MAX_LEVEL;
							int[] state = { val };
							mOnControlDeviceListener.onControlNormalDevice(device2, state);
							if (Config.isVibrate) {
								VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
								vibrate.start();
							}

						} else {
							val = --state_fan;
							state_fan = val;
							int[] state = { val };
							mOnControlDeviceListener.onControlNormalDevice(device2, state);
							if (Config.isVibrate) {
								VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
								vibrate.start();
							}
						}
					}
				});

				Button fan_between = (Button) view.findViewById(R.id.item_list_device_fan_between);
				int value_between = state_fan;
				// Shows the bound value minus one: a stored value of 3 displays "2".
				fan_between.setText(Integer.toString(value_between - 1));

				ImageView fan_right = (ImageView) view.findViewById(R.id.item_list_device_fan_right);
				fan_right.setImageResource(R.drawable.img_ver_fan_close_selector);
				// Steps the speed up, wrapping from DEVICE_STATE_FAN_MAX_LEVEL to
				// DEVICE_STATE_FAN_MIN_LEVEL; a value of 3 sends 4.
				fan_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Device[] device2 = { device };
						state_fan = device.getDeviceState().getValue();
						int val;
						if (state_fan == Device.DEVICE_STATE_FAN_MAX_LEVEL) {
							val = Device.DEVICE_STATE_FAN_MIN_LEVEL;
							int[] state = { val };
							mOnControlDeviceListener.onControlNormalDevice(device2, state);
							if (Config.isVibrate) {
								VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
								vibrate.start();
							}
						} else {
							val = ++state_fan;
							state_fan = val;
							int[] state = { val };
							mOnControlDeviceListener.onControlNormalDevice(device2, state);
							if (Config.isVibrate) {
								VibrateThread vibrate = new VibrateThread(getActivity().getApplicationContext());
								vibrate.start();
							}
						}
					}
				});

				ImageView imgSchedule5 = (ImageView) view.findViewById(R.id.item_list_device_fan_img_schedule);
				imgSchedule5.setOnClickListener(mOnScheduleClickListener);
				if (cursor.getInt(cursor.getColumnIndex("max_schedule_state")) == 2) {
					imgSchedule5.setImageResource(R.drawable.img_schedule_on);
				} else {
					imgSchedule5.setImageResource(R.drawable.img_schedule_off);
				}

				break;
			default:
				break;
			}
		}

		/**
		 * Written by each fan bind and each fan button tap, so it holds the value of whichever fan
		 * row touched it last.
		 */
		int state_fan;

		/**
		 * Builds a new dialog for each call, starting at value. The picker view's colour changes
		 * are routed to the dialog, and the dialog's two callbacks go to the listeners passed in.
		 */
		protected void showColorPickerDialog(ColorPickerDialog.OnColorChangedListener onColorChangedListener,
				ColorPickerDialog.OnTouchReleasedListener onTouchReleasedListener, int value) {
			mColorPickerDialog = new ColorPickerDialog(mContext, value);
			mColorPickerView = (ColorPickerView) mColorPickerDialog.findViewById(R.id.color_picker_view);
			mColorPickerView.setOnColorChangedListener(mColorPickerDialog);
			mColorPickerDialog.setOnColorChangedListener(onColorChangedListener);
			mColorPickerDialog.setOnTouchReleasedListener(onTouchReleasedListener);
			mColorPickerDialog.show();
		}

		private void setColorPicker(int color) {
			colorPicker = color;
		}

		/**
		 * Colour stored by the last RGB switch-off in this adapter and sent by the next switch-on.
		 */
		int colorPicker;
	}

	/**
	 * Read when a schedule screen is opened, so it returns the colour last written by an RGB bind
	 * or a picker drag.
	 */
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Applies a deferred state change on its own thread: it waits two seconds, clears is_control
	 * for the device, then writes the stored values to the device-state table.
	 */
	public class MyThread extends Thread {

		private ContentValues mContentValues;
		private String mSelection;
		private String[] mSelectionArgs;
		private Context context;
		private Device device;

		public MyThread(Context context, ContentValues contentValues, String selection, String[] selectionArgs, Device device) {
			super();
			this.context = context;
			this.mContentValues = contentValues;
			this.mSelection = selection;
			this.mSelectionArgs = selectionArgs;
			this.device = device;
		}

		@Override
		public void run() {
			super.run();
			try {
				// An interrupted sleep only prints the stack trace; run then carries on and
				// performs both updates early.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ContentValues values = new ContentValues();
			values.put("is_control", 0);
			String where = "_id=?";
			String[] selectionArgs = new String[] { "" + device.getId() };
			// is_control is cleared before the state update, so a reload that runs between the two
			// sees the device as free but still holding its old value.
			context.getContentResolver().update(TBL_Device.CONTENT_URI_DEVICES, values, where, selectionArgs);
			int effect = context.getContentResolver().update(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, mContentValues, mSelection, mSelectionArgs);
			// Logs how many device-state rows the selection matched; 0 means the stored selection
			// found no row.
			LogUltis.e(TAG, "Effect=" + effect);
		}
	}

}
