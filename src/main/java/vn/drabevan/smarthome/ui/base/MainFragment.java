/*
 * Shows one room as a two-page ViewPager, a device page and a scene page, under an action bar
 * whose buttons change with the page. The arguments from newInstance are read in onCreate into the
 * room and floor ids and the static names. onCreateView then wires the action bar and pager and
 * creates the two child fragments, which are kept in static fields. The pager adapter hands out
 * those fields, and refreshData and the turn-all actions forward to them. A page change, from a
 * swipe or the switch button, swaps the visible buttons and reports the tab to the host activity,
 * which must implement OnTabSelectedListener.
 */
package vn.drabevan.smarthome.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ui.device.DeviceFragment;
import vn.drabevan.smarthome.ui.scene.AddSceneFragmet;
import vn.drabevan.smarthome.ui.scene.EditListSceneFragment;
import vn.drabevan.smarthome.ui.scene.SceneFragment;
import vn.drabevan.smarthome.ulti.Preference;

public class MainFragment extends BaseFragmentMain implements View.OnClickListener {
	public static final String TAG = "MainFragment";

	/**
	 * Page indexes in the ViewPager; SCREEN_TOTAL is the page count that getCount returns. They
	 * are static but not final.
	 */
	public static int SCREEN_DEVICE = 0;
	public static int SCREEN_SCENE = 1;
	public static int SCREEN_TOTAL = 2;

	private MainFragmentPagerAdapter mMainFragmentPagerAdapter;
	private ViewPager mViewPager;
	/**
	 * Static, so every MainFragment shares one pair. init_fragment overwrites them for each new
	 * view, and instantiateItem replaces them with whatever instance the fragment manager actually
	 * shows.
	 */
	private static DeviceFragment mDeviceFragment;
	private static SceneFragment mSceneFragment;

	public static final String POS = "pos";
	public static final String ROOM_ID = "room_id";
	public static final String FLOOR_ID = "floor_id";
	public static final String NAME_ROOM = "nameRoom";
	public static final String NAME_FLOOR = "namefloor";

	private int pos;
	/**
	 * True while the action bar shows the device buttons; the switch button reads it to choose
	 * which way to flip.
	 */
	protected Boolean isDeviceButton = true;
	/**
	 * Static, so every instance sees the names last set by onCreate, refreshData or
	 * onlyRefreshData.
	 */
	protected static String nameFloor;
	protected static String nameRoom;
	/**
	 * Toggles the edit-scene button between opening the scene edit list (true) and returning to
	 * the room view (false).
	 */
	protected boolean isPressableEditScene = true;

	private OnTabSelectedListener mOnTabSelectedListener;

	ImageButton acbar_home;
	Button btn_switch, btn_addScene;
	protected Button btn_editScene;
	Button btn_turnAlloff, btn_turnAllon;
	LinearLayout layoutActionbar;

	// Inner classes
	public interface OnTabSelectedListener {
		void onTabSelected(final TABS t);
	}

	public static enum TABS {
		SCENE, DEVICE
	};

	/**
	 * pos picks the starting page: SCREEN_SCENE (1) opens on scenes with scene buttons, and any
	 * other value opens on devices. The bundle keys are read back in onCreate.
	 */
	public static MainFragment newInstance(final int floor_id, final int room_id, final int pos, final String nameRoom, final String nameFloor) {
		MainFragment sMainFragment = new MainFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(FLOOR_ID, floor_id);
		bundle.putInt(ROOM_ID, room_id);
		bundle.putInt(POS, pos);
		bundle.putString(NAME_ROOM, nameRoom);
		bundle.putString(NAME_FLOOR, nameFloor);
		sMainFragment.setArguments(bundle);
		return sMainFragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the host activity does not implement OnTabSelectedListener.
		mOnTabSelectedListener = (OnTabSelectedListener) activity;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFloor_id = getArguments().getInt(FLOOR_ID);
		mRoom_id = getArguments().getInt(ROOM_ID);
		pos = getArguments().getInt(POS);
		nameFloor = getArguments().getString(NAME_FLOOR);
		nameRoom = getArguments().getString(NAME_ROOM);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs after onCreateView, so the turn-on and turn-off buttons already exist when their
		// texts are reset.
		changeLanguage();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);

