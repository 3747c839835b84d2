/*
 * Defines the framing every message uses: a 10-byte header, then a body, then one XOR byte. The
 * header holds the communication code, group, command code, encryption code, version and five zero
 * bytes. Outgoing messages call buildHeader, append their body, and then append getCheckXor over
 * everything written. Incoming parsers follow a set order: parseHeader stores into the shared
 * header field, isCorrectFormat checks the command byte, and truncateHeader strips the header
 * before the body is read. Static helpers turn signed bytes and 2-byte words into ints. The nested
 * header class keeps the five fields, and its setCommandCode overwrites the group, so the group
 * must be set after the code.
 */
package vn.drabevan.smarthome.network.newprotocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * <pre>
 * Lumi Message Format : {@code [Header 10 bytes] + [Body] + [XOR Check]}
 * 
 * 'Header' information should contain :
 * <ul>
 * <li> Communication Code (1 byte) : 0xBC = AppToHC ; 0xCB = HCToApp </li>
 * <li> Command Group (1 byte) : 0xC0 = group User ; 0xC1 = group devices control ; 0xC2 = group scene ; 0xC3 = group schedule ; other = reserve </li>
 * <li> Command Code (1 byte) : coresponse to each group </li>
 * <li> Encryption Code (1 byte) : now, = 0 is default</li>
 * <li> Protocol Version (1 byte) : now, = 1 is default</li>
 * <li> Reserve (5 bytes) : reserve only, = 0 </li>
 * </ul>
 * 
 */
public class LumiMessage {
	
	/**
	 * Every header, whether built or parsed, spans exactly this many bytes; body offsets such as
	 * array[12] for the first body word after the length in the ack parsers rest on it.
	 */
	public static final int HEADER_LENGTH = 10;								// Length of header, fixed 
	/**
	 * Written as byte 0xBC, which parseHeader reads back as the signed value -68, not 188.
	 */
	public static final int CMD_TYPE_APP_TO_HC = 0xBC;						// Commnunication code : AppToHC
	public static final int CMD_TYPE_HC_TO_APP = 0xCB;						// Commnunication code : HcToApp
	
	/**
	 * Groups form the second header byte; the command codes below are only unique within one
	 * group.
	 */
	public static final int CMD_GROUP_USER = 0xC0;				 			// Command repsonse to User Group (A set of action related with user 
	public static final int CMD_GROUP_DEVICE_CONTROL = 0xC1;				// Command repsonse to Device control 
	public static final int CMD_GROUP_SCENE = 0xC2;							// Command repsonse to Scene control 
	public static final int CMD_GROUP_SCHEDULE = 0xC3;						// Command repsonse to Schedule control 
	
	public static final int CMD_NOTHING = 0x00;								// Nothing, do nothing
	
	/**
	 * 0x01 also appears as a device-control, scene and schedule code, so a command code must
	 * always be read together with its group.
	 */
	public static final int CMD_APP_LOGIN = 0x01;							// AppCmd: Cmd code in GroupUser for request sending User info to Home Central
	public static final int CMD_APP_RECONNECT = 0x1E;						// AppCmd: Cmd code in GroupUser used to reconnect to Hc user/pass stored before
	public static final int CMD_APP_CHANGE_PASSWORD = 0x20;					// AppCmd:	Cmd code in GroupUser for Change user password
	public static final int CMD_APP_LOGOUT = 0x21;							// AppCmd: Cmd code in GroupUser for saying "I have logout Homecenter, not send data to me anymore"
	public static final int CMD_APP_KEEP_ALIVE = 0x22;						// AppCmd: Cmd code in GroupUser for Keep alive connection
	public static final int CMD_HC_ACK = 0x1F;								// HcCmd: Cmd code in GroupUser for HC ack for App request
	 
	public static final int CMD_HC_LOGIN_FEEDBACK = 0x02;					// HcCmd: Cmd code in GroupUser for feedback the login info
	
	public static final int CMD_APP_UPDATE_DEVICE_STATE = 0x01;				// AppCmd: Cmd code in GroupDeviceControl for App request update Device State
	public static final int CMD_APP_LOCK_TOUCH_SWITCH = 0x03;				// AppCmd: Cmd code in GroupDeviceControl for Lock/unlock 
	
