/*
 * Builds the periodic keep-alive frame: the header, a body length of 2, the user id from
 * LumiHome.Uid as two bytes, and an XOR checksum over all preceding bytes. A reply counts only
 * when it parses as an HcAck with STATUS_OK. The message holds no fields, so parceling and the
 * send callbacks do nothing.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import vn.drabevan.smarthome.LumiHome;

public class KeepAlive extends AppMessage{
	
	/**
	 * Same values as the HcAck constants that isCorrectReply compares against.
	 */
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_UNKNOWN = 3;
	public static final int LENGTH = 15;
	
	public KeepAlive() {
		super(CMD_APP_KEEP_ALIVE, CMD_GROUP_USER);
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
			w.writeShort(2);
			// Uid is read each time a frame is built, so a changed user id shows up in the next
			// frame.
			w.writeShort(LumiHome.Uid);
			w.flush();
			result = baos.toByteArray();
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
	public boolean isCorrectReply(byte[] input, int length) {
		boolean result = false;
		HcAck ack = new HcAck();		
		if (ack.isCorrectFormat(input, length)){			
			ack.parseMessage(input, length);
			// STATUS_FAILED, STATUS_UNKNOWN and a malformed frame all give false.
			if (ack.getStatus() == HcAck.STATUS_OK)
				result = true;
		}
		return result;
	}

	@Override
	public boolean isCorrectBusy(byte[] input, int length) {
		return false;
	}

	@Override
	public void doIfHcBusying() {		
	}

}
