/*
 * Names the room columns, including FLOOR_ID, which links each room to its floor row, and builds
 * the room content URI.
 */
package vn.drabevan.smarthome.io.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class TBL_Room implements BaseColumns {
	// Table name
	public static final String ROOM = "room";

	// Columns of the table
	public static final String FLOOR_ID = "floor_id";
	public static final String NAME = "name";
	public static final String STT = "stt";

	// Content provider uri
	public static final Uri CONTENT_URI_ROOM = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ ROOM);
}
