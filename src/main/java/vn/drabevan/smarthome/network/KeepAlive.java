/*
 * Builds a four-byte keep-alive frame of command, message ID, user ID and session ID. Its reply is
 * either an HC_ACK or a busy frame carrying the same message ID. The parcel and send callbacks do
 * nothing, so no fields survive parceling.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;
import android.os.Parcel;

public class KeepAlive extends AppMsg {
	private static final int LENGTH = 4;

	public KeepAlive(int Msg_id, int uid,int sid) {
		super(CMD_APP_KEEP_ALIVE,Msg_id, LENGTH, uid, sid);
	}

	@Override
	public byte[] generateByteArray() {
		byte[] result = new byte[LENGTH];
		result[cmdIdPos] = (byte) Cmd_id;
		result[1] = (byte) Msg_id;
		result[2] = (byte) user_id;
		result[3] = (byte) session_id;

		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	@Override
	public void doIfSendSuccessful(Context context) {
	}

	@Override
	public void doIfSendFail(Context context) {
	}

	@Override
	public void readFromParcel(Parcel in) {
	}

	@Override
	public boolean isCorrectReply(byte[] interest_array, int size) {
		boolean result = false;
		HC_ACK ack = new HC_ACK();
		if(ack.isCorrectFormat(interest_array, size)) {
			ack.parseMessage(interest_array, size);
			// Only the message ID is compared, since HC_ACK parses nothing but byte 1.
			if(ack.getMsg_id() == Msg_id) {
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
