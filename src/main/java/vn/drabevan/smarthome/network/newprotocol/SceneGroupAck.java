/*
 * Parses the HC acknowledgement to a scene-group create or edit request into one status word.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;

public class SceneGroupAck extends HcMessage
{
    public static final int STATUS_FULL = 0xFFFF;
    public static final int STATUS_FAILED = 0;
    
    private int status = STATUS_FAILED;
    /**
     * Construtor
     */
    public SceneGroupAck()
    {
        super(CMD_HC_ACK_SCENE_GROUP, CMD_GROUP_SCENE);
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
		// Needs at least 14 bytes by array.length. The status is bytes 12 and 13 read unsigned, so
		// FF FF is STATUS_FULL (65535); a rejected parse keeps the earlier status.
		if(isCorrectFormat(array, length) && array.length >= HEADER_LENGTH + 4){
				status = LumiMessage.wordToInteger(array[12], array[13]);
		}
    }

	@Override
	public void doWhenReceived(Context context) {
		
	}

}
