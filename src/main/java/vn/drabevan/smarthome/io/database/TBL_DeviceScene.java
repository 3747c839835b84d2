/*
 * Names the columns of the table that links scenes to devices. Each row holds one device id, one
 * scene id and the id of the DeviceState row that the device takes in that scene.
 */
package vn.drabevan.smarthome.io.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class TBL_DeviceScene implements BaseColumns{
	public static final String DEVICE_SCENE = "device_scene";
	public static final String DEVICE_ID = "device_id";
	public static final String SCENE_ID = "scene_id";
	public static final String STT = "stt";
	public static final String STATE_ID = "state_id";
	public static final Uri CONTENT_URI_DEVICE_SCENE = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ DEVICE_SCENE);
}
