/*
 * Lets the user edit an existing scene, taking the stored name, schedule mode and time from the
 * arguments as the baseline that the edited form is compared against. saveScene sorts every device
 * into unchanged, changed, newly added or removed groups by comparing the adapter's current
 * devices with the old device array position by position. It packs all groups and the scene fields
 * into one ContentValues and sends them as an update to the scene-edit content URI. It then blocks
 * the screen with a non-cancelable progress dialog and registers an EditSceneReceiver. That
 * receiver closes the dialog, unregisters itself, and either pops the fragment or shows an error,
 * depending on which broadcast arrives.
 */
package vn.drabevan.smarthome.ui.scene;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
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
import vn.drabevan.smarthome.ulti.ChangeFont;

/**
 * Supplies the edit-specific pieces on top of AbstractSceneFragment: loading the arguments, the
 * back button, the loader type TYPE_EDIT, and a save that sends only a diff-classified update.
 */
public class EditSceneFragment extends AbstractSceneFragment {

    private static final String TAG = "EditSceneActivity";

    public static final String EDITSCENEFRAGMENT = "EditSceneFragment";

    /**
     * Loader id used to load the device list
     */
    private static final int LOADER_ID = 1;

    /**
     * Packs the scene's stored values under fixed keys that onCreate reads back; the key strings
     * must match on both sides, or onCreate falls back to its defaults.
     */
    public static EditSceneFragment newInstance(int roomId, int floorId, int sceneId,
            String nameScene, int sceneMode, int hour, int minute, int repeat) {
        EditSceneFragment frag = new EditSceneFragment();
        Bundle args = new Bundle();
        args.putInt("floor_id", floorId);
        args.putInt("room_id", roomId);
        args.putInt("scene_id", sceneId);
        args.putString("scene_name", nameScene);
        args.putInt("scene_schedule", sceneMode);
        args.putInt("scene_hour", hour);
        args.putInt("scene_minute", minute);
        args.putInt("scene_repeat", repeat);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing ids default to -1 and missing mode, time and repeat to 0; the name has no
        // default, so a bundle without scene_name leaves oldSceneName null, while saveScene calls
        // equals on it and needs it non-null.
        mFloor_id = getArguments().getInt("floor_id", -1);
        mRoom_id = getArguments().getInt("room_id", -1);
        mSceneID = getArguments().getInt("scene_id", -1);
        oldSceneName = getArguments().getString("scene_name");
        oldSceneMode = getArguments().getInt("scene_schedule", 0);
        mOldHour = getArguments().getInt("scene_hour", 0);
        mOldMinute = getArguments().getInt("scene_minute", 0);
        // The current time starts equal to the stored time, so saveScene reports a mode change
        // only if the user edits the hour, the minute or the schedule toggle.
        mCurrentHour = mOldHour;
        mCurrentMinute = mOldMinute;
        // refresh below does not touch repeatByte, so it keeps the value read from the arguments
        // here.
        repeatByte = getArguments().getInt("scene_repeat", 0);

        Log.i(TAG, "onCreate ");

    }

