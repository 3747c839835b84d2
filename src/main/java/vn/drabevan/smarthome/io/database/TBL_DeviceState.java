/*
 * Names the columns of the state rows that devices, schedules and scene members point to through
 * their state_id.
 */
package vn.drabevan.smarthome.io.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class TBL_DeviceState implements BaseColumns{
	public static final String ID = "_id";
	public static final String DEVICE_STATE = "device_state";
	// Columns of the table
	public static final String VALUE = "value";
	public static final String RGB = "rgb";
	public static final String BLIND_STATE = "blind_state";

	/**
	 * Built on the device URI, so its path ends in get_devices/state rather than in DEVICE_STATE.
	 */
	public static final Uri CONTENT_URI_DEVICE_STATE = Uri
			.withAppendedPath(TBL_Device.CONTENT_URI_DEVICES, "state");
}
