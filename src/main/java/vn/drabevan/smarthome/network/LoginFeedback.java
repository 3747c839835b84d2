/*
 * Decodes the five-byte login answer, reading each byte unsigned: byte 1 is the validity code,
 * byte 2 the session ID, byte 3 the user ID and byte 4 the config version.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;

public class LoginFeedback extends HCMsg {

	private int Session_id = 0;
	private int User_id = 0;
	private int isUserValid = 0;
	private int HC_Config_ver = 0;
	
	public static final int SESSION_DELETED = 0xa0;
	public static final int WRONG_USER = 0xa1;
	public static final int HC_FULL = 0xaa;
	public static final int LOGIN_SUCCESSFUL = 0x1a;
	
	public static final int LENGTH = 5;

	public LoginFeedback() {
		super(CMD_HC_LOGIN_FEEDBACK, 0, LENGTH);
	}

	@Override
	public void parseMessage(byte[] arr, int size) {
		// A frame with the wrong length or command byte leaves every field at 0.
		if(isCorrectFormat(arr, size)) {
			isUserValid = Byte2Unsigned(arr[1]);
			Session_id = Byte2Unsigned(arr[2]);
			User_id = Byte2Unsigned(arr[3]);
			HC_Config_ver = (Byte2Unsigned(arr[4]));
		}
	}

	public int getSid() {
		return Session_id;
	}

	public int getUid() {
		return User_id;
	}
	
	public int getUserValid() {
		return isUserValid;
	}
	public int getHCConfigVer() {
		return HC_Config_ver;
	}

	@Override
	public void doWhenReceived(Context context) {
		
	}

}
