/*
 * Names the scene columns that LumiDatabase fills from each Scene object, and pairs each scene
 * action string with a content URI ending in that string. The member devices of a scene and their
 * target states are not kept here: they live in DeviceScene rows keyed by scene id.
 */
package vn.drabevan.smarthome.io.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class TBL_Scene implements BaseColumns {
	public static final String SCENE = "scene";
	public static final String NAME = "name";
	public static final String ROOM_ID = "room_id";
	public static final String MODE = "mode";
	/**
	 * LumiDatabase stores Scene.getRepeatByte here, so the repeat days go into a single column,
	 * not one column per day as in Schedule.
	 */
	public static final String REPEAT = "repeat";
	/**
	 * HOUR and MINUTE hold the scene's turn-on time.
	 */
	public static final String HOUR = "hour";
	public static final String MINUTE = "minute";
	public static final String STATE = "state";
	public static final String STT = "stt";
	public static final Uri CONTENT_URI_SCENE = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ SCENE);
	
	/**
	 * Action URIs end in the raw action text, spaces included, so a matcher has to compare the
	 * same string.
	 */
	public static final String CREATE_SCENE = "create scene";
	public static final Uri CONTENT_URI_CREATE_SCENE = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ CREATE_SCENE);
	public static final String EDIT_SCENE = "edit scene";
	public static final Uri CONTENT_URI_EDIT_SCENE = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ EDIT_SCENE);
	public static final String TURNON_SCENE = "turn on scene";
	public static final Uri CONTENT_URI_TURNON_SCENE = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ TURNON_SCENE);
	public static final String TURNOFF_SCENE = "turn off scene";
	public static final Uri CONTENT_URI_TURNOFF_SCENE = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ TURNOFF_SCENE);
	public static final String DELETE_SCENE = "delete scene";
	public static final Uri CONTENT_URI_DELETE_SCENE = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ DELETE_SCENE);
}
