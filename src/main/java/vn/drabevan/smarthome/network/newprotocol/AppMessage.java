/*
 * Base type for every message the app sends to the home controller. Its two-argument constructor
 * marks the inherited header as app-to-controller. Each subclass builds its own byte frame,
 * decides which replies mean success or busy, and reacts to a send's outcome through the callback
 * methods. Implementing Parcelable lets subclasses write their fields to and restore them from a
 * Parcel.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public abstract class AppMessage extends LumiMessage implements Parcelable {
	
	/**
	 * Default to 0 and have getters, but nothing here assigns them.
	 */
	protected int user_id    = 0;
	protected int session_id = 0;
	
	public int getUid() {
		return user_id;
	}
	
	public int getSid() {
		return session_id;
	}
	
	public AppMessage() {

	}
	
	public AppMessage(int commandCode, int groupCode) {
		super(commandCode, groupCode);
		header.setCommunicationCode(CMD_TYPE_APP_TO_HC);
	}
	
	public abstract byte[] generateByteArray();
	
	/**
	 * Logs each byte as two uppercase hex digits after masking to unsigned. For example, (byte)-1
	 * is logged as "FF ".
	 */
	public void printUnsignedByteArray(byte[] byteArray) {
		String str = "";
		for (int i=0; i<byteArray.length; i++) {
			str += String.format("%02X ", (byteArray[i]&0xff));
		}
		Log.d("Unsigned array", str);
	}

	// --- SEND MESSAGE ---
	public abstract void doIfSendSuccessful(Context applicationContext);
	public abstract void doIfSendFail(Context applicationContext);
	
	// --- PARCEL ---
	public abstract void readFromParcel(Parcel in);
	
	public abstract boolean isCorrectReply(byte[] msg, int length);
	public abstract void doIfHcBusying();
	public abstract boolean isCorrectBusy(byte[] msg, int length);
}
