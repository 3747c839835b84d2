/*
 * Builds the App-to-HC reconnect request in the user group, carrying a username and password
 * encoded as UTF-16BE. Only generateByteArray produces output; the parcel, callback and reply
 * hooks here do nothing.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Reconnect extends AppMessage {
	
	private String username = null;
	private String password = null;
	
	public Reconnect(){
		super(CMD_APP_RECONNECT, CMD_GROUP_USER);
	}
	
	public Reconnect(String username, String password){
		super(CMD_APP_RECONNECT, CMD_GROUP_USER);
		this.username = username;
		this.password = password;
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
	
	/* (non-Javadoc)
	 * @see vn.drabevan.smarthome.network.newprotocol.AppMessage#generateByteArray()
	 */
	@Override
	public byte[] generateByteArray() {
		// Packet layout: header, 2-byte body length, 1-byte username char count, username bytes,
		// 1-byte password char count, password bytes, then the XOR byte. Worked: user "ab" and
		// pass "1234" give 4 and 8 bytes, so the body length is 1+4+1+8 = 14 and the packet is
		// 10+2+14+1 = 27 bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(baos);
		byte[] username = null;
		int bodyPavket = 0;
		try {
			// Both fields must be non-null, which only the two-argument constructor provides;
			// getBytes on null throws NullPointerException, which is not caught here.
			username = this.username.getBytes("UTF-16BE");
			bodyPavket += 1;
			bodyPavket += username.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] pass = null;
		try {
			pass = this.password.getBytes("UTF-16BE");
			bodyPavket += 1;
			bodyPavket += pass.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] array = null;

		try {
			w.write(buildHeader());
			// The length prefixes that follow count UTF-16 units, not bytes, and writeByte keeps
			// only their low 8 bits; readers double the count to get the byte length.
			w.writeShort(bodyPavket);
			
			/* username */
			w.writeByte(this.username.length());
			w.write(username);
			/* password */
			w.writeByte(this.password.length());
			w.write(pass);

			/* check xor */
			w.flush();
			// The XOR covers the header, length and body written so far, and is then appended as
			// the final byte.
			array = baos.toByteArray();
			w.writeByte(LumiMessage.getCheckXor(array, array.length));

			w.flush();
			array = baos.toByteArray(); // Get all array of byte need to send.
										// Notice that array contain header of
										// packet
			w.close();
			baos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null if writing to the stream failed.
		return array;
	}

	@Override
	public boolean isCorrectReply(byte[] array, int length) {
		return false; //Default are false
	}

	@Override
	public boolean isCorrectBusy(byte[] array, int length) {
		return false;
	}

	@Override
	public void doIfHcBusying() {
		
		
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		
	}

}
