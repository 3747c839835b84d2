/*
 * Lists the scenes of one room and lets the user trigger a scene by tapping its name. A
 * CursorLoader queries the scene table filtered by room_id, and its cursor feeds SceneAdapter,
 * which shows each scene's name colored by state along with its scheduled time. A tap goes through
 * the adapter to OnTurnOnScene, which sends an update to the turn-on URI and registers a
 * SceneReceiver. isAllowedTurnOnScene blocks further taps until that receiver gets a success or
 * failure broadcast; the receiver then closes the progress dialog and re-enables tapping.
 */
package vn.drabevan.smarthome.ui.scene;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import vn.drabevan.smarthome.Config;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.io.model.Scene;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.service.VibrateThread;
import vn.drabevan.smarthome.ui.base.BaseFragmentMain;
import vn.drabevan.smarthome.ui.base.DialogLumi;
import vn.drabevan.smarthome.ulti.LogUltis;
import vn.drabevan.smarthome.ulti.Preference;

/**
 * Fragment to display scenes in a room
 */
public class SceneFragment extends BaseFragmentMain implements LoaderManager.LoaderCallbacks<Cursor>,
        Scene.OnControlSceneListener {

    private static final String TAG = "SceneFragment";
    private static final int LOADER_ID = 1;

    /**
     * Receiver of the current turn-on request; onDestroy hands it to DialogLumi together with the
     * dialog.
     */
    SceneReceiver mReceiver;
    /**
     * Set by the adapter's click handler right after OnTurnOnScene returns.
     */
    ProgressDialog progressDialog;
    private ListView mListScenes;
    private SceneAdapter mSceneAdapter;
    private TextView tvMsg;
    public SceneFragment() {
        LogUltis.i(TAG,"create SceneFragment");
    }

    /***
     * create instance of fragment
     *
     * @param floor_id
     * @param room_id
     * @param nameRoom
     * @param nameFloor
     * @return instance of fragment
     */
    public static SceneFragment newInstance(int floor_id, int room_id, String nameRoom, String nameFloor) {
        // The names are stored under nameRoom and namefloor, the exact keys onCreate reads.
        SceneFragment mSceneFragment = new SceneFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("floor_id", floor_id);
        bundle.putInt("room_id", room_id);
        bundle.putString("nameRoom", nameRoom);
        bundle.putString("namefloor", nameFloor);
        mSceneFragment.setArguments(bundle);
        return mSceneFragment;
    }

    /**
     * Gate for taps: cleared by a tap and set again only by SceneReceiver or onCreate.
     */
    private boolean isAllowedTurnOnScene = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt without a default gives 0 for a missing id.
        mFloor_id = getArguments().getInt("floor_id");
        mRoom_id = getArguments().getInt("room_id");
        nameRoom = getArguments().getString("nameRoom");
        nameFloor = getArguments().getString("namefloor");
        isAllowedTurnOnScene = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        init_view(view);
        return view;
    }

    private void init_view(View v) {
        mListScenes = (ListView) v.findViewById(R.id.fragment_scene_list_scene);
        tvMsg = (TextView) v.findViewById(R.id.item_list_scene_non_txt);

        // Starts without a cursor, which the loader supplies in onLoadFinished;
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content changes.
        mSceneAdapter = new SceneAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        mSceneAdapter.initData(mFloor_id, mRoom_id);
        mSceneAdapter.setControlScene(this);
        mListScenes.setAdapter(mSceneAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts the loader for the current room, so the list is queried again each
        // time the fragment returns to the front.
        refreshData(mFloor_id, mRoom_id, nameRoom, nameFloor);
        Config.isVibrate = Preference.getVibrate(getActivity());
        Config.configLanguage(getActivity().getBaseContext(),
                Preference.getLanguage(getActivity().getApplicationContext()));

        tvMsg.setText(getString(R.string.txt_msg_dont_scene_on_room));
    }

    @Override
    public void refreshData(int floor_id, int room_id, String nameRoom, String nameFloor) {
        mFloor_id = floor_id;
        mRoom_id = room_id;
        this.nameRoom = nameRoom;
        this.nameFloor = nameFloor;
        Bundle bundle = new Bundle();
        bundle.putInt("floor_id", mFloor_id);
        bundle.putInt("room_id", mRoom_id);
        // restartLoader drops the previous query, so switching rooms does not keep the old room's
        // rows.
        getLoaderManager().restartLoader(LOADER_ID, bundle, SceneFragment.this);

        mSceneAdapter.refreshData(floor_id, room_id);
        // The list is emptied at once; the new rows appear when onLoadFinished delivers the
        // cursor.
        mSceneAdapter.swapCursor(null);
    }

    @Override
    public void onDestroy() {
        // A scene still waiting for its outcome gives up its receiver and dialog with the screen.
        DialogLumi.cancelProgressDialogLumi(getActivity(), progressDialog, mReceiver);
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // filter
        int room_id = bundle.getInt("room_id");
        // The room id goes in as a selection argument rather than being joined into the where
        // string; e.g. room 3 gives room_id=? with args {"3"}.
        String where = "room_id=?";
        String[] args = {"" + room_id};

        return new CursorLoader(getActivity(), TBL_Scene.CONTENT_URI_SCENE,
                null,
                where,
                args,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor; the loader manages the cursors it delivers.
        mSceneAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mSceneAdapter.swapCursor(null);
    }

    @Override
    public void OnTurnOnScene(int sceneID) {

        ContentValues values = new ContentValues();
        // Only the scene id is sent; the turn-on itself is handled behind
        // CONTENT_URI_TURNON_SCENE.
        values.put("_id", sceneID);
        getActivity().getContentResolver().update(TBL_Scene.CONTENT_URI_TURNON_SCENE, values, null, null);
        // Each call replaces mReceiver; since taps are gated by isAllowedTurnOnScene, the list has
        // only one request outstanding at a time.
        mReceiver = new SceneReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getActivity().getString(R.string.txt_broadcast_turnOn_scene_successful));
        filter.addAction(getActivity().getString(R.string.txt_broadcast_turnOn_scene_failed));
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void OnTurnOffScene(int sceneID) {

        // Turn-off sends the same id-only update but registers no receiver and shows no dialog, so
        // it gives no feedback.
        ContentValues values = new ContentValues();
        values.put("_id", sceneID);
        getActivity().getContentResolver().update(TBL_Scene.CONTENT_URI_TURNOFF_SCENE, values, null, null);
    }

    /***
     * Receiver for button turn on scene
     */
    public class SceneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters first, so one reply is handled per request, then reopens taps whatever
            // the outcome.
            getActivity().unregisterReceiver(mReceiver);
            isAllowedTurnOnScene = true;
            if (intent.getAction().equals(
                    context.getString(R.string.txt_broadcast_turnOn_scene_successful))) {
                DialogLumi.cancelProgressDialogLumi(progressDialog);
            } else {
                if (intent.getAction().equals(
                        context.getString(R.string.txt_broadcast_turnOn_scene_failed))) {
                    DialogLumi.cancelProgressDialogLumi(progressDialog);
                    // Failure also shows an error alert; success only closes the dialog.
                    DialogLumi.showAlertDialog(context, getString(R.string.txt_error), getString(R.string.txt_error_cannot_connect_HC));
                }
            }
        }
    }

    /**
     * Binds scene rows; every row is disabled as a list item, so only the name view's own click
     * listener reacts to taps.
     */
    private class SceneAdapter extends CursorAdapter {
        private Scene.OnControlSceneListener mOnControlSceneListener;
        Context mContext;

        public SceneAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mContext = context;
        }

        public void initData(int floorID, int roomID) {
        }

        public void refreshData(int floorID, int roomID) {
        }

        public void setControlScene(Scene.OnControlSceneListener onControlSceneListener) {
            mOnControlSceneListener = onControlSceneListener;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView txtName = (TextView) view.findViewById(R.id.item_listview_scene_active_txt_name);
            TextView txvSchedule = (TextView) view.findViewById(R.id.item_listview_scene_activie_txv_schedule);
            // Columns are looked up by name on each bind, so the cursor must contain name, state,
            // _id, hour, minute and repeat.
            String sceneName = cursor.getString(cursor.getColumnIndex("name"));
            txtName.setText(sceneName);
            // Any other state value leaves the background as it was; for a recycled row, that is
            // whatever the last bound scene set.
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            // state 1 = off, 2 = on
            if (state == 1) {
                txtName.setBackgroundResource(R.drawable.img_bg_dev_normal_name_off);
            } else {
                if (state == 2) {
                    txtName.setBackgroundResource(R.drawable.img_bg_dev_normal_name_on);
                }
            }
            // Final, so the listener captures this row's id; the listener is replaced on each
            // bind, so a recycled view acts on its current scene.
            final int sceneID = cursor.getInt(cursor.getColumnIndex("_id"));
            txtName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The gate stops a second tap while a request is pending.
                    if (isAllowedTurnOnScene) {
                        isAllowedTurnOnScene = false;
                        if (Config.isVibrate)
                            new VibrateThread(getActivity()
                                    .getApplicationContext()).start();
                        mOnControlSceneListener.OnTurnOnScene(sceneID);
                        // Shown after OnTurnOnScene has sent the update and registered the
                        // receiver; it is closed by SceneReceiver or by onDestroy.
                        progressDialog = DialogLumi.showProgressDialogLumi(mContext, getString(R.string.txt_msg_apply_scene));
                    }
                }
            });

            int hour = cursor.getInt(cursor.getColumnIndex("hour"));
            int minute = cursor.getInt(cursor.getColumnIndex("minute"));
            int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
            // The schedule icon is set on every row, whether the scene is scheduled or not.
            txvSchedule.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_schedule_on, 0, 0);

            // Rows with repeat 0 or 128, or with hour 255, show --:--; e.g. repeat 3, hour 7 and
            // minute 5 show padding_str(7), a colon and padding_str(5).
            if ((repeat == 0) || (repeat == 128) || (hour == 255)) {
                txvSchedule.setText("--:--");
            } else {
                String strHour = AbstractSceneFragment.padding_str(hour);
                String strMinute = AbstractSceneFragment.padding_str(minute);
                txvSchedule.setText(strHour + ":" + strMinute);
            }

        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent; bindView fills it.
            return View.inflate(context, R.layout.item_listview_scene_active, null);
        }
    }
}