    @Override
    public void onLoaderReset(Loader<Device[]> loader) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The base class builds the layout; tvCreatScene and mEdtName are used below without a
        // lookup, so they must already be set by super.onCreateView.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        btnBack = (Button) v.findViewById(R.id.actionbar_setting_activity_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the back stack without saving anything.
                finish();
            }
        });

        tvCreatScene.setText(getString(R.string.txt_edit_scene));

        // Prefills the field with the stored name, which saveScene later compares against.
        mEdtName.setText(oldSceneName);
        Log.i(TAG, "onCreateView " + oldSceneName);
        return v;
    }

    /**
     * Reloads the baseline for another scene without recreating the fragment; it takes no repeat
     * value and only updates fields, so the visible name field is not changed here.
     */
    public void refresh(int roomId, int floorId, int sceneId, String nameScene, int sceneMode,
            int hour, int minute) {
        mFloor_id = floorId;
        mRoom_id = roomId;
        mSceneID = sceneId;
        oldSceneName = nameScene;
        oldSceneMode = sceneMode;
        mOldHour = hour;
        mOldMinute = minute;
        mCurrentHour = mOldHour;
        mCurrentMinute = mOldMinute;

        Log.i(TAG, "refresh" + oldSceneName);
    }

    /**
     * restartLoader replaces any earlier loader with this id and its bundle marked TYPE_EDIT, and
     * forceLoad starts the load at once.
     */
    @Override
    public void startLoadDeviceList(LoaderManager.LoaderCallbacks<Device[]> loaderCallback) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, TYPE_EDIT);
        getLoaderManager()
                .restartLoader(LOADER_ID, bundle, loaderCallback)
                .forceLoad();
    }

    @Override
    public void saveScene() {

        // check name changed
        boolean isNameChanged = !oldSceneName.equals(mEdtName.getText().toString());

        // check mode changed (1 = scheduled, 0 = normal)
        int currentSceneMode = (tgbSchedule.isChecked()) ? 1
                : 0;
        boolean isModeChanged;
        // Any difference in toggle, hour or minute counts; e.g. old mode 1 at 7:30 against current
        // mode 1 at 7:31 gives isModeChanged true.
        isModeChanged = !((oldSceneMode == currentSceneMode)
                && (mOldHour == mCurrentHour)
                && (mOldMinute == mCurrentMinute));

        Log.d("EditScene", "mode changed=" + isModeChanged);

        // check devices changed
        mNewDevices = mDeviceListAdapter.getDevices();

        // classify changes
        ArrayList<Integer> unchangedNormalDevicesID = new ArrayList<Integer>();
        // Each ID list has a parallel state list at the same indexes; the two deleted groups carry
        // IDs only.
        ArrayList<Integer> unchangedNormalDevicesState = new ArrayList<Integer>();
        ArrayList<Integer> unchangedRGBsID = new ArrayList<Integer>();
        ArrayList<Integer> unchangedRGBsState = new ArrayList<Integer>();
        ArrayList<Integer> changedNormalDevicesID = new ArrayList<Integer>();
        ArrayList<Integer> changedNormalDevicesState = new ArrayList<Integer>();
        ArrayList<Integer> changedRGBsID = new ArrayList<Integer>();
        ArrayList<Integer> changedRGBsState = new ArrayList<Integer>();
        ArrayList<Integer> newNormalDevicesID = new ArrayList<Integer>();
        ArrayList<Integer> newNormalDevicesState = new ArrayList<Integer>();
        ArrayList<Integer> newRGBsID = new ArrayList<Integer>();
        ArrayList<Integer> newRGBsState = new ArrayList<Integer>();
        ArrayList<Integer> deletedNormalDevicesID = new ArrayList<Integer>();
        ArrayList<Integer> deletedRGBsID = new ArrayList<Integer>();

        // device type 7 is an RGB device
        for (int i = 0; i < mNewDevices.length; i++) {
            // Index i must name the same device in both arrays, so mOldDevices needs the same
            // order and at least the length of mNewDevices; selected in both means the device
            // stays in the scene, and its state decides between changed and unchanged.
            if (mNewDevices[i].isSelected() && mOldDevices[i].isSelected()) {
                // RGB devices contribute getRGB() and the others getValue(), so every state list
                // holds one int per ID.
                if (!mNewDevices[i].getDeviceState().equals(mOldDevices[i].getDeviceState())) {
                    // changed
                    if (mNewDevices[i].getType_id() == Device.DEVICE_TYPE_RGB) {
                        changedRGBsID.add(mNewDevices[i].getId());
                        changedRGBsState.add(mNewDevices[i].getDeviceState().getRGB());
                    } else {
                        changedNormalDevicesID.add(mNewDevices[i].getId());
                        changedNormalDevicesState.add(mNewDevices[i].getDeviceState().getValue());
                    }
                } else {
                    // unchanged
                    if (mNewDevices[i].getType_id() == Device.DEVICE_TYPE_RGB) {
                        unchangedRGBsID.add(mNewDevices[i].getId());
                        unchangedRGBsState.add(mNewDevices[i].getDeviceState().getRGB());
                    } else {
                        unchangedNormalDevicesID.add(mNewDevices[i].getId());
                        unchangedNormalDevicesState
                                .add(mNewDevices[i].getDeviceState().getValue());
                    }
                }
            } else {
                // Selected now but not before means the device is added to the scene.
                if (mNewDevices[i].isSelected() && !mOldDevices[i].isSelected()) {
                    // new device/RGB
                    if (mNewDevices[i].getType_id() == Device.DEVICE_TYPE_RGB) {
                        newRGBsID.add(mNewDevices[i].getId());
                        newRGBsState.add(mNewDevices[i].getDeviceState().getRGB());
                    } else {
                        newNormalDevicesID.add(mNewDevices[i].getId());
                        newNormalDevicesState.add(mNewDevices[i].getDeviceState().getValue());
                    }
                } else {
                    // Selected before but not now means it is removed; devices selected in neither
                    // array land in no list.
                    if (!mNewDevices[i].isSelected() && mOldDevices[i].isSelected()) {
                        // deleted device
                        if (mNewDevices[i].getType_id() == Device.DEVICE_TYPE_RGB) {
                            deletedRGBsID.add(mNewDevices[i].getId());
                        } else {
                            deletedNormalDevicesID.add(mNewDevices[i].getId());
                        }
                    }
                }
            }
        }

        // Unchanged devices don't count; e.g. a single RGB device going from unselected to
        // selected makes newRGBsID size 1 and isDevicesChanged true.
        boolean isDevicesChanged = !((changedNormalDevicesID.size() == 0)
                && (changedRGBsID.size() == 0)
                && (newNormalDevicesID.size() == 0)
                && (newRGBsID.size() == 0)
                && (deletedNormalDevicesID.size() == 0) && (deletedRGBsID.size() == 0));

        Log.d("EditScene", "devices changed=" + isDevicesChanged);
        Log.d("EditScene", "changed devices:" + changedNormalDevicesID.toString()
                + " changed RGBs:" + changedRGBsID.toString()
                + " new devices:" + newNormalDevicesID.toString()
                + " new RGBs:" + newRGBsID.toString() + " deleted devices:"
                + deletedNormalDevicesID.toString()
                + " deleted RGBs:" + deletedRGBsID.toString());

        // With nothing changed, the screen closes and the block below is skipped, so no update is
        // sent.
        if (!(isNameChanged || isDevicesChanged || isModeChanged)) {
            finish();
        }

        // Every field and every group is sent even if only one part changed, including the
        // unchanged device lists.
        if (isNameChanged | isDevicesChanged || isModeChanged) {
            ContentValues values = new ContentValues();
            // These keys, spaces included, are the names the update on CONTENT_URI_EDIT_SCENE
            // receives.
            values.put("Scene name", mEdtName.getText().toString());
            values.put("Scene ID", mSceneID);
            values.put("Room id", mRoom_id);
            values.put("Scene mode", currentSceneMode);
            values.put("Hour", mCurrentHour);
            values.put("Minute", mCurrentMinute);
            values.put("Repeat Byte", repeatByte);

            // Each list goes through int[] and then convertIntArrayToString into one string value;
            // an empty list still gets its key.
            values.put("unchangedNormalDevicesID",
                    convertIntArrayToString(convertArrayListToArray(unchangedNormalDevicesID)));
            values.put("unchangedNormalDevicesState",
                    convertIntArrayToString(convertArrayListToArray(unchangedNormalDevicesState)));
            values.put("unchangedRGBsID",
                    convertIntArrayToString(convertArrayListToArray(unchangedRGBsID)));
            values.put("unchangedRGBsState",
                    convertIntArrayToString(convertArrayListToArray(unchangedRGBsState)));

            values.put("changedNormalDevicesID",
                    convertIntArrayToString(convertArrayListToArray(changedNormalDevicesID)));
            values.put("changedNormalDevicesState",
                    convertIntArrayToString(convertArrayListToArray(changedNormalDevicesState)));
            values.put("changedRGBsID",
                    convertIntArrayToString(convertArrayListToArray(changedRGBsID)));
            values.put("changedRGBsState",
                    convertIntArrayToString(convertArrayListToArray(changedRGBsState)));

            values.put("newNormalDevicesID",
                    convertIntArrayToString(convertArrayListToArray(newNormalDevicesID)));
            values.put("newNormalDevicesState",
                    convertIntArrayToString(convertArrayListToArray(newNormalDevicesState)));
            values.put("newRGBsID",
                    convertIntArrayToString(convertArrayListToArray(newRGBsID)));
            values.put("newRGBsState",
                    convertIntArrayToString(convertArrayListToArray(newRGBsState)));

            values.put("deletedNormalDevicesID",
                    convertIntArrayToString(convertArrayListToArray(deletedNormalDevicesID)));
            values.put("deletedRGBsID",
                    convertIntArrayToString(convertArrayListToArray(deletedRGBsID)));

            // The update carries the edit request away from this fragment; its outcome comes back
            // later as one of the two broadcasts registered below.
            getActivity().getApplicationContext().getContentResolver().update(
                    TBL_Scene.CONTENT_URI_EDIT_SCENE, values, null,
                    null);

            Log.d(TAG, "Sending command to CP");

            // The dialog is not cancelable, so the user cannot leave before the result arrives.
            // Only EditSceneReceiver closes it, or onDestroy when the screen goes first.
            dialog = new ProgressDialog(
                    new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
            dialog.setMessage(getString(R.string.txt_saving_scene_in_HC));
            dialog.setCancelable(false);
            dialog.show();

            // The message view is restyled after show(), because the dialog's android.R.id.message
            // view is looked up on the shown dialog.
            ChangeFont cf = new ChangeFont(getActivity());
            TextView msg = (TextView) dialog.findViewById(android.R.id.message);
            cf.changeFontTextView(msg, R.string.txt_saving_scene_in_HC,
                    LumiHome.font, 16, Gravity.NO_GRAVITY, getResources().getColor(R.color.greenActionbar));

            EditSceneReceiver mEditSceneReceiver = new EditSceneReceiver(dialog);
            // Also stored in the receiver field, so it can be reached outside this method.
            receiver = mEditSceneReceiver;
            IntentFilter filter = new IntentFilter();
            filter.addAction(
                    getString(R.string.txt_vn_drabevan_smarthome_edit_scene_successful));
            filter.addAction(
                    getString(R.string.txt_vn_drabevan_smarthome_edit_scene_failed));
            // Registered on the activity, so it must be unregistered on the activity too, which
            // onReceive does.
            getActivity().registerReceiver(mEditSceneReceiver, filter);
            Log.d(TAG, "Registered broadcast receiver");
        }

    }

    /**
     * Unboxes element by element, so a null element would throw; an empty list gives an empty
     * array.
     */
    public int[] convertArrayListToArray(ArrayList<Integer> input) {
        int[] output = new int[input.size()];
        for (int i = 0; i < input.size(); i++) {
            output[i] = input.get(i);
        }
        return output;
    }

    /**
     * Pops the top entry of the activity's support back stack, which closes this fragment when it
     * was added to that stack.
     */
    public void finish() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    /**
     * Holds the dialog it must close; each save creates its own instance.
     */
    public class EditSceneReceiver extends BroadcastReceiver {
        private ProgressDialog mDialog;

        public EditSceneReceiver(ProgressDialog dialog) {
            this.mDialog = dialog;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels the dialog and unregisters before checking the action, so either outcome
            // ends the wait and this receiver handles at most one broadcast.
            mDialog.cancel();
            getActivity().unregisterReceiver(this);

            if (intent.getAction().equals(
                    context.getString(R.string.txt_vn_drabevan_smarthome_edit_scene_successful))) {
                Log.d(TAG, "received success");
                // Success closes the edit screen.
                finish();
            } else {
                if (intent.getAction().equals(
                        context.getString(R.string.txt_vn_drabevan_smarthome_edit_scene_failed))) {
                    Log.d(TAG, "received failed");
                    // Failure keeps the screen open with the edits in place, so saving can be
                    // tried again.
                    showCustomDialog(R.string.txt_error, R.string.txt_error_cannot_connect_HC);
                }
            }

        }
    }

}
