/*
 * Builds the sliding side menu: an expandable list with floors as groups and their rooms as
 * children, a greeting title and a settings button. A CursorLoader loads every floor ordered by
 * stt into MenuAdapter's group cursor. For each floor the adapter queries that floor's rooms
 * synchronously itself. Tapping a room hands the floor and room ids and names to the host
 * activity, which must implement OnFloorRoomClickListener. onResume copies the vibrate setting and
 * the language into Config, and the click handlers read that vibrate setting.
 */
package vn.drabevan.smarthome.ui.base;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.io.database.TBL_Floor;
import vn.drabevan.smarthome.io.database.TBL_Room;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ui.setting.SettingFragment;
import vn.drabevan.smarthome.ulti.LogUltis;
import vn.drabevan.smarthome.ulti.Preference;

public class MenuFragment extends BaseFragmentMain implements
		LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = "MenuFragment";

	public static interface OnFloorRoomClickListener {
		void onFloorRoomClick(int floorId, int roomId, String nameFloor, String nameRoom);
	}

	/**
	 * The floor loader's id. onLoaderReset treats any other id as a group position whose children
	 * cursor is cleared.
	 */
	public static final int GROUPEXPANDABLELIST_LOADER_ID = 0;
	private ExpandableListView mExpandableListView;
	private MenuAdapter mMenuAdapter;
	private OnFloorRoomClickListener mOnFloorRoomClickListener;
	private ImageButton mSetting;

	private TextView mtxtTitle;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Setup callbacks
		mOnFloorRoomClickListener = (OnFloorRoomClickListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Config.isVibrate is a global that every click handler here checks before starting a
		// VibrateThread.
		Config.isVibrate = Preference.getVibrate(getActivity());
		changeLanguage();
	
	}

	public void changeLanguage() {
		Config.configLanguage(getActivity(), Preference.getLanguage(getActivity()));
		// Rebuilt after the locale change so the greeting, followed by a space and the stored UID,
		// appears in the chosen language.
		mtxtTitle.setText(getString(R.string.txt_title_hello)+" "
				+ Preference.getUID(getActivity()));
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_menu, container, false);
		// Initiate Views
		init_view(v);
		// Kick start
		init_loadData();
		
		return v;
	}

	private void init_view(View v) {
		mtxtTitle = (TextView) v.findViewById(R.id.fragment_menu_txt_title);
		mSetting = (ImageButton) v.findViewById(R.id.fragment_menu_setting);
		mSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Config.isVibrate) {
					new VibrateThread(getActivity()
							.getApplicationContext()).start();
				}
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				// The current room and floor come from MainActivity's static fields, with the room
				// id passed first.
				SettingFragment settingFragment = SettingFragment
						.newInstance(MainActivity.mRoomId,
								MainActivity.mFloorId,
								MainActivity.nameRoom, MainActivity.nameFloor);
				transaction.setCustomAnimations(
						R.animator.fragment_slide_left_enter,
						R.animator.fragment_slide_left_exit,
						R.animator.fragment_slide_right_enter,
						R.animator.fragment_slide_right_exit);
				transaction.replace(R.id.activity_main_content,
						settingFragment, "addScheduleFragment");
				transaction.commit();
				// A failed cast or call is only printed, so the settings screen still opens even
				// if the menu does not close.
				try {
					MainActivity activity = ((MainActivity) getActivity());
					if (activity != null) {
						activity.toggleSlidingMenu(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Initiate ExpandableListView
		mExpandableListView = (ExpandableListView) v
				.findViewById(R.id.fragment_menu_expand_listview);
		// Single choice mode keeps at most one room row checked.
		mExpandableListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		// Starts with no group cursor; onLoadFinished supplies the floors.
		mMenuAdapter = new MenuAdapter(null, getActivity());
		mExpandableListView.setAdapter(mMenuAdapter);

		// Bind to ChildClick
		mExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						if (Config.isVibrate) {
							new VibrateThread(getActivity()
									.getApplicationContext()).start();
						}
						// Converts the group and child position to a flat index counting every
						// visible row above it. For example, with group 0 expanded with 2 rooms,
						// child 0 of group 1 is flat index 4 (group 0 is 0, its rooms 1 and 2,
						// group 1 is 3).
						long packedPosition = ExpandableListView
								.getPackedPositionForChild(groupPosition,
										childPosition);
						int index = parent.getFlatListPosition(packedPosition);
						parent.setItemChecked(index, true);
						// The adapter returns cursors positioned on the tapped floor and room
						// rows, which are read by their "_id" and "name" columns.
						Cursor cursorFloor = mMenuAdapter
								.getGroup(groupPosition);
						Cursor cursorRoom = mMenuAdapter.getChild(
								groupPosition, childPosition);
						int floor_id = cursorFloor.getInt(cursorFloor
								.getColumnIndex("_id"));
						String floor_name = cursorFloor.getString(cursorFloor
								.getColumnIndex("name"));
						int room_id = cursorRoom.getInt(cursorRoom
								.getColumnIndex("_id"));
						String room_name = cursorRoom.getString(cursorRoom
								.getColumnIndex("name"));

						mOnFloorRoomClickListener.onFloorRoomClick(floor_id,
								room_id, floor_name, room_name);
						return true;
					}
				});

		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						if (Config.isVibrate) {
							new VibrateThread(getActivity()
									.getApplicationContext()).start();
						}
						// Consuming every group click stops taps from collapsing floors, so all
						// floors stay expanded as onLoadFinished left them.
						return true;
					}
				});

		mtxtTitle.setText(getString(R.string.txt_title_hello)+" "+ Preference.getUID(getActivity()));
	}

	private void init_loadData() {
		// initLoader reuses an existing loader with id 0 if one is alive, and otherwise calls
		// onCreateLoader.
		getLoaderManager().initLoader(GROUPEXPANDABLELIST_LOADER_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Retrieve all the floors
		return new CursorLoader(getActivity(),
				TBL_Floor.CONTENT_URI_FLOOR, null, null, null, "stt ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		LogUltis.i(TAG,"Load MenuFragment finish, rows=" + data.getCount());

		int loaderID = loader.getId();

		switch (loaderID) {
		case GROUPEXPANDABLELIST_LOADER_ID:
			// Pass the new cursor to the adapter
			mMenuAdapter.setGroupCursor(data);
			
			// Expands every floor whenever a new floor cursor arrives, since group taps cannot
			// expand them.
			for (int i = 0; i < mMenuAdapter.getGroupCount(); i++) {
				mExpandableListView.expandGroup(i);
			}
			// Flat position 1 is the first room of the first floor, provided that floor has at
			// least one room.
			mExpandableListView.setItemChecked(1, true);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int loaderID = loader.getId();
		if (loaderID != GROUPEXPANDABLELIST_LOADER_ID) {
			try {
				mMenuAdapter.setChildrenCursor(loaderID, null);
			} catch (NullPointerException e) {
				Log.w("TAG",
						"Adapter expired, try again on the next query: "
								+ e.getMessage());
			}
		} else {
			// Dropping the group cursor lets the adapter release the floor data the loader is
			// about to close.
			mMenuAdapter.setGroupCursor(null);
		}
	}

	@Override
	public void refreshData(int floor_id, int room_id, String nameRoom,
			String nameFloor) {
		
	}

	/* private inner classes */
	private static class MenuAdapter extends CursorTreeAdapter {
		private Context mContext;

		public MenuAdapter(Cursor cursor, Context context) {
			super(cursor, context);
			mContext = context;
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor,
				boolean isLastChild) {
			TextView name = (TextView) view
					.findViewById(R.id.item_expandablelistview_item_txt);
			name.setText(cursor.getString(cursor
					.getColumnIndex("name")));
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor,
				boolean isExpanded) {
			// With a single floor its header is made invisible (still taking its space), so the
			// menu reads as a plain room list.
			if (getGroupCount() == 1) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setBackgroundResource(R.color.greenActionbar);
				TextView name = (TextView) view
						.findViewById(R.id.item_expandablelistview_groupview_txt);
				name.setText(cursor.getString(cursor
						.getColumnIndex("name")));
			}

		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			int idColumn = groupCursor.getColumnIndex("_id");
			int groupId = groupCursor.getInt(idColumn);

			// Return a cursor over the rooms of this floor
			Uri uri = TBL_Room.CONTENT_URI_ROOM;

			String selection = "floor_id=?";
			String[] selectArgs = new String[] { groupId + "" };

			CursorLoader loader = new CursorLoader(mContext, uri, null,
					selection, selectArgs, "stt ASC");
			Cursor cursor = null;
			try {
				cursor = loader.loadInBackground();
				Log.e(TAG, "childCursor " + cursor.getCount());
				
				cursor.moveToFirst();
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e));
			}

			return cursor;
		}

		@Override
		protected View newChildView(Context context, Cursor cursor,
				boolean isLastChild, ViewGroup parent) {
			// Inflated with no parent, so the list item root's layout parameters are not applied
			// from a parent.
			return View.inflate(context,
					R.layout.item_expandablelistview_item, null);
		}

		@Override
		protected View newGroupView(Context context, Cursor cursor,
				boolean isExpanded, ViewGroup parent) {

			return View.inflate(context,
					R.layout.item_expandablelistview_groupview, null);
		}

	};
}
