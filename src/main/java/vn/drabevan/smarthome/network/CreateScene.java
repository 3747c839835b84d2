/*
 * Sends a request to create a scene: a named set of target states for ordinary and RGB devices in
 * a room, with a mode and a turn-on time. Once the controller acknowledges, the scene is recorded
 * locally. isCorrectReply must run on the reply before doIfSendSuccessful, because it fills
 * Scene_id and newConfigVersion from the AckScene; a Scene_id still at 0 is reported as an
 * overload instead of being saved. On success, one Scene row is inserted, then each device gets a
 * new DeviceState row plus a DeviceScene row linking device, scene and state, and the config
 * version is updated.
 */
package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import java.io.UnsupportedEncodingException;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_DeviceScene;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.ulti.Preference;

public class CreateScene extends AppMsg {
	private String	sceneName	= "";
	private int		roomID		= 0;
	private int		Scene_id	= 0;
	private int		mode		= 0;
	private Time	turnOnTime	= new Time();
	private int[]	deviceIDList	= null;
	private int[]	deviceStateList	= null;
	private int[]	RGBIDList	= null;
	private int[]	RGBStateList	= null;
	private int NumOfDevices = 0;
	private int NumOfRGBs = 0;
	private int newConfigVersion = 0;
	public CreateScene(int Msg_id,int uid, int sid, String name,int roomid, int mode, Time time, int[] DeviceIDList,int[] DeviceStateList, int[] rgbIDList, int[] rgbStateList) {
		super(CMD_APP_CREATE_SCENE,Msg_id,uid,sid);
		
    	sceneName	= name;
        roomID		= roomid;
        // Zero means the controller has not assigned an id yet; the request frame sends this value
        // in byte 4.
        Scene_id	= 0;
        // The caller's arrays are kept by reference, so changes the caller makes before sending
        // show up in the frame.
        deviceIDList		= DeviceIDList;
        deviceStateList		= DeviceStateList;
        RGBIDList		= rgbIDList;
        RGBStateList		= rgbStateList;
        // A null list leaves its count at 0, so that group is skipped both in the frame and in the
        // database writes.
        if (RGBIDList != null) {
        	NumOfRGBs = RGBIDList.length;
        }
        if (deviceIDList != null) {
        	NumOfDevices = deviceIDList.length;
        }
        this.mode 	= mode;
        this.turnOnTime = time;
	}

