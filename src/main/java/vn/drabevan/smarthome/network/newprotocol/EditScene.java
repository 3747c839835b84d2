/*
 * Builds the create-or-edit-scene request for the controller and, once the controller acknowledges
 * it, rewrites the local scene tables to match. The caller splits the scene's devices into
 * unchanged, changed, new and deleted groups, and splits each group into plain devices with one
 * state value and RGB devices with three colour values. generateByteArray turns these groups into
 * a framed message with a trailing checksum, and writeToParcel and readFromParcel carry the same
 * fields across a Parcel in one fixed order. isCorrectReply keeps the id from a SceneAck reply,
 * then doIfSendSuccessful deletes the old scene's rows, inserts fresh ones under that id and
 * broadcasts the outcome.
 */
package vn.drabevan.smarthome.network.newprotocol;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import vn.drabevan.smarthome.io.database.TBL_DeviceScene;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.plus.R;

public class EditScene extends AppMessage{
	private int room_id;
	/**
	 * Sent as a single byte in the frame, so only its low 8 bits reach the controller, but it is
	 * kept whole in the parcel and in the scene row.
	 */
	int repeatByte;
	private String sceneName = "";
	private int Scene_id = 0;
	private int mode = 0;
	private Time turnOnTime = new Time();
	/**
	 * Each state array lines up index by index with its ID array. The RGB state arrays hold three
	 * ints per device, so device i uses entries i*3 to i*3+2.
	 */
	private int[] unchangedNormalDevicesID = null, unchangedNormalDevicesState = null, unchangedRGBsID = null, unchangedRGBsState = null;
	/**
	 * These counts come only from the ID array lengths. Every loop that reads a state array trusts
	 * them, so a state array shorter than its ID array (or three times it, for RGB) throws while
	 * encoding or storing.
	 */
	private int NumOfUnchangedNormalDevices = 0, NumOfUnchangedRGBs = 0;

	private int[] changedNormalDevicesID = null, changedNormalDevicesState = null, changedRGBsID = null, changedRGBsState = null;
	private int NumOfChangedNormalDevices = 0, NumOfChangedRGBs = 0;

	private int[] newNormalDevicesID = null, newNormalDevicesState = null, newRGBsID = null, newRGBsState = null;
	private int NumOfNewNormalDevices = 0, NumOfNewRGBs = 0;

	private int[] deletedNormalDevicesID = null, deletedRGBsID = null;
	private int NumOfDeletedNormalDevices = 0, NumOfDeletedRGBs = 0;
	
