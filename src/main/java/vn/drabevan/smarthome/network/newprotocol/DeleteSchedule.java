/*
 * Builds the request that asks the home controller to delete one schedule by id, and handles the
 * outcome on the app side. generateByteArray frames the id behind the shared header and a length
 * field and ends with an XOR check byte; the caller then offers each reply to isCorrectReply. On
 * success the local schedule row and the device-state row it points to are removed and a broadcast
 * is sent; on failure only a failure broadcast is sent. The parcel methods carry just the schedule
 * id.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.plus.R;

public class DeleteSchedule extends AppMessage {

	/*
	 * Struct Data : -------------------------------------
	 * 
	 *             + Schedule_id (16bit)
	 */

	private int Schedule_id = 0;

	public DeleteSchedule(int schedule_id) {
		super(CMD_APP_DEL_SCHEDULE, CMD_GROUP_SCHEDULE);
		Schedule_id = schedule_id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with readFromParcel, which reads this single int back.
		dest.writeInt(Schedule_id);
	}

	@Override
	public byte[] generateByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(baos);

		byte[] result = null;
		try {
			w.write(buildHeader());
			// Payload length in bytes, matching the single 16-bit id that follows.
			w.writeShort(2);
			// Only the low 16 bits are sent, so id 300 goes out as 0x01 0x2C.
			w.writeShort(Schedule_id);
			w.flush();
			// Snapshot taken before the check byte, so the XOR covers header, length and id but
			// not itself.
			result = baos.toByteArray();
			w.writeByte(getCheckXor(result, result.length));
			w.flush();
			result = baos.toByteArray();
			w.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stays null if an IOException is thrown before the first snapshot.
		return result;
	}

	@Override
	public void doIfSendSuccessful(Context context) {
		// Queries the schedule's state_id first, because deleting the schedule row later would
		// lose the link to its device-state row.
		String selection = new String("_id=?");
		String[] selectionArgs = { Schedule_id + "" };
		String[] projection = { "state_id" };
		Cursor cursor = context.getContentResolver().query(
				TBL_Schedule.CONTENT_URI_SCHEDULE, projection, selection,
				selectionArgs, null);
		String selection_state = new String("_id=?");
		// A schedule row already gone here has no device-state row to delete either.
		if (cursor != null && cursor.moveToFirst()) {
			String[] selectionArgs_state = { cursor.getInt(0) + "" };
			context.getContentResolver().delete(
					TBL_DeviceState.CONTENT_URI_DEVICE_STATE, selection_state,
					selectionArgs_state);
		}
		if (cursor != null)
			cursor.close();
		// Runs whether or not a matching row was found.
		context.getContentResolver().delete(TBL_Schedule.CONTENT_URI_SCHEDULE,
				selection, selectionArgs);
		Intent intent = new Intent();
		intent.setAction(context
				.getString(R.string.txt_broadcast_del_schedule_sucessful));
		context.sendBroadcast(intent);

	}

	@Override
	public void doIfSendFail(Context context) {
		Intent intent = new Intent();
		intent.setAction(context
				.getString(R.string.txt_broadcast_del_schedule_failed));
		context.sendBroadcast(intent);
	}

	@Override
	public void readFromParcel(Parcel in) {
		Schedule_id = in.readInt();
	}

	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		// True only when the reply parses as a well-formed acknowledgement whose status is
		// STATUS_OK; a well-formed acknowledgement with any other status counts as not accepted.
		boolean result = false;
		HcAck ack = new HcAck();
		if (ack.isCorrectFormat(input, length)) {
			ack.parseMessage(input, length);
			if (ack.getStatus() == HcAck.STATUS_OK) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public boolean isCorrectBusy(byte[] input, int length) {
		// This request never treats a reply as a busy signal.
		return false;
	}

	@Override
	public void doIfHcBusying() {
		return ;
	}
}
