/*
 * Builds the command that activates one scene and keeps the local scene table in step with the
 * result. generateByteArray sends a five-byte frame, and HC_ACK and HC_ACK_BUSY replies are
 * matched to this message by Msg_id. On a confirmed send, doIfSendSuccessful finds the scene's
 * room, marks every other active scene of that room as off and this one as on, then broadcasts
 * success. On failure the scene is stored as off and a failure broadcast goes out.
 */
package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;

import java.util.Arrays;

import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.plus.R;

public class TurnOnScene extends AppMsg {

    private static final int LENGTH = 5;

    /**
     * Scene id carried by the frame and used as the _id key for every scene table update.
     */
    private int Scene_id = 0;

    public TurnOnScene(int Msg_id, int uid, int sid, int scene_id) {
        super(CMD_APP_ACTIVATE_SCENE, Msg_id, LENGTH, uid, sid);

        this.Scene_id = scene_id;
    }

    @Override
    public byte[] generateByteArray() {
        // Five bytes, one per field, each cut to its low eight bits by the cast.
        byte byteArray[] = {(byte) Cmd_id, (byte) Msg_id, (byte) user_id, (byte) session_id,
                (byte) Scene_id
        };
        Log.e("ban tin", "TurnOnScene: " + Arrays.toString(byteArray));
        return byteArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // ---------------------Doc,ghi-------------------------//

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six ints in this exact order, which readFromParcel must read back identically;
        // session_id comes before user_id here, although the byte frame sends user_id first.
        dest.writeInt(Cmd_id);
        dest.writeInt(length);
        dest.writeInt(Msg_id);
        dest.writeInt(session_id);
        dest.writeInt(user_id);
        dest.writeInt(Scene_id);
    }

    // Thuc hien khi gui thanh cong
    @Override
    public void doIfSendSuccessful(Context context) {
        // cap nhat lai trang thai cac scene trong cung phong
        Uri sceneUri = TBL_Scene.CONTENT_URI_SCENE;

        int room_id = 0;

        String[] projection = new String[1];
        projection[0] = "room_id";

        String where = "_id=?";

        String arg[] = new String[1];
        arg[0] = "" + Scene_id;

        // This first query only fetches the room of the activated scene, so that the second query
        // can cover all scenes sharing it.
        Cursor cursor = context.getContentResolver().query(sceneUri, projection, where, arg, null);

        // Unknown scene: nothing is updated and no success broadcast is sent.
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        if (cursor.moveToFirst()) {
            room_id = cursor.getInt(cursor
                    .getColumnIndex("room_id"));
        }

        Log.d("ActivateScene", "room_id=" + room_id);

        projection = new String[]{"_id", "state"};
        where = "room_id=?";
        arg = new String[1];
        arg[0] = "" + room_id;
        // The first cursor is closed before the variable is reused for the room query.
        cursor.close();
        cursor = context.getContentResolver().query(sceneUri,
                projection, where, arg, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int scene_id = cursor.getInt(cursor
                        .getColumnIndex("_id"));
                int state = cursor.getInt(cursor
                        .getColumnIndex("state"));

                // 2: scene dang bat, 1: scene da tat
                if (scene_id != Scene_id && state == 2) {
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("state", 1);
                    where = "_id=?";
                    arg = new String[1];
                    arg[0] = "" + scene_id;
                    context.getContentResolver()
                            .update(sceneUri, updateValues, where,
                                    arg);

                    Log.d("ActivateScene", "turn off sceneID=" + scene_id);

                } else if (scene_id == Scene_id) {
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

            // Tao broadcast bao thanh cong
            Intent txIntent = new Intent();
            txIntent.setAction(context
                    .getString(R.string.txt_broadcast_turnOn_scene_successful));
            context.sendBroadcast(txIntent);
        }
    }

    // Thực hiện khi gửi bị lỗi
    @Override
    public void doIfSendFail(Context context) {
        // Cập nhật lại CSDL
        Uri sceneUri = TBL_Scene.CONTENT_URI_SCENE;
        // A failed activation stores the scene as off (state 1), whatever its previous state was.
        ContentValues updateValues = new ContentValues();
        updateValues.put("state", 1);
        String where = "_id=?";
        String arg[] = new String[1];
        arg[0] = "" + Scene_id;

        context.getContentResolver().update(sceneUri, updateValues, where, arg);

        // Gửi broadcast báo lỗi
        Intent txIntent = new Intent();
        txIntent.setAction(context
                .getString(R.string.txt_broadcast_turnOn_scene_failed));

        context.sendBroadcast(txIntent);
    }

    @Override
    public void readFromParcel(Parcel in) {
        Cmd_id = in.readInt();
        length = in.readInt();
        Msg_id = in.readInt();
        session_id = in.readInt();
        user_id = in.readInt();
        Scene_id = in.readInt();
    }

    @Override
    public boolean isCorrectReply(byte[] msg, int length) {
        HC_ACK ack = new HC_ACK();
        boolean isCorrectReply = false;

        if (ack.isCorrectFormat(msg, length)) {
            ack.parseMessage(msg, length);
            // Only an ack for this Msg_id counts as the reply.
            if (ack.getMsg_id() == Msg_id) {
                isCorrectReply = true;
            }
        }
        return isCorrectReply;
    }

    @Override
    public boolean isCorrectBusy(byte[] msg, int length) {
        HC_ACK_BUSY ack_busy = new HC_ACK_BUSY();
        boolean isCorrectBusy = false;

        if (ack_busy.isCorrectFormatBusy(msg, length)) {
            ack_busy.parseMessage(msg, length);
            if (ack_busy.getMsg_id() == Msg_id) {
                isCorrectBusy = true;
            }
        }
        return isCorrectBusy;
    }

    @Override
    public void doIfHcBusying() {

    }

}
