/*
 * Sends the command that activates a scene group by id. It uses the same 2-byte-length, 2-byte-id,
 * XOR-checked frame as single-scene activation. A reply counts as success only if it is an
 * acknowledgement with OK status. Neither success nor failure changes local data or sends a
 * broadcast.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ActiveSceneGroup extends AppMessage {

    private int groupId = 0;

    public ActiveSceneGroup(int group_id) {
        super(CMD_APP_ACTIVATE_SCENE_GROUP, CMD_GROUP_SCENE);
        groupId = group_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
    }

    /**
     * Frame: header, length 2, big-endian group id, then the XOR of all preceding bytes. For group
     * 3, the payload bytes are 00 02 00 03.
     */
    public byte[] generateByteArray() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(buffer);
        byte[] byteArray = null;

        try {
            w.write(buildHeader());
            w.writeShort(2);
            w.writeShort(groupId);
            w.flush();

            byteArray = buffer.toByteArray();
            w.writeByte(getCheckXor(byteArray, byteArray.length));
            w.flush();
            byteArray = buffer.toByteArray();
            w.close();
            buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Both send outcomes are no-ops, so the local scene table is not updated for group activation.
     */
    public void doIfSendSuccessful(Context applicationContext) {
    }

    public void doIfSendFail(Context applicationContext) {
    }

    @Override
    public void readFromParcel(Parcel in) {
        groupId = in.readInt();
    }

    @Override
    public boolean isCorrectReply(byte[] msg, int length) {
        // expect an ACK with status 1
        HcAck hcAck = new HcAck();
        if (hcAck.isCorrectFormat(msg, length)){
            hcAck.parseMessage(msg, length);
            if (hcAck.getStatus() == HcAck.STATUS_OK)
                return true;
        }
        return false;
    }

    @Override
    public boolean isCorrectBusy(byte[] msg, int length) {
        return false;
    }

    @Override
    public void doIfHcBusying() {
    }

}
