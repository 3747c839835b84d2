/*
 * Names the floor columns that LumiDatabase fills with each floor's id, name and stt, and builds
 * the floor content URI.
 */
package vn.drabevan.smarthome.io.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class TBL_Floor implements BaseColumns {
	public static String FLOOR = "floor";
	public static final String NAME = "name";
	public static final String STT = "stt";
	
	// Content provider uri
	public static Uri CONTENT_URI_FLOOR = Uri
			.parse("content://vn.drabevan.plus.smarthome.provider.SmartHomeProvider/"
					+ FLOOR);
}