	/**
	 * Stays 0 until isCorrectReply sees a non-failed SceneAck. It is then the _id under which
	 * insertNewScene writes the scene and its device links.
	 */
	int newSceneId = 0;
	/**
	 * The arrays are stored as given, not copied. Any ID array may be null, which counts as an
	 * empty group; its state array is then never read.
	 */
	public EditScene(String name, int sceneId, int room_id, int mode, int hour, int minute, 
			int[] unchangeNormalDevicesID, int[] unchangeNormalDevicesState, int[] unchangeRGBsID, int[] unchangeRGBsState, 
			int[] changedNormalDevicesID, int[] changedNormalDevicesState, int[] changedRGBsID, int[] changedRGBsState, 
			int[] newNormalDevicesID, int[] newNormalDevicesState, int[] newRGBsID, int[] newRGBsState, 
			int[] deletedNormalDevicesID, int[] deletedRGBsID, int repeat){
		// Fixes the command and group codes that buildHeader puts at the front of the frame.
		super(CMD_APP_CREATE_OR_EDIT_SCENE, CMD_GROUP_SCENE);
		sceneName = name;
		Scene_id = sceneId;	
		this.Scene_id = sceneId;
		this.room_id = room_id;
		this.mode = mode;
		this.turnOnTime = new Time(hour, minute);
		this.repeatByte = repeat;
		
		this.unchangedNormalDevicesID = unchangeNormalDevicesID;
		this.unchangedNormalDevicesState = unchangeNormalDevicesState;
		this.unchangedRGBsID = unchangeRGBsID;
		this.unchangedRGBsState = unchangeRGBsState;
		
		this.changedNormalDevicesID = changedNormalDevicesID;
		this.changedNormalDevicesState = changedNormalDevicesState;
		this.changedRGBsID = changedRGBsID;
		this.changedRGBsState = changedRGBsState;
		
		this.newNormalDevicesID = newNormalDevicesID;
		this.newNormalDevicesState = newNormalDevicesState;
		this.newRGBsID = newRGBsID;
		this.newRGBsState = newRGBsState;
		
		this.deletedNormalDevicesID = deletedNormalDevicesID;
		this.deletedRGBsID = deletedRGBsID;
		
		// Each count defaults to 0 for a null ID array, so generateByteArray and insertNewScene
		// can loop on the counts without checking for null.
		if (this.unchangedNormalDevicesID == null){
			NumOfUnchangedNormalDevices = 0;
		}else{
			NumOfUnchangedNormalDevices = this.unchangedNormalDevicesID.length;
		}
		if (this.unchangedRGBsID == null){
			NumOfUnchangedRGBs = 0;
		}else{
			NumOfUnchangedRGBs = this.unchangedRGBsID.length;
		}
		if (this.changedNormalDevicesID == null){
			NumOfChangedNormalDevices = 0;
		}else{
			NumOfChangedNormalDevices = this.changedNormalDevicesID.length;
		}
		if (this.changedRGBsID == null){
			NumOfChangedRGBs = 0;
		}else{
			NumOfChangedRGBs = this.changedRGBsID.length;
		}
		if (this.newNormalDevicesID == null){
			NumOfNewNormalDevices = 0;
		}else{
			NumOfNewNormalDevices =	this.newNormalDevicesID.length;
		}
		if (this.newRGBsID == null){
			NumOfNewRGBs = 0;
		}else{
			NumOfNewRGBs = this.newRGBsID.length;
		}
		if (this.deletedNormalDevicesID == null){
			NumOfDeletedNormalDevices = 0;
		}else{
			NumOfDeletedNormalDevices = 	this.deletedNormalDevicesID.length;
		}
		if (this.deletedRGBsID == null){
			NumOfDeletedRGBs = 0;
		}else{
			NumOfDeletedRGBs = this.deletedRGBsID.length;
		}
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match readFromParcel exactly. The counts go out before the arrays,
	 * and null arrays pass through writeIntArray and come back as null from createIntArray.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(Scene_id);
		dest.writeInt(room_id);
		dest.writeString(sceneName);
		dest.writeInt(mode);
		dest.writeInt(turnOnTime.getHour());
		dest.writeInt(turnOnTime.getMinute());
		dest.writeInt(NumOfUnchangedNormalDevices);
		dest.writeInt(NumOfUnchangedRGBs);
		dest.writeInt(NumOfChangedNormalDevices);
		dest.writeInt(NumOfChangedRGBs);
		dest.writeInt(NumOfNewNormalDevices);
		dest.writeInt(NumOfNewRGBs);
		dest.writeInt(NumOfDeletedNormalDevices);
		dest.writeInt(NumOfDeletedRGBs);
		dest.writeIntArray(unchangedNormalDevicesID);
		dest.writeIntArray(unchangedNormalDevicesState);
		dest.writeIntArray(unchangedRGBsID);
		dest.writeIntArray(unchangedRGBsState);
		dest.writeIntArray(changedNormalDevicesID);
		dest.writeIntArray(changedNormalDevicesState);
		dest.writeIntArray(changedRGBsID);
		dest.writeIntArray(changedRGBsState);
		dest.writeIntArray(newNormalDevicesID);
		dest.writeIntArray(newNormalDevicesState);
		dest.writeIntArray(newRGBsID);
		dest.writeIntArray(newRGBsState);
		dest.writeIntArray(deletedNormalDevicesID);
		dest.writeIntArray(deletedRGBsID);
		dest.writeInt(repeatByte);
		dest.writeInt(newSceneId);
	}

