package vn.drabevan.smarthome.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.io.database.TBL_DeviceScene;
import vn.drabevan.smarthome.io.database.TBL_DeviceState;
import vn.drabevan.smarthome.io.database.TBL_Scene;
import vn.drabevan.smarthome.io.model.Time;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.ulti.Preference;

/** Message that edits an existing scene on the home controller
 * and applies the change to the local database once it is accepted.
 */
public class EditScene extends AppMsg{
	private static final String TAG = "EditScene";
	private String sceneName =  "";
	private int Scene_id = 0;
	private int room_id;
	private int mode = 0;
	private Time turnOnTime = new Time();
	
	/**
	 * Set only in isCorrectReply from the controller's acknowledgement, and not written to the
	 * parcel, so it is 0 until a matching reply arrives.
	 */
	private int newConfigVersion = 0;
	
	private int[] unchangedNormalDevicesID = null;
	private int[] unchangedNormalDevicesState = null;
	private int NumOfUnchangedNormalDevices = 0;
	
	private int[] unchangedRGBsID = null;
	private int[] unchangedRGBsState = null;
	private int NumOfUnchangedRGBs= 0;
	
	private int[] changedNormalDevicesID = null;
	private int[] changedNormalDevicesState= null;
	private int NumOfChangedNormalDevices = 0;
	
	private int[] changedRGBsID = null;
	private int[] changedRGBsState = null;
	private int NumOfChangedRGBs= 0;
	
	private int[] newNormalDevicesID = null;
	private int[] newNormalDevicesState = null;
	private int NumOfNewNormalDevices = 0;
	
	private int[] newRGBsID = null;
	private int[] newRGBsState = null;
	private int NumOfNewRGBs= 0;
	
	private int[] deletedNormalDevicesID = null;
	private int NumOfDeletedNormalDevices = 0;

	private int[] deletedRGBsID = null;
	private int NumOfDeletedRGBs = 0;
	