		// Initiate Views
		init_view(v);
		// Initiate Fragments
		init_fragment(mFloor_id, mRoom_id);
		
		return v;
	}

	private void init_view(final View view) {
		// Do ActionBar stuff.
		setupActionBar(view);

		mViewPager = (ViewPager) view.findViewById(R.id.fragment_main_viewpager);
		mMainFragmentPagerAdapter = new MainFragmentPagerAdapter(getChildFragmentManager());

		mViewPager.setAdapter(mMainFragmentPagerAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		// The buttons follow pos and not the page actually shown, e.g. pos 1 gives scene buttons
		// and isDeviceButton false, while pos 0 or 5 gives device buttons.
		mViewPager.setCurrentItem(pos, true);

		if (pos == SCREEN_SCENE) {
			setButtonToScence();
			isDeviceButton = false;
		} else {
			setButtonToDevice();
			isDeviceButton = true;
		}

	}

	public void setupActionBar(final View view) {

		btn_switch = (Button) view.findViewById(R.id.layout_actionbar_switch);
		btn_switch.setOnClickListener(this);

		acbar_home = (ImageButton) view.findViewById(R.id.layout_actionbar_home);
		// On a tablet layout the home button is hidden and gets no listener, so the home case in
		// onClick cannot fire there.
		if (MainActivity.isTabletTab()) {

			acbar_home.setVisibility(View.GONE);
		} else {
			acbar_home.setOnClickListener(this);
		}

		// Actions
		btn_turnAlloff = (Button) view.findViewById(R.id.layout_actionbar_turnoff);
		btn_turnAlloff.setOnClickListener(this);
		btn_turnAllon = (Button) view.findViewById(R.id.layout_actionbar_turnon);
		btn_turnAllon.setOnClickListener(this);
		btn_addScene = (Button) view.findViewById(R.id.layout_actionbar_addScence);
		btn_addScene.setOnClickListener(this);
		btn_editScene = (Button) view.findViewById(R.id.layout_actionbar_editScence);
		btn_editScene.setOnClickListener(this);

		titleActionbar = (TextView) view.findViewById(R.id.layout_actionbar_title);
		// The title is the room name, a dash and the floor name, e.g. "Kitchen-Ground".
		setTitleActionbar(nameRoom + "-" + nameFloor);

	}

	private void changeLanguage() {
		// The locale is applied first so the string resources read next come out in the stored
		// language.
		Config.configLanguage(getActivity().getBaseContext(), Preference.getLanguage(getActivity().getApplicationContext()));
		btn_turnAllon.setText(R.string.txt_btn_Turn_on);
		btn_turnAlloff.setText(R.string.txt_btn_Turn_off);
	}

	TextView titleActionbar;

	public void setTitleActionbar(final String string) {
		titleActionbar.setText(string);
	}

	public void setButtonToScence() {
		// Only the two known language values change the switch image. For any other value the old
		// background stays, but the button visibility still switches.
		if (Preference.getLanguage(getActivity().getApplicationContext()) == Config.LANGUAGE_VIETNAM) {
			btn_switch.setBackgroundResource(R.drawable.img_switch_canh);

		} else if (Preference.getLanguage(getActivity().getApplicationContext()) == Config.LANGUAGE_ENGLISH) {
			btn_switch.setBackgroundResource(R.drawable.img_switch_canh_en);
		}

		btn_turnAlloff.setVisibility(View.GONE);
		btn_turnAllon.setVisibility(View.GONE);
		btn_addScene.setVisibility(View.VISIBLE);
		btn_editScene.setVisibility(View.VISIBLE);

		// Set here as well, so swipes handled by onPageSelected keep the switch button logic in
		// step with the page.
		isDeviceButton = false;
	}

	public void setButtonToDevice() {
		if (Preference.getLanguage(getActivity().getApplicationContext()) == Config.LANGUAGE_VIETNAM) {
			btn_switch.setBackgroundResource(R.drawable.img_switch_dev);

		} else if (Preference.getLanguage(getActivity().getApplicationContext()) == Config.LANGUAGE_ENGLISH) {
			btn_switch.setBackgroundResource(R.drawable.img_switch_dev_en);
		}
		btn_turnAlloff.setVisibility(View.VISIBLE);
		btn_turnAllon.setVisibility(View.VISIBLE);
		btn_addScene.setVisibility(View.GONE);
		btn_editScene.setVisibility(View.GONE);

		isDeviceButton = true;
	}

	/**
	 * Builds fresh child fragments from the given ids and the current static names, replacing
	 * whatever the static fields held.
	 */
	public void init_fragment(final int floor_id, final int room_id) {

		mDeviceFragment = DeviceFragment.newInstance(floor_id, room_id, nameRoom, nameFloor);
		mSceneFragment = SceneFragment.newInstance(floor_id, room_id, nameRoom, nameFloor);
	}

	/***
	 * Used to implement FragmentPagerAdapter for MainFragment ViewPager Object
	 * 
	 */
	private static class MainFragmentPagerAdapter extends FragmentPagerAdapter {

		// Constructor
		public MainFragmentPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			Fragment mFragment;
			// Position 1 gives the scene fragment and every other position the device fragment.
			if (position == SCREEN_SCENE) {
				mFragment = mSceneFragment;
			}
			else {
				mFragment = mDeviceFragment;
			}
			return mFragment;
		}

		/**
		 * A page that the fragment manager kept or restored is shown instead of the one getItem
		 * gives, so the static fields follow the page that is shown.
		 */
		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			Fragment mFragment = (Fragment) super.instantiateItem(container, position);
			if (position == SCREEN_SCENE) {
				mSceneFragment = (SceneFragment) mFragment;
			}
			else {
				mDeviceFragment = (DeviceFragment) mFragment;
			}
			return mFragment;
		}

		@Override
		public int getCount() {
			// Always 2 pages.
			return SCREEN_TOTAL;
		}
	}

	// ViewPager.OnPageChangeListener
	public ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(final int state) {

		}

		@Override
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(final int position) {
			// Handle page selection here.
			if (SCREEN_SCENE == position) {
				mOnTabSelectedListener.onTabSelected(TABS.SCENE);
				setButtonToScence();
			}
			else if (SCREEN_DEVICE == position) {
				mOnTabSelectedListener.onTabSelected(TABS.DEVICE);
				setButtonToDevice();
			}
		}

	};

	@Override
	public void refreshData(final int floor_id, final int room_id, final String nameRoom, final String nameFloor) {
		mFloor_id = floor_id;
		mRoom_id = room_id;
		MainFragment.nameRoom = nameRoom;
		MainFragment.nameFloor = nameFloor;
		mDeviceFragment.refreshData(floor_id, room_id, nameRoom, nameFloor);
		mSceneFragment.refreshData(floor_id, room_id, nameRoom, nameFloor);
		mViewPager.setCurrentItem(SCREEN_DEVICE, true);
		setTitleActionbar(nameRoom + "-" + nameFloor);
	}

	/**
	 * Same as refreshData but leaves the pager on its current page.
	 */
	public void onlyRefreshData(final int floor_id, final int room_id, final String nameRoom, final String nameFloor) {
		mFloor_id = floor_id;
		mRoom_id = room_id;
		MainFragment.nameRoom = nameRoom;
		MainFragment.nameFloor = nameFloor;
		mDeviceFragment.refreshData(floor_id, room_id, nameRoom, nameFloor);
		mSceneFragment.refreshData(floor_id, room_id, nameRoom, nameFloor);
		setTitleActionbar(nameRoom + "-" + nameFloor);
	}

	public void switchFragment(final boolean isFragmentDevice) {
		if (isFragmentDevice) {
			mViewPager.setCurrentItem(SCREEN_DEVICE, true);
		}
		else {
			mViewPager.setCurrentItem(SCREEN_SCENE, true);
		}
	}

	/**
	 * Both turn-all actions act only through the device fragment, with the given room id.
	 */
	public void turnAllOffOnRoom(final int room_id) {
		mDeviceFragment.turnAllOffOnRoom(room_id);
	}

	public void turnAllOnOnRoom(final int room_id) {
		mDeviceFragment.turnAllOnOnRoom(room_id);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(final View v) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		if (Config.isVibrate) {
			new VibrateThread(getActivity().getApplicationContext()).start();
		}
		switch (v.getId()) {

		case R.id.layout_actionbar_home:
			((SlidingFragmentActivity) getActivity()).getSlidingMenu().showMenu(true);
			break;

		case R.id.layout_actionbar_switch:
			// Flips the flag and the page together. The resulting onPageSelected then sets the
			// same buttons a second time.
			if (isDeviceButton) {
				setButtonToScence();
				isDeviceButton = false;
				switchFragment(isDeviceButton);

			}
			else {
				setButtonToDevice();
				isDeviceButton = true;
				switchFragment(isDeviceButton);

			}
			break;

		case R.id.layout_actionbar_addScence:
			// Passes the room id before the floor id, the reverse of the order used for
			// MainFragment.newInstance.
			AddSceneFragmet addSceneFragmet = AddSceneFragmet.newInstance(mRoom_id, mFloor_id, nameRoom, nameFloor, false);
			transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter,
					R.animator.fragment_slide_right_exit);
			// Replaces the whole main content area under the tag "addSceneFragment" without adding
			// to the back stack.
			transaction.replace(R.id.activity_main_content, addSceneFragmet, "addSceneFragment");
			transaction.commit();
			break;

		case R.id.layout_actionbar_turnoff:
			turnAllOffOnRoom(mRoom_id);
			break;

		case R.id.layout_actionbar_editScence:
			// The first press shows the scene edit list, reusing any fragment tagged
			// "SceneFragment" after refreshing it, and turns the button into an OK image. The
			// second press swaps the room view back in.
			if (isPressableEditScene) {
				EditListSceneFragment editFragment = (EditListSceneFragment) fm.findFragmentByTag("SceneFragment");
				if (editFragment == null) {
					editFragment = EditListSceneFragment.newInstance(mFloor_id, mRoom_id, nameRoom, nameFloor);
				}
				else {
					editFragment.refreshData(mFloor_id, mRoom_id, nameRoom, nameFloor);

				}

				transaction.replace(R.id.activity_main_content, editFragment, "SceneFragment").commit();
				isPressableEditScene = false;
				btn_editScene.setBackgroundResource(R.drawable.img_ok);

			}
			else {
				setTitleActionbar(nameRoom + "-" + nameFloor);

				// A reused "main" fragment is refreshed, and refreshData moves it to the device
				// page. A new one starts on the scene page because it is created with
				// SCREEN_SCENE.
				MainFragment mainFragment = (MainFragment) fm.findFragmentByTag("main");
				if (mainFragment == null) {
					mainFragment = newInstance(mFloor_id, mRoom_id, SCREEN_SCENE, nameRoom, nameFloor);
				}
				else {
					mainFragment.refreshData(mFloor_id, mRoom_id, nameRoom, nameFloor);
				}

				transaction.replace(R.id.activity_main_content, mainFragment, "main").commit();
				btn_editScene.setBackgroundResource(R.drawable.img_editscene_selector);
				isPressableEditScene = true;
			}
			break;

		case R.id.layout_actionbar_turnon:
			turnAllOnOnRoom(mRoom_id);
			break;

		default:
			break;
		}
	}
	
	public interface ShowMenuListener {
		void showMenu();
	}
}
