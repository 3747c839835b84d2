/*
 * Handles a home controller's notice that a schedule was removed. parseMessage validates the frame
 * and reads the schedule id and the new config version. doWhenReceived then deletes the schedule's
 * linked device-state row and the schedule row through the content resolver, and records the new
 * config version. The validation result is kept in a field, so parseMessage must run first;
 * otherwise doWhenReceived returns without touching anything.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;
import android.database.Cursor;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.ulti.Preference;

public class UpdateScheduleDeleted extends HCMsg {

    private static final int userIdPos = 1;

    private int newConfigVersion = 0;
    private int userId = 0;
    private int scheduleId = 0;

    private boolean isCorrectFormat = false;

    public UpdateScheduleDeleted(int userId) {
        super(CMD_HC_UPDATE_SCHEDULE_DELETED, 0);
        this.userId = userId;
    }

    @Override
    public void parseMessage(byte[] msg, int length) {
        isCorrectFormat = isCorrectFormat(msg, length);
        if (isCorrectFormat) {
            // Frame layout: byte 1 is the user id, byte 2 the schedule id and byte 3 the config
            // version, each read unsigned (0 to 255).
            scheduleId = Byte2Unsigned(msg[2]);
            newConfigVersion = Byte2Unsigned(msg[3]);
        }
    }

    @Override
    public void doWhenReceived(Context context) {
        if (!isCorrectFormat) return;

        String selection = new String("_id=?");
        String[] selectionArgs = {""+scheduleId};
        String[] projection = {"state_id"};
        Cursor scheduleCursor = context.getContentResolver()
                .query(TBL_Schedule.CONTENT_URI_SCHEDULE, projection, selection, selectionArgs, null);
        // state_id is read before any delete because it is the only link to the device-state row.
        // When no schedule matches, nothing is deleted, but the config version below is still
        // saved.
        if (scheduleCursor.getCount() != 0) {
            scheduleCursor.moveToFirst();
            int stateId = scheduleCursor.getInt(scheduleCursor.getColumnIndex("state_id"));

            selection = new String("_id=?");
            String[] deviceStateArgs = {""+stateId};
            context.getContentResolver().delete(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, selection, deviceStateArgs);

            context.getContentResolver().delete(TBL_Schedule.CONTENT_URI_SCHEDULE, selection, selectionArgs);
        }
        scheduleCursor.close();

        LumiHome.HC_Config_ver = newConfigVersion;
        Preference.saveConfigVersion(context, newConfigVersion);
    }

    @Override
    public boolean isCorrectFormat(byte[] msg, int length) {
        if (!super.isCorrectFormat(msg, length)) return false;
        // Frames carrying another user's id fail validation, so this client ignores them.
        if (userId != Byte2Unsigned(msg[userIdPos]))
            return false;
        return true;
    }

}
