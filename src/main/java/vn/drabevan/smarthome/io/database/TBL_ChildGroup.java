/*
 * Names the columns of a child group table and builds its content URI by appending CHILD_GROUP to
 * the provider authority shared by the table classes; _ID comes from BaseColumns.
 */
package vn.drabevan.smarthome.io.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class TBL_ChildGroup implements BaseColumns {
	public static final String CHILD_GROUP = "child_group";
	public static final String GROUP_ID = "group_id";
	public static final String STT = "stt";
	public static final String SCENE_ID = "scene_id";
	public static final String STATE = "state";
	public static final String DELAY_MINUTE = "delayminute";
	public static final String DELAY_HOUR = "delayhour";
	public static final Uri CONTENT_URI_CHILD_GROUP = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ CHILD_GROUP);
}
