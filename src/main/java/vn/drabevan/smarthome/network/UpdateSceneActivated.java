/*
 * Handles the controller's notice that a scene has been activated and mirrors it in the local
 * scene table. The frame is three bytes: command, user id and scene id. isCorrectFormat rejects
 * frames for another user, parseMessage stores the outcome and the scene id, and doWhenReceived
 * does nothing unless that check passed. On a valid notice the scene's room is looked up, other
 * active scenes in that room are set off and the named scene is set on, with no broadcast.
 */
package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import vn.drabevan.smarthome.io.database.TBL_Scene;

public class UpdateSceneActivated extends HCMsg {

    public static final int LENGTH = 3;

    private static final int userIdPos = 1;

    /**
     * User id this handler was created for; a notice is accepted only when its byte 1 equals it.
     */
    private int userId = 0;
    private int sceneId = 0;

    /**
     * Result of the last parseMessage check, so that doWhenReceived works only on a frame that
     * passed it.
     */
    private boolean isCorrectFormat = false;

    public UpdateSceneActivated(int uid) {
        super(CMD_HC_UPDATE_SCENE_ACTIVATED, 0, LENGTH);

        userId = uid;
    }

    @Override
    public void parseMessage(byte[] data, int length) {
        isCorrectFormat = isCorrectFormat(data, length);

        if (isCorrectFormat) {
            // Byte 2 is the activated scene's id; it is stored only for an accepted frame,
            // otherwise the previous value stays.
            sceneId = Byte2Unsigned(data[2]);
        }
    }

    @Override
    public void doWhenReceived(Context context) {
        if (isCorrectFormat) {

            Uri sceneUri = TBL_Scene.CONTENT_URI_SCENE;

            int room_id = 0;

            String[] projection = new String[1];
            projection[0] = "room_id";
            String where = "_id=?";
            String arg[] = new String[1];
            arg[0] = "" + sceneId;

            Cursor cursor = context.getContentResolver().query(sceneUri, projection, where, arg,
                    null);

            // A scene absent from the table leaves every row unchanged.
            if (cursor.getCount() == 0) {
                cursor.close();
                return;
            }

            if (cursor.moveToFirst()) {
                room_id = cursor.getInt(cursor
                        .getColumnIndex("room_id"));
            }

            Log.d("ActivateScene", "room_id=" + room_id);

            projection = new String[2];
            projection[0] = "_id";
            projection[1] = "state";
            where = "room_id=?";
            arg = new String[1];
            arg[0] = "" + room_id;
            cursor.close();
            cursor = context.getContentResolver().query(sceneUri,
                    projection, where, arg, null);

            if (cursor == null) {
                return;
            } else {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int scene_id = cursor.getInt(cursor
                            .getColumnIndex("_id"));
                    int state = cursor.getInt(cursor
                            .getColumnIndex("state"));

                    // 2: scene dang bat, 1: scene da tat
                    if (scene_id != sceneId && state == 2) {
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("state", 1);
                        where = "_id=?";
                        arg = new String[1];
                        arg[0] = "" + scene_id;
                        context.getContentResolver()
                                .update(sceneUri, updateValues, where,
                                        arg);

                        Log.d("ActivateScene", "turn off sceneID=" + scene_id);

                    } else if (scene_id == sceneId) {
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("state", 2);
                        where = "_id=?";
                        arg = new String[1];
                        arg[0] = "" + scene_id;
                        context.getContentResolver()
                                .update(sceneUri, updateValues, where,
                                        arg);
                        Log.d("ActivateScene", "turn on sceneID=" + scene_id);
                    }
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public boolean isCorrectFormat(byte[] data, int length) {
        if (!super.isCorrectFormat(data, length)) {
            return false;
        }

        // Both the base check and an exact user id match are needed; a frame for another user
        // returns false.
        if (userId == Byte2Unsigned(data[userIdPos])) {
            return true;
        }

        return false;
    }
}
