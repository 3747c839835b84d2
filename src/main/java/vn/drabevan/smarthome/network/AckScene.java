/*
 * Decodes the hub's five-byte scene acknowledgement and exposes its fields through getters. Byte 0
 * is the command, byte 1 the message id, byte 2 the user id, byte 3 the scene id and byte 4 the
 * new configuration version.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;

public class AckScene extends HCMsg {
	private static int LENGTH= 5;
	public static final int MsgIdPos = 1;
	public static final int CmdIdPos = 0;
	public static final int SceneIdPos = 3;
	public static final int UserIdPos = 2;
	public static final int NewConfigPos = 4;

	private int Scene_id = 0;
	private int user_id = 0;
	private int newConfigVersion = 0;

	public AckScene() {
		super(CMD_HC_ACK_SCENE, 0, LENGTH);
	}

	@Override
	public void parseMessage(byte[] input, int length) {
		// A frame that fails the format check leaves every field as it was: zero after
		// construction, or the previous frame's values.
		if (isCorrectFormat(input, length)) {
			Msg_id = Byte2Unsigned(input[MsgIdPos]);
			user_id = Byte2Unsigned(input[UserIdPos]);
			Scene_id = Byte2Unsigned(input[SceneIdPos]);
			newConfigVersion = Byte2Unsigned(input[NewConfigPos]);
			System.out.println("AckScene: Msg_id = " +Msg_id+" Scene id = "+Scene_id+" user_id="+user_id+" config version="+newConfigVersion);
		}
	}

	@Override
	public void doWhenReceived(Context context) {
	}

	public int getSceneID() {
		return Scene_id;
	}

	public int getConfigVersion() {
		return newConfigVersion;
	}

	public int getUserId() {
		return user_id;
	}
}
