/*
 * Shows the schedules stored for one device as a list and lets the user toggle, delete, add or
 * edit them. onCreateView wires the action bar and the list, then starts a CursorLoader whose
 * cursor the inner adapter binds row by row, choosing icons by device type. A static edit flag,
 * flipped by the edit button and read by every row, decides two things: whether a row's tick icon
 * toggles the schedule or deletes it, and whether tapping the row opens the edit screen. Toggle
 * and delete requests are written as content-provider updates. A non-cancelable progress dialog
 * then waits until a broadcast receiver reports success or failure.
 */
package vn.drabevan.smarthome.ui.schedule;

import android.app.Activity;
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.Schedule;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ui.base.BaseFragment;
import vn.drabevan.smarthome.ui.base.DialogLumi;
import vn.drabevan.smarthome.ui.base.MainFragment;
import vn.drabevan.smarthome.ui.base.TextViewCustom;
import vn.drabevan.smarthome.ui.scene.AbstractSceneFragment;
import vn.drabevan.smarthome.ulti.ChangeFont;
import vn.drabevan.smarthome.ulti.Preference;

/**
 * Serves as the loader callbacks, the row listener for toggle requests and the click handler for
 * the add and edit buttons, so the adapter, the loader and the action bar all call back into this
 * one instance.
 */
public class ScheduleListFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, Schedule.OnControlScheduleListener, View.OnClickListener {
	/**
	 * Static, so the edit mode is shared by every instance and read by the adapter through
	 * getMode; setupActionBar resets it to false whenever a view is built.
	 */
	public static boolean isEdit=false;
	/**
	 * Key for the device id inside the loader's argument bundle, separate from EXTRA_DEVICE_ID,
	 * which keys the fragment arguments.
	 */
	public static final String DEVICE_ID = "device id";
	/**
	 * init_loader and restart_loader use the same id, so a restart replaces the running load
	 * instead of adding a second loader.
	 */
	private static final int LOADER_ID = 10;
	public static final String EXTRA_DEVICE_ID = "device_id";
	public static final String EXTRA_DEVICE_NAME = "device_name";
	public static final String EXTRA_COLOR = "color";
	public static final String EXTRA_ROOM_ID = "room_id";
	public static final String EXTRA_DEVICE_TYPE = "device type";
	public static final String MENU_FRAGMENT = "menu";


	private ListView mListSchedules;
	private ScheduleAdapter mScheduleAdapter;
	private int deviceId = 0;
	private String deviceName = "";
	private int deviceType;
	private Button btn_back,btn_edit,btn_add;
	TextViewCustom tv_title;
	/**
	 * Color argument passed on to AddScheduleFragment unchanged; it is -1 when the arguments lack
	 * it.
	 */
	int colorForward;
	LinearLayout layoutActionbar;
	/** The receiver of the request that the progress dialog waits for, and that dialog. */
	private BroadcastReceiver mPendingReceiver;
	private ProgressDialog mPendingDialog;

	/**
	 * Returns a new instance on each call, as a fragment already added to an activity takes no
	 * new arguments.
	 */
	public static ScheduleListFragment newInstance(int deviceId,
			String deviceNames, int deviceType, int roomId,
			int mFloor_id, int colorForward,String nameRoom, String nameFloor) {
		ScheduleListFragment scheduleListFragment = new ScheduleListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ScheduleListFragment.EXTRA_DEVICE_ID, deviceId);
		bundle.putString(ScheduleListFragment.EXTRA_DEVICE_NAME, deviceNames);
		bundle.putInt(ScheduleListFragment.EXTRA_DEVICE_TYPE, deviceType);
		bundle.putInt(ScheduleListFragment.EXTRA_ROOM_ID, roomId);
		bundle.putInt(ScheduleListFragment.EXTRA_COLOR, colorForward);
		// Room name, floor name and floor id are stored under plain literal keys that onCreate
		// reads back with the same spellings, so a change to a key must be made in both places.
		bundle.putString("nameRoom", nameRoom);
		bundle.putString("namefloor", nameFloor);
		bundle.putInt("floor_id", mFloor_id);