	public static final int CMD_HC_UPDATE_DEVICE_STATE = 0x02;				// HcCmd: Cmd code in GroupDeviceControl for Hc update and broadcast Device State
	/**
	 * The configuration parsers in this package pair these codes with CMD_GROUP_USER, not
	 * CMD_GROUP_DEVICE_CONTROL.
	 */
	public static final int CMD_HC_CONFIG_FLOOR = 0x03;						// HcCmd: Cmd code for sending floors config
	public static final int CMD_HC_CONFIG_ROOM = 0x04;						// HcCmd: Cmd code for sending room config
	public static final int CMD_HC_CONFIG_DEVICE = 0x05;					// HcCmd: Cmd code for sending device living in room config
	public static final int CMD_HC_CONFIG_DEVICE_SCHEDULE = 0x06;			// HcCmd: Cmd code for sending device state turning on every automatically
	public static final int CMD_HC_CONFIG_SCENE = 0x07;						// HcCmd: Cmd code for sending scene config
	public static final int CMD_HC_CONFIG_SCENE_GROUP = 0x08;				// HcCmd: Cmd code for sending all scene group config
	
	public static final int CMD_APP_CREATE_OR_EDIT_SCENE = 0x01;			// AppCmd: Cmd code in GroupScene for create new or edit current Scene
	public static final int CMD_APP_ACTIVATE_SCENE = 0x03;					// AppCmd: Cmd code in GroupScene for Activate a Scene 
	public static final int CMD_APP_DEL_SCENE = 0x04;						// AppCmd: Cmd code in GroupScene for delete a Scene 
	public static final int CMD_APP_CREATE_OR_EDIT_SCENE_GROUP = 0x05;		// AppCmd: Cmd code in GroupScene for create new or edit a SceneGroup
	public static final int CMD_APP_ACTIVATE_SCENE_GROUP = 0x07;			// AppCmd: Cmd code in GroupScene for activate a SceneGroup
	public static final int CMD_APP_DEL_SCENE_GROUP = 0x08;					// AppCmd: Cmd code in GroupScene for delete a SceneGroup
	
	public static final int CMD_HC_ACK_SCENE = 0x02;						// HcCmd: Cmd code in GroupScene for ack Create/Edit Scene to App
	public static final int CMD_HC_ACK_SCENE_GROUP = 0x06;					// HcCmd: Cmd code in GroupScene for ack Create/Edit SceneGroup to App
	
	public static final int CMD_APP_CREATE_OR_EDIT_SCHEDULE = 0x1;			// AppCmd: Cmd code in GroupSchedule for App send request create or edit schedule to Hc
	public static final int CMD_APP_DEL_SCHEDULE = 0x4;						// AppCmd: Cmd code in GroupSchedule for App send request delete schedule to HC
	public static final int CMD_APP_TOGGLE_SCHEDULE = 0x3;					// AppCmd: Cmd code in GroupSchedule for App send request toggle/on/off schedule to HC
	
	public static final int CMD_HC_ACK_SCHEDULE = 0x2;						// HcCmd: Cmd code in GroupSchedule for Ack create/edit schedule to APP
	
	/**
	 * Shared by buildHeader and isCorrectFormat; incoming parsers replace it with the result of
	 * parseHeader, which is null for input shorter than 10 bytes.
	 */
	protected LumiMessageHeader header;										//	The message's header
	
	
	

	/**
	 * Build header from header class. Return array of bytes contain header.
	 * @return		array of bytes (this's header - 10 bytes)
	 */
	public byte[] buildHeader()
	{
		byte[] msgHead = new byte[HEADER_LENGTH]; // 10 bytes
		
		// Each int field is narrowed to its low 8 bits, so both 0xBC and a parsed -68 go out as
		// byte 0xBC.
		msgHead[0] = (byte) header.communicationCode;
		msgHead[1] = (byte) header.commandGroup;
		msgHead[2] = (byte) header.commandCode;
		msgHead[3] = (byte) header.encrytionCode;
		msgHead[4] = (byte) header.version;
		
		// Bytes 5 to 9 are the reserved area and must be zero; a new Java array already holds
		// zeros, so the loop only makes this explicit.
		for (int i = 5; i < HEADER_LENGTH; i++) {
			msgHead[i] = (byte) 0;
		}
		
		return msgHead;
	}
	
