/*
 * Sends the command that activates one scene and mirrors the outcome into the local scene table.
 * generateByteArray frames the scene id with a checksum. isCorrectReply accepts only an OK
 * acknowledgement. On success, the activated scene is marked on (state 2) and every other "on"
 * scene in the same room is turned off (state 1), followed by a success broadcast. On failure, the
 * scene is marked off and a failure broadcast is sent. The scene id is the only state written to
 * and read from a Parcel.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.plus.R;

public class ActiveScene extends AppMessage{

    /**
     * Id of the scene to activate; it is also the key used for every table lookup below.
     */
    private int Scene_id = 0;

    public ActiveScene(int scene_id) {
        super(CMD_APP_ACTIVATE_SCENE, CMD_GROUP_SCENE);
        Scene_id = scene_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Scene_id);
    }

    /**
     * Frame: header, a 2-byte payload length of 2, the 2-byte big-endian scene id, then one XOR
     * check byte. For scene 5, the payload bytes are 00 02 00 05.
     */
    public byte[] generateByteArray() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(buffer);
        byte[] byteArray = null;

        try {
            w.write(buildHeader());
            w.writeShort(2);
            w.writeShort(Scene_id);
            w.flush();

            // The check byte is computed over everything written so far, so it must be taken after
            // this flush and appended before the final toByteArray. If an IOException occurs, the
            // method returns null or a partial frame.
            byteArray = buffer.toByteArray();
            w.writeByte(getCheckXor(byteArray, byteArray.length));
            w.flush();
            byteArray = buffer.toByteArray();
            w.close();
            buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    public void doIfSendSuccessful(Context applicationContext) {
        Uri uri = TBL_Scene.CONTENT_URI_SCENE;
        String projection[] = new String[] {"room_id"};
        String selection = new String("_id=?");
        String[] selectionArgs = { Scene_id+"" };
        Cursor cursor = applicationContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);

        // An unknown scene id means no rows change and no broadcast is sent.
        if (cursor.getCount() == 0) {
            cursor.close();
        } else {

            int roomID = 0;
            if (cursor.moveToFirst())
                roomID = cursor.getInt(cursor.getColumnIndex("room_id"));
            Log.d("ActivateScene", "room_id="+roomID);

            String[] scene = new String[] {
                    "_id",
                    "state",
            };

            // Second query: all scenes sharing the activated scene's room, so only one of them
            // stays on.
            selection = new String("room_id=?");
            String[] roomSelectionArgs = { roomID+"" };
            cursor.close();
            cursor = applicationContext.getContentResolver().query(TBL_Scene.CONTENT_URI_SCENE, scene, selection, roomSelectionArgs, null);

            if (cursor.getCount() == 0) {
                cursor.close();
            } else {

                int sceneID   = 0;
                int sceneState = 0;

                cursor.moveToFirst();
                ContentValues value;
                String[] selectArgs;
                while(!cursor.isAfterLast()) {
                    sceneID    = cursor.getInt(cursor.getColumnIndex("_id"));
                    sceneState = cursor.getInt(cursor.getColumnIndex("state"));
                    // State 2 means on and 1 means off. Scenes in the room that are already off
                    // are left untouched.
                    if (sceneID != Scene_id && sceneState == 2) { // if another scene of the room is "ON"
                        // turn off
                        value = new ContentValues();
                        value.put("state", 1);
                        selection = new String("_id=?");
                        selectArgs = new String[] {sceneID+""};
                        applicationContext.getContentResolver().update(TBL_Scene.CONTENT_URI_SCENE, value, selection, selectArgs);
                        Log.d("ActivateScene", "turn off sceneID="+sceneID);
                    }else if(sceneID == Scene_id){ // the activated scene
                        // turn on
                        value = new ContentValues();
                        value.put("state", 2);
                        selection = new String("_id=?");
                        selectArgs = new String[] {sceneID+""};
                        applicationContext.getContentResolver().update(TBL_Scene.CONTENT_URI_SCENE, value, selection, selectArgs);
                        Log.d("ActivateScene", "turn on sceneID="+sceneID);}
                    cursor.moveToNext();
                }

                if(cursor != null) cursor.close();

                // The success broadcast is sent only when the room query returned rows.
                Intent intent = new Intent();
                intent.setAction(applicationContext.getString(R.string.txt_broadcast_turnOn_scene_successful));
                applicationContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * On a failed send, the scene is forced to state 1 (off), whatever it was before, and
     * listeners get the failure action.
     */
    public void doIfSendFail(Context applicationContext) {
        Uri uri = TBL_Scene.CONTENT_URI_SCENE;

        ContentValues value = new ContentValues();
        value.put("state", 1);
        String selection = new String("_id" + "=?");
        String[] selectionArgs = { Scene_id+"" };
        applicationContext.getContentResolver().update(uri, value, selection, selectionArgs);

        Intent intent = new Intent();
        intent.setAction(applicationContext.getString(R.string.txt_broadcast_turnOn_scene_failed));
        applicationContext.sendBroadcast(intent);
    }

    @Override
    public void readFromParcel(Parcel in) {
        Scene_id = in.readInt();
    }

    /**
     * isCorrectFormat is checked before parseMessage so that a malformed reply is never parsed.
     * Only STATUS_OK counts as success.
     */
    @Override
    public boolean isCorrectReply(byte[] msg, int length) {
        // expect an ACK with status 1
        HcAck hcAck = new HcAck();
        if (hcAck.isCorrectFormat(msg, length)){
            hcAck.parseMessage(msg, length);
            if (hcAck.getStatus() == HcAck.STATUS_OK)
                return true;
        }
        return false;
    }

    /**
     * No reply is ever classed as busy, so doIfHcBusying is never given work by this message.
     */
    @Override
    public boolean isCorrectBusy(byte[] msg, int length) {
        return false;
    }

    @Override
    public void doIfHcBusying() {
    }

}
