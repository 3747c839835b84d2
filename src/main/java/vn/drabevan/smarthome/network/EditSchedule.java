/*
 * Builds the edit-schedule request and applies its result. generateByteArray packs the fields into
 * 12 header bytes followed by the raw device state. isCorrectReply accepts a schedule
 * acknowledgement with the same message ID and user ID, and stores the schedule ID and config
 * version it carries. doIfSendSuccessful uses those stored values to update the schedule and
 * device-state rows through the content resolver, then broadcasts the outcome; doIfSendFail only
 * broadcasts failure. writeToParcel and readFromParcel must keep the same field order.
 */
package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.util.Log;

import java.util.Arrays;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.ulti.Preference;

public class EditSchedule extends AppMsg{
	private int Schedule_id = 0;
	private int ScheduleState = 0;
	private int Device_id = 0;
	private boolean Repeat = false;
	/**
	 * Seven flags: index 0 is stored as Monday and index 6 as Sunday. The constructor keeps the
	 * caller's array itself, not a copy.
	 */
	private boolean[] Day = new boolean[7];
	private Time StartTime = new Time();
	private Time EndTime = new Time();
	private byte[] DeviceState = null;
	/**
	 * Set only by isCorrectReply from the acknowledgement, and saved as the new config version on
	 * success.
	 */
	private int newConfigVersion = 0;

