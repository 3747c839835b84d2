/*
 * Builds the request that asks the remote end to create a device schedule, and copies the result
 * into the local content-provider tables once a matching reply arrives. The caller supplies the
 * ids, the day flags, the start and end times and a raw device-state payload, and
 * generateByteArray packs them into the outgoing frame. isCorrectReply accepts an AckSchedule
 * reply only for this message and user id, and takes the assigned schedule id and new config
 * version from it. It must therefore run before doIfSendSuccessful, which inserts a device-state
 * row, then a schedule row that points to it, and then saves the config version.
 */
package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;

import java.util.Arrays;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.ulti.Preference;

public class CreateSchedule extends AppMsg {

	private int Schedule_id = 0;
	private int ScheduleState = 0;
	private int Device_id = 0;
	private boolean Repeat = false;
	/**
	 * Seven day flags. Index 0 goes to the "monday" column and index 6 to "sunday", and in frame
	 * byte 7 they take bits 6 down to 0.
	 */
	private boolean[] Day = new boolean[7];
	private Time StartTime = new Time();
	private Time EndTime = new Time();
	/**
	 * Raw state bytes sent after the 12-byte header. Their count decides whether
	 * doIfSendSuccessful stores a "value" or an "rgb" column.
	 */
	private byte[] DeviceState = null;
	/**
	 * Stays 0 until isCorrectReply accepts a reply.
	 */
	private int newConfigVersion = 0;

	public CreateSchedule(int Msg_id, int uid, int sid, int schedule_id,
			int scheduleState, int dev_id, boolean repeat, boolean[] days,
			Time start_time, Time end_time, byte[] dev_state) {
		super(CMD_APP_CREATE_SCHEDULE, Msg_id, uid, sid);

		this.Device_id = dev_id;
		this.Schedule_id = schedule_id;
		this.ScheduleState = scheduleState;
		this.Repeat = repeat;
		// The days array and both Time objects are kept by reference, so later changes by the
		// caller show up in the frame. dev_state is copied element by element, and a null
		// dev_state throws here.
		this.Day = days;
		this.StartTime = start_time;
		this.EndTime = end_time;
		this.DeviceState = new byte[dev_state.length];
		for (int i = 0; i < dev_state.length; i++) {
			this.DeviceState[i] = dev_state[i];
		}

	}

