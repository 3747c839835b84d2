/*
 * Applies a controller message that switches one schedule's state. parseMessage validates a fixed
 * 4-byte frame and reads the schedule id and state. doWhenReceived then writes that state into the
 * matching schedule row. Unlike the other schedule updates here, it does not change the config
 * version.
 */
package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import vn.drabevan.smarthome.io.database.TBL_Schedule;

public class UpdateScheduleState extends HCMsg {

    /**
     * LENGTH is the expected frame size: command, user id, schedule id and state.
     */
    public static final int LENGTH = 4;

    private static final int userIdPos = 1;

    String TAG = "UpdateScheduleState";

    private int userId = 0;
    private int scheduleId = 0;
    private int scheduleState = 1;

    private boolean isCorrectFormat = false;

    public UpdateScheduleState(int userId) {
        super(CMD_HC_UPDATE_SCHEDULE_STATE, 0, LENGTH);
        this.userId = userId;
    }

    @Override
    public void parseMessage(byte[] msg, int length) {
        isCorrectFormat = isCorrectFormat(msg, length);
        if (isCorrectFormat) {
            // Bytes 2 and 3 hold the schedule id and new state, read unsigned.
            scheduleId = Byte2Unsigned(msg[2]);
            scheduleState = Byte2Unsigned(msg[3]);
        }
    }

    @Override
    public void doWhenReceived(Context context) {
        if (!isCorrectFormat) return;

        String selection = new String("_id=?");
        String[] selectionArgs = {""+scheduleId};
        ContentValues scheduleValues = new ContentValues();
        scheduleValues.put("state", scheduleState);
        // If no row has this id, the update changes nothing, and the log line is written anyway.
        context.getContentResolver().update(TBL_Schedule.CONTENT_URI_SCHEDULE, scheduleValues, selection, selectionArgs);
        Log.d(TAG, "schedule_id="+scheduleId+" state="+scheduleState);
    }

    @Override
    public boolean isCorrectFormat(byte[] msg, int length) {
        if (!super.isCorrectFormat(msg, length)) return false;
        if (userId != Byte2Unsigned(msg[userIdPos]))
            return false;
        return true;
    }

}
