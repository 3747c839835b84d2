/*
 * Builds a screen for creating a scene. It takes room and floor ids and names from its arguments
 * and loads that room's devices through a loader. On save it splits the selected devices into RGB
 * and other devices and writes their ids and states, with the schedule time, mode, name and repeat
 * mask, through a ContentResolver update. It then shows a progress dialog that cannot be cancelled
 * and waits for a success, failure or overload broadcast. The type flag picks the way back for
 * both the back button and a successful save: it either pops the back stack or replaces the
 * content with the main scene list.
 */
package vn.drabevan.smarthome.ui.scene;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.ui.base.MainFragment;
import vn.drabevan.smarthome.ulti.ChangeFont;

public class AddSceneFragmet extends AbstractSceneFragment {
    public static final String ADD_SCENE_FRAGMENT = "addSceneFragment";
    private static final int LOADER_ID = 69;

    /**
     * With false, leaving the screen builds a new MainFragment on the scene screen; with true, it
     * pops the back stack to the screen that opened this one.
     */
    public static final boolean TYPE_MAIN_FRAGMENT = false; //main list scene
    public static final boolean TYPE_EDIT_LIST_FRAGMENT = true;

    public boolean type = TYPE_MAIN_FRAGMENT;

    /**
     * The bundle keys must match the ones onCreate reads, including the lowercase "namefloor" and
     * "type_forward", or onCreate gets default values.
     */
    public static AddSceneFragmet newInstance(int roomId, int floorId, String nameRoom, String nameFloor,
                                              boolean type) {
        AddSceneFragmet addSceneFragment = new AddSceneFragmet();
        Bundle bundle = new Bundle();
        bundle.putInt("floor_id", floorId);
        bundle.putInt("room_id", roomId);
        bundle.putString("nameRoom", nameRoom);
        bundle.putString("namefloor", nameFloor);
        bundle.putBoolean("type_forward", type);
        addSceneFragment.setArguments(bundle);
        return addSceneFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFloor_id = getArguments().getInt("floor_id");
        mRoom_id = getArguments().getInt("room_id");
        nameRoom = getArguments().getString("nameRoom");
        nameFloor = getArguments().getString("namefloor");
        type = getArguments().getBoolean("type_forward");

        // The old hour and minute start at the current system time, and the repeat mask starts
        // with all eight bits set (255).
        mOldHour = getTimeSytem().getHour();
        mOldMinute = getTimeSytem().getMinute();
        repeatByte = 0b11111111;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // set on click
        btnBack = (Button) view.findViewById(R.id.actionbar_setting_activity_back);
        // Both branches use the activity's support FragmentManager, so the fragment must be
        // attached when the button is pressed.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fm.popBackStack();
                } else {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // MainFragment.newInstance takes floor before room, which is the reverse of
                    // this class's newInstance.
                    MainFragment mainFragment = MainFragment.newInstance(mFloor_id, mRoom_id,
                            MainFragment.SCREEN_SCENE, nameRoom, nameFloor);
                    fragmentTransaction.replace(R.id.activity_main_content, mainFragment, "main").commit();
                }
            }
        });
        return view;
    }

    @Override
    public void startLoadDeviceList(LoaderManager.LoaderCallbacks<Device[]> loaderCallback) {
        // EXTRA_TYPE set to TYPE_CREATE, together with the current floor and room, tells the
        // loader what list to build.
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, TYPE_CREATE);
        bundle.putInt("floor_id", mFloor_id);
        bundle.putInt("room_id", mRoom_id);
        // restartLoader drops any earlier loader with this id, so each call loads with the current
        // room and floor. forceLoad starts the load right away.
        getLoaderManager().restartLoader(LOADER_ID, bundle, loaderCallback).forceLoad();
    }

    @Override
    public void saveScene() {
        // get data
        Device[] devices = mDeviceListAdapter.getDevices();
        ArrayList<Device> normalDevices = new ArrayList<Device>();
        ArrayList<Device> RGBs = new ArrayList<Device>();

        // Unselected devices are skipped. Example: selected device 3 (normal) and device 5 (RGB)
        // give normalDevices [3] and RGBs [5].
        for (int i = 0; i < devices.length; i++) {
            if (devices[i].isSelected()) {
                // type 7 is an RGB light
                if (devices[i].getType_id() == Device.DEVICE_TYPE_RGB) {
                    RGBs.add(devices[i]);
                } else {
                    normalDevices.add(devices[i]);
                }
            }
        }

        // The id and state arrays are parallel: the state at index i belongs to the device id at
        // index i. An empty selection gives empty arrays.
        int[] normalDevicesID = new int[normalDevices.size()];
        int[] normalDevicesState = new int[normalDevices.size()];

        for (int i = 0; i < normalDevices.size(); i++) {
            normalDevicesID[i] = normalDevices.get(i).getId();
            // Normal devices store their state value, while RGB devices below store getRGB(), so
            // each group gets its own state format.
            normalDevicesState[i] = normalDevices.get(i).getDeviceState().getValue();
        }

        int[] RGBsID = new int[RGBs.size()];
        int[] RGBsState = new int[RGBs.size()];

        for (int i = 0; i < RGBs.size(); i++) {
            RGBsID[i] = RGBs.get(i).getId();
            RGBsState[i] = RGBs.get(i).getDeviceState().getRGB();
        }
        // save data
        ContentValues contentValues = new ContentValues();
        // The name is read from the edit text at save time and kept in newSceneName.
        newSceneName = mEdtName.getText().toString();
        contentValues.put("hour", mCurrentHour);
        contentValues.put("minute", mCurrentMinute);
        // The scene mode is 1 when the schedule toggle is on and 0 otherwise.
        contentValues.put("Scene mode", tgbSchedule.isChecked() ? 1 : 0);
        contentValues.put("Scene Name", newSceneName);
        // Only the room id is written; the floor id is kept for loading and navigation.
        contentValues.put("Room ID", mRoom_id);
        contentValues.put("Normal Devices ID", convertIntArrayToString(normalDevicesID));
        contentValues.put("Normal Devices State", convertIntArrayToString(normalDevicesState));
        contentValues.put("RGBs ID", convertIntArrayToString(RGBsID));
        contentValues.put("RGBs State", convertIntArrayToString(RGBsState));
        contentValues.put("Repeat Byte", repeatByte);

        ContentResolver contentResolver = getActivity().getApplicationContext().getContentResolver();
        // The create request goes through the provider's create-scene URI with no selection. The
        // answer comes back later as a broadcast, not as this call's return value.
        contentResolver.update(TBL_Scene.CONTENT_URI_CREATE_SCENE, contentValues, null, null);

        // The dialog is kept in the shared dialog field so code outside this method can close it.
        dialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        dialog.setMessage(getString(R.string.txt_saving_scene_in_HC));
        // The dialog cannot be dismissed by the user, so only the receiver, or onDestroy, closes it.
        dialog.setCancelable(false);
        dialog.show();
        final ChangeFont changeFont = new ChangeFont(getActivity().getApplicationContext());
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        // The font call needs the dialog's message view, so it must run after show().
        changeFont.changeFontTextView(textView, R.string.txt_saving_scene_in_HC, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY,
                getResources().getColor(R.color.greenActionbar));

        AddSceneReceiver mAddSceneReceiver = new AddSceneReceiver(dialog);
        // The receiver is also kept in the shared receiver field, so code outside this method can
        // reach it.
        receiver = mAddSceneReceiver;
        IntentFilter filter = new IntentFilter();
        // The filter takes the three result action names from string resources, and onReceive
        // compares against the same resources.
        filter.addAction(getActivity().getApplicationContext().getString(R.string.vn_drabevan_smarthome_create_scene_successful));
        filter.addAction(getActivity().getApplicationContext().getString(R.string.vn_drabevan_smarthome_create_scene_failed));
        filter.addAction(getActivity().getApplicationContext().getString(R.string.vn_drabevan_smarthome_create_scene_overload));
        getActivity().registerReceiver(mAddSceneReceiver, filter);
    }

    @Override
    public void onLoaderReset(Loader<Device[]> loader) {
    }

    /**
     * This only replaces the ids and names. Later loads, saves and navigation use the new values;
     * nothing is reloaded here.
     */
    public void refresh(int roomId, int floorId, String nameRoom, String nameFloor) {
        this.mFloor_id = floorId;
        this.mRoom_id = roomId;
        this.nameRoom = nameRoom;
        this.nameFloor = nameFloor;
    }

    /**
     * Inner class, so it reads type, the ids and the names from the enclosing fragment when a
     * broadcast arrives.
     */
    public class AddSceneReceiver extends BroadcastReceiver {
        private ProgressDialog mDialog;

        public AddSceneReceiver(ProgressDialog dialog) {
            this.mDialog = dialog;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is closed and the receiver unregistered before the action is checked. Any
            // of the three actions therefore ends the wait, and later broadcasts are not handled.
            mDialog.cancel();
            getActivity().unregisterReceiver(this);

            // On success the screen leaves the same way the back button does.
            if (intent.getAction().equals(context.getString(R.string.vn_drabevan_smarthome_create_scene_successful))) {
                if(type) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fm.popBackStack();
                } else {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    MainFragment mainFragment = MainFragment.newInstance(mFloor_id, mRoom_id,
                            MainFragment.SCREEN_SCENE, nameRoom, nameFloor);
                    fragmentTransaction.replace(R.id.activity_main_content, mainFragment, "main").commit();
                }
            } else if (intent.getAction().equals(context.getString(R.string.vn_drabevan_smarthome_create_scene_failed))) {
                // On failure or overload the screen stays open with an error dialog, so the user
                // can try saving again, which registers a new receiver.
                showCustomDialog(R.string.txt_error, R.string.txt_error_cannot_connect_HC);
            } else if (intent.getAction().equals(context.getString(R.string.vn_drabevan_smarthome_create_scene_overload))) {
                showCustomDialog(R.string.txt_error, R.string.txt_overloadScene);
            }
        }
    }
}