		scheduleListFragment.setArguments(bundle);
		return scheduleListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.configLanguage(getActivity().getBaseContext(), Preference
				.getLanguage(getActivity().getApplicationContext()));
		// Missing ints are read as -1, so a fragment created without newInstance queries schedules
		// for device id -1.
		deviceId = getArguments().getInt(EXTRA_DEVICE_ID, -1);
		deviceName = getArguments().getString(EXTRA_DEVICE_NAME);
		deviceType = getArguments().getInt(EXTRA_DEVICE_TYPE, -1);
		mRoom_id = getArguments().getInt(EXTRA_ROOM_ID, -1);
		mFloor_id = getArguments().getInt("floor_id", -1);
		colorForward = getArguments().getInt(EXTRA_COLOR, -1);
		nameRoom=getArguments().getString("nameRoom");
		nameFloor=getArguments().getString("namefloor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View view = inflater.inflate(R.layout.activity_schedule_list_fragment,
				container, false);
		// setupActionBar runs before the loader is started, so the edit flag is already reset when
		// the first rows bind. The loader starts last, once the adapter it fills exists.
		setupActionBar(view);
		init_view(view);
		init_data();
		init_loader();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set again on every resume from the current deviceName, in addition to the
		// text set in setupActionBar.
		tv_title.setText(getString(R.string.txt_schedule_device)
				+ deviceName);
	}

	@Override
	public void onDestroy() {
		// A request still waiting for its outcome gives up its receiver and dialog with the screen.
		DialogLumi.cancelProgressDialogLumi(getActivity(), mPendingDialog, mPendingReceiver);
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// choice the button is pressed.
		switch (v.getId()) {
		// Replaces this screen with the add screen and pushes the transaction on the back stack,
		// so the back key returns here and rebuilds this view.
		case R.id.actionbar_schedule_list_add:
			if (Config.isVibrate)
				new VibrateThread(getActivity().getApplicationContext()).start();
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			AddScheduleFragment addScheduleFragment = AddScheduleFragment
					.newInstance(deviceId, deviceName, deviceType, colorForward);
			// The four animations are, in order, enter and exit for this transaction and enter and
			// exit for popping it with the back key.
			transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit);
			transaction.replace(R.id.activity_main_content,
					addScheduleFragment, "addScheduleFragment");
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.actionbar_schedule_list_edit:

			if (Config.isVibrate)
				new VibrateThread(getActivity().getApplicationContext()).start();
			// Either way the edit button's icon is swapped and the loader restarted; the fresh
			// cursor makes every visible row rebind, showing the tick or delete icon for the new
			// mode.
			if (isEdit) {
				btn_edit.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.img_editscene_selector));
				isEdit = false;
				restart_loader();
			}
			else {
				btn_edit.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.img_ok));
				isEdit = true;
				restart_loader();
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Static accessors let the adapter read the mode, and setupActionBar write it, without a
	 * reference to a fragment instance.
	 */
	public static void setMode(boolean mode) {
		isEdit = mode;
	}

	public static boolean getMode() {
		return isEdit;
	}

	// --------------------------------------------------------------------------------------------------
	// setupActionBar ACTION BAR
	// --------------------------------------------------------------------------------------------------

	private void setupActionBar(View mView) {

		tv_title = (TextViewCustom) mView
				.findViewById(R.id.actionbar_schedule_list_title);
		tv_title.setText(getString(R.string.txt_schedule_device)
				+ deviceName);
		btn_add = (Button) mView
				.findViewById(R.id.actionbar_schedule_list_add);
		btn_add.setOnClickListener(this);
		btn_edit = (Button) mView
				.findViewById(R.id.actionbar_schedule_list_edit);
		btn_edit.setOnClickListener(this);
		// Every new view starts outside edit mode, even if an earlier instance left the static
		// flag set.
		setMode(false);


	}

	// --------------------------------------------------------------------------------------------------
	// init_view set up the schedule list and the back button
	// --------------------------------------------------------------------------------------------------
	private void init_view(View view) {

		mListSchedules = (ListView) view
				.findViewById(R.id.activity_schedule_list_schedule);
		// Starts with no cursor; onLoadFinished supplies one. The adapter keeps its own copies of
		// deviceId and deviceName and reports toggles back to this fragment.
		mScheduleAdapter = new ScheduleAdapter(getActivity(), null,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		mScheduleAdapter.initData(deviceId, deviceName);
		mScheduleAdapter.setControlSchedule(this);
		mListSchedules.setAdapter(mScheduleAdapter);
		btn_back = (Button) view
				.findViewById(R.id.actionbar_schedule_list_back);
		// Goes back by building a fresh MainFragment for the stored floor and room rather than
		// popping the back stack. No addToBackStack is called, so this screen is not kept for the
		// back key.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragment mainFragment = MainFragment.newInstance(mFloor_id,
						mRoom_id, MainFragment.SCREEN_DEVICE, nameRoom,  nameFloor);
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit);
				transaction.replace(R.id.activity_main_content, mainFragment,
						"main");
				transaction.commit();

			}
		});

		
	}

	private void init_data() {
	}

	// --------------------------------------------------------------------------------------------------
	// init_loader start loading the schedules of the device
	// --------------------------------------------------------------------------------------------------

	private void init_loader() {
		Bundle data = new Bundle();
		data.putInt(ScheduleListFragment.DEVICE_ID, deviceId);
		// initLoader reuses a loader that already has this id, along with its data. After a
		// configuration change, the last cursor is therefore delivered again without a new query.
		getLoaderManager().initLoader(LOADER_ID, data, this);
	}

	// --------------------------------------------------------------------------------------------------
	// restart_loader reload the schedules of the device
	// --------------------------------------------------------------------------------------------------

	private void restart_loader() {
		Bundle data = new Bundle();
		data.putInt(ScheduleListFragment.DEVICE_ID, deviceId);
		// restartLoader drops the current load and queries again, which initLoader would not do
		// while a loader with this id exists.
		getLoaderManager().restartLoader(LOADER_ID, data, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

		// Filters schedules by the device id taken from the bundle: for device 5 the query runs
		// with selection device_id=? and argument "5". The null projection returns every column,
		// and the null sort order keeps the provider's default order.
		String selection = "";
		int device_id = bundle.getInt(DEVICE_ID);
		selection += "device_id=?";
		String[] selectionArgs = { device_id + "" };

		return new CursorLoader(getActivity(),
				TBL_Schedule.CONTENT_URI_SCHEDULE, null, selection,
				selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor does not close the previous cursor, because the loader owns and closes the
		// cursors it delivers.
		mScheduleAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the reference before the loader closes its cursor, so the adapter never reads a
		// closed one.
		mScheduleAdapter.swapCursor(null);
	}

	@Override
	public void OnTurnOnSchedule(int scheduleId) {
		// The update to the turn-on URI carries only the schedule id, under the key scheduleId.
		// The dialog and its receiver are set up after the update call returns.
		ContentValues data = new ContentValues();
		data.put("scheduleId", scheduleId);
		getActivity().getContentResolver().update(
				TBL_Schedule.CONTENT_URI_SCHEDULE_TURN_ON, data, null, null);
		ProgressDialog mDialog;
		mDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(),
				R.style.AlertDialogCustom));
		mDialog.setMessage(getString(R.string.txt_cotroling_device_in_HC));
		// Not cancelable, so the dialog stays up until ToogleScheduleReceiver cancels it on the
		// first result broadcast, or onDestroy does.
		mDialog.setCancelable(false);
		mDialog.show();
		ChangeFont mChangeFonts = new ChangeFont(getActivity()
				.getApplicationContext());
		// The message TextView is looked up only after show(), when the dialog's layout exists,
		// and then given the app font and color.
		TextView tvDesc = (TextView) mDialog.findViewById(android.R.id.message);
		tvDesc = mChangeFonts.changeFontTextView(tvDesc,
				R.string.txt_cotroling_device_in_HC, LumiHome.font, 16, Gravity.NO_GRAVITY,
				getResources().getColor(R.color.greenActionbar));
		// One receiver listens for both the success and the failure action. It closes this dialog
		// and unregisters itself on whichever arrives first.
		ToogleScheduleReceiver mReceiver = new ToogleScheduleReceiver(mDialog);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(getString(R.string.txt_broadcast_Toogle_schedule_successful));
		intentFilter
				.addAction(getString(R.string.txt_broadcast_Toogle_schedule_failed));

		getActivity().registerReceiver(mReceiver, intentFilter);
		// Kept so onDestroy can release a request whose result has not arrived. Each new request
		// overwrites these, so only the most recent one is tracked.
		mPendingReceiver = mReceiver;
		mPendingDialog = mDialog;
	}

	@Override
	public void OnTurnOffSchedule(int scheduleId) {
		// Same flow as OnTurnOnSchedule, but against the turn-off URI; it uses the same receiver
		// type and the same result actions.
		ContentValues data = new ContentValues();
		data.put("scheduleId", scheduleId);
		getActivity().getContentResolver().update(
				TBL_Schedule.CONTENT_URI_SCHEDULE_TURN_OFF, data, null, null);
		ProgressDialog mDialog;
		mDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(),
				R.style.AlertDialogCustom));
		mDialog.setMessage(getString(R.string.txt_cotroling_device_in_HC));
		mDialog.setCancelable(false);
		mDialog.show();

		ChangeFont mChangeFonts = new ChangeFont(getActivity()
				.getApplicationContext());
		TextView tvDesc = (TextView) mDialog.findViewById(android.R.id.message);
		tvDesc = mChangeFonts.changeFontTextView(tvDesc,
				R.string.txt_cotroling_device_in_HC, LumiHome.font, 16, Gravity.NO_GRAVITY,
				getResources().getColor(R.color.greenActionbar));

		ToogleScheduleReceiver mReceiver = new ToogleScheduleReceiver(mDialog);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(getString(R.string.txt_broadcast_Toogle_schedule_successful));
		intentFilter
				.addAction(getString(R.string.txt_broadcast_Toogle_schedule_failed));

		getActivity().registerReceiver(mReceiver, intentFilter);
		mPendingReceiver = mReceiver;
		mPendingDialog = mDialog;

	}

	/**
	 * Called from adapter rows in edit mode, with the adapter's context. It sends an update to the
	 * delete URI, then waits on the delete result broadcasts the same way the toggle requests do.
	 */
	public void deleteSchedule(Context mContext, int scheduleId, int deviceId) {

		ContentValues data = new ContentValues();
		// Keys used for this request are "Schedule id" and "device_id", unlike the scheduleId key
		// sent by the toggle requests.
		data.put("Schedule id", scheduleId);
		data.put("device_id", deviceId);
		mContext.getContentResolver().update(
				TBL_Schedule.CONTENT_URI_SCHEDULE_DELETE, data, null, null);
		ProgressDialog mDialog;
		mDialog = new ProgressDialog(new ContextThemeWrapper(mContext,
				R.style.AlertDialogCustom));
		mDialog.setMessage(mContext.getString(R.string.txt_deleting_schedule_in_HC));
		mDialog.setCancelable(false);
		mDialog.show();

		ChangeFont mChangeFonts = new ChangeFont(mContext);
		TextView tvDesc = (TextView) mDialog.findViewById(android.R.id.message);
		tvDesc = mChangeFonts.changeFontTextView(tvDesc,
				R.string.txt_deleting_schedule_in_HC, LumiHome.font, 16, Gravity.NO_GRAVITY,
				mContext.getResources().getColor(R.color.greenActionbar));

		DeleteScheduleReceiver mDeleteReceiver = new DeleteScheduleReceiver(
				mDialog);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(mContext.getString(R.string.txt_broadcast_del_schedule_sucessful));
		intentFilter
				.addAction(mContext.getString(R.string.txt_broadcast_del_schedule_failed));

		// Registered on the given context, while the receiver unregisters through getActivity().
		// Both refer to the same activity when the adapter's context is passed, since init_view
		// builds the adapter from getActivity().
		mContext.registerReceiver(mDeleteReceiver, intentFilter);
		mPendingReceiver = mDeleteReceiver;
		mPendingDialog = mDialog;
	}

	/**
	 * Binds each schedule row: on and off markers chosen by the fragment's deviceType, start and
	 * end times, repeat days, and a tick or delete icon by edit mode. The click handlers capture
	 * the row's schedule id and state.
	 */
	private class ScheduleAdapter extends CursorAdapter {

		private static final String TAG = "SceneAdapter";
		Context mContext;
		int deviceId = 0;
		String deviceName = "";
		/**
		 * Maps schedule id to the RGB color last shown for that row. It is filled only while RGB
		 * rows are bound, and the edit screen reads it.
		 */
		SparseIntArray MapColorCurrent = new SparseIntArray();
		private Schedule.OnControlScheduleListener mOnControlScheduleListener;

		public ScheduleAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mContext = context;
		}

		/**
		 * These fields shadow the fragment's deviceId and deviceName; the adapter's copies are the
		 * ones used by the delete and edit requests it makes.
		 */
		public void initData(int deviceId, String name) {
			this.deviceId = deviceId;
			this.deviceName = name;
		}

		public void setControlSchedule(
				Schedule.OnControlScheduleListener onControlScheduleListener) {
			this.mOnControlScheduleListener = onControlScheduleListener;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			LinearLayout scheduleDescription = (LinearLayout) view
					.findViewById(R.id.item_listview_schedule_name);
			LinearLayout linear_schedule_on = (LinearLayout) view
					.findViewById(R.id.item_listview_schedule_linear_schedule_on);
			LinearLayout linear_schedule_off = (LinearLayout) view
					.findViewById(R.id.item_listview_schedule_linear_schedule_off);

			// Captured as final so each row's click handlers act on the schedule that row held
			// when bound; a recycled view gets new handlers on its next bind.
			final int scheduleId = cursor.getInt(cursor.getColumnIndex("_id"));

		// device types: 12 gate, 11 multiroom audio, 3 and 4 blinds, 7 RGB
		if(deviceType != Device.DEVICE_TYPE_LIGHT){

			// Only the types tested here change the on and off markers. Light devices, and any
			// type not named, keep the layout's defaults.
			if(deviceType == Device.DEVICE_TYPE_GATE){

				// For gate, audio and blind types, both markers become background drawables and
				// their text is cleared so only the picture shows.
				TextViewCustom img_tv_schedule_on = (TextViewCustom) view.findViewById(R.id.item_listview_schedule_img_tv_on);
				TextViewCustom img_tv_schedule_off = (TextViewCustom) view.findViewById(R.id.item_listview_schedule_img_tv_off);
				img_tv_schedule_on.setBackgroundResource(R.drawable.ic_gate_8);
				img_tv_schedule_on.setText("");
				img_tv_schedule_off.setBackgroundResource(R.drawable.ic_gate_1);
				img_tv_schedule_off.setText("");

			}
			else if (deviceType == Device.DEVICE_TYPE_MULTIROOM_AUDIO){
				TextViewCustom img_tv_schedule_on = (TextViewCustom) view.findViewById(R.id.item_listview_schedule_img_tv_on);
				TextViewCustom img_tv_schedule_off = (TextViewCustom) view.findViewById(R.id.item_listview_schedule_img_tv_off);
				img_tv_schedule_on.setBackgroundResource(R.drawable.img_multiroom_audio_on_selector);
				img_tv_schedule_on.setText("");
				img_tv_schedule_off.setBackgroundResource(R.drawable.img_multiroom_audio_off_selector);
				img_tv_schedule_off.setText("");

			}
			else {
				if (deviceType == Device.DEVICE_TYPE_HOR_BLIND) {
					TextViewCustom img_tv_schedule_on = (TextViewCustom) view.findViewById(R.id.item_listview_schedule_img_tv_on);
					TextViewCustom img_tv_schedule_off = (TextViewCustom) view.findViewById(R.id.item_listview_schedule_img_tv_off);
					img_tv_schedule_on.setBackgroundResource(R.drawable.ic_hor_blind_8);
					img_tv_schedule_on.setText("");
					img_tv_schedule_off.setBackgroundResource(R.drawable.ic_hor_blind_1);
					img_tv_schedule_off.setText("");

				} else
					if (deviceType == Device.DEVICE_TYPE_VER_BLIND) {
					TextViewCustom img_tv_schedule_on = (TextViewCustom) view.findViewById(R.id.item_listview_schedule_img_tv_on);
					TextViewCustom img_tv_schedule_off = (TextViewCustom) view.findViewById(R.id.item_listview_schedule_img_tv_off);
					img_tv_schedule_on.setBackgroundResource(R.drawable.ic_ver_blind_8);
					img_tv_schedule_on.setText("");
					img_tv_schedule_off.setBackgroundResource(R.drawable.ic_ver_blind_1);
					img_tv_schedule_off.setText("");

				}
				else if (deviceType == Device.DEVICE_TYPE_RGB) {

					ImageView imv_schedule_on = (ImageView) view.findViewById(R.id.item_listview_schedule_imv_on);
					// The schedule row refers to a DeviceState row by state_id; that row's rgb
					// column gives the color of the on marker.
					int state_id = cursor.getInt(cursor.getColumnIndex("state_id"));
					String[] projectionDeviceState = {"rgb",};
					String selectionDeviceState = "DeviceState._id=?";
					String[] selectionArgsDeviceState = {state_id + "",};
					Cursor cursorDeviceState = getActivity().getContentResolver().query(
							TBL_DeviceState.CONTENT_URI_DEVICE_STATE,
							projectionDeviceState, selectionDeviceState,
							selectionArgsDeviceState, null);
					if (cursorDeviceState != null) {
						// With no matching state row, neither the marker color nor the map entry
						// is set for this schedule.
						if (cursorDeviceState.getCount() > 0) {
							cursorDeviceState.moveToFirst();
							final int ColorCurrent = cursorDeviceState.getInt(cursorDeviceState.getColumnIndex("rgb"));
							MapColorCurrent.put(scheduleId, ColorCurrent);
							// Adding 0xFF000000 sets full alpha on a 24-bit color value: rgb
							// 0x00FF00 becomes 0xFF00FF00, opaque green.
							imv_schedule_on.setBackgroundColor(ColorCurrent + 0xFF000000);
						}
						// Closed here because this cursor comes from a direct query, not from the
						// loader that manages the list cursor.
						cursorDeviceState.close();
					}

				}
			}
		}

			// ------------------------------------------------------------------------------------------------------
			// Find button in GUI controller
			// ------------------------------------------------------------------------------------------------------
			TextViewCustom tv_schedule_on = (TextViewCustom) view.findViewById(R.id.item_listview_schedule_on);
			TextViewCustom tv_schedule_off = (TextViewCustom) view.findViewById(R.id.item_listview_schedule_off);


			ImageView img_icon = (ImageView) view
					.findViewById(R.id.item_listview_schedule_name_icon);
			ImageView img_t2 = (ImageView) view
					.findViewById(R.id.item_listview_schedule_name_t2);
			ImageView img_t3 = (ImageView) view
					.findViewById(R.id.item_listview_schedule_name_t3);
			ImageView img_t4 = (ImageView) view
					.findViewById(R.id.item_listview_schedule_name_t4);
			ImageView img_t5 = (ImageView) view
					.findViewById(R.id.item_listview_schedule_name_t5);
			ImageView img_t6 = (ImageView) view
					.findViewById(R.id.item_listview_schedule_name_t6);
			ImageView img_t7 = (ImageView) view
					.findViewById(R.id.item_listview_schedule_name_t7);
			ImageView img_cn = (ImageView) view
					.findViewById(R.id.item_listview_schedule_name_cn);
			ImageView imgState = (ImageView) view
					.findViewById(R.id.item_listview_schedule_check);



			String timeOn = "", timeOff = "";
			// An hour above 24 means no start time and shows --:--. Otherwise hour 7 and minute 30
			// are shown as padding_str(7) + ":" + padding_str(30).
			if(cursor.getInt(cursor.getColumnIndex("hour"))>24)
				timeOn="--:--";
			else
			{
				timeOn += AbstractSceneFragment.padding_str(cursor.getInt(cursor
					.getColumnIndex("hour")))
					+ ":"
					+ AbstractSceneFragment.padding_str(cursor.getInt(cursor
					.getColumnIndex("minute")));
			}

			// The end time has its own marker: only hour_end 255 shows --:--, and any other value
			// is formatted like the start time.
			if(cursor.getInt(cursor.getColumnIndex("hour_end"))==255)
				timeOff="--:--";
			else
				timeOff += AbstractSceneFragment.padding_str(cursor.getInt(cursor
					.getColumnIndex("hour_end")))
					+ ":"
					+ AbstractSceneFragment.padding_str(cursor.getInt(cursor
					.getColumnIndex("minute_end")));
			tv_schedule_on.setText(timeOn);
			tv_schedule_off.setText(timeOff);
			int repeat = cursor.getInt(cursor
					.getColumnIndex("repeat"));
				Log.e("repeat", ""+repeat);
				// With repeat 1 the schedule icon shows on, and each weekday image shows on when
				// its column is 1. Any other repeat value shows every day off, ignoring the day
				// columns.
				if (repeat == 1) {
					img_icon.setImageResource(R.drawable.img_schedule_name_on);

					// Day columns map in order: monday to t2 through saturday to t7, and sunday to
					// cn.
					if (cursor.getInt(cursor.getColumnIndex("monday")) == 1)
						img_t2.setImageResource(R.drawable.img_schedule_name_t2);
					else
						img_t2.setImageResource(R.drawable.img_schedule_name_off_t2);

					if (cursor.getInt(cursor.getColumnIndex("tuesday")) == 1)
						img_t3.setImageResource(R.drawable.img_schedule_name_t3);
					else
						img_t3.setImageResource(R.drawable.img_schedule_name_off_t3);

					if (cursor.getInt(cursor.getColumnIndex("wednesday")) == 1)
						img_t4.setImageResource(R.drawable.img_schedule_name_t4);
					else
						img_t4.setImageResource(R.drawable.img_schedule_name_off_t4);

					if (cursor.getInt(cursor.getColumnIndex("thursday")) == 1)
						img_t5.setImageResource(R.drawable.img_schedule_name_t5);
					else
						img_t5.setImageResource(R.drawable.img_schedule_name_off_t5);

					if (cursor.getInt(cursor.getColumnIndex("friday")) == 1)
						img_t6.setImageResource(R.drawable.img_schedule_name_t6);
					else
						img_t6.setImageResource(R.drawable.img_schedule_name_off_t6);

					if (cursor.getInt(cursor.getColumnIndex("saturday")) == 1)
						img_t7.setImageResource(R.drawable.img_schedule_name_t7);
					else
						img_t7.setImageResource(R.drawable.img_schedule_name_off_t7);

					if (cursor.getInt(cursor.getColumnIndex("sunday")) == 1)
						img_cn.setImageResource(R.drawable.img_schedule_name_cn);
					else
						img_cn.setImageResource(R.drawable.img_schedule_name_off_cn);
				} else {
					img_icon.setImageResource(R.drawable.img_schedule_name_off);
					img_t2.setImageResource(R.drawable.img_schedule_name_off_t2);
					img_t3.setImageResource(R.drawable.img_schedule_name_off_t3);
					img_t4.setImageResource(R.drawable.img_schedule_name_off_t4);
					img_t5.setImageResource(R.drawable.img_schedule_name_off_t5);
					img_t6.setImageResource(R.drawable.img_schedule_name_off_t6);
					img_t7.setImageResource(R.drawable.img_schedule_name_off_t7);
					img_cn.setImageResource(R.drawable.img_schedule_name_off_cn);
				}
			// --------------------------------------------SETUP set
			// Image--------------------------------------------------------------

			final int state = cursor.getInt(cursor.getColumnIndex("state"));
			// Outside edit mode, state 1 shows the unticked icon and state 2 the ticked one, and
			// any other value sets no image. In edit mode every row shows the delete icon instead.
			boolean isMode = ScheduleListFragment.getMode();
			if(isMode==false)
			    {if (state == 1) {
					imgState.setImageResource(R.drawable.img_tickoff);
				} else if (state == 2) {
					imgState.setImageResource(R.drawable.img_tickon);
				}
			}
			else{
				imgState.setImageResource(R.drawable.img_scene_edit_delete);
			}


			// ----Add OnCLick for GUI Controler the schedule
			// state-----------------------------------------------------------------------

			imgState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Config.isVibrate)
						new VibrateThread(mContext).start();
					// The mode is read again at click time because the flag may have changed since
					// the row was bound. Outside edit mode, state 1 asks to turn on and state 2 to
					// turn off, using the state captured at bind time. In edit mode the tap
					// deletes the schedule.
					boolean isMode = ScheduleListFragment.getMode();
					if (isMode == false) {
						if (state == 1) {
							mOnControlScheduleListener.OnTurnOnSchedule(scheduleId);
							Log.d(TAG, "Turn on scheduleID = " + scheduleId);
						} else if (state == 2) {
							mOnControlScheduleListener.OnTurnOffSchedule(scheduleId);
							Log.d("SceneFragment", "Turn off scheduleID = " + scheduleId);
						}
					} else {
						deleteSchedule(mContext, scheduleId, deviceId);
					}
				}
			});

			// Tapping the description or either time block opens the edit screen, but only in edit
			// mode. Outside it these taps do nothing beyond the optional vibration.
			scheduleDescription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Config.isVibrate)
						new VibrateThread(mContext).start();
					boolean isMode = ScheduleListFragment.getMode();
					if (isMode)
					{
							forwardEditScheduleFragment(scheduleId);
					}
				}
			});
			linear_schedule_on.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Config.isVibrate)
						new VibrateThread(mContext).start();
					boolean isMode = ScheduleListFragment.getMode();
					if (isMode)
					{
						forwardEditScheduleFragment(scheduleId);
					}
				}
			});
			linear_schedule_off.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Config.isVibrate)
						new VibrateThread(mContext).start();
					boolean isMode = ScheduleListFragment.getMode();
					if (isMode)
					{
						forwardEditScheduleFragment(scheduleId);
					}
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// RGB devices need their own row layout because bindView looks up the color marker
			// item_listview_schedule_imv_on only for that type; other types use the plain row
			// layout.
			if (deviceType == Device.DEVICE_TYPE_RGB)
				return View.inflate(context, R.layout.item_listview_listschedule_rgb, null);
			else return View.inflate(context, R.layout.item_listview_listschedule, null);

	    }
		/**
		 * Opens the edit screen on the back stack. The color comes from MapColorCurrent, whose get
		 * returns 0 for a schedule never bound as an RGB row with a state color.
		 */
		public void forwardEditScheduleFragment(int schedoleId){
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			EditScheduleFragment editScheduleFragment = EditScheduleFragment
					.newInstance(deviceId, deviceName, deviceType,
							MapColorCurrent.get(schedoleId), schedoleId);
			transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit);
			transaction.replace(R.id.activity_main_content,
					editScheduleFragment, "editScheduleFragment");
			transaction.addToBackStack(null);
			transaction.commit();

		}
	}

	/**
	 * Broadcast receiver notified with the result of turning a schedule on or off in the HC
	 */
	public class ToogleScheduleReceiver extends BroadcastReceiver {

		/**
		 * The progress dialog of the request this receiver answers. It is closed on the first
		 * result.
		 */
		private ProgressDialog mDialog;
		public ToogleScheduleReceiver(ProgressDialog mDialog) {
			this.mDialog = mDialog;
		}

		@Override
		public void onReceive(Context mContext, Intent intent) {
			// Every result closes the dialog and unregisters this receiver, so it stops listening
			// after the first broadcast. Success needs no action here; any list refresh comes
			// through the loader, and only failure raises the error dialog.
			mDialog.cancel();
			getActivity().unregisterReceiver(this);
			if (intent.getAction().equals(
					mContext.getString(R.string.txt_broadcast_Toogle_schedule_successful))) {
				/* don't need implement */
			} else if (intent.getAction().equals(
					mContext.getString(R.string.txt_broadcast_Toogle_schedule_failed))) {
				showCustomDialog(R.string.txt_error,
								R.string.txt_error_cannot_connect_HC);
			}
		}
	}

	/**
	 * Follows the same pattern as ToogleScheduleReceiver for delete results. The first success or
	 * failure action closes the dialog and unregisters; failure alone shows the connection error
	 * dialog.
	 */
	public class DeleteScheduleReceiver extends BroadcastReceiver {

		private ProgressDialog mDialog;

		public DeleteScheduleReceiver(ProgressDialog mDialog) {
			this.mDialog = mDialog;
		}

		@Override
		public void onReceive(Context mContext, Intent intent) {
			mDialog.cancel();
			getActivity().unregisterReceiver(this);
			if (intent.getAction().equals(
					mContext.getString(R.string.txt_broadcast_del_schedule_sucessful))) {
				// don't need implement
			} else if (intent.getAction().equals(
					mContext.getString(R.string.txt_broadcast_del_schedule_failed))) {
				showCustomDialog(
						R.string.txt_error,
						R.string.txt_error_cannot_connect_HC);
			}
		}
	}

	/**
	 * Builds a themed alert with a custom-font title and a single return button. The message text
	 * and the button are restyled after show(), because those views are taken from the shown
	 * dialog.
	 */
	public void showCustomDialog(int title,  int message){
        
        AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(new ContextThemeWrapper(
      		       getActivity(), R.style.AlertDialogCustom));
    	      ChangeFont mChangeFonts = new ChangeFont(
    	     		 getActivity().getApplicationContext());
    	      TextView tvTitle = new TextView(getActivity()
    	         .getApplicationContext());
    	      tvTitle = mChangeFonts.changeFontTextView(tvTitle, title,
    	       LumiHome.fontBold, LumiHome.sizeTittle, Gravity.CENTER,
    	       getResources().getColor(R.color.green));
            ErrorDialog.setCustomTitle(tvTitle);
          ErrorDialog.setMessage(message);
        
        ErrorDialog.setNegativeButton(R.string.glb_txt_return, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Config.isVibrate)
                    new VibrateThread(getActivity().getApplicationContext()).start();
                // The return button only closes the dialog; the failed request is not retried.
                dialog.cancel();
            }
        });
        AlertDialog alertErrorDialog = ErrorDialog.create();
        alertErrorDialog.show();
        alertErrorDialog.getWindow().getAttributes();
        
        // The message set through the builder is looked up by android.R.id.message and given the
        // content font, size and color.
        TextView tvMessage = (TextView) alertErrorDialog
     		       .findViewById(android.R.id.message);
        mChangeFonts.changeFontTextView(tvMessage, message, LumiHome.font,
       				LumiHome.sizeContent, Gravity.NO_GRAVITY, getResources().getColor(R.color.greenLight));
             
        // The negative button is the only button, so it is the one given the bold font, the
        // action-bar color and the button text size.
        Button btn1 = alertErrorDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btn1.setTypeface(Typeface.createFromAsset(
        		getActivity().getAssets(), LumiHome.fontBold));
        btn1.setTextColor(getResources().getColor(R.color.greenActionbar));
        btn1.setTextSize(LumiHome.sizeButton);
    }
}
