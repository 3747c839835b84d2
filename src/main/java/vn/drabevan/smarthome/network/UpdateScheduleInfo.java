/*
 * Applies a controller message that creates or rewrites one schedule. parseMessage decodes the
 * ids, the weekday bit mask, the start and end times and one device-state value into fields.
 * doWhenReceived looks up the schedule by id. If none exists, it inserts a device-state row first
 * and then a schedule row that points to it through state_id. If the schedule exists, it updates
 * both rows in place. In both cases it finishes by storing the new config version in LumiHome and
 * in Preference. parseMessage must be called before doWhenReceived, because a frame that failed
 * validation makes doWhenReceived a no-op.
 */
package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.ulti.Preference;

public class UpdateScheduleInfo extends HCMsg {

    /**
     * The user id sits at byte 2, after the command byte and the config-version byte.
     */
    private static final int userIdPos = 2;

    private int newConfigVersion = 0;
    private int userId = 0;
    private int Schedule_id = 0;
    private int ScheduleState = 0;
    private int Device_id = 0;
    private int Repeat;
    private int Monday;
    private int Tuesday;
    private int Wednesday;
    private int Thursday;
    private int Friday;
    private int Saturday;
    private int Sunday;
    private Time StartTime = new Time();
    private Time EndTime = new Time();
    private int DeviceState[] = null;

    private boolean isCorrectFormat = false;

    public UpdateScheduleInfo(int userId) {
        super(CMD_HC_UPDATE_SCHEDULE_INFO, 0);
        this.userId = userId;
    }

    @Override
    public void parseMessage(byte[] msg, int length) {
        isCorrectFormat = isCorrectFormat(msg, length);
        if (isCorrectFormat) {
            int pos = 0;
            // Frame layout: 0 command, 1 config version, 2 user id, 3 schedule id, 4 schedule
            // state, 5 device id, 6 repeat mask, 7-8 start hour and minute, 9-10 end hour and
            // minute, 11 device state.
            Cmd_id = Byte2Unsigned(msg[pos]);
            pos++;

            newConfigVersion = Byte2Unsigned(msg[pos]);
            pos++;

            userId = Byte2Unsigned(msg[pos]);
            pos++;

            Schedule_id = Byte2Unsigned(msg[pos]);
            pos++;

            ScheduleState = Byte2Unsigned(msg[pos]);
            pos++;

            Device_id = Byte2Unsigned(msg[pos]);
            pos++;

            // Bit 7 is the repeat flag, and bits 6 down to 0 are Monday through Sunday. For
            // example, 0xC1 (1100 0001) gives Repeat=1, Monday=1 and Sunday=1, with every other
            // day 0.
            byte RepeatMode = msg[pos]; pos++;
            Repeat = getBitFromByte(RepeatMode, 7);
            Monday = getBitFromByte(RepeatMode, 6);
            Tuesday = getBitFromByte(RepeatMode, 5);
            Wednesday = getBitFromByte(RepeatMode, 4);
            Thursday = getBitFromByte(RepeatMode, 3);
            Friday = getBitFromByte(RepeatMode, 2);
            Saturday = getBitFromByte(RepeatMode, 1);
            Sunday = getBitFromByte(RepeatMode, 0);

            // pos is 7 here, so the two times come from bytes 7/8 and 9/10. Each takes two bytes,
            // hence pos += 2.
            StartTime = new Time(Byte2Unsigned(msg[pos]), Byte2Unsigned(msg[8]));
            pos += 2;
            EndTime = new Time(Byte2Unsigned(msg[pos]), Byte2Unsigned(msg[10]));
            pos += 2;

            // Only one state byte is read, and later code uses only DeviceState[0].
            DeviceState = new int[] {
                    Byte2Unsigned(msg[pos])
            };
        }
    }

