/*
 * Decodes a fixed four-byte acknowledgement. When length and command byte match, byte 1 becomes
 * Msg_id; otherwise Msg_id stays 0.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;

public class HC_ACK extends HCMsg {
	private static int LENGTH = 4;
	public HC_ACK() {
		super(CMD_HC_ACK,0,LENGTH);
	}

	@Override
	public void parseMessage(byte[] arr, int size) {
		if(isCorrectFormat(arr, size)) {
			Msg_id = Byte2Unsigned(arr[1]);
		}
	}

	@Override
	public void doWhenReceived(Context context) {
	}

}
