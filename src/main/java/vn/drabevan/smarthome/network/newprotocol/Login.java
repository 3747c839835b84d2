/*
 * Builds the login frame: a body length, then the username and the password, each as a one-byte
 * character count followed by its UTF-16BE bytes, then an XOR checksum. isCorrectReply always
 * returns false, and neither string goes into the parcel.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Login extends AppMessage {
	private String username = null;
	private String password = null;

	public Login(String username, String password) {
		super(CMD_APP_LOGIN, CMD_GROUP_USER);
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
	public byte[] generateByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(baos);

		// Ends as both encoded strings plus the two count bytes: for user admin (10 bytes) and
		// password 1234 (8 bytes) it traces 11, 12, then 20.
		int len = 0;
		byte[] name = null;
		try {
			name = username.getBytes("UTF-16BE");
			len++;
			len = name.length + 1;
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		byte[] pass = null;
		try {
			pass = password.getBytes("UTF-16BE");
			len++;
			len = len + pass.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] result = null;
		try {
			w.write(buildHeader());
			w.writeShort(len);
			// The count is in characters, not bytes: admin writes 5 and then 10 bytes; only the
			// low 8 bits of the count are kept.
			w.writeByte(username.length());
			w.write(name);
			w.writeByte(password.length());
			w.write(pass);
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

		return false;
	}

	@Override
	public boolean isCorrectBusy(byte[] input, int length) {

		return false;
	}

	@Override
	public void doIfHcBusying() {

	}
}
