/*
 * Base for incoming messages. Subclasses decode a byte array in parseMessage and act on it in
 * doWhenReceived; setContext stores a context for later use.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;

public abstract class HCMsg extends NetMessage {

	public HCMsg(int cmd_id, int Msg_id) {
		super(cmd_id, Msg_id);
	}
	public HCMsg(int cmd_id, int Msg_id, int len) {
		super(cmd_id, Msg_id, len);
	}

	Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public abstract void parseMessage(byte[] arr, int size);

	public abstract void doWhenReceived(Context context);

}