	/************************************************************************************
	 * @param Msg_id: a number that is uniquely for each message sent (used to check if 
	 * the reply message is corrected)
	 * @param uid: this smartphone's user identification
	 * @param sid: this smartphone's session identification
	 * @param newSceneName: new scene name
	 * @param scene_id: the identification of the scene being edited
	 * @param room_id: the room identification where the scene is created
	 * @param scene_mode: the scene mode
	 * @param hour: hour of the scene's turn-on time
	 * @param minute: minute of the scene's turn-on time
	 * @param unchangedNormalDevicesID: the list of all normal devices (not RGBs)
	 * 			that are remained the state in this scene
	 * @param unchangedNormalDevicesState: the list of states of all normal devices (not RGBs)
	 * 			that are remained the state in this scene
	 * @param unchangedRGBsID: the list of all RGBs that are remained the state in this scene
	 * @param unchangedRGBsState: the list of states (rrr,ggg,bbb) of all RGBs that 
	 * 			are remained the state in this scene.
	 * @param changedNormalDevicesID: the list of id of all normal devices (not RGBs) that
	 * 			are existent in this scene and the state of these devices is changed in the
	 * 			new state. (For example: devices that is on right now and will be off in this scene)
	 * @param changedNormalDevicesState: the list of state of all normal devices (not RGBs) that
	 * 			are existent in this scene and the state of these devices is changed in the
	 * 			new state. (For example: devices that is on right now and will be off in this scene)
	 * @param changedRGBsID: the list of id of all RGBs that are existent in this scene and
	 * 			the state of these RGBs is changed in the new state.
	 * @param changedRGBsState: the list of state (rrr,ggg,bbb) of all RGBs that are existent in this 
	 * 			scene and the state of these RGBs is changed in the new state.
	 * @param newNormalDevicesID: the list of id of all normal devices (not RGBs) that are not existent
	 * 			in this scene but existent in the new state. (For example: devices that is off
	 * 			right now but will be on in this scene)
	 * @param newNormalDevicesState: the list of state of all normal devices (not RGBs) that are not 
	 * 			existent in this scene but existent in the new state. (For example: devices that is 
	 * 			off right now but will be on in this scene)
	 * @param newRGBsID: the list of id of all RGBs that are not existent in this scene but existent
	 * 			in the new state.
	 * @param newRGBsState:  the list of state (rrr,ggg,bbb) of all RGBs that are not existent in this 
	 * 			scene but existent in the new state.
	 * @param deletedNormalDevicesID: the list of id of all normal devices (not RGBs) that exist in
	 * 			this scene but not in the new state.
	 * @param deletedRGBsID: the list of id of all RGBs that exist in this scene but not in the new state.
	 * 
	 * * <b>NOTE: </b> If any list is empty (there is no device in such list), its value should be set null.
	 *************************************************************************************/
	public EditScene(int Msg_id, int uid, int sid, String newSceneName, int scene_id, int room_id,
			int scene_mode, int hour, int minute,
			int[] unchangedNormalDevicesID, int[] unchangedNormalDevicesState,
			int[] unchangedRGBsID, int[] unchangedRGBsState,
			int[] changedNormalDevicesID, int[] changedNormalDevicesState,
			int[] changedRGBsID, int[] changedRGBsState,
			int[] newNormalDevicesID, int[] newNormalDevicesState,
			int[] newRGBsID, int[] newRGBsState,
			int[] deletedNormalDevicesID, int[] deletedRGBsID) {
		super(CMD_APP_EDIT_SCENE, Msg_id, uid, sid);
		
		this.sceneName = newSceneName;
		this.Scene_id = scene_id;
		this.Scene_id = scene_id;
		this.room_id = room_id;
		this.mode = scene_mode;
		this.turnOnTime = new Time(hour, minute);
		
		this.unchangedNormalDevicesID = unchangedNormalDevicesID;
		this.unchangedNormalDevicesState = unchangedNormalDevicesState;
		this.unchangedRGBsID = unchangedRGBsID;
		this.unchangedRGBsState = unchangedRGBsState;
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
		
		// Each count comes only from its ID array, and a null array counts as 0. The matching
		// state array must hold at least that many entries, or three per device for RGBs, or
		// building the frame fails.
		if (this.unchangedNormalDevicesID == null) {
			this.NumOfUnchangedNormalDevices = 0;
		}
		else {
			this.NumOfUnchangedNormalDevices = this.unchangedNormalDevicesID.length;
		}
		if (this.unchangedRGBsID == null) {
			this.NumOfUnchangedRGBs = 0;
		}
		else {
			this.NumOfUnchangedRGBs = this.unchangedRGBsID.length;
		}
		if (this.changedNormalDevicesID == null) {
			this.NumOfChangedNormalDevices = 0;
		}
		else {
			this.NumOfChangedNormalDevices = this.changedNormalDevicesID.length;
		}
		if (this.changedRGBsID == null) {
			this.NumOfChangedRGBs = 0;
		}
		else {
			this.NumOfChangedRGBs = this.changedRGBsID.length;
		}
		if (this.newNormalDevicesID == null) {
			this.NumOfNewNormalDevices = 0;
		}
		else {
			this.NumOfNewNormalDevices = this.newNormalDevicesID.length;
		}
		if (this.newRGBsID == null) {
			this.NumOfNewRGBs = 0;
		}
		else {
			this.NumOfNewRGBs = this.newRGBsID.length;
		}
		if (this.deletedNormalDevicesID == null) {
			this.NumOfDeletedNormalDevices = 0;
		}
		else {
			this.NumOfDeletedNormalDevices = this.deletedNormalDevicesID.length;
		}
		if (this.deletedRGBsID == null) {
			this.NumOfDeletedRGBs = 0;
		}
		else {
			this.NumOfDeletedRGBs = this.deletedRGBsID.length;
		}
	}

