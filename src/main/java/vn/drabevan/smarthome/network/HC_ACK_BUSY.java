/*
 * Decodes a four-byte busy frame with command CMD_HC_BUSY. A matching frame sets Msg_id from byte
 * 1; otherwise Msg_id stays 0.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;

public class HC_ACK_BUSY extends HCMsg {
	private static int LENGTH = 4;
	public HC_ACK_BUSY() {
		super(CMD_HC_BUSY,0,LENGTH);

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
