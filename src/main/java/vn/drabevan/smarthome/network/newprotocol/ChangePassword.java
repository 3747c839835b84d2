/*
 * Sends a password change to the home controller and broadcasts whether it succeeded. The new
 * password is encoded as UTF-16BE and framed with a length, a character count and an XOR check
 * byte. A reply counts as success only if it is an acknowledgement with OK status.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import vn.drabevan.smarthome.plus.R;

public class ChangePassword extends AppMessage {

    private String newpass = null;

    public ChangePassword(String newpass) {
        super(CMD_APP_CHANGE_PASSWORD, CMD_GROUP_USER);
        this.newpass = newpass;
    }

    /**
     * Frame: header, 2-byte payload length, 1-byte character count, UTF-16BE password bytes, then
     * an XOR of everything before it.
     */
    @Override
    public byte[] generateByteArray() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream write = new DataOutputStream(buffer);

        int newpass_length = 0;
        byte newpass_be[] = null;
        try {
            newpass_be = newpass.getBytes("UTF-16BE");
            newpass_length++;
            // The length counts the encoded bytes plus the count byte. For example, "abc" encodes
            // to 6 bytes, giving a length of 7.
            newpass_length = newpass_be.length + 1;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = null;
        try {
            write.write(buildHeader());

            // ---------- payload -----------
            write.writeShort(newpass_length);
            // writeByte keeps only the low 8 bits of the character count, so a count of 256 or
            // more wraps.
            write.writeByte(newpass.length());
            write.write(newpass_be);
            write.flush();
            byteArray = buffer.toByteArray();

            // ---------- check xor byte -----------
            write.writeByte(getCheckXor(byteArray, byteArray.length));
            write.flush();

            // ---------- build array -----------
            byteArray = buffer.toByteArray();
            write.close();
            buffer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * The success and failure outcomes map to two broadcast actions whose names come from string
     * resources.
     */
    public void doIfSendSuccessful(Context applicationContext) {
        Intent intent = new Intent();
        intent.setAction(applicationContext.getString(R.string.txt_vn_drabevan_smarthome_change_password_successful));
        applicationContext.sendBroadcast(intent);
    }

    public void doIfSendFail(Context applicationContext) {
        Intent intent = new Intent();
        intent.setAction(applicationContext.getString(R.string.txt_vn_drabevan_smarthome_change_password_fail));
        applicationContext.sendBroadcast(intent);
    }

    @Override
    public void readFromParcel(Parcel in) {

    }

    @Override
    public boolean isCorrectReply(byte[] msg, int length) {
        // expect an ACK with status 1
        HcAck hcAck = new HcAck();
        // Only a well-formed acknowledgement with STATUS_OK counts as success; anything else
        // returns false.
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