	/**
	 * Parse first {@value #HEADER_LENGTH} bytes in {@code array } and create a {@code LumiMessageHeader} object 
	 * @param array	bytes content
	 * @return		{@code LumiMessageHeader} or null if {@code array} less than {@value #HEADER_LENGTH} bytes
	 */
	public LumiMessageHeader parseHeader(byte[] array)
	{
		LumiMessageHeader h = null;
		// Null or fewer than 10 bytes returns null, and a caller that stores the result in header
		// loses the previous header.
		if(array != null && array.length >= HEADER_LENGTH){
			h = new LumiMessageHeader();
			// Bytes are stored sign-extended: a 0xCB communication code becomes -53, so compare
			// with the constants through Byte2Unsigned or a byte cast. Reserved bytes 5 to 9 are
			// not read.
			h.communicationCode = array[0];
			h.commandGroup = array[1];
			h.commandCode = array[2];
			h.encrytionCode = array[3];
			h.version = array[4];
		}
		return h;
	}
	
	/**
	 * Cut header from array
	 * @param array	Array contain the real message 
	 * @return	new Array has length = array.length - 10
	 */
	public static byte[] truncateHeader(byte[] array) {
		// Arrays.copyOfRange returns an empty array for exactly 10 bytes and throws
		// ArrayIndexOutOfBoundsException for fewer; the trailing XOR byte stays at the end of the
		// result.
		return Arrays.copyOfRange(array, HEADER_LENGTH, array.length);
	}
	
	
	public LumiMessage(){
		// Always do init header object to prevent NullPointerException
		header = new LumiMessageHeader();
	}
	
	/**
	 * The given header is kept as is; a null one makes buildHeader throw NullPointerException.
	 */
	public LumiMessage(LumiMessageHeader header){
		this.header = header;
	}
	
	/**
	 * This constructor leaves communicationCode at 0. The code is set before the group because
	 * setCommandCode overwrites the group with CMD_GROUP_USER; swapping the two calls would lose
	 * the group passed in.
	 */
	public LumiMessage(int commandCode, int commandGroup){
		header = new LumiMessageHeader();
		header.setCommandCode(commandCode);
		header.setCommandGroup(commandGroup);
	}
	
	/**
	 * Getter for header
	 * @return	LumiMessageHeader - this's header
	 */
	public LumiMessageHeader getHeader() {
		return header;
	}

	/**
	 * Setter for header
	 * @param header	LumiMessageHeader
	 */
	public void setHeader(LumiMessageHeader header) {
		this.header = header;
	}
	
	/**
	 * Convert a byte to an unsigned integer (become positive integer)
	 * @param b	<code>byte</code>
	 * @return 	unsigned <code>integer</code>
	 */
	public static final int Byte2Unsigned(byte b) {
	    // Masking drops the sign extension: (byte) 0xCB is -53 as an int and 203 after & 0xff.
	    return (int) b & 0xff;
	}

	/**
	 * Convert a word (2 bytes, big endian) to signed integer
	 * @param word	byte[] contain a word 
	 * @return		signed <code>integer</code>
	 */
	public static final int wordToInteger(byte[] word)
	{
		// getShort reads the first two bytes big-endian as a signed short, so {0xFF, 0xFE} gives
		// -2; fewer than two bytes throws BufferUnderflowException.
		return ByteBuffer.wrap(word).getShort();
	} 

