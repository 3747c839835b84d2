/*
 * Builds a three-byte logout frame of command, user ID and session ID, with no message-ID byte.
 * isCorrectReply returns false for every input and the callbacks do nothing, so only a busy frame
 * can be matched.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;
import android.os.Parcel;

public class Logout extends AppMsg{
	private static final int LENGTH = 3;

	public Logout(int uid,int sid) {
		super(CMD_APP_LOGOUT,LENGTH,uid, sid);
	}

	@Override
	public byte[] generateByteArray() {
		byte[] result = new byte[LENGTH];
		result[cmdIdPos] = (byte) Cmd_id;
		// User ID sits in byte 1 here, not byte 2 as in the frames that carry a message ID.
		result[1] = (byte) user_id;
		result[2] = (byte) session_id;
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
		return false;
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
