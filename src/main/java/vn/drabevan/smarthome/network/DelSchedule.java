/*
 * Asks the remote end to delete one schedule. Once a matching AckSchedule reply is accepted, it
 * deletes that schedule's device-state row and then the schedule row from the local tables.
 * isCorrectReply replaces the schedule id with the one in the reply and stores the new config
 * version, so it must run before doIfSendSuccessful. The header fields and both ids are carried
 * through parcels.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.util.Log;

import java.util.Arrays;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.ulti.Preference;

public class DelSchedule extends AppMsg {

	/**
	 * The frame has a fixed size: a 4-byte header plus the schedule id and the device id.
	 */
	private static final int LENGTH = 6;
	private int newConfigVersion;
	private int Schedule_id = 0;
	private int Device_id = 0;

	public DelSchedule(int Msg_id, int uid, int sid, int schedule_id,
			int device_id) {
		super(CMD_APP_DEL_SCHEDULE, Msg_id, LENGTH, uid, sid);
		this.Schedule_id = schedule_id;
		this.Device_id = device_id;
	}

	@Override
	public byte[] generateByteArray() {
		byte[] result = new byte[LENGTH];
		result[0] = (byte) Cmd_id;
		result[1] = (byte) Msg_id;
		result[2] = (byte) user_id;
		result[3] = (byte) session_id;
		result[4] = (byte) Schedule_id;
		result[5] = (byte) Device_id;
		Log.e("ban tin", "DelSchedule:" + Arrays.toString(result));
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel field for field.
		dest.writeInt(this.Cmd_id);
		dest.writeInt(this.length);
		dest.writeInt(this.Msg_id);
		dest.writeInt(this.session_id);
		dest.writeInt(this.user_id);
		dest.writeInt(this.Schedule_id);
		dest.writeInt(this.Device_id);
	}

	@Override
	public void doIfSendSuccessful(Context context) {

		// The same filter is used both to look up the schedule's state_id and to delete the
		// schedule row.
		String selection = new String("_id=?");
		String[] selectionArgs = { "" + Schedule_id };

		// get state id
		String[] projection = { "state_id" };

		// The lookup must come before the schedule row is deleted, because the state_id is stored
		// only in that row.
		Cursor cursor = context.getContentResolver().query(
				TBL_Schedule.CONTENT_URI_SCHEDULE, projection, selection,
				selectionArgs, null);

		String selection_state = new String("_id=?");
		// Only the first row's state_id is used. A schedule with no local row has no state to
		// delete.
		if (cursor.moveToFirst()) {
			String[] selectionArgs_state = { "" + cursor.getInt(0) };
			context.getContentResolver().delete(
					TBL_DeviceState.CONTENT_URI_DEVICE_STATE, selection_state,
					selectionArgs_state);
		}
		cursor.close();

		// The schedule row is deleted even when no state row was found.
		context.getContentResolver().delete(
				TBL_Schedule.CONTENT_URI_SCHEDULE, selection, selectionArgs);
		// update config version
		LumiHome.HC_Config_ver = newConfigVersion;
		Preference.saveConfigVersion(context, newConfigVersion);
		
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
		this.Cmd_id = in.readInt();
		this.length = in.readInt();
		this.Msg_id = in.readInt();
		this.session_id = in.readInt();
		this.user_id = in.readInt();
		this.Schedule_id = in.readInt();
		this.Device_id = in.readInt();
	}

	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		AckSchedule ack = new AckSchedule();
		Log.e("ban tin", "DelSchedule BeforeisCorrect:" + Arrays.toString(input));
		if (ack.isCorrectFormat(input, length)) {
			ack.parseMessage(input, length);
			Log.e("ban tin", "DelSchedule isCorrect:" + Arrays.toString(input));
			if (ack.getMsg_id() == Msg_id && ack.getUserId() == getUid()) {
				// Schedule_id is replaced by the id in the reply, so doIfSendSuccessful deletes
				// the rows of the acknowledged schedule.
				Schedule_id = ack.getScheduleId();
				// success
				newConfigVersion = ack.getConfigVersion();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isCorrectBusy(byte[] input, int length) {
		HC_ACK_BUSY ack_busy = new HC_ACK_BUSY();
		if (ack_busy.isCorrectFormatBusy(input, length)) {
			ack_busy.parseMessage(input, length);
			// A busy reply is matched on the message id alone.
			if (ack_busy.getMsg_id() == Msg_id) {
				// busying
				return true;
			}
		}
		return false;
	}

	@Override
	public void doIfHcBusying() {

	}
}