	/**
	 * Convert a word (2 bytes, high byte and low byte) to a positive integer
	 * @param high	High byte
	 * @param low	Low byte
	 * @return	1 positive integer has value {@code high_byte[0~7] + low_byte[0~7]} 
	 */
	public static final int wordToInteger(byte high, byte low)
	{
		// This is the unsigned counterpart of the array version. High 0xFF and low 0xFE give
		// 0xFFFE = 65534, so the result always falls between 0 and 65535.
		return (((high & 0xFF) << 8) | (low & 0xFF));
	}
	
	
	/**
	 * <pre>
	 * Return whether the params are in correct format or not
	 * 
	 * <b> This method ONLY TEST whether format of params parsed is correct or not.</b>
	 * </pre>
	 * 
	 * @param array Array need to be test
	 * @param length Real length of params in <code>array</code>
	 * @return <code>true</code> if <code>array</code> in correct LumiProtocol format / <code>false</code> otherwise
	 */
	public boolean isCorrectFormat(byte[] array, int length){
		// Only the command code at index 2 is compared. The length is tested only for zero, and
		// the group and communication code are not examined.
		boolean result = false;
		
		if( array != null && length != 0 ) {
			try {
				// When header is null, as after parseHeader on fewer than 10 bytes, this
				// dereference throws and the catch leaves the result false; an array shorter than
				// 3 bytes ends the same way.
				if( array[2] == (byte) header.commandCode )
					result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * Check XOR at the end {index = length} in array is true or false
	 * 
	 * @param array	array content
	 * @param length	index to check XOR
	 * @return	true or false
	 */
	public static boolean checkXor(byte[] array, int length, int xorValue)
	{
		// xorValue must be in the signed form getCheckXor returns, for example -128 rather than
		// 128 for a 0x80 checksum.
		return getCheckXor(array, length) == xorValue? true : false;
	}
	
	/**
	 * Quick method for get XOR check code (zero index)
	 * @param array	<code>array</code> containt bytes
	 * @param length <code>length</code> of array
	 * @return the XOR value
	 */
	public static int getCheckXor(byte[] array, int length)
	{
		// The XOR starts from array[0], so length 0 still returns that byte and an empty array
		// throws. Worked: bytes 0xBC and 0xC0 are -68 and -64 as ints, and their XOR is 0x7C =
		// 124. The result is negative when an odd number of bytes have their top bit set.
		int check = array[0];
		for (int i = 1; i < length; i++) {
			check ^= array[i];
		}
		
		return check;
	}
	
	/**
	 * Quick method for get command code
	 * @param message	Byte array of message, can contain header 
	 * @return commandCode value
	 */
	public static int getCmdId(byte[] message) {
		// Reads index 2 of the raw array, header included, as a signed byte, so codes of 0x80 and
		// above come back negative.
		return message[2];
	}
	
	/**
	 * Header of Lumi Message
	 */
	public class LumiMessageHeader {
		
		/*
		 * Header always has 10 bytes, the last 5 are reserved and always 0
		 */
		private int communicationCode;
		private int commandGroup;
		private int commandCode;
		private int encrytionCode;
		private int version;
		
		/**
		 * Contructor. No param. Default {@code encrytionCode = 0, version = 1}
		 */
		public LumiMessageHeader() {
			// communicationCode, commandGroup and commandCode start at 0; only the encryption code
			// and version get protocol defaults here.
			super();
			this.encrytionCode = 0;
			this.version = 1;
		}
		
		/**
		 * Full params
		 * @param communicationCode 1 byte
		 * @param commandGroup	1 byte
		 * @param commandCode	1 byte
		 * @param encrytionCode	1 byte
		 * @param version	1 byte
		 */
		public LumiMessageHeader(int communicationCode, int commandGroup, int commandCode, int encrytionCode,
				int version) {
			super();
			this.communicationCode = communicationCode;
			this.commandGroup = commandGroup;
			this.commandCode = commandCode;
			this.encrytionCode = encrytionCode;
			this.version = version;
		}
		
		/**
		 * @return the communicationCode
		 */
		public int getCommunicationCode() {
			return communicationCode;
		}
		
		/**
		 * @param communicationCode the communicationCode to set
		 */
		public void setCommunicationCode(int communicationCode) {
			this.communicationCode = communicationCode;
		}
		
		/**
		 * @return the commandGroup
		 */
		public int getCommandGroup() {
			return commandGroup;
		}
		
		/**
		 * @param commandGroup the commandGroup to set
		 */
		public void setCommandGroup(int commandGroup) {
			this.commandGroup = commandGroup;
		}
		
		/**
		 * @return the commandCode
		 */
		public int getCommandCode() {
			return commandCode;
		}

		/**
		 * Set the command code; also resets the command group to {@code 0xC0}
		 * @param commandCode the commandCode to set
		 */
		public void setCommandCode(int commandCode) {
			this.commandCode = commandCode;
			// Any group set before this call is lost, which is why callers must set the group
			// after the code.
			this.commandGroup = CMD_GROUP_USER;
		}
		
		/**
		 * @return the encrytionCode
		 */
		public int getEncrytionCode() {
			return encrytionCode;
		}
		
		/**
		 * @param encrytionCode the encrytionCode to set
		 */
		public void setEncrytionCode(int encrytionCode) {
			this.encrytionCode = encrytionCode;
		}
		
		/**
		 * @return the version
		 */
		public int getVersion() {
			return version;
		}
		
		/**
		 * @param version the version to set
		 */
		public void setVersion(int version) {
			this.version = version;
		}
	}
}
