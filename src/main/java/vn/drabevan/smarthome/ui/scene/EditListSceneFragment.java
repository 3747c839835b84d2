/*
 * Shows the scenes of one room in edit mode, with a delete icon and a tappable name on each row.
 * Each resume restarts a CursorLoader that queries the scene table for the current room, and the
 * finished cursor is swapped into SceneEditAdapter. Deleting sends the scene id through a
 * content-provider update. A blocking progress dialog then stays up until DelSceneReceiver gets a
 * success or failure broadcast. Tapping a name opens EditSceneFragment with the row's values, and
 * the action-bar handler swaps to other screens.
 */
package vn.drabevan.smarthome.ui.scene;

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
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ui.base.DialogLumi;
import vn.drabevan.smarthome.ui.base.MainActivity;
import vn.drabevan.smarthome.ui.base.MainFragment;
import vn.drabevan.smarthome.ulti.ChangeFont;
import vn.drabevan.smarthome.ulti.LogUltis;
import vn.drabevan.smarthome.ulti.Preference;

/**
 * Floor id, room id and the two names are read from the arguments in onCreate and replaced again
 * by refreshData. The adapter's own copies of the ids are used when a scene is opened for editing.
 */
public class EditListSceneFragment extends MainFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	public static final String EDIT_LIST_SCENE_FRAGMENT = "SceneFragment";
	private ListView mListScenes;
	private static final int LOADER_ID = 1;
	private SceneEditAdapter mSceneEditAdapter;
	/**
	 * One shared instance is kept across calls to newInstance, so every call hands back the same
	 * fragment object.
	 */
	private static EditListSceneFragment editListSceneFragment;

	public EditListSceneFragment() {
		LogUltis.i("SceneFragment", "create EditSceneFragment");
	}

	// floor_id, room_id, nameRoom,nameFloor
	public static EditListSceneFragment newInstance(int floor_id, int room_id,
			String nameRoom, String nameFloor) {

		// The instance is built only on the first call; later calls reuse it and overwrite its
		// arguments with the new bundle. Note that nameFloor goes in under the key "namefloor",
		// which onCreate reads back with the same spelling.
		if (editListSceneFragment == null) {
			editListSceneFragment = new EditListSceneFragment();
		}
		Bundle args = new Bundle();
		args.putInt("floor_id", floor_id);
		args.putInt("room_id", room_id);
		args.putString("nameRoom", nameRoom);
		args.putString("namefloor", nameFloor);
		editListSceneFragment.setArguments(args);
		return editListSceneFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFloor_id = getArguments().getInt("floor_id");
		mRoom_id = getArguments().getInt("room_id");
		nameRoom = getArguments().getString("nameRoom");
		nameFloor = getArguments().getString("namefloor");
	}

	@Override
	public void onDestroy() {
		// A delete still waiting for its outcome gives up its receiver and dialog with the screen.
		if (mSceneEditAdapter != null && mSceneEditAdapter.mDelSceneReceiver != null)
			DialogLumi.cancelProgressDialogLumi(getActivity(), mSceneEditAdapter.mDelSceneReceiver.mDialog,
					mSceneEditAdapter.mDelSceneReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Config.configLanguage(getActivity().getBaseContext(),
				Preference.getLanguage(getActivity().getApplicationContext()));
		View view = inflater.inflate(R.layout.fragment_edit_scene, container,
				false);
		init_view(view);
		return view;
	}

	private void init_view(View view) {
		setupActionBar(view);
		mListScenes = (ListView) view
				.findViewById(R.id.fragment_scene_list_scene);
		// The adapter starts with no cursor; rows appear only after onLoadFinished swaps one in.
		mSceneEditAdapter = new SceneEditAdapter(getActivity(), null,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		mSceneEditAdapter.initData(mFloor_id, mRoom_id);
		mListScenes.setAdapter(mSceneEditAdapter);
	}

	@Override
	public void setupActionBar(View view) {
		super.setupActionBar(view);
		// The edit-scene button shows the OK image while this screen is up; onClick puts the
		// normal selector back when leaving.
		setButtonToScence();
		btn_editScene
				.setBackgroundResource(R.drawable.img_ok);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting the loader on every resume makes the list reload when the user comes back
		// from EditSceneFragment or AddSceneFragmet.
		refreshData(mFloor_id, mRoom_id, nameRoom, nameFloor);
		// Re-read on each resume because every click handler here checks Config.isVibrate before
		// starting a VibrateThread.
		Config.isVibrate = Preference.getVibrate(getActivity());
	}

	@Override
	public void refreshData(int floor_id, int room_id, String nameRoom,
			String nameFloor) {
		mFloor_id = floor_id;
		mRoom_id = room_id;
		this.nameRoom = nameRoom;
		this.nameFloor = nameFloor;
		Bundle bundle = new Bundle();
		bundle.putInt("floor_id", mFloor_id);
		bundle.putInt("room_id", mRoom_id);
		// restartLoader rather than initLoader, so a changed room id replaces the old query
		// instead of reusing the earlier cursor.
		getLoaderManager().restartLoader(LOADER_ID, bundle, this);
		// Done after the loader restart so the adapter's ids match the room being loaded when a
		// row is later tapped.
		mSceneEditAdapter.refreshData(floor_id, room_id);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

		// Scenes are filtered by room alone; the floor id put in the bundle is not part of the
		// query. For room 4 this gives selection "room_id=?" with arguments {"4"}.
		int room_id = bundle.getInt("room_id");
		String selection = "room_id=?";
		String[] selectionArgs = { "" + room_id };
		return new CursorLoader(getActivity(), TBL_Scene.CONTENT_URI_SCENE,
				null, selection, selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mSceneEditAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here keeps the adapter from using one the loader is about to close.
		mSceneEditAdapter.swapCursor(null);
	}

	private class SceneEditAdapter extends CursorAdapter {
		Context context;
		/**
		 * Holds the receiver from the most recent delete tap; onDestroy reads it to close that
		 * dialog and receiver.
		 */
		public DelSceneReceiver mDelSceneReceiver;
		/**
		 * Both ids stay 0 until initData or refreshData is called.
		 */
		int floor_id = 0;
		int room_id = 0;

		public SceneEditAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			this.context = context;
		}

		public void initData(int floorID, int roomID) {
			floor_id = floorID;
			room_id = roomID;
		}

		public void refreshData(int floorID, int roomID) {
			floor_id = floorID;
			room_id = roomID;
		}

		public class DelSceneReceiver extends BroadcastReceiver {

			private ProgressDialog mDialog;

			public DelSceneReceiver(ProgressDialog dialog) {
				mDialog = dialog;
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				// The dialog is closed for either action, since the filter only admits the success
				// and failure actions. On success nothing else happens here.
				mDialog.cancel();
				// Unregisters the receiver currently held in the adapter field.
				context.unregisterReceiver(mDelSceneReceiver);
				if (intent.getAction().equals(
						context.getString(R.string.txt_vn_drabevan_smarthome_del_scenes_successful))) {

				} else {
					if (intent
							.getAction()
							.equals(context
									.getString(R.string.txt_vn_drabevan_smarthome_del_scenes_failed))) {
						// A failure broadcast is reported to the user as being unable to reach the
						// controller.
						showCustomDialog(R.string.txt_error,
								R.string.txt_error_cannot_connect_HC);
					}
				}

			}
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView txtName = (TextView) view
					.findViewById(R.id.item_listview_scene_edit_txt_name);
			ImageView imv_delete = (ImageView) view
					.findViewById(R.id.item_listview_scene_edit_delete);
			final String sceneName = cursor.getString(cursor
					.getColumnIndex("name"));
			txtName.setText(sceneName);
			int state = cursor.getInt(cursor
					.getColumnIndex("state"));
			// A state of 1 gets the "off" name background and 2 the "on" one. Other values set no
			// background here.
			if (state == 1) {
				txtName.setBackgroundResource(R.drawable.img_bg_dev_normal_name_off);
			} else if (state == 2) {
				txtName.setBackgroundResource(R.drawable.img_bg_dev_normal_name_on);
			}

			// The row's id, name and the timing columns below are captured as finals so the click
			// listeners keep this row's values even after the cursor moves on.
			final int sceneID = cursor.getInt(cursor
					.getColumnIndex("_id"));
			imv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Config.isVibrate) {
						VibrateThread vibate = new VibrateThread(
								getActivity().getApplicationContext());
						vibate.start();
					}
					ArrayList<Integer> listIDMFromSence = new ArrayList<Integer>();
					listIDMFromSence.add(sceneID);
					ContentValues mValues = new ContentValues();

					// The single id is turned into the comma-terminated text form, so scene 12 is
					// sent as "12,".
					mValues.put(
							"Scene IDs",
							convertIntArrayToString(convertArrayListToArray(listIDMFromSence)));
					// The delete is requested through update() on the delete URI, not delete().
					// The outcome comes back later as a broadcast, not as this call's return
					// value.
					context.getContentResolver().update(
							TBL_Scene.CONTENT_URI_DELETE_SCENE, mValues, null,
							null);

					final ProgressDialog mDialog = new ProgressDialog(
							new ContextThemeWrapper(context,
									R.style.AlertDialogCustom));

					mDialog.setMessage(context
							.getString(R.string.txt_saving_scene_in_HC));
					// The dialog cannot be dismissed by the user; only DelSceneReceiver closes it
					// when a result broadcast arrives, or onDestroy when the screen goes first.
					mDialog.setCancelable(false);
					mDialog.show();

					ChangeFont cf = new ChangeFont(context);
					TextView mess = (TextView) mDialog
							.findViewById(android.R.id.message);

					cf.changeFontTextView(mess,
							R.string.txt_saving_scene_in_HC, LumiHome.font, 16,
							Gravity.NO_GRAVITY, context.getResources().getColor(
									R.color.greenActionbar));

					// The new receiver replaces any earlier one in the field, so a second tap
					// leaves only the latest receiver reachable from onDestroy.
					mDelSceneReceiver = new DelSceneReceiver(mDialog);

					IntentFilter filter = new IntentFilter();
					filter.addAction(context
							.getString(R.string.txt_vn_drabevan_smarthome_del_scenes_successful));
					filter.addAction(context
							.getString(R.string.txt_vn_drabevan_smarthome_del_scenes_failed));

					// Registered on the adapter's context; onReceive unregisters through the
					// context it is given.
					context.registerReceiver(mDelSceneReceiver, filter);

				}
			});
			final int mode = cursor.getInt(cursor
					.getColumnIndex("mode"));
			final int hour = cursor.getInt(cursor
					.getColumnIndex("hour"));
			final int minute = cursor.getInt(cursor
					.getColumnIndex("minute"));
			final int repeatByte = (cursor.getInt(cursor
					.getColumnIndex("repeat")));
			txtName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Config.isVibrate) {
						VibrateThread vibate = new VibrateThread(
								getActivity().getApplicationContext());
						vibate.start();
					}
					FragmentManager mFragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction mFragmentTransaction = mFragmentManager
							.beginTransaction();

					// Arguments go in the order room, floor, scene id, name, mode, hour, minute,
					// repeat, so room_id comes before floor_id here.
					EditSceneFragment editSceneFragment = EditSceneFragment
							.newInstance(room_id, floor_id, sceneID, sceneName,
									mode, hour, minute, repeatByte);

					mFragmentTransaction.setCustomAnimations(
							R.animator.fragment_slide_left_enter,
							R.animator.fragment_slide_left_exit,
							R.animator.fragment_slide_right_enter,
							R.animator.fragment_slide_right_exit);
					mFragmentTransaction.replace(R.id.activity_main_content,
							editSceneFragment, "EditSceneFragment");

					// On the back stack, so Back returns to this list.
					mFragmentTransaction.addToBackStack(null);

					mFragmentTransaction.commit();

				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
			return View.inflate(context,
					R.layout.item_listview_scene_edit, null);
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows themselves are not clickable; only the name text and delete icon react, through
			// their own listeners.
			return false; // disable onclick
		}

		/**
		 * Builds an error dialog with a custom bold title and a single return button that just
		 * cancels it. The message view and the button are styled after show(), because the
		 * dialog's own views are set up by then.
		 */
		public void showCustomDialog(int title, int message) {

			AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(
					new ContextThemeWrapper(context, R.style.AlertDialogCustom));
			ChangeFont cf = new ChangeFont(context);

			TextView tvTitle = new TextView(context);
			tvTitle = cf.changeFontTextView(tvTitle, title, LumiHome.fontBold,
					LumiHome.sizeTittle, Gravity.CENTER, context.getResources().getColor(R.color.green));
			ErrorDialog.setCustomTitle(tvTitle);
			ErrorDialog.setMessage(message);
			ErrorDialog.setNegativeButton(R.string.glb_txt_return,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

						}
					});
			AlertDialog alertErrorDialog = ErrorDialog.create();
			alertErrorDialog.show();
			alertErrorDialog.getWindow().getAttributes();

			final TextView mess = (TextView) alertErrorDialog
					.findViewById(android.R.id.message);

			cf.changeFontTextView(mess, message, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY, context
					.getResources().getColor(R.color.greenLight));
			Button btn1 = alertErrorDialog
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			btn1.setTypeface(Typeface.createFromAsset(context.getAssets(),
					LumiHome.fontBold));
			btn1.setTextColor(context.getResources().getColor(
					R.color.greenActionbar));
			btn1.setTextSize(LumiHome.sizeButton);

		}

	}

	@Override
	public void onClick(View v) {
		FragmentManager mFragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();

		if (Config.isVibrate) {
			VibrateThread vibate = new VibrateThread(getActivity()
					.getApplicationContext());
			vibate.start();
		}
		switch (v.getId()) {
		case (R.id.layout_actionbar_home): {
			// The sliding menu is opened only when MainActivity.isTabletTab() is true; otherwise
			// the home tap does nothing further.
			if (MainActivity.isTabletTab()) {
				((SlidingFragmentActivity) getActivity()).getSlidingMenu()
						.showMenu(true);
			}
			break;
		}
		case (R.id.layout_actionbar_turnon):
			turnAllOnOnRoom(mRoom_id);
			break;
		case (R.id.layout_actionbar_turnoff):
			turnAllOffOnRoom(mRoom_id);
			break;
		// Leaves edit mode by replacing this screen with the scene screen of MainFragment. The
		// replace is not on the back stack, and the edit button gets its normal selector back.
		case (R.id.layout_actionbar_editScence): {
			setTitleActionbar(nameRoom + "-" + nameFloor);
			MainFragment mainFragment = MainFragment.newInstance(mFloor_id,
					mRoom_id, MainFragment.SCREEN_SCENE, nameRoom, nameFloor);
			mFragmentTransaction.replace(R.id.activity_main_content,
					mainFragment, "main").commit();
			btn_editScene
					.setBackgroundResource(R.drawable.img_editscene_selector);
			break;
		}
		case R.id.layout_actionbar_addScence: {
			// Room comes before floor in this call, and the screen is pushed on the back stack so
			// Back returns to this list.
			AddSceneFragmet sceneFragmet = AddSceneFragmet.newInstance(
					mRoom_id, mFloor_id, nameRoom, nameFloor, true);
			mFragmentTransaction.setCustomAnimations(
					R.animator.fragment_slide_left_enter,
					R.animator.fragment_slide_left_exit,
					R.animator.fragment_slide_right_enter,
					R.animator.fragment_slide_right_exit);
			mFragmentTransaction.replace(R.id.activity_main_content,
					sceneFragmet, "addSceneFragment");
			mFragmentTransaction.addToBackStack(null);
			mFragmentTransaction.commit();

			break;
		}
		case R.id.layout_actionbar_switch: {
			// Switches the shared action bar to device mode before showing the device screen. This
			// change is not added to the back stack.
			setButtonToDevice();
			isDeviceButton = true;
			setTitleActionbar(nameRoom + "-" + nameFloor);

			MainFragment mainFragment = MainFragment.newInstance(mFloor_id,
					mRoom_id, MainFragment.SCREEN_DEVICE, nameRoom, nameFloor);
			mFragmentTransaction.setCustomAnimations(
					R.animator.fragment_slide_left_enter,
					R.animator.fragment_slide_left_exit,
					R.animator.fragment_slide_right_enter,
					R.animator.fragment_slide_right_exit);
			mFragmentTransaction.replace(R.id.activity_main_content,
					mainFragment, "main");
			mFragmentTransaction.commit();
			btn_editScene
					.setBackgroundResource(R.drawable.img_editscene_selector);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Every id is followed by a comma, so [3, 7] becomes "3,7," and an empty array gives "".
	 */
	public static String convertIntArrayToString(int[] devID_array) {
		String res = "";
		for (int i = 0; i < devID_array.length; i++) {
			res = res + String.valueOf(devID_array[i]) + ",";
		}
		return res;
	}

	/**
	 * Reverses convertIntArrayToString. "3,7," splits to ["3","7"] because split drops trailing
	 * empty strings, giving [3, 7]. An empty string returns null, not an empty array, and a null
	 * argument makes split throw NullPointerException.
	 */
	public static int[] convertStringToIntArray(String string) {
		int[] res = null;
		if (!"".equals(string)) {
			String[] arr = string.split(",");
			res = new int[arr.length];
			for (int i = 0; i < arr.length; i++) {
				// Any part that is not a whole number makes parseInt throw NumberFormatException,
				// including the empty piece from a string like "3,,7".
				res[i] = Integer.parseInt(arr[i]);
			}
		}
		return res;
	}

	public static int[] convertArrayListToArray(ArrayList<Integer> arraylist) {
		int[] res = new int[arraylist.size()];

		for (int i = 0; i < arraylist.size(); i++) {
			// Unboxing a null element here throws NullPointerException.
			res[i] = arraylist.get(i);
		}
		return res;
	}
}
