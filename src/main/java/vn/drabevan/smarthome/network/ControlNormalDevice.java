/*
 * Builds the app command that switches a batch of ordinary devices to new state values and turns
 * it into a byte frame. After the home controller replies, it writes the outcome into the local
 * DeviceState and Device tables. The constructor fills three parallel arrays indexed by device.
 * Only the IDs and states go on the wire; the state row IDs are kept for the database update. A
 * reply is matched to this message by its Msg_id through HC_ACK or HC_ACK_BUSY, and
 * doIfSendSuccessful or doIfSendFail then reports the result by broadcast.
 */
package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Arrays;

import vn.drabevan.smarthome.io.database.TBL_Device;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.plus.R;

public class ControlNormalDevice extends AppMsg {
	private int	NumOfDevice		= 0;
	private int[]	deviceIDList	= null;
	private int[]	deviceStateList	= null;
	/**
	 * Holds the DeviceState row id for each device; it is used only by doIfSendSuccessful and is
	 * never put into the frame.
	 */
	private int[]	deviceStateIDList	= null;
	
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR =
    		new Parcelable.Creator() {
    				public ControlNormalDevice createFromParcel(Parcel in) {
    					return new ControlNormalDevice(in);
    				}
    	
    				public ControlNormalDevice[] newArray(int size) {
    					return new ControlNormalDevice[size];
    				}
    	};
	public ControlNormalDevice(){
		super(CMD_APP_CONTROL_NORMAL);
	}
	public ControlNormalDevice(int Msg_id,int uid,int sid, int[]DeviceIDList,int[]DeviceStateList, int[]DeviceStateIDList){
		super(CMD_APP_CONTROL_NORMAL,Msg_id,uid,sid);
		// The count comes from DeviceIDList alone, so DeviceStateList and DeviceStateIDList must
		// have at least that many entries or the copy loop throws ArrayIndexOutOfBoundsException.
		NumOfDevice = DeviceIDList.length;
		deviceIDList		= new int[NumOfDevice];
		deviceStateList		= new int[NumOfDevice];
		deviceStateIDList	= new int[NumOfDevice];

		for(int i=0;i<NumOfDevice;i++){
			deviceIDList[i]		= 	DeviceIDList[i];
			deviceStateList[i]	=	DeviceStateList[i];
			deviceStateIDList[i]=	DeviceStateIDList[i];
		}
	}
	/**
	 * Every field, including Cmd_id, is restored by readFromParcel rather than passed to the
	 * superclass.
	 */
	public ControlNormalDevice(Parcel in) {
		readFromParcel(in);
	}
	@Override
	public byte[] generateByteArray() {

		// The frame is a 5-byte header (command, message id, user, session, count) followed by one
		// id/state byte pair per device. For example, 2 devices give 9 bytes, with the second pair
		// at indexes 7 and 8. Each int keeps only its low 8 bits, so 300 would go out as 44.
		byte[] result = new byte[5 + NumOfDevice*2];

		result[0] = (byte) Cmd_id;
		result[1] = (byte) Msg_id;
		result[2] = (byte) user_id;
		result[3] = (byte) session_id;
		result[4] = (byte) NumOfDevice;
		for(int i=0;i<NumOfDevice;i++){
			result[5+i*2] = (byte) deviceIDList[i];
			result[6+i*2] = (byte) deviceStateList[i];
		}

		Log.e("ban tin", "ControlNormalDevice: "+ Arrays.toString(result));
		return result;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel exactly, because Parcel values are read back
		// by position.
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
			values.put("value", deviceStateList[i]);
			String selection = "_id=?";
			String[] selectionArgs = {""+String.valueOf(deviceStateIDList[i])};
			context.getContentResolver().update(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, values, selection, selectionArgs);

			values.clear();
			// is_control is reset here after the state is stored, and doIfSendFail resets it too,
			// so the flag is cleared whichever way the send ends.
			values.put("is_control", 0);
			selection = "_id=?";
			String[] selectionArgs1 = {""+String.valueOf(deviceIDList[i])};
			context.getContentResolver().update(TBL_Device.CONTENT_URI_DEVICES, values, selection, selectionArgs1);
		}

		// One broadcast covers the whole batch, sent after every row is updated.
		Intent intent = new Intent();
	    intent.setAction(context.getString(R.string.txt_broadcast_device_control_successful)) ;
	    context.sendBroadcast(intent);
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
			// Only the message id is compared, so any well-formed HC_ACK carrying this Msg_id
			// counts as the reply.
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
		boolean result = false;
		HC_ACK_BUSY ack_busy = new HC_ACK_BUSY();
		if(ack_busy.isCorrectFormatBusy(input, length)){
			ack_busy.parseMessage(input, length);
			if(ack_busy.getMsg_id() == this.Msg_id){
				result = true;
			}
		}
		return result;
	}

}
