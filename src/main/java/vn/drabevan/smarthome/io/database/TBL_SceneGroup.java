/*
 * Names the columns of a scene group table and builds content URIs for reading scene groups and
 * for five actions on them: create, edit, turn on, turn off and delete. Every URI is the provider
 * authority plus one path segment. A group has a name, a repeat value, a start hour and minute,
 * and an ordering value. Its member scenes are described by the columns in the child group table.
 */
package vn.drabevan.smarthome.io.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class TBL_SceneGroup implements BaseColumns {
	public static final String SCENE_GROUP = "scenegroup";
	public static final String NAME = "name";
	/**
	 * REPEAT, HOUR and MINUTE use the same column names as in the scene table, so a scene group
	 * stores its timing in the same form as a scene.
	 */
	public static final String REPEAT = "repeat";
	public static final String HOUR = "hour";
	public static final String MINUTE = "minute";
	public static final String STT = "stt";

	// content provider for table scene group
	public static final Uri CONTENT_URI_SCENE_GROUP = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ SCENE_GROUP);
	
	/**
	 * Each action constant below is exactly the last path segment of the URI next to it, spaces
	 * included, so these strings must stay identical to whatever the provider matches on.
	 */
	public static final String CREATE_SCENE_GROUP = "create scene group";
	public static final Uri CONTENT_URI_CREATE_SCENE_GROUP = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ CREATE_SCENE_GROUP);
	
	public static final String EDIT_SCENE_GROUP = "edit scene group";
	public static final Uri CONTENT_URI_EDIT_SCENE_GROUP = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ EDIT_SCENE_GROUP);
	
	public static final String TURNON_SCENE_GROUP = "turn on scene group";
	public static final Uri CONTENT_URI_TURNON_SCENE_GROUP = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ TURNON_SCENE_GROUP);
	
	public static final String TURNOFF_SCENE_GROUP = "turn off scene group";
	public static final Uri CONTENT_URI_TURNOFF_SCENE_GROUP = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ TURNOFF_SCENE_GROUP);
	
	/**
	 * Deletion has its own URI, like the other actions, so the provider can route it apart from
	 * ordinary delete calls on the scene group URI.
	 */
	public static final String DELETE_SCENE_GROUP = "delete scene group";
	public static final Uri CONTENT_URI_DELETE_SCENE_GROUP = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ DELETE_SCENE_GROUP);
}
