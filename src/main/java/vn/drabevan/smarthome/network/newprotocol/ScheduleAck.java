/*
 * Parses the HC acknowledgement to a schedule create or edit request, sent in the schedule group,
 * into one unsigned status word.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;

public class ScheduleAck extends HcMessage
{
    public static final int STATUS_FULL = 0xFFFF;
    public static final int STATUS_FAILED = 0;
    
    /**
     * Stays STATUS_FAILED until an accepted packet is parsed; a rejected packet keeps whatever
     * value was there before.
     */
    private int status = STATUS_FAILED;
    /**
     * Construtor
     */
    public ScheduleAck()
    {
        super(LumiMessage.CMD_HC_ACK_SCHEDULE, LumiMessage.CMD_GROUP_SCHEDULE);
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
		// Requires 14 bytes counted by array.length: 10 header, 2 body length, 2 status. Bytes 12
		// and 13 combine high then low, so FF FF gives 65535 (STATUS_FULL) and 00 00 gives 0;
		// other pairs fall in between and match neither constant.
		if(isCorrectFormat(array, length) && array.length >= HEADER_LENGTH + 4){
			
			/*
			 * Data of ScheduleAck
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
