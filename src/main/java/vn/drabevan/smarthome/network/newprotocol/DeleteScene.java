/*
 * Sends a delete command for one scene id and, after a confirmed reply, removes that scene from
 * the local database together with its linked device states and link rows. isCorrectReply accepts
 * only an HcAck whose status is STATUS_OK. doIfSendSuccessful deletes the scene row, reads the
 * state ids linked to the scene, deletes those states and then the link rows, and broadcasts
 * success, while doIfSendFail broadcasts failure.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import vn.drabevan.smarthome.io.database.TBL_DeviceScene;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.plus.R;

public class DeleteScene extends AppMessage {

	private int sceneID = 0;

    public DeleteScene(int SceneID)
    {
        super(CMD_APP_DEL_SCENE, CMD_GROUP_SCENE);
        sceneID = SceneID;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sceneID);
	}

	@Override
	public byte[] generateByteArray() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(baos);

        byte[] result = null;

        try {
            w.write(buildHeader());
            // The length field of 2 covers only the 2-byte scene id that follows, and the XOR
            // check byte is appended after it.
            w.writeShort(2);
            w.writeShort(sceneID);
            w.flush();

            result = baos.toByteArray();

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

        String selection = new String("_id=?");
        // The same argument serves both the scene row's _id and the links' scene_id, since both
        // hold the scene id.
        String selectionArgs[] = {"" + sceneID};
        // 1. delete record from TBL_Scene
        context.getContentResolver().delete(TBL_Scene.CONTENT_URI_SCENE, selection, selectionArgs);

        // 2. get record from TBL_DeviceScene
        // create Cursor
        String Selection1 = new String("scene_id=?");
        String[] projection1 = {"state_id"};

        // The state ids must be read before step 5 deletes the link rows, because afterwards the
        // rows that name them are gone.
        Cursor cursorDS = context.getContentResolver().query(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE,
                projection1,     // Projection is the columns that will be retrieved for each row
                Selection1,   // Selection specifies the "where" statement
                selectionArgs,   // Selection Args are values for the "where" statement
                null);  // Order specifies the sort order, or null here
        //3. delete in TBL_DeviceState
        // Test for an Empty Cursor.
        if (cursorDS.getCount() == 0) {
            // 4. Close the Cursor
            if (cursorDS != null) cursorDS.close();
            // With no linked states there is nothing left to delete: the success broadcast goes
            // out here.
            context.sendBroadcast(new Intent(context.getString(R.string.txt_vn_drabevan_smarthome_del_scenes_successful)));
            return;
        }
        cursorDS.moveToFirst();
        while(!cursorDS.isAfterLast()){
            // Each linked state row is deleted by its own _id, with one delete per link.
            int stateID = cursorDS.getInt(cursorDS.getColumnIndex("state_id"));
            String selection_device_state = new String("_id=?");
            String stateSelectionArgs[] = {"" + stateID};
            context.getContentResolver().delete(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, selection_device_state, stateSelectionArgs);
            cursorDS.moveToNext();
        }
        // 4. Close the Cursor
        if (cursorDS != null) cursorDS.close();
        //5. delete in TBL_DeviceScene
        context.getContentResolver().delete(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, Selection1, selectionArgs);

        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.txt_vn_drabevan_smarthome_del_scenes_successful));
        context.sendBroadcast(intent);
    }

    @Override
    public void doIfSendFail(Context context) {

        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.txt_vn_drabevan_smarthome_del_scenes_failed));
        context.sendBroadcast(intent);
    }

	@Override
	public void readFromParcel(Parcel in) {
		sceneID = in.readInt();
	}

	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		boolean result = false;
		HcAck ack = new HcAck();
		if(ack.isCorrectFormat(input, length)){
			ack.parseMessage(input, length);
			
			// Any other status, or a malformed reply, returns false.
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
