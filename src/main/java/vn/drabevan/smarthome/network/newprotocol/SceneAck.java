/*
 * Parses the HC acknowledgement to a scene create or edit request into a single status word.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;

public class SceneAck extends HcMessage
{
    public static final int STATUS_FULL = 0xFFFF; //65535
    public static final int STATUS_FAILED = 0;
    
    
    /**
     * Keeps its previous value when a parse is rejected, so a new instance reports STATUS_FAILED
     * until a valid ack is parsed.
     */
    private int status = STATUS_FAILED; //Default is STATUS_FAILED
    /**
     * Construtor
     */
    public SceneAck()
    {
        super(CMD_HC_ACK_SCENE, CMD_GROUP_SCENE);
    }
    
    /**
     * Get {@link #status}
     * @return {@link #STATUS_FULL} or {@link #STATUS_FAILED}
     */
    public int getStatus() {
        return status;
    }

    
    /* (non-Javadoc)
     * @see vn.drabevan.smarthome.network.newprotocol.HcMessage#parseMessage(byte[], int)
     */
    @Override
    public void parseMessage(byte[] array, int length) {
    	header = parseHeader(array);
		// The guard checks array.length, not length, and requires 14 bytes: 10 header, 2 body
		// length, 2 status. Bytes 12 and 13 are combined unsigned, so FF FF gives 65535
		// (STATUS_FULL) and 00 00 gives 0; a pair such as 00 01 gives 1, which matches neither
		// constant.
		if(isCorrectFormat(array, length) && array.length >= HEADER_LENGTH + 4){
			
			/*
			 * Data of SceneAck
			 * +--------+---------------------------------------------------+
			 * | Body Packet Len (Total)  2 bytes                 Short      |
			 * +--------+---------------------------------------------------+
			 * | 2 bytes for status (FFFF->full, 0000->failed)    Short      |
			 * +--------+---------------------------------------------------+
			 * | Check XOR               ||  1 byte     ||   Byte            |
			 * +--------+---------------------------------------------------+
			 */
			status = LumiMessage.wordToInteger(array[12], array[13]);
		}
    }

	@Override
	public void doWhenReceived(Context context) {
		
	}

}
