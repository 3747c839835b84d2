/*
 * Builds the hub command that creates a scene from a name, room, repeat byte, start time and two
 * lists of targets: plain devices with one state value each, and RGB devices with three colour
 * values each. generateByteArray writes these fields after the shared header and ends with an XOR
 * check byte, while writeToParcel and readFromParcel carry the same fields in one fixed order.
 * isCorrectReply stores the status of a SceneAck in Scene_id. doIfSendSuccessful reads that value
 * as a full status, a failed status or the new scene's id, and in the last case saves the scene,
 * its device states and their links through the content resolver before broadcasting the outcome.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import vn.drabevan.smarthome.io.database.TBL_DeviceScene;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.plus.R;

public class CreateScene extends AppMessage {

    private String sceneName = "";
    private int roomID = 0;
    /**
     * Sent as 0 in the command. After a reply it holds the acknowledgement status, which
     * doIfSendSuccessful treats as the scene id unless it equals the full or failed status.
     */
    private int Scene_id = 0;
    private Time turnOnTime = new Time();
    private int[] deviceIDList = null;
    private int[] deviceStateList = null;
    /**
     * RGBStateList holds three values per RGB device, so entry i uses indices 3i to 3i+2 and the
     * list needs at least 3 * NumOfRGBs values.
     */
    private int[] RGBIDList = null;
    private int[] RGBStateList = null;
    /**
     * Both counts come from the ID array lengths in the constructor, and the loops index the state
     * lists with them, so deviceStateList needs at least NumOfDevices entries.
     */
    private int NumOfDevices = 0;
    private int NumOfRGBs = 0;

    int repeatByte;

    public CreateScene(String name, int roomid, int mode, Time time, int[] DeviceIDList, int[] DeviceStateList, int[] rgbIDList, int[] rgbStateList, int repeatByte)
    {
        super(CMD_APP_CREATE_OR_EDIT_SCENE, CMD_GROUP_SCENE);

        sceneName = name;
        roomID = roomid;
        Scene_id = 0;
        this.repeatByte = repeatByte;


        deviceIDList = DeviceIDList;
        deviceStateList = DeviceStateList;

        RGBIDList = rgbIDList;
        RGBStateList = rgbStateList;
        // A null list leaves its count at 0, so that kind of entry is left out of both the command
        // and the database writes.
        if (RGBIDList != null) NumOfRGBs = RGBIDList.length;
        if (deviceIDList != null) NumOfDevices = deviceIDList.length;
        turnOnTime = time;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(session_id);
		dest.writeInt(user_id);
		dest.writeInt(Scene_id);
		dest.writeInt(roomID);
		dest.writeString(sceneName);

		dest.writeInt(turnOnTime.getHour());
		dest.writeInt(turnOnTime.getMinute());

		dest.writeIntArray(deviceIDList);
		dest.writeIntArray(deviceStateList);
        dest.writeIntArray(RGBIDList);
        dest.writeIntArray(RGBStateList);
		dest.writeInt(NumOfDevices);
        dest.writeInt(NumOfRGBs);
        dest.writeInt(repeatByte);
	}

	@Override
	public byte[] generateByteArray() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(baos);

        byte[] result = null;

        try {
            int deviceCount = NumOfDevices + NumOfRGBs;
            w.write(buildHeader());
            // Counts the bytes after the length field and before the check byte: scene id 2, room
            // 2, repeat 1, name length 1, two bytes per UTF-16 character, hour 1, minute 1, entry
            // count 2, and 9 bytes per entry. For "Hall" with one device and one RGB this gives 10
            // + 8 + 18 = 36.
            int len = 2+2+1+1+2*sceneName.length()+1+1+2+deviceCount*(2+5+2);
            w.writeShort(len);
            w.writeShort(Scene_id);
            w.writeShort(roomID);
            w.writeByte(repeatByte);
            // This is a character count. The name field that follows holds twice this many bytes,
            // because UTF-16BE uses two bytes per char.
            w.writeByte(sceneName.length());
            byte[] name = sceneName.getBytes("UTF-16BE");
            w.write(name);
            w.writeByte(turnOnTime.getHour());
            w.writeByte(turnOnTime.getMinute());

            w.writeShort(deviceCount);
            for (int i = 0; i < NumOfDevices; i++) {
                w.writeShort(deviceIDList[i]);
                // Each device entry is its id, 5 state bytes with only the first used, then 2 zero
                // bytes. The int state is cut to its low 8 bits.
                byte[] stateBytes = new byte[] { (byte)deviceStateList[i],0,0,0,0};
                w.write(stateBytes);
                w.writeShort(0);
            }
            for (int i = 0; i < NumOfRGBs; i++) {
                w.writeShort(RGBIDList[i]);
                // RGB entries put the three colour values at indices 3i to 3i+2 into the first
                // three of the five state bytes.
                byte[] stateBytes = new byte[] { (byte)RGBStateList[i*3],(byte) RGBStateList[i*3+1],(byte)RGBStateList[i*3+2],0,0};
                w.write(stateBytes);
                w.writeShort(0);
            }

            w.flush();
            // This snapshot of header and body is taken before the check byte, so the XOR covers
            // every byte except itself. The stream is then read again to include the check byte.
            result = baos.toByteArray();

            w.writeByte(getCheckXor(result,result.length));

            w.flush();

            result = baos.toByteArray();
            w.close();
            baos.close();

        }
        catch (IOException e)
        {
            // result stays null if writing fails before the first snapshot.
            e.printStackTrace();
        }

		return result;
	}

	@Override
	public void doIfSendSuccessful(Context context) {
		// Scene_id here holds the value stored by isCorrectReply, so both status constants are
		// checked before any other value is taken as a real scene id.
		if(Scene_id == SceneAck.STATUS_FULL){//scene FULL
			Intent intent = new Intent();
			intent.setAction(context.getString(R.string.vn_drabevan_smarthome_create_scene_overload));
            
			context.sendBroadcast(intent);
		}else if(Scene_id == SceneAck.STATUS_FAILED){// status 0: the hub failed to create it
			doIfSendFail(context);
		}else{// ghi vao csdl
	        ContentValues values = new ContentValues();
	        values.put("name", sceneName);
	        values.put("room_id", roomID);
	        values.put("state", 1);
	        // The scene row is keyed by the id returned in the reply, with state set to 1.
	        values.put("_id", Scene_id);

            values.put("repeat", repeatByte);//bit repeat
            values.put("hour",   turnOnTime.getHour());
            values.put("minute",   turnOnTime.getMinute());

	        context.getContentResolver().insert(vn.drabevan.smarthome.io.database.TBL_Scene.CONTENT_URI_SCENE, values);
            int state_id;
	        for(int i=0; i<NumOfDevices; i++){
	        	ContentValues contentValues = new ContentValues();
                contentValues.put("value", deviceStateList[i]);
                contentValues.put("blind_state", Device.DEVICE_STATE_BLIND_STATE_STOPPED);
                // add device state to database
                Uri uri2 = context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, contentValues);
                state_id =  Integer.parseInt(uri2.getLastPathSegment());
                //  get device state id
                // add data to TBL_DeviceScene
                contentValues.clear();
                contentValues.put("device_id", deviceIDList[i]);
                contentValues.put("scene_id", Scene_id);
                contentValues.put("state_id",state_id);

	            context.getContentResolver().insert(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, contentValues);
	        }
            for(int i=0; i<NumOfRGBs; i++){
                ContentValues contentValues = new ContentValues();
                // Packs the three colour values as base-256 digits. For example, 255, 128 and 0
                // give 255*65536 + 128*256 + 0 = 16744448.
                contentValues.put("rgb", RGBStateList[i*3]*256*256 + RGBStateList[i*3+1]*256  + RGBStateList[i*3+2]);
                // add device state to database
                Uri uri2 = context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, contentValues);
                state_id =  Integer.parseInt(uri2.getLastPathSegment());
                //  get device state id
                // add data to TBL_DeviceScene
                contentValues.clear();
                contentValues.put("device_id", RGBIDList[i]);
                contentValues.put("scene_id", Scene_id);
                contentValues.put("state_id",state_id);

                context.getContentResolver().insert(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, contentValues);

            }
	        // The success broadcast is sent only after every scene, state and link insert.
	        Intent intent = new Intent();
            intent.setAction(context.getString(R.string.vn_drabevan_smarthome_create_scene_successful));

            context.sendBroadcast(intent);

		}
	}

	@Override
	public void doIfSendFail(Context context) {
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.vn_drabevan_smarthome_create_scene_failed));

        context.sendBroadcast(intent);
	}

	@Override
	public void readFromParcel(Parcel in) {
		session_id = in.readInt();
		user_id = in.readInt();
		Scene_id = in.readInt();
		roomID = in.readInt();
		sceneName = in.readString();
		// Java evaluates the two readInt calls left to right, so the hour is read before the
		// minute, matching writeToParcel.
		turnOnTime = new Time(in.readInt(), in.readInt());
		deviceIDList = in.createIntArray();
		deviceStateList = in.createIntArray();
        RGBIDList = in.createIntArray();
        RGBStateList = in.createIntArray();
        NumOfDevices = in.readInt();
        NumOfRGBs = in.readInt();
        repeatByte = in.readInt();
	}

	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		boolean result = false;
		SceneAck ack = new SceneAck();
		if(ack.isCorrectFormat(input, length)){
			ack.parseMessage(input, length);

			if(ack.getStatus() == SceneAck.STATUS_FULL){
				Scene_id = ack.getStatus();
				result = true;

			}else{
				Scene_id = ack.getStatus();
				result = true;
			}
		}
		return result;
	}
	@Override
	public void doIfHcBusying() {

	}

	@Override
	public boolean isCorrectBusy(byte[] input, int length) {
		return false;
	}
}
