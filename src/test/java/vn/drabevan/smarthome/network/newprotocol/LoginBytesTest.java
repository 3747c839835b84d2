/*
 * Builds a Login frame for user "ab" and password "xyz" and walks it with a ByteBuffer the way the
 * HC reads it: header, two-byte body length, each string as a one-byte length plus UTF-16BE text,
 * then the XOR byte.
 */
package vn.drabevan.smarthome.network.newprotocol;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The login frame that the app writes, read back field by field as the HC reads it. */
public class LoginBytesTest {

	@Test
	public void loginFrameCarriesUserAndPasswordAsTheHcReadsThem() {
		byte[] frame = new Login("ab", "xyz").generateByteArray();
		ByteBuffer in = ByteBuffer.wrap(frame);

		// & 0xFF turns the signed byte back into the range 0 to 255, so 0xBC compares as 188, not
		// -68.
		assertEquals(0xBC, in.get() & 0xFF);
		assertEquals(LumiMessage.CMD_GROUP_USER, in.get() & 0xFF);
		assertEquals(LumiMessage.CMD_APP_LOGIN, in.get() & 0xFF);
		in.position(LumiMessage.HEADER_LENGTH);
		int length = in.getShort();
		// The body is "ab" at 1 + 2*2 = 5 bytes and "xyz" at 1 + 3*2 = 7 bytes, so the length is
		// 12 and the frame is the header plus 2 + 12 + 1.
		assertEquals(LumiMessage.HEADER_LENGTH + 2 + length + 1, frame.length);

		assertEquals("ab", readString(in));
		assertEquals("xyz", readString(in));
		assertEquals(LumiMessage.getCheckXor(frame, frame.length - 1), in.get());
	}

	private static String readString(ByteBuffer in) {
		// The length byte counts characters, so it is doubled to get the number of UTF-16BE bytes.
		byte[] text = new byte[(in.get() & 0xFF) * 2];
		in.get(text);
		return new String(text, StandardCharsets.UTF_16BE);
	}
}
