/*
 * Handles the controller's full description of one scene and rewrites the local copy to match it.
 * parseMessage reads a fixed 40-byte header (ids, a 30-byte UTF-16BE name, mode, time and two
 * counts) and then the device and RGB entries. isCorrectFormat first checks that the length covers
 * them all and that the user id matches. doWhenReceived inserts or updates the scene row, replaces
 * its device_scene links and their device_state rows with the new entries, and finally stores the
 * new configuration version. Nothing is written when the format check failed.
 */
package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.UnsupportedEncodingException;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_DeviceScene;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.ulti.Preference;

public class UpdateSceneInfo extends HCMsg {

    private static final int userIdPos = 2;
    private int newConfigVersion = 0;
    private int userId = 0;
    private int sceneId = 0;
    private int roomId = 0;
    private String sceneName = "";
    private int sceneMode = 0;
    private Time turnOnTime = new Time();
    private int NumOfNormalDevices = 0;
    private int NumOfRGBs = 0;
    private int[] deviceIDList = null;
    private int[] deviceStateList = null;
    private int[] RGBIDList = null;
    private int[] RGBStateList = null;
    /**
     * Set by parseMessage and checked by doWhenReceived, so a rejected frame leaves the database
     * untouched.
     */
    private boolean isCorrectFormat = false;

    public UpdateSceneInfo(int uid) {
        super(CMD_HC_UPDATE_SCENE_INFO,0);
        userId = uid;
    }

