/*
 * Parses the hub's acknowledgement, taking the status as the unsigned byte 12 of the frame;
 * KeepAlive and Logout compare it to STATUS_OK.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;

public class HcAck extends HcMessage {	
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_UNKNOWN = 3;
	public static final int LENGTH = 14;
	
	private int status = 0;

	public HcAck() {
		super(CMD_HC_ACK, CMD_GROUP_USER);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int s) {
		status = s;
	}

	@Override
	public void parseMessage(byte[] input, int length) {
		header = parseHeader(input);
		if (isCorrectFormat(input, length)) {
			// When the format check fails, status stays 0, which matches no STATUS constant.
			status = Byte2Unsigned(input[12]);
		}
	}

	@Override
	public void doWhenReceived(Context context) {
		
	}
}
