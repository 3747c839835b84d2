/*
 * Decodes the hub's five-byte schedule acknowledgement into a message id, user id, schedule id and
 * new configuration version. These sit at fixed offsets 1 to 4 after the command byte, and the
 * getters return the values from the last accepted parse.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;

public class AckSchedule extends HCMsg{
	private static int LENGTH= 5;
	public static final int MsgIdPos = 1;
	public static final int CmdIdPos = 0;
	public static final int ScheduleIdPos = 3;
	public static final int UserIdPos = 2;
	public static final int NewConfigPos = 4;

	private int Schedule_id =0;
	private int user_id = 0;
	private int newConfigVersion = 0;
	public AckSchedule() {
		super(CMD_HC_ACK_SCHEDULE, 0, LENGTH);
	}

	@Override
	public void parseMessage(byte[] input, int length) {
		// A rejected frame leaves the fields untouched, so the getters still return zero or the
		// previous frame's values.
		if (isCorrectFormat(input, length)) {
			Msg_id = Byte2Unsigned(input[MsgIdPos]);
			Schedule_id = Byte2Unsigned(input[ScheduleIdPos]);
			user_id = Byte2Unsigned(input[UserIdPos]);
			newConfigVersion = Byte2Unsigned(input[NewConfigPos]);

			System.out.println("AckScene: Msg_id = " +Msg_id+" User_id = "+user_id+" Schedule_id = "+Schedule_id+" new config version = "+newConfigVersion);
		}
	}

	@Override
	public void doWhenReceived(Context context) {
	}

	public int getScheduleId() {
		return Schedule_id;
	}

	public int getConfigVersion() {
		return newConfigVersion;
	}

	public int getUserId() {
		return user_id;
	}

}
