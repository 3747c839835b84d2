/*
 * Base for messages sent from the hub to the app: the constructor marks the header with the
 * hub-to-app code, and subclasses parse incoming bytes, then act on them with a Context.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;

public abstract class HcMessage extends LumiMessage {	
	/**
	 * Set through setContext; HcUpdateDeviceState reads it while parsing.
	 */
	Context mContext;
	
	public HcMessage(int cmd_id, int groupCode) {
		super(cmd_id, groupCode);
		header.setCommunicationCode(CMD_TYPE_HC_TO_APP);
	}	

	public void setContext(Context context){
		mContext = context;
	}


	public abstract void parseMessage(byte[] buffer, int length);
		
	public static boolean isValidHeader(byte[] data) {
		if (data != null && data.length >= HEADER_LENGTH) {
			return Byte2Unsigned(data[0]) == CMD_TYPE_HC_TO_APP;
		}
		return false;
	}

	/**
	 * Returns byte 2 of a valid hub-to-app header, read unsigned, or -1 for null, short or
	 * other-direction data.
	 */
	public static int getHeaderType(byte[] data) {
		if (isValidHeader(data)) {
			if (data != null && data.length >= HEADER_LENGTH) {
				return Byte2Unsigned(data[2]);
			}	
		} 
		return -1;
	}
	
	public abstract void doWhenReceived(Context context);
}