	@Override
	public byte[] generateByteArray() {
		// 5 header bytes (including scene id), then the room byte, 30 name bytes at 6..35, then
		// mode, hour, minute and the two counts at 36..40, then 2 bytes per device and 4 per RGB
		// device. For example, 2 devices and 1 RGB give 41+4+4 = 49 bytes, with the RGB entry at
		// 45..48.
		byte[] result = new byte[5+1+30+5+2*NumOfDevices+4*NumOfRGBs];

		result[0] = (byte) Cmd_id;
		result[1] = (byte) Msg_id;
		result[2] = (byte) user_id;
		result[3] = (byte) session_id;
		result[4] = (byte) Scene_id;
		result[5] = (byte) roomID;
		
		byte[] name = null;
		try {
			// UTF-16BE uses two bytes per basic-plane character, so the 30-byte field holds up to
			// 15 such characters. Longer names are cut after byte 30, and shorter ones are
			// zero-padded.
			name = sceneName.getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
				
		for(int i=0;i<30;i++){
			if(i>=name.length){
				result[6+i] = 0;				
			}
			else {
				result[6+i] = name[i];
			}
		}
		result[36] =  (byte) mode;
		result[37] =  (byte) turnOnTime.getHour();
		result[38] =  (byte) turnOnTime.getMinute();
		result[39] =  (byte) NumOfDevices;
		result[40] =  (byte) NumOfRGBs;
		
		for(int i=0;i<this.NumOfDevices;i++){
			result[41+i*2] 		=  (byte) deviceIDList[i];
			result[42+i*2] 		=  (byte) deviceStateList[i];
		}
		int startPos = 41+NumOfDevices*2;
		for(int i=0; i<NumOfRGBs;i++){
			result[startPos + i*4] 		=  (byte) RGBIDList[i];
			// RGBStateList is flattened to three ints per RGB device, so it must hold at least
			// 3*NumOfRGBs entries.
			result[startPos+1 + i*4] 	=  (byte) RGBStateList[i*3];
			result[startPos+2 + i*4] 	=  (byte) RGBStateList[i*3 + 1];
			result[startPos+3 + i*4] 	=  (byte) RGBStateList[i*3 + 2];
		}
		return result;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match readFromParcel; note that the two counts come last, after the
		// arrays.
		dest.writeInt(Cmd_id);
		dest.writeInt(length);
		dest.writeInt(Msg_id);
		dest.writeInt(session_id);
		dest.writeInt(user_id);

		dest.writeInt(Scene_id);
		dest.writeInt(roomID);
		dest.writeString(sceneName);

		dest.writeInt(mode);
		dest.writeInt(turnOnTime.getHour());
		dest.writeInt(turnOnTime.getMinute());
		dest.writeIntArray(deviceIDList);
		dest.writeIntArray(deviceStateList);

		dest.writeIntArray(RGBIDList);
		dest.writeIntArray(RGBStateList);
		
		dest.writeInt(NumOfDevices);
		dest.writeInt(NumOfRGBs);
	}
	@Override
	public void doIfSendSuccessful(Context context) {
		// Scene_id becomes non-zero only when isCorrectReply has accepted an AckScene carrying an
		// id.
		if(Scene_id == 0){
			// thong bao toi giao dien user la khong tao duoc scene do qua tai
			Intent intent = new Intent();
		    intent.setAction(context.getString(R.string.vn_drabevan_smarthome_create_scene_overload)) ;
		    context.sendBroadcast(intent);
		    
		}
		else{
			ContentValues values = new ContentValues();
			values.put("name", sceneName);
			values.put("room_id", roomID);
			values.put("state", 1);
			// The local row takes the controller's scene id as its _id, so later DeviceScene rows
			// can refer to it.
			values.put("_id", this.Scene_id);
			values.put("mode", mode);
			values.put("hour", turnOnTime.getHour());
			values.put("minute", turnOnTime.getMinute());
			Uri uri = context.getContentResolver().insert(TBL_Scene.CONTENT_URI_SCENE, values);
			
			for(int i=0;i<NumOfDevices;i++){
				/************************************************************************
        		 * them _state trong DeviceState
        		 ************************************************************************/
				ContentValues values1 = new ContentValues();
				values1.put("value", deviceStateList[i]);
				// Each scene state is a new DeviceState row. Its id is taken from the last path
				// segment of the returned URI, which Integer.parseInt requires to be numeric.
				values1.put("blind_state", 10);
				uri = context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, values1);
				int state_id = Integer.parseInt(uri.getLastPathSegment());
				/************************************************************************
        		 * them vao TBL_DeviceScene
        		 ************************************************************************/
				values1.clear();
				values1.put("device_id", deviceIDList[i]);
				values1.put("scene_id", Scene_id);
				values1.put("state_id", state_id);
				context.getContentResolver().insert(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, values1);
			}

			for(int i=0;i<NumOfRGBs;i++){
				/************************************************************************
        		 * them _state trong DeviceState
        		 ************************************************************************/
				ContentValues values1 = new ContentValues();
				// Colour is packed into one int as c0*65536 + c1*256 + c2, the same packing
				// ControlRGB stores.
				values1.put("rgb", RGBStateList[i*3]*256*256+RGBStateList[i*3+1]*256+RGBStateList[i*3+2]);
				uri = context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, values1);
				int state_id = Integer.parseInt(uri.getLastPathSegment());
				/************************************************************************
        		 * them vao TBL_DeviceScene
        		 ************************************************************************/
				values1.clear();
				values1.put("device_id", RGBIDList[i]);
				values1.put("scene_id", Scene_id);
				values1.put("state_id", state_id);
				context.getContentResolver().insert(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, values1);
			}
			
			// The config version is saved both in the in-memory LumiHome field and in preferences,
			// and only on this success path.
			LumiHome.HC_Config_ver = newConfigVersion;
			Preference.saveConfigVersion(context, newConfigVersion);
			
			// thong bao toi giao dien user la tao scene thanh cong
			Intent intent = new Intent();
		    intent.setAction(context.getString(R.string.vn_drabevan_smarthome_create_scene_successful)) ;
		    context.sendBroadcast(intent); 
		}
	}

	@Override
	public void doIfSendFail(Context context) {
		// thong bao toi giao dien user la tao scene that bai
		Intent intent = new Intent();
	    intent.setAction(context.getString(R.string.vn_drabevan_smarthome_create_scene_failed)) ;
	    context.sendBroadcast(intent); 
	}

	@Override
	public void readFromParcel(Parcel in) {
		Cmd_id = in.readInt();
		length = in.readInt();
		Msg_id = in.readInt();
        session_id = in.readInt();
        user_id = in.readInt();
        Scene_id = in.readInt();
        roomID = in.readInt();
        sceneName = in.readString();
        
        mode = in.readInt();
        // Java evaluates arguments left to right, so the first int read (the hour, written first)
        // becomes the first constructor argument.
        turnOnTime = new Time(in.readInt(), in.readInt());

        deviceIDList = in.createIntArray();
        deviceStateList = in.createIntArray();
        
        RGBIDList = in.createIntArray();
        RGBStateList = in.createIntArray();
        NumOfDevices = in.readInt();
        NumOfRGBs = in.readInt();
	}

	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		boolean result = false;
		AckScene ack = new AckScene();
		if(ack.isCorrectFormat(input, length)){
			ack.parseMessage(input, length);
			// Unlike the control messages, the reply must also carry this user's id before it is
			// accepted and its scene id taken.
			if(ack.getMsg_id() == this.Msg_id && ack.getUserId() == this.getUid()){
				Scene_id = ack.getSceneID();
				newConfigVersion = ack.getConfigVersion();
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
		boolean result = false;
		HC_ACK_BUSY ack_busy = new HC_ACK_BUSY();
		if(ack_busy.isCorrectFormatBusy(input, length)){
			ack_busy.parseMessage(input, length);
			// Busy replies are matched by message id only, without the user check used for the
			// normal reply.
			if(ack_busy.getMsg_id() == this.Msg_id){
				result = true;
			}
		}
		return result;
	}
}
