/*
 * Builds a four-byte reconnect frame from the command, user ID, session ID and the config version
 * passed to the constructor. isCorrectReply returns false for every input, and the parcel and send
 * callbacks do nothing. Only a busy frame is recognised.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;
import android.os.Parcel;

public class Reconnect extends AppMsg {
	private static final int LENGTH = 4;
	private int Config_ver = 0;
	public Reconnect(int uid,int sid,int Config_Ver) {
		super(CMD_APP_RECONNECT,LENGTH,uid, sid);
		Config_ver  = Config_Ver;
	}

	@Override
	public byte[] generateByteArray() {
		byte[] result = new byte[LENGTH];
		result[cmdIdPos] = (byte) Cmd_id;
		result[1] = (byte) user_id;
		result[2] = (byte) session_id;
		// Only the low 8 bits are sent, e.g. a config version of 300 goes out as 44.
		result[3] = (byte) Config_ver;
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
