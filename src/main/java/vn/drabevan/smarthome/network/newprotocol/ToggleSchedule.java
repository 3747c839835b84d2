/*
 * Builds the message that switches one schedule to a given state, then mirrors the result locally.
 * generateByteArray frames the schedule id and the requested state, and the Parcel methods carry
 * the same two ints in the same order. A reply counts only as an HcAck with status OK. On success
 * the schedule row's state is written through the content resolver and a success broadcast goes
 * out; on failure only the failure broadcast is sent.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.plus.R;

public class ToggleSchedule extends AppMessage {

	private int scheduleId;
	private int scheduleState;
	
	public ToggleSchedule(int schedulerId, int scheduleState){
		super(CMD_APP_TOGGLE_SCHEDULE, CMD_GROUP_SCHEDULE);
		this.scheduleId = schedulerId;
		this.scheduleState = scheduleState;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(scheduleId);
		dest.writeInt(scheduleState);
	}

	@Override
	public byte[] generateByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(baos);
		byte[] arrByte = null;
		try {
			w.write(buildHeader());						// Header
			// Length 3 counts the 2-byte id and the 1-byte state; the checksum byte is not
			// included.
			w.writeShort(3);							// Length									
			w.writeShort(scheduleId);					// Schedule Id
			w.writeByte(scheduleState);					// Schedule current state
			w.flush();
			arrByte = baos.toByteArray();
			// The checksum covers every byte written so far, header included, so it has to be
			// appended last.
			w.writeByte(getCheckXor(arrByte, arrByte.length));		//Checkxor
			w.flush();
			arrByte = baos.toByteArray();
			w.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stays null if any write threw.
		return arrByte;
	}

	@Override
	public void doIfSendSuccessful(Context appContext) {
		ContentValues dataToUpdate = new ContentValues();

		dataToUpdate.put("state", scheduleState);
		String where = new String("_id=?");
		// Selects the schedule row whose _id equals scheduleId; the updated row count is not
		// checked, so the success broadcast is sent even when no row matched.
		String[] selectionArgs = new String[]{""+scheduleId};
		appContext.getContentResolver().update(TBL_Schedule.CONTENT_URI_SCHEDULE, dataToUpdate, where, selectionArgs);
		Intent i = new Intent();
		i.setAction(appContext.getString(R.string.txt_broadcast_Toogle_schedule_successful));
		appContext.sendBroadcast(i);		
	}

	@Override
	public void doIfSendFail(Context appContext) {
		Intent i = new Intent();
		i.setAction(appContext.getString(R.string.txt_broadcast_Toogle_schedule_failed));
		appContext.sendBroadcast(i);		
	}

	@Override
	public void readFromParcel(Parcel in) {
		// Must read in the order writeToParcel wrote: id first, then state.
		scheduleId = in.readInt();
		scheduleState = in.readInt();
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