    @Override
    public void doWhenReceived(Context context) {
        if (!isCorrectFormat) return;

        String selection = new String("_id=?");
        String[] selectionArgs = {""+Schedule_id};
        Cursor scheduleCursor = context.getContentResolver()
                .query(TBL_Schedule.CONTENT_URI_SCHEDULE, null, selection, selectionArgs, null);

        boolean isNewSchedule = false;

        // An empty result means the controller's schedule id is unknown locally, so the insert
        // path is taken.
        if (scheduleCursor.getCount() == 0)
            isNewSchedule = true;

        int stateId = 0;
        if (!isNewSchedule) {
            scheduleCursor.moveToFirst();
            stateId = scheduleCursor.getInt(scheduleCursor.getColumnIndex("state_id"));
        }
        scheduleCursor.close();

        if (isNewSchedule) {
            ContentValues stateValues = new ContentValues();
            stateValues.put("value", DeviceState[0]);
            stateValues.put("blind_state", 10);
            Uri newStateUri = context.getContentResolver()
                    .insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, stateValues);
            // The inserted device-state row's id is taken from the last path segment of the
            // returned URI and stored as the new schedule's state_id.
            stateId = Integer.parseInt(newStateUri.getLastPathSegment());

            ContentValues scheduleValues = new ContentValues();
            // _id is set explicitly so that the local row id equals the controller's schedule id,
            // which later lookups by _id depend on.
            scheduleValues.put("_id", Schedule_id);
            scheduleValues.put("state", ScheduleState);
            scheduleValues.put("device_id", Device_id);
            scheduleValues.put("repeat", Repeat);

            scheduleValues.put("monday", Monday);
            scheduleValues.put("tuesday", Tuesday);
            scheduleValues.put("wednesday", Wednesday);
            scheduleValues.put("thursday", Thursday);
            scheduleValues.put("friday", Friday);
            scheduleValues.put("saturday", Saturday);
            scheduleValues.put("sunday", Sunday);

            scheduleValues.put("hour", StartTime.getHour());
            scheduleValues.put("minute", StartTime.getMinute());
            scheduleValues.put("hour_end", EndTime.getHour());
            scheduleValues.put("minute_end", EndTime.getMinute());
            scheduleValues.put("state_id", stateId);

            context.getContentResolver()
                    .insert(TBL_Schedule.CONTENT_URI_SCHEDULE, scheduleValues);
        } else {
            // The existing schedule keeps its state_id; only the linked state row's value is
            // rewritten.
            ContentValues stateValues = new ContentValues();
            stateValues.put("value", DeviceState[0]);
            stateValues.put("blind_state", 10);

            selection = new String("_id=?");
            String[] stateSelection = {""+stateId};
            context.getContentResolver()
                    .update(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, stateValues, selection, stateSelection);

            ContentValues scheduleValues = new ContentValues();
            scheduleValues.put("state", ScheduleState);
            scheduleValues.put("device_id", Device_id);
            scheduleValues.put("repeat", Repeat);

            scheduleValues.put("monday", Monday);
            scheduleValues.put("tuesday", Tuesday);
            scheduleValues.put("wednesday", Wednesday);
            scheduleValues.put("thursday", Thursday);
            scheduleValues.put("friday", Friday);
            scheduleValues.put("saturday", Saturday);
            scheduleValues.put("sunday", Sunday);

            scheduleValues.put("hour", StartTime.getHour());
            scheduleValues.put("minute", StartTime.getMinute());

            scheduleValues.put("hour_end", EndTime.getHour());
            scheduleValues.put("minute_end", EndTime.getMinute());

            // This reuses the same "_id=?" selection text, now paired with the schedule id
            // arguments.
            context.getContentResolver().update(TBL_Schedule.CONTENT_URI_SCHEDULE, scheduleValues, selection, selectionArgs);
        }

        LumiHome.HC_Config_ver = newConfigVersion;
        Preference.saveConfigVersion(context, newConfigVersion);
    }

    @Override
    public boolean isCorrectFormat(byte[] msg, int length) {
        if (!super.isCorrectFormat(msg, length)) return false;
        if (userId != Byte2Unsigned(msg[userIdPos]))
            return false;
        return true;
    }

    /**
     * Shifts right and keeps the lowest bit, so sign extension of negative bytes does not matter.
     * For example, (byte)0x80 at position 7 gives 1.
     */
    public int getBitFromByte(byte b, int position)
    {
        return (b >> position) & 1;
    }

}
