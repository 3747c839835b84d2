/*
 * Builds the app's change-password request and reports its outcome to the UI by broadcast. The
 * frame is four header bytes (command, message id, user id, session id) followed by the new
 * password in a fixed 20-byte field. A hub acknowledgement or busy reply is matched to this
 * request by its message id.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.UnsupportedEncodingException;

import vn.drabevan.smarthome.plus.R;

public class ChangePassWord extends AppMsg {

	/**
	 * Four header bytes plus 20 password bytes, so at most 10 UTF-16 code units of the password
	 * fit.
	 */
	private static final int LENGTH = 4 + 20;

	private String newpass;

	public ChangePassWord(int Msg_id, int uid, int sid, String newpass) {
		super(CMD_APP_CHANGE_PASSWORD, Msg_id, uid, sid);
		this.newpass = newpass;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public byte[] generateByteArray() {
		byte[] result = new byte[LENGTH];
		// Each id is cast to a byte, so only its low eight bits are sent.
		result[0] = (byte) this.Cmd_id;
		result[1] = (byte) this.Msg_id;
		result[2] = (byte) this.user_id;
		result[3] = (byte) this.session_id;
		byte[] NewPass = null;
		try {
			NewPass = newpass.getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// UTF-16BE takes two bytes per code unit. For example, "abc" gives 6 bytes, so bytes 4 to
		// 9 hold it and bytes 10 to 23 are zero; anything past 20 bytes is dropped.
		for (int i = 0; i < 20; i++) {
			if (i < NewPass.length) {
				result[i + 4] = NewPass[i];
			} else {
				result[i + 4] = 0x00;
			}
		}
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	@Override
	public void doIfSendSuccessful(Context context) {
		Intent intent = new Intent();
		intent.setAction(context.getString(R.string.txt_vn_drabevan_smarthome_change_password_successful));
		context.sendBroadcast(intent);
	}

	@Override
	public void doIfSendFail(Context context) {
		Intent intent = new Intent();
		intent.setAction(context.getString(R.string.txt_vn_drabevan_smarthome_change_password_fail));
		context.sendBroadcast(intent);
	}

	@Override
	public void readFromParcel(Parcel in) {
	}

	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		HC_ACK ack = new HC_ACK();
		boolean result = false;
		// Only an HC_ACK frame whose message id equals this request's counts as the reply.
		if (ack.isCorrectFormat(input, length)) {
			ack.parseMessage(input, length);
			if (ack.getMsg_id() == Msg_id) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean isCorrectBusy(byte[] input, int length) {
		boolean result = false;
		HC_ACK_BUSY ack_busy = new HC_ACK_BUSY();
		if (ack_busy.isCorrectFormatBusy(input, length)) {
			ack_busy.parseMessage(input, length);
			if (ack_busy.getMsg_id() == Msg_id) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void doIfHcBusying() {
	}
}