	/**
	 * Builds the command frame: a 41-byte header followed by 2 bytes per normal device and 4 bytes
	 * per RGB, covering every device list, deleted ones included. For example, 2 changed normal
	 * devices, 1 new normal device and 1 deleted RGB give 41 + 3*2 + 1*4 = 51 bytes.
	 */
	@Override
	public byte[] generateByteArray() {		
		int NumOfNormalDevices = this.NumOfUnchangedNormalDevices + this.NumOfChangedNormalDevices
				+ this.NumOfDeletedNormalDevices + this.NumOfNewNormalDevices;
		int NumOfRGBs = this.NumOfUnchangedRGBs + this.NumOfChangedRGBs
				+ this.NumOfDeletedRGBs + this.NumOfNewRGBs;
		byte[] HC_cmd = new byte[41 + NumOfNormalDevices*2 + NumOfRGBs*4];

		HC_cmd[0] = (byte) this.Cmd_id;
		HC_cmd[1] = (byte) this.Msg_id;
		HC_cmd[2] = (byte) this.user_id;
		HC_cmd[3] = (byte) this.session_id;
		// The scene and room ids go on the wire as single bytes, so only their low 8 bits are
		// sent.
		HC_cmd[4] = (byte) this.Scene_id;
		HC_cmd[5] = (byte) this.room_id;
		
		byte[] name = null;
		try {
			// UTF-16BE is a charset every Java platform supports, so the name bytes are always
			// produced here.
			name = this.sceneName.getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The name field is fixed at 30 bytes, bytes 6 to 35. That is 15 UTF-16 code units; longer
		// names are cut and shorter ones are zero-padded.
		for(int i = 0; i < 30; i++) {
			if(i >= name.length) HC_cmd[i+6] = 0;
			else HC_cmd[i+6] = name[i];
		}
		
		HC_cmd[36] = (byte) this.mode;
		HC_cmd[37] = (byte) this.turnOnTime.getHour();
		HC_cmd[38] = (byte) this.turnOnTime.getMinute();
		// Both totals are sent as one byte each, so only values up to 255 arrive unchanged.
		HC_cmd[39] = (byte) NumOfNormalDevices;
		HC_cmd[40] = (byte) NumOfRGBs;
		
		// add normal devices into HC_cmd
		int startPos = 41;
		// Normal devices are packed as changed, unchanged, new, then deleted, each as an (id,
		// state) pair.
		for(int i = 0; i < this.NumOfChangedNormalDevices; i++) {
			HC_cmd[i*2 + startPos] = (byte) this.changedNormalDevicesID[i];
			HC_cmd[i*2 + startPos + 1] = (byte) this.changedNormalDevicesState[i];
		}
		startPos += this.NumOfChangedNormalDevices*2;
		for(int i = 0; i < this.NumOfUnchangedNormalDevices; i++) {
			HC_cmd[i*2 + startPos] = (byte) this.unchangedNormalDevicesID[i];
			HC_cmd[i*2 + startPos + 1] = (byte) this.unchangedNormalDevicesState[i];
		}
		startPos += this.NumOfUnchangedNormalDevices*2;
		for(int i = 0; i < this.NumOfNewNormalDevices; i++) {
			HC_cmd[i*2 + startPos] = (byte) this.newNormalDevicesID[i];
			HC_cmd[i*2 + startPos + 1] = (byte) this.newNormalDevicesState[i];
		}
		startPos += this.NumOfNewNormalDevices*2;
		// Deleted normal devices are still listed, with state 0.
		for(int i = 0; i < this.NumOfDeletedNormalDevices; i++) {
			HC_cmd[i*2 + startPos] = (byte) this.deletedNormalDevicesID[i];
			HC_cmd[i*2 + startPos + 1] = 0;
		}
		// startPos is now 41 + NumOfNormalDevices*2, where the RGB block begins. RGBs are packed
		// as unchanged, changed, new, then deleted, an order that differs from the normal devices.
		startPos += this.NumOfDeletedNormalDevices*2;
		
		// add RGB devices into HC_cmd
		for(int i = 0; i < this.NumOfUnchangedRGBs; i++) {
			HC_cmd[i*4 + startPos] = (byte) this.unchangedRGBsID[i];
			// RGB state arrays hold three entries per device, so device i uses entries i*3 to
			// i*3+2.
			HC_cmd[i*4 + startPos + 1] = (byte) this.unchangedRGBsState[i*3];
			HC_cmd[i*4 + startPos + 2] = (byte) this.unchangedRGBsState[i*3+1];
			HC_cmd[i*4 + startPos + 3] = (byte) this.unchangedRGBsState[i*3+2];
		}
		startPos += this.NumOfUnchangedRGBs*4;
		for(int i = 0; i < this.NumOfChangedRGBs; i++) {
			HC_cmd[i*4 + startPos] = (byte) this.changedRGBsID[i];
			HC_cmd[i*4 + startPos + 1] = (byte) this.changedRGBsState[i*3];
			HC_cmd[i*4 + startPos + 2] = (byte) this.changedRGBsState[i*3+1];
			HC_cmd[i*4 + startPos + 3] = (byte) this.changedRGBsState[i*3+2];
		}
		startPos += this.NumOfChangedRGBs*4;
		for(int i = 0; i < this.NumOfNewRGBs; i++) {
			HC_cmd[i*4 + startPos] = (byte) this.newRGBsID[i];
			HC_cmd[i*4 + startPos + 1] = (byte) this.newRGBsState[i*3];
			HC_cmd[i*4 + startPos + 2] = (byte) this.newRGBsState[i*3+1];
			HC_cmd[i*4 + startPos + 3] = (byte) this.newRGBsState[i*3+2];
		}
		startPos += this.NumOfNewRGBs*4;
		for(int i = 0; i < this.NumOfDeletedRGBs; i++) {
			HC_cmd[i*4 + startPos] = (byte) this.deletedRGBsID[i];
			HC_cmd[i*4 + startPos + 1] = 0;
			HC_cmd[i*4 + startPos + 2] = 0;
			HC_cmd[i*4 + startPos + 3] = 0;
		}
		startPos += this.NumOfDeletedRGBs*4;
		return HC_cmd;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match readFromParcel field for field. The arrays come last, after
	 * all the counts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// write all information to parcel
		dest.writeInt(this.Cmd_id);
		dest.writeInt(this.length);
		dest.writeInt(this.Msg_id);
		dest.writeInt(this.session_id);
		dest.writeInt(this.user_id);
		dest.writeInt(this.Scene_id);
		dest.writeInt(this.room_id);
		dest.writeString(this.sceneName);
		dest.writeInt(this.mode);
		dest.writeInt(this.turnOnTime.getHour());
		dest.writeInt(this.turnOnTime.getMinute());
		dest.writeInt(this.NumOfUnchangedNormalDevices);
		dest.writeInt(this.NumOfUnchangedRGBs);
		dest.writeInt(this.NumOfChangedNormalDevices);
		dest.writeInt(this.NumOfChangedRGBs);
		dest.writeInt(this.NumOfNewNormalDevices);
		dest.writeInt(this.NumOfNewRGBs);
		dest.writeInt(this.NumOfDeletedNormalDevices);
		dest.writeInt(this.NumOfDeletedRGBs);
		dest.writeIntArray(this.unchangedNormalDevicesID);
		dest.writeIntArray(this.unchangedNormalDevicesState);
		dest.writeIntArray(this.unchangedRGBsID);
		dest.writeIntArray(this.unchangedRGBsState);
		dest.writeIntArray(this.changedNormalDevicesID);
		dest.writeIntArray(this.changedNormalDevicesState);
		dest.writeIntArray(this.changedRGBsID);
		dest.writeIntArray(this.changedRGBsState);
		dest.writeIntArray(this.newNormalDevicesID);
		dest.writeIntArray(this.newNormalDevicesState);
		dest.writeIntArray(this.newRGBsID);
		dest.writeIntArray(this.newRGBsState);
		dest.writeIntArray(this.deletedNormalDevicesID);
		dest.writeIntArray(this.deletedRGBsID);
	}

	/**
	 * Runs after the controller accepts the edit. It updates the scene row, rewrites the states of
	 * changed devices, adds states and links for new devices, removes both for deleted devices,
	 * then stores the new configuration version. Unchanged devices need no database change.
	 */
	@Override
	public void doIfSendSuccessful(Context context) {
		Log.d(TAG, "doIfSendSuccessful");
		// update scene in SCENE table
		ContentValues values = new ContentValues();
		// The edited scene row is stored with state 1 along with its new name, mode and time.
		values.put("name", this.sceneName);
		values.put("state", 1);
		values.put("mode", this.mode);
		values.put("hour", this.turnOnTime.getHour());
		values.put("minute", this.turnOnTime.getMinute());
		String where = new String("_id=?");
		String[] sceneID = new String[] {"" + Scene_id};
		context.getContentResolver().update(
				TBL_Scene.CONTENT_URI_SCENE, values, where, sceneID);
		
		// update scene in DEVICE_STATE table
		for(int i = 0; i < NumOfChangedNormalDevices; i++)
		{
			int state_id;
			Cursor cursor;
			
			where = new String("device_id=? AND scene_id=?");
			// A device's state in this scene is reached through the DEVICE_SCENE link for the
			// (device, scene) pair. Only the linked DEVICE_STATE row is updated, not the link
			// itself.
			String[] dev_sceneID = new String[] {String.valueOf(changedNormalDevicesID[i]), String.valueOf(Scene_id)};
			String[] projection = new String[] {"state_id"};
			
			// find relationship to replace state_id
			cursor = context.getContentResolver().query(
					TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, projection, where, dev_sceneID, null);
			
			// change value state in DEVICE_STATE table
			if (cursor != null) {
			 // Move to first row
			 cursor.moveToFirst();
			 // Only the first matching link row is used.
			 state_id = cursor.getInt(
					 cursor.getColumnIndex("state_id")); 
			 
			 ContentValues valuesDevState = new ContentValues();
			 valuesDevState.put("value", changedNormalDevicesState[i]);
			 valuesDevState.put("blind_state", 10);
			 
			 where = new String("_id=?");
			 String[] val = new String[] {state_id + ""};
			 context.getContentResolver().update(
					 TBL_DeviceState.CONTENT_URI_DEVICE_STATE, valuesDevState, where, val);
			 cursor.close();
			}
		}
		for(int i = 0; i < NumOfChangedRGBs; i++) {
			int state_id;
			Cursor cursor;
			
			where = new String("device_id=? AND scene_id=?");
			String[] dev_sceneID = new String[] {String.valueOf(changedRGBsID[i]), String.valueOf(Scene_id)};
			String[] projection = new String[] {"state_id"};
			
			// find relationship to replace state_id
			cursor = context.getContentResolver().query(
					TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, projection, where, dev_sceneID, null);
			
			// change value state in DEVICE_STATE table
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();
				state_id = cursor.getInt(
						cursor.getColumnIndex("state_id")); 
				
				ContentValues valuesDevState = new ContentValues();
				// The three colour components are packed into one int as r*65536 + g*256 + b, so
				// (255, 128, 0) is stored as 16744448.
				valuesDevState.put("rgb", 
					changedRGBsState[i*3]*256*256 + changedRGBsState[i*3+1]*256 + changedRGBsState[i*3+2]);
				
				where = new String("_id=?");
				String[] val = new String[] {state_id + ""};
				context.getContentResolver().update(
						TBL_DeviceState.CONTENT_URI_DEVICE_STATE, valuesDevState, where, val);
				cursor.close();
			}
		}
		for(int i = 0; i < NumOfNewNormalDevices; i++) {
			// add new normal device state in DEVICE_STATE table
			ContentValues valuesDevState = new ContentValues();
			valuesDevState.put("value", newNormalDevicesState[i]);
			valuesDevState.put("blind_state", 10);
			// Insert the row into your table
			Uri uri = context.getContentResolver().insert(
				TBL_DeviceState.CONTENT_URI_DEVICE_STATE, valuesDevState);
			// The state row is inserted first because the link row needs its _id, which is read
			// from the last path segment of the returned URI.
			int state_id = Integer.parseInt(uri.getLastPathSegment());
			
			// add device in normalDevices list to DEVICE_SCENE table 
			// so that it can be remained its state
			valuesDevState.clear();
			// The link ties the new state row to this device and scene so that later edits can
			// find it.
			valuesDevState.put("device_id", newNormalDevicesID[i]);
			valuesDevState.put("scene_id", Scene_id);
			valuesDevState.put("state_id", state_id);
			context.getContentResolver().insert(
			 TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, valuesDevState);
		}
		for(int i = 0; i < NumOfNewRGBs; i++) {
			// add new RGB state in DEVICE_STATE table
			ContentValues valuesRGBState = new ContentValues();
			valuesRGBState.put("rgb", 
				newRGBsState[i*3]*256*256 + newRGBsState[i*3+1]*256 + newRGBsState[i*3+2]);
			// Insert the row into your table
			Uri uri = context.getContentResolver().insert(
					TBL_DeviceState.CONTENT_URI_DEVICE_STATE, valuesRGBState);
			int state_id = Integer.parseInt(uri.getLastPathSegment());
			
			// add RGb device in RGBDevices list to DEVICE_SCENE table 
			// so that it can be remained its state
			valuesRGBState.clear();
			valuesRGBState.put("device_id", newRGBsID[i]);
			valuesRGBState.put("scene_id", Scene_id);
			valuesRGBState.put("state_id", state_id);
			context.getContentResolver().insert(
				TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, valuesRGBState);
		}
		// remove the scene-state relationship
		for(int i = 0; i < NumOfDeletedNormalDevices; i++) {
			int state_id;
			Cursor cursor;
			
			where = new String("device_id=? AND scene_id=?");
			String[] dev_sceneID = new String[] {String.valueOf(deletedNormalDevicesID[i]), String.valueOf(Scene_id)};
			String[] projection = new String[] {"state_id"};
			
			// find relationship to replace state_id
			cursor = context.getContentResolver().query(
					TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, projection, where, dev_sceneID, null);
			
			// remove those rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();
				
				// The column names are only logged; they do not change what is deleted.
				String []columnName = cursor.getColumnNames();
				for(int col_idx = 0; col_idx < columnName.length; col_idx++) {
					Log.d(TAG, "column name=" + columnName[col_idx]);
				}
				// state_id has to be read before the link is deleted, because afterwards nothing
				// leads to that state row. The link delete also reuses the current where and
				// dev_sceneID, so it must run before where is reassigned.
				state_id = cursor.getInt(cursor.getColumnIndex("state_id"));
			
				 // delete device-scene relationship
				 context.getContentResolver().delete(
						 TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, where, dev_sceneID);
				
				 where = new String("_id=?");
				 String[] val = new String[] {state_id + ""};
				 // remove that state from DEVICE_STATE table
				 context.getContentResolver().delete(
						 TBL_DeviceState.CONTENT_URI_DEVICE_STATE, where, val);
				 cursor.close();
			 }
		}
		for(int i = 0; i < NumOfDeletedRGBs; i++) {
			int state_id;
			Cursor cursor;
			
			where = new String("device_id=? AND scene_id=?");
			String[] dev_sceneID = new String[] {String.valueOf(deletedRGBsID[i]), String.valueOf(Scene_id)};
			String[] projection = new String[] {"state_id"};
			
			// find relationship to replace state_id
			cursor = context.getContentResolver().query(
					TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, projection, where, dev_sceneID, null);
			
			 // remove those row(s)
			 if (cursor != null) {
				 // Move to first row
				 cursor.moveToFirst();
				 // Same order as for normal devices: read state_id, delete the link, then delete
				 // the state row.
				 state_id = cursor.getInt(
						 cursor.getColumnIndex("state_id")); 
				
				 // delete device-scene relationship
				 context.getContentResolver().delete(
						 TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, where, dev_sceneID);
				
				 where = new String("_id=?");
				 String[] val = new String[] {state_id + ""};
				 // remove that state from DEVICE_STATE table
				 context.getContentResolver().delete(
						 TBL_DeviceState.CONTENT_URI_DEVICE_STATE, where, val);
				 cursor.close();
			 }
		}
		// update homecontroller configuration version
		// and save it to preferences
		LumiHome.HC_Config_ver = newConfigVersion;
		// The version comes from the accepted reply captured in isCorrectReply. It is kept in
		// memory and saved to preferences.
		Preference.saveConfigVersion(context, newConfigVersion);
		
