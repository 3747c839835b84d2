package vn.drabevan.smarthome.network;

/**
 * Base of every message. It holds the command id, an expected length (0 = variable) and a message
 * id.
 */
public abstract class NetMessage {
	public NetMessage() {}

	public static int numOfTMDE = 0;
	public static int numOfTMSE = 0;

	public static final int VERSION_CORRECT = 1;
	public static final int VERSION_NOT_CORRECT = 2;

	/*
	 * Msg type - Message length in bytes
	 */
	public static final int VARIABLE_LENGTH = 0;

	/* Common positions */
	public static final int cmdIdPos = 0;

	/* app to server messages */
	public static final int CMD_NOTHING = 0x00;
	//Log in
	public static final int CMD_APP_LOGIN = 0xa0;
	public static final int CMD_APP_LOGOUT = 0xa1;
	public static final int CMD_APP_CHANGE_PASSWORD = 0xa5;

	public static final int CMD_HC_LOGIN_FEEDBACK =  0xa2;
	public static final int CMD_HC_CONFIG =  0xa3;
	public static final int CMD_HC_UPDATE_ALL_DEVICE = 0xa4;

	public static final int CMD_NOTIFY_LOGOUT = 0xa6;

	public static final int CMD_HC_SORT_DEV = 0xa7;

	public static final int CMD_HC_CONFIG_DEVICE = 0xaa;

	public static final int CMD_HC_CONFIG_SCENE = 0xab;

	public static final int CMD_HC_CONFIG_CAMERA = 0xac;
	//Control
	public static final int CMD_APP_CONTROL_NORMAL = 0xb0;
	public static final int CMD_APP_CONTROL_RGB = 0xb1;
	public static final int CMD_APP_END_CONTROL_RGB = 0xb2;
	public static final int CMD_HC_UPDATE_DEVICE_STATUS = 0xb3;
	public static final int CMD_HC_CAUTION_PR = 0xb4;
	//scene
	public static final int CMD_APP_CREATE_SCENE = 0xd0;
	public static final int CMD_APP_DEL_SCENE = 0xd3;
	public static final int CMD_APP_ACTIVATE_SCENE = 0xd4;
	public static final int CMD_APP_EDIT_SCENE = 0xd5;
	public static final int CMD_HC_UPDATE_SCENE_INFO = 0xd6;
	public static final int CMD_HC_UPDATE_SCENE_ACTIVATED = 0xd7;
	public static final int CMD_HC_UPDATE_SCENE_DELETED = 0xd8;
	public static final int CMD_HC_ACK_SCENE = 0xd2;
	//Schedule
	public static final int CMD_APP_TOGGLE_SCHEDULE =0xe4;
	public static final int CMD_HC_UPDATE_SCHEDULE_INFO = 0xe2;
	public static final int CMD_APP_DEL_SCHEDULE = 0xe6;
	public static final int CMD_APP_CREATE_SCHEDULE = 0xe0;
	public static final int CMD_APP_EDIT_SCHEDULE = 0xe1;
	public static final int CMD_HC_UPDATE_SCHEDULE_STATE = 0xe5;
	public static final int CMD_HC_UPDATE_SCHEDULE_DELETED = 0xe7;
	public static final int CMD_HC_ACK_SCHEDULE = 0xe3;
	//keepalive
	public static final int CMD_APP_KEEP_ALIVE = 0xc0;
	public static final int CMD_APP_RECONNECT = 0xc1;
	//ack
	public static final int CMD_HC_BUSY = 0xf1;
	public static final int CMD_HC_ACK = 0xf0;

	/*
	 * Command ID - Message ID
	 */
	
	protected int Cmd_id = 0;

	protected int length = 0;

	protected int Msg_id = 0;

	public NetMessage(int cmd_id) {
		this.Cmd_id = cmd_id;
	}

	/**
	 * Messages built this way have variable length.
	 */
	public NetMessage(int cmd_id, int Msg_id) {
		this.Cmd_id = cmd_id;
		this.length = VARIABLE_LENGTH;
		this.Msg_id = Msg_id;
	}

	public NetMessage(int cmd_id, int Msg_id, int len) {
		this.Cmd_id = cmd_id;
		this.length = len;
		this.Msg_id = Msg_id;
	}

	/**
	 * Get command ID from byte array
	 * @param input byte array to be examined
	 * @return command ID
	 */
	public static final int getCmdId(byte[] input) {
		// Returns CMD_NOTHING for null input and for arrays of 0 or 1 byte.
		return (input != null && input.length > 1) ? Byte2Unsigned(input[0]) : CMD_NOTHING;
	}

	public int getCmd_id() {
		return Cmd_id;
	}
	
	public void setCmd_id(int id) {
		Cmd_id = id;
	}
	
	/**
	 * Return Message ID of this message
	 * @return message ID
	 */
	public int getMsg_id() {
		return Msg_id;
	}
	
	/**
	 * Set new message ID for this message
	 * @param id new message ID
	 */
	public void setMsg_id(int id) {
		Msg_id = id;
	}
	
	/**
	 * Compare message ID of this message with another number
	 * @param msg the byte to be compared, read as unsigned
	 * @return true if they match
	 */
	public boolean MsgIDCmp(byte msg) {
		return (this.Msg_id == Byte2Unsigned(msg));
	}
	
	
	/**
	 * Compare message ID of this message with another number
	 * @param msg the number to be compared
	 * @return true if they match
	 */
	public boolean MsgIDCmp(int msg) {
		return (this.Msg_id == msg);
	}
	
	/**
	 * Check format of input byte array
	 * @param input byte array to be checked
	 * @param length length of array
	 * @return true if checked array is correct format
	 */
	public boolean isCorrectFormat(byte[] input, int length) {
		boolean result = false;
		// Null input or size 0 never matches. The size parameter shadows the length field.
		if(input != null && length != 0) {
			if (this.length != VARIABLE_LENGTH) { //Has fixed length
				// Compared as signed bytes, so the low 8 bits of Cmd_id must equal input[0], e.g.
				// 0xf0 and (byte)-16. Fixed-length messages need an exact size match.
				if ((length == this.length) && (input[cmdIdPos] == (byte)Cmd_id)) {
					result = true;
				}
			} else {	//Has no fixed length
				if (input[cmdIdPos] == (byte)Cmd_id) {
					result = true;
				}
			}		
		}
		return result;
	}

	/**
	 * Same checks as isCorrectFormat, except byte 0 must be CMD_HC_BUSY whatever Cmd_id is.
	 */
	public boolean isCorrectFormatBusy(byte[] input, int length) {
		boolean result = false;
		if(input != null && length != 0) {
			if (this.length != VARIABLE_LENGTH) { //Has fixed length

				if ((length == this.length)
						&& (input[cmdIdPos] == (byte)(CMD_HC_BUSY & 0xFF))) {
					result = true;
				}
			} else {	//Has no fixed length
				if (input[cmdIdPos] == (byte)(CMD_HC_BUSY &0xFF)) {
					result = true;
				}
			}		
		}
		return result;
	}

	/**
	 * Reads a byte as 0..255, e.g. (byte)0xE1 = -31 -> 225.
	 */
	public final static int Byte2Unsigned(byte a) {
		return a & 0xff;
	}
	
}
