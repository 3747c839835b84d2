/*
 * Handles the controller's list of deleted scenes: it validates the frame, removes each scene
 * along with its device links and their stored device states, then records the new configuration
 * version. The frame holds the command, the new config version, the user id, a count and that many
 * scene ids. doWhenReceived acts only when the format check run in parseMessage passed.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;
import android.database.Cursor;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_DeviceScene;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.ulti.Preference;

public class UpdateSceneDeleted extends HCMsg {

    private static final int userIdPos = 2;

    private int newConfigVersion = 0;
    private int userId = 0;
    private int NumOfScenes = 0;
    private int[] scenesId = null;

    private boolean isCorrectFormat = false;

    public UpdateSceneDeleted(int uid) {
        super(CMD_HC_UPDATE_SCENE_DELETED, 0);

        userId = uid;
    }

    @Override
    public void parseMessage(byte[] data, int length) {
        isCorrectFormat = isCorrectFormat(data, length);

        if (isCorrectFormat) {
            newConfigVersion = Byte2Unsigned(data[1]);
            userId = Byte2Unsigned(data[userIdPos]);
            NumOfScenes = Byte2Unsigned(data[3]);

            // Example: a count of 2 with bytes 4 and 5 being 12 and 13 gives scenesId {12, 13};
            // isCorrectFormat has already ensured that the length covers every id.
            scenesId = new int[NumOfScenes];
            for (int i = 0; i < NumOfScenes; i++) {
                scenesId[i] = Byte2Unsigned(data[i + 4]);
            }
        }
    }

    @Override
    public void doWhenReceived(Context context) {
        if (!isCorrectFormat) return;

        for (int scenes_id : scenesId) {
            String where = new String("_id=?");
            String arg[] = new String[1];
            arg[0] = "" + scenes_id;

            context.getContentResolver().delete(TBL_Scene.CONTENT_URI_SCENE, where, arg);

            // Remove scene trong DB device_scene
            where = new String("scene_id=?");
            String[] projection = {"state_id"};
            Cursor cursor = context.getContentResolver().query(
                    TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, projection, where, arg, null);

            if (cursor.getCount() == 0) {
                cursor.close();
                continue;
            }

            cursor.moveToNext();
            while (!cursor.isAfterLast()) {
                int deviceState_id = cursor.getInt(cursor
                        .getColumnIndex("state_id"));

                String where1 = new String("_id=?");
                String arg1[] = new String[1];
                arg1[0] = "" + deviceState_id;

                context.getContentResolver().delete(
                        TBL_DeviceState.CONTENT_URI_DEVICE_STATE, where1, arg1);

                cursor.moveToNext();
            }
            context.getContentResolver()
                    .delete(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, where,
                            arg);

            if (cursor != null) {
                cursor.close();
            }
        }

        // The config version is stored even when the list was empty, both in the in-memory field
        // and in preferences.
        LumiHome.HC_Config_ver = newConfigVersion;
        Preference.saveConfigVersion(context, newConfigVersion);
    }

    @Override
    public boolean isCorrectFormat(byte[] data, int length) {
        if (!super.isCorrectFormat(data, length)) {
            return false;
        }

        if (length < 4 || length > data.length) {
            return false;
        }

        // Example: a count of 3 needs at least 7 bytes, 4 fixed plus one per id.
        if (length < 4 + Byte2Unsigned(data[3])) {
            return false;
        }

        // Only a frame addressed to this handler's user id is accepted.
        if (userId == Byte2Unsigned(data[userIdPos])) {
            return true;
        }

        return false;
    }

}