		// broadcast intent event
		Intent intent = new Intent();
		// Listeners are notified only after all database changes above have been issued.
		intent.setAction(context.getString(R.string.txt_vn_drabevan_smarthome_edit_scene_successful));
		context.sendBroadcast(intent);
		Log.d(TAG, "send broadcast success");
	}

	@Override
	public void doIfSendFail(Context context) {
		// broadcast intent event
		Intent intent = new Intent();
		// On failure nothing in the database is touched; only the failure broadcast is sent.
		intent.setAction(context.getString(R.string.txt_vn_drabevan_smarthome_edit_scene_failed));
		context.sendBroadcast(intent);
		Log.d(TAG, "send broadcast failed");
	}

	@Override
	public void readFromParcel(Parcel in) {
		// Read all information from parcel
		this.Cmd_id = in.readInt();
		this.length = in.readInt();
		this.Msg_id = in.readInt();
		this.session_id = in.readInt();
		this.user_id = in.readInt();
		this.Scene_id = in.readInt();
		this.room_id = in.readInt();
		this.sceneName = in.readString();
		this.mode = in.readInt();
		// Java evaluates arguments left to right, so the first int read is the hour and the second
		// the minute, matching the order in writeToParcel.
		this.turnOnTime = new Time(in.readInt(), in.readInt());
		this.NumOfUnchangedNormalDevices = in.readInt();
		this.NumOfUnchangedRGBs = in.readInt();
		this.NumOfChangedNormalDevices = in.readInt();
		this.NumOfChangedRGBs = in.readInt();
		this.NumOfNewNormalDevices = in.readInt();
		this.NumOfNewRGBs = in.readInt();
		this.NumOfDeletedNormalDevices = in.readInt();
		this.NumOfDeletedRGBs = in.readInt();
		// arrays may be null or of any length, so they are created from the parcel
		this.unchangedNormalDevicesID = in.createIntArray();
		this.unchangedNormalDevicesState = in.createIntArray();
		this.unchangedRGBsID = in.createIntArray();
		this.unchangedRGBsState = in.createIntArray();
		this.changedNormalDevicesID = in.createIntArray();
		this.changedNormalDevicesState = in.createIntArray();
		this.changedRGBsID = in.createIntArray();
		this.changedRGBsState = in.createIntArray();
		this.newNormalDevicesID = in.createIntArray();
		this.newNormalDevicesState = in.createIntArray();
		this.newRGBsID = in.createIntArray();
		this.newRGBsState = in.createIntArray();
		this.deletedNormalDevicesID = in.createIntArray();
		this.deletedRGBsID = in.createIntArray();
	}

	/**
	 * A reply counts as the answer to this edit only if it parses as an AckScene and carries this
	 * message's id and this user's id.
	 */
	@Override
	public boolean isCorrectReply(byte[] reply, int length) {
		boolean result = false;
		AckScene ack = new AckScene();
		if(ack.isCorrectFormat(reply, length)) {
			ack.parseMessage(reply, length);
			if(ack.getMsg_id() == this.Msg_id && ack.getUserId() == this.getUid()) {
				// Side effect: the reply's configuration version is kept for doIfSendSuccessful.
				this.newConfigVersion = ack.getConfigVersion();
				result = true;
			}
		}
		
		return result;
	}

	@Override
	public boolean isCorrectBusy(byte[] reply, int length) {
		boolean result = false;
		HC_ACK_BUSY ack_busy = new HC_ACK_BUSY();
		if(ack_busy.isCorrectFormatBusy(reply, length)) {
			ack_busy.parseMessage(reply, length);
			// A busy reply is matched by message id alone, without the user check that
			// isCorrectReply makes.
			if(ack_busy.getMsg_id() == this.Msg_id) {
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public void doIfHcBusying() {
		// Do nothing
	}
	
}
