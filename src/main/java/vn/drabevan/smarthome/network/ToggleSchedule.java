/*
 * Builds and tracks the app-to-controller command that sets one schedule's state.
 * generateByteArray packs six fields into the frame that is sent, and the reply and busy checks
 * accept only an acknowledgement carrying this message's Msg_id. After a confirmed send,
 * doIfSendSuccessful writes the new state into the matching schedule row and broadcasts success.
 * doIfSendFail only broadcasts failure and leaves the database as it was. Only the schedule id and
 * state travel through a Parcel.
 */
package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.util.Log;

import java.util.Arrays;

import vn.drabevan.smarthome.io.database.TBL_Schedule;
import vn.drabevan.smarthome.plus.R;

public class ToggleSchedule extends AppMsg {
    private static final int LENGTH = 6;

    private int scheduleId;
    private int scheduleState;

    public ToggleSchedule(int Msg_id, int uid, int sid, int id,
                          int state) {
        super(CMD_APP_TOGGLE_SCHEDULE, Msg_id, uid, sid);
        scheduleId = id;
        scheduleState = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads these two ints back in this same order, so the two methods must
        // change together; the inherited header fields are not written here.
        dest.writeInt(scheduleId);
        dest.writeInt(scheduleState);
    }

    @Override
    public byte[] generateByteArray() {
        // Each int is cast to byte, keeping only its low eight bits, so an id of 300 would go out
        // as 44; the order here is the wire order.
        byte byteArray[] = {(byte) Cmd_id, (byte) Msg_id, (byte) user_id,
                (byte) session_id, (byte) scheduleId, (byte) scheduleState};
        Log.e("ban tin", "Toggle Schedule: " + Arrays.toString(byteArray));
        return byteArray;
    }

    // Thực hiện khi gửi thành công
    @Override
    public void doIfSendSuccessful(Context context) {
        // Cập nhật lại CSDL
        ContentValues updateValues = new ContentValues();
        // The database is touched only after the controller confirmed the send, so the stored
        // state follows what the device accepted.
        updateValues.put("state", scheduleState);
        String whereAddItem = new String("_id=?");
        String scheduleID[] = new String[1];
        scheduleID[0] = "" + scheduleId;

        context.getContentResolver().update(TBL_Schedule.CONTENT_URI_SCHEDULE,
                updateValues, whereAddItem, scheduleID);

        Intent txIntent = new Intent();
        txIntent.setAction(context
                .getString(R.string.txt_broadcast_Toogle_schedule_successful));

        context.sendBroadcast(txIntent);
    }

    // Thực hiện khi gửi bị lỗi
    @Override
    public void doIfSendFail(Context context) {
        // Gửi broadcast báo lỗi
        Intent txIntent = new Intent();
        txIntent.setAction(context
                .getString(R.string.txt_broadcast_Toogle_schedule_failed));

        context.sendBroadcast(txIntent);
    }

    @Override
    public void readFromParcel(Parcel in) {
        scheduleId = in.readInt();
        scheduleState = in.readInt();
    }

    @Override
    public boolean isCorrectReply(byte[] msg, int length) {
        HC_ACK ack = new HC_ACK();
        boolean isCorrectReply = false;

        // The ack must both parse as HC_ACK and carry this message's Msg_id; an ack for another
        // pending message returns false.
        if (ack.isCorrectFormat(msg, length)) {
            ack.parseMessage(msg, length);
            if (ack.getMsg_id() == Msg_id) {
                isCorrectReply = true;
            }
        }
        return isCorrectReply;
    }

    @Override
    public boolean isCorrectBusy(byte[] msg, int length) {
        HC_ACK_BUSY ack_busy = new HC_ACK_BUSY();
        boolean isCorrectBusy = false;

        if (ack_busy.isCorrectFormatBusy(msg, length)) {
            ack_busy.parseMessage(msg, length);
            if (ack_busy.getMsg_id() == Msg_id) {
                isCorrectBusy = true;
            }
        }
        return isCorrectBusy;
    }

    // Thực hiện khi Homecontrol bận
    @Override
    public void doIfHcBusying() {

    }
}