	/**
	 * Frame layout after the header: length (short), scene id (short), room id (short), repeat
	 * (byte), name length (byte), name in UTF-16BE, hour and minute (one byte each), device count
	 * (short), then one 9-byte record per device and one checksum byte.
	 */
	@Override
	public byte[] generateByteArray() {		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(baos);
		byte[] buildingDataCommand = null;
		try {
			w.write(this.buildHeader());
			
			// Deleted devices are counted and sent too, so the controller receives an explicit
			// zero-state record for each of them.
			int numberOfDevice = NumOfChangedNormalDevices + NumOfChangedRGBs + NumOfDeletedNormalDevices + NumOfDeletedRGBs 
					+ NumOfNewNormalDevices + NumOfNewRGBs + NumOfUnchangedNormalDevices + NumOfUnchangedRGBs;
			//calculate length of message
			int len = sceneName.length() * 2 + 6 + 2 + 2 + numberOfDevice * 9;
			// The length covers every byte after this field up to the checksum: 6 for the id,
			// room, repeat and name-length fields, 2 per name char, 2 for the time, 2 for the
			// count and 9 per device. For example, the name "Hi" with 3 devices gives 4 + 6 + 2 +
			// 2 + 27 = 41.
			w.writeShort(len); //length 	sizeof "short"
			w.writeShort(Scene_id);// Scene_id ID	sizeof "short"
			w.writeShort(room_id);
			w.writeByte(repeatByte); //repeat
			// This is a count of chars, not bytes; the controller gets twice this many name bytes.
			w.writeByte(sceneName.length());//length of name 
			// UTF-16BE yields 2 bytes per Java char, which keeps this byte count equal to the
			// length * 2 term in len.
			byte[] name = sceneName.getBytes("UTF-16BE");
			
			w.write(name);
			w.writeByte(turnOnTime.getHour());
			w.writeByte(turnOnTime.getMinute());
			w.writeShort(numberOfDevice);
			
			// Each record is a 2-byte id, 5 state bytes and a 2-byte zero. A plain device puts its
			// state in the first state byte and leaves the rest zero. The groups are written in a
			// fixed order: changed, unchanged, new and deleted plain devices, then unchanged,
			// changed, new and deleted RGB devices.
			for (int i = 0; i < NumOfChangedNormalDevices; i++){
				w.writeShort(changedNormalDevicesID[i]);
				byte[] stateBytes = {(byte)changedNormalDevicesState[i], 0, 0, 0, 0};
				w.write(stateBytes);
				w.writeShort(0);
			}
			for (int i = 0; i < NumOfUnchangedNormalDevices; i++){
				w.writeShort(unchangedNormalDevicesID[i]);	
				byte[] stateBytes = {(byte)unchangedNormalDevicesState[i], 0, 0, 0, 0};
				w.write(stateBytes);	
				w.writeShort(0);		
			}
			for (int i = 0; i < NumOfNewNormalDevices; i++){
				w.writeShort(newNormalDevicesID[i]);
				byte[] stateBytes = {(byte)newNormalDevicesState[i], 0, 0, 0, 0};
				w.write(stateBytes);
				w.writeShort(0);
			}
			// A deleted device has no state array, so its record carries all-zero state bytes.
			for (int i = 0; i < NumOfDeletedNormalDevices; i++){
				w.writeShort(deletedNormalDevicesID[i]);
				byte[] stateBytes = {0, 0, 0, 0, 0};
				w.write(stateBytes);
				w.writeShort(0);
			}
			for (int i = 0; i < NumOfUnchangedRGBs; i++){
				w.writeShort(unchangedRGBsID[i]);	
				// The three colour values of device i fill the first three state bytes. The (byte)
				// cast keeps the low 8 bits of each.
				byte[] stateBytes = {(byte)unchangedRGBsState[i*3], (byte)unchangedRGBsState[i*3+1], (byte)unchangedRGBsState[i*3+2], 0, 0};
				w.write(stateBytes);	
				w.writeShort(0);		
			}
			for (int i = 0; i < NumOfChangedRGBs; i++){
				w.writeShort(changedRGBsID[i]);	
				byte[] stateBytes = {(byte)changedRGBsState[i*3], (byte)changedRGBsState[i*3+1], (byte)changedRGBsState[i*3+2], 0, 0};
				w.write(stateBytes);	
				w.writeShort(0);		
			}
			for (int i = 0; i < NumOfNewRGBs; i++){
				w.writeShort(newRGBsID[i]);	
				byte[] stateBytes = {(byte)newRGBsState[i*3], (byte)newRGBsState[i*3+1], (byte)newRGBsState[i*3+2], 0, 0};
				w.write(stateBytes);	
				w.writeShort(0);		
			}
			for (int i = 0; i < NumOfDeletedRGBs; i++){
				w.writeShort(deletedRGBsID[i]);	
				byte[] stateBytes = {0, 0, 0, 0, 0};
				w.write(stateBytes);	
				w.writeShort(0);		
			}
			w.flush();
			// The checksum comes from getCheckXor over this snapshot, which holds every byte
			// written so far, header included.
			buildingDataCommand = baos.toByteArray();
			
			w.writeByte(getCheckXor(buildingDataCommand, buildingDataCommand.length));
			w.flush();
			// The array is taken again so that the returned frame ends with the checksum byte.
			buildingDataCommand = baos.toByteArray();
			w.close();
			baos.close();			
		} catch (IOException e) {
			// The exception is only printed, and whatever buildingDataCommand held at that point
			// is returned.
			e.printStackTrace();
		}
		return buildingDataCommand;				
	}
	
