/*
 * Loads a room's devices off the UI thread as a Device array, either blank for building a new
 * scene or pre-filled from a saved scene for editing. loadInBackground picks the path from the
 * type given at construction. Both paths read the id, name and type of every device in the room
 * through the content resolver, and each device starts with a default DeviceState and unselected.
 * The edit path then reads the scene's device rows and marks the matching devices selected, with
 * the stored state.
 */
package vn.drabevan.smarthome.load;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import vn.drabevan.smarthome.io.database.TBL_Device;
import vn.drabevan.smarthome.io.database.TBL_DeviceScene;
import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.DeviceState;

public class DeviceListLoader extends AsyncTaskLoader<Device[]>{
	/**
	 * Chooses which load path loadInBackground runs; EDIT needs the constructor that takes a scene
	 * id.
	 */
	public enum TYPE{
		CREATE,
		EDIT};
	private int mRoomID;
	private int mSceneID;
	private TYPE mType;

	/**
	 * Leaves the scene id at 0, so this form suits CREATE.
	 */
	public DeviceListLoader(Context context, TYPE type, int roomID) {
		super(context);
		mRoomID = roomID;
		mType = type;
	}
	
	public DeviceListLoader(Context context, TYPE type, int roomID, int sceneID) {
		super(context);
		mType = type;
		mSceneID = sceneID;
		mRoomID = roomID;
	}

	@Override
	public Device[] loadInBackground() {
		// Stays null if the type is neither value, for example a null type.
		Device[] roomDevices = null;
		if(mType == TYPE.CREATE)
		{
			roomDevices = loadDeviceListForCreateScene(mRoomID);
		}
		else if(mType == TYPE.EDIT)
		{
			roomDevices = loadDeviceListForEditScene(mSceneID, mRoomID);
		}
		return roomDevices;
	}
	/**
	 * Room devices are sorted by the stt column here, so the returned order follows that column.
	 * When the room has no devices, null is returned and the scene table is never read.
	 */
	private Device[] loadDeviceListForEditScene(int sceneID, int roomID) 
	{
		Log.d("DeviceListLoader", "Load devices for sceneID=" + sceneID);
		String selection = "room_id=?";
		String[] selectionArgs = {roomID + ""};
		String[] projections = {"_id", "name", "type_id"};
		
		Cursor cursor_device = getContext().getContentResolver().query(TBL_Device.CONTENT_URI_DEVICES, projections, selection, selectionArgs, "stt");
		Device[] roomDevices = null;
		if(cursor_device.getCount() == 0)
		{
			if (cursor_device != null)
				cursor_device.close();
		}
		else
		{
			roomDevices = new Device[cursor_device.getCount()];
			int i = 0;
			
			for (cursor_device.moveToFirst(); !cursor_device
					.isAfterLast(); cursor_device.moveToNext()) 
			{
				String name = cursor_device.getString(cursor_device
						.getColumnIndex("name"));
				int device_id = cursor_device.getInt(cursor_device
						.getColumnIndex("_id"));
				int type_id = cursor_device.getInt(cursor_device
						.getColumnIndex("type_id"));
				
				// The default state is off, RGB off and blind stopped; devices absent from the
				// scene keep it.
				DeviceState deviceState = new DeviceState();
				
				Device roomDevice = new Device(device_id, type_id, roomID, name, 0, deviceState, false);
				
				roomDevices[i] = roomDevice;
				
				i++;
			}
			
			if (cursor_device != null)
				cursor_device.close();
			
			String selection2 = "scene_id=?";
			String[] selectionArgs2 = {sceneID +""};
			
			cursor_device = getContext().getContentResolver().query(
					TBL_DeviceScene.CONTENT_URI_DEVICE_SCENE, null,
					selection2, selectionArgs2, null);
			
			if (cursor_device.getCount() == 0) {
				if (cursor_device != null)
					cursor_device.close();
			}
			else 
			{
				
				for (cursor_device.moveToFirst(); !cursor_device
						.isAfterLast(); cursor_device.moveToNext()) 
				{
					int device_id = cursor_device.getInt(cursor_device
							.getColumnIndex("device_id"));
					int rgb = cursor_device.getInt(cursor_device
							.getColumnIndex("rgb"));
					int value = cursor_device.getInt(cursor_device
							.getColumnIndex("value"));
					int blind_state = cursor_device.getInt(cursor_device
							.getColumnIndex("blind_state"));
					
					Log.d("DeviceListLoader", "device in scene: id=" + device_id + " value=" + value + " rgb=" + rgb);
					// Apply the scene state to the first unselected device with this id
					for(Device roomDevice:roomDevices)
					{
						// Checking the selected flag means a second scene row for the same device
						// id finds no free match and is dropped. Rows for devices outside this
						// room match nothing.
						if(roomDevice.isSelected() == false)
						{
							if(device_id == roomDevice.getId())
							{
								roomDevice.setSelected(true);
								// The three stored columns overwrite the defaults; for example, a
								// row with value 3 leaves that device selected with value 3.
								roomDevice.getDeviceState().setBlind_state(blind_state);
								roomDevice.getDeviceState().setRGB(rgb);
								roomDevice.getDeviceState().setValue(value);
								break;
							}
						}
					}
				}
				if (cursor_device != null)
					cursor_device.close();
			}
		}
		
		
		return roomDevices;
	}
	/**
	 * Same device query, but with no sort order and no scene step: every device comes back
	 * unselected with default state, or null for an empty room.
	 */
	private Device[] loadDeviceListForCreateScene(int roomID) {
		String selection = "room_id=?";
		String[] selectionArgs = {roomID + ""};
		String[] projections = {"_id", "name", "type_id"};
		
		Cursor cursor_device = getContext().getContentResolver().query(TBL_Device.CONTENT_URI_DEVICES, projections, selection, selectionArgs, null);
		Device[] roomDevices = null;
		if(cursor_device.getCount() == 0)
		{
			if (cursor_device != null)
				cursor_device.close();
		}
		else
		{
			roomDevices = new Device[cursor_device.getCount()];
			int i = 0;
			for (cursor_device.moveToFirst(); !cursor_device
					.isAfterLast(); cursor_device.moveToNext()) 
			{
				String name = cursor_device.getString(cursor_device
						.getColumnIndex("name"));
				int device_id = cursor_device.getInt(cursor_device
						.getColumnIndex("_id"));
				int type_id = cursor_device.getInt(cursor_device
						.getColumnIndex("type_id"));
				
				DeviceState deviceState = new DeviceState();
				
				Device roomDevice = new Device(device_id, type_id, roomID, name, 0, deviceState, false);
				
				roomDevices[i] = roomDevice;
				
				i++;
			}
			if (cursor_device != null)
				cursor_device.close();
		}
		
		
		return roomDevices;
	}
}