	@Override
	public byte[] generateByteArray() {
		// The frame is a 12-byte header followed by DeviceState. Each int is cast to a byte, which
		// keeps only its low 8 bits, so a device id of 300 is sent as 44.
		byte[] result = new byte[DeviceState.length + 12];
		result[0] = (byte) Cmd_id;
		result[1] = (byte) Msg_id;
		result[2] = (byte) user_id;
		result[3] = (byte) session_id;
		result[4] = (byte) Schedule_id;
		result[5] = (byte) ScheduleState;
		result[6] = (byte) Device_id;

		// Packs the day flags into one byte. For example, Day[0] and Day[6] set with Repeat true
		// give bits 6, 0 and 7, which is 0xC1.
		for (int i = 0; i < 7; i++) {
			if (Day[i] == true)
				result[7] = (byte) (result[7] | (1 << (6 - i)));
			else
				result[7] = (byte) (result[7] & (~(1 << (6 - i))));
		}
		if (Repeat == true)
			result[7] = (byte) (result[7] | (1 << 7));
		else
			result[7] = (byte) (result[7] & (~(1 << 7)));

		result[8] = (byte) (StartTime.getHour());
		result[9] = (byte) (StartTime.getMinute());
		result[10] = (byte) (EndTime.getHour());
		result[11] = (byte) (EndTime.getMinute());

		for (int i = 0, count = DeviceState.length; i < count; i++) {
			result[i + 12] = DeviceState[i];
		}
		Log.e("ban tin", "CreatSchedule" + Arrays.toString(result));
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.Schedule_id);
		dest.writeInt(this.ScheduleState);
		dest.writeInt(this.Device_id);
		// Repeat is wrapped in a one-element array so it can be written as a boolean array.
		// readFromParcel unwraps it the same way.
		dest.writeBooleanArray(new boolean[] { this.Repeat });
		dest.writeBooleanArray(this.Day);
		dest.writeInt(this.StartTime.getHour());
		dest.writeInt(this.StartTime.getMinute());
		dest.writeInt(this.EndTime.getHour());
		dest.writeInt(this.EndTime.getMinute());
		dest.writeByteArray(this.DeviceState);
	}

	@Override
	public void doIfSendSuccessful(Context context) {
		// Schedule_id holds the id copied from the reply by isCorrectReply. 0xFF takes the
		// overload broadcast path and writes nothing to the database.
		if (Schedule_id == 0xFF) {
			Intent intent = new Intent();
			intent.setAction(context
					.getString(R.string.txt_broadcast_create_schedule_overload));
			context.sendBroadcast(intent);
		} else {
			// insert device state

			int state_id = 0;
			int color = 0;
			ContentValues newContentValues = new ContentValues();
			// A state of one or two bytes has its first byte stored as "value". A longer one has its
			// first three bytes packed as unsigned big-endian, e.g. 0x12,0x34,0x56 gives 1193046.
			if (DeviceState.length < 3) {
				// An empty DeviceState would throw here, because index 0 is read unconditionally.
				newContentValues.put("value", DeviceState[0]);
			} else {
				color = NetMessage.Byte2Unsigned(DeviceState[0]) * 256 * 256
						+ NetMessage.Byte2Unsigned(DeviceState[1]) * 256
						+ NetMessage.Byte2Unsigned(DeviceState[2]);
				newContentValues.put("rgb", color);
			}
			// blind_state is written as 10 whatever the payload holds.
			newContentValues.put("blind_state", 10);
			Log.e("ban tin", "" + TBL_DeviceState.CONTENT_URI_DEVICE_STATE);
			Uri resultUri = context.getContentResolver().insert(
					TBL_DeviceState.CONTENT_URI_DEVICE_STATE, newContentValues);
			// The new state row's id comes from the last segment of the returned URI. That is why
			// this insert must come before the schedule insert that stores it as state_id.
			state_id = Integer.parseInt(resultUri.getLastPathSegment());

			// insert schedule
			int turnonhour = 0;
			int turnonminute = 0;
			int turnoffhour = 0;
			int turnoffminute = 0;
			int Repeat1 = 0;
			int Day1[] = new int[7];
			ContentValues newCV = new ContentValues();

			newCV.put("_id", Schedule_id);
			newCV.put("device_id", Device_id);
			// 0xFF is kept as is. Other hours above 24 lose their top bit, so 0x8A (138) becomes
			// 10. Hours up to 24 pass unchanged. The end hour is stored without this masking.
			if (StartTime.getHour() == 0xFF) {
				turnonhour = StartTime.getHour();
			} else if (StartTime.getHour() > 24)
				turnonhour = StartTime.getHour() & 0x7F;
			else
				turnonhour = StartTime.getHour();
			turnonminute = StartTime.getMinute();

			newCV.put("hour", turnonhour);
			newCV.put("minute", turnonminute);

			turnoffhour = EndTime.getHour();
			turnoffminute = EndTime.getMinute();

			newCV.put("hour_end", turnoffhour);
			newCV.put("minute_end", turnoffminute);

			if (Repeat == true)
				Repeat1 = 1;
			newCV.put("repeat", Repeat1);

			for (int i = 0; i < 7; i++) {
				if (Day[i] == true)
					Day1[i] = 1;
				else
					Day1[i] = 0;

			}
			newCV.put("monday", Day1[0]);
			newCV.put("tuesday", Day1[1]);
			newCV.put("wednesday", Day1[2]);
			newCV.put("thursday", Day1[3]);
			newCV.put("friday", Day1[4]);
			newCV.put("saturday", Day1[5]);
			newCV.put("sunday", Day1[6]);

			newCV.put("state", this.ScheduleState);
			newCV.put("state_id", state_id);

			context.getContentResolver().insert(
					TBL_Schedule.CONTENT_URI_SCHEDULE, newCV);

			// update config version
			LumiHome.HC_Config_ver = newConfigVersion;
			Preference.saveConfigVersion(context, newConfigVersion);

			Intent intent = new Intent();
			intent.setAction(context
					.getString(R.string.txt_broadcast_create_schedule_successful));
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void doIfSendFail(Context context) {
		Intent intent = new Intent();
		intent.setAction(context
				.getString(R.string.txt_broadcast_create_schedule_failed));
		context.sendBroadcast(intent);
	}

	@Override
	public void readFromParcel(Parcel in) {
		this.Schedule_id = in.readInt();
		this.ScheduleState = in.readInt();
		this.Device_id = in.readInt();
		boolean[] tempArray = new boolean[1];
		in.readBooleanArray(tempArray);
		this.Repeat = tempArray[0];
		// The read order must match writeToParcel field for field. Day is filled in place, so the
		// existing array keeps its length.
		in.readBooleanArray(this.Day);
		this.StartTime = new Time(in.readInt(), in.readInt());
		this.EndTime = new Time(in.readInt(), in.readInt());
		this.DeviceState = in.createByteArray();
	}

	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		AckSchedule ack = new AckSchedule();
		if (ack.isCorrectFormat(input, length)) {
			Log.e("ban tin", "CreateSchedule success0");
			ack.parseMessage(input, length);
			Log.e("ban tin", "ackCreatSchedule" + ack.getMsg_id());
			Log.e("ban tin", "MsgId_creatSchedule" + Msg_id);
			// A reply needs both the message id and the user id to match. On a mismatch, false is
			// returned and no field changes.
			if (ack.getMsg_id() == Msg_id && ack.getUserId() == getUid()) {
				Schedule_id = ack.getScheduleId();
				Log.e("ban tin", "Schedule_id" + Schedule_id);
				newConfigVersion = ack.getConfigVersion();
				// success
				return true;
			}
		}
		return false;
	}

	@Override
	public void doIfHcBusying() {

	}

	@Override
	public boolean isCorrectBusy(byte[] input, int length) {
		HC_ACK_BUSY ack_busy = new HC_ACK_BUSY();
		if (ack_busy.isCorrectFormatBusy(input, length)) {
			ack_busy.parseMessage(input, length);
			// A busy reply is matched on the message id alone, without the user-id check used for
			// normal replies.
			if (ack_busy.getMsg_id() == Msg_id) {
				// busying
				return true;
			}
		}
		return false;
	}

}
