/*
 * Builds the logout frame with KeepAlive's layout: header, body length 2, the user id from
 * LumiHome.Uid as two bytes, then an XOR checksum over everything before it. Logout holds no
 * fields, so parceling and the send callbacks do nothing.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import vn.drabevan.smarthome.LumiHome;

public class Logout extends AppMessage {
	public static final int LENGTH = 15;

	public Logout() {
		super(CMD_APP_LOGOUT, CMD_GROUP_USER);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	@Override
	public byte[] generateByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(baos);
		byte[] result = null;
		try {
			w.write(buildHeader());
			// The body length counts only the two user-id bytes; the checksum byte is not
			// included.
			w.writeShort(2);
			w.writeShort(LumiHome.Uid);
			w.flush();
			result = baos.toByteArray();
			// The XOR covers header, length and id, so it is computed from the flushed buffer
			// before its own byte is added.
			w.writeByte(getCheckXor(result, result.length));
			w.flush();
			result = baos.toByteArray();
			w.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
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
	public boolean isCorrectBusy(byte[] input, int length) {

		return false;
	}

	/**
	 * Accepts an HcAck with STATUS_OK, as KeepAlive does.
	 */
	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		boolean result = false;
		HcAck ack = new HcAck();
		// A frame that fails the format check is never parsed and leaves result false.
		if (!ack.isCorrectFormat(input, length)) {
		} else {
			ack.parseMessage(input, length);
			if (ack.getStatus() == HcAck.STATUS_OK)
				result = true;
		}
		return result;
	}

	@Override
	public void doIfHcBusying() {

	}
}