    @Override
    public void parseMessage(byte[] data, int length) {
        isCorrectFormat = isCorrectFormat(data, length);

        if (isCorrectFormat) {
            // Offsets: 0 command, 1 config version, 2 user id, 3 scene id, 4 room id, 5 to 34
            // name, 35 mode, 36 and 37 time, 38 device count, 39 RGB count, entries from 40.
            int currentPos = 0;
            Cmd_id = Byte2Unsigned(data[currentPos]);
            currentPos += 1;
            newConfigVersion = Byte2Unsigned(data[currentPos]);
            currentPos += 1;
            userId = Byte2Unsigned(data[currentPos]);
            currentPos += 1;
            sceneId = Byte2Unsigned(data[currentPos]);
            currentPos += 1;
            roomId = Byte2Unsigned(data[currentPos]);
            currentPos += 1;

            // Ten scene: 30 byte UTF-16BE
            byte[] sceneNameByte = new byte[30];
            for (int i = 0; i < 30; i++) {
                sceneNameByte[i] = data[currentPos];
                currentPos++;
            }

            try {
                // Thirty bytes give fifteen UTF-16 units; any zero padding decodes to NUL
                // characters that stay in the name.
                sceneName = new String(sceneNameByte, "UTF-16BE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            sceneMode = Byte2Unsigned(data[currentPos]);
            currentPos += 1;

            turnOnTime = new Time(Byte2Unsigned(data[currentPos]),
                    Byte2Unsigned(data[currentPos + 1]));
            currentPos += 2;
            NumOfNormalDevices = Byte2Unsigned(data[currentPos]);
            currentPos += 1;
            NumOfRGBs = Byte2Unsigned(data[currentPos]);
            currentPos += 1;

            deviceIDList = new int[NumOfNormalDevices];
            deviceStateList = new int[NumOfNormalDevices];

            RGBIDList = new int[NumOfRGBs];
            RGBStateList = new int[NumOfRGBs];

            // Each normal device entry is two bytes, an id and a one-byte state.
            for (int i = 0; i < NumOfNormalDevices; i++) {
                deviceIDList[i] = Byte2Unsigned(data[currentPos]);
                currentPos += 1;
                deviceStateList[i] = Byte2Unsigned(data[currentPos]);
                currentPos += 1;
            }

            for (int i = 0; i < NumOfRGBs; i++) {
                RGBIDList[i] = Byte2Unsigned(data[currentPos]);
                currentPos += 1;

                int Red = Byte2Unsigned(data[currentPos]);
                currentPos += 1;
                int Green = Byte2Unsigned(data[currentPos]);
                currentPos += 1;
                int Blue = Byte2Unsigned(data[currentPos]);
                currentPos += 1;

                // Each RGB entry is four bytes, and the colour is packed with red in bits 16 to
                // 23, green in 8 to 15 and blue in 0 to 7. Example: 1, 2, 3 gives 65536 + 512 + 3
                // = 66051.
                if ((Red == 0) && (Green == 0) && (Blue == 0)) {
                    RGBStateList[i] = 0;
                } else {
                    RGBStateList[i] = Red * 256 * 256 + Green * 256 + Blue;
                }
            }
        }
    }

    @Override
    public void doWhenReceived(Context context) {
        if (isCorrectFormat == true) {

            String where = new String("_id=?");
            String[] arg = new String[1];
            arg[0] = "" + sceneId;

            Cursor cursor = context.getContentResolver().query(TBL_Scene.CONTENT_URI_SCENE, null,
                    where, arg, null);

            // Decides between insert and update; either way the row is written with the
            // controller's scene id as _id.
            boolean isNewScene = false;

            if (cursor.getCount() == 0) {
                isNewScene = true;
            }
            cursor.close();

            ContentValues values = new ContentValues();
            values.put("name", this.sceneName);
            values.put("room_id", this.roomId);
            // The stored scene state is reset to 1 whenever the scene is redefined.
            values.put("state", 1);
            values.put("_id", this.sceneId);

            values.put("mode", this.sceneMode);
            values.put("hour", this.turnOnTime.getHour());
            values.put("minute", this.turnOnTime.getMinute());

            if (isNewScene) {
                context.getContentResolver().insert(TBL_Scene.CONTENT_URI_SCENE, values);
            } else {
                context.getContentResolver().update(TBL_Scene.CONTENT_URI_SCENE,
                        values, where, arg);
            }

            where = new String("scene_id=?");
            arg = new String[1];
            arg[0] = "" + sceneId;
            // The device_state rows of the old links go with them.
            String[] projection = {"state_id"};
            cursor = context.getContentResolver().query(
                    TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, projection, where, arg, null);
            while (cursor.moveToNext()) {
                context.getContentResolver().delete(TBL_DeviceState.CONTENT_URI_DEVICE_STATE,
                        "_id=?", new String[] {"" + cursor.getInt(cursor.getColumnIndex("state_id"))});
            }
            cursor.close();
            // Removing the links last keeps their state_id values available to the loop above;
            // afterwards the scene has no links until the new ones are inserted below.
            context.getContentResolver()
                    .delete(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, where, arg);

            for (int i = 0; i < this.NumOfNormalDevices; i++) {

                // Entries whose state is 0 get no device_state row or link, so the stored scene
                // covers only non-zero entries.
                if (this.deviceStateList[i] == 0) {
                    continue;
                }

                ContentValues deviceStateValues = new ContentValues();
                deviceStateValues.put("value",
                        this.deviceStateList[i]);
                deviceStateValues.put("blind_state", 10);

                // The device_state row is inserted first because its new _id, taken from the
                // returned URI's last path segment, becomes the state_id of the link row.
                Uri deviceStateURI = context
                        .getContentResolver()
                        .insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE,
                                deviceStateValues);

                int stateID = Integer.parseInt(deviceStateURI.getLastPathSegment());

                deviceStateValues.clear();
                deviceStateValues.put("device_id",
                        this.deviceIDList[i]);
                deviceStateValues.put("scene_id", this.sceneId);
                deviceStateValues.put("state_id", stateID);

                context.getContentResolver().insert(
                        TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE,
                        deviceStateValues);

            }

            // rgb
            for (int i = 0; i < this.NumOfRGBs; i++) {
                // An all-zero colour packs to 0 and is skipped like a zero normal state.
                if (this.RGBStateList[i] == 0) {
                    continue;
                }

                ContentValues deviceStateValues = new ContentValues();
                deviceStateValues.put("rgb",
                        this.RGBStateList[i]);

                Uri deviceStateURI = context
                        .getContentResolver()
                        .insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE,
                                deviceStateValues);

                int stateID = Integer.parseInt(deviceStateURI.getLastPathSegment());

                deviceStateValues.clear();
                deviceStateValues.put("device_id", this.RGBIDList[i]);
                deviceStateValues.put("scene_id", this.sceneId);
                deviceStateValues.put("state_id", stateID);

                context.getContentResolver().insert(
                        TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE,
                        deviceStateValues);
            }

            // The config version is saved only after every row for the scene has been written.
            LumiHome.HC_Config_ver = newConfigVersion;
            Preference.saveConfigVersion(context, newConfigVersion);
        }
    }

    @Override
    public boolean isCorrectFormat(byte[] data, int length) {
        if (!super.isCorrectFormat(data, length)) {
            return false;
        }

        // 5 byte tieu de + 30 byte ten + mode + 2 byte gio + 2 byte so luong
        final int headerLength = 40;
        // Frames shorter than the 40-byte header, or longer than the buffer, are rejected before
        // the counts at offsets 38 and 39 are read.
        if (length < headerLength || length > data.length) {
            return false;
        }

        int numNormal = Byte2Unsigned(data[headerLength - 2]);
        int numRGB = Byte2Unsigned(data[headerLength - 1]);
        // Example: 2 devices and 1 RGB need 40 + 4 + 4 = 48 bytes.
        if (length < headerLength + numNormal * 2 + numRGB * 4) {
            return false;
        }

        if (userId == Byte2Unsigned(data[userIdPos])) {
            return true;
        }

        return false;
    }
}