	public EditSchedule(int Msg_id, int uid,int sid,
				int schedule_id, int scheduleState, int dev_id, boolean repeat, boolean[] days, Time start_time, Time End_Time,
				byte[] dev_state, Boolean isNow) {
		super(CMD_APP_EDIT_SCHEDULE, Msg_id, uid, sid);
		Device_id = dev_id;
		Schedule_id = schedule_id;
		ScheduleState = scheduleState;
		Repeat = repeat;
		Day = days;
		StartTime = start_time;
		EndTime = End_Time;
		// The device state is copied byte by byte, so later changes to the caller's array do not
		// alter the frame. A null dev_state throws here.
		DeviceState = new byte[dev_state.length];
		for (int i = 0; i < dev_state.length; i++) {
			DeviceState[i] = dev_state[i];
		}
	}
	@Override
	public byte[] generateByteArray() {
		// Bytes 0 to 11 are the header. Each int is cast to one byte, so values above 255 keep
		// only their low 8 bits.
		byte[] result = new byte[12 + DeviceState.length];
		result[cmdIdPos] = (byte) Cmd_id;
		result[1] = (byte) Msg_id;
		result[2] = (byte) user_id;
		result[3] = (byte) session_id;
		result[4] = (byte) Schedule_id;
		result[5] = (byte) ScheduleState;
		result[6] = (byte)Device_id;
		// Byte 7: bit 7 = repeat flag, bits 6..0 = days of the week
		for(byte i = 0;i < 7 ;i++){
			// Day[i] maps to bit 6-i, so Day[0] is bit 6 and Day[6] is bit 0. Day needs at least
			// seven entries.
			if(Day[i] == true) {
				result[7] = (byte) (result[7] | (1 << (6-i)));
			}
			else {
				result[7] = (byte) (result[7] & ~(1 << (6-i)));
			}
		}
		// The repeat flag uses bit 7, which the days never touch. Example: Day[0] and Day[6] set
		// with Repeat true give 0x40|0x01|0x80 = 0xC1.
		if(Repeat == true) {
			result[7] = (byte) (result[7] | (1 << 7));
		}
		else {
			result[7] = (byte) (result[7] & ~(1 << 7));
		}
		result[8] = (byte) StartTime.getHour();
		result[9] = (byte) StartTime.getMinute();
		result[10] = (byte) EndTime.getHour();
		result[11] = (byte) EndTime.getMinute();
		for(int i = 0; i < DeviceState.length; i++) {
			result[12+i] = DeviceState[i];
		}
		Log.e("ban tin", "EditSchedule: " + Arrays.toString(result));
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Schedule_id);
		dest.writeInt(ScheduleState);
		dest.writeInt(Device_id );
		// Repeat travels as a one-element boolean array, and readFromParcel reads it back the same
		// way. The order of writes here must match the order of reads there exactly.
		dest.writeBooleanArray(new boolean[] {Repeat});
		dest.writeBooleanArray(Day);
		dest.writeInt(StartTime.getHour());
		dest.writeInt(StartTime.getMinute());
		dest.writeInt(EndTime.getHour());
		dest.writeInt(EndTime.getMinute());
		dest.writeByteArray(DeviceState);
	}

	@Override
	public void doIfSendSuccessful(Context context) {
		// Schedule_id now holds the value taken from the acknowledgement in isCorrectReply. A
		// value of 0xff gets the overload broadcast and no database change.
		if(Schedule_id == 0xff){
			Intent intent = new Intent();
			intent.setAction(context.getString(R.string.txt_broadcast_edit_schedule_overload));
			context.sendBroadcast(intent);
		}
		else {
//			Set states for this Schedule
			int rgb = 0;
			ContentValues contentValues = new ContentValues();
			// Runs only when the state has at least three bytes; the first three form a big-endian
			// colour. Example: 0x12, 0x34, 0x56 gives 0x12*65536 + 0x34*256 + 0x56 = 1193046.
			// Byte2Unsigned keeps 0xFF as 255 instead of -1.
			if (DeviceState.length >= 3) {
				rgb = NetMessage.Byte2Unsigned(DeviceState[0]) * 256 * 256 + NetMessage.Byte2Unsigned(DeviceState[1]) * 256 + NetMessage.Byte2Unsigned(DeviceState[2]);
				contentValues.put("rgb", rgb);
				String[] projection = new String[] {
						"state_id"
				};
				String selection = "Schedule._id = ?";
				String[] selectionArgs = new String[] {"" + Schedule_id};
				// The schedule row supplies the state_id of its linked device-state row, which is
				// then updated. With no matching schedule row, no colour is written.
				Cursor cursor = context.getContentResolver().query(TBL_Schedule.CONTENT_URI_SCHEDULE,projection,selection,selectionArgs,null);
				if(cursor != null && cursor.getCount() > 0 ) {
					cursor.moveToFirst();
					int DeviceStateId = cursor.getInt(cursor.getColumnIndex("state_id"));
					String where = "DeviceState._id= ?";
					String[] DevStateselectionArgs = new String[] {"" + DeviceStateId };
					context.getContentResolver().update(TBL_DeviceState.CONTENT_URI_DEVICE_STATE,contentValues,where,DevStateselectionArgs);
				}
				if(cursor != null) {
					cursor.close();
				}
			}

//			Set other info for Schedule
			ContentValues values = new ContentValues();
			values.put("_id",Schedule_id);
			values.put("device_id",Device_id);
			int hourEnd = EndTime.getHour(), minuteEnd = EndTime.getMinute();
			values.put("hour_end", hourEnd);
			values.put("minute_end",minuteEnd);
			int hour = 0;
			// An hour of 0xff passes through unchanged. Other hours above 24 lose bit 7, e.g. 0x85
			// (133) becomes 5.
			if(StartTime.getHour() == 0xff) {
				hour = StartTime.getHour();
			}
			else if(StartTime.getHour() > 24) {
				hour = StartTime.getHour() & 0x7f;
			}
			else hour = StartTime.getHour();
			int minute = StartTime.getMinute();
			values.put("hour",hour);
			values.put("minute",minute);
			int RepeatInt;
			if(Repeat == true) RepeatInt = 1;
			else RepeatInt = 0;
			values.put("repeat",RepeatInt);
			int[] DaysInt = new int[7] ;
			for(int i = 0;i < 7;i++) {
				if(Day[i] == true)  DaysInt[i] = 1;
				else DaysInt[i] = 0;
			}
			// Day indexes map to the day columns, Monday first and Sunday last.
			values.put("monday",DaysInt[0]);
			values.put("tuesday",DaysInt[1]);
			values.put("wednesday",DaysInt[2]);
			values.put("thursday",DaysInt[3]);
			values.put("friday",DaysInt[4]);
			values.put("saturday",DaysInt[5]);
			values.put("sunday",DaysInt[6]);
			String selection = new String("_id=?");
			String[] selectionArgs = {"" + Schedule_id};
			context.getContentResolver().update(TBL_Schedule.CONTENT_URI_SCHEDULE,values,selection,selectionArgs);
			// The config version is updated both in memory and in preferences before the success
			// broadcast goes out.
			LumiHome.HC_Config_ver = newConfigVersion;
			Preference.saveConfigVersion(context, newConfigVersion);

			Intent intent = new Intent();
			intent.setAction(context.getString(R.string.txt_broadcast_edit_schedule_successful));
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void doIfSendFail(Context context) {
		Intent intent = new Intent();
		intent.setAction(context.getString(R.string.txt_broadcast_edit_schedule_failed));
		context.sendBroadcast(intent);
	}

	@Override
	public void readFromParcel(Parcel in) {
		Log.e("ban tin", "readFromParcel");
		Schedule_id = in.readInt();
		ScheduleState = in.readInt();
		Device_id = in.readInt();
		boolean [] temp = new boolean[1];
		in.readBooleanArray(temp);
		Repeat = temp[0];
		// Parcel.readBooleanArray fills the existing Day array and fails if the written length
		// differs from Day's length, which is 7 by default.
		in.readBooleanArray(Day);
		// Java evaluates arguments left to right, so the first int read is the hour and the second
		// the minute, matching writeToParcel.
		StartTime = new Time(in.readInt(), in.readInt());
		EndTime = new Time(in.readInt(), in.readInt());
		DeviceState = in.createByteArray();
	}

	@Override
	public boolean isCorrectReply(byte[] interest_array, int size) {
		boolean result = false;
		AckSchedule ack = new AckSchedule();
		if(ack.isCorrectFormat(interest_array, size)) {
			ack.parseMessage(interest_array, size);
			// Both message ID and user ID must match. On a match, the acknowledged schedule ID
			// replaces Schedule_id.
			if(ack.getMsg_id() == Msg_id && ack.getUserId() == getUid()) {
				Schedule_id = ack.getScheduleId();
				newConfigVersion = ack.getConfigVersion();
				result = true;
			}
		}

		return result;
	}
	@Override
	public boolean isCorrectBusy(byte[] interest_array, int size) {
		boolean result = false;
		HC_ACK_BUSY ack_busy = new HC_ACK_BUSY();
		if(ack_busy.isCorrectFormatBusy(interest_array, size)) {
			ack_busy.parseMessage(interest_array, size);
			// Only the message ID is compared; busy replies are not checked for user ID.
			if(ack_busy.getMsg_id() == Msg_id) {
				result = true;
			}
		}

		return result;
	}
	@Override
	public void doIfHcBusying() {
	}
}
