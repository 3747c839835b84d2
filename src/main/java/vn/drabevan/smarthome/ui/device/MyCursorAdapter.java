/*
 * Turns the current row of a device cursor into a Device with its DeviceState, and gives each row
 * a layout type taken from its type_id column. Subclasses can then build a different layout for
 * each kind of device.
 */
package vn.drabevan.smarthome.ui.device;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

import vn.drabevan.smarthome.io.model.Device;
import vn.drabevan.smarthome.io.model.DeviceState;

public abstract class MyCursorAdapter extends CursorAdapter {
	protected String TAG = "MyCursorAdapter";

	
	
	
	public MyCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}
	
	/**
	 * The cursor must already be on a row that has all of these columns. Fields are read by column
	 * name, so the column order does not matter.
	 */
	protected Device getDevice(Cursor cursor) {
		int device_id = cursor.getInt(cursor.getColumnIndex("_id"));
		int device_type = cursor.getInt(cursor.getColumnIndex("type_id"));
		int room_id = cursor.getInt(cursor.getColumnIndex("room_id"));
		String device_name = cursor.getString(cursor.getColumnIndex("name"));
		int device_stateid = cursor.getInt(cursor.getColumnIndex("state_id"));
		boolean isControl = false;
		// Only a stored 1 means controllable. A 0 or any other value gives false.
		if (cursor.getInt(cursor.getColumnIndex("is_control")) == 1) {
			isControl = true;
		} else
			isControl = false;
		int value = cursor.getInt(cursor.getColumnIndex("value"));
		int RGB = cursor.getInt(cursor.getColumnIndex("rgb"));
		DeviceState deviceState = new DeviceState(device_stateid, value, RGB,
				0);
		return new Device(device_id, device_type, room_id, device_name,
				device_stateid, deviceState, isControl);
	}
	
	// Maps the row's device type to its layout type
	protected int getItemViewType(Cursor c) {
		return Device.getLayoutType(c
				.getInt(c.getColumnIndex("type_id")));
	}

	@Override
	public int getItemViewType(int position) {
		// getItem moves the shared cursor to this position and returns it, so the type is read
		// from that row.
		Cursor c = (Cursor) getItem(position);
		return getItemViewType(c);
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs every value from getLayoutType to be below this count.
		return Device.NUM_LAYOUT_TYPE;
	}

}
