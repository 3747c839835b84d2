/*
 * Builds the command that sets one colour on several RGB devices. Its frame layout matches the
 * normal control message, except that each device carries three colour bytes instead of one state
 * byte. On success, the three components are packed into one integer and written to the
 * DeviceState row named by deviceStateIDList, and the Device row's is_control flag is cleared.
 * Replies are matched by Msg_id through HC_ACK; busy replies are not recognised.
 */
package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import vn.drabevan.smarthome.io.database.TBL_Device;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.plus.R;

public class ControlRGB extends AppMsg {
	private int	NumOfDevice		= 0;
	private int[]	deviceIDList	= null;
	/**
	 * Flattened storage: device i's three colour components sit at i*3, i*3+1 and i*3+2, so the
	 * length is three times NumOfDevice.
	 */
	private int[]	deviceStateList	= null;	
	private int[]	deviceStateIDList	= null;
	public ControlRGB(){
		super(CMD_APP_CONTROL_RGB);
	}
	/**
	 * Every device gets the same colour, taken from the first three entries of DeviceStateList.
	 */
	public ControlRGB(int Msg_id,int uid,int sid, int[]DeviceIDList,int[]DeviceStateList,int[]DeviceStateIDList){
		super(CMD_APP_CONTROL_RGB,Msg_id,uid,sid);
		// DeviceStateIDList needs as many entries as DeviceIDList, and DeviceStateList needs at
		// least three, or the loop throws ArrayIndexOutOfBoundsException.
		NumOfDevice = DeviceIDList.length;
		deviceIDList		= new int[NumOfDevice];
		deviceStateList		= new int[NumOfDevice*3];
		deviceStateIDList	= new int[NumOfDevice];

		for(int i=0;i<NumOfDevice;i++){
			deviceIDList[i]		= DeviceIDList[i];
			deviceStateList[i*3]	= DeviceStateList[0];
			deviceStateList[i*3+1]	= DeviceStateList[1];
			deviceStateList[i*3 +2]	= DeviceStateList[2];
			deviceStateIDList[i]= DeviceStateIDList[i];
		}
	}
	@Override
	public byte[] generateByteArray() {
		
		// Each device takes 4 bytes: its id, then the three colour bytes. For example, 2 devices
		// give 5+8 = 13 bytes, with the second device at indexes 9 to 12.
		byte[] result = new byte[5 + NumOfDevice*4];
	    
		result[0] = (byte) Cmd_id;
        result[1] = (byte) Msg_id;
        result[2] = (byte) user_id;
        result[3] = (byte) session_id;
        result[4] = (byte) NumOfDevice;
        for(int i=0;i<NumOfDevice;i++){
        	result[5+i*4] = (byte) deviceIDList[i];
        	result[6+i*4] = (byte) deviceStateList[i*3+0];
        	result[7+i*4] = (byte) deviceStateList[i*3+1];
        	result[8+i*4] = (byte) deviceStateList[i*3+2];
        }
		return result;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Cmd_id);
		dest.writeInt(length);
		dest.writeInt(Msg_id);
		dest.writeInt(NumOfDevice);
		dest.writeInt(session_id);
		dest.writeInt(user_id);
		dest.writeIntArray(deviceIDList);
		dest.writeIntArray(deviceStateList);
		dest.writeIntArray(deviceStateIDList);

	}
	@Override
	public void doIfSendSuccessful(Context context) {
		ContentValues values;
		for(int i=0;i<NumOfDevice;i++){
			values = new ContentValues();
			values.clear();
			values.put("_id", String.valueOf(deviceStateIDList[i]));
			// Packs the components as c0*65536 + c1*256 + c2; for example, (255,128,0) gives
			// 16744448. A component above 255 would spill into the next channel.
			values.put("rgb", deviceStateList[i*3]*256*256+deviceStateList[i*3+1]*256+deviceStateList[i*3+2]);
			String selection = "_id=?";
			String[] selectionArgs = {""+String.valueOf(deviceStateIDList[i])};
			context.getContentResolver().update(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, values, selection, selectionArgs);
			
			values.clear();
			values.put("_id", deviceIDList[i]);
			values.put("is_control", 0);
			selection = "_id=?";
			String[] selectionArgs1 = {""+String.valueOf(deviceIDList[i])};
			context.getContentResolver().update(TBL_Device.CONTENT_URI_DEVICES, values, selection, selectionArgs1);
			
		    // This broadcast sits inside the loop, so listeners get one per device, and none when
		    // NumOfDevice is zero.
		    Intent intent = new Intent();
		    intent.setAction(context.getString(R.string.txt_broadcast_device_control_successful)) ;
		    context.sendBroadcast(intent);
			
		}
	}
	@Override
	public void doIfSendFail(Context context) {
		for(int i=0;i<NumOfDevice;i++){
			ContentValues values = new ContentValues();
			values.put("_id", deviceIDList[i]);
			values.put("is_control", 0);
			String selection = "_id=?";
			String[] selectionArgs = { "" + deviceIDList[i] };
			context.getContentResolver().update(TBL_Device.CONTENT_URI_DEVICES, values, selection, selectionArgs);
		}
		
	    Intent intent = new Intent();
	    intent.setAction(context.getString(R.string.txt_broadcast_device_control_failed)) ;
	    context.sendBroadcast(intent);
	}

	@Override
	public void readFromParcel(Parcel in) {
		// Reads in the same order writeToParcel writes, so the two methods must change together.
		Cmd_id		= in.readInt();
		length		= in.readInt();
		Msg_id		= in.readInt();
		NumOfDevice	= in.readInt();
		session_id	= in.readInt();
		user_id		= in.readInt();
		deviceIDList		= in.createIntArray();
		deviceStateList		= in.createIntArray();
		deviceStateIDList	= in.createIntArray();
	}

	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		boolean result = false;
		HC_ACK ack = new HC_ACK();
		if(ack.isCorrectFormat(input, length)){
			ack.parseMessage(input, length);
			if(ack.getMsg_id() == this.Msg_id){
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
		// Always false, so no busy reply is ever matched to this message.
		return false;
	}
}
