/*
 * Builds the hub command that creates or edits a schedule for one device: schedule id and state, a
 * repeat flag, seven day flags, start and end times, and five state bytes. generateByteArray packs
 * the day flags and the repeat flag into one byte and ends the frame with an XOR check byte.
 * isCorrectReply stores a ScheduleAck status in Schedule_id, which doIfSendSuccessful reads as a
 * full status, a failed status or the schedule's id. In the last case it inserts a device state
 * row, then a schedule row pointing to it, and broadcasts the result; the Parcel methods copy the
 * fields in one fixed order.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

public class CreateSchedule extends AppMessage {
    private int Schedule_id;
    private int ScheduleState;
    private int Device_id ;
    private boolean Repeat ;
    /**
     * Holds seven entries: index 0 is stored as monday and index 6 as sunday in
     * doIfSendSuccessful.
     */
    private boolean Day[];
    private Time StartTime;
    private Time EndTime;
    /**
     * After the constructor this is always exactly 5 bytes.
     */
    private byte DeviceState[];

    public CreateSchedule(int schedule_id, int scheduleState, int dev_id, boolean repeat, boolean day[],
                          Time start_time, Time end_time, byte[] dev_state) {
        super(CMD_APP_CREATE_OR_EDIT_SCHEDULE, CMD_GROUP_SCHEDULE);
        this.Schedule_id = 0;
        this.ScheduleState = 0;
        this.Device_id = 0;
        this.Repeat = false;
        this.Day = new boolean[7];
        this.StartTime = new Time();
        this.EndTime = new Time();
        this.DeviceState = null;

        this.Device_id = dev_id;
        this.Schedule_id = schedule_id;
        this.ScheduleState = scheduleState;
        this.Repeat = repeat;
        // The day array is kept by reference, and generateByteArray reads indices 0 to 6, so it
        // needs at least seven entries.
        this.Day = day;
        this.StartTime = start_time;
        this.EndTime = end_time;

        // dev_state must be non-null. Shorter input is padded with zeros and longer input is cut
        // to 5 bytes, so {1, 2} becomes {1, 2, 0, 0, 0}.
        this.DeviceState = new byte[5];
        for(int i=0; i < 5; i++){
            if(i < dev_state.length){
                this.DeviceState[i] = dev_state[i];
            }else{
                this.DeviceState[i] = 0;
            }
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
        // Repeat travels as a one-element boolean array and is read back into a one-element array
        // in readFromParcel.
        dest.writeBooleanArray(new boolean[] {Repeat});
        dest.writeBooleanArray(Day);

        dest.writeInt(StartTime.getHour());
        dest.writeInt(StartTime.getMinute());

        dest.writeInt(EndTime.getHour());
        dest.writeInt(EndTime.getMinute());
        dest.writeByteArray(DeviceState);
    }

    @Override
    public byte[] generateByteArray() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(baos);

        byte[] result = null;

        try {
            w.write(buildHeader());

            // Counts the bytes after the length field and before the check byte: schedule id 2,
            // state 1, day byte 1, start 2, end 2, device id 2 and 5 state bytes, 15 in all.
            int len = 6+9;

            w.writeShort(len);
            w.writeShort(Schedule_id);

            w.writeByte(ScheduleState);

            // Day[i] sets bit 6 - i, so Day[0] is 0x40 and Day[6] is 0x01, and the repeat flag
            // takes bit 7. Monday and Sunday with repeat give 0x80 | 0x40 | 0x01 = 0xC1.
            int day_binary = 0x00;
            for (int i=0;i<7;i++)
            {
                if (Day[i]) day_binary = day_binary | (1 << (6-i));
                else day_binary = day_binary & (~ (1 << (6-i)));
            }

            if (Repeat) day_binary = day_binary | 0x80;
            else day_binary = day_binary & 0x7F;

            w.writeByte(day_binary);

            w.writeByte(StartTime.getHour());
            w.writeByte(StartTime.getMinute());

            w.writeByte(EndTime.getHour());
            w.writeByte(EndTime.getMinute());

            w.writeShort(Device_id);

            w.write(DeviceState);

            w.flush();
            // This snapshot is taken before the check byte, so the XOR covers header and body, and
            // the second snapshot includes the check byte.
            result = baos.toByteArray();

            w.writeByte(getCheckXor(result, result.length));

            w.flush();
            result = baos.toByteArray();

            w.close();
            baos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void doIfSendSuccessful(Context context) {
        // Schedule_id holds the value stored by isCorrectReply, so both statuses are checked
        // before any other value is used as the schedule's id.
        if(Schedule_id == ScheduleAck.STATUS_FULL){//schedule FULL
            Intent intent = new Intent();
            intent.setAction(context.getString(R.string.txt_broadcast_create_schedule_overload));

            context.sendBroadcast(intent);
        }else if(Schedule_id == ScheduleAck.STATUS_FAILED){// status 0: the hub failed to create it
            doIfSendFail(context);
        }else {// save to database
            ContentValues contentValues = new ContentValues();
            // The first state byte feeds "value" as a signed byte and is also the top digit of
            // "rgb". rgb combines the first three state bytes, each passed through
            // NetMessage.Byte2Unsigned, as base-256 digits.
            contentValues.put("value", DeviceState[0]);
            contentValues.put("rgb", NetMessage.Byte2Unsigned(DeviceState[0])*256*256 + NetMessage.Byte2Unsigned(DeviceState[1])*256  + NetMessage.Byte2Unsigned(DeviceState[2]));
            contentValues.put("blind_state", Device.DEVICE_STATE_BLIND_STATE_STOPPED);
            Log.e("ban tin","" +TBL_DeviceState.CONTENT_URI_DEVICE_STATE );
            // add device state to database
            Uri uri2 = context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, contentValues);
            // The state row id comes from the last segment of the URI returned by this insert. The
            // schedule row refers to it as state_id, so this insert must come first.
            int state_id =  Integer.parseInt(uri2.getLastPathSegment());



            // add data to TBL_Schedule
            ContentValues values = new ContentValues();

            values.put("_id", Schedule_id);
            values.put("device_id", Device_id);

            int h_in, m_in, h_out, m_out;

            // 255 is kept as is; other hours above 24 have the high bit stripped
            if(StartTime.getHour() == 255){
                h_in = StartTime.getHour();
            }else if(StartTime.getHour() > 24){// 0x80
                h_in = StartTime.getHour() & 0x7F;
            }else{
                h_in = StartTime.getHour();
            }

            m_in =  StartTime.getMinute();

            values.put("hour", h_in);
            values.put("minute", m_in);

            h_out = EndTime.getHour();

            m_out = EndTime.getMinute();

            values.put("hour_end", h_out);
            values.put("minute_end", m_out);

            int RepeatInt, DaysInt[];
            DaysInt = new int[7];

            RepeatInt = (Repeat? 1 : 0);

            values.put("repeat", RepeatInt);

            for(int i=0; i <7; i++){
                if(Day[i]) DaysInt[i] = 1;
                else DaysInt[i] = 0;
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

            context.getContentResolver().insert(TBL_Schedule.CONTENT_URI_SCHEDULE, values);

            Intent intent = new Intent();
            intent.setAction(context.getString(R.string.txt_broadcast_create_schedule_successful));

            context.sendBroadcast(intent);
        }
    }

    @Override
    public void doIfSendFail(Context context) {

        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.txt_broadcast_create_schedule_failed));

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

        // readBooleanArray fills the existing Day array, so Day must already exist with the same
        // length as the written array, and Parcel throws on a length mismatch.
        in.readBooleanArray(Day);
        StartTime = new Time(in.readInt(), in.readInt());
        EndTime = new Time(in.readInt(), in.readInt());
        DeviceState = in.createByteArray();
    }

    @Override
    public boolean isCorrectReply(byte[] input, int length) {
        boolean result = false;

        ScheduleAck ack = new ScheduleAck();
        if(ack.isCorrectFormat(input, length)){
            ack.parseMessage(input, length);

            if(ack.getStatus() == ScheduleAck.STATUS_FULL){
                Schedule_id = ack.getStatus();
                result = true;

            }else{
                Schedule_id = ack.getStatus();
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean isCorrectBusy(byte[] input, int length) {
        return false;
    }

    @Override
    public void doIfHcBusying() {

    }
}