	/**
	 * Clears every local trace of the scene whose id is Scene_id: its scene row, the device-state
	 * rows its links point to, and the link rows themselves.
	 */
	private void removeOldScene(Context context){
		String selection = new String("_id=?");
		String[] selectionArgs = {"" + Scene_id};
		context.getContentResolver().delete(TBL_Scene.CONTENT_URI_SCENE, selection, selectionArgs);
		
		String Oldselection = new String("scene_id=?");
		String[] OldselectionArgs = {"" + Scene_id};
		String[] Oldproject = { "state_id" };
				
		// The state_id values have to be read from the link rows before those rows are deleted,
		// because after that nothing links the scene to its device-state rows.
		Cursor mCursor = context.getContentResolver().query(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, Oldproject, Oldselection, OldselectionArgs, null);
		if (mCursor.getCount() ==0){
			if ( mCursor != null ) {
                mCursor.close();
                mCursor = null;
            }
		}else{
			// Each link row names one device-state row, which is deleted by its own _id, one
			// delete per linked device.
			for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
				int State_id = mCursor.getInt(mCursor.getColumnIndex("state_id"));
				String selection2 = new String("_id=?");
				String[] selectionArgs2 = {"" + State_id};
				context.getContentResolver().delete(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, selection2, selectionArgs2);				
			}
			if ( mCursor != null ) {
	            mCursor.close();
	            mCursor = null;
	        }
			// The link rows go last, once their state ids have been used.
			context.getContentResolver().delete(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, Oldselection, OldselectionArgs);
		}
	}
	
	/**
	 * Deleted devices get no rows here, so they drop out of the scene. Runs only after a reply with
	 * a nonzero status, which is the scene's _id.
	 */
	void insertNewScene(Context context)
	{
		ContentValues cv = new ContentValues();
		cv.put("name", sceneName);
		cv.put("room_id", room_id);
		cv.put("state", 1);// scene is turned on by default
		cv.put("_id", newSceneId);
		cv.put("repeat", repeatByte);
		cv.put("hour", turnOnTime.getHour());
		cv.put("minute", turnOnTime.getMinute());
		context.getContentResolver().insert(TBL_Scene.CONTENT_URI_SCENE, cv);
		
		//insert device states of the new scene
		for (int i = 0; i < NumOfNewNormalDevices; i++){
			// A fresh ContentValues is made for each device so that keys from the previous link
			// row do not leak into the state row.
			cv = new ContentValues();
			cv.put("value", newNormalDevicesState[i]);
			cv.put("blind_state", Device.DEVICE_STATE_BLIND_STATE_STOPPED);
			
			// The provider returns the new row's Uri, whose last path segment is taken as the
			// numeric state_id for the link row. A non-numeric segment would make parseInt throw.
			int state_id = Integer.parseInt(context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, cv).getLastPathSegment());//get value from state_id to insert
			cv.clear();
			cv.put("device_id", newNormalDevicesID[i]);
			cv.put("scene_id", newSceneId);
			cv.put("state_id", state_id);
			context.getContentResolver().insert(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, cv);
			
		}
		for (int i = 0; i < NumOfNewRGBs; i++){
			cv = new ContentValues();
			// The three colour values are packed into one int as r*65536 + g*256 + b. For example,
			// (255, 128, 0) gives 16711680 + 32768 + 0 = 16744448.
			cv.put("rgb", (newRGBsState[i*3]*256*256 + newRGBsState[i*3+1]*256 + newRGBsState[i*3+2]));
			int state_id = Integer.parseInt(context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, cv).getLastPathSegment());//get value from state_id to insert
			cv.clear();
			cv.put("device_id", newRGBsID[i]);
			cv.put("scene_id", newSceneId);
			cv.put("state_id", state_id);
			context.getContentResolver().insert(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, cv);
		}
		// Changed and unchanged devices are stored the same way as new ones, since the old scene's
		// rows have all been removed by this point.
		for (int i = 0; i < NumOfChangedNormalDevices; i++){
			cv = new ContentValues();
			cv.put("value", changedNormalDevicesState[i]);
			cv.put("blind_state", Device.DEVICE_STATE_BLIND_STATE_STOPPED);

			int state_id = Integer.parseInt(context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, cv).getLastPathSegment());//get value from state_id to insert
			cv.clear();
			cv.put("device_id", changedNormalDevicesID[i]);
			cv.put("scene_id", newSceneId);
			cv.put("state_id", state_id);
			context.getContentResolver().insert(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, cv);
		}
		for (int i = 0; i < NumOfChangedRGBs; i++){
			cv = new ContentValues();
			// Packed the same way as the new RGB states above.
			cv.put("rgb", (changedRGBsState[i*3]*256*256 + changedRGBsState[i*3+1]*256 + changedRGBsState[i*3+2]));
			int state_id = Integer.parseInt(context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, cv).getLastPathSegment());//get value from state_id to insert
			cv.clear();
			cv.put("device_id", changedRGBsID[i]);
			cv.put("scene_id", newSceneId);
			cv.put("state_id", state_id);
			context.getContentResolver().insert(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, cv);
		}
		
		for (int i = 0; i < NumOfUnchangedNormalDevices; i++){
			cv = new ContentValues();
			cv.put("value", unchangedNormalDevicesState[i]);
			cv.put("blind_state", Device.DEVICE_STATE_BLIND_STATE_STOPPED);

			int state_id = Integer.parseInt(context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, cv).getLastPathSegment());//get value from state_id to insert
			cv.clear();
			cv.put("device_id", unchangedNormalDevicesID[i]);
			cv.put("scene_id", newSceneId);
			cv.put("state_id", state_id);
			context.getContentResolver().insert(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, cv);
		}
		for (int i = 0; i < NumOfUnchangedRGBs; i++){
			cv = new ContentValues();
			// Packed the same way as the new RGB states above.
			cv.put("rgb", (unchangedRGBsState[i*3]*256*256 + unchangedRGBsState[i*3+1]*256 + unchangedRGBsState[i*3+2]));
			int state_id = Integer.parseInt(context.getContentResolver().insert(TBL_DeviceState.CONTENT_URI_DEVICE_STATE, cv).getLastPathSegment());//get value from state_id to insert
			cv.clear();
			cv.put("device_id", unchangedRGBsID[i]);
			cv.put("scene_id", newSceneId);
			cv.put("state_id", state_id);
			context.getContentResolver().insert(TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, cv);
		}
	}

	@Override
	public void doIfSendSuccessful(Context context) {
		Log.d("EditScene", "doIfSendSuccessful");
		// Status 0 is the controller's "failed": the scene stays as it was.
		if (newSceneId == SceneAck.STATUS_FAILED) {
			doIfSendFail(context);
			return;
		}
		// The old rows are removed under Scene_id before the new ones go in under newSceneId from
		// the reply, so the two sets never coexist even when both ids are equal.
		removeOldScene(context);
		insertNewScene(context);
		Intent it = new Intent();
		// The action string comes from resources, so receivers must register for the same resource
		// value.
		it.setAction(context.getString(R.string.txt_vn_drabevan_smarthome_edit_scene_successful));
		context.sendBroadcast(it);		
	}
	
	@Override
	public void doIfSendFail(Context context) {
		Intent it = new Intent();
		it.setAction(context.getString(R.string.txt_vn_drabevan_smarthome_edit_scene_failed));
		context.sendBroadcast(it);		
		Log.d("EditScene", "send broadcast failed");
	}

	@Override
	public void readFromParcel(Parcel in) {
		// Reads the fields in the order writeToParcel wrote them. The counts are restored as
		// stored, not recomputed from the arrays.
		Scene_id = in.readInt();
		room_id  = in.readInt();
		sceneName = in.readString();
		mode = in.readInt();
		// The hour is read before the minute, because Java evaluates constructor arguments left to
		// right, which matches the write order.
		turnOnTime = new Time(in.readInt(), in.readInt());
		NumOfUnchangedNormalDevices = in.readInt();
		NumOfUnchangedRGBs = in.readInt();
		NumOfChangedNormalDevices = in.readInt();
		NumOfChangedRGBs = in.readInt();
		NumOfNewNormalDevices = in.readInt();
		NumOfNewRGBs = in.readInt();
		NumOfDeletedNormalDevices = in.readInt();
		NumOfDeletedRGBs = in.readInt();
		unchangedNormalDevicesID = in.createIntArray();
		unchangedNormalDevicesState = in.createIntArray();
		unchangedRGBsID = in.createIntArray();
		unchangedRGBsState = in.createIntArray();
		changedNormalDevicesID = in.createIntArray();
		changedNormalDevicesState = in.createIntArray();
		changedRGBsID = in.createIntArray();
		changedRGBsState = in.createIntArray();
		newNormalDevicesID = in.createIntArray();
		newNormalDevicesState = in.createIntArray();
		newRGBsID = in.createIntArray();
		newRGBsState = in.createIntArray();
		deletedNormalDevicesID = in.createIntArray();
		deletedRGBsID = in.createIntArray();
		repeatByte = in.readInt();
		// Restores the reply id too, so a parcelled message that already has its ack can still run
		// doIfSendSuccessful.
		newSceneId = in.readInt();
	}
	
	@Override
	public boolean isCorrectReply(byte[] data, int size) {
		boolean flag = false;
		// A throwaway SceneAck is used only to check the reply's format and read its status.
		SceneAck tmp = new SceneAck();
		if (tmp.isCorrectFormat(data, size))
		{
			tmp.parseMessage(data, size);
			// Any well-formed SceneAck counts as the reply. A nonzero status is kept as the id of
			// the edited scene, and a zero status (failed) leaves newSceneId at 0, which
			// doIfSendSuccessful reports as a failure.
			if (tmp.getStatus() != SceneAck.STATUS_FAILED)
			{
				this.newSceneId = tmp.getStatus();
			}
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean isCorrectBusy(byte[] data, int size) {
		// No reply is treated as busy for this message, so every incoming frame is judged by
		// isCorrectReply alone.
		return false;
	}

	/**
	 * Left empty: the message takes no action when the controller reports busy.
	 */
	@Override
	public void doIfHcBusying() {
	}
}
