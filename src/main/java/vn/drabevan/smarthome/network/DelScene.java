/*
 * Asks the remote end to delete a list of scenes. Once an AckScene reply with this message and
 * user id is accepted, it removes each scene and its linked rows from the local tables.
 * isCorrectReply stores the reply's config version and doIfSendSuccessful saves it, so the reply
 * check must come first. The scene ids, together with the header fields, are carried through
 * parcels.
 */
package vn.drabevan.smarthome.network;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_DeviceScene;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.ulti.Preference;

public class DelScene extends AppMsg {

	private int[] sceneIDs = null;
	private int newConfigVersion;
	public DelScene(int Msg_id, int uid, int sid, int[] SceneIDs) {
		super(CMD_APP_DEL_SCENE, Msg_id, uid, sid);

		// Copies the ids so later changes by the caller don't alter the message. A null array
		// throws here.
		this.sceneIDs = new int[SceneIDs.length];
		for (int i = 0; i < SceneIDs.length; i++) {
			this.sceneIDs[i] = SceneIDs[i];
		}
	}

	@Override
	public byte[] generateByteArray() {
		// The frame is a 5-byte header whose last byte is the id count, followed by one byte per
		// id. For example, ids {3, 7} give [cmd, msg, uid, sid, 2, 3, 7]. The count and the ids
		// keep only their low 8 bits, so 256 ids would send a count of 0.
		byte[] result = new byte[5 + sceneIDs.length];

		result[0] = (byte) Cmd_id;
		result[1] = (byte) Msg_id;
		result[2] = (byte) user_id;
		result[3] = (byte) session_id;
		result[4] = (byte) sceneIDs.length;

		for (int i = 0; i < sceneIDs.length; i++) {
			result[5 + i] = (byte) sceneIDs[i];
		}

		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel field for field.
		dest.writeInt(this.Cmd_id);
		dest.writeInt(this.length);
		dest.writeInt(this.Msg_id);
		dest.writeInt(this.session_id);
		dest.writeInt(this.user_id);
		dest.writeIntArray(this.sceneIDs);

	}

	@Override
	public void doIfSendSuccessful(Context context) {
		// For each scene, the scene row is deleted first, then the state rows found through
		// device_scene, and then the device_scene rows. The state ids must be read before the
		// device_scene rows go.
		for (int i : sceneIDs) {
			String selection = new String("_id=?");
			String[] selectionArgs = { "" + i };

			context.getContentResolver().delete(
					TBL_Scene.CONTENT_URI_SCENE, selection, selectionArgs);

			// delete device_state
			selection = new String("scene_id=?");
			// Reuses the same argument array, so scene_id is filtered by the same scene id.
			String[] selectionArgs_ = selectionArgs;

			String[] projection = { "state_id" };
			Cursor cursor = context.getContentResolver().query(
					TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, projection,
					selection, selectionArgs_, null);
			// A scene with no device_scene rows has no state rows to delete, so its cursor is
			// closed and the loop moves on.
			if (cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				continue;
			}
			cursor.moveToFirst();

			for (; !cursor.isAfterLast();) {
				int state_id = cursor.getInt(cursor
						.getColumnIndex("state_id"));
				String selection_state = new String("_id=?");
				String[] selectionArgs_state = { "" + state_id };
				context.getContentResolver().delete(
						TBL_DeviceState.CONTENT_URI_DEVICE_STATE,
						selection_state, selectionArgs_state);
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
			// delete tbl device_scene
			context.getContentResolver().delete(
					TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, selection,
					selectionArgs);

		}
		// update config version
		LumiHome.HC_Config_ver = newConfigVersion;
		// The config version is saved even when the id list is empty.
		Preference.saveConfigVersion(context, newConfigVersion);
		
		Intent intent = new Intent();
		intent.setAction(context
				.getString(R.string.txt_vn_drabevan_smarthome_del_scenes_successful));
		context.sendBroadcast(intent);

	}

	@Override
	public void doIfSendFail(Context context) {
		Intent intent = new Intent();
		intent.setAction(context
				.getString(R.string.txt_vn_drabevan_smarthome_del_scenes_failed));
		context.sendBroadcast(intent);
	}

	@Override
	public void readFromParcel(Parcel in) {
		this.Cmd_id = in.readInt();
		this.length = in.readInt();
		this.Msg_id = in.readInt();
		this.session_id = in.readInt();
		this.user_id = in.readInt();
		this.sceneIDs = in.createIntArray();
	}

	@Override
	public boolean isCorrectReply(byte[] input, int length) {
		AckScene ack = new AckScene();
		if (ack.isCorrectFormat(input, length)) {
			ack.parseMessage(input, length);
			// A reply needs both the message id and the user id to match before the config version
			// is taken.
			if (ack.getMsg_id() == Msg_id && ack.getUserId() == getUid()) {
				// success
				newConfigVersion = ack.getConfigVersion();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isCorrectBusy(byte[] input, int length) {
		HC_ACK_BUSY ack_busy = new HC_ACK_BUSY();
		if (ack_busy.isCorrectFormatBusy(input, length)) {
			ack_busy.parseMessage(input, length);
			if (ack_busy.getMsg_id() == Msg_id) {
				// busying
				return true;
			}
		}
		return false;
	}

	@Override
	public void doIfHcBusying() {		
	}

}
