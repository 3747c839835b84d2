/*
 * Sends a batch of device state changes and applies them locally once the hub acknowledges. The
 * three arrays run in parallel: device k uses deviceIdArray[k], deviceStateId[k] and the five
 * values deviceState5Tuble[5k] to [5k+4], so the state array needs at least five entries per
 * device. generateByteArray packs them into one frame. doIfSendSuccessful writes value and rgb
 * into each state row and clears is_control on each device, while doIfSendFail only clears
 * is_control. Each path ends with its own broadcast.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import vn.drabevan.smarthome.io.database.TBL_Device;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.plus.R;

public class UpdateDeviceState extends AppMessage {

	private int[] deviceIdArray;
	private int[] deviceState5Tuble;
	private int[] deviceStateId;

	/**
	 * Leaves the arrays null, so they must be filled through readFromParcel before the other
	 * methods run.
	 */
	public UpdateDeviceState() {
		super(CMD_APP_UPDATE_DEVICE_STATE, CMD_GROUP_DEVICE_CONTROL);

	}

	public UpdateDeviceState(int[] deviceIdArray, int[] deviceState5Tuble,
			int[] deviceStateId) {
		super(CMD_APP_UPDATE_DEVICE_STATE, CMD_GROUP_DEVICE_CONTROL);
		this.deviceIdArray = deviceIdArray;
		this.deviceState5Tuble = deviceState5Tuble;
		this.deviceStateId = deviceStateId;
	}

	/**
	 * Format: Header + Length (2Bytes) + Number of item (2Bytes) ++
	 * DeviceId(2Bytes) + Device State (5Bytes) ++ Checkxor
	 * 
	 */
	@Override
	public byte[] generateByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(baos);
		byte[] arrByte = null;
		int recs = 0, len = 0;
		int i = 0;

		// Each item is a 2-byte id plus 5 state bytes, and the item count adds 2; for example 3
		// devices give 3*7+2 = 23. The trailing checksum is not counted.
		len = deviceIdArray.length * (2 + 5) + 2;
		try {
			w.write(buildHeader());
			// Length
			w.writeShort(len);

			// Number of items
			recs = deviceIdArray.length;
			w.writeShort(recs);

			i = 0;
			for (int deviceId : deviceIdArray) {

				w.writeShort(deviceId);

				byte[] deviceState5byte = new byte[5];
				for (int j = 0; j < 5; j++) {
					// The cast keeps the low 8 bits of each value. i runs across the whole state
					// array and is never reset, so item k reads entries 5k to 5k+4.
					deviceState5byte[j] = (byte)deviceState5Tuble[i];
					i = i + 1;
				}
				w.write(deviceState5byte);
			}
			w.flush();
			arrByte = baos.toByteArray();
			// The checksum covers header, length, count and all items, so it goes last.
			w.writeByte(getCheckXor(arrByte, arrByte.length));
			w.flush();
			arrByte = baos.toByteArray();
			w.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return arrByte;
	}

	@Override
	public void doIfSendSuccessful(Context context) {
		int i=0,j=0;
		for (int deviceId : deviceIdArray) {
			ContentValues dataToUpdate = new ContentValues();
			dataToUpdate.clear();
			
			int RGB = 0;
			dataToUpdate.put("value", deviceState5Tuble[i+0]);
			// Packs the first three state values into one 24-bit colour, e.g. 255, 128, 0 gives
			// 255*65536 + 128*256 + 0 = 16744448; "value" stores the first entry alone.
			RGB = deviceState5Tuble[i+0]*256*256+deviceState5Tuble[i+1]*256+deviceState5Tuble[i+2];
			dataToUpdate.put("rgb", RGB);
			
			String where = "_id=?";
			// deviceStateId is indexed by device position j, not by the five-step offset i.
			String[] selectionArgs = new String[] { "" + String.valueOf(deviceStateId[j]) };
			int succ = context.getContentResolver().update(
					TBL_DeviceState.CONTENT_URI_DEVICE_STATE, dataToUpdate, where,
					selectionArgs); // update device state
			Log.d("UpdateDeviceState", "numbers of updated rows: "+succ);
			// The same ContentValues is reused, so it is cleared to keep value and rgb out of the
			// device-table update.
			dataToUpdate.clear();
			dataToUpdate.put("is_control", 0);
			where = "_id=?";
			selectionArgs = new String[] { "" + String.valueOf(deviceId) };
			context.getContentResolver().update(
					TBL_Device.CONTENT_URI_DEVICES, dataToUpdate, where,
					selectionArgs); // update is_control

			i=i+5;	// next 5 tuple
			j=j+1;	// next device state
		}

		Intent i1 = new Intent();
		i1.setAction(context
				.getString(R.string.txt_broadcast_device_control_successful));
		context.sendBroadcast(i1);
	}

	@Override
	public void doIfSendFail(Context context) {
		for (int deviceId : deviceIdArray) {
			ContentValues dataToUpdate = new ContentValues();
			dataToUpdate.put("_id", deviceId);
			dataToUpdate.put("is_control", 0);
			String where = "_id=?";
			String[] selectionArgs = new String[] { "" + deviceId };
			context.getContentResolver().update(
					TBL_Device.CONTENT_URI_DEVICES, dataToUpdate, where,
					selectionArgs); // update is_control
		}
		Intent i = new Intent();
		i.setAction(context
				.getString(R.string.txt_broadcast_device_control_failed));
		context.sendBroadcast(i);
	}

	public UpdateDeviceState(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds instances through the Parcel constructor, which reads the three arrays back in the
	 * order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<UpdateDeviceState> CREATOR = new Parcelable.Creator<UpdateDeviceState>() {
		@Override
		public UpdateDeviceState createFromParcel(Parcel in) {
			return new UpdateDeviceState(in);
		}

		@Override
		public UpdateDeviceState[] newArray(int size) {
			return new UpdateDeviceState[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(deviceIdArray);
		dest.writeIntArray(deviceState5Tuble);
		dest.writeIntArray(deviceStateId);
	}

	@Override
	public void readFromParcel(Parcel in) {
		deviceIdArray = in.createIntArray();
		deviceState5Tuble = in.createIntArray();
		deviceStateId = in.createIntArray();
	}

	@Override
	public boolean isCorrectReply(byte[] arrRecvData, int recvBytes) {
		boolean result=false;
		HcAck hcAck = new HcAck();
		if(hcAck.isCorrectFormat(arrRecvData, recvBytes)){
			hcAck.parseMessage(arrRecvData, recvBytes);
			if(hcAck.getStatus()==HcAck.STATUS_OK){
				result=true;
			}
		}
		return result;
	}
	
	@Override
	public void doIfHcBusying() {
		
	}

	@Override
	public boolean isCorrectBusy(byte[] arrRecvData, int recvBytes) {
		return false;
	}
}
