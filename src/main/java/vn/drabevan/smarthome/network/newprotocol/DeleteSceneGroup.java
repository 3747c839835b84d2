/*
 * Sends a delete command for one scene group id, framed the same way as the scene delete: header,
 * a length of 2, the 2-byte id and an XOR check byte. A reply counts only when it is an HcAck with
 * STATUS_OK, and neither the success nor the failure handler changes local data or sends a
 * broadcast.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DeleteSceneGroup extends AppMessage{

    private int groupId = 0;

    public DeleteSceneGroup(int GroupID)
    {
        super(CMD_APP_DEL_SCENE_GROUP, CMD_GROUP_SCENE);
        groupId = GroupID;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the group id travels in the Parcel, and readFromParcel reads it back.
		dest.writeInt(groupId);
	}

	@Override
	public byte[] generateByteArray() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(baos);

        byte[] result = null;

        try {
            w.write(buildHeader());
            w.writeShort(2);
            w.writeShort(groupId);
            w.flush();

            result = baos.toByteArray();
            // The check byte is computed over the header, length and id, taken from the snapshot
            // made just before it.
            w.writeByte(getCheckXor(result, result.length));
            w.flush();

            result = baos.toByteArray();
            w.close();
            baos.close();
        }
        catch (IOException e)
        {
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
		groupId = in.readInt();
	}

	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		boolean result = false;
		HcAck ack = new HcAck();
		if(ack.isCorrectFormat(input, length)){
			ack.parseMessage(input, length);
			
			if(ack.getStatus() == HcAck.STATUS_OK){
				result = true;
				
			}
		}
		return result;
	}
	@Override
	public void doIfHcBusying() {

	}

	@Override
	public boolean isCorrectBusy(byte[] input, int length) {
		return false;
	}
}
