/*
 * Hosts the main screen on a SlidingMenu activity and ends the app's background work when it
 * closes for good. onCreate picks the layout: if the tablet menu pane exists, the menu fragment
 * goes there and the sliding menu is locked open; otherwise the menu sits behind the content and
 * opens by sliding. On a fresh start, setHomeScreen reads the first floor and its first room from
 * the content provider and shows or refreshes the MainFragment tagged "main"; later menu picks
 * arrive through onFloorRoomClick. The current floor, room and their names live in static fields
 * that other classes can read. Back asks for confirmation before finishing.
 */
package vn.drabevan.smarthome.ui.base;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.io.database.TBL_Floor;
import vn.drabevan.smarthome.io.database.TBL_Room;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.provider.SmartHomeProvider;
import vn.drabevan.smarthome.service.ReceiveDataThread;
import vn.drabevan.smarthome.service.SmartHomeService;
import vn.drabevan.smarthome.service.TransmitThread;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ui.login.LoginActivity;
import vn.drabevan.smarthome.ui.setting.SettingFragment;
import vn.drabevan.smarthome.ulti.LogUltis;
import vn.drabevan.smarthome.ulti.Preference;

public class MainActivity extends SlidingFragmentActivity implements MenuFragment.OnFloorRoomClickListener,
        MainFragment.OnTabSelectedListener, SettingFragment.SettingFragmentOnListenerInterface {

    public static final String STRING_ANOTHER_REQUEST = "another_request";
    public static final int ADD_SCENE_REQUEST = 1;
    public static final int EDIT_SCENE_REQUEST = 2;
    public static final int SETTING_REQUEST = 3;
    public static final int ANOTHER_REQUEST = 4;
    public static final String CONFIGING_LANGUAGE = "configing language";
    /**
     * Values kept in mCurrentTab and saved under KEY_CURRENT_TAB across recreation.
     */
    private static final int TAB_DEVICE = 0;
    private static final int TAB_SCENE = 1;
    private static final String KEY_CURRENT_TAB = "key_current_tab";
    private static final String TAG = "MainActivity";
    /**
     * Current selection, static so it outlives this instance; written by setHomeScreen and
     * onFloorRoomClick and passed to MainFragment. Ids start at 0 and names at null before any
     * data is read.
     */
    public static int mFloorId;
    public static int mRoomId = 0;
    public static String nameRoom = null;
    public static String nameFloor = null;
    /**
     * Set to true in onCreate when the layout has the tablet menu pane; read through
     * isTabletTab().
     */
    private static boolean isTabletTab = false;
    InputStream is;
    OutputStream os;
    SlidingMenu slidingMenu;
    int mCurrentTab = 0;
    boolean isPressableEditScene = true;
    boolean isEnterAdddScene = false;
    boolean isEnterEditScene = false;
    boolean isAnotherActivity = false;
    Socket socket = null;
    boolean isUserRestart = false;

    public static boolean isTabletTab() {
        return isTabletTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before any layout is inflated, so inflated text follows
        // it.
        Config.configLanguage(getBaseContext(), Preference.getLanguage(getApplicationContext()));
        if (savedInstanceState != null) {
            mCurrentTab = savedInstanceState.getInt(KEY_CURRENT_TAB);
        }

        // A launch intent with "finish" set to true closes this activity and opens LoginActivity
        // instead of building the UI.
        boolean isUserRestart  = getIntent().getBooleanExtra("finish", false);
        if(isUserRestart){
            finish();
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        }else{
            setContentView(R.layout.activity_main);
            // create menu fragment
            if (findViewById(R.id.activity_main_menu_content) != null) {
                // The tablet layout is recognised by the presence of the menu pane, and the menu
                // fragment is placed there.
                setupMenuForTable();
                isTabletTab = true;
                setBehindContentView(R.layout.activity_main_behind);
                slidingMenu = getSlidingMenu();
                // Sliding and touch gestures are turned off so the menu cannot be dragged away on
                // a tablet.
                slidingMenu.setSlidingEnabled(false);
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                // customise the SlidingMenu
                getSlidingMenu().showMenu(true);
            } else {
                setBehindContentView(R.layout.activity_main_behind);
                slidingMenu = getSlidingMenu();
                // Phone layout: the menu fragment goes into the behind view, which is reached by
                // sliding.
                setupSlidingMenu(slidingMenu);
                setupMenuForMobile();
            }

            // A recreated activity (a rotation, say) gets its fragments back from the saved state, views not yet made.
            if (savedInstanceState == null)
                setHomeScreen(false);

            // Runs on every build of the UI, whether the state was restored or not; the result is
            // ignored.
            getApplicationContext().getContentResolver().delete(SmartHomeProvider.BIND_SERVICE_URI, null, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume so a vibration setting changed elsewhere applies to the
        // back-press dialog.
        Config.isVibrate = Preference.getVibrate(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB, mCurrentTab);
    }

    private void setupSlidingMenu(SlidingMenu slideMenu) {
        slideMenu.setBehindOffsetRes(R.dimen.sliding_behind_offset);
        slideMenu.setShadowWidthRes(R.dimen.sliding_shadow_width);
        slideMenu.setFadeDegree(1.0f);
    }

    /**
     * set menu for tablet
     */
    private void setupMenuForTable() {
        MenuFragment menuFragment = new MenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_menu_content, menuFragment, "menu")
                .commit();
    }

    private void setupMenuForMobile() {
        MenuFragment menuFragment = new MenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_behind_content, menuFragment, "menu")
                .commit();
    }
    /**
     * Selects the first floor by "stt" order, then the first room of that floor, and shows that
     * room. For example, if the first floor has _id 3, the room query runs with selection
     * "Room.floor_id=?" and argument "3". An empty table leaves the previous static values in
     * place, so with no floors the room query uses the old mFloorId, which is 0 on a first start.
     */
    private void setHomeScreen(boolean isSceneFragment) {

        // get data table floor
        String[] projectionFloor = {"_id", "name"};

        Cursor cursor = getContentResolver().query(TBL_Floor.CONTENT_URI_FLOOR, projectionFloor, null, null,
                "stt");
        // moveToFirst is needed before reading a row; the getCount check keeps an empty cursor
        // from being read.
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            mFloorId = cursor.getInt(cursor.getColumnIndex("_id"));
            nameFloor = cursor.getString(cursor.getColumnIndex("name"));
        }
        if (cursor != null)
            cursor.close();

        // get data table room
        String[] projectionRoom = {"_id", "name"};
        String selection = "Room.floor_id=?";
        String[] selectionArgs = {"" + mFloorId};
        cursor = getContentResolver().query(TBL_Room.CONTENT_URI_ROOM, projectionRoom, selection, selectionArgs,
                "stt");
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            mRoomId = cursor.getInt(cursor.getColumnIndex("_id"));
            nameRoom = cursor.getString(cursor.getColumnIndex("name"));
        }
        if (cursor != null)
            cursor.close();

        // Find if the previous MainFragment is exist or not
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("main");
        if (mainFragment == null) {

            // A scene start opens the fragment on the scene screen and switches its button;
            // otherwise it opens on devices.
            if (isSceneFragment) {
                mainFragment = MainFragment.newInstance(mFloorId, mRoomId, MainFragment.SCREEN_SCENE, nameRoom,
                        nameFloor);
                mainFragment.setButtonToScence();
            } else {
                mainFragment = MainFragment.newInstance(mFloorId, mRoomId, MainFragment.SCREEN_DEVICE, nameRoom,
                        nameFloor);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The "main" tag is what both this method and onFloorRoomClick look up to reuse the
            // fragment.
            transaction.replace(R.id.activity_main_content, mainFragment, "main");
            transaction.commit();

        } else {
            // An existing fragment is reused: its data is refreshed, and switchFragment(true)
            // selects devices while false selects scenes.
            mainFragment.onlyRefreshData(mFloorId, mRoomId, nameRoom, nameFloor);
            if (isSceneFragment)
                mainFragment.switchFragment(false);
            else
                mainFragment.switchFragment(true);
        }
    }

    @Override
    public void onFloorRoomClick(int floor_id, int room_id, String floor_name, String room_name) {
        LogUltis.i(TAG, "Floor id=[" + floor_id + " vs room_id=[" + room_id);
        // The static selection is updated first so the fragment created or refreshed below, and
        // any other reader, sees the same room.
        mRoomId = room_id;
        mFloorId = floor_id;
        nameRoom = room_name;
        nameFloor = floor_name;

        // Find if the previous MainFragment is exist or not
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("main");
        if (mainFragment == null) {
            mainFragment = MainFragment.newInstance(floor_id, room_id, MainFragment.SCREEN_DEVICE, nameRoom, nameFloor);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content, mainFragment, "main")
                    .commit();

        } else {
            mainFragment.onlyRefreshData(mFloorId, mRoomId, nameRoom, nameFloor);
            // The title is room then floor: room "Kitchen" on floor "Floor 1" gives "Kitchen-Floor
            // 1".
            mainFragment.setTitleActionbar(room_name + "-" + floor_name);
        }
        // Brings the content to the front so the phone menu closes after a pick.
        getSlidingMenu().showContent(true);
    }

    public void toggleSlidingMenu(boolean show) {
        getSlidingMenu().showContent(show);
    }

    @Override
    public void onTabSelected(MainFragment.TABS tab) {
        // Tabs other than DEVICE and SCENE leave mCurrentTab unchanged.
        if (tab == MainFragment.TABS.DEVICE)
            mCurrentTab = TAB_DEVICE;

        else if (tab == MainFragment.TABS.SCENE)
            mCurrentTab = TAB_SCENE;

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unless the activity is only recreated for a configuration change, tells the provider the
        // app is ending, stops the service, then ends the receive and transmit threads. The
        // stopService result is only logged.
        if (isChangingConfigurations())
            return;
        getApplicationContext().getContentResolver().update(SmartHomeProvider.END_APPLICATION_URI, null, null, null);
        Log.d("Stop service", "" + stopService(new Intent(getApplicationContext(), SmartHomeService.class)));
        // ReceiveDataThread is ended before TransmitThread, whose End() closes the shared LumiHome
        // streams and socket.
        ReceiveDataThread.End();
        TransmitThread.End();
        Log.e("Destroy", "Destroy");
    }

    @Override
    public void onBackPressed() {

        // Exit needs confirmation: OK finishes the activity, which leads to the teardown in
        // onDestroy. When vibration is enabled, each answer and the opening of the dialog give a
        // short vibration.
        DialogLumi.showAlertDialogBoth(MainActivity.this, new DialogInterfaceLumi() {

            @Override
            public void OnClickOk() {

                if (Config.isVibrate) {
                    (new VibrateThread(getApplicationContext())).start();
                }
                finish();
            }

            @Override
            public void OnClickCancel() {

                if (Config.isVibrate) {
                    (new VibrateThread(getApplicationContext())).start();
                }
            }
        }, getString(R.string.txt_Announcement), getString(R.string.txt_Announcement_exit));
        if (Config.isVibrate) {
            (new VibrateThread(getApplicationContext())).start();
        }

    }

    @Override
    public void settingOnListener() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        MenuFragment menuFragment = (MenuFragment) fragmentManager.findFragmentByTag("menu");
        if (menuFragment == null) {
            fragmentManager.beginTransaction().replace(R.id.activity_main_menu_content, menuFragment, "menu")
                    .commit();
        }
        // Asks the menu fragment to apply the language change.
        menuFragment.changeLanguage();
    }
}
