/*
 * Builds the app's create-or-edit-schedule request for the hub and, once the hub answers, mirrors
 * the change into the local schedule and device-state tables. The constructor fixes the device
 * state at five bytes, and generateByteArray packs every field into a fixed 15-byte body followed
 * by an XOR checksum. isCorrectReply stores the status of the ScheduleAck reply in newScheduleId.
 * doIfSendSuccessful depends on that value having been set first: it either sends the overload
 * broadcast, sends the failure broadcast, or replaces the old rows and broadcasts success. The
 * parcel methods carry every field, newScheduleId last, in one shared order.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.network.NetMessage;
import vn.drabevan.smarthome.plus.R;

public class EditSchedule extends AppMessage {
	/**
	 * Id of the schedule being edited; it is sent as two bytes and is the _id that
	 * removeOldSchedule deletes.
	 */
	private int Schedule_id = 0;
	private int ScheduleState = 0;
	private int Device_id = 0;
	private boolean Repeat = false;
	/**
	 * Index 0 is stored as monday through index 6 as sunday; on the wire index 0 takes bit 6 and
	 * index 6 takes bit 0.
	 */
	private boolean[] Day = new boolean[7];
	private Time StartTime = new Time();
	private Time EndTime = new Time();
	/**
	 * Five bytes after construction: byte 0 is stored as value, and bytes 0 to 2 form rgb.
	 */
	private byte[] DeviceState = null;

	public EditSchedule(int schedule_id, int scheduleState, int dev_id, boolean repeat,
			boolean[] days, Time start_time, Time end_time,
			byte[] dev_state) {
		super(CMD_APP_CREATE_OR_EDIT_SCHEDULE, CMD_GROUP_SCHEDULE);
		Device_id = dev_id;
		Schedule_id = schedule_id;
		ScheduleState = scheduleState;
		Repeat = repeat;
		Day = days;
		StartTime = start_time;
		EndTime = end_time;
		// Shorter input is padded with zeros and longer input is cut at five bytes, so {0x10,
		// 0x20} becomes {0x10, 0x20, 0, 0, 0}; the fixed body length in generateByteArray relies
		// on this size.
		DeviceState = new byte[5]; 
		for (int i=0; i<5; i++){
			if (i < dev_state.length) 
				DeviceState[i] = dev_state[i];
			else
				DeviceState[i] = (byte) 0;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(Schedule_id);
		dest.writeInt(ScheduleState);
		dest.writeInt(Device_id);
		// Repeat goes through a one-element array, matched by the one-element read in
		// readFromParcel.
		dest.writeBooleanArray(new boolean[]{Repeat});
		dest.writeBooleanArray(Day);
		dest.writeInt(StartTime.getHour());
		dest.writeInt(StartTime.getMinute());
		dest.writeInt(EndTime.getHour());
		dest.writeInt(EndTime.getMinute());
		dest.writeByteArray(DeviceState);
		// Written last so the reply's id survives parceling; readFromParcel must read in exactly
		// this order.
		dest.writeInt(newScheduleId);
	}

	@Override
	public byte[] generateByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(baos);
		byte[] result = null;

		try {
			w.write(buildHeader());
			// The 15 bytes are schedule id 2, state 1, day mask 1, start and end hour and minute
			// 4, device id 2 and device state 5; the count holds only while DeviceState has five
			// bytes.
			int len = 15;
			w.writeShort(len);
			w.writeShort(Schedule_id);
			w.writeByte(ScheduleState);	
			
			// bits 6..0: days, bit 7: repeat flag
			int DaysInt = 0;
			// Example: Day[0] and Day[6] set with Repeat true gives 0x40 | 0x01 | 0x80 = 0xC1; the
			// clearing branches change nothing because the mask starts at 0.
			for (int i = 0; i < 7; i++) {
				if (Day[i])
					DaysInt |= 1 << (6 - i);
				else
					DaysInt &= ~(1 << (6 - i));

			}
			if (Repeat) {
				DaysInt |= 1 << 7;
			} else {
				DaysInt &= ~(1 << 7);
			}
			w.writeByte(DaysInt);
			// Each hour and minute goes out as a single byte, so only the low 8 bits of each int
			// are sent.
			w.writeByte(StartTime.getHour());
			w.writeByte(StartTime.getMinute());
			w.writeByte(EndTime.getHour());
			w.writeByte(EndTime.getMinute());			
			w.writeShort(Device_id);									
			w.write(DeviceState);
			// The XOR covers everything written so far, header included, so the buffer is flushed
			// and copied before the checksum byte is added; the second copy is the full frame.
			w.flush();
			result = baos.toByteArray();
			w.writeByte(getCheckXor(result, result.length));
			w.flush();
			result = baos.toByteArray();
			w.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
		
	int newScheduleId = 0;
	/**
	 * The state_id is read before the schedule row is deleted, because it cannot be found once
	 * that row is gone.
	 */
	void removeOldSchedule(Context context) {
		String selection = new String("_id=?");
		String[] selectionArgs = { "" + Schedule_id };
		String[] projection = { "state_id" };
		
		Cursor cursor = context.getContentResolver().query(
				TBL_Schedule.CONTENT_URI_SCHEDULE, projection, selection, selectionArgs,
				null);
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
		context.getContentResolver().delete(TBL_Schedule.CONTENT_URI_SCHEDULE,
				selection, selectionArgs);
	}

	/**
	 * The device-state row is inserted first because the schedule row needs its id, which is
	 * parsed from the last path segment of the returned URI.
	 */
	void insertNewSchedule(Context context) {
		ContentValues contentValues = new ContentValues();
		
		// Stored as a signed Byte, so 0xFF becomes -1, while rgb below uses the unsigned values.
		contentValues.put("value", DeviceState[0]);
				
		int rgb = 0;
		// Bytes 0 to 2 form a big-endian 24-bit value: {0x12, 0x34, 0x56} gives 0x123456 =
		// 1193046.
		rgb = NetMessage.Byte2Unsigned(DeviceState[0]) * 256 * 256 + NetMessage.Byte2Unsigned(DeviceState[1]) * 256 + NetMessage.Byte2Unsigned(DeviceState[2]);
		
		contentValues.put("rgb", rgb);
		// New state rows always start in the stopped blind state, whatever the schedule bytes
		// hold.
		contentValues.put("blind_state", Device.DEVICE_STATE_BLIND_STATE_STOPPED);
		Log.e("ban tin", "" + TBL_DeviceState.CONTENT_URI_DEVICE_STATE);
		Uri uri2 = context.getContentResolver().insert(
				TBL_DeviceState.CONTENT_URI_DEVICE_STATE, contentValues);
		int state_id = Integer.parseInt(uri2.getLastPathSegment());

		ContentValues values = new ContentValues();

		values.put("_id", newScheduleId);
		values.put("device_id", Device_id);
		int turnOnHour;
		// 255 is kept as it is, where % 128 would turn it into 127; other hours above 24 lose bit
		// 7, so 130 becomes 2; hours 0 to 24 pass unchanged.
		if(StartTime.getHour()==255 )
			turnOnHour= StartTime.getHour();
		else if (StartTime.getHour() > 24)
			turnOnHour = StartTime.getHour() % 128;
		else
			turnOnHour = StartTime.getHour();
		int turnOnMinute = StartTime.getMinute();
		values.put("hour", turnOnHour);
		values.put("minute", turnOnMinute);
		// The end hour is stored as received, without the bit-7 reduction applied to the start
		// hour.
		int turnOffHour = EndTime.getHour();
		int turnOffMinute = EndTime.getMinute();
		values.put("hour_end", turnOffHour);
		values.put("minute_end", turnOffMinute);

		int RepeatInt;
		if (Repeat)
			RepeatInt = 1;
		else
			RepeatInt = 0;
		values.put("repeat", RepeatInt);
		int DaysInt[] = new int[7];
		for (int i = 0; i < 7; i++) {
			if (Day[i])
				DaysInt[i] = 1;
			else
				DaysInt[i] = 0;
		}
		values.put("monday", DaysInt[0]);
		values.put("tuesday", DaysInt[1]);
		values.put("wednesday", DaysInt[2]);
		values.put("thursday", DaysInt[3]);
		values.put("friday", DaysInt[4]);
		values.put("saturday", DaysInt[5]);
		values.put("sunday", DaysInt[6]);
		values.put("state", ScheduleState);
		values.put("state_id", state_id);

		context.getContentResolver().insert(TBL_Schedule.CONTENT_URI_SCHEDULE,
				values);
	}
	
	@Override
	public void doIfSendSuccessful(Context context) {
		// Status 65535 (no free slot) only triggers the overload broadcast and status 0 (failed)
		// the failure broadcast; both leave the database unchanged.
		if (newScheduleId == ScheduleAck.STATUS_FULL){
			Intent intent = new Intent();
			intent.setAction(context.getString(R.string.txt_broadcast_edit_schedule_overload));
			context.sendBroadcast(intent);
		}else if (newScheduleId == ScheduleAck.STATUS_FAILED){
			doIfSendFail(context);
		}else{
		// Old rows are removed before the insert; in the reverse order, a newScheduleId equal to
		// Schedule_id would have its fresh row deleted.
		removeOldSchedule(context);
		insertNewSchedule(context);
		Intent intent = new Intent();
		intent.setAction(context.getString(R.string.txt_broadcast_edit_schedule_successful));
		context.sendBroadcast(intent);
		}
	}

	@Override
	public void doIfSendFail(Context context) {
		// Only broadcasts; no table is touched.
		Intent intent = new Intent();
		intent.setAction(context.getString(R.string.txt_broadcast_edit_schedule_failed));
		context.sendBroadcast(intent);
	}

	@Override
	public void readFromParcel(Parcel in) {		
		Schedule_id = in.readInt();
		ScheduleState = in.readInt();
		Device_id = in.readInt();
		boolean[] temp = new boolean[1];
		in.readBooleanArray(temp);
		Repeat = temp[0];
		// readBooleanArray fills Day in place, so Day must already have the written length, or
		// Parcel throws.
		in.readBooleanArray(Day);
		// Java evaluates arguments left to right, so the first int read is the hour and the second
		// the minute, as they were written.
		StartTime= new Time(in.readInt(), in.readInt());
		EndTime= new Time(in.readInt(), in.readInt());
		// A new DeviceState array, of the length written.
		DeviceState = in.createByteArray();
		newScheduleId = in.readInt();
	}

	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		boolean result = false;
		ScheduleAck ack = new ScheduleAck();		
		if (ack.isCorrectFormat(input, length)){			
			ack.parseMessage(input, length);			
			// On status 0, newScheduleId keeps its value; from its starting 0, that still routes
			// doIfSendSuccessful to the failure broadcast.
			if (ack.getStatus() != ScheduleAck.STATUS_FAILED){
				// Any status other than 0 becomes the new schedule id, 0xFFFF included, which
				// doIfSendSuccessful reports as overload. The reply counts as correct whenever the
				// format is valid, whatever the status.
				newScheduleId = ack.getStatus();
			}
			result = true;
		}
		return result;
	}

	@Override
	public boolean isCorrectBusy(byte[] input, int length) {
		// No reply is ever classed as busy.
		return false;
	}

	@Override
	public void doIfHcBusying() {		
	}	
}
