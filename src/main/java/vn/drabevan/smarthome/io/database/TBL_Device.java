/*
 * Gives the column names that LumiDatabase writes for device rows, plus content URIs for device
 * queries and device actions. Each action string is the last path segment of its matching URI.
 * Every URI uses the same provider authority, so a provider can tell requests apart only by that
 * segment.
 */
package vn.drabevan.smarthome.io.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class TBL_Device implements BaseColumns {
	/**
	 * These are URI path segments, not table names: LumiDatabase writes device rows to the table
	 * named by DB_TBL_DEVICE.
	 */
	public static final String DEVICES = "get_devices";
	public static final String DEVICE_TYPE = "get_device_type";
	public static final String NAME = "name";
	public static final String ROOM_ID = "room_id";
	public static final String TYPE_ID = "type_id";
	public static final String STT = "stt";
	public static final String STATE_ID = "state_id";
	public static final String NUM_ORDER = "num_order";
	/**
	 * LumiDatabase sets this to 0 for every device when a config is loaded.
	 */
	public static final String IS_CONTROL = "is_control";

	public static final Uri CONTENT_URI_DEVICES = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ DEVICES);
	public static final Uri CONTENT_URI_DEVICE_TYPE = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ DEVICE_TYPE);
	/**
	 * Action strings keep their spaces. Uri.parse does not encode them, so a URI matcher has to
	 * compare the same raw text.
	 */
	public static final String CONTROL_NORMAL_DEVICE = "control device";
	public static final Uri CONTENT_URI_CONTROL_NORMAL_DEVICE = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ CONTROL_NORMAL_DEVICE);
	public static final String CONTROL_RGB = "change rgb color";
	public static final Uri CONTENT_URI_CONTROL_RGB = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ CONTROL_RGB);

	/**
	 * Uses the same pattern as the action URIs: the string is both the name and the path segment
	 * of the URI below it.
	 */
	public static final String DEVICE_STATE_ID = "get device state id";
	public static final Uri CONTENT_URI_DEVICE_STATE_ID = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ DEVICE_STATE_ID);
}
