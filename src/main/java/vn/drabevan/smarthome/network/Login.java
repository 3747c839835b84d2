/*
 * Builds the 44-byte login frame: command, last session ID, user name and password, then config
 * version and Version_Hc. The user name and password are each encoded as UTF-16BE in a fixed
 * 20-byte slot. Message, user and session IDs start at 0, so only busy frames with message ID 0
 * are matched. isCorrectReply returns false for every input.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;
import android.os.Parcel;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Login extends AppMsg {
	private int Last_Session_id = 0;
	private String UserName = null;
	private String Password = null;
	private int Config_ver = 0;
	private static final int LENGTH = 44;
	private int Version_Hc = 1;
	public Login(int LastSid,String Uname, String Pwd, int ConfigVer ) {
		super(CMD_APP_LOGIN, 0, LENGTH,0,0);
		Last_Session_id = LastSid;
		UserName = Uname;
		Password = Pwd;
		Config_ver = ConfigVer;
	}
	
	@Override
	public byte[] generateByteArray() {
		byte[] result = new byte[LENGTH];
		result[cmdIdPos] = (byte) Cmd_id;
		result[1] = (byte) Last_Session_id;
		byte[] name = null;
		try {
			// UTF-16BE uses two bytes for each character in the Basic Multilingual Plane, so the
			// 20-byte slot holds 10 such characters. UserName must not be null.
			name = UserName.getBytes("UTF-16BE");
			Log.e("ban tin", "name: " + Arrays.toString(name));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Longer names are cut at 20 bytes and shorter ones are zero-padded. Example: "ab" gives
		// 00 61 00 62 followed by 16 zeros.
		for(int i = 0;i < 20;i++) {
			if(i < name.length)	{
				result[i+2] = name[i];
			}
			else result[i+2] =  0;
		}
		byte[] pass = null;
		try {
			pass = Password.getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for(int i = 0;i < 20;i++) {
			if(i < pass.length)	{
				result[i+22] = pass[i];
			}
			else result[i+22] =  0;
		}
		// Only the low 8 bits of the config version are sent.
		result[42] = (byte) Config_ver;
		result[43] = (byte) Version_Hc;
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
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
	public boolean isCorrectReply(byte[] interest_array, int size) {
		return false;
	}
	
	@Override
	public boolean isCorrectBusy(byte[] interest_array, int size) {
		boolean result = false;
		HC_ACK_BUSY ack_busy = new HC_ACK_BUSY();
		if(ack_busy.isCorrectFormatBusy(interest_array, size)) {
			ack_busy.parseMessage(interest_array, size);
			if(ack_busy.getMsg_id() == Msg_id) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public void doIfHcBusying() {
		
	}

}
