/*
 * Parses the hub's login answer: a status from byte 12, expected to be one of the four constants,
 * and the assigned user id from bytes 13 and 14.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;

public class LoginFeedback extends HcMessage {
	public static final int WRONG_USER = 0;
	public static final int HC_FULL = 1;
	public static final int WRONG_PROTOCOL = 2;
	public static final int LOGIN_SUCCESSFUL = 3;
	public static final int LENGTH = 16;

	private int userId = 0;
	private int status = 0;

	public LoginFeedback() {
		super(CMD_HC_LOGIN_FEEDBACK, CMD_GROUP_USER);
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void parseMessage(byte[] data, int length) {
		header = parseHeader(data);
		if (isCorrectFormat(data, length)) {
			// The cast keeps the sign, so a byte above 0x7F gives a negative status that matches
			// no constant.
			status = (int) data[12];
			userId = wordToInteger(data[13], data[14]);
		}
	}

	@Override
	public void doWhenReceived(Context context) {
		
	}
}
